package com.raldefen.onlinefinance.bean_cg.auth;

import java.io.Serializable;

public class ChannelQueryListBean implements Serializable {

    public String channelLogo;
    public String channelName;
    public int isShowHot;
    public int rateType;
    public String adWord;
    public String insterestRate;
    public String channelId;
    public int linkWay;
    public String linkUrl;
}
