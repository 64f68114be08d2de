package com.belvoria.frame.controller.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.belvoria.frame.controller.bitmap.bmp.core.BitmapCache;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDecoder;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.controller.bitmap.bmp.download.SimpleDownloader;
import com.belvoria.util.log.Logs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片加载：把网络地址或本地文件的图片显示到 View 上。
 * 先查内存缓存，再在子线程中查磁盘缓存、下载（网络图片的数据存入磁盘缓存），
 * 按 BitmapDisplayConfig 的尺寸用 BitmapDecoder 解码，需要时切圆角，放入内存缓存后在主线程显示。
 */
public class FinalBitmap {

    private static final String TAG = "FinalBitmap";
    private static final int THUMBNAIL_SIZE = 240;
    private static final int FADE_IN_TIME = 200;
    private static FinalBitmap instance;

    private final Context context;
    private final BitmapCache imageCache;
    private final SimpleDownloader downloader = new SimpleDownloader();
    private final ExecutorService executor;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 每个 View 最后一次要显示的地址，防止列表复用时显示错图 */
    private final Map<View, String> viewUrls = new WeakHashMap<View, String>();

    private FinalBitmap(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File cacheRoot = this.context.getExternalCacheDir();
        if (cacheRoot == null) {
            cacheRoot = this.context.getCacheDir();
        }
        int memory = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        imageCache = new BitmapCache(new File(cacheRoot, "images"), memory);
        executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "FinalBitmap");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static synchronized FinalBitmap create(Context context) {
        if (instance == null) {
            instance = new FinalBitmap(context);
        }
        return instance;
    }

    /**
     * 新的默认显示配置（调用者可以修改）
     */
    public BitmapDisplayConfig loadDefautConfig() {
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
        config.setmResources(context.getResources());
        return config;
    }

    public BitmapCache getmImageCache() {
        return imageCache;
    }

    /* ---------------- display ---------------- */

    public void display(View view, String url) {
        display(view, url, loadDefautConfig(), null, false);
    }

    public void display(View view, String url, BitmapDisplayConfig config) {
        display(view, url, config, null, false);
    }

    public void display(View view, String url, BitmapDisplayConfig config, BitmapCallBack callBack) {
        display(view, url, config, callBack, false);
    }

    /**
     * @param loadingRes 加载中显示的图片
     * @param failRes    加载失败显示的图片
     */
    public void display(View view, String url, int loadingRes, int failRes) {
        display(view, url, loadingRes, failRes, null);
    }

    public void display(View view, String url, int loadingRes, int failRes, BitmapCallBack callBack) {
        BitmapDisplayConfig config = loadDefautConfig();
        config.setLoadingBitmapRes(loadingRes);
        config.setLoadfailBitmapRes(failRes);
        display(view, url, config, callBack, false);
    }

    /**
     * 以缩略图尺寸解码显示
     */
    public void displayThumbnail(View view, String url, BitmapDisplayConfig config) {
        display(view, url, config, null, true);
    }

