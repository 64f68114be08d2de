/*
 * Builds a key/value row with a dashed divider entirely in code, without a layout file. Each
 * constructor goes through init, which reads optional XML attributes for the key, the value and
 * divider visibility. initView then creates and positions the three child views and applies those
 * values. setKey, setValue and setLineVisible change the same children afterwards.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.Tools;

/***
 * 账单详情 键值对
 */
public class BillDetailsItem extends RelativeLayout {
    /**
     * Fixed ids let the RelativeLayout rules in initView place the value right of the key and the
     * divider below the value. Being static, every instance gives its children these same ids.
     */
    public static final int KEY_VIEW_ID = 0x110;
    public static final int VALUE_VIEW_ID = 0x112;
    private TextView keyView;
    private TextView valueView;
    private View lineView;
    private Context mContext;
    private String mValue;
    private String keyText;
    /**
     * Defaults to true, so a row built in code, or from XML without the attribute, shows its
     * divider.
     */
    private boolean visible = true;
    public BillDetailsItem(Context context) {
        super(context);
        init(context, null);
    }

    public BillDetailsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BillDetailsItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        // The single-argument constructor passes null here, so keyText and mValue stay null and
        // both labels start empty.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BillDetailsItem);
            keyText = a.getString(R.styleable.BillDetailsItem_billItemKey);
            mValue = a.getString(R.styleable.BillDetailsItem_billItemValue);
            visible = a.getBoolean(R.styleable.BillDetailsItem_billItemLineVisible, true);
            a.recycle();
        }
        initView();
    }

    private void initView() {

        keyView = new TextView(mContext);
        LayoutParams keyParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        keyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        keyParams.rightMargin = Tools.dip2px(11);
        keyParams.leftMargin=Tools.dip2px(4);
        keyView.setId(KEY_VIEW_ID);
        // The minimum width makes values on rows with short keys start at the same horizontal
        // offset.
        keyView.setMinWidth(Tools.dip2px(75));
        keyView.setLayoutParams(keyParams);
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        keyView.setTextColor(Color.parseColor("#828282"));

        valueView = new TextView(mContext);
        LayoutParams valueParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        valueParams.addRule(RelativeLayout.RIGHT_OF, KEY_VIEW_ID);
        // ALIGN_TOP keeps the value's first line level with the key when the value wraps, and its
        // bottom margin sets the gap above the divider.
        valueParams.addRule(ALIGN_TOP, KEY_VIEW_ID);
        valueParams.bottomMargin = Tools.dip2px(11);
        valueView.setId(VALUE_VIEW_ID);
        valueView.setLayoutParams(valueParams);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        valueView.setTextColor(Color.parseColor("#404040"));

        lineView = new View(mContext);
        LayoutParams divisionParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The divider hangs below the value, not the key, so a multi-line value pushes it down.
        // Its height of 5 is raw pixels, overriding the MATCH_PARENT passed above.
        divisionParam.addRule(RelativeLayout.BELOW, VALUE_VIEW_ID);
        divisionParam.height = 5;
        lineView.setLayoutParams(divisionParam);


        lineView.setBackgroundResource(R.drawable.line_dashed);
        // 关闭硬件加速器，虚线才有效果
        lineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        addView(keyView);
        addView(valueView);
        addView(lineView);
        keyView.setText(keyText);
        valueView.setText(mValue);
        // Reusing setLineVisible gives the XML attribute and later calls the same visibility
        // logic.
        setLineVisible(visible);
    }

    public void setKey(String key) {
        keyView.setText(key);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public void setLineVisible(boolean visible) {
        if (visible) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE also removes the divider's 5 px from the row height.
            lineView.setVisibility(View.GONE);
        }
    }
}
