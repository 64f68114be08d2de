/*
 * Contract for a signing prompt that can be closed by the caller and reports submit, notify and
 * intro events.
 */
package com.raldefen.onlinefinance.loan.contract.sign;

import android.content.Context;

public interface SignDialogHandler {
    void start(Context context, SignCallback loginCallback);

    void dismiss();

    public abstract class SignCallback {
        public abstract void onSubmitClicked();

        public abstract void onNotifyClicked();

        public abstract void onIntroShown();
    }
}
