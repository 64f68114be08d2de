package com.raldefen.onlinefinance.new_im.util.imgGet;

import java.io.File;

/**
 * 获取到图片之后的回调
 */
public interface OnImageChooseListener {

    /**
     * 在处理图片之前(调用者线程)为图片准备对应的对象(如消息体)，返回值在 imageChoosed 中带回
     */
    Object prepareImg(ImgConfig config, File file);

    /**
     * 图片已按配置处理完成
     */
    void imageChoosed(ImgConfig config, File file, Object prepareObj);
}
