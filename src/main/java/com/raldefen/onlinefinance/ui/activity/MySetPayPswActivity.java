/*
 * Runs a two-step pay-password setup in which the same activity is opened twice. The first
 * instance (step 1, the default when no "step" extra is given) takes a 6-digit numeric password
 * and starts a second instance with step 2, passing the password, the message code, the enter type
 * and, for some enter types, a bank card carrying the password. The second instance checks that
 * the re-entered text matches, disables Submit and calls AccountRequest.resetPayPassword;
 * onHandBack then finishes it with RESULT_OK. When the first instance gets RESULT_OK for its
 * request, it finishes as well and passes on the returnPwdKey flag if the second instance set it.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.base.ActivityManager;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.BankCard;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.view.PasswordInputView;
import com.raldefen.onlinefinance.view.TitleView;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码
 */
public class MySetPayPswActivity extends BelvoRiaBaseActivity implements
		View.OnClickListener {
	/**
	 * Always true, so whether Submit goes ahead depends only on checkPayPsw.
	 */
	public static final boolean enabledFlag = true;
	public static final String msgCodeKey = "MSG_CODE";
	/**
	 * Used when the intent has no "enterType" extra; finishWithResult also matches it as its own
	 * case.
	 */
	private static final int defaultEnterType = 0;
	private static final int msgStatusResult = 100;
	private PasswordInputView pswInput;
	private Button submitButton, nextButton;
	private TextView tipsView, errorView, setTipsView;

	private BankCard bankCard;
	private TitleView titleView;
	private String payPsw, msgCode;
	/**
	 * step defaults to stepFirst; onCreate replaces it with the "step" extra, and initLoad uses it
	 * to choose which button and texts to show.
	 */
	private int stepFirst = 1, stepSecond = 2, step = stepFirst, enterType;
	private AccountRequest pswPresenter;
	/**
	 * Extra key set to true on the returned intent so the opener can tell this flow ended with the
	 * password set.
	 */
	public static final String returnPwdKey = "retrun_pwd";

	/**
	 * Handles message codes 100, 511 and 744; the 511 and 744 branches do the same work as
	 * onHandBack for those url types.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case msgStatusResult: {
					submitButton.setEnabled(true);
					ToastUtil.showToast(msg.obj.toString());
					ResultInfo ri = (ResultInfo) msg.obj;
					if (ri != null) {
						JSONObject data = (JSONObject) ri.getData();
						// Only a "status" of 2 finishes the screen; it returns this activity's own
						// intent with returnPwdKey set to true and RESULT_OK.
						if (data != null && data.has("status")) {
							try {
								switch (data.getInt("status")) {
									case 2: {
										Intent returnIntent = getIntent();
										returnIntent.putExtra(returnPwdKey, true);
										setResult(Activity.RESULT_OK, returnIntent);
										finish();
										break;
									}
									default:
										break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					break;
				}
				case 511:
					ToastUtil.showToast("提交成功");
					finishWithResult();
					break;
				case 744: {
					submitButton.setEnabled(true);
					ResultInfo ri = (ResultInfo) msg.obj;
					if (ri != null) {
						switch (ri.getResult()) {
							case 1:
								ToastUtil.showToast("提交成功");
								finishWithResult();
								break;
							case 2:
								ToastUtil.showToast(msg.obj.toString());
								break;
							case 3:
								ToastUtil.showToast(msg.obj.toString());
								break;
							default:
								break;
						}
					}
					break;
				}
				default:
					break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_set_pay_psw_layout);
		ActivityManager.addActivityToList(this);
		// 支付密码
		payPsw = getIntent().getStringExtra("payPsw");
		msgCode = getIntent().getStringExtra(msgCodeKey);
		enterType = getIntent().getIntExtra("enterType", defaultEnterType);
		// The first launch usually has no "step" extra, so it shows step 1; the second instance is
		// started with stepSecond.
		step = getIntent().getIntExtra("step", stepFirst);

		// 这几种进入类型会携带银行卡
		switch (enterType) {
			// Enter types 6, 21 and 22 may carry a BankCard under the "object" extra.
			case 6:
			case 21:
			case 22:
				Serializable cardSer = getIntent().getSerializableExtra("object");
				bankCard = cardSer == null ? null : (BankCard) cardSer;
				// For types 21 and 22 an empty BankCard replaces a missing one, so onClick can
				// always attach the password. For type 6 the card can stay null, and then no card
				// is forwarded.
				if (enterType == 21 || enterType == 22) {
					if (bankCard == null) {
						bankCard = new BankCard();
					}
				}
				break;
		}

		// mediatorName comes from the base class; onHandBack below handles replies with url types
		// 511 and 744.
		this.pswPresenter = new AccountRequest(mediatorName);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.removeActivityFromList(this);
	}

	@Override
	public void onHandBack(Object result, int urlType) {
		// The progress dialog is dismissed before any branch, so every reply clears it, including
		// unknown url types.
		dismissProgress();
		switch (urlType) {

			case 511:
				ToastUtil.showToast("提交成功");
				finishWithResult();
				break;
			// Submit was disabled in onClick to block repeat requests, so it is enabled again here
			// whatever the outcome. Result 1 finishes the screen; results 2 and 3 only show the
			// result's text, leaving the screen open for another try.
			case 744:
				this.submitButton.setEnabled(true);
				ResultInfo ri = (ResultInfo) result;
				if (ri != null) {
					switch (ri.getResult()) {
						case 1:
							ToastUtil.showToast("提交成功");
							finishWithResult();
							break;
						case 2:
							ToastUtil.showToast(result.toString());
							break;
						case 3:
							ToastUtil.showToast(result.toString());
							break;
						default:
							break;
					}
				}
				break;
			default:
				break;
		}
	}

	private void finishWithResult() {
		// Enter types 0, 23 and 100 set RESULT_OK and finish inside the switch. The lines after
		// the switch set RESULT_OK and finish for every enter type.
		switch (enterType) {
			case defaultEnterType:
				this.setResult(Activity.RESULT_OK);
				this.finish();
				break;
			case 23:
			case 100:
				this.setResult(Activity.RESULT_OK);
				this.finish();
				break;
			default:
				break;
		}

		this.setResult(Activity.RESULT_OK);
		this.finish();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		tipsView = (TextView) findViewById(R.id.myset_tips);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		nextButton = (Button) findViewById(R.id.btnNext);
		pswInput = (PasswordInputView) findViewById(R.id.edtPayPsw);
		titleView = (TitleView) findViewById(R.id.titleView);
		setTipsView = (TextView) findViewById(R.id.tvSetTips);
		errorView = (TextView) findViewById(R.id.mysetPwdError);
		// initLoad uses the views found above, so it has to run after them.
		initLoad();

		submitButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		pswInput.addTextChangedListener(pswWatcher);
		// DialerKeyListener limits the keys to dialer characters, not only digits, so the 6-digit
		// numeric checks are still needed.
		pswInput.setKeyListener(DialerKeyListener.getInstance());

	}

	@Override
	public void onClick(View v) {
		// The input is read once here and used by both buttons.
		String incomePayPsw = pswInput.getText().toString();
		switch (v.getId()) {
			case R.id.btnSubmit:
				if (enabledFlag && checkPayPsw(payPsw, incomePayPsw)) {
					submitButton.setEnabled(false);

					// payPsw is the value from step 1; checkPayPsw has just confirmed the typed
					// text equals it.
					this.pswPresenter.resetPayPassword(payPsw, OnLineApplication.getCurrentUser().getMobileNo(), msgCode);
				}
				break;

			case R.id.btnNext:
				if (TextUtils.isEmpty(incomePayPsw)) {
					ToastUtil.showToast("密码不能为空");
					return;
				}
				// Examples: "12345" fails the length test; "123456" passes if Utils.isNumeri
				// accepts it. Both failures show the same toast.
				if (incomePayPsw.length() == 6 && Utils.isNumeri(incomePayPsw)) {
					Intent nextIntent = new Intent(MySetPayPswActivity.this,
							MySetPayPswActivity.class);
					nextIntent.putExtra("payPsw", incomePayPsw);
					nextIntent.putExtra("step", stepSecond);
					nextIntent.putExtra(msgCodeKey, msgCode);
					nextIntent.putExtra("enterType", enterType);

					switch (enterType) {
						case 6:
						case 21:
						case 22:
							if (this.bankCard == null) {
								break;
							}
							this.bankCard.setPayPwd(incomePayPsw);
							nextIntent.putExtra("object", bankCard);
							break;
					}

					// Request code 0x65 (101) is the one onNiWooActivityResult checks when the
					// step-2 screen returns.
					startActivityForResult(nextIntent, 0x65);
				} else {
					ToastUtil.showToast("密码长度为6位数字");
				}
				break;
			default:
				break;
		}
	}

	private boolean checkPayPsw(String payPsw, String incomePayPsw) {
		// The checks run in order: neither value may be empty, the step-1 password must be 6
		// digits, and the two must match.
		if (TextUtils.isEmpty(payPsw) || TextUtils.isEmpty(incomePayPsw)) {
			ToastUtil.showToast("密码不能为空");
			return false;
		}
		if (payPsw.length() != 6 || !Utils.isNumeri(payPsw)) {
			ToastUtil.showToast("密码长度为6位数字");
			return false;
		}
		// Example: payPsw "123456" and input "123465" show the error view and clear the field so
		// the user types it again.
		if (!payPsw.equals(incomePayPsw)) {
			errorView.setVisibility(View.VISIBLE);
			pswInput.setText("");
			return false;
		}
		return true;
	}

	/**
	 * Hides the mismatch error as soon as the field holds text again. Clearing the field in
	 * checkPayPsw sets lastText to "", so the error stays visible until the user types.
	 */
	private TextWatcher pswWatcher = new TextWatcher() {
		String lastText = "";

		@Override
		public void onTextChanged(CharSequence text, int start, int before,
								  int count) {
			lastText = text.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (lastText.length() > 0) {
				errorView.setVisibility(View.GONE);
			}
		}
	};


	@Override
	protected void onNiWooActivityResult(int requestCode, int resultCode,
										 Intent data) {
		super.onNiWooActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 0x65 closes this step-1 screen; if step 2 is cancelled, step
		// 1 stays open.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 0x65: {

					// If the step-2 screen flagged returnPwdKey, the flag is copied onto this
					// activity's own intent so it reaches this screen's opener.
					if (data != null
							&& data.getBooleanExtra(returnPwdKey, false)) {
						Intent returnIntent = getIntent();
						returnIntent.putExtra(returnPwdKey, true);
						this.setResult(Activity.RESULT_OK, returnIntent);
						finish();
					} else {
						this.setResult(Activity.RESULT_OK);
						finish();
					}

					break;
				}
				default:
					break;
			}
		}
	}

	private void initLoad() {
		// The defaults here are the step-2 layout: the confirm title, the "enter again" hint and
		// Submit. Step 1 then switches to the settings title, shows the tips and uses Next instead
		// of Submit.
		tipsView.setVisibility(View.GONE);
		submitButton.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		titleView.setTitle(getResources().getString(R.string.mySet_sure_pwd));
		setTipsView.setText(getResources().getString(R.string.mySet_agin_pwd));
		if (stepFirst == step) {
			setTipsView.setText(getResources().getString(
					R.string.mySet_settings_pwd));
			tipsView.setVisibility(View.VISIBLE);
			titleView.setTitle(getResources().getString(
					R.string.mySet_settings_title));
			submitButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void finish() {
		// Every way this screen closes, including the result paths above, goes through here, so
		// the soft keyboard is hidden first.
		hideSoftInput(pswInput);
		super.finish();
	}


}
