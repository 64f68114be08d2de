/*
 * An EditText that shows its right-hand drawable as a clear button while it has focus and holds
 * text, and empties the field when that drawable is tapped. setCompoundDrawables keeps the last
 * non-null right drawable in dRight, so updateClearIcon and onFocusChange can remove it and later
 * put it back. Text callbacks are forwarded to one optional TextChangeListener, after the icon is
 * updated in onTextChanged.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class MyEditText extends EditText implements OnFocusChangeListener {
    private final String TAG = "MyEditText";

    private Drawable dRight;
    private Rect rBounds;

    private TextChangeListener textChangeListener = null;

    public MyEditText(Context context) {
        super(context);
        initEditText();
    }

    public MyEditText(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initEditText();
    }

    public MyEditText(Context context, AttributeSet attr) {
        super(context, attr);
        initEditText();
    }

    private void initEditText() {
        // Sets the icon once for the initial text; afterwards only focused text changes and focus
        // changes update it.
        this.updateClearIcon();
        this.setOnFocusChangeListener(this);
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (null != textChangeListener) {
                    textChangeListener.afterTextChanged(s);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (null != textChangeListener) {
                    textChangeListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While unfocused the icon stays hidden, so text set from code does not show it.
                if (hasFocus()) {
                    updateClearIcon();
                }
                if (null != textChangeListener) {
                    textChangeListener.onTextChanged(s, start, before, count);

                }
            }
        });
    }

    /**
     * 有文字时显示右侧清除图标，否则隐藏
     */
    private void updateClearIcon() {
        if (this.getText().toString().length() == 0) {
            this.setCompoundDrawables(null, null, null, null);
        } else {
            this.setCompoundDrawables(null, null, dRight, null);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        dRight = null;
        rBounds = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dRight != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int eventX = (int) event.getX();

                // getTotalPaddingRight includes the drawable and its padding, so x must lie in the
                // column between the drawable's left edge and the plain right padding; y must lie
                // in a band of the drawable's height centred vertically, e.g. 30 to 70 for a 100
                // px view and a 40 px drawable.
                boolean isInnerWidth = (eventX > (getWidth() - getTotalPaddingRight())) && (eventX < (getWidth() - getPaddingRight()));
                int height = dRight.getBounds().height();
                int y = (int) event.getY();
                int distance = (this.getHeight() - height) / 2;
                boolean isInnerHeight = (y > distance && y < (distance + height));

                if (isInnerWidth && isInnerHeight) {
                    // Clearing fires onTextChanged, which hides the icon while focused; the event
                    // still reaches super for normal touch handling.
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // A null right drawable leaves dRight as it was, so hiding the icon does not lose it.
        if (right != null) {
            dRight = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus)
            this.updateClearIcon();
        else {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    public void setOnTextChangetListener(TextChangeListener l) {
        this.textChangeListener = l;
    }

    public interface TextChangeListener {
        void onTextChanged(CharSequence s, int start, int before, int count);

        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void afterTextChanged(Editable s);
    }
}
