package com.raldefen.onlinefinance.ocr;

/**
 * 银行卡识别结果解析后的数据
 */
public class LFBankCardResult {
    private LFBankCardNumItem numItem;
    private String bankName;
    private String bankId;
    private String cardName;
    private String cardType;

    public LFBankCardNumItem getNumItem() {
        return numItem;
    }

    public void setNumItem(LFBankCardNumItem numItem) {
        this.numItem = numItem;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
