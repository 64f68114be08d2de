/*
 * Fetches the user's credit authorization status and an authorization URL through
 * LoanAuthController, then shows one of several layouts depending on authStatus. Replies arrive in
 * onHandBack, keyed by request id, which stores each bean in a field; status replies also redraw
 * the screen. The URL is fetched once on creation, while the status is fetched again on every
 * resume, so coming back from the web view refreshes the display. Tapping the submit button opens
 * the URL in a web view and may record a tracking event, and finishing reports RESULT_OK only when
 * authStatus is 2.
 */
package com.raldefen.onlinefinance.ui.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.auth.AuthUrlBean;
import com.raldefen.onlinefinance.bean_cg.auth.UserZhiMaInfoBean;
import com.raldefen.onlinefinance.controller_cg.LoanAuthController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.activity.auth.view.SesameSurfaceView;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

@ELayout(Layout = R.layout.auth_sesame)
public class AuthSesameActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    /**
     * reportClick compares both labels with the current button text to choose the tracking label.
     * Changing the text that refreshView sets, without changing these constants, stops clicks from
     * being tracked.
     */
    private static final String grantLabel = "授权访问";
    private static final String updateLabel = "更新芝麻信用";

    @EWidget(id = R.id.laySesameSuccess)
    private RelativeLayout successLayout;
    @EWidget(id = R.id.sesameTips)
    private TextView tipsText;
    @EWidget(id = R.id.tvSubmit)
    private TextView submitButton;
    @EWidget(id = R.id.noSesameImg)
    private ImageView statusImage;

    /**
     * Null until the first status reply or timeout arrives. While it is null, refreshView does
     * nothing and the submit button has no click listener.
     */
    private UserZhiMaInfoBean zhiMaInfo;
    /**
     * Set only when a reply carries data. onClick checks it for null and for an empty url before
     * using it.
     */
    private AuthUrlBean authUrl;
    private LoanAuthController controller;

    @Override
    public void onHandBack(Object data, int actionCode) {
        super.onHandBack(data, actionCode);
        dismissProgress();
        ResponseInfo response = null;
        // A reply with a null response or null data leaves the earlier bean in place and does not
        // redraw.
        switch (actionCode) {
            case LoanAuthController.userZhiMaInfoRequestId:
            	response = (ResponseInfo)data;
            	if(response != null && response.getData() != null){
                    zhiMaInfo = (UserZhiMaInfoBean) response.getData();
                    refreshView();
            	}
                break;
            case LoanAuthController.zhiMaAuthRequestId:
            	response = (ResponseInfo)data;
            	if(response != null && response.getData() != null){
                    // The URL does not affect the layout, so no refresh is needed here.
                    authUrl = (AuthUrlBean) response.getData();
            	}
                break;
            default:
                break;
        }
    }

    @Override
    public void onException(int actionCode, int state, String error, String errorCode, String message) {
        super.onException(actionCode, state, error, errorCode, message);
        dismissProgress();
        // A failed status request whose errorCode equals the network-error text becomes a local
        // status-3 bean, so the screen shows the retry layout with a message. Any other failure,
        // including a failed URL request, only shows errorCode as a toast.
        if (actionCode == LoanAuthController.userZhiMaInfoRequestId
                && OnLineApplication.getContext().getString(R.string.net_error).equals(errorCode)) {  //芝麻信息时间超时时
            zhiMaInfo = new UserZhiMaInfoBean();
            zhiMaInfo.authStatus = 3;
            zhiMaInfo.failMsg = "获取芝麻信用分超时，请重新获取";
            refreshView();
        } else {
            ToastUtil.showToast(errorCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new LoanAuthController(mediatorName);
        // Only the URL is requested here. The status comes from onResume, which runs after
        // onCreate.
        requestAuthUrl();
    }

    private void requestZhiMaInfo() {
        controller.requestUserZhiMaInfo();
    }

    private void requestAuthUrl() {
        controller.requestZhiMaAuth();
    }


    /**
     * Before the switch, this makes the image visible, hides the success layout and sets the tip
     * to failMsg, so each case changes only what differs. For example, status 3 from a timeout
     * keeps failMsg as the tip and gets the update label and the fail image. An unknown status
     * keeps these defaults and leaves the button text as it was.
     */
    private void refreshView() {
        if (zhiMaInfo != null) {
            submitButton.setOnClickListener(this);
            statusImage.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
            tipsText.setText(zhiMaInfo.failMsg);
            switch (zhiMaInfo.authStatus) {
                case 0:
                    submitButton.setText(grantLabel);
                    statusImage.setImageResource(R.drawable.auth_sesame_logo);
                    // Only status 0 replaces failMsg with a fixed tip.
                    tipsText.setText("温馨提示:\n获取您的芝麻信用仅作为你我金融用户授权额度的参考依据，我们将对您的信息予以严格保密。");
                    break;
                case 1:
                    submitButton.setText(updateLabel);
                    statusImage.setImageResource(R.drawable.icon_submit_fail_sitdown);
                    break;
                case 2: //授权成功
                    successLayout.setVisibility(View.VISIBLE);
                    statusImage.setVisibility(View.GONE);
                    submitButton.setText(updateLabel);
                    // The score view is drawn only in this case, from zhimaScore and authTime.
                    SesameSurfaceView sesameSurfaceView = (SesameSurfaceView) findViewById(R.id.ssv);
                    sesameSurfaceView.setScoreAndDate(zhiMaInfo.zhimaScore, zhiMaInfo.authTime);
                    break;
                case 3:
                    submitButton.setText(updateLabel);
                    statusImage.setImageResource(R.drawable.icon_submit_fail_sitdown);
                    break;
                case 4:
                    submitButton.setText(updateLabel);
                    statusImage.setImageResource(R.drawable.icon_submit_fail_sitdown);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSubmit:
                // If the URL has not arrived yet, the tap requests it again and shows a toast
                // instead of opening anything. The user must tap again after the reply.
                if (authUrl != null && !StringUtil.isEmpty(authUrl.url)) {
                    reportClick();
                    Intent intent = new Intent(AuthSesameActivity.this, NWWebViewActivity.class);
                    intent.putExtra("title", "芝麻授信");
                    intent.putExtra("url", authUrl.url);
                    intent.putExtra("SAYING_PAGE_NO", getString(R.string.sd_page_sesame_feedback));
                    startActivity(intent);
                } else {
                    requestAuthUrl();
                    ToastUtil.showToast("获取芝麻授信URL失败");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here rather than in onCreate reloads the status each time the screen returns
        // to the foreground, such as after the web view closes.
        requestZhiMaInfo();
    }

    @Override
    public void finish() {
        // For any other status no result is set here, so the caller gets whatever result was set
        // earlier, or the default.
        if (this.zhiMaInfo != null && this.zhiMaInfo.authStatus == 2) {
            setResult(RESULT_OK, new Intent());
        }
        super.finish();
    }

    // ****************************************** 埋点部分 *************************************

    private String pointingPageNo = "";
    private String pointingLabel = "";

    /**
     * Reads the pointing_page_num extra on each call and stores it in pointingPageNo only when it
     * is non-empty. reportClick reads the field, so it sends no event until this method has run
     * with the extra present.
     */
    @Override
    protected String getPointingPageNo() {
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("pointing_page_num"))) {
            pointingPageNo = getIntent().getStringExtra("pointing_page_num");
        }
        return pointingPageNo;
    }

    /**
     * pointingLabel is kept between clicks. If the button text matches neither label, the previous
     * label is reused; if no label was ever set, nothing is tracked.
     */
    private void reportClick() {
        if (!TextUtils.isEmpty(pointingPageNo)) {
            if (grantLabel.equals(submitButton.getText().toString().trim())) {
                pointingLabel = getString(R.string.pd_click_ssc_grant_visit);
            }else if (updateLabel.equals(submitButton.getText().toString().trim())){
                pointingLabel = getString(R.string.pd_click_ssc_update_credit);
            }
            if (!TextUtils.isEmpty(pointingLabel)) {
                OnLineApplication.getPointingControl().trackEvent(getString(R.string.pd_category_fast_loan),
                        getString(R.string.pd_label_fast_loan_sesame_credit),
                        pointingLabel,
                        pointingPageNo,
                        0);
            }
        }
    }


}
