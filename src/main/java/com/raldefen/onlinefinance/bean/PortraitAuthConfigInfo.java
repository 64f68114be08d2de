package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class PortraitAuthConfigInfo implements Serializable {

    private int portraitChannel;
    private String bioassayAction;
    private int bioassayDifficulty;
    private int OCRchannel;
    private String faceBioassayAction;

    public int getPortraitChannel() {
        return portraitChannel;
    }

    public void setPortraitChannel(int portraitChannel) {
        this.portraitChannel = portraitChannel;
    }

    public String getBioassayAction() {
        return bioassayAction;
    }

    public void setBioassayAction(String bioassayAction) {
        this.bioassayAction = bioassayAction;
    }

    public int getBioassayDifficulty() {
        return bioassayDifficulty;
    }

    public void setBioassayDifficulty(int bioassayDifficulty) {
        this.bioassayDifficulty = bioassayDifficulty;
    }

    public int getOCRchannel() {
        return OCRchannel;
    }

    public void setOCRchannel(int OCRchannel) {
        this.OCRchannel = OCRchannel;
    }

    public String getFaceBioassayAction() {
        return faceBioassayAction;
    }

    public void setFaceBioassayAction(String faceBioassayAction) {
        this.faceBioassayAction = faceBioassayAction;
    }
}
