/*
 * Wrapper that a JSON answer is bound to by property name: status and msg report the outcome and
 * data holds the rows. A single nested user class serves every listed call, so each answer fills
 * only the fields it carries and the rest stay null. Callers should check status before reading
 * data and should not assume data is non-empty. LoginUtils.doLogin reads only the first row's
 * username, pwd and token.
 */
package com.raldedex.hotpicket.entity;

import java.util.ArrayList;

/**
 * Answer holding users (getUserInfoByID, register, editUserInfo, forgetpwd, upduserpwd) or areas
 * (getArea: name and code only).
 */
public class UserInfo {
    private boolean status;
    private String msg;
    /**
     * Null until set. doLogin calls get(0) on it, which throws on an empty list, so check the size
     * first.
     */
    private ArrayList<user> data;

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

    public ArrayList<user> getData() {
        return data;
    }

    public void setData(ArrayList<user> data) {
        this.data = data;
    }

    /**
     * username: login name (phone); pwd and token: what register answers so LoginUtils.doLogin can
     * log in; headico: avatar URL; name: nickname (an area's name for getArea); account: balance;
     * withdrawals: total withdrawn; unaccount: frozen; code: an area's code; the rest: profile rows.
     */
    public static class user {
        /**
         * Copied into preferences by doLogin through LoginUtils.setUsername, then sent as the
         * login name whenever requestToken has to log in again.
         */
        private String username;
        /**
         * Stored by doLogin so that requestToken can log in again when no token is held.
         */
        private String pwd;
        /**
         * doLogin moves it into MyApplication, and later requests get it from LoginUtils.getToken.
         */
        private String token;
        private String headico;
        private String name;
        /**
         * Money amounts are text here, so convert them, for example with BigDecimal as the red
         * packet screen does, before comparing or adding.
         */
        private String account;
        private String withdrawals;
        private String unaccount;
        /**
         * Only area rows from getArea fill this; user rows leave it null, just as area rows leave
         * the profile fields null.
         */
        private String code;
        private String sex;
        private String realname;
        private String industry;
        private String company;
        private String companyinfo;
        private String address;
        private String position;
        private String workarea;

        /**
         * The getter and setter names define the JSON property names used for binding, so renaming
         * one changes the key it reads.
         */
        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getHeadico() {
            return headico;
        }

        public void setHeadico(String headico) {
            this.headico = headico;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getWithdrawals() {
            return withdrawals;
        }

        public void setWithdrawals(String withdrawals) {
            this.withdrawals = withdrawals;
        }

        public String getUnaccount() {
            return unaccount;
        }

        public void setUnaccount(String unaccount) {
            this.unaccount = unaccount;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getIndustry() {
            return industry;
        }

        public void setIndustry(String industry) {
            this.industry = industry;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public String getCompanyinfo() {
            return companyinfo;
        }

        public void setCompanyinfo(String companyinfo) {
            this.companyinfo = companyinfo;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getWorkarea() {
            return workarea;
        }

        public void setWorkarea(String workarea) {
            this.workarea = workarea;
        }
    }
}
