package com.raldefen.onlinefinance.bean_cg.auth;

import java.io.Serializable;

public class CreditCardAuthBean implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
