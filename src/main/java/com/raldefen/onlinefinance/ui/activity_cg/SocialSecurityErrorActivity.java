/*
 * Shows the error screen for the social-security step. When the launching Intent sets
 * KEY_SEARCH_FAIL to true, the image, title and message switch to the query-failure versions.
 * Tapping the re-auth button shows progress and asks a LoanAuthController, built with this
 * screen's mediatorName, for social-security authorization. onHandBack then hides the progress
 * and, for the matching action, opens NWWebViewActivity on the returned URL and closes this
 * screen.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean_cg.auth.AuthUrlBean;
import com.raldefen.onlinefinance.controller_cg.LoanAuthController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

@ELayout(Layout = R.layout.social_security_error_activity)
public class SocialSecurityErrorActivity extends BelvoRiaBaseActivity implements View.OnClickListener {
    /**
     * Intent extra key read in onCreate. An absent extra defaults to false, which leaves the
     * layout's own image and texts in place.
     */
    public static final String KEY_SEARCH_FAIL = "isSearchFail";
    private boolean searchFailed;

    @EWidget(id = R.id.imgView)
    private ImageView statusImage;

    @EWidget(id = R.id.tvTitle)
    private TextView tvTitle;

    @EWidget(id = R.id.tvContent)
    private TextView tvContent;

    @EWidget(id = R.id.btnReAuth)
    private Button reAuthButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchFailed = getIntent().getBooleanExtra(KEY_SEARCH_FAIL,false);
        // Only the failure case rewrites the three views; in every other case the layout defaults
        // stay as drawn.
        if(searchFailed){
            statusImage.setImageResource(R.drawable.social_security_search_fail);
            tvTitle.setText("查询失败");
            tvContent.setText("抱歉，由于社保系统繁忙，您的社保信息查询失败，请重新登录查询~");
        }
        reAuthButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReAuth: {
                // The progress shown here is dismissed at the start of onHandBack, whatever the
                // action is.
                showProgress(null);
                new LoanAuthController(mediatorName).requestSocialSecurityAuth();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onHandBack(Object data, int action) {
        super.onHandBack(data, action);
        dismissProgress();
        ResponseInfo response_info = (ResponseInfo) data;
        if (response_info != null) {
            switch (action) {
                // Only the action id that LoanAuthController exposes for the social-security
                // request is handled; other actions just dismiss the progress.
                case LoanAuthController.socialSecurityAuthRequestId: {
                    AuthUrlBean authUrlBean = (AuthUrlBean) response_info.getData();
                    Intent intent = new Intent(SocialSecurityErrorActivity.this, NWWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    // With a null bean or an empty url, nothing is started and this screen stays
                    // open, so the user can tap re-auth again.
                    if (authUrlBean != null && !TextUtils.isEmpty(authUrlBean.url)) {
                        bundle.putString("url", authUrlBean.url);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            }
        }
    }
}
