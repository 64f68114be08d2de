/*
 * Builds a form row with a left label, an optional red marker, two radio buttons in one RadioGroup
 * and two divider lines, all inflated from one layout into this RelativeLayout. The constructor
 * inflates the layout first and then applies the XML attributes, because every attribute is
 * written into child views that initView looks up. Selection changes go from the RadioGroup to
 * onCheckedChanged, which passes them to the one OnRadioSelectListener set through setLabels or
 * setCallbackListener. The colours read at construction are kept in fields so that setEnabled can
 * grey the texts and later restore them.
 */
package com.raldefen.onlinefinance.ui.activity.investigate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

public class RadioGroupView extends RelativeLayout implements
        RadioGroup.OnCheckedChangeListener{

    private RadioButton rb1;
    private RadioButton rb2;
    private RadioGroup radioGroup;
    private TextView leftText,leftRedMark;
    private OnRadioSelectListener callbackListener;
    private View dashLine;
    private View fullLine;
    private RelativeLayout rootLayout;
    /**
     * Colours applied in the constructor. setEnabled(true) writes these back, so a colour set
     * directly on a child afterwards is overwritten when the view is re-enabled.
     */
    private int leftColor, rb1Color, rb2Color;

    public RadioGroupView(Context context) {
        this(context, null);
    }

    public RadioGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioGroupView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        // Must come first: leftText, rb1, rb2 and the lines are null until initView assigns them.
        initView(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadioGroupView);
        //获取自定义属性和默认值
        String lText = typedArray.getString(R.styleable.RadioGroupView_rgvText);
        String lText1 = typedArray.getString(R.styleable.RadioGroupView_rgvText1);
        String lText2 = typedArray.getString(R.styleable.RadioGroupView_rgvText2);

        boolean checked1 = typedArray.getBoolean(R.styleable.RadioGroupView_rgvChecked1, false);
        boolean checked2 = typedArray.getBoolean(R.styleable.RadioGroupView_rgvChecked2, false);

        // getDimension returns pixels and the sizes are applied with COMPLEX_UNIT_PX, so the
        // fallbacks mean 14 px and 16 px, not sp.
        float textSize = typedArray.getDimension(R.styleable.RadioGroupView_rgvTextSize, 14);
        float textSize1 = typedArray.getDimension(R.styleable.RadioGroupView_rgvTextSize1,16);
        float textSize2 = typedArray.getDimension(R.styleable.RadioGroupView_rgvTextSize2,16);


        // These fallbacks are opaque ARGB values, used only when the attribute is absent from the
        // XML.
        int color = typedArray.getColor(R.styleable.RadioGroupView_rgvColor,0xff323232);
        int color1 = typedArray.getColor(R.styleable.RadioGroupView_rgvColor1,0xff000000);
        int color2 = typedArray.getColor(R.styleable.RadioGroupView_rgvColor2,0xff000000);


        boolean leftred = typedArray.getBoolean(R.styleable.RadioGroupView_rgvLeftRed,false);
        boolean dashline = typedArray.getBoolean(R.styleable.RadioGroupView_rgvDashLine,true);
        boolean fullline = typedArray.getBoolean(R.styleable.RadioGroupView_rgvFullLine,false);

        // A missing text attribute leaves the text from the layout in place.
        if(lText != null){
            leftText.setText(lText);
        }

        if (lText1 != null){
            rb1.setText(lText1);
        }

        if (lText2 != null){
            rb2.setText(lText2);
        }

        // Checking a button here fires onCheckedChanged, but callbackListener is still null, so no
        // callback runs. If both flags are true, rb2 is checked second and the RadioGroup unchecks
        // rb1, so rb2 ends selected.
        if(checked1){
            rb1.setChecked(checked1);
        }

        if (checked2){
            rb2.setChecked(checked2);
        }


        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        rb1.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize1);
        rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize2);

        leftText.setTextColor(color);
        rb1.setTextColor(color1);
        rb2.setTextColor(color2);
        leftColor = color;
        rb1Color = color1;
        rb2Color = color2;

        // INVISIBLE keeps the marker's space so the label does not shift, while the lines use GONE
        // and give up their space.
        leftRedMark.setVisibility(leftred? VISIBLE:INVISIBLE);
        dashLine.setVisibility(dashline ? VISIBLE:GONE);
        fullLine.setVisibility(fullline ? VISIBLE:GONE);

        //recycle
        typedArray.recycle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling greys the label and both buttons with color_CCCCCC. Enabling puts back the
        // three colours captured in the constructor.
        super.setEnabled(enabled);
        if(rb1 != null){
            rb1.setEnabled(enabled);
        }
        if(rb2 != null){
            rb2.setEnabled(enabled);
        }
        if(radioGroup != null){
            radioGroup.setEnabled(enabled);
        }

        if(!enabled){
            leftText.setTextColor(this.getResources().getColor(R.color.color_CCCCCC));
            rb1.setTextColor(this.getResources().getColor(R.color.color_CCCCCC));
            rb2.setTextColor(this.getResources().getColor(R.color.color_CCCCCC));
        } else {
            leftText.setTextColor(leftColor);
            rb1.setTextColor(rb1Color);
            rb2.setTextColor(rb2Color);
        }
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.view_radiogroup, this);
        rootLayout = (RelativeLayout)view.findViewById(R.id.rl_radiogroup);
        leftText = (TextView)view.findViewById(R.id.tvLeftText);
        leftRedMark = (TextView)view.findViewById(R.id.tvleftRed);
        dashLine = (View)view.findViewById(R.id.dashLine);
        fullLine = (View)view.findViewById(R.id.fullLine);
        rb1 = (RadioButton)view.findViewById(R.id.rb1);
        rb2 = (RadioButton)view.findViewById(R.id.rb2);
        radioGroup = (RadioGroup)view.findViewById(R.id.rGp);
        // This view is the group's only listener, so every checked change, including changes made
        // in code, passes through onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(this);

        // This goes to the override at the end of the class, which paints rootLayout. That field
        // is assigned a few lines above, so this call must stay after the lookups.
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Replaces the listener on each call, so passing null stops all callbacks.
     */
    public void setLabels(String lText,String rText1,String rText2 , OnRadioSelectListener callback){
        leftText.setText(lText);
        rb1.setText(rText1);
        rb2.setText(rText2);
        callbackListener = callback;
    }

    public void setLeftText(String lText){
        leftText.setText(lText);
    }
    /**
     * 设置默认选中
     *
     * @param checked
     *            true选中第一个单选框；false选中第二个单选框
     */
    public void setDefaultChecked(boolean checked) {
        // Checking from code notifies the current listener in the same way as a tap does.
        if (checked) {
            rb1.setChecked(true);
        } else {
            rb2.setChecked(true);
        }
    }

    public void clearChecked() {
        rb1.setChecked(false);
        rb2.setChecked(false);
        // clearCheck reports id -1 to onCheckedChanged. That falls into the default branch, so
        // clearing fires no callback.
        radioGroup.clearCheck();
    }

    public RadioButton getRb2() {
        return rb2;
    }

    /**
     * Only swaps the field; the button in the layout stays where it is. Later calls such as
     * setDefaultChecked and setEnabled then act on the replacement.
     */
    public void setRb2(RadioButton rb2) {
        this.rb2 = rb2;
    }

    public RadioButton getRb1() {
        return rb1;
    }

    public void setRb1(RadioButton rb1) {
        this.rb1 = rb1;
    }

    public void setCallbackListener(OnRadioSelectListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    /**
     * 选项选择监听
     */
    public interface OnRadioSelectListener {
        /**
         * 选中了第一个单选框接口
         */
        public void onRb1Checked(View view);

        /**
         * 选中了第二个单选框接口
         */
        public void onRb2Checked(View view);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
        // The listener receives this compound view rather than the inner RadioGroup, so a caller
        // can tell which row fired.
        switch (radioButtonId) {
            case R.id.rb1:
                if (callbackListener != null)
                    callbackListener.onRb1Checked(this);
                break;
            case R.id.rb2:
                if (callbackListener != null)
                    callbackListener.onRb2Checked(this);
                break;
            default:
                break;
        }
    }

    /**
     * Expects a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setDashLineVisble(int visble){
        dashLine.setVisibility(visble);
    }

    /**
     * The colour goes to the inflated root layout instead of to this outer view.
     */
    @Override
    public void setBackgroundColor(int color){
        rootLayout.setBackgroundColor(color);
    }
}
