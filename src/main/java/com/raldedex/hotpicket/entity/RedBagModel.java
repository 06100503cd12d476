/*
 * Generic reply shape; data is a raw ArrayList, so readers must cast each element themselves.
 */
package com.raldedex.hotpicket.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RedBagModel implements Serializable {
    public boolean status;
    public String error_msg;
    public ArrayList data;
}
