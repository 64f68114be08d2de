/*
 * Shows a result dialog after a guarantee advance or a loan repayment succeeds, built from an
 * AdvanceGuaranteeBean. The type given at construction selects which pair of bean amounts and
 * which strings fill the message, the description and the remaining-amount views. initViews must
 * run before initData and setListeners, which both use its views. When an amount remains, a
 * recharge button dismisses the dialog and starts a top-up for that amount through
 * OperationVerifyUtil. A touch anywhere else on the dialog just dismisses it.
 */
package com.raldefen.onlinefinance.ui.fragment.guarantee.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.AdvanceGuaranteeBean;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.OperationVerifyUtil;
import com.raldefen.onlinefinance.util.TextViewUtils;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.dialog.MyDialog;

public class GuaranteeSuccessDialog extends MyDialog {

    private TextView desView, messageView, otherPaymentView, rechargeButton, tipsView;

    private View repaymentLayout, emptyLayout;

    private View rootView;

    private Activity mActivity;

    /**
     * Holds TYPE_ADVANCE or TYPE_REPAYMENT. 0 or any other value leaves the layout's default
     * texts.
     */
    private int type = 0;

    private AdvanceGuaranteeBean guaranteeInfo;

    private OperationVerifyUtil verifyUtil;

    public static final int TYPE_ADVANCE = 1;

    public static final int TYPE_REPAYMENT = 2;

    /**
     * Inflates the success layout with the dialog style; the extra parameters are ignored.
     */
    private GuaranteeSuccessDialog(Context context, int flag, int defStyle) {
        super(context, R.style.MyDialog, R.layout.guarantee_repayment_success);
    }

    public GuaranteeSuccessDialog(Context context, int type, AdvanceGuaranteeBean guaranteeInfo) {
        this(context, 0, 0);
        // The context must be an Activity, or this cast throws ClassCastException. The same
        // activity supplies the resources and the OperationVerifyUtil.
        this.mActivity = (Activity) context;
        this.guaranteeInfo = guaranteeInfo;
        this.type = type;
        verifyUtil = new OperationVerifyUtil(mActivity);
        initViews();
        // Both amount checks come before any view is written, so a missing amount leaves the
        // layout untouched. Any exception, including a NumberFormatException from parsing, is
        // shown as a toast with its message, and the listeners are still attached.
        try {
            initData();
        } catch (Exception e) {
            ToastUtil.showToast(e.getMessage());
        }
        setListeners();
    }

