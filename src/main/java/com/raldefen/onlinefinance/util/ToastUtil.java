package com.raldefen.onlinefinance.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldefen.onlinefinance.base.OnLineApplication;

/**
 * 统一的Toast工具：普通文字提示、带图标的半透明提示和屏幕宽度的提示。
 * Calls from any thread are posted to the main thread; an empty text shows nothing.
 */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast lastToast;

    public static void showToast(String text) {
        showToast(OnLineApplication.getContext(), text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        Context context = OnLineApplication.getContext();
        if (context != null) {
            showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    private static void showToast(final Context context, final String text, final int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (lastToast != null) {
                    lastToast.cancel();
                }
                lastToast = Toast.makeText(context.getApplicationContext(), text, duration);
                lastToast.show();
            }
        });
    }

    /**
     * 带图标的半透明居中提示，iconRes 为 0 时只显示文字。
     */
    public static void ShowAlphaToast(int iconRes, String text) {
        ShowScreenAlphaToast(OnLineApplication.getContext(), iconRes, text);
    }

    public static void ShowScreenAlphaToast(final Context context, final int iconRes, final String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context app = context.getApplicationContext();
                LinearLayout layout = new LinearLayout(app);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);
                int pad = dp(app, 16);
                layout.setPadding(pad, pad, pad, pad);
                layout.setBackground(roundBackground(app, 0xB3000000));
                if (iconRes != 0) {
                    ImageView icon = new ImageView(app);
                    icon.setImageResource(iconRes);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.bottomMargin = dp(app, 8);
                    layout.addView(icon, lp);
                }
                TextView textView = new TextView(app);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(15);
                textView.setGravity(Gravity.CENTER);
                textView.setText(text);
                layout.addView(textView);
                showCustom(app, layout, Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 与屏幕同宽的提示条。
     */
    public static void showScreenWidthToast(final Context context, final String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context app = context.getApplicationContext();
                TextView textView = new TextView(app);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(15);
                textView.setGravity(Gravity.CENTER);
                int pad = dp(app, 12);
                textView.setPadding(pad, pad, pad, pad);
                textView.setBackgroundColor(0xCC000000);
                textView.setText(text);
                textView.setWidth(app.getResources().getDisplayMetrics().widthPixels);
                showCustom(app, textView, Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 发送消息成功的提示。
     */
    public static void showScreenWidthSendToast(Context context) {
        showScreenWidthToast(context, "发送成功");
    }

    private static void showCustom(Context app, android.view.View view, int gravity, int duration) {
        if (lastToast != null) {
            lastToast.cancel();
        }
        Toast toast = new Toast(app);
        toast.setView(view);
        toast.setGravity(gravity, 0, 0);
        toast.setDuration(duration);
        lastToast = toast;
        toast.show();
    }

    private static GradientDrawable roundBackground(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(context, 8));
        return drawable;
    }

    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
