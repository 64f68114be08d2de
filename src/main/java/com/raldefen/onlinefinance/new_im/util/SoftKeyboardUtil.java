package com.raldefen.onlinefinance.new_im.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示/隐藏监听
 */
public class SoftKeyboardUtil {

    public interface OnSoftKeyBoardHideListener {
        /**
         * @param visible       软键盘是否显示
         * @param softInputKey  软键盘高度(像素)
         */
        void onSoftKeyBoardVisible(boolean visible, String softInputKey);
    }

    /**
     * 根据窗口可见区域的变化判断软键盘的显示状态，状态改变时回调
     */
    public static void observeSoftKeyBoard(Activity activity, final OnSoftKeyBoardHideListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean lastVisible = false;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int rootHeight = decorView.getRootView().getHeight();
                int keyboardHeight = rootHeight - rect.bottom;
                // 被遮住的高度超过屏幕的1/4认为是软键盘
                boolean visible = keyboardHeight > rootHeight / 4;
                if (visible != lastVisible) {
                    lastVisible = visible;
                    listener.onSoftKeyBoardVisible(visible, String.valueOf(visible ? keyboardHeight : 0));
                }
            }
        });
    }
}
