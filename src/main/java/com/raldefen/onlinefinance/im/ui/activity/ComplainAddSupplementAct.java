/*
 * Lets the user edit a supplementary description, shown against a 50-character counter, and
 * returns it to the caller. The starting text comes from the data key of the saved state or, on
 * first launch, of the intent extras, and the save button sends the trimmed text back under the
 * same data key with RESULT_OK.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * 修改补充描述
 * 
 */
@ELayout(Layout = R.layout.activity_complain_add_supplement)
public class ComplainAddSupplementAct extends BelvoRiaBaseActivity implements
		View.OnClickListener {
	@EWidget(id = R.id.edtContent)
	private EditText contentEdit;
	@EWidget(id = R.id.tvNum)
	private TextView numText;
	@EWidget(id = R.id.right_btn, parentId = R.id.titleView)
	private Button saveButton;

	/**
	 * Holds the text loaded in initView; onSaveInstanceState stores this field under data.
	 */
	private String content = ""; // 输入的内容

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		super.initView(view, savedInstanceState);

		if (savedInstanceState == null) { // 如果状态为空则尝试从Intent进行恢复
			savedInstanceState = getIntent().getExtras();
		}

		if (savedInstanceState != null) { // 如果状态尝试从Bundle中进行恢复
			content = savedInstanceState.getString("data");
			contentEdit.setText(content);
			// The watcher is attached only at the end of initView, so this setText does not update
			// the counter and it is set here instead; empty text leaves the layout's default.
			if (!TextUtils.isEmpty(content)) {
				numText.setText(content.length() + "/50");
			}
		}

		String title = getString(R.string.common_save);

		saveButton.setText(title);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);
		contentEdit.addTextChangedListener(mTextWatcher);
	}

	@Override
	protected void setBackText() {
		Button btnBack = ((Button) findViewById(R.id.btnBack));
		if (btnBack != null) {
			btnBack.setText(getString(R.string.common_cancel));
			btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("data", content);

		super.onSaveInstanceState(outState);
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		// Android calls onTextChanged before afterTextChanged for each edit, so afterTextChanged
		// reads the latest text from here; the count is not trimmed.
		private CharSequence charSequence;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			charSequence = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			numText.setText(charSequence.length() + "/50");
		}
	};

	@Override
	public void onClick(View v) {
		// The result is trimmed, so it can be shorter than the count shown while typing.
		String str = contentEdit.getText().toString().trim();
		Intent intent = new Intent();
		intent.putExtra("data", str);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
