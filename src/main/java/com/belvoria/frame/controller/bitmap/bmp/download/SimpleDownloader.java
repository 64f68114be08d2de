package com.belvoria.frame.controller.bitmap.bmp.download;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片数据：http/https 地址用 HttpURLConnection，文件路径（或 file://）直接读文件
 */
public class SimpleDownloader {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * @return 数据，失败时为 null
     */
    public byte[] download(String urlString) {
        if (urlString == null || urlString.trim().length() == 0) {
            return null;
        }
        try {
            if (urlString.startsWith("http://") || urlString.startsWith("https://")) {
                return downloadFromUrl(urlString);
            }
            String path = urlString.startsWith("file://") ? urlString.substring("file://".length()) : urlString;
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return readAll(new FileInputStream(file));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private byte[] downloadFromUrl(String urlString) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setInstanceFollowRedirects(true);
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            return readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
