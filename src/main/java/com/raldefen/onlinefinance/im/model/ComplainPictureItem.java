package com.raldefen.onlinefinance.im.model;

import java.io.Serializable;

/**
 * 举报图片：本地路径、上传后的服务器地址和上传状态；TYPE_ADD 为列表末尾的添加按钮
 */
public class ComplainPictureItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum PICTURE_TYPE {
        TYPE_COMMON, TYPE_ADD
    }

    public enum UPLOAD_STATUS {
        STATUS_DOING, STATUS_SUCCESS, STATUS_FAILD
    }

    private PICTURE_TYPE pictureType;
    private String pictureLocalPath;
    private String pictureServerUrl;
    private UPLOAD_STATUS uploadStatus = UPLOAD_STATUS.STATUS_DOING;

    public ComplainPictureItem(PICTURE_TYPE pictureType, String pictureLocalPath) {
        this.pictureType = pictureType;
        this.pictureLocalPath = pictureLocalPath;
    }

    public PICTURE_TYPE getPictureType() {
        return pictureType;
    }

    public void setPictureType(PICTURE_TYPE pictureType) {
        this.pictureType = pictureType;
    }

    public String getPictureLocalPath() {
        return pictureLocalPath;
    }

    public void setPictureLocalPath(String pictureLocalPath) {
        this.pictureLocalPath = pictureLocalPath;
    }

    public String getPictureServerUrl() {
        return pictureServerUrl;
    }

    /**
     * 上传结束时记下服务器地址和状态
     */
    public void setPictureServerUrl(String pictureServerUrl, UPLOAD_STATUS uploadStatus) {
        this.pictureServerUrl = pictureServerUrl;
        this.uploadStatus = uploadStatus;
    }

    public UPLOAD_STATUS getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(UPLOAD_STATUS uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
