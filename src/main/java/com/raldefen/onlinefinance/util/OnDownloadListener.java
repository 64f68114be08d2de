package com.raldefen.onlinefinance.util;

/**
 * 下载进度回调（见 DownloadUtils）。
 */
public interface OnDownloadListener {

    /** 连接成功，contentLength 为 -1 时长度未知 */
    void onDownloadConnect(int contentLength);

    /** 进度 0-100 */
    void onDownloadUpdate(int progress);

    void onDownloadError(Exception e);

    /** localPath 为保存的文件路径 */
    void onDownloadComplete(Object localPath);
}
