/*
 * Compresses image files on a pooled worker thread and reports the output paths to a listener on
 * the main thread. compressImgList packs its arguments into a Contains holder, hands it to
 * ThreadUtils, and doTask runs compressFile on each path in order. compressFile reads only the
 * bounds, picks an inSampleSize from the requested limits or a 640x960 default, decodes, rotates
 * by the EXIF orientation, writes at quality 100 through save, then re-encodes at lower quality
 * through compress until the file fits maxLength kilobytes. Output files get a time-based name in
 * saveDirectoryPath and a jpg or png extension taken from the source suffix.
 */
package com.belvoria.frame.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.belvoria.frame.controller.interf.ThreadCallBack;
import com.belvoria.util.log.Logs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BitmapCompressUtil {
    /**
     * May be null, in which case results are computed but never delivered.
     */
    private BitmapCompressListener listener;

    public BitmapCompressUtil(BitmapCompressListener listener) {
        this.listener = listener;
    }

    public void compressImgList(List<String> imgFileList, long maxLength, String saveDirectoryPath) {
        // Zero width and height skip the caller limits, so compressFile falls back to its 640x960
        // bound.
        compressImgList(imgFileList, maxLength, 0, 0, saveDirectoryPath);
    }

    public void compressImgList(List<String> imgFileList, long maxLength, int maxWith, int maxHeight, String saveDirectoryPath) {
        Contains contains = new Contains();
        contains.imgFileList = imgFileList;
        contains.maxHeight = maxHeight;
        contains.maxLength = maxLength;
        contains.maxWith = maxWith;
        contains.saveDirectoryPath = saveDirectoryPath;
        // prepareTask and endTask are empty; all work happens in doTask on the pooled thread.
        ThreadUtils.getInstance().runChildThreadInPool(new ThreadCallBack<Contains>() {
            @Override
            public void prepareTask(Contains contains) {

            }

            @Override
            public void doTask(final Contains contains) {
                final ArrayList<String> resultList = new ArrayList<>();
                // When the SD card is unavailable, the input paths are handed back unchanged
                // instead of being compressed.
                if (SDCardUtils.sdIsAvailable()) {
                    if (contains.imgFileList != null && contains.imgFileList.size() > 0) {
                        for (int i = 0; i < contains.imgFileList.size(); i++) {
                            File compressImg = compressFile(contains.imgFileList.get(i), contains.maxLength, contains.maxWith, contains.maxHeight, contains.saveDirectoryPath);
                            // Missing, undecodable or unwritable files give null and are skipped,
                            // so the result list can be shorter than the input and its indexes
                            // need not match.
                            if (compressImg != null) {
                                resultList.add(compressImg.getAbsolutePath());
                            }
                        }
                    }
                } else {
                    resultList.addAll(contains.imgFileList);
                }
                if (BitmapCompressUtil.this.listener != null) {
                    // Posting to the main looper lets the listener update views directly.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            BitmapCompressUtil.this.listener.compressOver(resultList);
                        }
                    });
                }
            }

            @Override
            public void endTask(Contains contains) {

            }
        }, contains);
    }

    /**
     * maxLength is in kilobytes; returns the compressed file, or null if the source is missing or
     * decoding or writing fails.
     */
    public File compressFile(String imgFileStr, long maxLength, int maxWith, int maxHeight, String saveDirectoryPath) {
        if (!new File(imgFileStr).exists()) {
            return null;
        }

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgFileStr, options);
        String type;
        // Only a .png or .PNG suffix gives png; every other suffix, including mixed case, is
        // written as jpg.
        if (!imgFileStr.endsWith(".png") && !imgFileStr.endsWith(".PNG")) {
            type = "jpg";
        } else {
            type = "png";
        }

        int degree = readPictureDegree(imgFileStr);
        if (degree != 0) {
            // A quotient that is odd (90/90 = 1, 270/90 = 3) means a quarter turn, so the limits
            // are swapped to compare against the unrotated source bounds.
            int px = Math.abs(degree) / 90;
            if (px % 2 != 0) {
                int temp = maxWith;
                maxWith = maxHeight;
                maxHeight = temp;
            }
        }

        if (maxWith != 0 && maxHeight != 0 && (maxWith < options.outWidth || maxHeight < options.outHeight)) {
            float widthScale = options.outWidth * 1f / maxWith;
            float heightScale = options.outHeight * 1f / maxHeight;
            if (widthScale > heightScale) {
                // The cast applies before the division, so this is integer division: 4000x3000
                // with limits 1000x1000 gives scales 4 and 3 and inSampleSize 4000/1000 = 4, while
                // 1500 wide gives 1.
                options.inSampleSize = (int) (options.outWidth * 1f) / maxWith;
            } else {
                options.inSampleSize = (int) (options.outHeight * 1f) / maxHeight;
            }
            // Clamped so a result of 0 still decodes at full size.
            options.inSampleSize = options.inSampleSize < 1 ? 1 : options.inSampleSize;
        } else {
            // Reached when either limit is zero or the image already fits them; the image is still
            // downsampled if it exceeds 640x960, e.g. 1280x1920 gives max(2, 2) = 2 and 1000x800
            // gives 1.5625 truncated to 1.
            if (options.outWidth > 640 || options.outHeight > 960) {
                options.inSampleSize = (int) (options.outWidth / 640f > options.outHeight / 960f ? options.outWidth / 640F : options.outHeight / 960F);
            } else {
                options.inSampleSize = 1;
            }
        }
        // The second decode uses the chosen sample size and allocates pixels.
        options.inJustDecodeBounds = false;
        try {
            bitmap = BitmapFactory.decodeFile(imgFileStr, options);
            if (degree != 0 && bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // The rotated copy replaces the reference; filtering is on for smoother edges.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (OutOfMemoryError e) {
        }
        // An OutOfMemoryError while decoding leaves bitmap null and ends here; one thrown while
        // rotating keeps the unrotated decoded bitmap.
        if (bitmap == null) {
            return null;
        }

        String destFileName = UniqueStrCreator.createTimeStr() + "." + type;
        File destFile = new File(saveDirectoryPath + File.separator + destFileName);
        File parentFile = destFile.getParentFile();

        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // The full-quality write gives compress a file size to test against the limit.
        this.save(bitmap, destFile, type);
        if (!destFile.exists()) {
            return null;
        }
        // Converts the kilobyte limit to bytes.
        this.compress(maxLength * 1024, bitmap, destFile, type);
        return destFile.exists() ? destFile : null;
    }

    /**
     * Encodes the whole image into memory at quality 100 and copies it to the file; on any failure
     * the partial file is deleted, so the caller's exists check returns null.
     */
    private void save(Bitmap mBitmap, File save, String type) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if ("PNG".equals(type.toUpperCase())) {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        } else {
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(save);
            baos.writeTo(fos);
            baos.flush();
            fos.flush();
            fos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            save.delete();
        }
    }

    /**
     * Leaves destFile untouched if it is already below maxLength bytes; otherwise re-encodes at
     * quality 100, 98, 96 and so on and overwrites it, and any exception deletes destFile so
     * compressFile returns null.
     */
    private void compress(long maxLength, Bitmap bitmap, File destFile, String type) {
        try {
            File parentFile = destFile.getParentFile();

            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            if (destFile.length() >= maxLength) {
                int quality = 100;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while (true) {
                    baos.reset();

                    if ("PNG".equals(type)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    }

                    // Below quality 50 a result between 2x and 3.5x the limit is accepted; with a
                    // 100 KB limit (102400 bytes), 250 KB at quality 48 stops here.
                    if (quality < 50 && baos.toByteArray().length > 2 * maxLength && baos.toByteArray().length < maxLength * 3.5) {
                        break;
                    }

                    // Loops while over the limit; after encoding at quality 2 the value drops to
                    // 0, fails the quality >= 1 test and breaks, so 2 is the lowest quality tried.
                    quality -= 2;
                    if (baos.toByteArray().length > maxLength && quality >= 1) {
                        continue;
                    }

                    break;
                }

                // The last encoded bytes are written even if they still exceed the limit.
                FileOutputStream fos = new FileOutputStream(destFile);
                try {
                    baos.writeTo(fos);
                    baos.flush();
                    fos.flush();
                } finally {
                    fos.close();
                }
                baos.close();
            }
        } catch (Exception e) {
            Logs.logE(e);
            destFile.delete();
        }
    }

    @SuppressLint({"NewApi"})
    @TargetApi(12)
    public int getBitmapSize(Bitmap bitmap) {
        // Uses allocation size from KitKat on, byte count from API 12, and row bytes times height
        // before that.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? bitmap.getAllocationByteCount() : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight());
    }

    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        if (upperBound < lowerBound) {
            return lowerBound;
        } else {
            return maxNumOfPixels == -1 && minSideLength == -1 ? 1 : (minSideLength == -1 ? lowerBound : upperBound);
        }
    }

    @SuppressLint({"NewApi"})
    public static int readPictureDegree(String path) {
        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt("Orientation", 1);
            switch (orientation) {
                case 3:
                    degree = 180;
                    break;
                case 6:
                    degree = 90;
                    break;
                case 8:
                    degree = 270;
            }
        } catch (Exception e) {
            Logs.logE(e);
        }

        return degree;
    }

    public interface BitmapCompressListener {
        void compressOver(ArrayList<String> resultList);
    }

    /**
     * Carries compressImgList arguments through ThreadUtils into doTask.
     */
    private class Contains {
        public List<String> imgFileList;
        public long maxLength;
        public int maxWith;
        public int maxHeight;
        public String saveDirectoryPath;
    }
}
