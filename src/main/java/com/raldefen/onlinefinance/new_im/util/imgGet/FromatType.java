package com.raldefen.onlinefinance.new_im.util.imgGet;

/**
 * 图片保存格式
 */
public enum FromatType {
    JPEG,
    PNG
}
