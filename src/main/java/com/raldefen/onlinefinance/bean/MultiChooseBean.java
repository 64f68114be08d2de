package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class MultiChooseBean implements Serializable, Cloneable {

    public boolean isChoose;
    public String content;
    public String projectId;
    public int minRate;
    public int maxRate;
    public String detail;

    public MultiChooseBean() {
    }

    public MultiChooseBean(String content, String detail, boolean isChoose) {
        this.content = content;
        this.detail = detail;
        this.isChoose = isChoose;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
