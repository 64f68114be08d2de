package com.raldefen.onlinefinance.ui.activity.auth.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.EmojiFilter;

/**
 * Input field that blocks emoji. An error replaces the text with a red hint until the next edit.
 */
public class MyEditTextView extends AutoCompleteTextView {

	protected int originalHintColor;

	private String originalHint;

	/**
	 * Set by setError and showError, and cleared on the next text change.
	 */
	private boolean errorPending = false;

	private boolean enabled = true;

	public MyEditTextView(Context context) {
		super(context);

		// Ensure that all edit fields don't allow emojis to be entered
		EmojiFilter.addEmojiFilter(this);
	}

	public MyEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Ensure that all edit fields don't allow emojis to be entered
		EmojiFilter.addEmojiFilter(this);
	}

	public MyEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Ensure that all edit fields don't allow emojis to be entered
		EmojiFilter.addEmojiFilter(this);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		try {
			// Once an error was shown, restore the original hint on the next edit
			if (errorPending) {
				// Keep the text entered by the user, clear the field and put it back
				errorPending = false;
				String newText = getText().toString();
				setText(null);
				setHintTextColor(originalHintColor);
				if (!TextUtils.isEmpty(originalHint)) {
					setHint(originalHint);
				}
				if (!TextUtils.isEmpty(newText)) {
					setText(newText);
					setSelection(newText.length());
				}
				setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While disabled, touches are also refused, which keeps the suggestion dropdown and cursor
		// from reacting.
		if (!enabled) {
			// Don't allow any touch events
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		super.setEnabled(enabled);
	}

	public void setError(String msg) {
		// The original hint is saved only once, so a second error does not store the first error
		// message as the hint to restore.
		if (originalHint == null && getHint() != null) {
			originalHint = getHint().toString();
			originalHintColor = getCurrentHintTextColor();
		}

		// With an empty msg the user's text stays, but the icon is still shown and the error stays
		// pending.
		if (!TextUtils.isEmpty(msg)) {
			// Clear the field so the error message shows as a red hint
			setText("");
			setHint(msg);
			// Opaque red in ARGB.
			setHintTextColor(0xFFFF0000);
		}
		setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_d, 0);
		errorPending = true;
	}

	public void showError(String msg, boolean showCompoundDrawables) {
		if (originalHint == null && getHint() != null) {
			originalHint = getHint().toString();
			originalHintColor = getCurrentHintTextColor();
		}

		if (!TextUtils.isEmpty(msg)) {
			// Clear the field so the error message shows as a red hint
			setText("");
			setHint(msg);
			setHintTextColor(0xFFFF0000);
		}
		if (showCompoundDrawables) {
			setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_d, 0);
		}
		errorPending = true;
	}

	@Override
	public void setText(CharSequence text, boolean supressListener) {
		// Intentionally ignored
	}
}