    //初始化数据
    private void initData() throws Exception {
        if (type == 0) {
            return;
        }
        switch (type) {
            case TYPE_ADVANCE: //担保
                // Both advance amounts are required, and an empty or null one throws before
                // anything is shown. Each must also parse as a double.
                if (TextUtils.isEmpty(guaranteeInfo.getHasAdvanceAmount())) {
                    throw new Exception("服务器没有返回该数据");
                }
                if (TextUtils.isEmpty(guaranteeInfo.getSurplusAdvanceAmount())) {
                    throw new Exception("服务器没有返回该数据");
                }
                messageView.setText(mActivity.getResources().getString(
                        R.string.my_guarantee_success));
                // The description is the title, then the period inside 【】, then a second line with
                // the advanced amount.
                String advanceText = guaranteeInfo.getTitle() + "【" + guaranteeInfo.getPeriod() + "】"
                        + "\n成功垫付 " + FormatUtil.formatNumberSplit(Double.parseDouble(guaranteeInfo.getHasAdvanceAmount()))
                        + "元";
                desView.setText(advanceText);
                otherPaymentView.setText(mActivity.getResources().getString(
                        R.string.my_guarantee_other_payment)
                        + FormatUtil
                        .formatNumberSplit(Double
                                .parseDouble(guaranteeInfo
                                        .getSurplusAdvanceAmount())) + "元");
                rechargeButton.setText(mActivity.getResources().getString(
                        R.string.my_guarantee_go_recharge));
                tipsView.setText(mActivity.getResources().getString(R.string.my_guarantee_recharge_tips_one));
                // A remaining amount above zero shows the recharge section and hides the empty
                // placeholder. Zero or negative hides the recharge section and leaves the
                // placeholder as the layout sets it.
                if (Double.parseDouble(guaranteeInfo.getSurplusAdvanceAmount()) > 0) {
                    repaymentLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    repaymentLayout.setVisibility(View.GONE);
                }
                // Highlights the formatted amount string inside desView; it is the same text that
                // was appended to the description.
                TextViewUtils.highLight(desView, Color.parseColor("#29ca88"), 0,
                        FormatUtil.formatNumberSplit(Double.parseDouble(guaranteeInfo.getHasAdvanceAmount())) + "元");
                break;
            // Mirrors the advance case with the repayment amounts and borrower strings. Here the
            // highlight colour comes from a colour resource instead of a parsed string.
            case TYPE_REPAYMENT: // 还款
                if (TextUtils.isEmpty(guaranteeInfo.getHasRepaymentAmount())) {
                    throw new Exception("服务器没有返回该数据");
                }
                if (TextUtils.isEmpty(guaranteeInfo.getSurplusRepaymentAmount())) {
                    throw new Exception("服务器没有返回该数据");
                }
                messageView.setText(mActivity.getResources().getString(
                        R.string.my_borrower_success));
                String repaymentText = guaranteeInfo.getTitle() + "【"
                        + guaranteeInfo.getPeriod() + "】" + "\n还款 "
                        + FormatUtil.formatNumberSplit(Double.parseDouble(guaranteeInfo.getHasRepaymentAmount()))
                        + "元";
                desView.setText(repaymentText);
                otherPaymentView.setText(mActivity.getResources().getString(
                        R.string.my_borrower_other_payment)
                        + FormatUtil
                        .formatNumberSplit(Double
                                .parseDouble(guaranteeInfo
                                        .getSurplusRepaymentAmount())) + "元");
                rechargeButton.setText(mActivity.getResources().getString(
                        R.string.my_borrower_go_recharge));
                tipsView.setText(mActivity.getResources().getString(R.string.my_borrower_recharge_tips_one));
                if (Double.parseDouble(guaranteeInfo.getSurplusRepaymentAmount()) > 0) {
                    repaymentLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    repaymentLayout.setVisibility(View.GONE);
                }
                TextViewUtils.highLight(desView, getContext().getResources().getColor(R.color.color_29CA88), 0,
                        FormatUtil.formatNumberSplit(Double.parseDouble(guaranteeInfo.getHasRepaymentAmount())) + "元");
                break;
            default:
                break;
        }
    }

    //设置监听器
    private void setListeners() {
        // 对话框点击事件
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the dialog content, starting with ACTION_DOWN, dismisses the dialog
                // and consumes the event.
                dismiss();
                return true;
            }
        });
        // 去充值
        rechargeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses first, then starts a top-up for the remaining amount of the current
                // type. An empty amount, or any other type, only dismisses.
                dismiss();
                if (verifyUtil != null) {
                    switch (type) {
                        case TYPE_ADVANCE:
                            if (!TextUtils.isEmpty(guaranteeInfo.getSurplusAdvanceAmount())) {
                                verifyUtil.clickTopUp(Double.parseDouble(guaranteeInfo.getSurplusAdvanceAmount()));
                            }
                            break;
                        case TYPE_REPAYMENT:
                            if (!TextUtils.isEmpty(guaranteeInfo.getSurplusRepaymentAmount())) {
                                verifyUtil.clickTopUp(Double.parseDouble(guaranteeInfo.getSurplusRepaymentAmount()));
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Looks up only the views that the data and the listeners use.
     */
    private void initViews() {
        rootView = getView();
        desView = (TextView) rootView.findViewById(R.id.myGuaranteeRepaymentDes);
        messageView = (TextView) rootView.findViewById(R.id.myGuaranteeRepaymentMessage);
        repaymentLayout = rootView.findViewById(R.id.myBorrorNeedRepayment);
        otherPaymentView = (TextView) rootView.findViewById(R.id.myborrowNeedpayment);
        rechargeButton = (TextView) rootView.findViewById(R.id.btnPartRencharge);
        emptyLayout = rootView.findViewById(R.id.empty);
        tipsView = (TextView) rootView.findViewById(R.id.tvRepaymentTips1);
    }

}
