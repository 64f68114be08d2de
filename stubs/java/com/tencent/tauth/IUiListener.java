// Stand-in for QQ Connect (com.tencent.tauth.IUiListener): the three callbacks the app implements.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
