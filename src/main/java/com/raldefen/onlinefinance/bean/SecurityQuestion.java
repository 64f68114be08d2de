package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class SecurityQuestion implements Serializable {

    private String sortCode;
    private String sortName;

    public String getSortCode() {
        return sortCode;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }
}
