/*
 * Carries the settings for one share request as public fields, plus a list of target platforms
 * behind a getter and setter. The class is Serializable, but the Bitmap is transient, so it is
 * dropped when an instance is serialized and has to be set again afterwards.
 */
package com.raldefen.onlinefinance.share;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

public class ShareBusinessBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int BitmapResoureId;//app默认分享请求图片资源的id
    public String mShareUrlView;//提供外部的链接访问地址
    public String mShareUrlViewForWecaht;//提供外部的链接访问地址
    public String mThumbView;//缩略图
    public String mShareContent;//分享的描述内容
    public String mShareImageUrl;//分享图片的url地址
    public int contentType = 1;
    /**
     * Stays at -1, and contentType at 1, until a caller assigns its own value.
     */
    public int mBusinessType = -1;
    public String title;
    public String platForm;
    private List<SharePlatForm> mSharePlatForm;

    public transient Bitmap mBitmap;//图片

    public List<SharePlatForm> getmSharePlatForm() {
        return mSharePlatForm;
    }

    public void setmSharePlatForm(List<SharePlatForm> mSharePlatForm) {
        this.mSharePlatForm = mSharePlatForm;
    }
}
