package com.raldefen.onlinefinance.view.refresh.chatlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 聊天消息列表：高度变小（如弹出键盘）时，原来看到最后一条的仍停在最后一条
 */
public class MListView extends ListView {

    public MListView(Context context) {
        super(context);
    }

    public MListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        final boolean atBottom = getAdapter() != null && getCount() > 0
                && getLastVisiblePosition() >= getCount() - 1;
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh > 0 && h < oldh && atBottom) {
            post(new Runnable() {
                @Override
                public void run() {
                    // a layout that shrinks and regrows the list (PullUpView) is no change of size
                    if (getHeight() < oldh) {
                        setSelection(getCount() - 1);
                    }
                }
            });
        }
    }
}
