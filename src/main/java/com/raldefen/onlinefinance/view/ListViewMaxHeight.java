package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 按内容高度展开的ListView，最高不超过屏幕高度的一半（超出后自己滚动）
 */
public class ListViewMaxHeight extends ListView {

    private int maxHeight;

    public ListViewMaxHeight(Context context) {
        super(context);
        init(context);
    }

    public ListViewMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListViewMaxHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        maxHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
