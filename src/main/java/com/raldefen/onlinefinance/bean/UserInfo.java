package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private boolean isGuartor;
    private int guarantorApproveStatusId;
    private boolean group;
    private String letter;
    private int mId;

    public boolean isIsGuartor() {
        return isGuartor;
    }

    public void setIsGuartor(boolean isGuartor) {
        this.isGuartor = isGuartor;
    }

    public int getGuarantorApproveStatusId() {
        return guarantorApproveStatusId;
    }

    public void setGuarantorApproveStatusId(int guarantorApproveStatusId) {
        this.guarantorApproveStatusId = guarantorApproveStatusId;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public int getmId() {
        return mId;
    }

    public void setMId(int mId) {
        this.mId = mId;
    }
}