    private void display(final View view, final String url, BitmapDisplayConfig displayConfig,
                         final BitmapCallBack callBack, final boolean thumbnail) {
        if (view == null) {
            return;
        }
        final BitmapDisplayConfig config = displayConfig != null ? displayConfig : loadDefautConfig();
        if (TextUtils.isEmpty(url)) {
            synchronized (viewUrls) {
                viewUrls.remove(view);
            }
            setBitmap(view, placeholder(view, config, false));
            return;
        }
        final String key = cacheKey(url, config, thumbnail);
        Bitmap cached = imageCache.getFromMemoryCache(key);
        if (cached != null) {
            synchronized (viewUrls) {
                viewUrls.remove(view);
            }
            setBitmap(view, cached);
            if (callBack != null) {
                callBack.loadOver(url, view);
            }
            return;
        }
        synchronized (viewUrls) {
            viewUrls.put(view, key);
        }
        setBitmap(view, placeholder(view, config, true));
        final int[] size = requestSize(view, config, thumbnail);
        final ImageView.ScaleType scaleType = view instanceof ImageView ? ((ImageView) view).getScaleType()
                : ImageView.ScaleType.FIT_XY;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = loadBitmap(url, size[0], size[1]);
                    if (bitmap != null && config.getCornerPx() > 0) {
                        bitmap = roundCorners(bitmap, view, scaleType, config.getCornerPx(), config, true);
                    }
                } catch (Throwable e) {
                    Logs.logError(TAG, "load " + url + " failed: " + e);
                }
                if (bitmap != null) {
                    imageCache.addToMemoryCache(key, bitmap);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (viewUrls) {
                            if (!key.equals(viewUrls.get(view))) {
                                return;
                            }
                            viewUrls.remove(view);
                        }
                        if (result != null) {
                            setBitmap(view, result);
                            animate(view, config);
                            if (callBack != null) {
                                callBack.loadOver(url, view);
                            }
                        } else {
                            setBitmap(view, placeholder(view, config, false));
                        }
                    }
                });
            }
        });
    }

    private static String cacheKey(String url, BitmapDisplayConfig config, boolean thumbnail) {
        StringBuilder key = new StringBuilder(url);
        if (thumbnail) {
            key.append("#thumb");
        }
        if (config.getCornerPx() > 0) {
            key.append("#r").append(config.getCornerPx());
        }
        return key.toString();
    }

    private Bitmap placeholder(View view, BitmapDisplayConfig config, boolean loading) {
        try {
            if (loading) {
                if (config.getLoadingBitmap() != null && !config.getLoadingBitmap().isRecycled()) {
                    return config.getLoadingBitmap();
                }
                return config.getLoadingBitmapRes() != 0 ? config.getLoadingBitmap(view) : null;
            }
            if (config.getLoadfailBitmap() != null && !config.getLoadfailBitmap().isRecycled()) {
                return config.getLoadfailBitmap();
            }
            return config.getLoadfailBitmapRes() != 0 ? config.getLoadfailBitmap(view) : null;
        } catch (Exception e) {
            Logs.logE(e);
            return null;
        }
    }

    private int[] requestSize(View view, BitmapDisplayConfig config, boolean thumbnail) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = config.getBitmapWidth();
        int height = config.getBitmapHeight();
        if (width <= 0 || height <= 0) {
            width = view.getWidth();
            height = view.getHeight();
        }
        if (width <= 0 || height <= 0) {
            width = config.getViewMinWidth();
            height = config.getViewMinHeight();
        }
        if (width <= 0 || height <= 0) {
            width = metrics.widthPixels > 0 ? metrics.widthPixels : 720;
            height = metrics.heightPixels > 0 ? metrics.heightPixels : 1280;
        }
        if (config.getMaxWidth() > 0 && width > config.getMaxWidth()) {
            height = height * config.getMaxWidth() / width;
            width = config.getMaxWidth();
        }
        if (thumbnail) {
            width = Math.min(width, THUMBNAIL_SIZE);
            height = Math.min(height, THUMBNAIL_SIZE);
        }
        return new int[]{Math.max(width, 1), Math.max(height, 1)};
    }

    /**
     * 取数据并解码：网络图片先查磁盘缓存，下载后存入磁盘缓存
     */
    private Bitmap loadBitmap(String url, int width, int height) throws Exception {
        byte[] data;
        boolean remote = url.startsWith("http://") || url.startsWith("https://");
        if (remote) {
            data = imageCache.getFromDiskCache(url);
            if (data == null) {
                data = downloader.download(url);
                if (data != null && isImage(data)) {
                    imageCache.addToDiskCache(url, data);
                }
            }
        } else if (url.startsWith("content://")) {
            data = readUri(url);
        } else {
            data = downloader.download(url);
        }
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapDecoder.decodeSampledBitmapFromByteArray(data, 0, data.length, width, height);
    }

    private static BitmapFactory.Options boundsOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        return options;
    }

    private static boolean isImage(byte[] data) {
        BitmapFactory.Options options = boundsOptions();
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    private byte[] readUri(String uri) throws Exception {
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
        if (in == null) {
            return null;
        }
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

    @SuppressWarnings("deprecation")
    private void setBitmap(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else if (bitmap != null) {
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    private void animate(View view, BitmapDisplayConfig config) {
        if (config.getAnimationType() == BitmapDisplayConfig.AnimationType.userDefined) {
            Animation animation = config.getAnimation();
            if (animation != null) {
                view.startAnimation(animation);
            }
        } else if (config.getAnimationType() == BitmapDisplayConfig.AnimationType.fadeIn) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_IN_TIME);
            view.startAnimation(fadeIn);
        }
    }

    /* ---------------- 缓存 ---------------- */

    /**
     * 内存缓存中的图片；没有时从磁盘缓存解码（不放入内存缓存）
     */
    public Bitmap getBitmapFromCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = imageCache.getFromMemoryCache(url);
        if (bitmap != null) {
            return bitmap;
        }
        byte[] data = imageCache.getFromDiskCache(url);
        if (data != null) {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return null;
    }

    public void clearCache() {
        imageCache.clearMemoryCache();
    }

    public void clearDiskCache() {
        imageCache.clearDiskCache();
    }

    /* ---------------- 圆角 ---------------- */

    /**
     * 圆角图片。cornerPx 是 View 上的像素，按图片相对 View 的缩放换算成图片上的半径。
     *
     * @param recycleSource 是否回收原图（返回新图时）
     */
    public static Bitmap roundCorners(Bitmap source, View view, ImageView.ScaleType scaleType, int cornerPx,
                                      BitmapDisplayConfig config, boolean recycleSource) {
        if (source == null || cornerPx <= 0) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        float radius = cornerPx;
        int viewWidth = view != null ? view.getWidth() : 0;
        int viewHeight = view != null ? view.getHeight() : 0;
        if ((viewWidth <= 0 || viewHeight <= 0) && config != null) {
            viewWidth = config.getViewMinWidth();
            viewHeight = config.getViewMinHeight();
        }
        if (viewWidth > 0 && viewHeight > 0) {
            float scaleX = (float) width / viewWidth;
            float scaleY = (float) height / viewHeight;
            if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                radius = cornerPx * Math.min(scaleX, scaleY);
            } else if (scaleType == ImageView.ScaleType.FIT_XY) {
                radius = cornerPx * (scaleX + scaleY) / 2f;
            } else {
                radius = cornerPx * Math.max(scaleX, scaleY);
            }
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        Rect rect = new Rect(0, 0, width, height);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        if (recycleSource && source != output) {
            source.recycle();
        }
        return output;
    }
}
