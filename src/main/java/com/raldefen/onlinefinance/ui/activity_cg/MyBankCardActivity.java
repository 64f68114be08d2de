/*
 * Shows the user's bound bank card and any pending card-change request, and lets them start a
 * change when the server allows it. Each time the screen resumes, loadData asks BankCardController
 * for the card. The reply arrives in onHandBack under USER_BANK_INFO_CODE, is stored in bankInfo
 * and is drawn by refreshBankInfo. ReloadTipsView covers the content while loading or after an
 * error, and its reload callback runs the same loadData path. The title's right button stays
 * hidden until refreshBankInfo sees a rebind check that permits a change; tapping it then passes
 * the stored bankInfo to ChangeBankCardActivity.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.bankcard.BankConstant;
import com.raldefen.onlinefinance.bean_cg.bankcard.BankTypeBean;
import com.raldefen.onlinefinance.bean_cg.bankcard.UserBankInfoBean;
import com.raldefen.onlinefinance.controller_cg.BankCardController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * 我的银行卡
 */
@ELayout(Layout = R.layout.activity_my_bankcard)
public class MyBankCardActivity extends BelvoRiaBaseActivity implements View.OnClickListener, ReloadTipsView.OnReloadListener{

    @EWidget(id = R.id.ll_content)
    private LinearLayout llContent;
    @EWidget(id = R.id.reloadview)
    private ReloadTipsView reloadView;
    @EWidget(id = R.id.iv_bank_icon)
    private ImageView ivBankIcon;
    @EWidget(id = R.id.tv_with_holding)
    private TextView tvWithHolding;
    @EWidget(id = R.id.tv_card_num_front)
    private TextView tvCardNumFront;
    @EWidget(id = R.id.tv_card_num_end)
    private TextView tvCardNumEnd;
    @EWidget(id = R.id.tv_auditing)
    private TextView tvAuditing;
    @EWidget(id = R.id.tv_audit_time)
    private TextView tvAuditTime;
    @EWidget(id = R.id.tv_bank_name)
    private TextView mBankName;

    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;

    /**
     * Holds the last card info from onHandBack and may be null. The right button is only enabled
     * inside refreshBankInfo's non-null branch, so the change screen gets a loaded value.
     */
    private UserBankInfoBean bankInfo;
    /**
     * Created with this screen's mediatorName; its replies come back through onHandBack and
     * onException, matched by request id.
     */
    private BankCardController bankCardController;

    @Override
    public void initView(View v, Bundle savedInstanceState) {
        bankCardController = new BankCardController(mediatorName);
        mTitleView.getRightBtn().setText("更换银行卡");
        mTitleView.getRightBtn().setOnClickListener(this);
        // Keeps the change button hidden and disabled until refreshBankInfo has checked the rebind
        // rules.
        setRightButtonEnabled(false);
        reloadView.setOnReloadDataListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the card and audit state after returning from
        // ChangeBankCardActivity.
        loadData();
    }


    private void loadData() {
        // The reload view covers the screen and the content is hidden until a reply arrives, so
        // stale card data is not shown during a reload.
        reloadView.setVisibility(View.VISIBLE);
        llContent.setVisibility(View.GONE);
        if (Tools.isNetWorkAvailable()) {
            reloadView.showLoading();
            bankCardController.loadUserBankCard();
        } else {
            // With no network no request is sent; the error state lets the user retry through
            // onReload.
            reloadView.showError();
            this.showToast(R.string.common_network_is_not_avaliable);
        }
    }

