/*
 * Answer wrapper like BaseBean, but data is an already parsed list of tradeInfoOne rows instead of
 * JSON text. Check status before reading data, which stays null until it is set.
 */
package com.raldedex.hotpicket.entity;

import java.util.ArrayList;

public class TradeInfo {
    private boolean status;
    private String msg;
    private ArrayList<tradeInfoOne> data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ArrayList<tradeInfoOne> getData() {
        return data;
    }

    public void setData(ArrayList<tradeInfoOne> data) {
        this.data = data;
    }
}
