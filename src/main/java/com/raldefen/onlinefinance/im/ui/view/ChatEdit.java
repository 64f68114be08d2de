package com.raldefen.onlinefinance.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天输入框
 */
public class ChatEdit extends EditText {

    public ChatEdit(Context context) {
        super(context);
    }

    public ChatEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
