package com.raldefen.onlinefinance.ocr;

/**
 * 银行卡识别结果的卡号
 */
public class LFBankCardNumItem {
    private String digitContent;

    public String getDigitContent() {
        return digitContent;
    }

    public void setDigitContent(String digitContent) {
        this.digitContent = digitContent;
    }
}
