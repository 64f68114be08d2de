package com.raldefen.onlinefinance.im.model.circle;

import java.io.Serializable;

/**
 * 说说中的一张图片：本地路径、上传后的地址、在说说中的顺序和上传失败次数
 */
public class CircleImageBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int index;
    private String localUrl;
    private String httpUrl;
    private int failedTimes;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    /**
     * 显示用的地址：已发布的说说（msgId 不为0）用上传后的地址，本地待发布的用本地文件
     */
    public String getUrl(long msgId) {
        if (msgId != 0 && httpUrl != null && httpUrl.length() > 0) {
            return httpUrl;
        }
        return localUrl != null && localUrl.length() > 0 ? localUrl : httpUrl;
    }

    public int getFailedTimes() {
        return failedTimes;
    }

    /**
     * 记一次上传失败
     */
    public void onFailed() {
        failedTimes++;
    }
}
