/*
 * Plain bean for one message row. Every field is text, including date and number, so the server's
 * values are kept unparsed. It is Serializable so it can be passed in a Bundle or Intent extra.
 */
package com.raldedex.hotpicket.entity;

import java.io.Serializable;

/**
 * A notice, help entry or board notice; date as yyyy-MM-dd HH:mm:ss.
 */
public class MessageEntity implements Serializable {
    private String id;
    private String img;
    private String title;
    private String number;
    /**
     * Parse this with the pattern given above before comparing dates; compared as strings, values
     * only sort correctly when they use that exact zero-padded pattern.
     */
    private String date;
    private String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
