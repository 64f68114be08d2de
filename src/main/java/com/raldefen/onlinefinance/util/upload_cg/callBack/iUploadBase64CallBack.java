package com.raldefen.onlinefinance.util.upload_cg.callBack;

import com.raldefen.onlinefinance.util.upload_cg.entity.UploadFileInfo;
import com.belvoria.frame.model.request.HttpRequest;
import com.belvoria.frame.model.response.HttpResponse;

/**
 * Base64 图片上传的回调；上传请求由调用方按图片内容构建
 */
public interface iUploadBase64CallBack {

    void onStartUpload(UploadFileInfo info);

    /**
     * @param backInfo 通用返回中的 data 原文
     */
    void onSuccessUpload(UploadFileInfo info, String backInfo);

    void onFailUpload(UploadFileInfo info, HttpResponse response);

    /**
     * @param picId 图片的 Base64 内容
     */
    HttpRequest creatHttpRequest(String picId);
}
