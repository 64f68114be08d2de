package com.raldefen.onlinefinance.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 头像、图片按下时变暗，抬起或取消时恢复；不消费事件，点击照常触发。
 */
public class AvatarOnTouchListener implements View.OnTouchListener {

    /** 按下时亮度降低的量 */
    private static final float PRESSED_DARKEN = -50f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof ImageView)) {
            return false;
        }
        ImageView imageView = (ImageView) v;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ColorMatrix matrix = new ColorMatrix(new float[]{
                        1, 0, 0, 0, PRESSED_DARKEN,
                        0, 1, 0, 0, PRESSED_DARKEN,
                        0, 0, 1, 0, PRESSED_DARKEN,
                        0, 0, 0, 1, 0});
                imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                imageView.clearColorFilter();
                break;
            default:
                break;
        }
        return false;
    }
}
