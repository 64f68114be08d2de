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

    /**
     * 各界面实现的回调名不同，这里都是默认方法，界面只实现自己用的那个。
     * 内容每次变化时回调 onInputFocusChanged / onInputEmptyChanged / onValidityChanged /
     * onInputStateChanged（参数都是"是否为空"）；焦点变化回调 onFocusChange；
     * 点清除按钮回调 onInputClear / onClear / onInputClearClick / onClearRequested / onInputCleared / onClearClicked。
     */
    public interface LoginInputListener {
        default void onInputFocusChanged(LoginInputView inputView, boolean isEmpty) {
        }

        default void onInputEmptyChanged(LoginInputView inputView, boolean isEmpty) {
        }

        default void onValidityChanged(LoginInputView inputView, boolean isEmpty) {
        }

        default void onInputStateChanged(LoginInputView inputView, boolean isEmpty) {
        }

        default void onFocusChange(LoginInputView inputView, boolean hasFocus) {
        }

        default void onInputClear(LoginInputView inputView) {
        }

        default void onClear(LoginInputView inputView) {
        }

        default void onInputClearClick(LoginInputView inputView) {
        }

        default void onClearRequested(LoginInputView inputView) {
        }

        default void onInputCleared(LoginInputView inputView) {
        }

        default void onClearClicked(LoginInputView inputView) {
        }
    }

    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.maxLength, android.R.attr.inputType};

    private final EditText editText;
    private final TextView clearView;
    private LoginInputListener listener;
    private boolean formatting;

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
            int inputType = a.getInt(2, InputType.TYPE_NULL);
            if (inputType != InputType.TYPE_NULL) {
                editText.setInputType(inputType);
            }
            int maxLength = a.getInt(1, -1);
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
                    listener.onClear(LoginInputView.this);
                    listener.onInputClearClick(LoginInputView.this);
                    listener.onClearRequested(LoginInputView.this);
                    listener.onInputCleared(LoginInputView.this);
                    listener.onClearClicked(LoginInputView.this);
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
    public EditText getEditText() {
        return editText;
    }

    /**
     * 输入的文字
     */
    public String getInputText() {
        return editText.getText().toString();
    }

    public void setInputText(String text) {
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
            listener.onFocusChange(this, hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClearButton();
        boolean isEmpty = TextUtils.isEmpty(s);
        if (listener != null) {
            listener.onInputFocusChanged(this, isEmpty);
            listener.onInputEmptyChanged(this, isEmpty);
            listener.onValidityChanged(this, isEmpty);
            listener.onInputStateChanged(this, isEmpty);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 数字输入分组显示：138 0013 8000、123 456（调用方取值时去掉空格，长度上限已含空格）
        if (formatting || (editText.getInputType() & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_NUMBER) {
            return;
        }
        String digits = s.toString().replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || (i > 3 && (i - 3) % 4 == 0)) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        if (!grouped.toString().equals(s.toString())) {
            // 数字键盘的过滤器不收空格，分组时绕过过滤器
            InputFilter[] filters = s.getFilters();
            formatting = true;
            s.setFilters(new InputFilter[0]);
            s.replace(0, s.length(), grouped);
            s.setFilters(filters);
            formatting = false;
        }
    }
}
