/*
 * Confirms a completed repayment and shows a guide panel chosen from the server's reply. onCreate
 * runs its steps in a fixed order: it reads the RepaymentSuccessBean extra, binds views, writes
 * the repayment summary, then requests the refund guide. Inflating and binding views are done here
 * directly rather than through annotations. The guide reply in onHandBack is stored in guideBean
 * and drives both the panel layout in showRefundGuide and the action of the submit button in
 * onSubmitClick. Both methods test the same flags in the same order: repayment activity, then
 * limit update, then a page address.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean_cg.loan.RefundGuideBean;
import com.raldefen.onlinefinance.bean_cg.loan.RepaymentSuccessBean;
import com.raldefen.onlinefinance.controller_cg.LoanController2;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.activity.fastloan.FastLoanMainActivity;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.TextViewUtils;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIUtil;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

public class RepaymentSuccessActivity extends BelvoRiaBaseActivity implements
        View.OnClickListener {

    private LoanController2 mMyLoanController;
    /**
     * Taken from the "object" extra; it may be null, in which case the summary text is not set.
     */
    private RepaymentSuccessBean successBean;
    private TextView tvPrePaymentDes;
    private View bottomLayout;
    private TextView tvTitle;
    private ImageView imgView;
    private TextView tvContent;
    private TextView btnSubmit;
    private TextView tvTips;

    /**
     * Stays null until a guide reply arrives; until then the submit button does nothing.
     */
    private RefundGuideBean guideBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repayment_success);
        // Must run before initData, which reads successBean, and initView must run before it
        // because initData writes into the bound views.
        initController();
        initView();
        initData();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume so the back button always shows this text.
        getBackBtn().setText("返回");
    }

    private void initController() {
        mMyLoanController = new LoanController2(mediatorName);
        Intent intent = getIntent();
        successBean = (RepaymentSuccessBean) intent.getSerializableExtra("object");
    }

    private void initView() {
        tvPrePaymentDes = (TextView) findViewById(R.id.prePaymentDes);
        bottomLayout = findViewById(R.id.bottomLay);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        imgView = (ImageView) findViewById(R.id.imgView);
        tvContent = (TextView) findViewById(R.id.tvContent);
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        tvTips = (TextView) findViewById(R.id.tvTips);
        btnSubmit.setOnClickListener(this);
    }

    private void loadData() {
        if (Tools.isNetWorkAvailable()) {
            showProgress("");
            mMyLoanController.refundGuide();
        } else {
            // With no network no request is sent, so the guide panel keeps its layout default.
            dismissProgress();
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
        }
    }

    private void initData() {
        if (successBean != null) {
            // For title T, period 2 of 6 and an amount A, this gives T【2/6】, a line break, and
            // then the repayment text with A formatted by formatNumberSplit plus the currency
            // suffix.
            String prePamentStr = successBean.title + "【" + successBean.currentPeriod + "/" + successBean.totalPeriod + "】" + "\n"
                    + "还款 " + FormatUtil.formatNumberSplit(successBean.repaymentAmount) + "元";
            tvPrePaymentDes.setText(prePamentStr);

            // The highlighted string is built exactly like the amount part of the summary, so the
            // two must stay identical for the highlight to match.
            TextViewUtils.highLight(tvPrePaymentDes,
                    getResources().getColor(R.color.color_29CA88), 0,
                    new String[]{
                            FormatUtil.formatNumberSplit(successBean.repaymentAmount) + "元"});
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                onSubmitClick();
                break;
        }
    }

    @Override
    public void onHandBack(Object result, int requestId) {
        dismissProgress();
        switch (requestId) {
            case LoanController2.refundGuideCode:
                ResponseInfo response = result == null ? null : (ResponseInfo) result;
                // Only a RefundGuideBean payload shows the panel; anything else hides the bottom
                // layout.
                if (response != null && response.getData() != null && response.getData() instanceof RefundGuideBean) {
                    showRefundGuide((RefundGuideBean) response.getData());
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onException(int requestId, int errorCode, String errorTag, String message, String errorData) {
        super.onException(requestId, errorCode, errorTag, message, errorData);
    }

    private void showRefundGuide(RefundGuideBean refundGuide) {
        // Stored so onSubmitClick can pick its action from the same guide.
        this.guideBean = refundGuide;

        bottomLayout.setVisibility(View.VISIBLE);
        FinalBitmap finalBitmap = FinalBitmap.create(context);
        // The same placeholder image is used while loading and when a load fails.
        BitmapDisplayConfig bitmapDisplayConfig = finalBitmap.loadDefautConfig();
        bitmapDisplayConfig.setLoadingBitmapRes(R.drawable.avater);
        bitmapDisplayConfig.setLoadfailBitmapRes(R.drawable.avater);

        // Activity guide: title and image come from the server, the content text is hidden, and
        // the button joins the activity.
        if (refundGuide.isRepaymentActivity()) { // 还款活动H5页
            tvTitle.setText(refundGuide.title);

            imgView.setVisibility(View.VISIBLE);
            finalBitmap.display(imgView, refundGuide.imgUrl, bitmapDisplayConfig);
            tvContent.setVisibility(View.GONE);
            btnSubmit.setText("立即参加");
            tvTips.setText("保持良好信用享受更多优惠!");

        } else if (refundGuide.isUpdateLimit()) { // 更新当前贷款提额条件
            tvTitle.setText("请更新您的额度，满足条件将获提额!");
            imgView.setVisibility(View.GONE);

            tvContent.setVisibility(View.VISIBLE);
            String desc = "保持良好信用，按时还款，额度最高可提至8000元。\n更多信息请查看提额攻略";
            String keyword = "提额攻略";
            // Colours the keyword inside desc and attaches guideClickListener to it.
            UIUtil.doTextViewClickEvent(tvContent, desc, keyword, getResources().getColor(R.color.color_45C3D5), guideClickListener);

            btnSubmit.setText("马上更新额度");
            tvTips.setText("保持良好信用有助提额!");
        } else if (!StringUtil.isEmpty(refundGuide.addressUrl)) { // 还款常态H5页面
            tvTitle.setText(refundGuide.title);

            imgView.setVisibility(View.VISIBLE);
            finalBitmap.display(imgView, refundGuide.imgUrl, bitmapDisplayConfig);
            tvContent.setVisibility(View.GONE);
            btnSubmit.setText("邀请赚钱");
            String desc = "额度不够用?教你如何提额，查看提额攻略";
            String keyword = "提额攻略";
            UIUtil.doTextViewClickEvent(tvTips, desc, keyword, getResources().getColor(R.color.color_45C3D5), guideClickListener);

        } else {
            // None of the three cases applies, so the panel is hidden.
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a fixed guide page in NWWebViewActivity, passing it under the url extra.
     */
    View.OnClickListener guideClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 打开提额攻略页面
            Intent intent = new Intent(RepaymentSuccessActivity.this, NWWebViewActivity.class);
            String url = "https://forum.lending.example/thread-14304-1-1.html"; // H5固定地址
            intent.putExtra("url", url);
            startActivity(intent);
        }
    };

    private void onSubmitClick() {
        if (guideBean != null) {
            // Mirrors showRefundGuide's order, so the button's action matches the panel that was
            // shown.
            if (guideBean.isRepaymentActivity()) { // 参加还款活动
                openAddressUrl();

            } else if (guideBean.isUpdateLimit()) { // 更新当前贷款额度
                // For a limit update the button goes to FastLoanMainActivity instead of a web
                // page.
                changeView(FastLoanMainActivity.class);

            } else {
                openAddressUrl();
            }
        }
    }

    /**
     * 打开指定地址页面
     */
    private void openAddressUrl() {
        if (guideBean != null) {
            Intent intent = new Intent(this, NWWebViewActivity.class);
            Bundle bundle = new Bundle();
            // Passes the guide's addressUrl to the web screen under the url key.
            bundle.putString("url", guideBean.addressUrl);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    
}
