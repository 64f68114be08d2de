/*
 * Runs a bottom-anchored, full-width text editor that other screens start for a result, passing a
 * title, length limits, initial text and a hint as extras. The field is capped at maxLength
 * characters and shows a live count. The right title button returns the trimmed text under
 * TextExtraKeys.TEXT_KEY, but only if it has at least minLength characters; the left button, back
 * and closing the keyboard cancel. onCreate reads the extras before building the views and title
 * bar, because those steps depend on them.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.util.EmojiFilter;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.LinearySoftListener;

public class MultipleEditActivity extends BelvoRiaBaseActivity implements
        View.OnClickListener, LinearySoftListener.SoftKeyBoardListener {

    private TextView titleView;
    private TextView leftButton;
    private TextView rightButton;

	/**
	 * Used when the intent carries no max length; the start helpers always pass one, so this only
	 * applies to intents built another way.
	 */
	private final int DEFAULT_MAX_LENGTH = 240;
	private int maxLength = DEFAULT_MAX_LENGTH;
	private final int minLengthDefault = 20;

	/**
	 * Holds the key under which the confirmed text is returned to the caller.
	 */
	public static class TextExtraKeys {
		public static final String TEXT_KEY = "text";
	}

	public static class ExtraKeys {
		public static final String TITLE="title";
		public static final String MIN_LENGTH_KEY = "min_length";
		public static final String TEXT_KEY = "text";
		public static final String HINT_TEXT_KEY = "hint_text";
		public static final String MAX_LENGTH_KEY = "max_length";
		/**
		 * Right and left button labels are read in setupTitleBar, but neither start helper sets
		 * them, so a caller must build its own intent to change the default labels.
		 */
		public static final String RIGHT_BTN_KEY = "right_btn";
		public static final String LEFT_BTN_KEY = "left_btn";
	}

	protected EditText mEditText;
	private TextView lengthView;
	private LinearySoftListener softInputListener;

	private int minLength = minLengthDefault;

	/**
	 * Starts for a result with a slide-up transition; min and max lengths are always put in the
	 * intent, so the defaults in initData do not apply to calls made through here.
	 */
	public static void start(Activity activity,String title,int max_length,int min_length ,String text,String hint_text,int requestCode){
		Intent it = new Intent(activity, MultipleEditActivity.class);
		it.putExtra(ExtraKeys.TITLE,title);
		it.putExtra(ExtraKeys.MAX_LENGTH_KEY,max_length);
		it.putExtra(ExtraKeys.MIN_LENGTH_KEY,min_length);
		it.putExtra(ExtraKeys.TEXT_KEY,text);
		it.putExtra(ExtraKeys.HINT_TEXT_KEY,hint_text);
		activity.startActivityForResult(it, requestCode);
		activity.overridePendingTransition(R.anim.push_bottom_in,0);

	}

	public static void start(Fragment fragment,String title,int max_length,int min_length ,String text,String hint_text,int requestCode){
        Activity activity = fragment.getActivity();
        // If the fragment is not attached to an activity, nothing is started; otherwise the result
        // goes back to the fragment.
        if (activity != null) {
            Intent it = new Intent(activity, MultipleEditActivity.class);
            it.putExtra(ExtraKeys.TITLE,title);
            it.putExtra(ExtraKeys.MAX_LENGTH_KEY,max_length);
            it.putExtra(ExtraKeys.MIN_LENGTH_KEY,min_length);
            it.putExtra(ExtraKeys.TEXT_KEY,text);
            it.putExtra(ExtraKeys.HINT_TEXT_KEY,hint_text);
            fragment.startActivityForResult(it, requestCode);
            activity.overridePendingTransition(R.anim.push_bottom_in,0);
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiple_edit);
		// Order matters: initData sets maxLength, which initView uses for the length filter and
		// counter, and setupTitleBar needs the views that initView finds.
		initData();
		initView();
        setupTitleBar();
		// Sets the window to full screen width and bottom gravity, so the editor sits along the
		// bottom edge.
		getWindow().getAttributes().width = Tools.getScreenPixelsWidth(this);
		getWindow().getAttributes().gravity= Gravity.BOTTOM;
	}

    private void setupTitleBar() {
        String rightText = getIntent().getStringExtra(ExtraKeys.RIGHT_BTN_KEY);
        String leftText = getIntent().getStringExtra(ExtraKeys.LEFT_BTN_KEY);
        String title = getIntent().getStringExtra(ExtraKeys.TITLE);

        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
        }
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    private void initData() {
		maxLength = getIntent().getIntExtra(ExtraKeys.MAX_LENGTH_KEY, DEFAULT_MAX_LENGTH);
		minLength = getIntent().getIntExtra(ExtraKeys.MIN_LENGTH_KEY, minLengthDefault);

	}

	private void initView() {
		mEditText = (EditText) findViewById(R.id.et_remark);
        titleView = (TextView) findViewById(R.id.tv_title_middle);
        leftButton = (TextView) findViewById(R.id.tv_title_left);
        rightButton = (TextView) findViewById(R.id.tv_title_right);
		lengthView = (TextView)findViewById(R.id.tv_remark_length);
		softInputListener = (LinearySoftListener)findViewById(R.id.view_soft_input);
		// The length filter applies both to typing and to the setText call below, so initial text
		// longer than maxLength is cut short.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				int num = editable.toString().length();
				// Counts the raw text, including spaces, while the confirm check trims it first,
				// e.g. "  ab  " shows 6 here but only 2 is checked against minLength.
				lengthView.setText(num + "/" + maxLength);
			}
		});
		EmojiFilter.addEmojiFilter(mEditText);
		String text = getIntent().getStringExtra(ExtraKeys.TEXT_KEY);
		String hintText = getIntent().getStringExtra(ExtraKeys.HINT_TEXT_KEY);
		// setText fires the watcher above, so the counter starts at the initial length; a null
		// text leaves the field empty and shows 0.
		mEditText.setText(text);
		mEditText.setHint(hintText);
		mEditText.requestFocus();
		softInputListener.setOnSoftKeyBoardListener(this);


	}

	@Override
	public void onBackPressed() {
		// Finishes without calling setResult, so the caller receives a cancelled result.
		finish();
		hideSoftInput(mEditText);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_title_left:
				onBackPressed();
				break;
			case R.id.tv_title_right:
				String text = mEditText.getText().toString().trim();
				int length = text.length();
				if (length>=minLength){
					hideSoftInput(mEditText);
					// The result reuses the launching intent, so the caller gets back every extra
					// it sent, plus the trimmed text.
					Intent it = getIntent();
					it.putExtra(TextExtraKeys.TEXT_KEY, text);
					hideSoftInput(mEditText);
					setResult(RESULT_OK,it);
					finish();
				} else {
					// An empty or whitespace-only entry gets its own message; anything shorter
					// than minLength gets a message that includes the minimum.
					if (length==0) {
						ToastUtil.showToast(getString(R.string.text_length_empty));
					} else {
						ToastUtil.showToast(getString(R.string.text_length_error, minLength));
					}
				}
				break;
			default:
				break;
		}
	}
    /**
     * Becomes true once the keyboard has been reported as shown, so the first height-0 report
     * before it opens does not close the screen.
     */
    private boolean keyboardShown = false;
	@Override
	public void onSoftKeyBoardChange(int softKeybardHeight, int visibility) {
        // Only a reported height of exactly 1 marks the keyboard as shown; after that, a report of
        // 0 closes the screen the same way back does.
        if (softKeybardHeight == 0 && keyboardShown) {
            onBackPressed();
        } else if (softKeybardHeight == 1) {
            keyboardShown = true;
        }
	}

	@Override
	public void finish() {
		// The slide-down transition is applied here, so every exit path, whether confirm, cancel
		// or keyboard close, uses the same animation.
		super.finish();
		overridePendingTransition(R.anim.push_bottom_out,0);
	}


}
