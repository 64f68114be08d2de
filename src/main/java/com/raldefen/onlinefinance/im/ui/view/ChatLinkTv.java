package com.raldefen.onlinefinance.im.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 显示聊天/说说文字的 TextView：点到文字中的链接时执行链接，点到其他地方按普通控件处理（列表项的点击、长按不受影响）
 */
public class ChatLinkTv extends TextView {

    public ChatLinkTv(Context context) {
        super(context);
    }

    public ChatLinkTv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatLinkTv(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        Layout layout = getLayout();
        int action = event.getAction();
        if (text instanceof Spannable && layout != null
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)) {
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
            int line = layout.getLineForVertical(y);
            if (x >= layout.getLineLeft(line) && x <= layout.getLineRight(line)) {
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] links = ((Spannable) text).getSpans(off, off, ClickableSpan.class);
                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(this);
                    }
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
