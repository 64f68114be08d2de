/*
 * Builds a four-row, three-column numeric keypad as a GridLayout and collects the pressed
 * characters into an internal buffer. init turns the dp/sp defaults into pixels and lets XML
 * attributes override them. initView then creates, places and tags the twelve keys, sets the
 * delete icon, and applies the decimal-point and digit-order options. A press goes through
 * onClick, which maps the view's tag to a key and either appends that key's current text or
 * removes the last character, then passes the whole buffer to the registered
 * KeyboardClickListener. setNumRandom can relabel the digit keys, so appended values come from
 * each key's displayed text, not from its tag.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NumberKeyboardView extends GridLayout implements View.OnClickListener {

    /**
     * These defaults are in dp or sp. init converts them to pixels before any XML attribute can
     * replace them.
     */
    private static final int DEFAULT_TEXT_SIZE_DP = 20;//默认字体大小
    private static final float BORDER_WIDTH_DP = 0.5f;//默认边框宽度
    private static final String DEFAULT_BORDER_COLOR = "#cccccc";//默认边框颜色
    private static final String DEFAULT_TEXT_COLOR = "#000000";//默认字体颜色
    private static final String DEFAULT_ITEM_BACKGROUND_COLOR = "#ffffff";//默认item背景颜色
    private static final String DEFAULT_FUNCTION_BACKGROUND_COLOR = "#cccccc";//默认功能键背景颜色
    private static final String DEFAULT_PRESSED_COLOR = "#bfbfbf";//默认按下时的颜色
    private static final int DEFAULT_ITEM_HEIGHT_DP = 60;//默认item高度

    private int mBorderColor;//边框颜色
    private int itemBackgroundColor;//item背景颜色
    private int functionBackgroundColor;//功能键背景颜色
    private int pressedColor;//按下的背景颜色
    private int mItemHeight;//item高度
    private int textColor;//字体颜色
    private int textSize;//字体大小
    private int mBorderWidth;//边框宽度
    private int iconResId;//删除键图标的资源id
    /**
     * True by default. init replaces it only when nkvShowPoint is set in XML.
     */
    private boolean showPoint = true;//是否显示小数点
    private boolean randomNumber;//是否显示随机数字

    private Context mContext;
    private TextView key1;
    private TextView key2;
    private TextView key3;
    private TextView key4;
    private TextView key5;
    private TextView key6;
    private TextView key7;
    private TextView key8;
    private TextView key9;
    private TextView zeroKey;
    private TextView pointKey;
    private ImageView deleteButton;  //删除键

    /**
     * With a limit of 6, a press at buffer length 5 is accepted and a press at length 6 is
     * ignored. The decimal point counts toward the length.
     */
    private int maxInputLength = 0;  //最大输入长度 默认为0，表示不限制
    /**
     * Order matches key1 to key9 and then zeroKey in setNumText, so without shuffling the
     * bottom-middle key shows 0.
     */
    private final Integer[] digits = {1, 2, 3, 4, 5, 6, 7, 8, 9, 0};//默认显示的数字

    /**
     * Holds the characters typed so far. appendKeyText and deleteLast change it and report each
     * change to the listener as one full string.
     */
    private StringBuilder inputBuffer = new StringBuilder();  //输入buffer

    private KeyboardClickListener listener;

    /**
     * Builds the keys with default attributes.
     */
    public NumberKeyboardView(Context context) {
        super(context);
        mContext = context;
        init(context, null);
    }

    public NumberKeyboardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NumberKeyboardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        // Default margins are off, so the only gaps between keys are the border-width margins set
        // on each key.
        setUseDefaultMargins(false);
        setRowOrderPreserved(true);
        setColumnOrderPreserved(true);
        setRowCount(4);
        setColumnCount(3);
        setOrientation(GridLayout.HORIZONTAL);

        //设置默认的参数
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The casts truncate. At density 2.0 the 0.5dp border becomes 1px and the 60dp height
        // becomes 120px, while at density 1.0 the border becomes 0px.
        mBorderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_WIDTH_DP,
                displayMetrics);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_ITEM_HEIGHT_DP, displayMetrics);
        // The size is in sp, so it follows the user's font scale. It is stored as pixels and later
        // applied with COMPLEX_UNIT_PX.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                DEFAULT_TEXT_SIZE_DP, displayMetrics);

        //设置自定义的参数
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.NumberKeyboardView);
        textSize = typedArray.getDimensionPixelSize(R.styleable.NumberKeyboardView_nkvTextSize, textSize);
        textColor = typedArray.getColor(R.styleable.NumberKeyboardView_nkvTextColor,
                Color.parseColor(DEFAULT_TEXT_COLOR));
        mBorderColor = typedArray.getColor(R.styleable.NumberKeyboardView_nkvBorderColor,
                Color.parseColor(DEFAULT_BORDER_COLOR));
        mBorderWidth = typedArray.getDimensionPixelSize(R.styleable.NumberKeyboardView_nkvBorderWidth,
                mBorderWidth);
        iconResId = typedArray.getResourceId(R.styleable.NumberKeyboardView_nkvDeleteIcon, R.drawable.icon_num_back);
        itemBackgroundColor = typedArray.getColor(R.styleable.NumberKeyboardView_nkvItemBackground,
                Color.parseColor(DEFAULT_ITEM_BACKGROUND_COLOR));
        functionBackgroundColor = typedArray.getColor(R.styleable.NumberKeyboardView_nkvFunctionBackground, Color.parseColor(DEFAULT_FUNCTION_BACKGROUND_COLOR));
        pressedColor = typedArray.getColor(R.styleable.NumberKeyboardView_nkvPressedColor, Color.parseColor(DEFAULT_PRESSED_COLOR));
        showPoint = typedArray.getBoolean(R.styleable.NumberKeyboardView_nkvShowPoint, showPoint);
        randomNumber = typedArray.getBoolean(R.styleable.NumberKeyboardView_nkvRandom, randomNumber);
        mItemHeight = typedArray.getDimensionPixelSize(R.styleable.NumberKeyboardView_nkvItemHeight, mItemHeight);
        // Recycling releases the TypedArray, so it must come after the last read.
        typedArray.recycle();

        // initView uses every field set above, so it must run last.
        initView();
    }

    private void initView() {
        // The grid is painted in the border color and padded by the border width. The padding and
        // the key margins leave gaps that show this color as the outer frame and the dividing
        // lines.
        setBackgroundColor(mBorderColor);
        setPadding(
                mBorderWidth,
                mBorderWidth,
                mBorderWidth,
                mBorderWidth);

        // Only columns 0 and 1 get a right margin, and only rows 1 to 3 get a top margin. Each
        // inner line is therefore drawn once, and the outer edges come from the padding alone.
        key1 = createKey(0, 0, mBorderWidth, 0);
        key2 = createKey(0, 1, mBorderWidth, 0);
        key3 = createKey(0, 2, 0, 0);

        key4 = createKey(1, 0, mBorderWidth, mBorderWidth);
        key5 = createKey(1, 1, mBorderWidth, mBorderWidth);
        key6 = createKey(1, 2, 0, mBorderWidth);

        key7 = createKey(2, 0, mBorderWidth, mBorderWidth);
        key8 = createKey(2, 1, mBorderWidth, mBorderWidth);
        key9 = createKey(2, 2, 0, mBorderWidth);

        // The point key takes the function background, like the delete key, rather than the digit
        // background.
        pointKey = createKeyWithBackground(3, 0, mBorderWidth, mBorderWidth, functionBackgroundColor);
        zeroKey = createKey(3, 1, mBorderWidth, mBorderWidth);
        deleteButton = createDeleteButton(3, 2, 0, mBorderWidth);

        // Positions come from each key's rowSpec and columnSpec. The add order here matches the
        // row-major layout.
        addView(key1);
        addView(key2);
        addView(key3);

        addView(key4);
        addView(key5);
        addView(key6);

        addView(key7);
        addView(key8);
        addView(key9);

        addView(pointKey);
        addView(zeroKey);
        addView(deleteButton);

        // onClick switches on these tags: 1 to 9 are the first nine positions, 10 is the
        // bottom-middle digit, 11 is the point and 12 is delete.
        key1.setTag(1);
        key1.setOnClickListener(this);
        key2.setTag(2);
        key2.setOnClickListener(this);
        key3.setTag(3);
        key3.setOnClickListener(this);
        key4.setTag(4);
        key4.setOnClickListener(this);
        key5.setTag(5);
        key5.setOnClickListener(this);
        key6.setTag(6);
        key6.setOnClickListener(this);
        key7.setTag(7);
        key7.setOnClickListener(this);
        key8.setTag(8);
        key8.setOnClickListener(this);
        key9.setTag(9);
        key9.setOnClickListener(this);
        zeroKey.setTag(10);
        zeroKey.setOnClickListener(this);
        pointKey.setTag(11);
        pointKey.setOnClickListener(this);
        deleteButton.setTag(12);
        deleteButton.setOnClickListener(this);

        deleteButton.setImageResource(iconResId);
        // Both calls need the keys created above. setNumRandom writes the label of all ten digit
        // keys.
        setShowPoint(showPoint);//是否显示小数点
        setNumRandom(randomNumber);//设置数字的随机排序
    }

    /**
     * 设置按键数字
     *
     * @param data  要显示的数字列表,注：必须把digits.length个数字全部传进来，对应设置
     */
    private void setNumText(List<Integer> data) {
        // Index 9 goes to the bottom-middle key. A list shorter than ten throws
        // IndexOutOfBoundsException here.
        key1.setText(data.get(0) + "");
        key2.setText(data.get(1) + "");
        key3.setText(data.get(2) + "");
        key4.setText(data.get(3) + "");
        key5.setText(data.get(4) + "");
        key6.setText(data.get(5) + "");
        key7.setText(data.get(6) + "");
        key8.setText(data.get(7) + "");
        key9.setText(data.get(8) + "");
        zeroKey.setText(data.get(9) + "");
    }

    /**
     * 设置是否显示小数点
     */
    public void setShowPoint(boolean showPoint) {
        // When hidden, the key keeps its place with empty text and stays unclickable, so the grid
        // keeps its shape and no click reaches onClick.
        if (showPoint) {
            pointKey.setClickable(true);
            pointKey.setText(".");
        } else {
            pointKey.setText("");
            pointKey.setClickable(false);
        }
    }

    /**
     * 设置是否随机显示数字
     */
    public void setNumRandom(boolean random) {
        // Arrays.asList is backed by the digits array, so shuffling it directly would reorder the
        // field. Shuffling a copy keeps digits in 1..9, 0 order for later non-random calls.
        List<Integer> data = Arrays.asList(digits);
        if (random) {
            List<Integer> newData = new ArrayList<>();
            newData.addAll(data);
            // For example, if the shuffle puts 7 first, key1 shows 7 and pressing it appends "7".
            Collections.shuffle(newData);
            setNumText(newData);
        } else {
            setNumText(data);
        }
    }

    /**
     * 创建数字的按键
     */
    private TextView createKey(int row, int column, int rightMargin, int topMargin) {
        // Digit keys use the item background color.
        return createKeyWithBackground(row, column, rightMargin, topMargin, itemBackgroundColor);
    }

    /**
     * 创建有背景色的数字
     */
    private TextView createKeyWithBackground(int row, int column, int rightMargin, int topMargin, int bgColor) {
        TextView key = new TextView(mContext);
        GridLayout.LayoutParams layoutParams = createLayoutParams(row, column, rightMargin, topMargin);
        key.setLayoutParams(layoutParams);
        // The state drawable switches to pressedColor while the key is held. The text size is
        // already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid scaling it twice.
        key.setBackgroundDrawable(createStateDrawable(bgColor, pressedColor));
        key.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        key.setTextColor(textColor);
        key.setGravity(Gravity.CENTER);
        key.setClickable(true);
        return key;
    }

    /**
     * 创建删除按钮
     */
    private ImageView createDeleteButton(int row, int column, int rightMargin, int topMargin) {
        ImageView deleteKey = new ImageView(mContext);
        LayoutParams layoutParams = createLayoutParams(row, column, rightMargin, topMargin);
        deleteKey.setLayoutParams(layoutParams);
        deleteKey.setBackgroundDrawable(createStateDrawable(functionBackgroundColor, pressedColor));
        // CENTER draws the icon at its own size in the middle of the cell.
        deleteKey.setScaleType(ImageView.ScaleType.CENTER);
        deleteKey.setClickable(true);
        return deleteKey;
    }

    /**
     * 根据行列创建layoutParams对象
     */
    private GridLayout.LayoutParams createLayoutParams(int row, int column, int rightMargin, int topMargin) {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        // Width 0 with a column weight of 1 makes the three columns split the available width
        // equally. Every row gets the same fixed item height.
        params.width = 0;
        params.height = mItemHeight;
        params.rightMargin = rightMargin;
        params.topMargin = topMargin;
        params.rowSpec = GridLayout.spec(row);
        params.columnSpec = GridLayout.spec(column, 1, 1f);
        return params;
    }

    /**
     * 根据两种状态颜色创建StateListDrawable
     */
    private StateListDrawable createStateDrawable(int color, int pressedColor) {
        ColorDrawable normalDrawable = new ColorDrawable(color);
        ColorDrawable pressedDrawable = new ColorDrawable(pressedColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the pressed entry must be added
        // before the normal one.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected,
                -android.R.attr.state_pressed}, normalDrawable);
        return stateListDrawable;
    }

    @Override
    public void onClick(View v) {
        // The tag was stored as an Integer and is parsed back from its string form. A value
        // outside 1 to 12 matches no case and does nothing.
        int tag = Integer.parseInt(v.getTag().toString());
        switch (tag) {
            case 1:
                appendKeyText(key1);
                break;
            case 2:
                appendKeyText(key2);
                break;
            case 3:
                appendKeyText(key3);
                break;
            case 4:
                appendKeyText(key4);
                break;
            case 5:
                appendKeyText(key5);
                break;
            case 6:
                appendKeyText(key6);
                break;
            case 7:
                appendKeyText(key7);
                break;
            case 8:
                appendKeyText(key8);
                break;
            case 9:
                appendKeyText(key9);
                break;
            case 10: // zero key
                appendKeyText(zeroKey);
                break;
            case 11: // point key
                appendKeyText(pointKey);
                break;
            case 12:// delete key
                deleteLast();
                break;
        }
    }

    private void appendKeyText(TextView key) {
        // Trimming keeps whitespace out of the buffer. An empty label, such as the hidden point
        // key, appends nothing.
        String value = key.getText().toString().trim();
        // Nothing is appended when no listener is registered or when the limit is reached. A limit
        // of 0 means unlimited, and a negative limit blocks every append.
        if (listener != null && (maxInputLength == 0 || inputBuffer.length() < maxInputLength)) {
            inputBuffer.append(value);
            listener.onClick(inputBuffer.toString());
        }
    }

    /**
     * 删除最后一个字符
     */
    private void deleteLast() {
        // On an empty buffer nothing changes and no callback fires. The deletion itself happens
        // even without a listener.
        if (inputBuffer != null && inputBuffer.length() > 0) {
            inputBuffer.deleteCharAt(inputBuffer.length() - 1);
            if (listener != null) {
                listener.onClick(inputBuffer.toString());
            }
        }
    }

    /**
     * 清空buffer
     */
    public void clear() {
        // The listener is not called here. The next key press starts from an empty string.
        inputBuffer = new StringBuilder();
    }

    public void setOnItemClickListener(KeyboardClickListener listener) {
        this.listener = listener;
    }

    /**
     * 0 removes the limit. Any positive value caps the buffer length checked in appendKeyText.
     */
    public void setInputMaxLength(int maxLength) {
        this.maxInputLength = maxLength;
    }

    public interface KeyboardClickListener {
        /**
         * Receives the whole buffer after each append or deletion, for example "12." after
         * pressing 1, 2 and the point.
         */
        void onClick(String numberChar);
    }
}
