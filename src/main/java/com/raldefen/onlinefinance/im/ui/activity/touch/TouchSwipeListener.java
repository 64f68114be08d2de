package com.raldefen.onlinefinance.im.ui.activity.touch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.raldefen.onlinefinance.im.ui.activity.util.GeometryUtil;

/**
 * 拖拽未读数角标：按住拖动，松手时拖出一定距离即为删除（onDismiss，角标隐藏），否则弹回原位
 */
public class TouchSwipeListener implements View.OnTouchListener {

    private final View target;
    private final float dismissDistance;
    private PointF downPoint;
    private boolean isDeleteMode = false;

    public TouchSwipeListener(Context context, View target) {
        this.target = target;
        // 拖出 8 倍触摸阈值即为删除
        this.dismissDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 8;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPoint = new PointF(event.getRawX(), event.getRawY());
                isDeleteMode = false;
                requestDisallowIntercept(v, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (downPoint == null) {
                    return false;
                }
                float dx = event.getRawX() - downPoint.x;
                float dy = event.getRawY() - downPoint.y;
                target.setTranslationX(dx);
                target.setTranslationY(dy);
                isDeleteMode = GeometryUtil.distance(downPoint, new PointF(event.getRawX(), event.getRawY())) > dismissDistance;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                requestDisallowIntercept(v, false);
                target.setTranslationX(0);
                target.setTranslationY(0);
                if (isDeleteMode && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    onDismiss(downPoint);
                }
                onDragEnd(isDeleteMode);
                downPoint = null;
                return true;
            default:
                return false;
        }
    }

    private void requestDisallowIntercept(View v, boolean disallow) {
        ViewParent parent = v.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * 拖出删除距离后松手
     */
    public void onDismiss(PointF downPP) {
        target.setVisibility(View.GONE);
    }

    /**
     * 一次拖动结束
     */
    public void onDragEnd(boolean isDeleteMode) {
    }
}
