/*
 * Collects name, ID number, bank card number and the card's phone number for opening a deposit
 * account, prefilled from the user identity record requested in onResume. On submit the fields are
 * validated and sent as a prepare request, and the returned form is opened through
 * UIHelper.jumpToFormWebViewActivity. Server replies arrive through onHandBack and onException,
 * keyed by method code. Scan results and the form outcome return through onNiWooActivityResult,
 * keyed by request code. The activity is the one text watcher for all four fields and keeps the
 * submit button and delete icons in step, while a second watcher on the phone field inserts
 * grouping spaces. identityBean is the shared state: once set it stops the refetch and supplies
 * the unmasked ID number at submit.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.bankcard.DepositPostBean;
import com.raldefen.onlinefinance.bean_cg.deposit.RegisterPersonPrepareRequestBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean;
import com.raldefen.onlinefinance.bean_cg.userdata.UserIdentityBean;
import com.raldefen.onlinefinance.controller_cg.AccountRegisterController;
import com.raldefen.onlinefinance.controller_cg.UserDataController;
import com.raldefen.onlinefinance.ui.activity.face.utils.FaceIDCardBean;
import com.raldefen.onlinefinance.ui.activity.face.utils.FaceIDCardRecognizer;
import com.raldefen.onlinefinance.ui.activity.face.utils.IDCardCallback;
import com.raldefen.onlinefinance.util.BankCardTextWatcher;
import com.raldefen.onlinefinance.util.ChineseFilter;
import com.raldefen.onlinefinance.util.IdentifyFilter;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.util.ValidateUtil;
import com.raldefen.onlinefinance.view.TitleView;
import com.megvii.idcardlib.FaceBankCardScanActivity;
import com.megvii.idcardlib.util.Util;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * @desc:开户信息填写功能
 */
