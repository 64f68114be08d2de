/*
 * Manages two kinds of launch advert: a splash image downloaded to a fixed start file and
 * described in preferences, and a dialog advert whose image is cached as a PNG and shown once per
 * advert ID. updateLaunchAdverts takes the first item of each list, while setLaunchImage and
 * refreshLaunchAdvert each drive one kind alone. The splash image is fetched only when the saved
 * URL, show time or local file no longer match, and the download result is written back to the
 * same preference keys. A dialog advert that cannot be shown yet is kept in pendingAdvert until
 * showPendingAdvert is called.
 */
package com.raldefen.onlinefinance.request;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.raldefen.onlinefinance.bean.ActiveBean;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.DownloadUtils;
import com.raldefen.onlinefinance.util.FileUtil;
import com.raldefen.onlinefinance.util.OnDownloadListener;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIUtil;
import com.raldefen.onlinefinance.view.dialog.AdvertDialog;
import com.belvoria.util.log.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class LaunchAdManager {

    /**
     * Each call builds a new manager, so the dialog and pending-advert state belong to that
     * instance; the context must be an Activity for the dialog to show.
     */
    public static LaunchAdManager newInstance(Context context) {
        return new LaunchAdManager(context);
    }

    private Context mContext;

    private LaunchAdManager(Context context) {
        this.mContext = context;
    }

    /**
     * Preference keys for the splash image: enable flag, click link, title, image URL and show
     * time.
     */
    public static final String LAUNCH_IMAGE_ENABLE = "launch_image_enable";
    public static final String LATEST_LAUNCH_ACTIVE_TITLE = "latest_launch_active_title";
    public static final String LATEST_LAUNCH_ACTIVE_URL = "latest_launch_active_url";
    public static final String LATEST_LAUNCH_IMAGE = "latest_launch_image";
    public static final String LAUNCH_IMAGE_SHOW_TIME = "launch_image_showTime";

    public void updateLaunchAdverts(List<ActiveBean> launchAds, List<ActiveBean> dialogAds) {
        // Only the first element of each list is used, and both lists must be non-null. An empty
        // launch list, or a first item with no image URL, disables the splash image.
        if (launchAds.size() > 0) {
            if (!TextUtils.isEmpty(launchAds.get(0).activitImgUrl)) {
                updateLaunchImage(launchAds.get(0).activitImgUrl, launchAds.get(0).activityLinkUrl, launchAds.get(0).title, launchAds.get(0).showTime);
            } else {
                AdvancedSP.getInstance().saveBooleanPref(LAUNCH_IMAGE_ENABLE, false);
            }
        } else {
            AdvancedSP.getInstance().saveBooleanPref(LAUNCH_IMAGE_ENABLE, false);
        }

        if (dialogAds.size() > 0) {
            loadLaunchAdvert(dialogAds.get(0));
        }
    }

    /**
     * Same as the launch half of updateLaunchAdverts, but it also accepts null, which disables the
     * splash image.
     */
    public void setLaunchImage(ActiveBean launchAd) {

        if (launchAd != null && !TextUtils.isEmpty(launchAd.activitImgUrl)) {
            updateLaunchImage(launchAd.activitImgUrl, launchAd.activityLinkUrl, launchAd.title, launchAd.showTime);
        } else {
            AdvancedSP.getInstance().saveBooleanPref(LAUNCH_IMAGE_ENABLE, false);
        }
    }

    public void refreshLaunchAdvert(ActiveBean activeBean) {
        loadLaunchAdvert(activeBean);
    }

    private void updateLaunchImage(String url, String linkUrl, String title, long showTime) {
        Logs.logI("updateLaunchImage", "url:" + url);
        if (needsLaunchImageDownload(url, showTime)) {
            downloadLaunchImage(url, linkUrl, title, showTime);
        }
    }

    /**
     * Returns true when a download is needed. Example: the saved URL equals url and the saved show
     * time is 3 (also the value when unset), but showTime is 5, so the show-time check makes it
     * true. If everything matches and any of the three start files exists, it re-enables the
     * splash image and returns false.
     */
    private boolean needsLaunchImageDownload(String url, long showTime) {
        String latestLaunchImage = AdvancedSP.getInstance().loadStringPref(LATEST_LAUNCH_IMAGE, "");
        long showLaunchImage = AdvancedSP.getInstance().loadLongPref(LAUNCH_IMAGE_SHOW_TIME, 3L);
        //如果image url为空   或者为空的   或者时间错误  或者和之前的时间时间不一致或者或与之前的时间一致但当前没有启动图
        if (TextUtils.isEmpty(url)
                || TextUtils.isEmpty(latestLaunchImage)
                || showTime <= 0
                || !url.equalsIgnoreCase(latestLaunchImage)
                || showLaunchImage != showTime
                // JPG、PNG、GIF 启动图都不存在
                || (!new File(FileUtil.LAUNCH_IMAGE_FILE_PATH).exists()
                && !new File(FileUtil.LAUNCH_IMAGE_FILE_PATH_GIF).exists()
                && !new File(FileUtil.LAUNCH_IMAGE_FILE_PATH_JPG).exists())) {
            return true;
        } else {
            AdvancedSP.getInstance().saveBooleanPref(LAUNCH_IMAGE_ENABLE, true);
            return false;
        }
    }


    private void loadLaunchAdvert(ActiveBean activeBean) {
        Logs.logI("updateLaunchAdvert", "url:" + activeBean.activitImgUrl + "  id:" + activeBean.activityId + "   jumpUrl:" + activeBean.activityLinkUrl + "   title:" + activeBean.title);
        // URL of the last dialog image saved, used to skip the download when the file is already
        // cached.
        String key_latest_url = AdvancedSP.getInstance().loadStringPref("key_launcher_advert_url", "");
        // Stored before the empty-URL check, so an advert without an image still becomes the
        // pending one.
        pendingAdvert = activeBean;
        if (TextUtils.isEmpty(activeBean.activitImgUrl)) {
            return;
        }
        // Downloads when the image URL changed or the cached file is missing; otherwise the cached
        // file is reused directly.
        if (!activeBean.activitImgUrl.equals(key_latest_url) || !FileUtil.isFile(FileUtil.LAUNCH_ADVERT_FILE_PATH)) {
            // The first runnable fetches and saves the image. The second shows the dialog only if
            // ImageLocalPath is set, which the first does only after a successful save, so a
            // failed or undecodable download shows nothing.
            UIUtil.runWithoutMessage(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    InputStream inputStream = null;
                    try {
                        conn = (HttpURLConnection) new URL(activeBean.activitImgUrl).openConnection();
                        inputStream = conn.getInputStream();
                        // A null bitmap, for a body that cannot be decoded as an image, leaves the
                        // file, path and saved URL untouched.
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        if (bitmap != null) {
                            File file = new File(FileUtil.LAUNCH_ADVERT_FILE_PATH);
                            if (file.exists()) {
                                file.delete();
                            }
                            FileOutputStream out = new FileOutputStream(file);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            } finally {
                                out.close();
                            }
                            bitmap.recycle();
                            activeBean.ImageLocalPath = FileUtil.LAUNCH_ADVERT_FILE_PATH;
                            // The URL is saved only after the file is written, so an interrupted
                            // save is retried on the next call.
                            AdvancedSP.getInstance().saveStringPref("key_launcher_advert_url", activeBean.activitImgUrl);
                        }
                    } catch (Exception e) {
                        Logs.logE(e);
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                                Logs.logE(e);
                            }
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!TextUtils.isEmpty(activeBean.ImageLocalPath)) {
                            showAdvertDialog(activeBean);
                        }
                    } catch (Exception e) {
                        Logs.logE(e);
                    }
                }
            });
        } else if (FileUtil.isFile(FileUtil.LAUNCH_ADVERT_FILE_PATH)) {
            activeBean.ImageLocalPath = FileUtil.LAUNCH_ADVERT_FILE_PATH;
            showAdvertDialog(activeBean);
        }
    }

    /**
     * At most one dialog is kept; showing a new one dismisses the previous one first.
     */
    AdvertDialog advertDialog;
    /**
     * Advert left unshown because the activity was not in the foreground or was finishing; cleared
     * once a dialog is shown.
     */
    private ActiveBean pendingAdvert;

    public void showAdvertDialog(ActiveBean activeBean) {
        if (activeBean == null) {
            return;
        }

        // An advert whose ID equals the last saved ID is skipped, so each advert shows once; -1 is
        // read when no ID is saved.
        int lastedAdvertId = AdvancedSP.getInstance().loadIntegerPref("key_launcher_advert_id", -1);
        int currentId = activeBean.activityId;
        if (currentId == lastedAdvertId) {
            return;
        }
        pendingAdvert = activeBean;//保存一份对当前activeBean的引用
        // Shows only on a foreground, non-finishing Activity. Otherwise the advert stays pending
        // and its ID is not saved, so it can still be shown later.
        if (mContext != null && mContext instanceof Activity && Tools.isForeground((Activity) mContext) && !((Activity) mContext).isFinishing()) {
            if (null != advertDialog) {
                advertDialog.dismiss();
                advertDialog = null;
            }
            advertDialog = new AdvertDialog(((Activity) mContext), activeBean.title, activeBean.activityLinkUrl, activeBean.activitImgUrl, activeBean.ImageLocalPath);
            advertDialog.show();
            pendingAdvert = null;
            AdvancedSP.getInstance().saveIntegerPref("key_launcher_advert_id", currentId);
        }
    }

    /**
     * Retries the advert kept by the last call that could not show it; a null pending advert
     * returns at once.
     */
    public void showPendingAdvert() {
        showAdvertDialog(pendingAdvert);
    }

    /**
     * The target file is chosen by URL suffix: .gif goes to start.gif, .png to start.png, and
     * anything else, including .jpeg, to start.jpg.
     */
    public void downloadLaunchImage(String url, String linkUrl, final String title, final long showTime) {
        DownloadUtils downloadUtils = new DownloadUtils();
        if (url.endsWith(".gif")) {
            downloadUtils.download(url, FileUtil.BASE_FILE_PATH + "start.gif");
        } else {
            downloadUtils.download(url, FileUtil.BASE_FILE_PATH + (url.endsWith(".png") ? "start.png" : "start.jpg"));
        }
        downloadUtils.setOnDownloadListener(new OnDownloadListener() {
            @Override
            public void onDownloadUpdate(int progress) {

            }

            @Override
            public void onDownloadError(Exception e) {
                Logs.logE(e);
                System.out.println("showLaunchImage-onDownloadError:" + e.getMessage());
                AdvancedSP.getInstance().saveStringPref(LATEST_LAUNCH_ACTIVE_URL, linkUrl);
                AdvancedSP.getInstance().saveStringPref(LATEST_LAUNCH_ACTIVE_TITLE, title);
                AdvancedSP.getInstance().saveBooleanPref(LAUNCH_IMAGE_ENABLE, false);
                AdvancedSP.getInstance().saveLongPref(LAUNCH_IMAGE_SHOW_TIME, showTime);
            }

            @Override
            public void onDownloadConnect(int contentLength) {

            }

            @Override
            public void onDownloadComplete(Object localPath) {
                AdvancedSP.getInstance().saveStringPref(LATEST_LAUNCH_IMAGE, url);
                AdvancedSP.getInstance().saveStringPref(LATEST_LAUNCH_ACTIVE_URL, linkUrl);
                AdvancedSP.getInstance().saveStringPref(LATEST_LAUNCH_ACTIVE_TITLE, title);
                AdvancedSP.getInstance().saveBooleanPref(LAUNCH_IMAGE_ENABLE, true);
                AdvancedSP.getInstance().saveLongPref(LAUNCH_IMAGE_SHOW_TIME, showTime);
                System.out.println("showLaunchImage-onDownloadComplete:" + url + "--" + showTime);
            }
        });
    }
}
