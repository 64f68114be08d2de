/*
 * Runs the phone-verification step for resetting the payment password, with an optional ID-card
 * check chosen by the step passed in the launching intent. The step decides whether the ID-card
 * field is shown and how the Next button is enabled as the user types. Submitting stores the typed
 * code and sends either a code-only check or a code-plus-ID-card check through the AccountRequest.
 * Responses with codes 544, 546 and 732 are handled the same way in the Handler and in onHandBack.
 * A successful check opens the next screen with request code 911, and that screen's result either
 * clears the code for re-entry or finishes this one with RESULT_OK.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.util.ViewUtil;
import com.raldefen.onlinefinance.view.MyEditText;

/**
 * 重置或找回交易密码第一步：验证手机
 * 
 */
public class MyForgetPayPswActivity extends BelvoRiaBaseActivity implements View.OnClickListener {
	
	// 输入手机号码
	private EditText mobileEdit ;
	//输入验证码
	private EditText codeEdit;
	/**
	 * Container for the ID-card input; visible only when step is STEP_ID_CARD.
	 */
	private View idcardLayout;
	//输入身份证
	private MyEditText idcardEdit;
	//重新获取验证码
	private Button resendButton;
	//下一步
	private Button nextButton;
	/**
	 * Created in onCreate from mediatorName, so it is null until then; it sends the resend,
	 * code-check and phone-plus-ID-check requests.
	 */
	private AccountRequest payPswRequester ;
	
	// 用一个数值型变量来控制流程.默认为第一步 步骤1：验证手机 步骤2：验证手机和身份证 步骤3：验证手机后进入安全问题验证
	private int step = STEP_MOBILE ;
	
	/**
	 * Set in submit only after validation passes, so the success branches forward exactly the code
	 * that was checked as the "MSG_CODE" extra.
	 */
	private String verifyCode ;
	/**
	 * Intent key read in onCreate; if it is absent, step falls back to STEP_MOBILE.
	 */
	public static final String EXTRA_NEXT_STEP = "NEXT_STEP" ;
	/**
	 * Any step other than 2 or 3 follows the same path as step 1 in every branch below.
	 */
	public static final int STEP_MOBILE = 1 ;
	public static final int STEP_ID_CARD = 2 ;
	public static final int STEP_SECURITY_QUESTION = 3 ;
	
