/*
 * Builds a clickable settings-style row in code, with a divider line drawn along its bottom. The
 * row holds an optional left icon, a single-line center label, a right-aligned single-line value
 * text and a right icon, which is a gray arrow by default. init reads XML attributes over dp and
 * sp defaults. initView then creates the four children with fixed ids, which the RelativeLayout
 * rules refer to, and applies the attribute values through the same public setters that callers
 * use later. onDraw paints the divider, so drawing is turned on for this ViewGroup.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

public class ItemView extends RelativeLayout {
    /**
     * These defaults are in sp for text sizes and dp for margins and line width, and init converts
     * them to pixels.
     */
    private final float defaultCenterTextSize = 15;
    private final float defaultRightTextSize = 15;
    private final float defaultLeftMargin = 5;
    private final float defaultPaddingZero = 0;
    private final float defaultRightIconMargin = 5;
    private final float defaultRightTextPadding = 5;
    /**
     * The 0.5dp width is cast to int after conversion: 1.5px at density 3 becomes 1px, and 0.5px
     * at density 1 becomes 0, which Paint draws as a one-pixel hairline.
     */
    private final float defaultLineWidth = 0.5f;


    private final String DEFAULT_CENTER_TEXT_COLOR = "#828282";
    private final String DEFAULT_RIGHT_TEXT_COLOR = "#404040";
    private final String DEFAULT_LINE_COLOR = "#E9E9E9";

    private int leftIconRes;
    private int rightIconRes;
    private int rightIconVisibility;

    private Context mContext;
    private ImageView leftIcon;
    private TextView centerText;
    private TextView rightText;
    private ImageView rightIcon;
    private Paint linePaint;

    private String centerTextValue;
    private String rightTextValue;
    private boolean rightTextVisible;
    private int rightDrawableLeft;
    private int rightDrawableRight;
    private int rightTextDrawPadding;

    /**
     * Fixed ids let the RelativeLayout rules below anchor children to one another, so they must
     * stay distinct within this row.
     */
    public static final int LEFT_ICON_ID = 0x110;
    public static final int CENTER_TEXT_ID = 0x112;
    public static final int RIGHT_TEXT_ID = 0x113;
    public static final int RIGHT_ICON_ID = 0x114;
    /**
     * 线设置
     */
    private int lineMarginLeft;
    /**
     * The line margins default to 0, so the divider spans the full width unless the
     * itemViewLineMargin attributes set them.
     */
    private int lineMarginRight;
    private int lineWidth;
    private int lineColor;
    private boolean lineVisible = true;

    /**
     * xml 自定义设置
     */
    private int leftIconMargin; //左边图标 与中间文字的距离
    private int centerPaddingLeft; //中间文字左边距
    private int centerPaddingRight; //中间文字右边距
    private int centerTextSize;
    private int centerTextColor;

    private int rightTextSize;
    private int rightTextColor;
    private int rightPaddingLeft; //右边文字左边距
    private int rightPaddingRight; //右边文字右边距

    private int rightIconMargin; // 右边icon离右边文字中的距离

    public ItemView(Context context) {
        super(context);
        this.mContext = context;
        init(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // These pixel sizes serve only as fallbacks, and an attribute value present in the
        // TypedArray replaces each one.
        int defaultCenterTextSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, this.defaultCenterTextSize, dm);
        int defaultRightTextSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, this.defaultRightTextSize, dm);


        leftIconMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, this.defaultLeftMargin, dm);
        centerPaddingLeft = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, this.defaultPaddingZero, dm);
        // The right padding of the center text defaults to 5dp, the same value as the left icon
        // margin.
        centerPaddingRight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, this.defaultLeftMargin, dm);

        rightIconMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, this.defaultRightIconMargin, dm);

        //线设置
        lineWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, this.defaultLineWidth, dm);


        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ItemView);
        leftIconRes = a.getResourceId(R.styleable.ItemView_leftIcon, 0);
        // getDimensionPixelOffset truncates to whole pixels, while getDimensionPixelSize rounds
        // and keeps any nonzero size at least 1px.
        leftIconMargin = a.getDimensionPixelOffset(R.styleable.ItemView_leftIconMargin, leftIconMargin);
        centerTextValue = a.getString(R.styleable.ItemView_centerText);
        centerPaddingLeft = a.getDimensionPixelSize(R.styleable.ItemView_centerPaddingLeft, centerPaddingLeft);
        centerPaddingRight = a.getDimensionPixelSize(R.styleable.ItemView_centerPaddingRight, centerPaddingRight);

        centerTextSize = a.getDimensionPixelSize(R.styleable.ItemView_centerTextSize, defaultCenterTextSize);
        centerTextColor = a.getColor(R.styleable.ItemView_centerTextColor, Color.parseColor(DEFAULT_CENTER_TEXT_COLOR));

        rightTextValue = a.getString(R.styleable.ItemView_rightText);
        rightTextSize = a.getDimensionPixelSize(R.styleable.ItemView_rightTextSize, defaultRightTextSize);
        rightTextColor = a.getColor(R.styleable.ItemView_rightTextColor, Color.parseColor(DEFAULT_RIGHT_TEXT_COLOR));
        rightPaddingLeft = a.getDimensionPixelOffset(R.styleable.ItemView_rightTextPaddingLeft, 0);
        rightPaddingRight = a.getDimensionPixelOffset(R.styleable.ItemView_rightTextPaddingRight, 0);
        rightTextVisible = a.getBoolean(R.styleable.ItemView_rightTextVisibility, true);
        rightDrawableLeft = a.getResourceId(R.styleable.ItemView_rightTextDrawableLeft, 0);
        rightDrawableRight = a.getResourceId(R.styleable.ItemView_rightTextDrawableRight, 0);
        rightTextDrawPadding = a.getDimensionPixelSize(R.styleable.ItemView_rightTextDrawablePadding, 0);

        // Without a rightIcon attribute, the row shows the gray right arrow.
        rightIconRes = a.getResourceId(R.styleable.ItemView_rightIcon, R.drawable.arrow_right_gray);
        // This raw int is later passed to View.setVisibility, so the attribute must hold the
        // VISIBLE, INVISIBLE or GONE values.
        rightIconVisibility = a.getInt(R.styleable.ItemView_itemViewRightIconVisibility, VISIBLE);

        lineVisible = a.getBoolean(R.styleable.ItemView_itemViewLinesVisible, lineVisible);
        lineMarginLeft = a.getDimensionPixelSize(R.styleable.ItemView_itemViewLineMarginLeft, lineMarginLeft);
        lineMarginRight = a.getDimensionPixelSize(R.styleable.ItemView_itemViewLineMarginRight, lineMarginRight);
        lineWidth = a.getDimensionPixelOffset(R.styleable.ItemView_itemViewLineWidth, lineWidth);
        lineColor = a.getColor(R.styleable.ItemView_itemViewLineColor, Color.parseColor(DEFAULT_LINE_COLOR));

        a.recycle();

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        // The stroke width is the line thickness in pixels, taken from the attribute or the
        // converted 0.5dp default.
        linePaint.setStrokeWidth(lineWidth);

        // initView runs only after every attribute field above has been read, because it applies
        // those fields to the children.
        initView();
        setClickable(true);
        // ViewGroups skip onDraw by default; without this line the divider would never be drawn.
        setWillNotDraw(false);
    }

    private void initView() {
        // All four children are created first, because the setters that follow dereference them.
        initLeftIcon();
        initCenterText();
        initRightIcon();
        initRightText();

        setLeftIcon(leftIconRes);
        setCenterText(centerTextValue);
        setRightText(rightTextValue);
        setRightIcon(rightIconRes);
        setRightTextDrawables(rightDrawableLeft, rightDrawableRight);
        setRightTextDrawPadding(rightTextDrawPadding);
        setRightTextVisible(rightTextVisible);
        setRightIconVisible(rightIconVisibility);
    }

    private void initLeftIcon() {
        leftIcon = new ImageView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // This margin spaces the center text away from the left icon.
        params.rightMargin = leftIconMargin; // 离中间文字的距离
        leftIcon.setId(LEFT_ICON_ID);
        leftIcon.setLayoutParams(params);
        addView(leftIcon);
    }

    // itemView的中间TextView
    private void initCenterText() {
        centerText = new TextView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // alignWithParent makes the text fall back to the parent's left edge when the left icon is
        // GONE, as it is after setLeftIcon(0).
        params.addRule(RelativeLayout.RIGHT_OF, LEFT_ICON_ID); // icon右边
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.alignWithParent = true;
        centerText.setLayoutParams(params);

        centerText.setPadding(centerPaddingLeft, 0, centerPaddingRight, 0);
        centerText.setTextColor(centerTextColor);
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, centerTextSize);
        centerText.setMaxLines(1);
        centerText.setEllipsize(TextUtils.TruncateAt.END);
        centerText.setId(CENTER_TEXT_ID);

        addView(centerText);
    }

    private void initRightIcon() {
        rightIcon = new ImageView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The icon is pinned to the right edge, and rightIconMargin separates it from the value
        // text on its left.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = rightIconMargin; // 离右边文字的距离
        rightIcon.setLayoutParams(params);
        rightIcon.setId(RIGHT_ICON_ID);
        addView(rightIcon);
    }

    private void initRightText() {
        rightText = new TextView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A MATCH_PARENT width bounded by the center text and the right icon fills the gap between
        // them; right gravity pushes the value against the icon, and END ellipsizing cuts long
        // values.
        params.addRule(RelativeLayout.LEFT_OF, RIGHT_ICON_ID);
        params.addRule(RelativeLayout.RIGHT_OF, CENTER_TEXT_ID);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // If the right icon is GONE, alignWithParent lets the text reach the parent's right edge
        // instead.
        params.alignWithParent = true;
        rightText.setLayoutParams(params);
        rightText.setPadding(rightPaddingLeft, 0, rightPaddingRight, 0);
        rightText.setTextColor(rightTextColor);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        rightText.setMaxLines(1);
        rightText.setEllipsize(TextUtils.TruncateAt.END);
        rightText.setId(RIGHT_TEXT_ID);
        rightText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        addView(rightText);
    }

    public void setLeftIcon(int iconResId) {
        // Resource id 0 means no icon, so the view becomes GONE and the center text moves to the
        // left edge.
        if (iconResId == 0) {
            leftIcon.setVisibility(GONE);
        } else {
            leftIcon.setVisibility(VISIBLE);
            leftIcon.setImageResource(iconResId);
        }
    }

    public void setCenterText(String txt) {
        centerText.setText(txt);
    }

    public void setRightText(String txt) {
        rightText.setText(txt);
    }

    public void setRightTextDrawables(int left, int right) {
        // Both arguments are resource ids, and 0 leaves that side without a drawable; sizes come
        // from each drawable's intrinsic bounds.
        rightText.setCompoundDrawablesWithIntrinsicBounds(left, 0, right, 0);
    }

    public void setRightTextDrawPadding(int crdPadding) {
        rightText.setCompoundDrawablePadding(crdPadding);
    }

    public void setRightIcon(int iconResId) {
        rightIcon.setImageResource(iconResId);
    }

    public void setRightTextVisible(boolean visible) {
        // Hidden text is GONE rather than INVISIBLE, so it takes up no space.
        rightText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightIconVisible(int visible) {
        // Expects one of View.VISIBLE, INVISIBLE or GONE.
        rightIcon.setVisibility(visible);
    }

    public void setLineVisibility(boolean isVisible) {
        // This only stores the flag, so the line appears or disappears on the next draw of the
        // row.
        lineVisible = isVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int rowWidth = getMeasuredWidth();
        int rowHeight = getMeasuredHeight();
        if (lineVisible) {
            // The divider runs at y equal to the measured height, the bottom edge, from
            // lineMarginLeft to the width minus lineMarginRight.
            canvas.drawLine(lineMarginLeft, rowHeight, rowWidth - lineMarginRight, rowHeight, linePaint);
        }
    }
}
