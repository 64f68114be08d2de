package com.raldefen.onlinefinance.util.autoupdate;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.raldefen.onlinefinance.util.DownloadUtils;
import com.raldefen.onlinefinance.util.OnDownloadListener;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.util.log.Logs;

import java.io.File;
import java.util.Locale;

/**
 * 下载新版本安装包（extra "url"，可带 "latest_version"），进度以命令 5034（UpdateCont）通知更新对话框，
 * 完成后打开系统安装界面并结束自身。同一时间只下载一个。
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";
    private static final int CMD_UPDATE_PROGRESS = 5034;
    /** FileProvider 的 authority 后缀（清单中需声明） */
    private static final String PROVIDER_SUFFIX = ".fileprovider";

    private boolean downloading;
    private int contentLength = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null || url.length() == 0 || downloading) {
            if (!downloading) {
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }
        int version = intent.getIntExtra("latest_version", 0);
        File dir = getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(getFilesDir(), "download");
        }
        final File apk = new File(dir, "update_" + version + ".apk");
        downloading = true;
        DownloadUtils downloadUtils = new DownloadUtils();
        downloadUtils.setOnDownloadListener(new OnDownloadListener() {
            @Override
            public void onDownloadConnect(int length) {
                contentLength = length;
                notifyProgress(UpdateCont.STATE_DOWNLOADING, 0);
            }

            @Override
            public void onDownloadUpdate(int progress) {
                // 100 is sent once the file is complete
                if (progress < 100) {
                    notifyProgress(UpdateCont.STATE_DOWNLOADING, progress);
                }
            }

            @Override
            public void onDownloadError(Exception e) {
                Logs.logE(e);
                downloading = false;
                notifyProgress(UpdateCont.STATE_FAILED, 0);
                stopSelf();
            }

            @Override
            public void onDownloadComplete(Object localPath) {
                downloading = false;
                notifyProgress(UpdateCont.STATE_DOWNLOADING, 100);
                install(apk);
                stopSelf();
            }
        });
        downloadUtils.download(url, apk.getAbsolutePath());
        return START_NOT_STICKY;
    }

    private void notifyProgress(int state, int progress) {
        Facede.getInstance().sendCommand(new ICommand(CMD_UPDATE_PROGRESS,
                new UpdateCont(state, progress, sizeText(contentLength))));
    }

    /** 例：47185920 → "45.00M"，未知时为 "" */
    private static String sizeText(int length) {
        if (length <= 0) {
            return "";
        }
        return String.format(Locale.US, "%.2fM", length / (1024f * 1024f));
    }

    private void install(File apk) {
        try {
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + PROVIDER_SUFFIX, apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            Logs.logE(e);
        }
    }
}
