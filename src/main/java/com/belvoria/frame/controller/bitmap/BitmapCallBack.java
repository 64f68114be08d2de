package com.belvoria.frame.controller.bitmap;

import android.view.View;

/**
 * FinalBitmap 图片显示完成的回调（主线程）
 */
public interface BitmapCallBack {

    void loadOver(String url, View view);
}
