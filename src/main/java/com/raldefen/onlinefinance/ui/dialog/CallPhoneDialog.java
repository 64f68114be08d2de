/*
 * Shows a full-width dialog anchored to the bottom of the screen with two call options. onCreate
 * styles the window and sets the layout, and then initView wires the three buttons to onClick.
 * Each button dismisses the dialog first. The first option dials the server_phone2 string
 * directly, and the second hands off to Utils.callServerPhone. show() stretches the window to the
 * display width each time the dialog appears.
 */
package com.raldefen.onlinefinance.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.util.Utils;

/**
 * Bottom dialog with two call options and a cancel button. The second option casts the context to
 * BelvoRiaBaseActivity, so the dialog must be created with one.
 */
public class CallPhoneDialog extends Dialog implements View.OnClickListener {
	private Context mContext;

	public CallPhoneDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below, or Android rejects the
		// request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Reuses the input-method slide animation so the dialog moves in from the bottom edge.
		window.setWindowAnimations(android.R.style.Animation_InputMethod);
		this.setContentView(R.layout.dialog_call_phone);
		initView();
	}

	public void initView() {
		View bn_item1 = findViewById(R.id.bn_item1);
		View bn_item2 = findViewById(R.id.bn_item2);
		Button bn_cancel = (Button) findViewById(R.id.bn_cancel);
		bn_item1.setOnClickListener(this);
		bn_item2.setOnClickListener(this);
		bn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_item1:
			dismiss();
			callServerPhone(mContext.getString(R.string.server_phone2));
			break;
		case R.id.bn_item2:
			dismiss();
			Utils.callServerPhone((BelvoRiaBaseActivity) mContext);
			break;
		case R.id.bn_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void show() {
		super.show();
		// The width is applied after super.show() so it acts on the window now showing. The full
		// display width replaces the default width of the dialog window.
		WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
		int screenWidth = getScreenWidth(mContext);
		attrs.width = screenWidth;
		this.getWindow().setAttributes(attrs);
	}

	public int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills dm with the default display's size, and widthPixels gives its width in
		// pixels.
		manager.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}
	private void callServerPhone(String phone) {
		// Hyphens are stripped before the tel: URI is built, so "12-34" dials "1234". ACTION_CALL
		// places the call without a dialer step and needs the CALL_PHONE permission.
		Intent callIntent = new Intent("android.intent.action.CALL",
				Uri.parse("tel:" + phone.replaceAll("-", "")));
		mContext.startActivity(callIntent);
	}
}
