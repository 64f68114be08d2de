package com.raldefen.onlinefinance.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件或目录大小，自动选用 B、KB、MB、GB。
 */
public class FileSizeUtil {

    public static String getAutoFileOrFilesSize(File file) {
        return formatFileSize(getSize(file));
    }

    public static String getAutoFileOrFilesSize(String path) {
        return getAutoFileOrFilesSize(new File(path));
    }

    private static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /** 例：0 → "0B"，1536 → "1.50KB" */
    static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
