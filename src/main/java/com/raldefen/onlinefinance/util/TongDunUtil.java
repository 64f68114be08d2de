package com.raldefen.onlinefinance.util;

import android.content.Context;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.net.base.BaseResponseHandler;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.util.log.Logs;

import cn.tongdun.android.shell.FMAgent;

/**
 * 登录成功后上报同盾设备指纹（blackBox）。
 */
public class TongDunUtil extends BaseResponseHandler {

    private static final String TAG = "TongDunUtil";
    public static final int REQUEST_UPLOAD_BLACK_BOX = 9803;

    private TongDunUtil() {
        super(TAG);
    }

    @Override
    public Object analysisBelvoRiaData(String data, int requestCode, PageInfo pageInfo, boolean networkSuccess) throws Exception {
        return null;
    }

    public static void uploadBlackBox(Context context) {
        try {
            String blackBox = FMAgent.onEvent(context.getApplicationContext());
            SignedHttpRequest request = new SignedHttpRequest(TAG, REQUEST_UPLOAD_BLACK_BOX, R.string.url_upload_black_box);
            request.addParams("blackBox", blackBox == null ? "" : blackBox);
            request.addParams("os", "Android");
            new TongDunUtil().sendRequest(request);
        } catch (Exception e) {
            Logs.logE(e);
        }
    }
}
