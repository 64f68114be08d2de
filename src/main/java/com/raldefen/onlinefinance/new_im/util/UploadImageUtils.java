/*
 * Uploads one Base64 image off the main thread and reports the resulting image URLs back to a
 * caller. doInBackground posts a body built by ImFileUploadUtil to the API base URL plus a
 * string-resource path and maps the JSON reply to an IMImage, or returns null on an empty reply or
 * an exception. onPostExecute toasts on failure and calls the UploadCallback, passing empty URLs
 * when the upload did not succeed.
 */
package com.raldefen.onlinefinance.new_im.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.IMImage;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.im.controller.listener.UploadCallback;
import com.raldefen.onlinefinance.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageUtils extends AsyncTask<String, Integer, IMImage> {
    private Context mContext;//上下文
    /**
     * Width and height are only passed back to the callback; they stay 0 if setImageSize is never
     * called.
     */
    private int imageWidth;
    private int imageHeight;
    private UploadCallback callBack;
    /**
     * Passed back unchanged in every callback, so the caller can tell which upload finished.
     */
    private Object keyObject;

    public UploadImageUtils(Context context, Object keyObject) {
        this.mContext = context;
        this.keyObject = keyObject;
    }

    public void setImageSize(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public void setCallBack(UploadCallback callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected IMImage doInBackground(String... strings) {
        ImFileUploadUtil imFileUploadUtil = new ImFileUploadUtil();
        try {
            // Calling execute with no argument throws here, and the catch turns that into a null
            // result.
            String imageBase64 = strings[0];
            String requestBody = imFileUploadUtil.JSonToString(imageBase64);
            String strResult = imFileUploadUtil.connectFileNet(requestBody, ServerConfig.getApiBaseUrl() + mContext.getResources().getString(R.string.url_im_upl_file));
            if (!TextUtils.isEmpty(strResult)) {
                JSONObject obj = new JSONObject(strResult);
                IMImage imrImage = new IMImage();
                    /*上传成功    */
                if (obj.optString("respCode").equals("0000")) {
                    JSONObject newObj = obj.optJSONObject("data");
                    imrImage.setImageUrl(newObj.optString("fileUrl"));
                    imrImage.setSmallImageUrl(newObj.optString("smallImageUrl"));
                    imrImage.setResult(1);
                    return imrImage;
                } else {
                    imrImage.setDesc(obj.optString("message"));
                    return imrImage;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(IMImage imImage) {
        super.onPostExecute(imImage);
        if (null == imImage) {
            if (callBack != null) {
                // Null covers both an empty reply and an exception, and both are reported as a
                // network failure.
                callBack.onUploadResult(1001, "", "", imageWidth, imageHeight, keyObject);
            }
            ToastUtil.showToast(mContext.getResources().getString(R.string.no_network));
        } else if (imImage.getResult() == 1) {
            if (callBack != null) {
                // Spaces are removed from both URLs before they reach the callback.
                callBack.onUploadResult(1001, imImage.getSmallImageUrl().replace(" ", ""), imImage.getImageUrl().replace(" ", ""), imageWidth, imageHeight, keyObject);
            }
        } else {
            ToastUtil.showToast("" + imImage.getDesc());
            if (callBack != null) {
                callBack.onUploadResult(1001, "", "", imageWidth, imageHeight, keyObject);
            }
        }

    }
}
