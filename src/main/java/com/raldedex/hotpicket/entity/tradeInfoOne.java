/*
 * Top level of a two-level industry tree: a name, an ID and a list of tradeInfoTwo children.
 */
package com.raldedex.hotpicket.entity;

import java.util.ArrayList;

public class tradeInfoOne {
    private String industry;
    private String industryID;
    /**
     * The child list is package-private and starts null. The getter hands back the stored list
     * itself, so any change a caller makes to that list shows up here.
     */
    ArrayList<tradeInfoTwo> industry_child;
    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public ArrayList<tradeInfoTwo> getIndustry_child() {
        return industry_child;
    }

    public void setIndustry_child(ArrayList<tradeInfoTwo> industry_child) {
        this.industry_child = industry_child;
    }

    public String getIndustryID() {
        return industryID;
    }

    public void setIndustryID(String industryID) {
        this.industryID = industryID;
    }
}
