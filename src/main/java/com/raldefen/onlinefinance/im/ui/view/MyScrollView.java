/*
 * Reports each scroll position change of this ScrollView to one optional listener, passing the new
 * horizontal and vertical offsets after the base class has handled the change.
 */
package com.raldefen.onlinefinance.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private ScrollListener scrollListener;

    public MyScrollView(final Context c) {
        super(c);
    }

    public MyScrollView(final Context c, final AttributeSet a) {
        super(c, a);
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            // Only the new offsets are passed; the previous ones are dropped.
            scrollListener.onScrolled(l, t);
        }
    }

    public void setOnScrollChangeListener(final ScrollListener l) {
        scrollListener = l;
    }

    public interface ScrollListener {

        void onScrolled(int x, int y);
    }
}
