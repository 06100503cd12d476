/*
 * Reply after paying for a sent bag: status, message and a list of Data entries that each pair a
 * pay order with a bag id.
 */
package com.raldedex.hotpicket.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SendRedPayBackModel implements Serializable {
    public boolean status;
    public String msg;
    public ArrayList<Data> data;

    /**
     * Non-static inner class; its Serializable marker needs the enclosing model to be serializable
     * too, which it is.
     */
    public class Data implements Serializable {
        public String  PayOrder;
        public String  redbagid;
    }
}
