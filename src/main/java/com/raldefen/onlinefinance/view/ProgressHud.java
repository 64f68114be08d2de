/*
 * Shows a full-width, undimmed loading dialog with a message and an animated GIF, and keeps the
 * GIF playing by raising its loop limit each time a loop completes. Every public showHud overload
 * ends in the private one, which builds, configures and shows the dialog and then returns it. The
 * GIF drawable and the loop counter are static fields, so all dialogs share them and they hold the
 * most recently shown GIF. nextFrame and registerFrameListener act on that shared drawable, and
 * stopAndRecycle stops it and frees it.
 */
package com.raldefen.onlinefinance.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.Tools;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 加载中进度对话框
 */
public class ProgressHud extends Dialog {

    private ProgressHud(final Context context, final int theme) {
        super(context, theme);
    }

    public static ProgressHud showHud(final Context context, final int messageId) {
        // Resolves the string resource and shows a cancelable dialog.
        return showHud(context, context.getString(messageId));
    }

    public static ProgressHud showHud(final Context context) {
        return showHud(context, "", true, null);
    }

    public static ProgressHud showHud(final Context context, @Nullable final String message) {
        return showHud(context, message, true, null);
    }

    public static ProgressHud showHud(final Context context,
                                      @Nullable final String message,
                                      final boolean cancelable) {
        return showHud(context, message, cancelable, null);
    }

    private static ProgressHud showHud(final Context context, @Nullable final CharSequence message, final boolean cancelable,
                                       @Nullable final OnCancelListener cancelListener) {
        final ProgressHud dialog = new ProgressHud(context, R.style.ProgressHUD);
        dialog.setTitle("");
        dialog.setContentView(R.layout.view_progress_hud);
        // A null or empty message falls back to the default loading text.
        if (message == null || message.length() == 0) {
            ((TextView) dialog.findViewById(R.id.message)).setText("拼命加载中，客官请稍等~");
        } else {
            ((TextView) dialog.findViewById(R.id.message)).setText(message);
        }
        GifImageView gifView = (GifImageView) dialog.findViewById(R.id.tv_right_progressbar);
        //获取gif drawable
        gifDrawable = (GifDrawable) gifView.getDrawable();
        // With mCount at 0, this call sets it to 1 and the loop limit to 2. Each completed loop
        // repeats the step through the listener, so the limit stays ahead of the loops played and
        // the animation keeps going.
        nextFrame();
        registerFrameListener();
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // The GIF is stopped and recycled only when a cancel listener was supplied, and
                // this happens before that listener is notified.
                if (cancelListener != null) {
                    stopAndRecycle();
                    cancelListener.onCancel(dialog);
                }
            }
        });
        // Centres the dialog. The second read of the attributes then clears the dim behind it and
        // stretches it to the screen width before setAttributes applies the attributes.
        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        lp.width = Tools.getScreenPixelsWidth(context);//宽度
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        return dialog;
    }

    /**
     * 切换到下一帧
     */
    private static void nextFrame() {
        if (gifDrawable != null) {
            // The drawable is stopped, its loop limit is raised to one above the new count, and it
            // is started again.
            gifDrawable.stop();
            mCount++;
            gifDrawable.setLoopCount(mCount + 1);
            gifDrawable.start();
        }
    }
    /**
     * 注册监听，回调时调用nextFrame继续播放
     */
    public static void registerFrameListener() {
        if (gifDrawable != null) {
            // Each call adds another listener, and every listener added calls nextFrame when a
            // loop completes.
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    nextFrame();
                }
            });
        }
    }

    /**
     * 停止并回收gif
     */
    public static void stopAndRecycle() {
        if (gifDrawable != null) {
            gifDrawable.stop();
            // recycle frees the drawable's bitmap; the static field keeps its reference.
            gifDrawable.recycle();
        }
    }

    /**
     * Shared by every dialog. It grows by one on each completed loop and is never reset in this
     * class.
     */
    static public int mCount = 0;
    static public GifDrawable gifDrawable = null;
}
