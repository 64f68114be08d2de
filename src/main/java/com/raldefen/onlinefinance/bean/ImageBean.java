package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

/**
 * 图片浏览用的图片：原图地址（网络地址或本地路径）和缩略图地址
 */
public abstract class ImageBean implements Serializable {

    public abstract String getImageUrl();

    public abstract String getThumbUrl();
}
