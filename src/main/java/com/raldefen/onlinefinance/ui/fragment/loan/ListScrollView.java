/*
 * A ScrollView that leaves touches inside one registered ListView to that list, so the inner list
 * can scroll on its own. Touches are compared in window coordinates, using the scroll view's
 * window position saved on each draw. Touches outside the list, or any touch when no list is set,
 * follow the normal ScrollView interception.
 */
package com.raldefen.onlinefinance.ui.fragment.loan;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

import com.raldefen.onlinefinance.util.Tools;

public class ListScrollView extends ScrollView {

    private ListView listView;
    private int windowLocation[] = new int[2];
    private int topOffset;
    private int leftOffset;

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public ListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Event coordinates are relative to this view; adding the window position saved in onDraw
        // makes them comparable with the list's window location. Before the first draw that
        // position is still 0,0.
        int dx = (int) ev.getX() + windowLocation[0];
        int dy = (int) ev.getY() + windowLocation[1];
        boolean scrollFlag;
        if (listView == null) {
            scrollFlag = super.onInterceptTouchEvent(ev);
        } else {
            int[] location = new int[2];
            listView.getLocationInWindow(location);

            int limitedWidth = listView.getWidth();
            // The protected area spans the list's full width but only 150dp down from its top. A
            // touch at 200dp below the list top is therefore intercepted and scrolls the outer
            // view.
            int limitedHeight = Tools.dip2px(150.0F);
            // 触摸点落在ListView区域内时不拦截，交给ListView处理
            if (dx < location[0]
                    || dx > location[0] + limitedWidth
                    || dy < location[1]
                    || dy > location[1] + limitedHeight)
                scrollFlag = super.onInterceptTouchEvent(ev);
            else
                scrollFlag = false;

        }
        return scrollFlag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        topOffset = getTop();
        leftOffset = getLeft();
        // Refreshes the window position on every draw so hit tests follow the view as it moves.
        getLocationInWindow(windowLocation);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        try {
            // A ScrollView child count other than one is logged as a stack trace without
            // interrupting layout.
            if (getChildCount() != 1)
                throw new NullPointerException("-------------");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
