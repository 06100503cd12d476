/*
 * Bean for one bank or withdrawal channel row, with every field as text. bankID and bank_ID are
 * separate properties with separate keys, so a row filled from one kind of answer leaves the other
 * field null.
 */
package com.raldedex.hotpicket.entity;

/**
 * A user's withdrawal account (bankID) or a bank/channel to pick (bank_ID, bankName).
 */
public class MoneyBankFristEntity {
    private String bankID;
    private String bankType;
    /**
     * Kept apart from bankID; read whichever one the answer being handled carries.
     */
    private String bank_ID;
    private String bankCard;
    private String showText;
    private String bankName;

    public String getBankID() {
        return bankID;
    }

    public void setBankID(String bankID) {
        this.bankID = bankID;
    }

    public String getBankType() {
        return bankType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public String getBank_ID() {
        return bank_ID;
    }

    public void setBank_ID(String bank_ID) {
        this.bank_ID = bank_ID;
    }

    public String getBankCard() {
        return bankCard;
    }

    public void setBankCard(String bankCard) {
        this.bankCard = bankCard;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
