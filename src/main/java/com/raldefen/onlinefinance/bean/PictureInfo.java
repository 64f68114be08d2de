package com.raldefen.onlinefinance.bean;

import android.text.TextUtils;
import java.io.Serializable;

public class PictureInfo extends ImageBean implements Serializable {

    private String fileID;
    private String picServiceUrl;
    private String picUrl;
    private int uploadStatus;
    private int type;
    private String extensionName;
    private String assortName;
    private String uploadSuccessUrl;
    private String picServiceThumbnailUrl;
    private String base64;

    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public String getPicServiceUrl() {
        return picServiceUrl;
    }

    public void setPicServiceUrl(String picServiceUrl) {
        this.picServiceUrl = picServiceUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtensionName() {
        return extensionName;
    }

    public void setExtensionName(String extensionName) {
        this.extensionName = extensionName;
    }

    public String getAssortName() {
        return assortName;
    }

    public void setAssortName(String assortName) {
        this.assortName = assortName;
    }

    public String getUploadSuccessUrl() {
        return uploadSuccessUrl;
    }

    public void setUploadSuccessUrl(String uploadSuccessUrl) {
        this.uploadSuccessUrl = uploadSuccessUrl;
    }

    public String getPicServiceThumbnailUrl() {
        return picServiceThumbnailUrl;
    }

    public void setPicServiceThumbnailUrl(String picServiceThumbnailUrl) {
        this.picServiceThumbnailUrl = picServiceThumbnailUrl;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public PictureInfo() {
    }

    public PictureInfo(String picUrl, int type) {
        this.picUrl = picUrl;
        this.type = type;
    }

    /** 已上传的取服务器地址，否则取本地地址 */
    @Override
    public String getImageUrl() {
        return !TextUtils.isEmpty(picServiceUrl) ? picServiceUrl : picUrl;
    }

    @Override
    public String getThumbUrl() {
        return picServiceThumbnailUrl;
    }

    /** An uploaded picture is the same picture as the server's copy with its file id (list removal). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PictureInfo) || TextUtils.isEmpty(fileID)) {
            return false;
        }
        return fileID.equals(((PictureInfo) o).fileID);
    }

    @Override
    public int hashCode() {
        return TextUtils.isEmpty(fileID) ? System.identityHashCode(this) : fileID.hashCode();
    }
}
