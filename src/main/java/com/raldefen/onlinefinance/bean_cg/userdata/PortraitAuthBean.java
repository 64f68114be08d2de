package com.raldefen.onlinefinance.bean_cg.userdata;

import java.io.Serializable;

public class PortraitAuthBean implements Serializable {

    private int portraitAuthChannel;
    private int detectBlink;
    private int detectNodHead;
    private int detectOpenMouth;
    private int leftPortraitAuthTimes;
    private int bioassayDifficulty;

    public int getPortraitAuthChannel() {
        return portraitAuthChannel;
    }

    public void setPortraitAuthChannel(int portraitAuthChannel) {
        this.portraitAuthChannel = portraitAuthChannel;
    }

    public int getDetectBlink() {
        return detectBlink;
    }

    public void setDetectBlink(int detectBlink) {
        this.detectBlink = detectBlink;
    }

    public int getDetectNodHead() {
        return detectNodHead;
    }

    public void setDetectNodHead(int detectNodHead) {
        this.detectNodHead = detectNodHead;
    }

    public int getDetectOpenMouth() {
        return detectOpenMouth;
    }

    public void setDetectOpenMouth(int detectOpenMouth) {
        this.detectOpenMouth = detectOpenMouth;
    }

    public int getLeftPortraitAuthTimes() {
        return leftPortraitAuthTimes;
    }

    public void setLeftPortraitAuthTimes(int leftPortraitAuthTimes) {
        this.leftPortraitAuthTimes = leftPortraitAuthTimes;
    }

    public int getBioassayDifficulty() {
        return bioassayDifficulty;
    }

    public void setBioassayDifficulty(int bioassayDifficulty) {
        this.bioassayDifficulty = bioassayDifficulty;
    }
}
