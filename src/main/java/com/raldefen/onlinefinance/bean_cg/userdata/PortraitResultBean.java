package com.raldefen.onlinefinance.bean_cg.userdata;

import java.io.Serializable;

public class PortraitResultBean implements Serializable {

    public String portraitAuthStatus;
    public String leftPortraitAuthTimes;
}
