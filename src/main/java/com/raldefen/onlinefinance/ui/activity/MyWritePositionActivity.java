/*
 * Collects a job position for an industry chosen earlier and submits both in one request. onCreate
 * reads the industry id (0 if absent) and the industry name from the intent, and init shows the
 * name. The submit click checks the trimmed text, then sends a two-item JSON array through
 * AccountRequest. mHandler dismisses the progress indicator for any message and toasts the text of
 * code-100 messages.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWritePositionActivity extends BelvoRiaBaseActivity implements
		OnClickListener {
	private int industryTypeId;
	private String industryName;
	private Button submitButton;
	private String position;
	private EditText positionEdit;
	private AccountRequest uploadService;
	private TextView tipsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_write_position_layout);

		industryTypeId = getIntent().getIntExtra("industryTypeId", 0);
		industryName = getIntent().getStringExtra("industry");

		uploadService = new AccountRequest(mediatorName);
		this.init();
	}

	private void init() {
		tipsView = (TextView) findViewById(R.id.tvTips);
		positionEdit = (EditText) findViewById(R.id.edtContent);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);

		tipsView.setText("已选公司行业：" + industryName);
	}

	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			dismissProgress();
			switch (msg.what) {
			case 100:
				ToastUtil.showToast(msg.obj.toString());
				break;
			}
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSubmit:
				position = positionEdit.getText().toString().trim();
				// Length is checked after trimming: "  Sales  " counts as 5 and passes, while 11
				// characters are refused without a request.
				if (position.length() > 10) {
					ToastUtil.showToast("最多可输入10个字符");
				} else {
					showProgress(null);

					// The payload pairs type "4" with the industry id and type "5" with the
					// position, e.g.
					// [{"Type":"4","TypeValue":3},{"Type":"5","TypeValue":"Sales"}].
					JSONArray jsonArray = new JSONArray();
					JSONObject jsonIndusty = new JSONObject();
					JSONObject jsonPosition = new JSONObject();
					try {
						jsonIndusty.put("Type", "4");
						jsonIndusty.put("TypeValue", industryTypeId);
						jsonPosition.put("Type", "5");
						jsonPosition.put("TypeValue", position);
						jsonArray.put(0, jsonIndusty);
						jsonArray.put(1, jsonPosition);
						uploadService.uploadMyInfoItems(jsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}

}
