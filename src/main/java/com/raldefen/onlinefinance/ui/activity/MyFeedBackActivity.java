/*
 * Collects user feedback under two tabs, problem (type 1) and suggestion (type 2). Each tab keeps
 * its own draft, and the edit text is swapped whenever the radio selection changes. Submitting
 * requires trimmed, non-blank text and a network connection; it then shows progress and sends the
 * content and type through UserDataController. A success clears the field and the active tab's
 * draft, and any exception dismisses progress and shows a toast.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.controller_cg.UserDataController;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;

/**
 * 意见反馈
 *
 */
public class MyFeedBackActivity extends BelvoRiaBaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    private EditText contentEdit;
    private TextView countView;
    private Button submitButton;
    private RadioGroup typeGroup;
    private RadioButton problemRadio, suggestRadio;

    private UserDataController feedbackController;
    /**
     * Sent as the feedback type; init's setChecked call makes onCheckedChanged confirm it and set
     * the matching hint and colours.
     */
    private int mType = 1;//默认1问题反馈 2功能建议
    /**
     * Each draft holds a tab's text while the other tab is showing.
     */
    private String problemDraft = "";//问题反馈草稿
    private String suggestDraft = "";//功能建议草稿

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_feed_back_layout);
        feedbackController = new UserDataController(this.mediatorName);
        init();
    }

    @Override
    public void onHandBack(final Object result, int methodId) {
        // Progress is dismissed for every method id before the switch.
        dismissProgress();
        switch (methodId) {
            case 17006:
                ToastUtil.showToast("谢谢您的宝贵意见");
                contentEdit.setText("");
                if (mType == 1) { //清空草稿
                    // Clearing the active tab's stored draft stops an old copy of the submitted
                    // text from coming back after switching tabs and returning.
                    problemDraft = "";
                } else {
                    suggestDraft = "";
                }
                break;
        }
    }

    @Override
    public void onException(int taskId, int methodId, String errorCode, String errorMessage) {
        super.onException(taskId, methodId, errorCode, errorMessage);
        dismissProgress();
        // The toast shows the errorCode argument, with fixed text as the fallback when it is null.
        ToastUtil.showToast(errorCode == null ? "请求失败" : errorCode);
    }

    private void init() {
        contentEdit = (EditText) findViewById(R.id.edtContent);
        countView = (TextView) findViewById(R.id.tvInputCount);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        typeGroup = (RadioGroup) findViewById(R.id.rgTab);
        problemRadio = (RadioButton) findViewById(R.id.rbProblem);
        suggestRadio = (RadioButton) findViewById(R.id.rbSuggest);
        contentEdit.addTextChangedListener(mTextWatcher);
        submitButton.setOnClickListener(this);
        typeGroup.setOnCheckedChangeListener(this);
        // Checking the first tab fires onCheckedChanged, which sets type 1, the hint and the
        // colours while both drafts are still empty.
        problemRadio.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Whitespace-only input counts as empty and gets a tab-specific prompt, with no
                // request sent.
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    if (mType == 1) { //此时为问题反馈
                        ToastUtil.showToast("请填写您的问题反馈");
                    } else {
                        ToastUtil.showToast("请填写您的功能建议");
                    }
                    return;
                }
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // When offline only a toast is shown and no progress dialog is opened.
        if (Tools.isNetWorkAvailable()) {
            showProgress("");
            String content = contentEdit.getText().toString().trim();
            this.feedbackController.saveFeedback(content, mType);
        } else {
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
        }
    }

    /**
     * Enables submit for any non-empty text, including whitespace, which onClick then rejects. The
     * counter "n/200" is updated after each change from the text saved in onTextChanged, which
     * runs before afterTextChanged.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence lastText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
            if (s.length() > 0) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            countView.setText(lastText.length() + "/200");
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The outgoing tab's draft is saved trimmed: typing "  slow " on the problem tab and
        // switching stores "slow".
        String etext = contentEdit.getText().toString().trim();
        if (checkedId == problemRadio.getId()) {
            mType = 1;
            contentEdit.setHint(R.string.my_feedback_problem_hint);
            updateTabColors(true);
            suggestDraft = etext;
            // setText fires the text watcher, so the counter and submit button follow the restored
            // draft.
            contentEdit.setText(problemDraft);//问题反馈草稿
        } else if (checkedId == suggestRadio.getId()) {
            mType = 2;
            contentEdit.setHint(R.string.my_feedback_suggest_hint);
            updateTabColors(false);
            problemDraft = etext;
            contentEdit.setText(suggestDraft);//功能建议草稿
        }
    }

    /**
     * The selected tab gets the highlight colour and the other tab the muted one.
     */
    private void updateTabColors(boolean isProblemTab) {
        if (isProblemTab) {
            problemRadio.setTextColor(Color.parseColor("#1fba66"));
            suggestRadio.setTextColor(Color.parseColor("#828282"));
        } else {
            suggestRadio.setTextColor(Color.parseColor("#1fba66"));
            problemRadio.setTextColor(Color.parseColor("#828282"));
        }
    }
}
