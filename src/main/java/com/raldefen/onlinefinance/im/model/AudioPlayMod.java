package com.raldefen.onlinefinance.im.model;

import android.widget.ImageView;

/**
 * 语音消息绑定到列表时记下的位置和播放动画的 ImageView，-1 表示位置未知
 */
public class AudioPlayMod {

    private int index = -1;
    private ImageView iv;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ImageView getIv() {
        return iv;
    }

    public void setIv(ImageView iv) {
        this.iv = iv;
    }
}
