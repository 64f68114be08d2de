package com.raldefen.onlinefinance.bean_cg.auth;

import java.io.Serializable;

public class AuthInfoBean implements Serializable {

    public String viewUrl;
    public String authorizeTime;
    public String contractNo;
}
