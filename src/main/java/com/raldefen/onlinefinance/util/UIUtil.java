/*
 * Offers UI helpers: background work behind a progress dialog, decoding Base64 images, list
 * footers, padding-preserving backgrounds, a success toast animation and clickable text spans.
 * wait() queues tasks under one monitor. The first caller shows a shared ProgressDialog and starts
 * a worker thread that runs each task's background action. After each action, the worker hands the
 * matching UI action to ourProgressHandler and blocks until the handler notifies it. The handler
 * runs the UI action, then either updates the dialog text to the next queued task or dismisses the
 * dialog once the queue is empty. runWithMessage and runWithoutMessage are simpler one-shot
 * versions, each with its own thread and Handler.
 */
package com.raldefen.onlinefinance.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldefen.onlinefinance.R;
import com.belvoria.util.log.Logs;

import java.util.LinkedList;
import java.util.Queue;

public abstract class UIUtil {

    /**
     * The dialog shared by queued wait() tasks. It is non-null while a batch is being processed
     * and reset to null when the handler empties the queue.
     */
    private static ProgressDialog ourProgress;
    /**
     * Guards ourTaskQueue and ourProgress, and is also the object the worker waits on and the
     * handler notifies.
     */
    private static final Object ourMonitor = new Object();
    /**
     * A no-op action callers can pass when a task needs no UI step.
     */
    private static final Runnable EMPTY_UI_ACTION = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Pending tasks in FIFO order. The head's message is what the dialog shows next.
     */
    private static final Queue<Pair> ourTaskQueue = new LinkedList<Pair>();
    /**
     * Handler(Callback) binds to the Looper of the thread that first initialises UIUtil, so UI
     * actions and dialog updates run on that thread.
     */
    private static final Handler ourProgressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.obj != null && message.obj instanceof Runnable) {
                final Runnable uiAction = (Runnable) (message.obj);
                uiAction.run();
            }
            // This must run after each UI action, because the worker is blocked in
            // ourMonitor.wait() until the notify below.
            try {
                synchronized (ourMonitor) {
                    // An empty queue means the batch is finished. Setting ourProgress to null both
                    // lets the next wait() show a new dialog and makes the worker loop exit.
                    if (ourTaskQueue.isEmpty()) {
                        if (ourProgress != null) {
                            ourProgress.dismiss();
                            ourProgress = null;
                        }
                    } else {
                        if (ourProgress != null)
                            ourProgress.setMessage(ourTaskQueue.peek().message);
                    }
                    // Wakes the worker so it can poll the next task or leave the loop.
                    ourMonitor.notify();
                }
            } catch (Exception e) {
                Logs.logE(e);
            }
            return true;
        }
    });

    public static Runnable getEmptyUIAction() {
        return EMPTY_UI_ACTION;
    }

    public static Bitmap base64ToBitmap(String base64String) {
        // Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray
        // returns null when the bytes are not a decodable image.
        byte[] bitmapArray = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

    /**
     * 显示进度对话框，在后台线程依次执行任务，每个任务完成后在UI线程执行对应操作
     */
    public static void wait(final Context context,
                            final String dialogMessage,
                            final Runnable doInBackgroudAction,
                            final Runnable doInUiThreadAction) {
        // Every call enqueues its task. Only a call that finds no dialog showing creates one and
        // starts a worker. Later calls return early, and the running worker picks their tasks up.
        synchronized (ourMonitor) {
            if (!ourTaskQueue.offer(new Pair(doInBackgroudAction, doInUiThreadAction, dialogMessage))) {
                return;
            }
            if (ourProgress != null) {
                return;
            }
            // The dialog is indeterminate and not cancelable, so it stays until the handler
            // dismisses it.
            ourProgress = ProgressDialog.show(context, null, dialogMessage, true, false);
        }
        // Captured so the worker can tell whether its dialog was dismissed and replaced by a newer
        // batch, in which case it stops.
        final ProgressDialog currentProgress = ourProgress;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    final Pair taskPair;
                    synchronized (ourMonitor) {
                        // Exits when the queue is empty or ourProgress no longer matches. A newer
                        // batch then has its own worker, so two workers never poll together for
                        // long.
                        if (ourProgress != currentProgress || ourTaskQueue.isEmpty()) break;
                        taskPair = ourTaskQueue.poll();
                    }
                    // The background action runs outside the lock so other threads can enqueue
                    // meanwhile.
                    taskPair.workAction.run();
                    synchronized (ourMonitor) {
                        // The message is sent while holding the monitor, and wait() releases it.
                        // The handler's synchronized block therefore cannot notify before the
                        // worker is waiting, so the wake-up is never lost.
                        ourProgressHandler.sendMessage(ourProgressHandler.obtainMessage(0, taskPair.uiAction));
                        try {
                            ourMonitor.wait();
                        } catch (InterruptedException e) {
                            Logs.logE(e);
                        }
                    }
                }
            }
        }).start();
    }

    public static void runWithoutMessage(final Runnable action, final Runnable postAction) {
        // Bound to the calling thread's Looper, which must exist. postAction runs there after
        // action finishes, and a null postAction is skipped.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (postAction != null) postAction.run();
                return true;
            }
        });
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                action.run();
                handler.sendEmptyMessage(0);
            }
        });
        // Minimum priority keeps the background action from competing with the UI thread.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }


    /**
     * Shows its own non-cancelable dialog, independent of the wait() queue, and dismisses it on
     * the calling thread after action completes.
     */
    public static void runWithMessage(Context context, String message, final Runnable action, final Runnable postAction) {
        final ProgressDialog pd = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        pd.setMessage(message);
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                pd.dismiss();
                // postAction is run without a null check, so callers must pass one.
                postAction.run();
                return true;
            }
        });
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                action.run();
                handler.sendEmptyMessage(0);
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Holds one queued task: the background action, the UI action to run afterwards, and the
     * dialog text shown while it is at the queue head.
     */
    private static class Pair {
        final Runnable workAction;
        final String message;
        final Runnable uiAction;

        Pair(Runnable workAction, Runnable uiAction, String message) {
            this.workAction = workAction;
            this.message = message;
            this.uiAction = uiAction;
        }
    }

    public static void updateFootView(int num, ListView lv, View footView, int tvId) {
        //更新一下ListView的新朋友的数量,用于显示在新朋友界面的底部
        TextView textView1 = (TextView) footView.findViewById(tvId);
        // The footer text is the count followed by a fixed suffix, so num 3 displays as "3" plus
        // that suffix.
        textView1.setText(num + "位联系人");
        Logs.v("新朋友数量", "UIUtil底部的:" + num);
        // Removing before adding keeps exactly one copy of the footer whether or not it was
        // already attached. Failures in either step are logged, not thrown.
        try {
            // 先移除一下
            lv.removeFooterView(footView);
        } catch (Exception e) {
            Logs.logE(e);
        }
        try {
            // 再添加一下
            lv.addFooterView(footView);
        } catch (Exception e) {
            Logs.logE(e);
        }
    }

    /**
     * 动态的设置View的背景图,但是不影响padding,因为不能设定setPadding(0,0,0,0) 外部边距和内部边距是两个概念
     */
    public static void setBackgroundNotAffectPadding(View view, int resid) {
        // All four paddings are captured before the background changes.
        int paddingBottom = view.getPaddingBottom();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingLeft = view.getPaddingLeft();
        // setBackgroundResource方法会影响对padding的获取
        view.setBackgroundResource(resid);
        // 还原padding
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public static void setRoundDrawable(TextView textView, int top, int bottom) {
        // Passes the two ids into the left and right slots, with 0, meaning no drawable, for top
        // and bottom.
        textView.setCompoundDrawablesWithIntrinsicBounds(top, 0, bottom, 0);
    }

    public static void setRoundDrawable(TextView textView, int left, int top, int right, int bottom) {
        textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * 充值提现成功的提示动画
     */
    public static void showTipsAnim(final Activity activity, int iconResId, String type, final boolean isFinish) {
        // Reading the screen size and inflating need a live activity, so a null activity returns
        // at once.
        if (activity == null) return;
        final int width = Utils.getScreenSize(activity)[0];

        LayoutInflater mInflater = LayoutInflater.from(activity);
        final View toast_view = mInflater.inflate(R.layout.toast_view, null);
        final View bgView = toast_view.findViewById(R.id.bgView);
        bgView.setBackgroundResource(R.color.color_A0000000);
        final TextView tv = (TextView) toast_view.findViewById(R.id.tv);
        UIUtil.setRoundDrawable(tv, 0, iconResId, 0, 0);
        tv.setText(type);

        Toast toast = new Toast(activity);
        toast.setView(toast_view);
        // The view starts GONE, so the toast is invisible until the delayed reveal 600 ms after
        // show().
        toast_view.setVisibility(View.GONE);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
        toast_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast_view.setVisibility(View.VISIBLE);
                // Scales the background horizontally from 1 to width times its size around its
                // centre, while height stays unchanged.
                Animation bgAnimation = new ScaleAnimation(1.0f, width, 1.0f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                bgAnimation.setDuration(800);
                // setFillAfter keeps the final scaled and faded-in state after the 800 ms
                // animations end.
                bgAnimation.setFillAfter(true);
                bgView.startAnimation(bgAnimation);

                Animation tvAnimation = new AlphaAnimation(0.0f, 1.0f);
                tvAnimation.setDuration(800);
                tvAnimation.setFillAfter(true);
                tv.startAnimation(tvAnimation);
                // The activity is finished only after the animations start. The toast lives at
                // window level, so it keeps showing after finish.
                if (isFinish && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }, 600);
    }

    public static void doTextViewClickEvent(TextView textView, String message, final String matchText, final int matchTextColor, final View.OnClickListener onClickListener) {
        // Same as the full form, without an underline.
        doTextViewClickEvent(textView, message, matchText, matchTextColor, onClickListener, false);
    }

    /**
     * 对textview添加点击事件
     *
     * @param textView        textview控件
     * @param message         字符串内容文本
     * @param matchText       待处理的文本
     * @param matchTextColor  待处理的文本颜色
     * @param onClickListener 待处理的文本点击事件
     * @param isUnderLine     待处理的文本是否添加下划线
     */
    public static void doTextViewClickEvent(TextView textView, String message, final String matchText, final int matchTextColor, final View.OnClickListener onClickListener, boolean isUnderLine) {
        SpannableString spannableString = new SpannableString(message);
        // Only the first occurrence of matchText gets the span. For example, message "agree to
        // terms" with matchText "terms" gives start 9 and end 14.
        int start = message.indexOf(matchText);
        // When matchText is absent, the plain text is set and no movement method is installed.
        if (start == -1) {
            textView.setText(message);
        } else {
            int end = start + matchText.length();
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(matchTextColor);
                    // Underline is turned off here so that only the optional UnderlineSpan below
                    // decides it.
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    if (onClickListener != null) {
                        onClickListener.onClick(widget);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isUnderLine) {
                spannableString.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spannableString);
            // LinkMovementMethod is what routes touches to the ClickableSpan. Without it, onClick
            // never fires.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
