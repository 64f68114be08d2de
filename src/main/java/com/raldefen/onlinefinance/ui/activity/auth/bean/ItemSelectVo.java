package com.raldefen.onlinefinance.ui.activity.auth.bean;

import java.io.Serializable;

public class ItemSelectVo implements Serializable {

    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private int value;

    public ItemSelectVo(String name, int value, boolean selected) {
        this.name = name;
        this.value = value;
        this.selected = selected;
    }

    public int getValue() {
        return value;
    }
}