	/**
	 * Every message first dismisses the progress shown by submit, whatever its type; returning
	 * false lets the Handler's own handleMessage run as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Intent intent = null;
			dismissProgress();
			switch (msg.what) {
			// 发送验证码
			case 544:
				ResultInfo info = (ResultInfo) msg.obj;
				
				if (info != null) {
					// The data must be a numeric string: 1 means sent, 2 means no such user, 3
					// means the daily limit was hit, and any other value shows nothing.
					int sendStatus = Integer.parseInt(info.getData().toString());
					if (sendStatus == 1) {
						ToastUtil.showToast("验证码已发送到您的手机，请注意查收");
					} else if (sendStatus == 2) {
						ToastUtil.showToast("用户不存在");
					} else if (sendStatus == 3) {
						ToastUtil.showToast("同一手机号一天获取验证码不允许超过5次");
					}
				}
				break;
			// 验证手机号
			case 546:
				ResultInfo phoneResult = (ResultInfo) msg.obj;
				if (null != phoneResult && phoneResult.getResult() == 1) {
					// Step 3 continues to the security-question screen; steps 1 and 2 (and any
					// other value) go straight to setting the new password.
					switch (step) {
					case STEP_SECURITY_QUESTION:// 进入安全问题验证
						intent = new Intent(MyForgetPayPswActivity.this, MyPayPswResetCheckSQActivity.class) ;
						break ;
					default:
						intent = new Intent(MyForgetPayPswActivity.this, MySetPayPswActivity.class);
						break;
					}
					intent.putExtra("MSG_CODE", verifyCode); 
					
					// 911 is the request code that onNiWooActivityResult checks for.
					MyForgetPayPswActivity.this.startActivityForResult(intent, 911) ;
				}
				break;
			// 验证身份证号
			case 732:
				ResultInfo idResult = (ResultInfo) msg.obj;
				
				// 732 answers the phone-plus-ID-card check and always leads to the set-password
				// screen.
				if (null != idResult && idResult.getResult() == 1) {
					intent = new Intent(MyForgetPayPswActivity.this, MySetPayPswActivity.class) ;
					intent.putExtra("MSG_CODE", verifyCode);
					
					MyForgetPayPswActivity.this.startActivityForResult(intent, 911) ;
				}
				break;
			// Code 100 carries a text to show; a null obj shows nothing.
			case 100:
				if (msg.obj !=null) {
					ToastUtil.showToast(msg.obj.toString());
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_forget_pay_psw_layout);
		
		step = getIntent().getIntExtra(EXTRA_NEXT_STEP, STEP_MOBILE) ;
		
		payPswRequester = new AccountRequest(mediatorName) ;
		
		init();
		initListeners() ;
	}

	@Override
	protected void setBackText() {
		Button btnBack = (Button) this.findViewById(R.id.btnBack);
		if (btnBack != null) {
			btnBack.setText(this.getString(R.string.common_cancel));
		}
	}

	// 初始化
	private void init() {
		// 绑定手机号
		mobileEdit = (EditText) findViewById(R.id.edtMobile);
		// 验证码
		codeEdit = (EditText) findViewById(R.id.edtVeCode);
		// 绑定身份证
		idcardLayout = findViewById(R.id.idcard_layout) ;
		idcardEdit = (MyEditText) findViewById(R.id.idcard_edit);
		// 重新发送验证码
		resendButton = (Button) findViewById(R.id.btnResend);
		// 下一步
		nextButton = (Button) findViewById(R.id.btnNext);

		resendButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
		// Display only: every request takes the mobile number from the logged-in user's basic
		// info, not from this field.
		mobileEdit.setEnabled(false);
		idcardEdit.setFilters(ViewUtil.IdcardEditView());
		
		// Next starts greyed out and unclickable until the text listeners find the inputs
		// acceptable.
		setNextButtonEnabled(false) ;

		if (step == STEP_ID_CARD) {
			idcardLayout.setVisibility(View.VISIBLE) ;
		} else {
			idcardLayout.setVisibility(View.GONE) ;
		}
	}
	
	private void initListeners() {
		// The code icon is highlighted while the field has focus or holds trimmed text, and
		// reverts only when it loses focus empty.
		codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String inputString = codeEdit.getText().toString().trim();
				if(hasFocus){
					setCodeIconState(true) ;
				}else if (null == inputString || inputString.length() <= 0) {
					setCodeIconState(false) ;
				} else {
					setCodeIconState(true) ;
				}
			}
		});
		codeEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String codeString = s.toString() ;
				// In step 2 both fields count; otherwise the code alone must be at least 2
				// characters, so "1" disables Next and "12" enables it.
				if (step == STEP_ID_CARD) {
					checkInputsAndEnable(codeString, idcardEdit) ;
				} else {
					if (null == codeString || codeString.length() <= 1) {
						setNextButtonEnabled(false) ;
					} else {
						setNextButtonEnabled(true) ;
					}
				}
			}
		});
		
		idcardEdit.setOnTextChangetListener(new MyEditText.TextChangeListener() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String idcardString = s.toString() ;
				// Mirror of the code watcher: an ID of at least 2 characters plus any non-blank
				// code enables Next.
				checkInputsAndEnable(idcardString, codeEdit) ;
			}
		});
	}

	private void setCodeIconState(boolean isTap) {
		if (isTap) {
			codeEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.register_code_tap, 0, 0, 0);	
		} else {
			codeEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_normal, 0, 0, 0);	
		} 
		
	}
	
	/**
	 * The untrimmed first string needs at least 2 characters, while the other field only needs one
	 * non-space character after trimming.
	 */
	private void checkInputsAndEnable(String inputString1, EditText editText) {
		if (null == inputString1 || inputString1.length() <= 1) {
			setNextButtonEnabled(false) ;
		} else {
			String inputString2 = editText.getText().toString().trim() ;
			if (null != inputString2 && inputString2.length() > 0) {
				setNextButtonEnabled(true) ;
			} else {
				setNextButtonEnabled(false) ;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 下一步
		case R.id.btnNext:
			submit();
			break;
		// 重新获取验证码
		case R.id.btnResend:
			// Resends to the logged-in user's mobile number; the reply is handled under code 544.
			payPswRequester.requestResetPayPhoneCode(OnLineApplication.getContext().getUserBasicInfo().getMobileNo());
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
		super.onNiWooActivityResult(requestCode, resultCode, data) ;

		if (resultCode == RESULT_OK && requestCode == 911) {
			// 需要重新输入验证码时清空输入
			if (data != null && data.getBooleanExtra("retrun_pwd", false)) {
				codeEdit.setText("") ;
				return ;
			} 
			
			// Any other OK result from 911 means the reset finished, so this screen closes and
			// passes RESULT_OK to its caller.
			setResult(RESULT_OK) ;
			finish() ;
		}
	}

	@Override
	public void onHandBack(Object object, int requestCode) {
		Intent intent = null;
		ResultInfo result ;
		switch (requestCode) {
		case 544:
			result = (ResultInfo) object;
			
			if (result != null) {
				int sendStatus = Integer.parseInt(result.getData().toString());
				if (sendStatus == 1) {
					ToastUtil.showToast("验证码已发送到您的手机，请注意查收");
				} else if (sendStatus == 2) {
					ToastUtil.showToast("用户不存在");
				} else if (sendStatus == 3) {
					ToastUtil.showToast("同一手机号一天获取验证码不允许超过5次");
				}
			}

			break;

		case 546:
			result = (ResultInfo) object;
			
			if (null != result && result.getResult() == 1) {
				switch (step) {
				case STEP_SECURITY_QUESTION:// 进入安全问题验证
					intent = new Intent(this, MyPayPswResetCheckSQActivity.class) ;
					break ;
				default:
					intent = new Intent(this, MySetPayPswActivity.class);
					break;
				}
				intent.putExtra("MSG_CODE", verifyCode); 
				
				startActivityForResult(intent, 911) ;
			}
			break;

		case 732:
			result = (ResultInfo) object;
			
			if (null != result && result.getResult() == 1) {
				intent = new Intent(MyForgetPayPswActivity.this, MySetPayPswActivity.class) ;
				intent.putExtra("MSG_CODE", verifyCode);
				
				startActivityForResult(intent, 911) ;
			}
			break;
		} 
	}

	
	
	/**
	 * 提交验证码
	 */
	private void submit() {
		
		String msg = codeEdit.getText().toString();
		// Spaces are removed so a grouped entry such as "1101 05..." is validated and sent as one
		// digit string.
		String idCard = idcardEdit.getText().toString().trim().replace(" ", "").trim() ;
		
		
		if (TextUtils.isEmpty(msg)) {
			ToastUtil.showToast("请输入验证码");
			return;
		} 
		if (step == STEP_ID_CARD) {// 步骤2
			if (TextUtils.isEmpty(idCard)) {
				ToastUtil.showToast("请输入身份证号码");
				return ;
			}
			
			// IDCardValidate returns an empty string for a valid number, otherwise a message that
			// is shown as the toast.
			if (!Utils.IDCardValidate(idCard).equals("")) {
				ToastUtil.showToast(Utils.IDCardValidate(idCard));
				return ;
			}
		}
		
		verifyCode = msg ;
		
		String userId = OnLineApplication.getContext().getUserBasicInfo().getMobileNo();//手机号
		showProgress("") ;
		
		// Only one request is sent; its response comes back as 732 for step 2 or 546 otherwise.
		if (step == STEP_ID_CARD) {
			// 验证手机号、身份证号
			payPswRequester.checkPhoneIdCardForResetPayPwd(userId, idCard, msg) ;
		} else {
			// 验证手机号
			payPswRequester.resetPayCheckCode(userId, msg) ;
		}
	}

	/**
	 * Toggles clickability together with the colours instead of enabled, so the button keeps
	 * firing clicks only while it looks active.
	 */
	private void setNextButtonEnabled(boolean isEnable) {
		if (isEnable) {
			nextButton.setBackgroundResource(R.drawable.shape_common_green_btn);
			nextButton.setTextColor(Color.WHITE) ;
			nextButton.setClickable(true) ;
		} else {
			nextButton.setBackgroundColor(Color.parseColor("#E8E8E8")) ;
			nextButton.setTextColor(Color.parseColor("#BABABA")) ;
			nextButton.setClickable(false) ;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		
		// Hides the keyboard after the activity is marked finishing.
		hideSoftInput(mobileEdit) ;
		
	}
	
}
