/*
 * Callback contract for third-party login results, with the platform passed as an int.
 */
package com.raldefen.onlinefinance.ui.activity.login;

public interface LoginThirdCallback {
    enum Platform {
        QQ,
        WEICHAT, WEIBO
    }

    void onSuccess(int platform, Object data);

    void onFailure(int platform, String msg);
}
