package com.raldefen.onlinefinance.liveness.bean;

import java.io.Serializable;

public class FaceVerificationRequest implements Serializable {

    private String delta;
    private String faceVerifyChannelType;
    private String imageEnv;
    private String imageBest;

    public String getDelta() {
        return delta;
    }

    public void setDelta(String delta) {
        this.delta = delta;
    }

    public String getFaceVerifyChannelType() {
        return faceVerifyChannelType;
    }

    public void setFaceVerifyChannelType(String faceVerifyChannelType) {
        this.faceVerifyChannelType = faceVerifyChannelType;
    }

    public String getImageEnv() {
        return imageEnv;
    }

    public void setImageEnv(String imageEnv) {
        this.imageEnv = imageEnv;
    }

    public String getImageBest() {
        return imageBest;
    }

    public void setImageBest(String imageBest) {
        this.imageBest = imageBest;
    }
}
