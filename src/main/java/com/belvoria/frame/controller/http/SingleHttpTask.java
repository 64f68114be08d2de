package com.belvoria.frame.controller.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belvoria.frame.controller.interf.ThreadCallBack;
import com.belvoria.frame.model.request.HttpRequest;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.frame.model.response.SingleHttpListener;
import com.belvoria.frame.util.ThreadUtils;
import com.belvoria.util.log.Logs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 单个请求：在子线程发送，结果在主线程回调 SingleHttpListener。
 * 带文件的请求：只有一个文件且没有参数时请求体就是文件内容，否则为 multipart/form-data；
 * 发送过程中回调 onProgress(总字节数, 已发送字节数)。
 */
public class SingleHttpTask {

    private static final String TAG = "HT_TP";
    private static final int BUFFER_SIZE = 8 * 1024;
    private final SingleHttpListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SingleHttpTask(SingleHttpListener listener) {
        this.listener = listener;
    }

    public void sendHttpRquest(HttpRequest request) {
        if (request == null) {
            return;
        }
        ThreadUtils.getInstance().runChildThreadInPool(new ThreadCallBack<HttpRequest>() {
            @Override
            public void prepareTask(HttpRequest httpRequest) {
            }

            @Override
            public void doTask(HttpRequest httpRequest) {
                HttpResponse response;
                if (httpRequest.hasFile()) {
                    response = upload(httpRequest);
                } else {
                    response = HttpTask.execute(httpRequest);
                }
                postResult(response);
            }

            @Override
            public void endTask(HttpRequest httpRequest) {
            }
        }, request);
    }

    private void postResult(final HttpResponse response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (response.isSuccess()) {
                    listener.onSuccess(response.getData(), response.getRequestId(), new PageInfo(), response);
                } else {
                    listener.onFailure(response.getRequestId(), response.getCode(), response.getErrorMsg(), response);
                }
            }
        });
    }

    private void postProgress(final int total, final int current) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(total, current);
                }
            }
        });
    }

    private HttpResponse upload(HttpRequest request) {
        HttpResponse result = new HttpResponse(request.getMediatorName());
        result.setRequestId(request.getRequestID());
        result.setRequestUrl(request.getUrl());
        result.setPipeData(request.getPipeData());
        HttpURLConnection conn = null;
        try {
            Map<String, File> files = request.getFileList();
            Map<String, String> params = request.getParams();
            boolean raw = files.size() == 1 && params.isEmpty();
            String boundary = "----belvoria" + System.currentTimeMillis();

            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setRequestMethod(request.getRequestType().name());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                    continue;
                }
                conn.addRequestProperty(header.getKey(), header.getValue());
            }
            conn.setRequestProperty("Content-Type", raw ? "application/octet-stream"
                    : "multipart/form-data; boundary=" + boundary);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(request.getTimeOut());
            conn.setChunkedStreamingMode(BUFFER_SIZE);

            long total = 0;
            for (File file : files.values()) {
                total += file.length();
            }
            OutputStream out = conn.getOutputStream();
            long[] sent = new long[]{0};
            if (raw) {
                writeFile(out, files.values().iterator().next(), total, sent);
            } else {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    out.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                            + (param.getValue() == null ? "" : param.getValue()) + "\r\n").getBytes("UTF-8"));
                }
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    out.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                            + entry.getValue().getName() + "\"\r\n"
                            + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    writeFile(out, entry.getValue(), total, sent);
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            out.flush();
            out.close();

            result.setCode(conn.getResponseCode());
            if (result.isSuccess()) {
                String data = read(conn.getInputStream());
                result.setData(data);
                result.setErrorCode(HttpTask.getErrorCode(data));
                result.setErrorMsg(HttpTask.getErrorMessage(data));
            } else {
                String error = "";
                InputStream errorStream = conn.getErrorStream();
                if (errorStream != null) {
                    error = read(errorStream);
                }
                result.setData(error);
                result.setErrorMsg(TextUtils.isEmpty(error) ? "错误代码:" + result.getCode() : error);
            }
        } catch (Exception e) {
            Logs.logE(e);
            result.setErrorMsg("服务器繁忙，请稍后再试或联系客服。");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    private void writeFile(OutputStream out, File file, long total, long[] sent) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sent[0] += len;
                postProgress((int) total, (int) sent[0]);
            }
        } finally {
            in.close();
        }
    }

    private static String read(InputStream inputStream) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
            return HttpTask.getResponseValue(in);
        } finally {
            in.close();
        }
    }
}
