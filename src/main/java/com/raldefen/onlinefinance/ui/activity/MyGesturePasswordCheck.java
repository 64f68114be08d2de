/*
 * Asks the user to re-enter the login password and checks it locally against a stored hash. The
 * typed text is inserted into a fixed salt, hashed with SHA-1 and then MD5, and compared with the
 * value saved under a key built from the current user ID. A match returns RESULT_OK and closes the
 * screen, while a mismatch shows a toast. The confirm button is enabled only while the field has
 * text, and the forget button opens the forgot-password flow at step 1.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.ui.activity.login.NewForgetPasswordActivity;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.Tools;

public class MyGesturePasswordCheck extends BelvoRiaBaseActivity implements View.OnClickListener {
	
	private EditText passwordEdit;
	private Button confirmButton;
	private Button forgetButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_gesture_password_check);
		 
		initViews();
		setListener();
	}
	
	@Override
	protected void setBackText() {
		Button btnBack = (Button) this.findViewById(R.id.btnBack);
		if (btnBack != null) {
			btnBack.setText(this.getString(R.string.common_cancel));
			btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		passwordEdit = (EditText) findViewById(R.id.edtMyGesturePasswordCheck);
		confirmButton = (Button) findViewById(R.id.btnMyGesturePasswordCheck);
		forgetButton = (Button) findViewById(R.id.btnLoginForgetPassword);
		
		SpannableString s = new SpannableString("请输入登录密码");//定义hint的值
		// The second argument marks 15 as dip, so the hint size follows screen density.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15,true);
		passwordEdit.setHintTextColor(Color.parseColor("#ABABAB")) ;
        s.setSpan(ass, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordEdit.setHint(new SpannedString(s)) ;
        
        passwordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Enabled by length alone; the untrimmed text counts, so input made only of spaces
				// still enables it.
				confirmButton.setEnabled(s.length() > 0) ;
			}
		});
	}
	
	/**
	 * 设置事件监听
	 */
	private void setListener() {
		confirmButton.setOnClickListener(this);
		forgetButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLoginForgetPassword://忘記登錄密碼
			Bundle bundle = new Bundle() ;
			// Starts the forgot-password screen at its first step.
			bundle.putInt("forgetStep", 1) ;
			changeView(NewForgetPasswordActivity.class, bundle) ;
			break;
		//登录密码验证按钮
		case R.id.btnMyGesturePasswordCheck:
			String pwdEncrypt = passwordEdit.getText().toString().trim();
			StringBuilder sBuilder = new StringBuilder("examplesalt");
			// The trimmed input goes after the first four characters, so typing "abc" hashes
			// "examabcplesalt".
			sBuilder.insert(4, pwdEncrypt);
			
			AdvancedSP sp = AdvancedSP.getInstance();
			// Each user's stored hash sits under its own key, suffixed with that user's ID.
			String savedPwd = sp.loadStringPref("niwopassword" + 
					OnLineApplication.getContext().getUserBasicInfo().getUserId(), "");
			// The salted text is hashed with SHA-1, and the SHA-1 output is hashed with MD5 before
			// comparing.
			if (Tools.md5(Tools.SHA1(sBuilder.toString())).equals(savedPwd)) {
				setResult(RESULT_OK);
				finish();
			} else {
				showToast("登录密码验证错误，请重新输入");
			}
			break;
		}

	}
	
}
