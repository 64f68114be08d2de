package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class SensitiveResponseBean implements Serializable {

    public String msg;
    public String statusCode;
}
