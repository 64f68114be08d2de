/*
 * Opens the scanner as soon as the activity is created and routes the decoded text. A payload that
 * QrCodeMd accepts opens a group, a user profile, or a follow through followUser. Otherwise, JSON
 * of type 5 opens BidCreditConfirmAlterBorrowerInfoActivity, an http or https address opens in the
 * in-app web view, and anything else shows a retry layout that scans again. Cancelling the scanner
 * finishes this activity, and the follow request's outcome arrives in onHandBack or onException.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.http.AttentionController;
import com.raldefen.onlinefinance.im.model.QrCodeMd;
import com.raldefen.onlinefinance.im.ui.activity.GroupDetailActivity;
import com.raldefen.onlinefinance.im.ui.activity.UserInfoActivity;
import com.raldefen.onlinefinance.im.ui.qrcode.CaptureActivity;
import com.raldefen.onlinefinance.ui.activity.creditloan.BidCreditConfirmAlterBorrowerInfoActivity;
import com.raldefen.onlinefinance.ui.activity.investigate.bean.ModifyLoanQRCodeInfo;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

public class QRScanHandler extends BelvoRiaBaseActivity {
    /**
     * Request code for the scanner. A RESULT_OK result with any other request code matches no case
     * and leaves the activity open.
     */
    private static final int REQUEST_SCAN = 1;
    private AttentionController attentionController;
    /**
     * Set by isBorrowerQrCode as a side effect and read by openBorrowerInfo, so the check has to
     * run before the open.
     */
    private ModifyLoanQRCodeInfo qrCodeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attentionController = new AttentionController(mediatorName);
        startScan();
    }

    private void startScan() {
        startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // Any non-OK result closes this screen, whatever its request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SCAN:
                    handleScanResult(data);
                    break;
            }
        } else {
            finish();
        }
    }


    private void handleScanResult(Intent data) {
        if (data != null) {
            // The scanner returns its text under the extra RESULT; both a null and an empty string
            // lead to the retry layout.
            String decodeStr = data.getStringExtra("RESULT");
            if (!TextUtils.isEmpty(decodeStr)) {
                QrCodeMd qrCodeMd = new QrCodeMd();
                qrCodeMd.decode(decodeStr);
                // QrCodeMd is tried first, and only payloads it rejects reach the JSON and URL
                // checks. A valid code whose type is not 1, 2 or 4 does nothing and leaves the
                // activity open.
                if (qrCodeMd.isValid()) {
                    Bundle b = new Bundle();
                    if (qrCodeMd.type == 1) {
                        b.putInt("gid", qrCodeMd.id);
                        changeView(GroupDetailActivity.class, b);
                        finish();
                    } else if (qrCodeMd.type == 2) {
                        b.putString("userId", qrCodeMd.businessId);
                        changeView(UserInfoActivity.class, b);
                        finish();
                    } else if (qrCodeMd.type == 4) {
                        // Not finished here; the follow outcome decides when the activity closes.
                        followUser(qrCodeMd);
                    }
                } else {
                    // The JSON check runs first and also fills qrCodeInfo for openBorrowerInfo; a
                    // JSON payload of type 5 is never treated as a URL.
                    if (isBorrowerQrCode(decodeStr)) {
                        openBorrowerInfo();
                    } else if (isHttpUrl(decodeStr)) {
                        openExternalUrl(decodeStr);
                        finish();
                    } else {
                        // Replaces the content with the retry layout; its button starts the
                        // scanner again with the same request code, so the result comes back
                        // through this same path.
                        setContentView(R.layout.qr_no_scan);
                        Button btn;
                        btn = (Button) findViewById(R.id.reBtn);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startScan();
                            }
                        });
                    }
                }
            } else {
                setContentView(R.layout.qr_no_scan);
                Button btn;
                btn = (Button) findViewById(R.id.reBtn);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startScan();
                    }
                });
            }
        } else {
            finish();
        }
    }

    @Override
    public void onHandBack(Object responseObj, int type) {
        super.onHandBack(responseObj, type);
        switch (type) {
            case 8008:
                dismissProgress();
                // A null reply hides the progress but leaves the activity open.
                if (responseObj != null) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onException(int type, int statusCode, String errorCode,
                            String errorMsg) {
        super.onException(type, statusCode, errorCode, errorMsg);
        switch (type) {
            case 8102:
                dismissProgress();
                // qrCodeMd is set only once followUser has sent a request, so the toast appears
                // only after a follow was attempted.
                if (qrCodeMd != null) {
                    ToastUtil.showToast("关注失败");
                }
                finish();
                break;
        }
    }

    /**
     * Remembered by followUser so that onException can tell a follow was attempted.
     */
    private QrCodeMd qrCodeMd;

    public void followUser(QrCodeMd qrCodeMd) {
        // Without network only a toast is shown, and the activity is not finished.
        if (Tools.isNetWorkAvailable()) {
            showProgress("关注中...");
            if (qrCodeMd != null) {
                this.qrCodeMd = qrCodeMd;
                attentionController.attentionCpy(0, qrCodeMd.businessId, 1, 0);
            }
        } else {
            showToast(R.string.common_network_is_not_avaliable);
        }
    }

    private void openExternalUrl(String url) {
        Intent intent = new Intent(this, NWWebViewActivity.class);
        intent.putExtra("title", "外部网站");
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private boolean isWeixinLink(String url) {
        return url.startsWith("http://weixin.qq.com/");
    }

    private boolean isHttpUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    private boolean isBorrowerQrCode(String json) {
        try {
            Gson g = new Gson();
            qrCodeInfo = g.fromJson(json, ModifyLoanQRCodeInfo.class);
            // JSON that parses but has another type returns false and falls through to the URL
            // check; text that fails to parse returns false the same way.
            return qrCodeInfo.getType() == 5;
        } catch (JsonSyntaxException e) {
            // not a JSON QR code
        }
        return false;
    }

    private void openBorrowerInfo() {
        // Only a business login whose user id equals the code's borrower id opens the borrower
        // screen; other business users see a toast, and users not logged in as a business go to
        // login.
        if (OnLineApplication.isBusinessLogin()) {//企业账号登录
            if (qrCodeInfo != null && OnLineApplication.getUser_2().getUserId().equals(qrCodeInfo.getBorrowerUserId())) {
                Intent intent = new Intent(this, BidCreditConfirmAlterBorrowerInfoActivity.class);
                intent.putExtra("ProjectId", qrCodeInfo.getProjectId());
                intent.putExtra("ProjectStatusId", 2);
                intent.putExtra("SurveyUserId", qrCodeInfo.getSurveyUserId());
                startActivity(intent);
            } else {
                ToastUtil.showToast("您好，只有借款人本人才能扫描二维码！");
            }
        } else {
            gotoLoginForResult();
        }
        // Runs in every branch, so this activity closes whether the borrower screen, the toast or
        // the login screen was shown.
        finish();
    }
}
