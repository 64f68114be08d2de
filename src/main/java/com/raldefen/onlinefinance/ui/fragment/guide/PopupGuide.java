/*
 * Shows a one-time full-screen guide popup that holds a supplied view, and closes it on any tap or
 * on window dismissal. show either displays the popup at once or, on the delayed path, only when
 * the guide key has not yet been recorded. dismiss closes the window, tells the OnDismissListener
 * which key and mode were used, and records the key so the delayed path skips it next time. The
 * popup is built lazily on the first show and reused after that.
 */
package com.raldefen.onlinefinance.ui.fragment.guide;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.raldefen.onlinefinance.util.KeyBoardUtil;
import com.raldefen.onlinefinance.util.ScreenUtils;
import com.raldefen.onlinefinance.util.SharedPreference;

/**
 * PopupOnClick Guide
 */
public class PopupGuide implements View.OnClickListener {

    protected PopupWindow popupWindow;
    protected SharedPreference sharedPreference = SharedPreference.getInstance();
    protected String guideKey;
    protected View mRootView;
    private View mView;
    /**
     * Mode of the latest show call; it is reported to the listener on dismissal.
     */
    private boolean immediate;
    /**
     * True only while dismiss() is closing the window, so the window's own dismiss callback does
     * not run dismiss() a second time.
     */
    private boolean dismissing;
    private OnDismissListener listener;
    private Activity activity;

    public PopupGuide(String guideKey, View rootView, View view, OnDismissListener listener, Activity activity) {
        this.guideKey = guideKey;
        this.mRootView = rootView;
        this.mView = view;
        this.listener = listener;
        this.activity = activity;
    }

    public void onShow() {
        show(false);
    }

    public void show(boolean immediate) {
        if (popupWindow == null) {
            popupWindow = createPopupWindow();
        }
        this.immediate = immediate;
        // The immediate path ignores the key and the guided flag. It only checks that the popup is
        // not already showing and that the activity is not finishing.
        if (immediate) {
            if (!popupWindow.isShowing() && !activity.isFinishing()) {
                popupWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
            }
        } else {
            if (!TextUtils.isEmpty(guideKey) && !sharedPreference.isGuided(guideKey) && !popupWindow.isShowing()) {
                // The no-argument Handler binds to the calling thread's Looper, so show must be
                // called on a thread that has one. The activity check is repeated when the 100 ms
                // delay ends, because the activity may have started finishing in the meantime.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            popupWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
                        }
                    }
                }, 100);
            }
        }
    }

    /**
     * 关闭对话框
     */
    public void dismiss() {
        // Does nothing before the first show, so the listener is not called then. Otherwise the
        // listener must be non-null.
        if (popupWindow != null) {
            dismissing = true;
            popupWindow.dismiss();
            dismissing = false;
            // Called after the window closes and before the key is saved. An empty key is still
            // reported to the listener but never saved.
            listener.onDismiss(guideKey, immediate);
            if (!TextUtils.isEmpty(guideKey)) {
                sharedPreference.setIsGuided(guideKey);
            }
        }
    }

    private PopupWindow createPopupWindow() {
        PopupWindow window = new PopupWindow();
        Context context = mRootView.getContext();
        RelativeLayout container = new RelativeLayout(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.addView(linearLayout, layoutParams);
        // Hides the soft keyboard for the root view before the guide is shown.
        KeyBoardUtil.hideInput(context, mRootView);
        if (mView != null) {
            // Sizes the guide view to the full window width and height rather than to its own
            // content.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.getWindowWidth(context), ScreenUtils.getWindowHeight(context));
            container.addView(mView, params);
        }
        // A tap anywhere on the container closes the guide through onClick.
        container.setOnClickListener(this);
        window.setContentView(container);
        // A dismissal by the window itself, such as the back key, is reported the same way.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!dismissing) {
                    dismiss();
                }
            }
        });
        window.setWidth(ScreenUtils.getWindowWidth(context));
        window.setHeight(ScreenUtils.getWindowHeight(context));
        window.setFocusable(true);
        // With clipping disabled, the window keeps the full window dimensions instead of being
        // fitted inside the screen bounds.
        window.setClippingEnabled(false);
        window.update();
        return window;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public interface OnDismissListener {
        void onDismiss(String guideKey, boolean immediate);
    }
}
