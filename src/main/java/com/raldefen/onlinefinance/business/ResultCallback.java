package com.raldefen.onlinefinance.business;

import com.raldefen.onlinefinance.bean.ResultInfo;

/**
 * OnlineHttpClient 的成功回调：Result 为 1 时带回 ResultInfo 和 Data 原文
 */
public interface ResultCallback {

    void onResponse(ResultInfo info, String data);
}
