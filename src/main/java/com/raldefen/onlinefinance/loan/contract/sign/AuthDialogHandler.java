/*
 * Contract for a bottom authorization prompt that reports confirmation and info-icon taps through
 * a callback.
 */
package com.raldefen.onlinefinance.loan.contract.sign;

import android.content.Context;

public interface AuthDialogHandler {
    void start(Context context, String tips, AuthCallback callback);

    public abstract class AuthCallback {
        public abstract void onConfirm();

        public abstract void onInfoClicked();
    }
}
