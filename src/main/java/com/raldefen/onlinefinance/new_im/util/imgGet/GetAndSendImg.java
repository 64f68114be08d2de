package com.raldefen.onlinefinance.new_im.util.imgGet;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.raldefen.onlinefinance.im.controller.listener.UploadCallback;
import com.raldefen.onlinefinance.new_im.util.CompressAndUploadImgTask;
import com.raldefen.onlinefinance.util.FileUtil;
import com.belvoria.util.log.Logs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 从图库选取图片，按配置压缩后上传(CompressAndUploadImgTask)
 */
public class GetAndSendImg {
    /**
     * 压缩后的图片保存目录
     */
    public static final String BASE_PATH = FileUtil.IMAGE_FILE_PATH + File.separator + "image_compress";

    private static final int REQ_PICK = 5005;

    private final Activity activity;
    private final ImgConfig config;
    private final UploadCallback callBack;
    private final OnImageChooseListener chooseListener;

    public GetAndSendImg(Activity activity, ImgConfig config, UploadCallback callBack, OnImageChooseListener chooseListener) {
        this.activity = activity;
        this.config = config;
        this.callBack = callBack;
        this.chooseListener = chooseListener;
    }

    /**
     * 打开系统图库
     */
    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQ_PICK);
    }

    /**
     * 由 Activity 的 onActivityResult 转来；选中图片后在后台压缩并上传
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQ_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        File file = getFile(data.getData());
        if (file == null || !file.exists()) {
            return;
        }
        ArrayList<File> files = new ArrayList<File>();
        files.add(file);
        new CompressAndUploadImgTask(activity, config, callBack, chooseListener, files, false, null).start();
    }

    private File getFile(Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return new File(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 在目录中新建一个图片文件
     */
    public static File createImageFile(File dir, String suffix) throws Exception {
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + suffix);
        if (!file.createNewFile()) {
            throw new Exception("无法创建文件 " + file.getAbsolutePath());
        }
        return file;
    }

    /**
     * 读取图片；设置了最大宽高时按采样率先缩小到不小于最大宽高的尺寸。失败时返回null
     */
    public static Bitmap readBitmap(String path, ImgConfig config) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int sample = Math.max(1, config.getInSampleSize());
            if (config.getMaxWidth() > 0 && config.getMaxHeight() > 0 && opts.outWidth > 0 && opts.outHeight > 0) {
                int longSide = Math.max(opts.outWidth, opts.outHeight);
                int shortSide = Math.min(opts.outWidth, opts.outHeight);
                while (longSide / (sample * 2) >= config.getMaxWidth() && shortSide / (sample * 2) >= config.getMaxHeight()) {
                    sample *= 2;
                }
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFile(path, opts);
        } catch (Throwable e) {
            Logs.v("--IM--", "读取图片失败 " + path);
            return null;
        }
    }

    /**
     * 按质量逐步压缩(每次降5)直到不超过 maxLength 字节，写入文件；PNG无损，只写一次
     */
    public static void compress(long maxLength, Bitmap bitmap, File file, boolean png) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        do {
            baos.reset();
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 5;
        } while (!png && baos.size() > maxLength && quality > 0);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            baos.writeTo(fos);
        } finally {
            fos.close();
        }
    }
}
