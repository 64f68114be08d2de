package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class ActiveBean implements Serializable {

    public String activityLinkUrl;
    public String title;
    public String activitImgUrl;
    public int allowShare;
    public String shareDescription;
    public String activityDesc;
    public String shareImage;
    public String shareTitle;
    public String shareUrl;
    public long showTime;
    public int activityId;
    public String ImageLocalPath;
}
