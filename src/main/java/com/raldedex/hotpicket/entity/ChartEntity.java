/*
 * Plain bean of six string fields describing a grab entry: sender id, avatar and nickname, bag id,
 * grabbed amount and date, each with a getter and setter. Nothing is validated or converted, so
 * amounts and dates stay exactly as the strings they were given.
 */
package com.raldedex.hotpicket.entity;

public class ChartEntity {
    /**
     * These fields are package-private, so other classes in this package can read them without the
     * accessors.
     */
    String sendUid;
    String sendHead;
    String sendnikename;
    String bagID;
    String grabprice;
    String date;

    public String getSendUid() {
        return sendUid;
    }

    public void setSendUid(String sendUid) {
        this.sendUid = sendUid;
    }

    public String getSendHead() {
        return sendHead;
    }

    public void setSendHead(String sendHead) {
        this.sendHead = sendHead;
    }

    public String getSendnikename() {
        return sendnikename;
    }

    public void setSendnikename(String sendnikename) {
        this.sendnikename = sendnikename;
    }

    public String getBagID() {
        return bagID;
    }

    public void setBagID(String bagID) {
        this.bagID = bagID;
    }

    public String getGrabprice() {
        return grabprice;
    }

    public void setGrabprice(String grabprice) {
        this.grabprice = grabprice;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
