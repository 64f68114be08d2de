package com.raldefen.onlinefinance.ui.activity.my.bean;

import java.io.Serializable;

public class BillPopup implements Serializable {

    private String title;
    private int iconRes;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
