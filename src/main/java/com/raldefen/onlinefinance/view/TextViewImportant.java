/*
 * Shows a TextView's text with a coloured asterisk in front while the view is marked as required.
 * Text set from outside is stored in mText, and refreshText redraws it either as star-prefixed
 * HTML or as plain text. ignoreTextChange is switched off around these internal setText calls, so
 * they are not recorded as new text and do not call refreshText again.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

/*********
 * @Description : 带星号的文本
 ********/
public class TextViewImportant extends TextView {
    /**
     * 是否为必填项
     */
    private boolean important = true;
    /**
     * 是否记录外部设置的文本
     */
    private boolean ignoreTextChange = true;

    private final String starHtml = "<font color='#f88702'>*</font>";

    private String mText = "";

    public TextViewImportant(final Context context) {
        super(context);
        // important defaults to true here, so a view with no text shows only the star.
        refreshText();
    }

    public TextViewImportant(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.TextViewImportant);
        important = ta.getBoolean(R.styleable.TextViewImportant_tviImportant, true);
        ta.recycle();
        // Stores the XML text that super already applied, before the star is added.
        mText = this.getText().toString();
        refreshText();
    }

    private void refreshText() {
        if (important) {
            // Html.fromHtml also parses mText, so any markup or entities in the stored text are
            // interpreted.
            setTextByComputer(Html.fromHtml(starHtml + mText));
        } else {
            //如果不是必填项，则不显示*
            ignoreTextChange = false;
            this.setText(mText);
            ignoreTextChange = true;
        }
    }

    private void setTextByComputer(final Spanned spanned) {
        ignoreTextChange = false;
        this.setText(spanned);
        ignoreTextChange = true;
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        // A call made from TextView's own constructor runs before the field initialisers, while
        // ignoreTextChange is still false, so that text is not recorded.
        super.setText(text, type);
        //外部设置的文本需要记录并重新加上星号
        if (ignoreTextChange) {
            mText = text.toString();
            refreshText();
        }
    }

    /**
     * 设置是否为必填项
     *
     * @param in boolean
     */
    public void setImportant(final boolean in) {
        // An unchanged value skips the redraw.
        if (important != in) {
            important = in;
            refreshText();
        }
    }
}
