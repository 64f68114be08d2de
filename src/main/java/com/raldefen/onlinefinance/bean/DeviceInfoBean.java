package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class DeviceInfoBean implements Serializable {

    public String ProjectId;
    public String DeviceType;
    public String DeviceId;
    public String DeviceFirm;
    public String DeviceBrand;
    public String ModelNumber;
    public String IMEI;
    public String Os;
    public String OsVer;
    public String FactoryTime;
    public String AccessHistory;
    public String AppName;
    public String WifiSsid;
    public String Ip;
    public String Mac;
    public boolean isDoubleTelephone;
    public String gps;
    public String netWork;
    public String blackBox;
    public boolean isRoot;
}
