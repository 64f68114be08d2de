package com.raldefen.onlinefinance.new_im.util;

import com.belvoria.util.log.Logs;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * IM文件(图片、语音)上传：Base64内容放在JSON请求体中POST到服务器
 */
public class ImFileUploadUtil {

    /**
     * 请求体：{"file": Base64内容}
     */
    public String JSonToString(String base64Content) {
        JSONObject object = new JSONObject();
        try {
            object.put("file", base64Content);
        } catch (Exception e) {
            Logs.logE(e);
        }
        return object.toString();
    }

    /**
     * POST请求体，返回应答文本；失败时返回null
     */
    public String connectFileNet(String body, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logs.logError("--IM--", "文件上传失败 code=" + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            Logs.logE(e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
