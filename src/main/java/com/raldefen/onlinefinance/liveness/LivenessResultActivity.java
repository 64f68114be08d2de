/*
 * Shows the outcome of a portrait liveness check, read from the launching Intent's extras, and
 * decides what the single button does next. onCreate reads the extras into fields, and showResult
 * then picks an image, a tip text and a button label from the status string (and, for errors, the
 * error code), raising at most one of two flags. onClick restarts the liveness flow through
 * LivenessManager when the label reads 再试一次 and otherwise closes the screen. finish sends command
 * 111 or 9010 through Facede according to those flags before closing, and a RESULT_OK from the
 * restarted flow also ends in finish.
 */
package com.raldefen.onlinefinance.liveness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.PortraitAuthConfigInfo;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * 人脸识别结果页面
 */
@ELayout(Layout = R.layout.liveness_result)
public class LivenessResultActivity extends BelvoRiaBaseActivity implements View.OnClickListener {
    /**
     * These are the extra keys read by initIntent. The sender must put RE_NUMBER_KEY as an int and
     * the other three as strings.
     */
    public static final String STATUS = "status";
    public static final String ERROR_CODE = "ERROR_CODE";
    public static final String RE_NUMBER_KEY = "reNumber";
    public static final String ERROR_MESSAGE_KEY = "ERROR_MESSAGE";
    /**
     * 已经通过
     */
    public static final String STATUS_SUCCESS = "2";
    /**
     * 已经提交
     */
    public static final String STATUS_SUBMITTED = "1";
    /**
     * 已经拒绝
     */
    public static final String STATUS_REJECTED = "3";
    /**
     * 认证出错
     */
    public static final String STATUS_ERROR = "4";

    /**
     * These error codes are compared with the ERROR_CODE extra only when status is STATUS_ERROR.
     * Four of them also accept a matching USR-prefixed code, while ERROR_OTHER matches no branch
     * and falls to the toast of errorMessage.
     */
    public final static String ERROR_LIVING_FAIL = "117001";// 活体检测失败
    public final static String ERROR_TIMEOUT = "117002";// 超时
    public final static String ERROR_AUTH_FAIL = "117003";// 认证失败
    public final static String ERROR_NAME_ID_MISMATCH = "117004";// 身份证姓名不匹配
    public final static String ERROR_ABNORMAL_IMAGE = "117005";// 肖像异常
    public final static String ERROR_OTHER = "117006";

    /**
     * Its label, set in showResult, is what onClick compares to choose between retrying and
     * closing, so the label text also acts as state.
     */
    @EWidget(id = R.id.reButton)
    private Button retryButton;
    @EWidget(id = R.id.imgView)
    private ImageView resultImageView;
    @EWidget(id = R.id.tvTips)
    private TextView tipsTextView;

    private Bundle bundle;
    /**
     * Attempts left, read from RE_NUMBER_KEY. Bundle.getInt yields 0 when the extra is absent,
     * which showResult treats as the daily limit being reached.
     */
    private int remainingChances;
    /**
     * Set when the user must go back to fix their name and ID or retake the photo. finish then
     * sends command 111.
     */
    private boolean shouldRecapture = false;
    /**
     * Set for the success, submitted and no-attempts-left outcomes. finish then sends command
     * 9010.
     */
    private boolean shouldNotifyFinish = false;

    private String status, errorCode, errorMessage;

    /**
     * Read from the extras here, but onClick replaces it from the config's portrait channel before
     * retrying.
     */
    private LivenessManager.PortraitWay portraitWay;

