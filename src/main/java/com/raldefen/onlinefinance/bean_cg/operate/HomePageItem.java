package com.raldefen.onlinefinance.bean_cg.operate;

import java.io.Serializable;

public class HomePageItem implements Serializable {

    private int skipType;
    private String skipUrl;
    private String skipCode;
    private String title;
    private int isShard;
    private String shardImg;

    public int getSkipType() {
        return skipType;
    }

    public void setSkipType(int skipType) {
        this.skipType = skipType;
    }

    public String getSkipUrl() {
        return skipUrl;
    }

    public void setSkipUrl(String skipUrl) {
        this.skipUrl = skipUrl;
    }

    public String getSkipCode() {
        return skipCode;
    }

    public void setSkipCode(String skipCode) {
        this.skipCode = skipCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIsShard() {
        return isShard;
    }

    public void setIsShard(int isShard) {
        this.isShard = isShard;
    }

    public String getShardImg() {
        return shardImg;
    }

    public void setShardImg(String shardImg) {
        this.shardImg = shardImg;
    }
}
