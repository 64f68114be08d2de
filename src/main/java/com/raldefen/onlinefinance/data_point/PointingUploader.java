package com.raldefen.onlinefinance.data_point;

import android.content.Context;

import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.data_point.bean.PointingBatch;
import com.raldefen.onlinefinance.data_point.util.CommonUtil;
import com.raldefen.onlinefinance.data_point.util.PointingLogger;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把一个批次的行为数据以 JSON POST 到采集服务器（ServerConfig.getCollectUrl() + UPLOAD_PATH），
 * 一次只发一批；结果在工作线程回调。HTTP 200 即成功。
 */
public class PointingUploader {

    private static final String TAG = PointingUploader.class.getSimpleName();
    private static final String UPLOAD_PATH = "pointing/upload";
    private static final int TIMEOUT_MS = 15000;

    public interface UploadListener {
        void onUploadResult(boolean successful, PointingBatch batch);
    }

    private final String account;
    private final Context context;
    private UploadListener listener;
    private volatile boolean uploading;

    public PointingUploader(String account, Context context) {
        this.account = account;
        this.context = context.getApplicationContext();
    }

    public void setUploadListener(UploadListener listener) {
        this.listener = listener;
    }

    public boolean isUploading() {
        return uploading;
    }

    public synchronized void upload(final PointingBatch batch) {
        if (uploading || batch == null) {
            return;
        }
        uploading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    ok = post(batch);
                } catch (Exception e) {
                    PointingLogger.logException(e);
                } finally {
                    uploading = false;
                }
                if (listener != null) {
                    listener.onUploadResult(ok, batch);
                }
            }
        }, "pointing-upload").start();
    }

    private boolean post(PointingBatch batch) throws Exception {
        if (!CommonUtil.isNetworkAvailable(context)) {
            PointingLogger.logInfo(TAG, "无网络，稍后再发送");
            return false;
        }
        JSONObject body = batch.toRequestJson();
        if (body == null) {
            return false;
        }
        String base = ServerConfig.getCollectUrl();
        String url = base.endsWith("/") ? base + UPLOAD_PATH : base + "/" + UPLOAD_PATH;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (account != null) {
                connection.setRequestProperty("account", account);
            }
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            PointingLogger.logInfo(TAG, "发送结果 HTTP " + code + "  条数：" + batch.size());
            return code == HttpURLConnection.HTTP_OK;
        } finally {
            connection.disconnect();
        }
    }
}
