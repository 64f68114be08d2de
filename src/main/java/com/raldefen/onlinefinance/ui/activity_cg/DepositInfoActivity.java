/*
 * Shows the user's deposit account details (name, ID number, bank card and reserved mobile) and
 * lets the user open the bank card screen or start changing the reserved mobile. Each onResume
 * shows a progress indicator and asks the controller for the details. Replies arrive through
 * onHandBack, keyed by request id, which either fills the text views or opens the form web view
 * for the mobile change. When that form comes back with RESULT_OK under
 * REQUEST_CODE_MODIFY_MOBILE, a success screen is opened.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean_cg.bankcard.DepositPostBean;
import com.raldefen.onlinefinance.bean_cg.deposit.DepositInfoResponseBean;
import com.raldefen.onlinefinance.controller_cg.UserBasicController;
import com.raldefen.onlinefinance.util.UIHelper;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

@ELayout(Layout = R.layout.activity_deposit_info)
public class DepositInfoActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    @EWidget(id = R.id.tv_name)
    TextView nameView;
    @EWidget(id = R.id.tv_id)
    TextView idView;
    @EWidget(id = R.id.tv_bank_card)
    TextView bankCardView;
    @EWidget(id = R.id.tv_mobile)
    TextView mobileView;
    @EWidget(id = R.id.rl_bank_card)
    RelativeLayout bankCardLayout;
    @EWidget(id = R.id.rl_mobile)
    RelativeLayout mobileLayout;

    /**
     * Passed to the form web view and matched again in onNiWooActivityResult to recognise the
     * mobile-change reply.
     */
    private static final int REQUEST_CODE_MODIFY_MOBILE = 100;

    /**
     * Built with this activity's mediatorName; the request ids handled in onHandBack come from
     * this controller.
     */
    private UserBasicController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android runs onCreate before onResume, so the controller exists before getDepositInfo is
        // first called.
        controller = new UserBasicController(mediatorName);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        bankCardLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProgress(null);
        // Runs on every resume rather than once, so the fields are reloaded after returning from
        // the bank card screen or the mobile-change flow.
        controller.getDepositInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_bank_card:
                this.savePointingData("", "", getString(R.string.pd_click_bank_card), getPointingPageNo(), 0);
                changeView(MyBankCardActivity.class);
                break;
            case R.id.rl_mobile:
                this.savePointingData("", "", getString(R.string.pd_click_bank_mobile), getPointingPageNo(), 0);
                // The progress indicator stays up until onHandBack dismisses it on the reply.
                showProgress(null);
                controller.modifyDepositMobile();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHandBack(Object data, int requestId) {
        // Dismissed before the switch, so any reply, including an unknown request id, ends the
        // progress indicator.
        dismissProgress();
        switch (requestId) {
            case UserBasicController.REQ_DEPOSIT_INFO:
                DepositInfoResponseBean bean = (DepositInfoResponseBean) data;
                // A null reply leaves the fields as they were.
                if (null != bean) {
                    nameView.setText(bean.getName());
                    idView.setText(bean.getIdCardNo());
                    bankCardView.setText(bean.getBankCardNo());
                    mobileView.setText(bean.getBankCardMobileNo());
                }
                break;
            case UserBasicController.REQ_MODIFY_DEPOSIT_MOBILE:
                DepositPostBean surePostBean = (DepositPostBean) data;
                // With a null or empty reply the indicator is already gone and no page opens.
                if (surePostBean != null && !surePostBean.isEmpty()) {
                    // The type KEY_MODIFY_DEPOSIT_MOBILE sets the form's title, and the request
                    // code lets onNiWooActivityResult pick out the reply.
                    UIHelper.jumpToFormWebViewActivity(DepositInfoActivity.this, surePostBean.loadUrl, surePostBean.paramsEncodeStr, FormWebViewActivity.KEY_MODIFY_DEPOSIT_MOBILE, REQUEST_CODE_MODIFY_MOBILE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed form results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_MODIFY_MOBILE:
                    // The success screen reads the "title" and "info" extras; no "type" extra is
                    // sent, so its type line gets null.
                    startActivity(new Intent(this, DepositSuccessActivity.class).putExtra("title", "预留信息更新").putExtra("info", "预留手机号修改成功"));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected String getPointingPageNo() {
        return getString(R.string.pd_page_deposit_info);
    }
}
