/*
 * Edits a single line of text and returns it to the activity that started it. init reads the
 * title, default, minLength, max, isCanCancle and hint extras to set up the field, its length
 * limits and the save button. The save click trims the text, checks it against those rules and
 * hands it to finishWithResult, which returns it under COMMON_KEY with RESULT_OK. onHandBack for
 * method 8697 also ends in finishWithResult, and the input listener callbacks enable the save
 * button or clear the field.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.activity.login.view.LoginInputView;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.TxtLenWatcher;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * 单个内容编辑界面
 */
@ELayout(Layout = R.layout.single_edit_activity)
public class SingleEditActivity extends BelvoRiaBaseActivity implements View.OnClickListener, LoginInputView.LoginInputListener {

    @EWidget(id = R.id.et_nickname)
    private LoginInputView nicknameInput;
    @EWidget(id = R.id.btn_save)
    private Button saveButton;
    private TxtLenWatcher lengthWatcher;
    private String mNickName;
    /**
     * Default limits of 2 and 32. init replaces them with the minLength and max extras when those
     * are present.
     */
    private int minLength = 2;
    private int maxLength = 32;
    private String defaultValue;
    private String title = "";
    /**
     * Read from the isCanCancle extra. When true, the minimum-length check on save is skipped.
     */
    private boolean canCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        String titleStr = StringUtil.isEmpty(title) ? "" : title;
        defaultValue = intent.getStringExtra("default");
        // With no default value the save button starts disabled. onInputStateChanged later enables
        // or disables it.
        if (!StringUtil.isEmpty(defaultValue)) {
            nicknameInput.getEditText().setText(defaultValue);
        } else {
            saveButton.setEnabled(false);
        }
        minLength = intent.getIntExtra("minLength", minLength);
        maxLength = intent.getIntExtra("max", maxLength);
        canCancel = intent.getBooleanExtra("isCanCancle", false);
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle(titleStr);
        // The default hint is built from the final limits, so the defaults give the range 2~32. A
        // hint extra replaces it completely.
        String defHint = "请输入" + minLength + "~" + maxLength + "个字符";
        String hintStr = intent.getStringExtra("hint");
        hintStr = StringUtil.isEmpty(hintStr) ? defHint : hintStr;
        nicknameInput.getEditText().setHint(hintStr);
        nicknameInput.getEditText().setGravity(Gravity.CENTER);
        // maxLength is applied twice, as the input view's own limit and as the limit of the
        // TxtLenWatcher that String_length uses on save.
        nicknameInput.setMaxLength(maxLength);
        nicknameInput.getEditText().setSingleLine();
        nicknameInput.setOnLoginInputListener(this);
        lengthWatcher = new TxtLenWatcher(maxLength);
        nicknameInput.getEditText().addTextChangedListener(lengthWatcher);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                mNickName = nicknameInput.getEditText().getText().toString().trim();
                // An empty value is refused only when the title is exactly the friend remark-name
                // string. Other titles go on to the length check.
                if ("设置好友备注名".equals(title) && TextUtils.isEmpty(mNickName)) {
                    ToastUtil.showToast("备注名不能为空!");
                    return;
                } else {
                    // canCancel skips the minimum-length check, so empty text can be returned. The
                    // toast text follows the minLength and max extras.
                    if (!canCancel && lengthWatcher.String_length(mNickName) < minLength) {
                        // The length is measured by TxtLenWatcher.String_length. The character
                        // counts are derived from the limits: min 2 and max 32 give (2+1)/2 = 1
                        // and 32/2 = 16, so 1-16.
                        ToastUtil.showToast("昵称限制字符为" + minLength + "~" + maxLength + "个字符（即" + (minLength + 1) / 2 + "-" + maxLength / 2 + "个中文汉字）");
                        return;
                    }
                    // Every branch below calls finishWithResult, so any text that passes the
                    // checks is returned, changed or not.
                    if (!mNickName.equals(defaultValue)) {
                        if ("设置好友备注名".equals(title)) {
                            finishWithResult();
                        } else {
                            finishWithResult();
                        }
                    } else {
                        finishWithResult();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHandBack(Object bean, int method) {
        dismissProgress();
        ResponseInfo response = (ResponseInfo) bean;
        if (response != null) {
            switch (method) {
                // The data is parsed as an int, and both outcomes finish with the result. Empty
                // data is ignored, and non-numeric data is caught and logged, so the screen stays
                // open.
                case 8697:
                    if (response.getData() != null) {
                        try {
                            if (!TextUtils.isEmpty(response.getData().toString())) {
                                int code = Integer.parseInt(response.getData().toString());
                                if (code == 0) {
                                    finishWithResult();
                                } else {
                                    finishWithResult();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onException(int method, int statusCode, String errorCode, String errorMsg, String path) {
        super.onException(method, statusCode, errorCode, errorMsg, path);
        showToast(errorMsg);
    }

    public void finishWithResult() {
        // Reuses the launching intent, so the caller gets its own extras back together with
        // COMMON_KEY. mNickName is whatever onClick last set, or null if save was never pressed.
        Intent intent = getIntent();
        intent.putExtra("COMMON_KEY", mNickName);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onInputStateChanged(LoginInputView view, boolean imgPressed) {
        // The save button is enabled exactly when the input view reports imgPressed as false.
        saveButton.setEnabled(!imgPressed);
    }

    @Override
    public void onClearClicked(LoginInputView view) {
        nicknameInput.clearText();
    }
}
