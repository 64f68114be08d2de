package com.raldefen.onlinefinance.bean_cg.auth;

import java.io.Serializable;

public class IntoSpeedLoanCheckBean implements Serializable {

    public int checkStatus;
    public String projectId;
    public String alertTitle;
    public String alertDesc;
}
