/*
 * Bean for one money record row, with all fields as text, including price and status.
 */
package com.raldedex.hotpicket.entity;

/**
 * A withdrawal or top-up record; status "0" under review.
 */
public class MoneyListEntity {
    private String head;
    private String showText;
    /**
     * Text, so convert it, for example to BigDecimal, before doing arithmetic.
     */
    private String price;
    private String date;
    /**
     * Compare it with "0" using equals, not as a number.
     */
    private String status;

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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
}
