package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class FastLoanConfigResponse implements Serializable {

    private int isSupportWithhold;
    private int pushProjectToTuandaiSwitch;
    private int isWithhold;
    private String withholdContractUrl;

    public int getIsSupportWithhold() {
        return isSupportWithhold;
    }

    public void setIsSupportWithhold(int isSupportWithhold) {
        this.isSupportWithhold = isSupportWithhold;
    }

    public int getPushProjectToTuandaiSwitch() {
        return pushProjectToTuandaiSwitch;
    }

    public void setPushProjectToTuandaiSwitch(int pushProjectToTuandaiSwitch) {
        this.pushProjectToTuandaiSwitch = pushProjectToTuandaiSwitch;
    }

    public int getIsWithhold() {
        return isWithhold;
    }

    public void setIsWithhold(int isWithhold) {
        this.isWithhold = isWithhold;
    }

    public String getWithholdContractUrl() {
        return withholdContractUrl;
    }

    public void setWithholdContractUrl(String withholdContractUrl) {
        this.withholdContractUrl = withholdContractUrl;
    }
}
