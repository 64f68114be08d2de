package com.raldefen.onlinefinance.bean.share;

import java.io.Serializable;

public class BaseShareBean implements Serializable {

    public String shareTitle;
    public String shareContent;
    public String shareIconUrl;
    public String shareUrl;
}
