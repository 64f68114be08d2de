package com.raldefen.onlinefinance.ocr.model;

import java.io.Serializable;

public class IDCardBean implements Serializable {

    private String name;
    private String idNumber;
    private String sex;
    private String nation;
    private String address;
    private String issued;
    private String birthday;
    private String validityPeriodStart;
    private String validityPeriodEnd;
    private String cardFrontImagePic;
    private String cardBackImagePic;
    private int year;
    private int month;
    private int day;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIssued() {
        return issued;
    }

    public void setIssued(String issued) {
        this.issued = issued;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getValidityPeriodStart() {
        return validityPeriodStart;
    }

    public void setValidityPeriodStart(String validityPeriodStart) {
        this.validityPeriodStart = validityPeriodStart;
    }

    public String getValidityPeriodEnd() {
        return validityPeriodEnd;
    }

    public void setValidityPeriodEnd(String validityPeriodEnd) {
        this.validityPeriodEnd = validityPeriodEnd;
    }

    public String getCardFrontImagePic() {
        return cardFrontImagePic;
    }

    public void setCardFrontImagePic(String cardFrontImagePic) {
        this.cardFrontImagePic = cardFrontImagePic;
    }

    public String getCardBackImagePic() {
        return cardBackImagePic;
    }

    public void setCardBackImagePic(String cardBackImagePic) {
        this.cardBackImagePic = cardBackImagePic;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
