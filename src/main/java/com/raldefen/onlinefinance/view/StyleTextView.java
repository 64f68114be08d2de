/*
 * Extends TextView to show text built from styled segments, each of which can set its own colour,
 * size, underline, strikethrough, click handler or blank width. Segments are set with setSegments
 * and rendered by build, which applies each segment's spans and joins them into the displayed
 * text. From XML, two texts with their sizes and colours and an optional pixel gap between them
 * are read and built at once. Their texts can later be replaced with setSimple1Text and
 * setSimple2Text. LinkMovementMethod is installed so that ClickableSpan segments respond to taps.
 */
package com.raldefen.onlinefinance.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

import java.util.Arrays;
import java.util.List;

/**
 * 简化需要设置字体大小或颜色的TextView
 */
@SuppressLint("AppCompatCustomView")
public class StyleTextView extends TextView {
    private Context mContext;
    /**
     * Segments in display order; when this is null, build clears the text.
     */
    private List<TextSegment> mList;
    /**
     * These two fields are set only when both XML texts are non-empty; otherwise they stay null
     * and the setSimple methods do nothing.
     */
    private TextSegment primarySegment;
    private TextSegment secondarySegment;

    public StyleTextView(Context context) {
        super(context);
        init(context, null);
    }

    public StyleTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StyleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        // Without this movement method, ClickableSpan segments would not respond to taps.
        setMovementMethod(LinkMovementMethod.getInstance());

        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.StyleTextView);
        String firstText = ta.getString(R.styleable.StyleTextView_stvText);
        // Zero for a size or colour means unset, so the segment keeps the default. A colour
        // attribute of 0, which is fully transparent black, is therefore ignored as well.
        int firstSize = ta.getDimensionPixelSize(R.styleable.StyleTextView_stvSize, 0);
        int firstColor = ta.getColor(R.styleable.StyleTextView_stvColor, 0);

        // stvSize2 holds the pixel width of the gap between the two texts, not a text size.
        int gapWidth = ta.getDimensionPixelSize(R.styleable.StyleTextView_stvSize2, 0);

        String secondText = ta.getString(R.styleable.StyleTextView_stvText2);
        int secondSize = ta.getDimensionPixelSize(R.styleable.StyleTextView_stvSize3, 0);
        int secondColor = ta.getColor(R.styleable.StyleTextView_stvColor2, 0);
        ta.recycle();

        // Both texts must be present; otherwise no segments are set here and both segment fields
        // stay null.
        if (TextUtils.isEmpty(firstText) || TextUtils.isEmpty(secondText)) {
            return;
        }

        primarySegment = new TextSegment(firstText);
        if (firstSize != 0) {
            primarySegment.setSize(firstSize);
        }
        if (firstColor != 0) {
            primarySegment.setColor(firstColor);
        }

        secondarySegment = new TextSegment(secondText);
        if (secondSize != 0) {
            secondarySegment.setSize(secondSize);
        }
        if (secondColor != 0) {
            secondarySegment.setColor(secondColor);
        }

        // A positive gapWidth puts a gap of that many pixels between the two texts.
        if (gapWidth > 0) {
            IndentSegment indentSegment = new IndentSegment(gapWidth);
            setSegments(primarySegment, indentSegment, secondarySegment);
        } else {
            setSegments(primarySegment, secondarySegment);
        }
        build();
    }

    public void setSimple1Text(String str){
        if(primarySegment != null){
            // setText3 creates a new SpannableString, and build applies the segment's styles to it
            // again.
            primarySegment.setText3(str);
            build();
        }
    }

    /**
     * Returns the first segment's current text, or null when no segments came from XML.
     */
    public String getSimple1Text(){
        return primarySegment != null ? primarySegment.text : null;
    }

    public void setSimple2Text(String str){
        if(secondarySegment != null){
            secondarySegment.setText3(str);
            build();
        }
    }

    public String getSimple2Text(){
        return secondarySegment != null ? secondarySegment.text : null;
    }

    public StyleTextView setSegments(TextSegment... segments) {
        if (segments == null || segments.length <= 0) {
            mList = null;
        } else {
            // Arrays.asList wraps the caller's array as a fixed-size list, so replacing an array
            // element changes what the next build shows.
            mList = Arrays.asList(segments);
        }
        return this;
    }

    /**
     * Changes made through setSegments or to a segment's fields appear on screen only after this
     * is called.
     */
    public void build() {
        if (mList == null || mList.isEmpty()) {
            setText(null);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (TextSegment segment : mList) {
                // init adds new span objects to the segment's existing spannable, so a repeated
                // build without setText3 adds another identical set of spans to it.
                segment.init();
                builder.append(segment.spannable);
            }
            setText(builder);
        }
    }

    /**
     * One run of text with its style. The public fields can be set directly and take effect at the
     * next build.
     */
    public static class TextSegment {
        public SpannableString spannable;
        public String text;
        public int color;
        public int size;
        public boolean underline;
        public boolean strikethrough;
        public ClickableSpan clickSpan;
        /**
         * A nonzero indent makes the text render as blank space of that many pixels, through
         * IndentSpan.
         */
        protected int indent;

        public TextSegment(String text) {
            this.text = text;
            this.spannable = new SpannableString(text);
        }

        public TextSegment setText3(String str){
            text = str;
            this.spannable = new SpannableString(text);
            return this;
        }

        public TextSegment setColor(int color) {
            this.color = color;
            return this;
        }

        public TextSegment setSize(int size) {
            this.size = size;
            return this;
        }

        public TextSegment setUnderline(boolean underline) {
            this.underline = underline;
            return this;
        }

        public TextSegment setStrikethrough(boolean strikethrough) {
            this.strikethrough = strikethrough;
            return this;
        }

        protected TextSegment setIndent(int indent) {
            this.indent = indent;
            return this;
        }

        public TextSegment setClickSpan(ClickableSpan clickSpan) {
            this.clickSpan = clickSpan;
            return this;
        }

        protected void init() {
            // Null or empty text gets no spans.
            if (TextUtils.isEmpty(text)) {
                return;
            }

            int len = text.length();
            if (indent != 0) {
                // Every span covers the whole segment with SPAN_EXCLUSIVE_EXCLUSIVE, so text
                // inserted at either edge does not take the span.
                spannable.setSpan(new IndentSpan(indent), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (color != 0) {
                spannable.setSpan(new ForegroundColorSpan(color), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (size != 0) {
                // AbsoluteSizeSpan(int) treats the size as pixels, which matches the pixel sizes
                // read from XML.
                spannable.setSpan(new AbsoluteSizeSpan(size), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (underline) {
                spannable.setSpan(new UnderlineSpan(), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (strikethrough) {
                spannable.setSpan(new StrikethroughSpan(), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (clickSpan != null) {
                spannable.setSpan(clickSpan, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * A single tab character whose IndentSpan replaces its glyph with blank space of the given
     * width. For example, a gap of 12 makes the tab measure 12 pixels wide.
     */
    public static class IndentSegment extends TextSegment {
        public IndentSegment(int indent) {
            super("\t");
            this.indent = indent;
        }

        private IndentSegment(String text) {
            super(text);
        }
    }

    /**
     * A ReplacementSpan that reports a fixed width for its text and draws only a transparent
     * rectangle, which leaves blank space.
     */
    private static class IndentSpan extends ReplacementSpan {
        private int width;

        public IndentSpan(int width) {
            this.width = width;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The layout reserves this width whatever characters are replaced. fm is left
            // untouched, so the line height follows the surrounding text.
            return width;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // Drawing in transparent leaves the background visible across the reserved width.
            paint.setColor(Color.TRANSPARENT);
            canvas.drawRect(x, top, x + width, bottom, paint);
        }
    }

    /**
     * 不带下划线的ClickableSpan
     */
    public static abstract class NoUnderlineClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the link colour that ClickableSpan would apply is left out
            // along with the underline.
            ds.setUnderlineText(false);
        }
    }
}
