package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class MyLocationPoiSearchInfo implements Serializable {

    private String title;
    private double latitude;
    private double longitude;
    private String address;
    private String picPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    private float accuracy;

    public MyLocationPoiSearchInfo() {
    }

    public MyLocationPoiSearchInfo(double latitude, double longitude, float accuracy, String title, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.title = title;
        this.address = address;
    }

    public float getAccuracy() {
        return accuracy;
    }
}
