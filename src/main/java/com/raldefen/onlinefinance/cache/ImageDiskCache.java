package com.raldefen.onlinefinance.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 图片文件目录：外部存储的应用图片目录，不可用时用内部缓存下的 images 目录。
 */
public class ImageDiskCache {

    private static final String DIR_NAME = "images";

    private final File dir;

    public ImageDiskCache(Context context) {
        File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            base = new File(context.getCacheDir(), DIR_NAME);
        }
        if (!base.exists()) {
            base.mkdirs();
        }
        this.dir = base;
    }

    /**
     * 目录下该文件名的绝对路径（目录已建好，文件不创建）。
     */
    public String getFileDir(String fileName) {
        return new File(dir, fileName).getAbsolutePath();
    }
}