    private void setRightButtonEnabled(boolean enabled) {
        // GONE rather than INVISIBLE, so a hidden button also takes no space in the title bar.
        mTitleView.getRightBtn().setVisibility(enabled ? View.VISIBLE : View.GONE);
        mTitleView.getRightBtn().setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:// 更换银行卡
                Bundle bundle = new Bundle();
                // The whole bean goes to the change screen as a Serializable extra under this key.
                bundle.putSerializable("user_bankcard_info", bankInfo);
                changeView(ChangeBankCardActivity.class, bundle);
                trackReplaceClick(R.string.pd_click_mbcp_replace_bank);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHandBack(Object data, int requestId) {
        super.onHandBack(data, requestId);
        dismissProgress();
        switch (requestId) {
            case BankCardController.USER_BANK_INFO_CODE://获取用户绑定的银行卡信息
                // Assumes the reply is a ResponseInfo. A null payload is handled by
                // refreshBankInfo, which shows the error state.
                bankInfo = (UserBankInfoBean) ((ResponseInfo) data).getData();
                refreshBankInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onException(int requestId, int errorCode, String message) {
        super.onException(requestId, errorCode, message);
        dismissProgress();
        // Any failed request puts the reload view in its error state. A null message falls back to
        // a fixed generic text.
        reloadView.showError();
        ToastUtil.showToast(message == null ? "请求失败" : message);
    }

    private void refreshBankInfo() {
        // No card data: show the error view and keep the change button hidden.
        if(bankInfo == null) {
            reloadView.showError();
            setRightButtonEnabled(false);
        } else {
            reloadView.hideContent();
            llContent.setVisibility(View.VISIBLE);
            // A pending rebind shows both audit labels. Otherwise they are INVISIBLE, so the
            // layout keeps their space.
            if(bankInfo.hasRebindApply){//存在换绑申请
                tvAuditing.setVisibility(View.VISIBLE);
                tvAuditTime.setVisibility(View.VISIBLE);

                if(bankInfo.expectAuditTimeIsToday){//预计今日审核完成
                    // The expected audit time is formatted as HH:mm, so a time of 14:30 is placed
                    // inside the same-day message as "14:30". When the audit is not expected
                    // today, a fixed next-day message is shown instead.
                    tvAuditTime.setText("预计今日"+DateUtil.formatStr(bankInfo.expectAuditTime,"HH:mm")+"前审核完成");
                } else {
                    tvAuditTime.setText("预计次日12时前审核完成");
                }
            } else {
                tvAuditing.setVisibility(View.INVISIBLE);
                tvAuditTime.setVisibility(View.INVISIBLE);
            }
            //是否支持代扣
            tvWithHolding.setVisibility(bankInfo.isSupportWithhold ? View.GONE : View.VISIBLE);
            //加载银行卡相关信息
            if(bankInfo.bankCard != null) {
                //卡号的前4后4
                String bankCardNo = bankInfo.bankCard.bankAccountNo;
                // Shows only the first and last four characters. For "1234567890123456" this gives
                // "1234" and "3456". Numbers shorter than four characters, or empty ones, leave
                // both views unchanged.
                if(!TextUtils.isEmpty(bankCardNo) && bankCardNo.length() >= 4) {
                    tvCardNumFront.setText(bankCardNo.substring(0, 4));
                    tvCardNumEnd.setText(bankCardNo.substring(bankCardNo.length() - 4, bankCardNo.length()));
                }

                if(bankInfo.bankCard.bankType != null) {
                    BankTypeBean banktypeItem = bankInfo.bankCard.bankType;
                    //银行名字
                    mBankName.setText(TextUtils.isEmpty(banktypeItem.bankName) ? "" : banktypeItem.bankName);
                    //银行的图标
                    ivBankIcon.setImageResource(BankConstant.getByCode(banktypeItem.bankCode).ResourceId);
                }

            }

            //是否有权限和是否存在换绑申请
            if(bankInfo.rebindCheck != null) {
                // The button appears only if rebinding is not forbidden and no request is already
                // pending. When rebindCheck is null the button keeps its current state.
                setRightButtonEnabled(!bankInfo.rebindCheck.forbidRebind && !bankInfo.hasRebindApply);
            }
        }
    }

    @Override
    public void onReload() {
        loadData();
    }

    @Override
    public void finish() {
        super.finish();
        // Screens that open this one with NeedAnimation set to true get the custom fade and scale
        // exit animation; otherwise the default transition is used.
        if(getIntent().getBooleanExtra("NeedAnimation", false)){
            overridePendingTransition(R.anim.fade_in, R.anim.activity_out_scale_2);
        }
    }

    @Override
    protected String getPointingPageNo() {
        // Page identifier used by the base class for tracking.
        return this.getString(R.string.pd_page_mine_bank_card);
    }

    /**
     * 点击了“更换银行卡”按钮
     */
    private void trackReplaceClick(int resId) {
        // Sends a click event with the category string, an empty second field, the label from
        // resId, this page's name and a value of 0.
        OnLineApplication.getPointingControl().trackEvent(
                this.getString(R.string.pd_category_4_5_4_new),
                "",
                this.getString(resId),
                this.getString(R.string.pd_page_mine_bank_card),
                0);
    }
}
