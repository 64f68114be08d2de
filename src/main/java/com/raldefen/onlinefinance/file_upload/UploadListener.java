package com.raldefen.onlinefinance.file_upload;

/***
 * 文件上传监听器
 */
public abstract class UploadListener {

    /***
     * 上传成功的回调
     * @param tag 标志
     * @param result 上传结果
     */
    public abstract void onSuccess(int tag, UploadResult result);

    /***
     * 上传失败的回调
     * @param tag 标志
     * @param result 上传结果
     */
    public abstract void onFailure(int tag, UploadResult result);

    /***
     * 上传进度的回调
     * @param tag 标志
     * @param current 当前进度
     * @param total 上传总数
     */
    public void onProgress(int tag, float current, float total) {
    }

    /***
     * 上传文件开始的回调
     * @param tag 标志
     * @param fileType 要上传文件的类型
     * @param pipData 回调带回数据
     */
    public void onStart(int tag, FileUpload.FILE_TYPE fileType, Object pipData) {
    }

}
