/*
 * Gathers static file helpers: fixed external-storage paths, whole-file reading into Base64 or a
 * byte array, a one-time copy of a bundled database from assets, raw-resource text reading,
 * bitmaps taken from an Intent's "data" extra, a writable-storage probe and MIME detection through
 * MediaMetadataRetriever. The only state is the path constants, which are computed once when the
 * class loads. getBase64ByImageUrl reads files through FileToBase64. isImageFile relies on
 * getMimeType, which releases its retriever on every path through the private release helper.
 */
package com.raldefen.onlinefinance.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.raldefen.onlinefinance.base.OnLineApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * Read once when the class is loaded; every path constant below is built from this value and
     * never recomputed.
     */
    public final static String BASE_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    /**
     * Ends with a slash. IMAGE_FILE_PATH appends "image" directly, but the launch and event paths
     * add another "/", e.g. BASE_PATH + "/belvoria//start.png"; File treats the doubled slash as
     * one.
     */
    public static final String BASE_FILE_PATH = BASE_PATH + "/belvoria/";
    public static final String IMAGE_FILE_PATH = BASE_FILE_PATH + "image";
    /**
     * 启动图存储路径
     */
    public static final String LAUNCH_IMAGE_FILE_PATH = BASE_FILE_PATH + "/start.png";
    public static final String LAUNCH_IMAGE_FILE_PATH_GIF = BASE_FILE_PATH + "/start.gif";
    public static final String LAUNCH_IMAGE_FILE_PATH_JPG = BASE_FILE_PATH + "/start.jpg";
    public static final String LAUNCH_ADVERT_FILE_PATH = BASE_FILE_PATH + "/advert.png";
    public static final String YEAR_EVENT_DIALOG_IMAGE = BASE_FILE_PATH + "/year_event_dialog_image.png";
    public static final String YEAR_EVENT_FLOATING_IMAGE = BASE_FILE_PATH + "/year_event_floating_image.png";

    /**
     * 将文件内容转换成 base64 数据
     *
     * @param file
     * @return
     */
    public static String FileToBase64(File file) {
        // Stays "" unless the whole file is read, so a null file, a missing file or an IOException
        // all yield an empty string, never null.
        String type = "";
        ByteArrayOutputStream outputStream = null;
        if (file != null) {
            try {
                if (file.exists()) {
                    outputStream = new ByteArrayOutputStream();

                    FileInputStream in = new FileInputStream(file);
                    // The inner finally closes the file stream even when read throws; that
                    // IOException then lands in the outer catch and the method returns "".
                    try {
                        byte[] buff = new byte[1024];
                        int rc = 0;
                        // The whole file is buffered in memory in 1 KB steps, so a 3 MB file needs
                        // 3 MB of bytes plus about 4 million Base64 characters.
                        while ((rc = in.read(buff)) != -1) {
                            outputStream.write(buff, 0, rc);
                        }
                    } finally {
                        in.close();
                    }
                    outputStream.flush();
                    outputStream.close();

                    // NO_WRAP keeps the result on a single line with no line breaks.
                    type = android.util.Base64.encodeToString(outputStream.toByteArray(), android.util.Base64.NO_WRAP);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return type;
    }

    /**
     * 复制数据库，返回复制的字节数
     *
     * @param context
     * @return
     */
    public static int copyDatabase(Context context) {
        InputStream is = null;
        FileOutputStream fos = null;
        // Counts bytes written; it stays 0 when the database already exists or the asset cannot be
        // opened, and holds a partial count if writing fails midway.
        int dbSize = 0;
        try {
            // 数据库存放的目标路径
            String path = "data/data/com.raldefen.onlinefinance.card/databases/";
            // The path has no leading slash, so java.io.File resolves it against the process
            // working directory.
            File databases = new File(path);
            if (!databases.exists()) {
                databases.mkdirs();
            }
            File dbf = new File(path + "OnlineFinance.db");
            // 数据库文件已存在则不再复制
            if (dbf.exists()) {
                // Returns 0 here, the same value as a failed copy, so the return value alone does
                // not tell the two cases apart.
                return dbSize;
            }
            is = context.getAssets().open("OnlineFinance.db");

            fos = new FileOutputStream(dbf);
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                dbSize += count;
                fos.write(buffer, 0, count);
                fos.flush();
            }
        } catch (Exception e) {
            // Any failure, including a missing asset, is only logged; the finally still closes
            // whichever streams were opened.
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dbSize;
    }

    // 得到raw里面的数据
    public static String readRawFile(Context context, int rawfiledas) {
        InputStream is = null;

        // An unknown resource id makes openRawResource throw Resources.NotFoundException, which is
        // not an IOException and so leaves this method uncaught.
        try {
            is = context.getResources().openRawResource(rawfiledas);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }

            // Bytes are decoded with the platform default charset.
            return new String(out.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 通过返回intent取得base64编码的照片
     */
    public static String getBase64ByIntent(Intent returnedIntent) {
        // Returns null, not "", when the Intent, its extras or the "data" bitmap is missing.
        String base64Photo = null;
        if (returnedIntent == null) {
            return base64Photo;
        }
        Bundle extras = returnedIntent.getExtras();
        if (extras == null) {
            return base64Photo;
        }
        // The cast throws ClassCastException if "data" holds something other than a Bitmap.
        Bitmap imageBitmap = (Bitmap) extras.get("data");
        if (imageBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality 90 is ignored; flags 0 is Base64.DEFAULT, which
            // inserts line breaks, so this text differs from FileToBase64's single-line output.
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
            base64Photo = android.util.Base64.encodeToString(baos.toByteArray(), 0);
        }
        return base64Photo;
    }

    /**
     * Same lookup as getBase64ByIntent without encoding: null when the Intent, its extras or the
     * "data" extra is absent.
     */
    public static Bitmap getBitmapByIntent(Intent returnedIntent) {
        Bitmap bitmap = null;
        if (returnedIntent != null) {
            Bundle extras = returnedIntent.getExtras();
            if (extras != null) {
                bitmap = (Bitmap) extras.get("data");
            }
        }
        return bitmap;
    }

    public static String getBase64ByImageUrl(String ImageUrl) {
        // A null or empty path gives null; any other path gives the Base64 text, or "" when the
        // file is missing or unreadable.
        String base64Photo = null;
        if (StringUtil.isEmpty(ImageUrl)) {
            return null;
        }
        File file = new File(ImageUrl);

        base64Photo = FileToBase64(file);

        if (TextUtils.isEmpty(base64Photo)) {
            base64Photo = "";
        }
        return base64Photo;
    }

    public static String getBase64ByImageUrl1(String ImageUrl) {
        String result = null;
        if (StringUtil.isEmpty(ImageUrl)) {
            return null;
        }
        // Returns null for an empty path, "" when BitmapUtil.decodeUri yields nothing, and
        // otherwise its text with every '+' turned into a space.
        String code = BitmapUtil.decodeUri(OnLineApplication.getContext(), ImageUrl);
        if (TextUtils.isEmpty(code)) {
            result = "";
        } else {
            result = code.replaceAll("\\+", " ");
        }
        return result;
    }

    /**
     * @param context
     * @return 验证SD卡或者缓存目录是否可读写
     */
    public static boolean checkMakeDirs(Context context) {
        // True only when external storage is mounted and a probe directory can be created; the
        // probe is removed again afterwards.
        boolean result = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // Prefers the app's external cache directory and falls back to the storage root when
            // that is null.
            File sdDir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : Environment
                    .getExternalStorageDirectory().getAbsoluteFile();
            File file = new File(sdDir, "testniiwoomd");
            if (!file.exists()) {
                if (file.mkdirs()) {
                    result = true;
                }
            } else {
                // A leftover probe is deleted and recreated so the check reflects write access
                // now; File.delete fails on a non-empty directory, mkdirs then returns false and
                // the result is false.
                file.delete();
                if (file.mkdirs()) {
                    result = true;
                }
            }
            if (file.exists()) {
                file.delete();
            }
        }

        return result;
    }

    /**
     * 直接取指定文件，转成byte[]
     *
     * @param file
     * @return
     * @throws IOException
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        // A missing file throws FileNotFoundException here, before the try, so no stream exists to
        // close.
        InputStream is = new FileInputStream(file);
        try {
            long length = file.length();

            // A Java array holds at most Integer.MAX_VALUE elements, so larger files are rejected
            // before allocation.
            if (length > Integer.MAX_VALUE) {
                throw new IOException("File is to large " + file.getName());
            }

            byte[] bytes = new byte[(int) length];

            int offset = 0;
            int numRead = 0;
            // read may return fewer bytes than asked; offset advances until the array is full or
            // read returns -1, and an empty file gives a zero-length array.
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }

            // Reached when the stream ends early, e.g. length() reported 100 but only 60 bytes
            // could be read.
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file " + file.getName());
            }

            return bytes;
        } finally {
            is.close();
        }
    }

    /**
     * 根据类型，判断是否是图片
     *
     * @param filePath
     * @return
     */
    public static boolean isImageFile(String filePath) {
        // getMimeType may return null or the "text/plain" default; both give false, as do image
        // types other than these three, such as GIF.
        String mimeType = getMimeType(filePath);
        return "image/jpeg".equals(mimeType) || "image/png".equals(mimeType)
                || "image/bmp".equals(mimeType);
    }

    /**
     * 判断是否是文件
     *
     * @param filePath
     * @return
     */
    public static boolean isFile(String filePath) {
        File file = new File(filePath);
        return file.isFile();
    }

    /**
     * 获取文件类型
     *
     * @param filePath
     * @return
     */
    public static String getMimeType(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // Default for a null path or when setDataSource or extractMetadata throws.
        String mime = "text/plain";
        if (filePath != null) {
            try {
                mmr.setDataSource(filePath);
                mime = mmr
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (IllegalStateException e) {
                release(mmr);
                e.printStackTrace();
                return mime;
            } catch (IllegalArgumentException e) {
                release(mmr);
                e.printStackTrace();
                return mime;
            } catch (RuntimeException e) {
                release(mmr);
                e.printStackTrace();
                return mime;
            }
        }
        // extractMetadata returns null when the source has no MIME metadata, so this may return
        // null.
        release(mmr);
        return mime;
    }

    // SDK 29+ declares IOException on release().
    private static void release(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
