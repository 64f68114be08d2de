package com.raldefen.onlinefinance.new_im.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 加密相关工具
 */
public class RSA {

    public static class Base64Utils {

        /**
         * 文件内容的Base64编码(不换行)
         */
        public static String encodeFile(String filePath) throws Exception {
            InputStream in = new FileInputStream(filePath);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            } finally {
                in.close();
            }
        }
    }
}
