package com.belvoria.frame.controller.bitmap.bmp.core;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

/**
 * FinalBitmap 的缓存：内存中的 Bitmap（LRU），磁盘上的原始图片数据（文件名为地址的 MD5）
 */
public class BitmapCache {

    private final LruCache<String, Bitmap> memoryCache;
    private final File diskDir;

    public BitmapCache(File diskDir, int memoryBytes) {
        this.diskDir = diskDir;
        this.memoryCache = new LruCache<String, Bitmap>(memoryBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap getFromMemoryCache(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null && bitmap.isRecycled()) {
            memoryCache.remove(key);
            return null;
        }
        return bitmap;
    }

    public void addToMemoryCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    private File diskFile(String url) {
        return new File(diskDir, md5(url));
    }

    /**
     * 磁盘缓存中的数据，没有时为 null
     */
    public synchronized byte[] getFromDiskCache(String url) {
        if (url == null || diskDir == null) {
            return null;
        }
        File file = diskFile(url);
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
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
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized void addToDiskCache(String url, byte[] data) {
        if (url == null || data == null || diskDir == null) {
            return;
        }
        if (!diskDir.exists() && !diskDir.mkdirs()) {
            return;
        }
        File file = diskFile(url);
        File temp = new File(diskDir, file.getName() + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            out.write(data);
            out.close();
            out = null;
            if (!temp.renameTo(file)) {
                temp.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized void clearDiskCache() {
        if (diskDir == null) {
            return;
        }
        File[] files = diskDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
