package com.raldefen.onlinefinance.liveness.bean;

import java.io.Serializable;

public class FaceRequestBean implements Serializable {

    private int clientType;
    private int channel;
    private String delta;
    private String facePlusEnvImageBase64;
    private String liveImageBase64;

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getDelta() {
        return delta;
    }

    public void setDelta(String delta) {
        this.delta = delta;
    }

    public String getFacePlusEnvImageBase64() {
        return facePlusEnvImageBase64;
    }

    public void setFacePlusEnvImageBase64(String facePlusEnvImageBase64) {
        this.facePlusEnvImageBase64 = facePlusEnvImageBase64;
    }

    public String getLiveImageBase64() {
        return liveImageBase64;
    }

    public void setLiveImageBase64(String liveImageBase64) {
        this.liveImageBase64 = liveImageBase64;
    }
}
