package com.raldefen.onlinefinance.ocr;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 身份证识别结果（一面）：正面为姓名、性别、民族、出生年月日、住址、号码，反面为签发机关、有效期限
 */
public class IDCardViewData implements Serializable {

    /**
     * 识别的是哪一面
     */
    public enum Side {
        FRONT, BACK
    }

    private String strName;
    private String strSex;
    private String strNation;
    private String strYear;
    private String strMonth;
    private String strDay;
    private String strAddress;
    private String strID;
    private String strAuthority;
    private String strValidity;
    /**
     * 各字段在图上的位置，每个字段 4 个数（左、上、右、下）
     */
    private int[] valueRects;
    /**
     * 识别结果是否有效
     */
    private boolean validity;
    private Side side = Side.FRONT;

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrSex() {
        return strSex;
    }

    public void setStrSex(String strSex) {
        this.strSex = strSex;
    }

    public String getStrNation() {
        return strNation;
    }

    public void setStrNation(String strNation) {
        this.strNation = strNation;
    }

    public String getStrYear() {
        return strYear;
    }

    public void setStrYear(String strYear) {
        this.strYear = strYear;
    }

    public String getStrMonth() {
        return strMonth;
    }

    public void setStrMonth(String strMonth) {
        this.strMonth = strMonth;
    }

    public String getStrDay() {
        return strDay;
    }

    public void setStrDay(String strDay) {
        this.strDay = strDay;
    }

    public String getStrAddress() {
        return strAddress;
    }

    public void setStrAddress(String strAddress) {
        this.strAddress = strAddress;
    }

    public String getStrID() {
        return strID;
    }

    public void setStrID(String strID) {
        this.strID = strID;
    }

    public String getStrAuthority() {
        return strAuthority;
    }

    public void setStrAuthority(String strAuthority) {
        this.strAuthority = strAuthority;
    }

    public String getStrValidity() {
        return strValidity;
    }

    public void setStrValidity(String strValidity) {
        this.strValidity = strValidity;
    }

    public int[] getValueRects() {
        return valueRects;
    }

    public void setValueRects(int[] valueRects) {
        this.valueRects = valueRects;
    }

    public boolean isValidity() {
        return validity;
    }

    public void setValidity(boolean validity) {
        this.validity = validity;
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    @Override
    public String toString() {
        return "IDCardViewData{" +
                "strName='" + strName + '\'' +
                ", strSex='" + strSex + '\'' +
                ", strNation='" + strNation + '\'' +
                ", strYear='" + strYear + '\'' +
                ", strMonth='" + strMonth + '\'' +
                ", strDay='" + strDay + '\'' +
                ", strAddress='" + strAddress + '\'' +
                ", strID='" + strID + '\'' +
                ", strAuthority='" + strAuthority + '\'' +
                ", strValidity='" + strValidity + '\'' +
                ", valueRects=" + Arrays.toString(valueRects) +
                ", validity=" + validity +
                ", side=" + side +
                '}';
    }
}
