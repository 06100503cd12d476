/*
 * Serializable bean for the result of opening a bag, with seven string fields plus the int n, each
 * reached through a getter and setter. No field is checked or converted, so flags such as isEnd
 * and status, and the amount bagprice, are passed on as text. A freshly built object holds null in
 * every string and 0 in n until its setters are called.
 */
package com.raldedex.hotpicket.entity;

import java.io.Serializable;

public class GetBagEntity implements Serializable {

    String sendUserHead;
    String sendUserID;
    String sendNikeName;
    String redBagMsg;
    String bagprice;
    /**
     * isEnd and status are strings, so callers must compare text values rather than test booleans.
     */
    String isEnd;
    String status;
    /**
     * n is the only numeric field and stays 0 if setN is never called.
     */
    int n;


    public int getN() {
        return n;
    }

    public void setN(int n) {
        this.n = n;
    }

    public String getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(String isEnd) {
        this.isEnd = isEnd;
    }
    public String getSendUserHead() {
        return sendUserHead;
    }

    public void setSendUserHead(String sendUserHead) {
        this.sendUserHead = sendUserHead;
    }

    public String getSendUserID() {
        return sendUserID;
    }

    public void setSendUserID(String sendUserID) {
        this.sendUserID = sendUserID;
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

    public String getBagprice() {
        return bagprice;
    }

    public void setBagprice(String bagprice) {
        this.bagprice = bagprice;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


}
