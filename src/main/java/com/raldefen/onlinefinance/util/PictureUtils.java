/*
 * Decodes, scales and encodes images. A picture read from a file is decoded at reduced size and
 * returned as Base64 JPEG. A camera result carried in an Intent becomes Base64 PNG, and any Bitmap
 * can be scaled to exact dimensions. getBitmapByFilePath reads only the bounds first, lets
 * calculateInSampleSize choose a whole-number divisor, then decodes the pixels.
 */
package com.raldefen.onlinefinance.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class PictureUtils {

    /**
     * Returns the smaller of the rounded height and width ratios, or 1 when the image already
     * fits. For example, 3000x4000 against 480x800 gives ratios 6 and 5, so 5, which decodes to
     * about 600x800.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // 计算出宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终的高和宽
            // 会大于等于目标的宽和高

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

        }
        return inSampleSize;
    }

    /**
     * 由文件路径获取Bitmap
     * 
     * @param filePath
     * @return
     */
    public static Bitmap getBitmapByFilePath(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight and returns no bitmap, so no pixels
        // are loaded before the sample size is known.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int reqWidth = 480;
        int reqHeight = 800;
        // inSampleSize表示缩略图大小为原始图片大小的几分之一，若该值为3
        // 则取出的缩略图的宽和高都是原始图片的1/3，图片大小就为原始大小的1/9
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be reset, or the second decode would again return only bounds; a missing or
        // unreadable file makes this call return null.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);

    }

    /**
     * 将文件路径表示的图片转变为Base64的字符串
     * 
     * @param filePath 图片文件路径
     * @return Base64的字符串
     */
    public static String bitmapToBase64String(String filePath) {
        Bitmap bitmap = getBitmapByFilePath(filePath);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 40, encoded with NO_WRAP so the string has no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] byteArray = baos.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * 将Intent对象传来的图片转变为Base64的字符串
     * 
     * @param intent
     * @return Base64的字符串
     */
    public static String getBase64ByIntent(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            Bundle extras = intent.getExtras(); // 获得照片的Bitmap对象
            if (extras == null) {
                return null;
            } else {
                // The data extra is cast to Bitmap, so the call throws if that key holds another
                // type.
                Bitmap bitmap = (Bitmap) extras.get("data");
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
                    byte[] byteArray = baos.toByteArray();

                    // Unlike bitmapToBase64String, DEFAULT wraps the output with line breaks.
                    return Base64.encodeToString(byteArray, Base64.DEFAULT);
                }
                return null;
            }
        }
    }
    
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight ){  
        // 获得图片的宽高  
        int width = bm.getWidth();  
        int height = bm.getHeight();  
        // 计算缩放比例  
        float scaleWidth = ((float) newWidth) / width;  
        float scaleHeight = ((float) newHeight) / height;  
        // 取得想要缩放的matrix参数  
        Matrix matrix = new Matrix();  
        matrix.postScale(scaleWidth, scaleHeight);  
        // 得到新的图片  
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);  
        return newbm;  
    } 
}
