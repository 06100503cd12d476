/*
 * Holds the login answer's token, which LoginUtils.requestToken reads. overtime stays text, so
 * parse it before using the seconds.
 */
package com.raldedex.hotpicket.entity;

public class TokenBean {
    private String token;
    /** 有效期, 秒 */
    private String overtime;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOvertime() {
        return overtime;
    }

    public void setOvertime(String overtime) {
        this.overtime = overtime;
    }
}
