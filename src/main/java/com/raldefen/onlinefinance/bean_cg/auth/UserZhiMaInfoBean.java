package com.raldefen.onlinefinance.bean_cg.auth;

import java.io.Serializable;

public class UserZhiMaInfoBean implements Serializable {

    public int authStatus;
    public String failMsg;
    public int zhimaScore;
    public String authTime;
}
