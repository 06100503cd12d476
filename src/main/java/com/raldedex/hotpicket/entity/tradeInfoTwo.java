/*
 * Leaf of the industry tree, holding the same name and ID pair as tradeInfoOne but no child list;
 * both strings stay null until they are set.
 */
package com.raldedex.hotpicket.entity;

public class tradeInfoTwo {
    private String industry;
    private String industryID;
    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }
    public String getIndustryID() {
        return industryID;
    }

    public void setIndustryID(String industryID) {
        this.industryID = industryID;
    }
}
