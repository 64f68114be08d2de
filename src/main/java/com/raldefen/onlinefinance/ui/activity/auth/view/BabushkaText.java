/*
 * Renders a TextView's text from an ordered list of styled segments. Segments are SpanText objects
 * made through SpanTextBuilder. addSpan, insertSpan, setSpan and removeSpan only edit the list,
 * and nothing changes on screen until applySpans joins all segment texts and lays each segment's
 * styles over its own character range. Builder defaults come from static fields, so the text size
 * of the most recently constructed BabushkaText becomes the default size for builders created
 * afterwards.
 */
package com.raldefen.onlinefinance.ui.activity.auth.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于制作富文本
 */

public class BabushkaText extends TextView {

    /**
     * Static and shared by every instance; it is the relative size a new builder starts with, and
     * 1.0 leaves the absolute size unchanged.
     */
    private static float defaultRelativeSize = 1.0f;
    /**
     * Static and shared: each constructor overwrites it through init, and a SpanTextBuilder copies
     * the value when the builder is created.
     */
    private static int defaultTextSize = 0;
    /**
     * Order in this list is the order of the segments in the final text.
     */
    private List<SpanText> spans;

    public BabushkaText(Context context) {
        super(context);
        init();
    }

    public BabushkaText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BabushkaText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        spans = new ArrayList<>();
        // getTextSize returns pixels, and AbsoluteSizeSpan with an int takes pixels, so a segment
        // left at the default size matches this view's own text size.
        defaultTextSize = (int) getTextSize();
    }


    /**
     * 添加文本
     *
     * @param span
     */
    public void addSpan(SpanText span) {
        // Only appends to the list; call applySpans to show the change.
        spans.add(span);
    }

    /**
     * 在指定位置添加文本
     *
     * @param span
     * @param location
     */
    public void insertSpan(SpanText span, int location) {
        // Shifts the segment at location and the later ones back by one; a location below 0 or
        // above the list size makes List.add throw.
        spans.add(location, span);
    }

    public void setSpan(int location, SpanText span) {
        // Unlike getSpan, an out-of-range location makes the list throw here instead of being
        // ignored.
        spans.set(location, span);
    }

    public void removeSpan(int location) {
        // Removes by index and throws for an out-of-range location.
        spans.remove(location);
    }

    /**
     * 获取指定位置的span
     *
     * @param location
     * @return
     */
    public SpanText getSpan(int location) {
        // Out-of-range indexes return null rather than throwing, so callers must check the result.
        if (0 <= location && location < spans.size()) {
            return spans.get(location);
        } else {
            return null;
        }

    }

    /**
     * 应用
     */
    public void applySpans() {
        // First pass: concatenates every segment text into the one string that the spans will be
        // laid over.
        StringBuilder sb = new StringBuilder();
        for (SpanText span : spans) {
            sb.append(span.text);
        }
        SpannableString ssb = new SpannableString(sb.toString());

        // Second pass: each segment covers the characters right after the previous one; for
        // segments "ab" and "cde" the ranges are [0,2) and [2,5).
        int startLocation = 0;
        int endLocation;
        for (SpanText span : spans) {
            endLocation = startLocation + span.text.length();
            applySpanStyle(span, ssb, startLocation, endLocation);
            // Leaves startLocation equal to endLocation, so the next segment starts exactly where
            // this one ended.
            startLocation = startLocation + span.text.length();
        }

        this.setText(ssb);
    }

    /*
     * Applies the style specified in the span to the SpannableString, inbetween
     * the start and end index specified
     */
    private void applySpanStyle(SpanText span, SpannableString ssb, int start, int end) {
        // Subscript and superscript are independent flags, so a segment built with both gets both
        // spans.
        if (span.subscripted) {
            ssb.setSpan(new SubscriptSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (span.superscripted) {
            ssb.setSpan(new SuperscriptSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (span.strikethrough) {
            ssb.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (span.underlined) {
            ssb.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Style, absolute size, relative size and color are always applied, even at their
        // defaults; the relative size then scales the absolute size, so 20 px with 1.5 draws at 30
        // px.
        ssb.setSpan(new StyleSpan(span.style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(span.textSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(span.relativeSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(span.textColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // -1 means no background. Because opaque white is also -1 as an int, passing Color.WHITE
        // leaves the segment with no background span.
        if (span.backgroundColor != -1) {
            ssb.setSpan(new BackgroundColorSpan(span.backgroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 重置
     */
    public void reset() {
        // Replaces the list rather than clearing it, so SpanText objects fetched earlier with
        // getSpan keep their values but are no longer shown.
        spans = new ArrayList<>();
        this.setText("");
    }

    /**
     * 改变所有文字的颜色
     */
    public void setAllSpanColor(int color) {
        // Changes the SpanText objects themselves, so a segment shared with another BabushkaText
        // takes the new color there too on that view's next applySpans.
        for (SpanText span : spans) {
            span.setTextColor(color);
        }
        // Re-renders right away, unlike the list editing methods.
        applySpans();
    }


    /**
     * An object which wraps string and style information, which this class
     * perses
     */
    public static class SpanText {

        /**
         * Only text and textColor can change after build; every other style value is final.
         */
        private String text;

        private final int textSize;
        private int textColor;
        private final int backgroundColor;
        private final float relativeSize;
        private final int style;
        private final boolean underlined;
        private final boolean superscripted;
        private final boolean subscripted;
        private final boolean strikethrough;

        /**
         * Copies each builder field, so the same builder can build more segments without later
         * builder calls affecting this one.
         */
        public SpanText(SpanTextBuilder builder) {
            this.text = builder.text;
            this.textSize = builder.textSize;
            this.textColor = builder.textColor;
            this.backgroundColor = builder.backgroundColor;
            this.relativeSize = builder.relativeSize;
            this.style = builder.style;
            this.underlined = builder.underlined;
            this.superscripted = builder.superscripted;
            this.subscripted = builder.subscripted;
            this.strikethrough = builder.strikethrough;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        /**
         * The builder class which allows for the control of the style of the
         * SpannableString
         */
        public static class SpanTextBuilder {

            /**
             * Read when the builder is created, not when build runs, so it reflects whichever
             * BabushkaText was constructed last before that moment.
             */
            private int textSize = defaultTextSize;
            private int textColor = Color.BLACK;
            /**
             * -1 is the "no background" value that applySpanStyle checks for.
             */
            private int backgroundColor = -1;
            private float relativeSize = defaultRelativeSize;
            private int style = Typeface.NORMAL;
            private boolean underlined = false;
            private boolean strikethrough = false;
            private boolean superscripted = false;
            private boolean subscripted = false;

            private final String text;

            public SpanTextBuilder(String text) {
                this.text = text;
            }

            public SpanTextBuilder setTextSize(int textSize) {
                this.textSize = textSize;
                return this;
            }

            public SpanTextBuilder setTextColor(int textColor) {
                this.textColor = textColor;
                return this;
            }

            public SpanTextBuilder setBackgroundColor(int backgroundColor) {
                this.backgroundColor = backgroundColor;
                return this;
            }

            public SpanTextBuilder setRelativeSize(float relativeSize) {
                this.relativeSize = relativeSize;
                return this;
            }

            public SpanTextBuilder setStyle(int style) {
                this.style = style;
                return this;
            }

            /**
             * Each flag setter only turns a flag on; the builder offers no way to switch it off
             * again.
             */
            public SpanTextBuilder setUnderline() {
                this.underlined = true;
                return this;
            }

            public SpanTextBuilder setStrikethrough() {
                this.strikethrough = true;
                return this;
            }

            public SpanTextBuilder setSuperscript() {
                this.superscripted = true;
                return this;
            }

            public SpanTextBuilder setSubscript() {
                this.subscripted = true;
                return this;
            }

            public SpanText build() {
                // Each call returns a new SpanText holding the builder's current values.
                return new SpanText(this);
            }

        }

    }

}
