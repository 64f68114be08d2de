package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class GalleryBean extends ImageBean implements Serializable {

    private String uri;
    private boolean check;
    private int imageId;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isCheck() {
        return check;
    }

    public void setIsCheck(boolean check) {
        this.check = check;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public GalleryBean(int imageId, String uri, boolean isCheck) {
        this.imageId = imageId;
        this.uri = uri;
        this.check = isCheck;
    }

    public GalleryBean(String uri, boolean isCheck) {
        this.uri = uri;
        this.check = isCheck;
    }

    @Override
    public String getImageUrl() {
        return uri;
    }

    @Override
    public String getThumbUrl() {
        return null;
    }
}
