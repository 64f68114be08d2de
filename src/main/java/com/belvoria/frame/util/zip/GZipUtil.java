package com.belvoria.frame.util.zip;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 文本的 gzip 压缩/解压；压缩结果以 Base64 文本传输
 */
public class GZipUtil {

    private GZipUtil() {
    }

    /**
     * Base64 文本 -> gunzip -> UTF-8 文本
     */
    public static String unZip(String data) throws IOException {
        if (data == null || data.length() == 0) {
            return data;
        }
        byte[] compressed = Base64.decode(data, Base64.DEFAULT);
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    /**
     * UTF-8 文本 -> gzip -> Base64 文本
     */
    public static String zip(String data) throws IOException {
        if (data == null || data.length() == 0) {
            return data;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(data.getBytes("UTF-8"));
        } finally {
            gzip.close();
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
