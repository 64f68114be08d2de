package com.raldefen.onlinefinance.util.upload_cg.entity;

import java.io.Serializable;

public class UploadFileInfo implements Serializable {

    private String localPath;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
