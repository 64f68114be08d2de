/*
 * Shows short toasts through a custom layout whose single text view receives each message,
 * centered on screen. The layout is inflated from the application context, not from the
 * constructor's context.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;

/**
 * @Description: 自定义Toast
 */
public class CustToast extends Toast {

	private TextView toastTv;

	public CustToast(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(OnLineApplication.getContext()).inflate(
				R.layout.custmer_toast, null);
		toastTv = (TextView) view.findViewById(R.id.toastTv);
		setView(view);
		setGravity(Gravity.CENTER, 0, 0);
	}

	/**
	 * @param string
	 *            设置 toastTv
	 */
	public void setContent(String string) {
		// Only updates the text; showing still needs a separate call, and the duration stays as
		// last set.
		if (toastTv != null)
			toastTv.setText(string);
	}

	/**
	 * @param string
	 *            显示Toast
	 */

	public void showToast(String string) {
		// The condition passes only when toastTv exists and the string is not empty.
		if (toastTv != null && !TextUtils.isEmpty(string)) {
			toastTv.setText(string);
			setDuration(Toast.LENGTH_SHORT);
			show();
		}
	}

	/**
	 * @param res
	 *            显示Toast
	 */

	public void showToastRes(@StringRes int res) {
		// Unlike showToast, an empty resource string is not filtered out.
		if (toastTv != null) {
			toastTv.setText(res);
			setDuration(Toast.LENGTH_SHORT);
			show();
		}
	}
}
