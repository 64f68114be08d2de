/*
 * Hosts a checkbox beside a label whose text can hold clickable spans. The AttributeSet
 * constructor applies the initial checked state and an optional left drawable. setAgreement must
 * run before addSpan, because it creates the SpannableString that addSpan adds to. The checked
 * state is always read from the CheckBox itself.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

/**
 * 带有可以点击文字的CheckBox
 */
public class CheckBoxViewTwo extends LinearLayout {

    private TextView agreementView;
    private CheckBox mCheckBox;
    private SpannableString spannable;
    private Context mContext;

    public CheckBoxViewTwo(Context context) {
        super(context);
        mContext = context;
    }

    public CheckBoxViewTwo(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflating with no parent and then calling addView means the layout root's layout_
        // attributes from XML are not applied.
        View checkBoxView = LayoutInflater.from(context).inflate(R.layout.view_checkbox_two, null);
        mCheckBox = (CheckBox) checkBoxView.findViewById(R.id.checkBox);
        agreementView = (TextView) checkBoxView.findViewById(R.id.tvAgreement);
        addView(checkBoxView);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxViewTwo);
        boolean isChecked = typedArray.getBoolean(R.styleable.CheckBoxViewTwo_cbv2Checked, false);
        int srcRes = typedArray.getResourceId(R.styleable.CheckBoxViewTwo_cbv2Src, 0);
        // A resource id of 0 means the attribute was absent, so no left drawable is set.
        if (srcRes != 0) {
            mCheckBox.setCompoundDrawablesWithIntrinsicBounds(srcRes, 0, 0, 0);
        }
        mCheckBox.setChecked(isChecked);
        typedArray.recycle();
    }

    /**
     * agreementName is a string resource id. start and end are character offsets into it, with end
     * exclusive: start 2 and end 6 make characters 2 to 5 toggle the box when tapped.
     */
    public void setAgreement(int agreementName, int textSize, int start, int end) {
        spannable = new SpannableString(mContext.getString(agreementName));
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // This range is painted in color_ABABAB with no underline, overriding the link
                // colour set below.
                ds.setColor(mContext.getResources().getColor(R.color.color_ABABAB));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                mCheckBox.setChecked(!mCheckBox.isChecked());
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        agreementView.setText(spannable);
        agreementView.setLinkTextColor(getResources().getColor(R.color.color_13ABE8));
        agreementView.setAutoLinkMask(Linkify.ALL);
        // LinkMovementMethod routes taps on the text to the spans' onClick. Without it the spans
        // are drawn but inert.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Adds a further clickable range to the text built by setAgreement and sets it again so it is
     * shown. The link colour changes to color_49BACA for spans that don't paint their own.
     */
    public void addSpan(int start, int end, int flags, ClickableSpan clickableSpan) {
        spannable.setSpan(clickableSpan, start, end, flags);
        agreementView.setText(spannable);
        agreementView.setLinkTextColor(getResources().getColor(R.color.color_49BACA));
        agreementView.setAutoLinkMask(Linkify.ALL);
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mCheckBox.setOnCheckedChangeListener(listener);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public void setChecked(boolean create) {
        mCheckBox.setChecked(create);
    }
}
