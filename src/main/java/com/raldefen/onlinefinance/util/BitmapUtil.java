package com.raldefen.onlinefinance.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片的读取、压缩与保存。
 */
public class BitmapUtil {

    /** 解码时长边的上限（像素） */
    private static final int MAX_DECODE_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    /**
     * 读取文件路径或 content:// 地址的图片，长边缩到 1280 以内，JPEG 压缩后转为 Base64。读不到时为 ""。
     */
    public static String decodeUri(Context context, String pathOrUri) {
        if (TextUtils.isEmpty(pathOrUri)) {
            return "";
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(context, pathOrUri, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return "";
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_DECODE_SIDE) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            Bitmap bitmap = decode(context, pathOrUri, options);
            if (bitmap == null) {
                return "";
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, baos);
            bitmap.recycle();
            return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    private static Bitmap decode(Context context, String pathOrUri, BitmapFactory.Options options) throws Exception {
        if (pathOrUri.startsWith("content://") || pathOrUri.startsWith("file://")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(pathOrUri));
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
        return BitmapFactory.decodeFile(pathOrUri, options);
    }

    /**
     * 按文件扩展名选 PNG 或 JPEG 写入文件，成功时为 true。
     */
    public static boolean saveBitmap2File(Bitmap bitmap, File file) {
        if (bitmap == null || file == null || bitmap.isRecycled()) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            boolean ok = bitmap.compress(format, 100, fos);
            fos.flush();
            return ok;
        } catch (Exception e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static boolean saveBitmap2File(Bitmap bitmap, String dir, String fileName) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        return saveBitmap2File(bitmap, new File(dir, fileName));
    }

    /**
     * 保存到系统相册（Pictures 目录并登记到媒体库），成功时为 true。recycle 为 true 时保存后回收位图。
     */
    public static boolean saveImage(Context context, Bitmap bitmap, boolean recycle) {
        if (context == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        boolean ok = false;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                OutputStream out = context.getContentResolver().openOutputStream(uri);
                if (out != null) {
                    try {
                        ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } finally {
                        out.close();
                    }
                }
            }
        } catch (Exception e) {
            ok = false;
        }
        if (!ok) {
            // No media store: write the file into the app's own pictures folder.
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
            }
            ok = saveBitmap2File(bitmap, new File(dir, name));
        }
        if (recycle) {
            bitmap.recycle();
        }
        return ok;
    }
}
