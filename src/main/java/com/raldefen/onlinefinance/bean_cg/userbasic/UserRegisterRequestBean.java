package com.raldefen.onlinefinance.bean_cg.userbasic;

import java.io.Serializable;

public class UserRegisterRequestBean implements Serializable {

    private int mapType;
    private String address;
    private String areaName;
    private String cityName;
    private String provinceName;
    private int deviceType;
    private String inviterMobileNo;
    private String loginMobileNo;
    private String password;
    private String smsCode;
    private String brand;
    private int dualSim;
    private String os;
    private String osVersion;
    private String phoneModel;
    private String resolution;
    private String latitude;
    private String longitude;
    private String appVersion;
    private String appDownloadChannel;
    private String downChannel;
    private String operators;
    private int equipmentStatus;
    private String ipAddress;
    private String macAddress;
    private String simMobilePhone;
    private String wifiSSID;
    private String jiGuangPushId;

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getInviterMobileNo() {
        return inviterMobileNo;
    }

    public void setInviterMobileNo(String inviterMobileNo) {
        this.inviterMobileNo = inviterMobileNo;
    }

    public String getLoginMobileNo() {
        return loginMobileNo;
    }

    public void setLoginMobileNo(String loginMobileNo) {
        this.loginMobileNo = loginMobileNo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getDualSim() {
        return dualSim;
    }

    public void setDualSim(int dualSim) {
        this.dualSim = dualSim;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppDownloadChannel() {
        return appDownloadChannel;
    }

    public void setAppDownloadChannel(String appDownloadChannel) {
        this.appDownloadChannel = appDownloadChannel;
    }

    public String getDownChannel() {
        return downChannel;
    }

    public void setDownChannel(String downChannel) {
        this.downChannel = downChannel;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public int getEquipmentStatus() {
        return equipmentStatus;
    }

    public void setEquipmentStatus(int equipmentStatus) {
        this.equipmentStatus = equipmentStatus;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSimMobilePhone() {
        return simMobilePhone;
    }

    public void setSimMobilePhone(String simMobilePhone) {
        this.simMobilePhone = simMobilePhone;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public String getJiGuangPushId() {
        return jiGuangPushId;
    }

    public void setJiGuangPushId(String jiGuangPushId) {
        this.jiGuangPushId = jiGuangPushId;
    }
}
