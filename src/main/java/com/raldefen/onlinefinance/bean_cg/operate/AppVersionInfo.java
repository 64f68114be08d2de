package com.raldefen.onlinefinance.bean_cg.operate;

import java.io.Serializable;

public class AppVersionInfo implements Serializable {

    public String version;
    public String versionName;
    public String downUrl;
    public String desc;
    public String md5;
    public int forceUpdate;
}
