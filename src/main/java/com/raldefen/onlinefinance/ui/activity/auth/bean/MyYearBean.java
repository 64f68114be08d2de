package com.raldefen.onlinefinance.ui.activity.auth.bean;

import com.raldefen.onlinefinance.view.wheelView.WheelItem;
import java.io.Serializable;

public class MyYearBean implements Serializable, WheelItem {

    private int year;
    private String text;
    private int id;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
