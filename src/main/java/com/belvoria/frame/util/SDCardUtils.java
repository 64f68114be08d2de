package com.belvoria.frame.util;

import android.os.Environment;

/**
 * SD 卡状态
 */
public class SDCardUtils {

    private SDCardUtils() {
    }

    /**
     * 外部存储已挂载且可写
     */
    public static boolean sdIsAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
