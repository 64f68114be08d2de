package com.raldefen.onlinefinance.bean_cg.auth;

import java.io.Serializable;

public class AuthUrlBean implements Serializable {

    public String url;
    public int userDataStatus;
}
