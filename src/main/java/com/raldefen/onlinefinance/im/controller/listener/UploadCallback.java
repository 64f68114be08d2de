package com.raldefen.onlinefinance.im.controller.listener;

/**
 * 图片/语音上传结果回调
 */
public interface UploadCallback {

    /**
     * @param type      上传类型：1001 图片，2002 语音
     * @param thumbUrl  缩略图地址（语音为时长），失败时为空
     * @param serverUrl 上传后的文件地址，失败时为空
     * @param width     图片宽
     * @param height    图片高
     * @param attach    发起上传时带的对象
     */
    void onUploadResult(int type, String thumbUrl, String serverUrl, int width, int height, Object attach);
}
