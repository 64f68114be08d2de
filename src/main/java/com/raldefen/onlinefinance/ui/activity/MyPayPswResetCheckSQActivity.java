/*
 * Loads the user's three security questions when the screen opens, collects three answers and
 * submits them for checking. Results return through onHandBack: type 730 fills the question
 * labels, and type 731 goes to checkAnswers. That method either opens MySetPayPswActivity with
 * request code 101 or shows a lock message or per-answer error tips. The three view arrays are
 * index-aligned with questions 1 to 3 and shared by init, showQuestions, readAnswers, checkAnswers
 * and the focus listener. An OK return from the password screen is passed back to this screen's
 * caller, with the "retrun_pwd" flag when the child set it.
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
import com.raldefen.onlinefinance.bean.SecurityQuestionResponse;
import com.raldefen.onlinefinance.bean.SecurityQuestionSet;
import com.raldefen.onlinefinance.util.EmojiFilter;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.TxtLenWatcher;

public class MyPayPswResetCheckSQActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    private String msgCode;

    private Button nextStepButton;

    /**
     * Index i holds the view for question i+1; init fills all three slots before any other method
     * reads them.
     */
    private TextView[] questionDescViews = new TextView[3];

    private EditText[] answerInputs = new EditText[3];

    private TextView[] answerErrorTips = new TextView[3];

    private AccountRequest mediator;

    /**
     * Kept from the type-730 response.
     */
    private SecurityQuestionSet questionSet;

    private MyPayPswResetCheckSQActivity activityInstance;

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            dismissProgress();
            switch (message.what) {
                case 100:
                    ToastUtil.showToast(message.obj.toString());
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onHandBack(Object obj, int type) {
        dismissProgress();
        switch (type) {
            // security questions loaded
            case 730:
                ResultInfo resultInfo = (ResultInfo)obj;
                // A null result or data of another type leaves the labels blank and shows nothing.
                if (resultInfo != null && resultInfo.getData() instanceof SecurityQuestionSet) {
                    questionSet = (SecurityQuestionSet) resultInfo.getData();
                    showQuestions(questionSet);
                }
                break;
            // answers checked
            case 731:
                resultInfo = (ResultInfo) obj;
                // An OK result whose data is not a SecurityQuestionResponse toasts the message. A
                // non-OK or null result does nothing beyond the progress dismissal above.
                if (resultInfo != null && resultInfo.getResult() == ResultInfo.RESULT_OK){
                    if (resultInfo.getData() instanceof SecurityQuestionResponse){
                        if (checkAnswers((SecurityQuestionResponse)resultInfo.getData())){
                            Intent intent = new Intent(this, MySetPayPswActivity.class);
                            intent.putExtra("MSG_CODE",msgCode);
                            startActivityForResult(intent,101);
                        }
                    }else {
                        ToastUtil.showToast(resultInfo.getMessage());
                    }

                }
                break;
            default:
                break;
        }
    }

    /*
     * 校验密保答案
     */
    public boolean checkAnswers(SecurityQuestionResponse rsp) {
        // Returns true only when all three per-answer results equal 1. Otherwise it returns false
        // after showing either the lock toast or the error tips for the wrong answers. A null
        // response returns false and shows nothing.
        if (rsp == null) return false;
        // 检查是否所有的答案都验证通过
        if (rsp.getResult1() == 1 && rsp.getResult2() == 1 && rsp.getResult3() == 1) {
            return true;
            // 密保答案验证失败处理
        } else {
            // 获取服务器端-密保最大可输入错误次数
            int lockFault = rsp.getLockFault();
            // 如果超过最大次数显示错误提示信息
            // 超出3到10的范围时按3次处理
            if (lockFault < 3
                    || lockFault > 10) {
                lockFault = 3;
            }
            // Example: lockFault 5 and fault 5 gives the lock toast. Fault 4 instead shows tips,
            // and only for the answers whose result is not 1.
            if (rsp.getFault() >= lockFault) {
                // The effective lockFault, after clamping, is formatted into the string resource,
                // so an out-of-range value from the server appears as 3.
                String content = String.format(getResources().getString(R.string.security_question_locked_tips), lockFault);
                ToastUtil.showToast(content);
                return false;
                // 如果未达到最大可输入错误次数，显示各问题错误提示信息
            } else {
                // 问题1答案输入错误时，显示错误提示信息
                if (rsp.getResult1() != 1) {
                    answerErrorTips[0].setText(R.string.security_question_check_error_tips);
                    answerErrorTips[0].setVisibility(View.VISIBLE);
                }
                // 问题2答案输入错误时，显示错误提示信息
                if (rsp.getResult2() != 1) {
                    answerErrorTips[1].setText(R.string.security_question_check_error_tips);
                    answerErrorTips[1].setVisibility(View.VISIBLE);
                }
                // 问题3答案输入错误时，显示错误提示信息
                if (rsp.getResult3() != 1) {
                    answerErrorTips[2].setText(R.string.security_question_check_error_tips);
                    answerErrorTips[2].setVisibility(View.VISIBLE);
                }

                return false;
            }
        }
    }

    /*
     * 读取密保输入内容
     */
    public boolean readAnswers(String[] answers) {
        // The caller supplies an array of at least three slots. The loop stops at the first empty
        // answer, so earlier slots stay filled; for example, a blank answer 2 leaves answers[0]
        // set and returns false.
        if (answers == null || answers.length < 3) {
            return false;
        }
        // 读取问题答案输入内容
        for (int i = 0; i < 3; i++) {
            // Trimming makes a whitespace-only answer count as empty.
            String answer = answerInputs[i].getText().toString().trim();
            if (TextUtils.isEmpty(answer)) {
                ToastUtil.showToast(R.string.security_question_input_empty_tips);
                return false;
            }
            answers[i] = answer;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Progress is shown before the id switch; the branch that sends no request dismisses it
        // again.
        showProgress("");
        switch (v.getId()) {
            case R.id.btnNextStep:
                String[] checkAnswers = new String[3];// 密保答案
                // 读取问题答案输入内容
                showProgress("");
                if (readAnswers(checkAnswers)) {
                    // Answers are sent in question order 1 to 3, matching result1 to result3 in
                    // the response.
                    mediator.checkSecurityQuestions(checkAnswers);
                }else {
                    dismissProgress();
                }
                break;
        }
    }

    public void loadSecurityQuestions() {
        showProgress("");
        mediator.getMySecurityQuestions();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_pay_pwd_reset_check_sq_layout);
        msgCode = getIntent().getStringExtra("MSG_CODE");
        mediator = new AccountRequest(mediatorName);
        activityInstance = this;
        init();
        // Runs after init because the type-730 response writes into the views that init looks up.
        loadSecurityQuestions();
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode,resultCode,data);
        if (resultCode == RESULT_OK && requestCode == 101){
            // When the child set "retrun_pwd", the flag is copied onto this activity's own launch
            // intent, which is returned as the result data. Otherwise RESULT_OK is returned with
            // no data.
            if (data != null && data.getBooleanExtra("retrun_pwd",false)){
                Intent intent = getIntent();
                intent.putExtra("retrun_pwd",true);
                setResult(RESULT_OK,intent);
                finish();
            }else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        activityInstance = null;
        super.onDestroy();
    }

    private void init() {

        questionDescViews[0] = (TextView) findViewById(R.id.tvQuestionDes1);
        questionDescViews[1] = (TextView) findViewById(R.id.tvQuestionDes2);
        questionDescViews[2] = (TextView) findViewById(R.id.tvQuestionDes3);

        answerInputs[0] = (EditText) findViewById(R.id.etAnswer1);
        answerInputs[1] = (EditText) findViewById(R.id.etAnswer2);
        answerInputs[2] = (EditText) findViewById(R.id.etAnswer3);

        answerErrorTips[0] = (TextView) findViewById(R.id.tvAnswerErrorTips1);
        answerErrorTips[1] = (TextView) findViewById(R.id.tvAnswerErrorTips2);
        answerErrorTips[2] = (TextView) findViewById(R.id.tvAnswerErrorTips3);
        // Each answer field gets the shared focus listener, a TxtLenWatcher built with 30, and the
        // emoji filter.
        for (int i=0; i<3; ++i) {
            answerInputs[i].setOnFocusChangeListener(answerFocusListener);
            answerInputs[i].addTextChangedListener(new TxtLenWatcher(30));
            EmojiFilter.addEmojiFilter(answerInputs[i]);
        }
        nextStepButton = (Button) findViewById(R.id.btnNextStep);
        nextStepButton.setOnClickListener(this);
    }


    /**
     * Only gaining focus hides a tip; losing focus changes nothing, and tips reappear only through
     * checkAnswers.
     */
    View.OnFocusChangeListener answerFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // 密保答案获取焦点时，隐藏输入错误提示
            if (view.getId() == R.id.etAnswer1 && hasFocus) {
                answerErrorTips[0].setVisibility(View.GONE);
            } else if (view.getId() == R.id.etAnswer2 && hasFocus) {
                answerErrorTips[1].setVisibility(View.GONE);
            } else if (view.getId() == R.id.etAnswer3 && hasFocus) {
                answerErrorTips[2].setVisibility(View.GONE);
            }
        }
    };

    /*
     * 从密保问题信息中取出每个密保问题并显示
     */
    private void showQuestions(SecurityQuestionSet set) {
        questionDescViews[0].setText(set.getSortName1());
        questionDescViews[1].setText(set.getSortName2());
        questionDescViews[2].setText(set.getSortName3());

        // Hiding all tips here gives a newly loaded question set a clean start.
        answerErrorTips[0].setVisibility(View.GONE);
        answerErrorTips[1].setVisibility(View.GONE);
        answerErrorTips[2].setVisibility(View.GONE);
    }
}
