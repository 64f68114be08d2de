/*
 * Plain holder of device and location fields, all strings, each with a getter and setter that do
 * no checking. It does not extend BaseInfo, so it cannot be passed to BrAgent.uploadInfo, and
 * toString is its only logic.
 */
package com.fennono.mobile.model;

public class BasicInfo {

    /**
     * 设备型号
     */
    private String model;

    /**
     * 设备品牌
     */
    private String brand;

    private String deviceId;

    private String imsi;

    private String mac;

    /**
     * Held as a string, not a boolean. toString prints it under is_simulator.
     */
    private String simulator;

    /**
     * 应用包名
     */
    private String packageName;

    /**
     * toString prints it directly after packageName, with no label between them.
     */
    private String cid;

    /**
     * 设备经度
     */
    private String longitude;

    /**
     * 设备纬度
     */
    private String latitude;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSimulator() {
        return simulator;
    }

    public void setSimulator(String simulator) {
        this.simulator = simulator;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Labels differ from the field names (device_id, MAC, is_simulator). packageName and cid share
     * one quoted value: packageName "a.b" with cid "7" prints packageName='a.b7'.
     */
    @Override
    public String toString() {
        return "BasicInfo{" +
                "model='" + model + '\'' +
                ", brand='" + brand + '\'' +
                ", device_id='" + deviceId + '\'' +
                ", imsi='" + imsi + '\'' +
                ", MAC='" + mac + '\'' +
                ", is_simulator='" + simulator + '\'' +
                ", packageName='" + packageName + "" +
                cid +
                "', longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                '}';
    }
}
