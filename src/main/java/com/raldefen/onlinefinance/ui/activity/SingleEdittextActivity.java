/*
 * A screen that collects one piece of free text from the user and hands it back to whoever opened
 * it. Callers launch it through one of the two static start methods, which pack the title, grey
 * description, length bounds, initial text and hint into the intent. onCreate reads those extras
 * in a fixed order: initData, then initView, then initTitleButtons. The window is then stretched
 * to screen width and pinned to the bottom. Pressing the right title button checks the trimmed
 * text against minLength and, if it is long enough, returns it under ResultExtras.TEXT with
 * RESULT_OK. Back only finishes.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.util.EmojiFilter;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.TitleView;

public class SingleEdittextActivity extends BelvoRiaBaseActivity implements View.OnClickListener {
    private final int DEFAULT_MAX_LENGTH = 240;
    private final int defaultMinLength = 20;
    protected EditText mEditText;
    private TitleView mTitleView;
    private Button backButton, rightButton;
    /**
     * Both bounds start at the defaults and are overwritten by initData from the launching intent
     * before any view uses them.
     */
    private int maxLength = DEFAULT_MAX_LENGTH, minLength = defaultMinLength;

    /**
     * 另一个Activity跳转到本类中使用的方法
     *
     * @param activity    开启本类的Activity
     * @param title       设置标题
     * @param describe    灰色描述文字
     * @param maxLength   最大输入长度
     * @param minLength   最小输入长度
     * @param text        默认显示的文本
     * @param hintText    默认EditText的hint
     * @param requestCode 请求的跳转码
     */
    public static void start(Activity activity, String title, String describe, int maxLength, int minLength, String text, String hintText, int requestCode) {
        Intent intent = new Intent(activity, SingleEdittextActivity.class);
        intent.putExtra(IntentExtras.TITLE, title);
        intent.putExtra(IntentExtras.MAX_LENGTH, maxLength);
        intent.putExtra(IntentExtras.MIN_LENGTH, minLength);
        intent.putExtra(IntentExtras.TEXT, text);
        intent.putExtra(IntentExtras.HINT_TEXT, hintText);
        intent.putExtra(IntentExtras.DESCRIBE, describe);
        // The result arrives in the launching activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 另一个Activity跳转到本类中使用的方法
     *
     * @param fragment    开启本类的Fragment
     * @param title       设置标题
     * @param describe    灰色描述文字
     * @param maxLength   最大输入长度
     * @param minLength   最小输入长度
     * @param text        默认显示的文本
     * @param hintText    默认EditText的hint
     * @param requestCode 请求的跳转码
     */
    public static void start(Fragment fragment, String title, String describe, int maxLength, int minLength, String text, String hintText, int requestCode) {
        // A fragment that is not attached to an activity yields null here, so nothing is launched
        // and the caller gets no result at all.
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SingleEdittextActivity.class);
        intent.putExtra(IntentExtras.TITLE, title);
        intent.putExtra(IntentExtras.MAX_LENGTH, maxLength);
        intent.putExtra(IntentExtras.MIN_LENGTH, minLength);
        intent.putExtra(IntentExtras.TEXT, text);
        intent.putExtra(IntentExtras.HINT_TEXT, hintText);
        intent.putExtra(IntentExtras.DESCRIBE, describe);
        // Starting through the fragment rather than its activity routes the result to the
        // fragment's own onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_edit);
        // initData must come before initView, because initView builds the length filter from
        // maxLength.
        initData();
        initView();
        initTitleButtons();
        // Edits the window's layout attributes in place so the screen spans the full screen width
        // and sits at the bottom.
        getWindow().getAttributes().width = Tools.getScreenPixelsWidth(this);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
    }

    private void initTitleButtons() {
        // Neither start method sets RIGHT_BTN or LEFT_BTN, so the default labels (common_back and
        // send) are used unless a caller adds these extras itself.
        String rightText = getIntent().getStringExtra(IntentExtras.RIGHT_BTN);
        String leftText = getIntent().getStringExtra(IntentExtras.LEFT_BTN);
        String title = getIntent().getStringExtra(IntentExtras.TITLE);
        if (!TextUtils.isEmpty(leftText)) {
            backButton.setText(leftText);
        } else {
            backButton.setText(R.string.common_back);
        }
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setTitle(title);
        }
        rightButton.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
        } else {
            rightButton.setText(R.string.send);
        }
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    private void initData() {
        // Missing extras fall back to 240 and 20 characters.
        maxLength = getIntent().getIntExtra(IntentExtras.MAX_LENGTH, DEFAULT_MAX_LENGTH);
        minLength = getIntent().getIntExtra(IntentExtras.MIN_LENGTH, defaultMinLength);
    }

    private void initView() {
        mEditText = (EditText) findViewById(R.id.et_input);
        mTitleView = (TitleView) findViewById(R.id.titleview);
        TextView tvDescribe = (TextView) findViewById(R.id.tv_describe);
        backButton = mTitleView.getBackBtn();
        rightButton = (Button) mTitleView.findViewById(R.id.right_btn);
        // The LengthFilter caps typed or pasted input at maxLength characters, for example 240
        // when no bound was passed.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        EmojiFilter.addEmojiFilter(mEditText);
        String text = getIntent().getStringExtra(IntentExtras.TEXT);
        String hintText = getIntent().getStringExtra(IntentExtras.HINT_TEXT);
        String describe = getIntent().getStringExtra(IntentExtras.DESCRIBE);
        tvDescribe.setText(describe);
        // TextView.setText runs the installed input filters, so initial text longer than maxLength
        // is cut to that length.
        mEditText.setText(text);
        mEditText.setHint(hintText);
    }

    @Override
    public void onBackPressed() {
        // No setResult call is made on this path, so the caller receives RESULT_CANCELED with no
        // data.
        finish();
        hideSoftInput(mEditText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.right_btn:
                // Length is measured after trimming, so whitespace-only input counts as empty.
                // Example with minLength 20: "  hello " gives length 5 and the toast naming 20,
                // while "" gives the empty-text toast. With minLength 0, empty text passes.
                String text = mEditText.getText().toString().trim();
                int length = text.length();
                if (length < minLength) {
                    if (length == 0) {
                        ToastUtil.showToast(getString(R.string.text_length_empty));
                    } else {
                        ToastUtil.showToast(getString(R.string.text_length_error, minLength));
                    }
                } else {
                    hideSoftInput(mEditText);
                    //确定按钮,将数据返回到调用本Activity的页面
                    Intent intent = getIntent();
                    intent.putExtra(ResultExtras.TEXT, text);
                    hideSoftInput(mEditText);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 跳转页面的Key
     */
    public static class IntentExtras {
        /**
         * Extra keys read by initData, initView and initTitleButtons; only the first six are
         * filled by the start methods.
         */
        public static final String TITLE = "title";
        public static final String DESCRIBE = "describe";
        public static final String MIN_LENGTH = "min_length";
        public static final String MAX_LENGTH = "max_length";
        public static final String TEXT = "text";
        public static final String HINT_TEXT = "hint_text";
        public static final String RIGHT_BTN = "right_btn";
        public static final String LEFT_BTN = "left_btn";

    }

    /**
     * 页面返回数据的Key
     */
    public static class ResultExtras {
        /**
         * Same key string as IntentExtras.TEXT, so the result overwrites the initial text in the
         * reused intent.
         */
        public static final String TEXT = "text";
    }
}