    /**
     * Passed to LivenessManager on retry. onClick dereferences it, so the portraitConfigInfo extra
     * must be present for a retry to work.
     */
    private PortraitAuthConfigInfo mPortraitAuthConfigInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before showResult, which reads status, errorCode, errorMessage and
        // remainingChances from the fields filled here.
        initIntent();
        showResult(status);
    }

    private void initIntent(){
        bundle = getIntent().getExtras();
        status = bundle.getString(STATUS);
        errorCode = bundle.getString(ERROR_CODE);
        remainingChances = bundle.getInt(RE_NUMBER_KEY);
        errorMessage =  bundle.getString(ERROR_MESSAGE_KEY);

        // The PortraitWay extra is read as an int, with 0 as the fallback when it is missing.
        portraitWay = LivenessManager.PortraitWay.get(bundle.getInt("PortraitWay"));
        mPortraitAuthConfigInfo = (PortraitAuthConfigInfo) bundle.getSerializable("portraitConfigInfo");
    }

    private void showResult(String status){
        // The failure visuals are applied first as a baseline. Cases below overwrite parts of
        // them, so an unmatched error code keeps the failure image and the 再试一次 label.
        retryButton.setVisibility(View.GONE);
        sendCommand(new ICommand(8699));
        resultImageView.setImageResource(R.drawable.icon_submit_fail);
        tipsTextView.setText("抱歉，您的肖像认证失败");
        retryButton.setText("再试一次");
        retryButton.setVisibility(View.VISIBLE);
        // A String switch matches by equals, so status must be exactly one of the four codes; any
        // other value takes the default branch.
        switch (status) {
            case STATUS_SUCCESS:
                reportPointingEvent(R.string.pd_click_pidr_success_finish);
                resultImageView.setImageResource(R.drawable.icon_submit_sucess);
                tipsTextView.setText("恭喜，您的肖像认证成功");
                retryButton.setText("完成");
                retryButton.setVisibility(View.VISIBLE);
                shouldNotifyFinish = true;
                break;
            case STATUS_SUBMITTED:
                reportPointingEvent(R.string.pd_click_pidr_success_finish);
                resultImageView.setImageResource(R.drawable.icon_submit_sucess);
                tipsTextView.setText("恭喜，您的肖像认证已提交");
                retryButton.setText("完成");
                retryButton.setVisibility(View.VISIBLE);
                shouldNotifyFinish = true;
                break;
            case STATUS_REJECTED:
                resultImageView.setImageResource(R.drawable.icon_submit_fail);
                tipsTextView.setText("抱歉，您的肖像认证未通过");
                retryButton.setText("再试一次");
                retryButton.setVisibility(View.VISIBLE);
                String showMessage = "";
                // For example, with remainingChances 2 the toast says two chances remain and the
                // label stays 再试一次, so a click retries. With 0, the label becomes 确定, so a click
                // closes the screen and sends 9010.
                if (remainingChances == 0) {
                    reportPointingEvent(R.string.pd_click_pidr_auth_fail_limit);
                    showMessage = "抱歉，您当日认证次数已达上限，请明日再试!";
                    retryButton.setText("确定");
                    shouldNotifyFinish = true;
                } else {
                    showMessage = "肖像认证未通过，您还有" + remainingChances + "次机会，请再试一次";
                }
                ToastUtil.showScreenWidthToast(LivenessResultActivity.this, showMessage);
                break;
            case STATUS_ERROR:
                resultImageView.setImageResource(R.drawable.icon_submit_fail);
                tipsTextView.setText("抱歉，认证失败，请再试一次");
                retryButton.setText("再试一次");
                retryButton.setVisibility(View.VISIBLE);
                // Each branch calls equals on the constant first. The later branches also accept
                // the backend USR codes alongside the 1170xx codes.
                if (ERROR_TIMEOUT.equals(errorCode)) {
                    reportPointingEvent(R.string.pd_click_pidr_time_out);
                    tipsTextView.setText("抱歉，您的肖像认证超时，请重试一次");
                    resultImageView.setImageResource(R.drawable.icon_submit_timeout);
                } else if (ERROR_AUTH_FAIL.equals(errorCode) || errorCode.equals("USR19045")) {
                    reportPointingEvent(R.string.pd_click_pidr_auth_fail);
                    tipsTextView.setText("抱歉，认证失败，请再试一次");
                }else if (ERROR_NAME_ID_MISMATCH.equals(errorCode) || errorCode.equals("USR19046")) {
                    reportPointingEvent(R.string.pd_click_pidr_auth_name_id_fail_back_fix);
                    tipsTextView.setText("抱歉，姓名与身份证不匹配，肖像认证失败");
                    retryButton.setText("返回修改");
                    shouldRecapture = true;
                } else if (ERROR_LIVING_FAIL.equals(errorCode)|| errorCode.equals("USR19044")) {
                    reportPointingEvent(R.string.pd_click_pidr_living_fail);
                    showMessage =  getIntent().getStringExtra(ERROR_MESSAGE_KEY);
                    tipsTextView.setText("抱歉，认证失败，请重新拍摄身份证照片");
                    retryButton.setText("返回重拍");
                    shouldRecapture = true;
                } else if (ERROR_ABNORMAL_IMAGE.equals(errorCode) || errorCode.equals("USR19048")) {
                    tipsTextView.setText("抱歉，您的肖像存在异常，请重新采集");
                } else {
                    ToastUtil.showScreenWidthToast(LivenessResultActivity.this, errorMessage);
                }
                break;
            default:
                resultImageView.setImageResource(R.drawable.icon_submit_fail);
                tipsTextView.setText("抱歉，您的肖像认证失败");
                // A server-error message is shown with the timeout text and image, but the raw
                // message is still toasted below.
                if("服务器异常".equals(errorMessage)){
                    tipsTextView.setText("抱歉，您的肖像认证超时，请重试一次");
                    resultImageView.setImageResource(R.drawable.icon_submit_timeout);
                }
                retryButton.setText("再试一次");
                retryButton.setVisibility(View.VISIBLE);
                showMessage = errorMessage;
                ToastUtil.showScreenWidthToast(LivenessResultActivity.this, showMessage);
                break;
        }
        // The listener is attached after the labels are final, because onClick reads the label
        // rather than the status.
        retryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reButton:
                // Any other label (完成, 确定, 返回修改 or 返回重拍) finishes, so finish can send the command
                // chosen by the flags.
                if (retryButton.getText().equals("再试一次")) {
                    // The config's portrait channel replaces the way read from the extras, and the
                    // liveness flow starts again from this activity.
                    portraitWay=  LivenessManager.PortraitWay.get(mPortraitAuthConfigInfo.getPortraitChannel());
                    LivenessManager.startLiveness(this, portraitWay, mPortraitAuthConfigInfo, null);
                } else {
                    this.finish();
                }

                break;
        }
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // A successful result from the restarted flow closes this screen through finish, so the
        // flag-driven commands still fire.
        if(resultCode == Activity.RESULT_OK){
            finish();
        }
    }

    @Override
    public void finish() {
        // The two checks are independent, but showResult never sets both flags, so at most one
        // command is sent.
        if (shouldRecapture) {
            ICommand netCommand = new ICommand(111);
            Facede.getInstance().sendCommand(netCommand);
        }
        if (shouldNotifyFinish) {
            ICommand netCommand = new ICommand(9010);
            Facede.getInstance().sendCommand(netCommand);
        }

        // super.finish comes last so the commands go out before the activity closes.
        super.finish();
    }

    @Override
    protected String getPointingPageNo() {
        // The same page string is passed as the page argument in reportPointingEvent.
        return getString(R.string.pd_page_fast_loan_portrait_id_result);
    }

    private void reportPointingEvent(int msgId) {
        // Every event shares the fixed category, label and page; only the action string from msgId
        // varies, and the final argument is always 0.
        OnLineApplication.getPointingControl().trackEvent(getString(R.string.pd_category_4_5_4_new),
                getString(R.string.pd_label_fast_loan_portrait_id), getString(msgId),
                getString(R.string.pd_page_fast_loan_portrait_id_result), 0);
    }

}
