package com.raldefen.onlinefinance.ui.activity.face.utils;

/**
 * 身份证识别（FaceIDCardRecognizer）的回调，都在主线程
 */
public interface IDCardCallback {

    /**
     * 开始请求
     */
    void onPre(int requestCode);

    void onSuccess(int requestCode, FaceIDCardBean faceIDCardBean);

    void onFailure(int requestCode, int errorCode, String errorMessage, Throwable throwable);
}
