package com.raldefen.onlinefinance.bean_cg.userdata;

import android.text.TextUtils;
import java.io.Serializable;

public class UserProfessionInfoBean implements Serializable {

    private String companyName;
    private String companyProvince;
    private String companyCity;
    private String companyArea;
    private String companyAddress;
    private String companyPhone;
    private String department;
    private String position;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyProvince() {
        return companyProvince;
    }

    public void setCompanyProvince(String companyProvince) {
        this.companyProvince = companyProvince;
    }

    public String getCompanyCity() {
        return companyCity;
    }

    public void setCompanyCity(String companyCity) {
        this.companyCity = companyCity;
    }

    public String getCompanyArea() {
        return companyArea;
    }

    public void setCompanyArea(String companyArea) {
        this.companyArea = companyArea;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * 拼接界面可编辑的字段，用于判断资料是否改动
     */
    public String uiParseString() {
        StringBuilder sb = new StringBuilder();
        String[] values = {companyName, companyProvince, companyCity, companyArea, companyAddress, companyPhone, department, position};
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                sb.append(value);
            }
        }
        return sb.toString();
    }
}
