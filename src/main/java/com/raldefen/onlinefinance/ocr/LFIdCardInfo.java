package com.raldefen.onlinefinance.ocr;

/**
 * 身份证识别结果的各字段
 */
public class LFIdCardInfo {
    private LFIdCardRegionInfo name;
    private LFIdCardRegionInfo sex;
    private LFIdCardRegionInfo nation;
    private LFIdCardRegionInfo year;
    private LFIdCardRegionInfo month;
    private LFIdCardRegionInfo day;
    private LFIdCardRegionInfo address;
    private LFIdCardRegionInfo idNum;
    private LFIdCardRegionInfo authority;
    private LFIdCardRegionInfo validity;

    public LFIdCardRegionInfo getName() {
        return name;
    }

    public void setName(LFIdCardRegionInfo name) {
        this.name = name;
    }

    public LFIdCardRegionInfo getSex() {
        return sex;
    }

    public void setSex(LFIdCardRegionInfo sex) {
        this.sex = sex;
    }

    public LFIdCardRegionInfo getNation() {
        return nation;
    }

    public void setNation(LFIdCardRegionInfo nation) {
        this.nation = nation;
    }

    public LFIdCardRegionInfo getYear() {
        return year;
    }

    public void setYear(LFIdCardRegionInfo year) {
        this.year = year;
    }

    public LFIdCardRegionInfo getMonth() {
        return month;
    }

    public void setMonth(LFIdCardRegionInfo month) {
        this.month = month;
    }

    public LFIdCardRegionInfo getDay() {
        return day;
    }

    public void setDay(LFIdCardRegionInfo day) {
        this.day = day;
    }

    public LFIdCardRegionInfo getAddress() {
        return address;
    }

    public void setAddress(LFIdCardRegionInfo address) {
        this.address = address;
    }

    public LFIdCardRegionInfo getIdNum() {
        return idNum;
    }

    public void setIdNum(LFIdCardRegionInfo idNum) {
        this.idNum = idNum;
    }

    public LFIdCardRegionInfo getAuthority() {
        return authority;
    }

    public void setAuthority(LFIdCardRegionInfo authority) {
        this.authority = authority;
    }

    public LFIdCardRegionInfo getValidity() {
        return validity;
    }

    public void setValidity(LFIdCardRegionInfo validity) {
        this.validity = validity;
    }
}
