/*
 * Carries one upload outcome to UploadListener callbacks. FileUpload fills it from the JSON reply
 * or from a transport error, and it sets the download URL only on success. The fields are public
 * and also reachable through getters and setters.
 */
package com.raldefen.onlinefinance.file_upload;

import java.util.HashMap;
import java.util.Map;

/***
 * 文件上传结果
 */
public class UploadResult {
    /**
     * 文件下载地址
     */
    public String fileUrl;

    /**
     * 结果消息
     */
    public String message = "";
    /**
     * 结果 1成功
     */
    public int result = 0;

    /**
     * 文件类型
     */
    public FileUpload.FILE_TYPE fileType;

    /**
     * 管道数据
     */
    public Object pipData;

    /**
     * Starts as an empty map, and FileUpload does not write to it.
     */
    public Map<String, String> extras = new HashMap<String, String>();

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * FileUpload treats only 1 as success; a transport failure's HTTP code is stored here
     * unchanged.
     */
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public FileUpload.FILE_TYPE getFileType() {
        return fileType;
    }

    public void setFileType(FileUpload.FILE_TYPE fileType) {
        this.fileType = fileType;
    }

    public Object getPipData() {
        return pipData;
    }

    public void setPipData(Object pipData) {
        this.pipData = pipData;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }
}
