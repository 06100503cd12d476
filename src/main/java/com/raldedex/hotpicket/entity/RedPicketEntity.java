/*
 * Serializable all-string bean that carries one red bag's data: sender, bag amounts and counts,
 * the grab amounts, message, date, status and advert fields, each with its own getter and setter.
 * Several fields come in look-alike pairs, such as sendHead and sendUserHead or bagID and
 * redBagID. Each member of a pair is stored on its own, so filling one leaves the other null.
 * Nothing is parsed, which means counts and prices stay as text and callers must convert them
 * before doing arithmetic.
 */
package com.raldedex.hotpicket.entity;

import java.io.Serializable;

public class RedPicketEntity implements Serializable {
    /**
     * Every field is package-private and starts null, so classes in this package may read them
     * without getters.
     */
    String sendUid;
    /**
     * mType and sendmType are separate values; the accessors getmType and setmType touch only
     * mType.
     */
    String mType;
    String sendHead;
    String sendnikename;
    String nikename;
    String bagID;
    String bagprice;
    String bagcount;
    String grabcount;
    String grabprice;
    /**
     * mygrabprice is kept apart from grabprice, so each of the two must be set on its own.
     */
    String mygrabprice;
    String msg;
    String date;
    String status;
    String advImg;
    String advUrl;
    String advType;
    /**
     * These four fields duplicate the meaning of sendHead, sendnikename, msg and bagID but are not
     * linked to them; a setter on one side never updates the other.
     */
    String sendUserHead;
    String sendNikeName;
    String redBagMsg;
    String redBagID;
    String sendmType;

    public String getRedBagID() {
        return redBagID;
    }

    public void setRedBagID(String redBagID) {
        this.redBagID = redBagID;
    }

    public String getSendmType() {
        return sendmType;
    }

    public void setSendmType(String sendmType) {
        this.sendmType = sendmType;
    }

    public String getSendUserHead() {
        return sendUserHead;
    }

    public void setSendUserHead(String sendUserHead) {
        this.sendUserHead = sendUserHead;
    }

    public String getSendNikeName() {
        return sendNikeName;
    }

    public void setSendNikeName(String sendNikeName) {
        this.sendNikeName = sendNikeName;
    }

    public String getRedBagMsg() {
        return redBagMsg;
    }

    public void setRedBagMsg(String redBagMsg) {
        this.redBagMsg = redBagMsg;
    }

    public String getAdvImg() {
        return advImg;
    }

    public void setAdvImg(String advImg) {
        this.advImg = advImg;
    }

    public String getAdvUrl() {
        return advUrl;
    }

    public void setAdvUrl(String advUrl) {
        this.advUrl = advUrl;
    }

    public String getAdvType() {
        return advType;
    }

    public void setAdvType(String advType) {
        this.advType = advType;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getNikename() {
        return nikename;
    }

    public void setNikename(String nikename) {
        this.nikename = nikename;
    }

    public String getMygrabprice() {
        return mygrabprice;
    }

    public void setMygrabprice(String mygrabprice) {
        this.mygrabprice = mygrabprice;
    }

    /**
     * Fills only sendHead, sendnikename, bagprice and msg; for example, new RedPicketEntity(h, n,
     * "5", m) leaves bagID, status, sendUserHead and all other fields null.
     */
    public RedPicketEntity(String sendHead, String sendnikename, String bagprice, String msg) {
        this.sendHead = sendHead;
        this.sendnikename = sendnikename;
        this.bagprice = bagprice;
        this.msg = msg;
    }


    /**
     * No-argument constructor leaving every field null, for code that fills the object through its
     * setters.
     */
    public RedPicketEntity() {
    }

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

    public String getBagprice() {
        return bagprice;
    }

    public void setBagprice(String bagprice) {
        this.bagprice = bagprice;
    }

    public String getBagcount() {
        return bagcount;
    }

    public void setBagcount(String bagcount) {
        this.bagcount = bagcount;
    }

    public String getGrabcount() {
        return grabcount;
    }

    public void setGrabcount(String grabcount) {
        this.grabcount = grabcount;
    }

    public String getGrabprice() {
        return grabprice;
    }

    public void setGrabprice(String grabprice) {
        this.grabprice = grabprice;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Prints every field as name='value' except redBagID and sendmType; null fields print as
        // the text null inside the quotes, for example sendUid='null'.
        return "RedPicketEntity{" +
                "sendUid='" + sendUid + '\'' +
                ", mType='" + mType + '\'' +
                ", sendHead='" + sendHead + '\'' +
                ", sendnikename='" + sendnikename + '\'' +
                ", nikename='" + nikename + '\'' +
                ", bagID='" + bagID + '\'' +
                ", bagprice='" + bagprice + '\'' +
                ", bagcount='" + bagcount + '\'' +
                ", grabcount='" + grabcount + '\'' +
                ", grabprice='" + grabprice + '\'' +
                ", mygrabprice='" + mygrabprice + '\'' +
                ", msg='" + msg + '\'' +
                ", date='" + date + '\'' +
                ", status='" + status + '\'' +
                ", advImg='" + advImg + '\'' +
                ", advUrl='" + advUrl + '\'' +
                ", advType='" + advType + '\'' +
                ", sendUserHead='" + sendUserHead + '\'' +
                ", sendNikeName='" + sendNikeName + '\'' +
                ", redBagMsg='" + redBagMsg + '\'' +
                '}';
    }
}
