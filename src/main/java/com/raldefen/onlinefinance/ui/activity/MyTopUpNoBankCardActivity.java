/*
 * Lets a user who has no bound bank card enter a top-up amount. The field may be prefilled from
 * the "money" extra, raised to at least 100. Next checks that the amount is between 100 and
 * 500000, puts it on a new BankCard and runs OperationVerifyUtil's phone and password check. The
 * title button and the tips link both open the bank-limit web page.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.ActivityManager;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.BankCard;
import com.raldefen.onlinefinance.constant.OnlineConstant.H5Urls;
import com.raldefen.onlinefinance.util.MoneyInputTextWatcher;
import com.raldefen.onlinefinance.util.OperationVerifyUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.UIUtil;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

/**
 * 充值(尚未绑定任何银行卡)
 * 
 */
public class MyTopUpNoBankCardActivity extends BelvoRiaBaseActivity implements
		View.OnClickListener {

	private EditText amountInput;
	private int mType = 21;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.addActivityToList(this);
		setContentView(R.layout.my_topup_no_bankcard_layout);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.removeActivityFromList(this);
	}

	private void init() {
		amountInput = (EditText) findViewById(R.id.edtMenoy);
		amountInput.addTextChangedListener(new MoneyInputTextWatcher(
				amountInput));

		Button nextButton = (Button) findViewById(R.id.btnNext);
		nextButton.setOnClickListener(this);

		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		Button btnRightRi = (Button) titleView.findViewById(R.id.right_btn);
		btnRightRi.setText(R.string.recharge_limit_explain);
		btnRightRi.setOnClickListener(this);

		// An absent extra gives 0, which leaves the field empty.
		double money = getIntent().getDoubleExtra("money", 0);

		if (money > 0) {
			// Example: 50 becomes 100 and is shown as "100.0"; 250 stays and is shown as "250.0",
			// the text String.valueOf gives for a double.
			if (money <= 100) {
				money = 100;
			}
			// The MoneyInputTextWatcher was added before this setText, so it also runs on the
			// prefilled text.
			amountInput.setText(String.valueOf(money));
		}

		TextView tvWithdrawalTipsLink = (TextView) findViewById(R.id.txtWithdrawalTips);
		String withdrawalTipsTotleText = getString(R.string.myFortune_addbankTips);
		String clickText = "查看支持的银行卡类型及充值限额";
		int clickColor = getResources().getColor(R.color.color_45C3D5);
		// Gets the full tips text plus the phrase and colour for its clickable part; a tap opens
		// the same bank-limit page as the title button.
		UIUtil.doTextViewClickEvent(tvWithdrawalTipsLink,
				withdrawalTipsTotleText, clickText, clickColor, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyTopUpNoBankCardActivity.this, NWWebViewActivity.class);
						intent.putExtra("url", H5Urls.URL_BANK_LIMIT);
						startActivity(intent);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			submitAmount();
			break;
		case R.id.right_btn:
			openRechargeLimitPage();
			break;
		}

	}

	/**
	 * 打开查看各银行充值限额页面
	 */
	private void openRechargeLimitPage() {
		Intent intent = new Intent(this, NWWebViewActivity.class);
		intent.putExtra("url", H5Urls.URL_BANK_LIMIT);
		startActivity(intent);
	}

	/**
	 * 充值确认
	 */
	private void submitAmount() {
		double amount = getInputAmount();
		// The range includes both ends: 100 and 500000 pass; 99.99 and 500000.01 show the hint. An
		// empty field gives 0 and is rejected here.
		if (!(amount >= 100l && amount <= 500000l)) {
			ToastUtil.showToast(getResources().getString(R.string.recharge_amount_hint));
			return;
		}
		BankCard bankCard = new BankCard();
		bankCard.setMoneyOrder(amount);
		OperationVerifyUtil operationVerifyUtil = new OperationVerifyUtil(this);
		if (operationVerifyUtil.validatePhoneTuandaiPwd()) {
			
		} 
	}

	// 获取输入框金额 Double
	private double getInputAmount() {
		String edtMoney = amountInput.getText().toString();
		double amount = 0;
		// Empty text returns 0 instead of parsing, and submitAmount's range check then rejects it.
		if (!TextUtils.isEmpty(edtMoney)) {
			amount = Double.valueOf(edtMoney);
		}
		return amount;
	}

}
