package com.raldefen.onlinefinance.bean_cg.bankcard;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 存管银行页面的表单：提交地址 loadUrl，以及拼成 k=v&k=v 的表单参数 paramsEncodeStr。
 * 接口 data 为 {"url":"...","params":{...}}
 */
public class DepositPostBean implements Serializable {

    public String loadUrl;
    public String paramsEncodeStr;

    public boolean isEmpty() {
        return TextUtils.isEmpty(loadUrl);
    }

    public static DepositPostBean getDepositPostBean(String json) {
        return getDepositPostBean(json, true);
    }

    /**
     * @param encode 参数值是否做 URL 编码
     */
    public static DepositPostBean getDepositPostBean(String json, boolean encode) {
        DepositPostBean bean = new DepositPostBean();
        if (TextUtils.isEmpty(json)) {
            return bean;
        }
        JSONObject object = JSON.parseObject(json);
        if (object == null) {
            return bean;
        }
        bean.loadUrl = object.getString("url");
        JSONObject params = object.getJSONObject("params");
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
                if (encode) {
                    try {
                        value = URLEncoder.encode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=').append(value);
            }
        }
        bean.paramsEncodeStr = sb.toString();
        return bean;
    }
}
