/*
 * Static view helpers: converting dimensions to pixels with the display metrics, reading the
 * status-bar height from the visible window frame, naming touch actions, computing a percentage
 * drop, and clamping numbers that begin with 99.
 */
package com.raldefen.onlinefinance.im.ui.activity.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

public class ViewUtil2 {
    /**
     * This method converts dp unit to equivalent pixels, depending on device
     * density.
     *
     * @param dp      A value in dp (density independent pixels) unit. Which we need
     *                to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device
     * density
     */
    public static float dipToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Works like dipToPx but for any TypedValue unit, e.g. COMPLEX_UNIT_SP.
     */
    public static float toPx(float dimen, Context context,int oldUnit) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(oldUnit, dimen, metrics);
    }

    /**
     * 取得状态栏高度
     */
    public static int getStatusBarHeight(View view) {
        if (view == null) {
            return 0;
        }
        Rect frame = new Rect();
        // The top edge of the window's visible frame is taken as the status-bar height.
        view.getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    public static String actionName(MotionEvent ev) {
        String name = "unknow";
        // The masked action drops the pointer index, so a second finger going down maps to a value
        // not listed and yields unknow.
        int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                name = "ACTION_DOWN";
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                name = "ACTION_MOVE";
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                name = "ACTION_CANCEL";
                break;

            case MotionEvent.ACTION_UP:
                name = "ACTION_UP";
                break;

            case MotionEvent.ACTION_OUTSIDE:
                name = "ACTION_OUTSIDE";
                break;
        }

        return name;
    }

    /**
     * Returns how far end has fallen below start, in whole percent: end 50 with start 100 gives
     * 50. Any drop under 10 percent, such as end 95, reports 10. A rise gives a negative value,
     * and a zero in either argument gives 0.
     */
    public static int percent(int end, int start) {
        if (end == 0 || start == 0)
            return 0;
        float per = (start - end) * 1f / start;
        if (per > 0 && per < 0.1) {
            return 10;
        }
        return (int) (per * 100f);
    }

    /**
     * Turns null into Integer 0, and any value whose text starts with 99. into 99 of the same
     * type, e.g. Double 99.5 to 99.0 and String 99.9 to 99. Other values of these four types keep
     * their value, and any other type comes back unchanged.
     */
    private static Object normalize(Object value) {
        if (value == null) {
            return 0;
        }

        String valueStr = value.toString();
        if (valueStr.startsWith("99.")) {
            valueStr = "99";
        }

        if (value instanceof Double) {
            return Double.valueOf(valueStr);
        } else if (value instanceof Integer) {
            return Integer.valueOf(valueStr);
        } else if (value instanceof BigDecimal) {
            return new BigDecimal(valueStr);
        } else if (value instanceof String) {
            return valueStr;
        }

        return value;
    }
}