@ELayout(Layout = R.layout.activity_deposit_account)
public class DepositAccountActivity extends BelvoRiaBaseActivity implements
		TextWatcher, View.OnClickListener {
	/**
	 * 存管开户操作code
	 */
	private static final int REQUEST_CODE_DEPOSIT = 100;

	/**
	 * 姓名
	 */
	@EWidget(id = R.id.et_name)
	EditText nameEdit;
	/**
	 * 身份证号
	 */
	@EWidget(id = R.id.et_id)
	EditText idEdit;
	/**
	 * 银行卡号
	 */
	@EWidget(id = R.id.et_bank_card)
	EditText bankCardEdit;
	/**
	 * 绑定银行卡的手机号
	 */
	@EWidget(id = R.id.et_mobile)
	EditText mobileEdit;
	/**
	 * Identity record from the server, null until the first reply. Besides gating the fetch in
	 * onResume, it gives submit the full ID number, because the ID field then only holds a masked
	 * copy.
	 */
	private UserIdentityBean identityBean;
	/**
	 * 完成
	 */
	@EWidget(id = R.id.btn_next)
	Button nextButton;

	/**
	 * 用户--控制器
	 */
	UserDataController controller;
	/**
	 * The two scan icons are shown or hidden in onHandBack from the OCR channel flags in the
	 * identity record.
	 */
	@EWidget(id = R.id.iv_id_card_scan)
	ImageView idCardScanIcon;

	@EWidget(id = R.id.iv_bank_card_scan)
	ImageView bankCardScanIcon;

	@EWidget(id = R.id.iv_name_delete)
	ImageView nameDeleteIcon;

	@EWidget(id = R.id.iv_id_delete)
	ImageView idDeleteIcon;

	@EWidget(id = R.id.iv_bank_card_delete)
	ImageView bankCardDeleteIcon;

	@EWidget(id = R.id.iv_mobile_delete)
	ImageView mobileDeleteIcon;

	/**
	 * The two dividers always switch along with the ID scan icon: one is visible and the other
	 * invisible, depending on whether the icon is shown.
	 */
	@EWidget(id = R.id.v_divider1)
	View divider1;

	@EWidget(id = R.id.v_divider2)
	View divider2;

	@EWidget(id = R.id.tips)
	TextView tipsView;

	@EWidget(id = R.id.tv_help)
	TextView helpView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before onResume, which calls getUserIdentity on it until identity data has
		// been received.
		controller = new UserDataController(mediatorName);
	}

	@Override
	public void initView(View currentView, Bundle savedInstanceState) {
		idCardScanIcon.setOnClickListener(this);
		bankCardScanIcon.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		helpView.setOnClickListener(this);
		helpView.setText(Html.fromHtml(getResources().getString(R.string.deposit_open_accout_help)));
		// The input filters limit what can be typed into name and ID. The activity is added as a
		// watcher to every field, so any edit re-evaluates the submit button and all delete icons.
		nameEdit.setFilters(new InputFilter[] { new ChineseFilter()});
		nameEdit.addTextChangedListener(this);
		idEdit.setFilters(new InputFilter[] { new IdentifyFilter()});
		idEdit.addTextChangedListener(this);
		bankCardEdit.addTextChangedListener(this);
		// BankCardTextWatcher formats the card field itself; that formatting is why spaces are
		// stripped from the card number before it is validated and sent.
		BankCardTextWatcher.bind(bankCardEdit);

		mobileEdit.addTextChangedListener(this);
		// A second watcher on the phone field regroups the digits on every change; it runs
		// alongside the activity's shared watcher.
		mobileEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s == null || s.length() == 0)
					return;
				// Rebuilds the text: spaces are kept only at indexes 3 and 8, and a space is
				// inserted whenever the built text reaches length 4 or 9 without one. This gives
				// 3-4-4 groups, so 13812345678 becomes 138 1234 5678.
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < s.length(); i++) {
					if (i != 3 && i != 8 && s.charAt(i) == ' ') {
						continue;
					} else {
						sb.append(s.charAt(i));
						if ((sb.length() == 4 || sb.length() == 9)
								&& sb.charAt(sb.length() - 1) != ' ') {
							sb.insert(sb.length() - 1, ' ');
						}
					}
				}
				// The text is only rewritten when it differs. setText calls this watcher again,
				// and the second pass yields the same string, which ends the recursion.
				if (!sb.toString().equals(s.toString())) {
					// Puts the caret after the changed character and moves it around an inserted
					// space. Typing the fourth digit of 1381 gives start 3 and before 0, and sb
					// holds a space at index 3, so index becomes 5, just past the new digit in 138
					// 1. For a deletion, before is non-zero and the caret moves back one instead.
					int index = start + 1;
					if (sb.charAt(start) == ' ') {
						if (before == 0) {
							index++;
						} else {
							index--;
						}
					} else {
						if (before == 1) {
							index--;
						}
					}
					mobileEdit.setText(sb.toString());
					mobileEdit.setSelection(index);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		TitleView titleView = (TitleView)findViewById(R.id.titleView);
		titleView.getRightBtn().setVisibility(View.VISIBLE);
		titleView.getRightBtn().setText("支持银行");
		titleView.getRightBtn().setOnClickListener(this);
		idDeleteIcon.setOnClickListener(this);
		nameDeleteIcon.setOnClickListener(this);
		bankCardDeleteIcon.setOnClickListener(this);
		mobileDeleteIcon.setOnClickListener(this);
		// Each focus listener shows its delete icon only while its field is focused and not empty.
		// afterTextChanged applies the same rule during edits.
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					nameDeleteIcon.setVisibility(View.GONE);
				} else{
					if (nameEdit.getText().toString().length() > 0) {
						nameDeleteIcon.setVisibility(View.VISIBLE);
					} else {
						nameDeleteIcon.setVisibility(View.GONE);
					}
				}
			}
		});
		idEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					idDeleteIcon.setVisibility(View.GONE);
				} else{
					if (idEdit.getText().toString().length() > 0) {
						idDeleteIcon.setVisibility(View.VISIBLE);
					} else {
						idDeleteIcon.setVisibility(View.GONE);
					}
				}
			}
		});
		bankCardEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					bankCardDeleteIcon.setVisibility(View.GONE);
				} else{
					if (bankCardEdit.getText().toString().length() > 0) {
						bankCardDeleteIcon.setVisibility(View.VISIBLE);
					} else {
						bankCardDeleteIcon.setVisibility(View.GONE);
					}
				}
			}
		});
		mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mobileDeleteIcon.setVisibility(View.GONE);
				} else{
					if (mobileEdit.getText().toString().length() > 0) {
						mobileDeleteIcon.setVisibility(View.VISIBLE);
					} else {
						mobileDeleteIcon.setVisibility(View.GONE);
					}
				}
			}
		});
		tipsView.setText("交易资金由新网银行存管，合规、安全、透明");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Identity data is requested only until it has been received, so later returns to the
		// screen (after scans or other pages) keep what is in the fields.
		if (identityBean == null) {
			showProgress(null);
			controller.getUserIdentity();
		}
	}

	@Override
	public void onHandBack(Object returnObj, int methodCode) {
		dismissProgress();
		switch (methodCode) {
			case UserDataController.REQ_USER_IDENTITY_INFO:
				identityBean = (UserIdentityBean) returnObj;
				if (identityBean != null) {
					// An OCR channel value of 0 removes the ID scan icon and switches the
					// dividers; any other value shows the icon.
					if (identityBean.getOrcIdCardChannel() == 0) {//未启用
						divider1.setVisibility(View.INVISIBLE);
						divider2.setVisibility(View.VISIBLE);
						idCardScanIcon.setVisibility(View.GONE);
					} else {
						divider1.setVisibility(View.VISIBLE);
						divider2.setVisibility(View.INVISIBLE);
						idCardScanIcon.setVisibility(View.VISIBLE);
					}
					if (identityBean.getOrcBankCardChannel() == 0) {//未启用
						bankCardScanIcon.setVisibility(View.GONE);
					} else {
						bankCardScanIcon.setVisibility(View.VISIBLE);
					}
					if (!TextUtils.isEmpty(identityBean.getName())) {
						nameEdit.setText(identityBean.getName());
					}
					if (!TextUtils.isEmpty(identityBean.getIdCard())) {
						// Masks the stored ID as its first 2 characters, 11 asterisks and its last
						// 5, so an 18-character ID keeps its length. Submit reads the real value
						// from identityBean, not from this text.
						idEdit.setText(identityBean.getIdCard().substring(0, 2) + "***********" + identityBean.getIdCard().substring(identityBean.getIdCard().length() - 5));
					}
					if (!TextUtils.isEmpty(identityBean.bankCardMobileNo)) {
						mobileEdit.setText(identityBean.bankCardMobileNo);
					}
					if (!TextUtils.isEmpty(identityBean.bankCardNo)) {
						bankCardEdit.setText(identityBean.bankCardNo);
					}
					// A two-factor status of 1 locks name and ID and hides their icons. This
					// overrides the OCR-channel layout set above and moves focus to the bank card
					// field.
					if(identityBean.getTwoFactorStatus() == 1) {
						//已经实名认证过了
						nameEdit.setEnabled(false);
						idEdit.setEnabled(false);
						divider1.setVisibility(View.INVISIBLE);
						divider2.setVisibility(View.VISIBLE);
						idCardScanIcon.setVisibility(View.GONE);
						idDeleteIcon.setVisibility(View.GONE);
						bankCardEdit.requestFocus();
					}
				}
				break;
			case AccountRegisterController.preparePersonCode://开通存管预初始化
				DepositPostBean depositPostBean = (DepositPostBean) returnObj;
				// The prepare reply carries a form URL and encoded parameters, opened with
				// REQUEST_CODE_DEPOSIT so that onNiWooActivityResult sees the outcome. A null or
				// empty bean leaves the user on this screen.
				if (depositPostBean != null && !depositPostBean.isEmpty()) {
					UIHelper.jumpToFormWebViewActivity(this, depositPostBean.loadUrl,depositPostBean.paramsEncodeStr,"key_bank",REQUEST_CODE_DEPOSIT);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onException(int methodCode, int code, String errorCode,
							String message, String errorData) {
		switch (methodCode) {
			case UserDataController.REQ_USER_IDENTITY_INFO:
				dismissProgress();
				// Identity errors stay silent except when errorCode is "BSC10005", which goes to the
				// base handler.
				if(errorCode.equals("BSC10005")) {
					super.onException(methodCode, code, errorCode, message, errorData);
				}
				break;
			default:
				super.onException(methodCode, code, errorCode, message, errorData);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next://完成,请求预初始化接口
				// Checks run in field order and stop at the first failure with a toast. Spaces are
				// stripped first, since the name, card and phone fields may contain them.
				String name = nameEdit.getText().toString();
				name = name.replaceAll(" ", "");
				if (!Tools.isChineseName(name)) {
					showToast("您输入的姓名有误，请重新输入");
					return;
				}
				// Uses the server's full ID when one exists, because the field then shows the
				// masked copy; otherwise it uses the typed text. A non-empty string from
				// IDCardValidate marks the ID as invalid.
				String idInfo = identityBean == null || TextUtils.isEmpty(identityBean.getIdCard()) ? idEdit.getText().toString() : identityBean.getIdCard();
				if (!TextUtils.isEmpty(Utils.IDCardValidate(idInfo))) {
					showToast("您输入的身份证号格式有误，请重新输入");
					return;
				}
				if (TextUtils.isEmpty(bankCardEdit.getText().toString().replaceAll(" ", ""))) {
					showToast("请输入银行卡号");
					return;
				}
				// Card numbers shorter than 10 digits after stripping spaces are rejected.
				if(bankCardEdit.getText().toString().replaceAll(" ", "").length() < 10){
					showToast("您输入的银行卡号格式有误，请重新输入");
					return;
				}
				if (!ValidateUtil.isValidatePhone(mobileEdit.getText().toString().replaceAll(" ", ""))) {
					showToast("您输入的手机号格式有误，请重新输入");
					return;
				}
				RegisterPersonPrepareRequestBean personPrepareRequestBean = new RegisterPersonPrepareRequestBean();
				personPrepareRequestBean.setAccountRole(3);
				personPrepareRequestBean.setName(nameEdit.getText().toString().replaceAll(" ", ""));
				// Repeats the ID choice made for validation, so the value sent is the one that was
				// checked.
				personPrepareRequestBean.setIdCardNo(identityBean == null || TextUtils.isEmpty(identityBean.getIdCard()) ? idEdit.getText().toString() : identityBean.getIdCard());
				personPrepareRequestBean.setBankCardNo(bankCardEdit.getText().toString().replaceAll(" ", ""));
				personPrepareRequestBean.setBankCardMobileNo(mobileEdit.getText().toString().replaceAll(" ", ""));
				// The progress indicator stays until onHandBack or onException receives the
				// prepare reply.
				showProgress(null);
				new AccountRegisterController(mediatorName).preparePerson(personPrepareRequestBean);
				break;
			case R.id.iv_name_delete:
				nameEdit.setText("");
				break;
			case R.id.iv_id_delete:
				idEdit.setText("");
				break;
			case R.id.iv_id_card_scan:
				savePointingData("", "", getString(R.string.pd_click_id_ocr), getPointingPageNo(), 0);
				// Record the click first; the license check and scanner launch then run off the UI
				// thread.
				checkLicenseAndOpenOcr();
				break;
			case R.id.iv_bank_card_delete:
				bankCardEdit.setText("");
				break;
			case R.id.iv_bank_card_scan:
				savePointingData("", "", getString(R.string.pd_click_bankcard_ocr), getPointingPageNo(), 0);
				// The bank card scanner returns under request code 1004, with the number in the
				// bankNum extra.
				Intent scanIntent = new Intent(this, FaceBankCardScanActivity.class);
				scanIntent.putExtra("key_isdebuge", false);
				scanIntent.putExtra("key_isallcard", true);
				scanIntent.putExtra("key_isVERTICAL", true);
				startActivityForResult(scanIntent, 1004);
				break;
			case R.id.iv_mobile_delete:
				mobileEdit.setText("");
				break;
			case R.id.right_btn:
				Intent intent = new Intent(this, SupportBankActivity.class);
				intent.putExtra("key_type", "type_support");
				startActivity(intent);
				break;
			case R.id.tv_help:
				tozhici();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onNiWooActivityResult(int requestCode, int resultCode,
										 Intent data) {
		// RESULT_OK or 1001 counts as success for every request code handled here; any other
		// result code is ignored.
		if (resultCode == Activity.RESULT_OK || resultCode == 1001) {
			switch (requestCode) {
				case REQUEST_CODE_DEPOSIT:// 开通存管
					// Account opened: the success page starts, the application's user info is
					// marked with deposit flag 1 and saved back, and this screen closes.
					UserBasicInfoResponseBean userBasicInfo = OnLineApplication.getContext().getUserBasicInfo();
					startActivity(new Intent(this, DepositSuccessActivity.class)
							.putExtra("title", "开通成功")
							.putExtra("info", "已成功开通新网银行借款存管账户"));
					userBasicInfo.setDepositInfo(1);
					OnLineApplication.getContext().setUserBasicInfo(userBasicInfo);
					finish();
					break;
				case 1000:
					showProgress(null);
					// Request code 1000 comes from the ID scan opened by checkLicenseAndOpenOcr.
					// The front image bytes are recognized, and on success the name and ID fill
					// their fields, which also triggers the watchers.
					FaceIDCardRecognizer faceIDCardRecognizer = new FaceIDCardRecognizer();
					byte[] front = data.getByteArrayExtra("frontImg");
					faceIDCardRecognizer.recognizeIdCard("", front, null, 1, new IDCardCallback() {
						@Override
						public void onPre(int requestCode) {
						}
						@Override
						public void onSuccess(int requestCode, FaceIDCardBean faceIDCardBean) {
							dismissProgress();
							if (faceIDCardBean != null && faceIDCardBean.faceFrontBean != null) {
								nameEdit.setText(faceIDCardBean.faceFrontBean.name);
								idEdit.setText(faceIDCardBean.faceFrontBean.idCardNumber);
							}
						}
						@Override
						public void onFailure(int requestCode, int errorCode, String errorMessage, Throwable throwable) {
							dismissProgress();
						}
					});
					break;
				case 1004:
					String bankNum = data.getStringExtra("bankNum");
					bankCardEdit.setText(bankNum);
					break;
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 四项都填写后才能点击下一步
		if (nameEdit.getText().toString().length() > 0 && idEdit.getText().toString().length() > 0
				&& bankCardEdit.getText().toString().length() > 0 && mobileEdit.getText().toString().length() > 0) {
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// All four icons are recomputed because this watcher is shared, so an edit in one field
		// refreshes every icon.
		if (nameEdit.getText().toString().length() > 0 && nameEdit.hasFocus()) {
			nameDeleteIcon.setVisibility(View.VISIBLE);
		} else {
			nameDeleteIcon.setVisibility(View.GONE);
		}
		if (idEdit.getText().toString().length() > 0 && idEdit.hasFocus()) {
			idDeleteIcon.setVisibility(View.VISIBLE);
		} else {
			idDeleteIcon.setVisibility(View.GONE);
		}
		if (bankCardEdit.getText().toString().length() > 0 && bankCardEdit.hasFocus()) {
			bankCardDeleteIcon.setVisibility(View.VISIBLE);
		} else {
			bankCardDeleteIcon.setVisibility(View.GONE);
		}
		if (mobileEdit.getText().toString().length() > 0 && mobileEdit.hasFocus()) {
			mobileDeleteIcon.setVisibility(View.VISIBLE);
		} else {
			mobileDeleteIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * 检测OCR的License，check成功后，打开身份证正面扫描界面扫描身份证获取OCR信息
	 */
	private void checkLicenseAndOpenOcr() {
		// Fetching the license goes over the network, so it runs on a new thread. Both outcomes
		// are posted back to the UI thread before touching views or showing a toast.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Manager manager = new Manager(DepositAccountActivity.this);
				IDCardQualityLicenseManager mIDCardManager=new IDCardQualityLicenseManager(DepositAccountActivity.this);
				manager.registerLicenseManager(mIDCardManager);

				manager.takeLicenseFromNetwork(Util.getUUIDString(DepositAccountActivity.this));
				// A positive value from checkCachedLicense means the license can be used, and the
				// ID front scan then opens with request code 1000.
				if(mIDCardManager.checkCachedLicense() > 0){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UIHelper.openFaceOCR(DepositAccountActivity.this, 1, 0, 1000);
						}
					});
				} else {
					final String error = manager.getErrorType();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(DepositAccountActivity.this, "授权失败:" + error, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected String getPointingPageNo() {
		// Page identifier passed to savePointingData for this screen's click events.
		return getString(R.string.pd_page_open_account_info);
	}
}
