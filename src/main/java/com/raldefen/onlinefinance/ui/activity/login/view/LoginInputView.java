package com.raldefen.onlinefinance.ui.activity.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 登录/注册用的输入框：一个输入框加一个清除按钮（有焦点且有内容时显示）。
 * 布局里的 android:hint、android:inputType、android:maxLength 交给内部输入框。
 */
public class LoginInputView extends LinearLayout implements View.OnFocusChangeListener, TextWatcher {

    public interface LoginInputListener {
        void onInputFocusChanged(LoginInputView inputView, boolean hasFocus);

        void onInputClear(LoginInputView inputView);
    }

    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType, android.R.attr.maxLength};

    private final EditText editText;
    private final TextView clearView;
    private LoginInputListener listener;

    public LoginInputView(Context context) {
        this(context, null);
    }

    public LoginInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setSingleLine(true);
        editText.setTextSize(15);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clearView = new TextView(context);
        clearView.setText("×");
        clearView.setTextSize(18);
        clearView.setTextColor(Color.parseColor("#FF999999"));
        clearView.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        clearView.setPadding(pad, 0, pad, 0);
        clearView.setVisibility(GONE);
        addView(clearView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            CharSequence hint = a.getText(0);
            if (hint != null) {
                editText.setHint(hint);
            }
            int inputType = a.getInt(1, InputType.TYPE_NULL);
            if (inputType != InputType.TYPE_NULL) {
                editText.setInputType(inputType);
            }
            int maxLength = a.getInt(2, -1);
            if (maxLength > 0) {
                setMaxLength(maxLength);
            }
            a.recycle();
        }
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInputClear(LoginInputView.this);
                } else {
                    clearText();
                }
            }
        });
    }

    public void setOnLoginInputListener(LoginInputListener listener) {
        this.listener = listener;
    }

    /**
     * 内部输入框
     */
    public EditText getEdtRegisterPhone() {
        return editText;
    }

    /**
     * 输入的文字
     */
    public String getEditRegisterPhone() {
        return editText.getText().toString();
    }

    public void setEditRegisterPhone(String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    public void clearText() {
        editText.setText("");
    }

    public void setMaxLength(int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * 结束输入：清除焦点并隐藏清除按钮
     */
    public void finishInput() {
        editText.clearFocus();
        clearView.setVisibility(GONE);
    }

    private void updateClearButton() {
        clearView.setVisibility(editText.hasFocus() && !TextUtils.isEmpty(editText.getText()) ? VISIBLE : GONE);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateClearButton();
        if (listener != null) {
            listener.onInputFocusChanged(this, hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClearButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
