package com.raldefen.onlinefinance.util.upload_cg.picUpload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.AccessToken;
import com.raldefen.onlinefinance.bean_cg.common.CommonResponse;
import com.raldefen.onlinefinance.util.upload_cg.callBack.iUploadBase64CallBack;
import com.raldefen.onlinefinance.util.upload_cg.entity.UploadFileInfo;
import com.belvoria.frame.controller.http.HttpTask;
import com.belvoria.frame.model.request.HttpRequest;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.model.response.OnHttpListener;
import com.belvoria.frame.model.response.PageInfo;

import java.io.ByteArrayOutputStream;

/**
 * 把本地图片压缩后转成 Base64，用回调构建的请求上传；返回 respCode 为 "0000" 算成功
 */
public class Base64PicUploadHelper {

    /** 长边不超过此像素 */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    private final iUploadBase64CallBack callBack;

    public Base64PicUploadHelper(iUploadBase64CallBack callBack) {
        this.callBack = callBack;
    }

    public void uploadFile(final BelvoRiaBaseActivity activity, final UploadFileInfo info) {
        callBack.onStartUpload(info);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String base64 = encode(info.getLocalPath());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (base64 == null) {
                            callBack.onFailUpload(info, null);
                            return;
                        }
                        send(info, callBack.creatHttpRequest(base64));
                    }
                });
            }
        }).start();
    }

    private void send(final UploadFileInfo info, HttpRequest request) {
        AccessToken accessToken = OnLineApplication.getContext().getToken();
        if (!TextUtils.isEmpty(accessToken.getToken())) {
            request.addHeader("token", accessToken.getToken());
        }
        new HttpTask(new OnHttpListener() {
            @Override
            public PageInfo onSuccess(HttpResponse response, PageInfo pageInfo) {
                CommonResponse resp = null;
                try {
                    resp = JSON.parseObject(response.getData(), CommonResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resp != null && "0000".equals(resp.getRespCode())) {
                    callBack.onSuccessUpload(info, resp.getData());
                } else {
                    callBack.onFailUpload(info, response);
                }
                return null;
            }

            @Override
            public void onFailure(HttpResponse response) {
                callBack.onFailUpload(info, response);
            }

            @Override
            public Object[] analysisData(String data, int requestId, PageInfo pageInfo, HttpResponse response) {
                return new Object[0];
            }

            @Override
            public void onProgress(int fileSize, int downSize) {
            }
        }).execute(request);
    }

    /**
     * 读取并压缩图片，失败返回 null
     */
    private static String encode(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
