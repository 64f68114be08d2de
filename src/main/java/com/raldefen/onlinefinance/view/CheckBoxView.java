/*
 * Wraps a checkbox, an agreement label and a pointer view from a layout, configured from XML
 * attributes and reporting through one OnCheckBoxViewCallback. The checkbox state is mirrored in
 * the isChecked field, which the checkbox listener, setChecked and setData all update. Only the
 * AttributeSet constructor inflates the layout, and only outside edit mode. Otherwise the child
 * fields stay null, so setters must be used only on instances inflated from XML at run time.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

public class CheckBoxView extends LinearLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private CheckBox mCheckBox;
    private TextView agreementView;
    private TextView pointerView;
    private OnCheckBoxViewCallback callback;
    private boolean isChecked;

    public CheckBoxView(Context context) {
        super(context);
    }

    public CheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // With attachToRoot true the layout's children go straight into this LinearLayout, and the
        // returned view is this container.
        View checkBoxView = LayoutInflater.from(context).inflate(R.layout.view_checkbox, this, true);
        mCheckBox = (CheckBox) checkBoxView.findViewById(R.id.checkBox);
        agreementView = (TextView) checkBoxView.findViewById(R.id.tvAgreement);
        pointerView = (TextView) checkBoxView.findViewById(R.id.tvPointer);

        // The listener is attached before setChecked below, so a box checked in XML passes through
        // onCheckedChanged during init. The callback is still null then, so only the field
        // changes.
        mCheckBox.setOnCheckedChangeListener(this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxView);
        String checkBoxText = typedArray.getString(R.styleable.CheckBoxView_cbvCheckText);
        String agreementText = typedArray.getString(R.styleable.CheckBoxView_cbvAgreementText);
        boolean checked = typedArray.getBoolean(R.styleable.CheckBoxView_cbvChecked, false);
        boolean shown = typedArray.getBoolean(R.styleable.CheckBoxView_cbvAgreementShown, false);
        int checkBoxColor = typedArray.getColor(R.styleable.CheckBoxView_cbvCheckColor,
                getResources().getColor(R.color.color_ABABAB));

        if (checkBoxText != null) {
            mCheckBox.setText(checkBoxText);
        }
        // The agreement label gets text, visibility and a click listener only when text is
        // supplied.
        if (agreementText != null) {
            agreementView.setText(agreementText);
            agreementView.setVisibility(VISIBLE);
            agreementView.setOnClickListener(this);
        }
        mCheckBox.setTextColor(checkBoxColor);
        mCheckBox.setChecked(checked);
        isChecked = checked;
        pointerView.setVisibility(shown ? VISIBLE : GONE);
        typedArray.recycle();
    }

    /**
     * The value is used directly as an sp size for both labels.
     */
    public void setTextSize(int dimens) {
        agreementView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimens);
        mCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimens);
    }

    public void setTexts(String check, String agreement) {
        if (check != null) {
            mCheckBox.setText(check);
        }
        if (agreement != null) {
            agreementView.setText(agreement);
            agreementView.setVisibility(VISIBLE);
            agreementView.setOnClickListener(this);
        }
    }

    /**
     * Unlike setTexts, this adds no click listener, turns clickability off and applies the
     * color_575757 colour list.
     */
    public void setAgreementUnclickable(String agrement){
        agreementView.setText(agrement);
        agreementView.setVisibility(VISIBLE);
        agreementView.setClickable(false);
        agreementView.setTextColor(getResources().getColorStateList(R.color.color_575757));
    }


    /**
     * A null text argument leaves that label's current text unchanged.
     */
    public void setData(String check, String agreement, boolean checked) {
        mCheckBox.setChecked(checked);
        isChecked = checked;
        setTexts(check, agreement);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.isChecked = isChecked;
        if (callback != null) {
            callback.onCheckChanged(isChecked);
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void onClick(View v) {
        // Only the agreement label registers this object as its click listener, so v is that label
        // here.
        if (callback != null) {
            callback.onAgreementClick(v);
        }
    }

    public void setCheckBoxViewCallback(OnCheckBoxViewCallback callback) {
        this.callback = callback;
    }

    public interface OnCheckBoxViewCallback {
        void onCheckChanged(boolean isChecked);

        void onAgreementClick(View agreementView);
    }

    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
        isChecked = checked;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mCheckBox.setEnabled(enabled);
        agreementView.setEnabled(enabled);
    }

    public CheckBox getmCheckBox() {
        return mCheckBox;
    }
}
