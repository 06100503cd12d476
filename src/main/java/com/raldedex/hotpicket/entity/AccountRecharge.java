/*
 * Recharge reply shape: a status flag, a message, and a list of pay orders that each hold one
 * order string.
 */
package com.raldedex.hotpicket.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AccountRecharge implements Serializable {

    public boolean status;
    public String msg;
    public ArrayList<payOrder> data;

    /**
     * This is a non-static inner class, so each instance needs an enclosing AccountRecharge.
     */
    public class payOrder {
        public String payOrder;
    }
}
