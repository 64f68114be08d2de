/*
 * Collects an ID card number and sends it with userId to AccountRequest for a check. An OK result
 * of type 732, arriving through onHandBack or as a Handler message, opens MySetPayPswActivity with
 * request code 101 and passes on the MSG_CODE from this screen's own launch intent. When that
 * screen returns RESULT_OK for 101, this one sets RESULT_OK and finishes, so success travels back
 * to whoever opened it.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.util.ToastUtil;

public class MyPayPswResetCheckIDActivity extends   BelvoRiaBaseActivity implements View.OnClickListener {


    /**
     * Read from the launching intent's "MSG_CODE" extra in onCreate and forwarded unchanged to
     * MySetPayPswActivity.
     */
    private String msgCode;
    private String userId;

    private Button nextStepButton;
    private EditText identificationInput;
    private TextView nameView;

    private AccountRequest mediator;
    private MyPayPswResetCheckIDActivity activityInstance;

    /**
     * Progress is dismissed for every message before the switch. Type 100 toasts the text of obj,
     * and type 732 repeats the onHandBack logic. Returning false leaves the message unconsumed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            dismissProgress();
            switch (message.what) {
                case 100:
                    ToastUtil.showToast(message.obj.toString());
                    break;
                case 732:
                    ResultInfo resultInfo = (ResultInfo) message.obj;
                    if (resultInfo.getResult() == ResultInfo.RESULT_OK) {
                        Intent intent = new Intent(MyPayPswResetCheckIDActivity.this, MySetPayPswActivity.class);
                        intent.putExtra("MSG_CODE", msgCode);
                        startActivityForResult(intent, 101);

                    } else
                        ToastUtil.showToast(resultInfo.getMessage());
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode,resultCode,data);
        // Only an OK return for request 101 closes this screen; a cancelled password screen leaves
        // the user here to retry.
        if (resultCode == RESULT_OK){
              switch (requestCode){
                  case 101:
                      setResult(RESULT_OK);
                      finish();
                      break;
              }
        }
    }

    @Override
    public void onHandBack(Object obj, int type) {
        // Progress is dismissed for every callback type, including types this switch ignores.
        dismissProgress();
        switch (type) {
            // ID card check result
            case 732:
                ResultInfo resultInfo = (ResultInfo) obj;
                // A non-OK check stays on this screen and only toasts the server's message.
                if (resultInfo.getResult() == ResultInfo.RESULT_OK) {
                    Intent intent = new Intent(this, MySetPayPswActivity.class);
                    intent.putExtra("MSG_CODE", msgCode);
                    startActivityForResult(intent, 101);

                } else
                    ToastUtil.showToast(resultInfo.getMessage());
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNextStep:
                String id = identificationInput.getText().toString();
                // An empty field shows a toast and sends nothing, so progress is shown only when a
                // request actually goes out.
                if (!TextUtils.isEmpty(id)) {
                    showProgress("");
                    mediator.checkIdCardForResetPayPwd(userId,id);

                } else {
                    ToastUtil.showToast("请输入身份证号");
                }
                break;
        }
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_pay_pwd_reset_check_id_layout);

        msgCode = getIntent().getStringExtra("MSG_CODE");
        mediator = new AccountRequest(mediatorName);
        // Held only while the activity lives; onDestroy clears it.
        activityInstance = this;
        init();
    }

    @Override
    protected void onDestroy() {
        activityInstance = null;
        super.onDestroy();
    }

    private void init() {
        nextStepButton = (Button) findViewById(R.id.btnNextStep);
        nextStepButton.setOnClickListener(this);

        identificationInput = (EditText) findViewById(R.id.etIdentification);
        nameView = (TextView) findViewById(R.id.tvName);

    }
}
