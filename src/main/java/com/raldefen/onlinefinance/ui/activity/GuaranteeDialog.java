/*
 * Shows a guarantor one of two layouts, chosen by successMode: an overdue summary with
 * advance-payment buttons, or the result of advance payments that succeeded. The constructor sets
 * rootView and successMode first. bindViews then casts infoObject to the matching bean and looks
 * up only that mode's views, and initData fills only those views, so fields belonging to the other
 * mode stay null. In overdue mode, button clicks reach onClick, which tells the listener whether a
 * recharge is needed and closes the dialog. In success mode, any touch on the root view dismisses
 * it.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.MyGuarangeeOverdue;
import com.raldefen.onlinefinance.bean.MyGuaranteSuccessBean;
import com.raldefen.onlinefinance.ui.activity.investigate.view.ItemLabelView;
import com.raldefen.onlinefinance.ui.fragment.guarantee.dialog.GuaranteeRepaymentDialog;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.TextViewUtils;
import com.raldefen.onlinefinance.util.dialog.MyDialog;

import java.math.BigDecimal;
import java.util.List;

public class GuaranteeDialog extends MyDialog implements View.OnClickListener {
    // true 为垫付成功布局，false 为我的担保布局
    private boolean successMode;
    // 我的担保信息
    private MyGuarangeeOverdue overdueInfo;
    // 垫付成功信息
    private MyGuaranteSuccessBean successInfo;
    // 还款信息
    private TextView repaymentText;
    //成功
    private TextView messageText;
    //剩余本金
    private ItemLabelView principalView;
    // 逾期罚息
    private ItemLabelView overdueView;
    // 合计
    private ItemLabelView totalView;
    // 账户余额
    private ItemLabelView accountView;
    /** 需要充值 **/
    private ItemLabelView rechargeAccountView;
    /** 按钮-充值全额垫付 **/
    private TextView allRechargeButton;
    /** 按钮-部分垫付 **/
    private TextView partRechargeButton;
    //按钮-去充值
    private TextView goRechargeButton;
    /** 部分还款提示 **/
    private View tipsLayout;
    // 还款后金额信息
    private TextView repaymentDesText;
    // 需要还款
    private TextView needPaymentText;
    //需要还款布局
    private View needRepaymentLayout;
    //提示信息
    private TextView tipsText;

    /** 底部图片 **/
    private View driveDivider;

    private View emptyLayout;
    private View rootView;
    private Activity mActivity;
    private int layout;
    private GuaranteeRepaymentDialog.OnActionListener listener;

    /**
     * The theme argument is ignored and R.style.MyDialog is always passed up, while resource is
     * handed to MyDialog unchanged.
     */
    public GuaranteeDialog(Context context, int theme, int resource) {
        super(context, R.style.MyDialog, resource);
    }

    public GuaranteeDialog(Context context, final int layout, boolean successMode, Object infoObject,
                           GuaranteeRepaymentDialog.OnActionListener listener) {
        // The 0 passed as theme has no effect because that constructor discards it.
        this(context, 0, layout);
        // The cast needs context to be an Activity; any other Context throws ClassCastException
        // here.
        mActivity = (Activity) context;
        // rootView must be assigned before bindViews, because every view lookup except the tips
        // layout goes through it.
        rootView = getView();
        this.layout = layout;
        this.successMode = successMode;
        this.listener = listener;
        //绑定控件
        bindViews(infoObject);
        // initData depends on bindViews having stored the bean and views, so these two calls must
        // keep this order.
        initData();
    }

    /**
     * 初始化信息
     */
    private void initData() {
        // Overdue mode does nothing unless a MyGuarangeeOverdue was supplied; with null, no
        // listeners are attached and the buttons do nothing.
        if (!successMode) {
            // 我有担保，绑定对应数据，根据余额是否足够，判断按钮的点击监听事件
            if (overdueInfo != null) {
                // 还款信息
                String repaymentStr = "您担保的项目有" + overdueInfo.getBadCount() + "笔严重逾期、" + overdueInfo.getOverdueCount() + "笔逾期";
                repaymentText.setText(repaymentStr);
                // Only the counts part is passed for highlighting. For example, badCount 2 and
                // overdueCount 3 give "…有2笔严重逾期、3笔逾期", and "2笔严重逾期、3笔逾期" is coloured.
                TextViewUtils.highLight(repaymentText, Color.parseColor("#F56212"), 0, new String[]{overdueInfo.getBadCount() + "笔严重逾期、" + overdueInfo.getOverdueCount() +
                        "笔逾期"});
                //剩余本金
                principalView.setContentText(FormatUtil.formatMoneySplit(overdueInfo.getPrincipalAmount()) + "元");

                // 逾期罚息
                overdueView.setContentText(FormatUtil.formatMoneySplit(overdueInfo.getOverdueFineAmount()) + "元");
                // 合计
                totalView.setContentText(FormatUtil.formatMoneySplit(overdueInfo.getNeedAdviceAmount()) + "元");
                // 账户余额
                accountView.setContentText(FormatUtil.formatMoneySplit(overdueInfo.getUserAmount()) + "元");
                // 余额是否满足10元
                if (hasEnoughBalance()) {
                    // The partial-payment button is offered only when the balance is at least 10.
                    // A balance of 9.5 hides it.
                    partRechargeButton.setVisibility(View.VISIBLE);
                }else {
                    partRechargeButton.setVisibility(View.GONE);
                }
                // 显示对应按钮
                updateRechargeButtons();
                // 需要充值
                rechargeAccountView.setContentText(FormatUtil.formatMoneySplit(overdueInfo.getNeedRechageAmount()) + "元");

                // 点击监听事件
                allRechargeButton.setOnClickListener(this);
                // Both buttons share this dialog as their listener, and onClick tells them apart
                // by view id.
                partRechargeButton.setOnClickListener(this);
            }

        } else {//垫付成功界面
            if (successInfo != null) {
                messageText.setText(mActivity.getResources().getString(R.string.my_guarantee_success));
                // 还款后客户金额提示信息
                StringBuilder builderTxt = new StringBuilder();
                // type records how many amounts to highlight. It stays 0 when there are no items
                // or three or more, so no highlighting happens in those cases.
                int type = 0; // 需高亮的金额笔数，三笔及以上时为0
                // 还款金额信息
                List<MyGuaranteSuccessBean.MyGuaranteOverdueRepaymentBean> repaymentArr = successInfo.getAdvanceResult();
                // Three or more advances collapse into one summary sentence with the count and
                // total amount instead of one line per project.
                if(repaymentArr != null&& repaymentArr.size()>=3){
                	builderTxt.append("您总共为"+repaymentArr.size()+"个担保项目成功垫付了"+FormatUtil.formatMoneySplit(successInfo.getTotalAdvanceAmount())+"元");
                }else if (repaymentArr != null && repaymentArr.size() > 0) {
                    // With one or two items, each becomes the description, a newline and the
                    // amount. Items are separated by a newline, with none after the last.
                    int size =repaymentArr.size();
                    type =size;
                    for (int i = 0; i < size; i++) {
                        builderTxt.append(repaymentArr.get(i).getDescription() + "\n成功垫付：" + FormatUtil.formatMoneySplit(repaymentArr.get(i)
                                .getAmount()) + "元");
                        if (i != size - 1) {
                            builderTxt.append("\n");
                        }
                    }
                }
                repaymentDesText.setText(builderTxt.toString());
                // The highlighted strings are built with the same formatting used in the text, so
                // they match the amounts appended above.
                if (type == 1) {
                	  TextViewUtils.highLight(repaymentDesText, Color.parseColor("#29ca88"), 0, new String[]{FormatUtil.formatMoneySplit(repaymentArr.get(0)
                              .getAmount()) + "元"});
				}else if(type ==2){
					// With two items, both amounts are highlighted. For example, 100 and 50
					// produce the strings "100元"-style and "50元"-style formatted by
					// formatMoneySplit.
					TextViewUtils.highLight(repaymentDesText, Color.parseColor("#29ca88"), 0, new String[]{FormatUtil.formatMoneySplit(repaymentArr.get(0)
	                               .getAmount()) + "元",FormatUtil.formatMoneySplit(repaymentArr.get(1)
		                          .getAmount()) + "元"});
				}else if (type == 3) {
                	TextViewUtils.highLight(repaymentDesText, Color.parseColor("#29ca88"), 0, new String[]{FormatUtil.formatMoneySplit(repaymentArr.get(0)
                            .getAmount()) + "元",FormatUtil.formatMoneySplit(repaymentArr.get(1)
	                          .getAmount()) + "元",FormatUtil.formatMoneySplit(repaymentArr.get(2)
	                                  .getAmount()) + "元"});
				}
                // 需要还款
                
                needPaymentText.setText(mActivity.getResources().getString(R.string.my_guarantee_other_payment) + FormatUtil.formatMoneySplit(
                        successInfo.getNeedAmount()) + "元");
                //按钮提示信息
                goRechargeButton.setText(mActivity.getResources().getString(R.string.my_guarantee_go_recharge));
                // These texts are set unconditionally; only the layout visibility below depends on
                // the amount still owed.
                tipsText.setText(mActivity.getResources().getString(R.string.my_guarantee_recharge_tips_one));

                // 当需要还款金额大于0,显示剩余金额部分.即充值金额不够,否则不显示
                if (successInfo.getNeedAmount() > 0) {
                    needRepaymentLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    needRepaymentLayout.setVisibility(View.GONE);
                }
            }
            // The touch listener is attached even when successInfo is null, so the success dialog
            // can always be closed.
            rootView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    // Returning true consumes the touch, so views under the root do not receive
                    // it.
                    return true;
                }
            });
        }
    }

    /**
     * 绑定需要的控件
     */
    private void bindViews(Object infoObject) {
        // Only the views of the current mode are looked up; the other mode's view fields stay
        // null.
        if (!successMode) {
            overdueInfo = (MyGuarangeeOverdue) infoObject;
            // 还款信息
            repaymentText = (TextView) rootView.findViewById(R.id.myGuaranteeRepayment);
            //剩余本金
            principalView = (ItemLabelView) rootView.findViewById(R.id.myGuaranteeRepaymentPrincipal);
            // 逾期罚息
            overdueView = (ItemLabelView) rootView.findViewById(R.id.myGuaranteeRepaymentoverdue);
            // 合计
            totalView = (ItemLabelView) rootView.findViewById(R.id.myGuaranteeRepaymentTotal);
            // 账户余额
            accountView = (ItemLabelView) rootView.findViewById(R.id.myGuaranteeAccount);
            // 需要充值
            rechargeAccountView = (ItemLabelView) rootView.findViewById(R.id.myGuaranteeRechargeAccount);
            // 部分垫付提示
            tipsLayout = (View) findViewById(R.id.iLTips);
            // 全额垫付按钮
            allRechargeButton = (TextView) rootView.findViewById(R.id.tvAllRencharge);
            // 部分垫付按钮
            partRechargeButton = (TextView) rootView.findViewById(R.id.tvPartRencharge);
            // 底部提示图标
            driveDivider = (View) rootView.findViewById(R.id.drive1);
        } else {
            // The cast throws ClassCastException if the caller passes a bean that does not match
            // successMode.
            successInfo = (MyGuaranteSuccessBean) infoObject;
            // 去充值按钮
            goRechargeButton = (TextView) rootView.findViewById(R.id.btnPartRencharge);
            //成功文案
            messageText = (TextView) rootView.findViewById(R.id.myGuaranteeRepaymentMessage);
            // 还款信息
            repaymentDesText = (TextView) rootView.findViewById(R.id.myGuaranteeRepaymentDes);
            // 还款后需要充值金额
            needPaymentText = (TextView) rootView.findViewById(R.id.myborrowNeedpayment);
            //提示信息
            tipsText = (TextView) rootView.findViewById(R.id.tvRepaymentTips1);
            // 充值不需要还款信息布局
            emptyLayout = (View) rootView.findViewById(R.id.empty);
            // 充值后需要还款布局
            needRepaymentLayout = (View) rootView.findViewById(R.id.myBorrorNeedRepayment);
        }
    }

    /**
     * 判断账户余额是否不少于10元
     */
    public boolean hasEnoughBalance() {
        // A null overdueInfo counts as not enough. Equality passes, so a balance of exactly 10
        // returns true.
        return overdueInfo != null && overdueInfo.getUserAmount() >= 10f;
    }

    /**
     * 根据余额显示充值全额垫付或立即垫付的按钮
     */
    public void updateRechargeButtons() {
        // Does nothing without overdue data, which also keeps the possibly unbound views from
        // being touched.
        if (overdueInfo != null) {
            // 如果当前需要充值金额（全部逾期本息）大于用户余额，显示充值那一块按钮
            if (overdueInfo.getNeedAdviceAmount() > overdueInfo.getUserAmount()) {
                // The total due exceeds the balance here, so the main button becomes a
                // recharge-then-pay action and the recharge amount, tips and divider are shown.
                allRechargeButton.setText("充值全额垫付");
                tipsLayout.setVisibility(View.VISIBLE);
                driveDivider.setVisibility(View.VISIBLE);
                rechargeAccountView.setVisibility(View.VISIBLE);
            } else {
                // 不用充值，显示立即垫付
                allRechargeButton.setText("立即垫付");
                tipsLayout.setVisibility(View.GONE);
                driveDivider.setVisibility(View.GONE);
                rechargeAccountView.setVisibility(View.GONE);
                // When the balance covers everything, the partial button is hidden even if
                // hasEnoughBalance had just shown it.
                partRechargeButton.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are ignored and the dialog stays open.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.tvAllRencharge:
                    if (needsRecharge(overdueInfo)) {
                        // The recharge amount is sent as the getter value's default string form,
                        // not the formatted money text shown on screen.
                        listener.onAction(true, overdueInfo.getNeedRechageAmount() + "");
                    } else {
                        listener.onAction(false, null);
                    }
                    dismiss();
                    break;
                case R.id.tvPartRencharge:
                    // The partial button always reports that no recharge is needed, regardless of
                    // amounts.
                    listener.onAction(false, null);
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the same strict greater-than test as updateRechargeButtons, so the button label and the
     * reported action agree. For example, need 100.5 against balance 80 compares as 1 and returns
     * true, while equal amounts compare as 0 and return false. overdueInfo must be non-null.
     */
    public boolean needsRecharge(MyGuarangeeOverdue overdueInfo) {
        /** 0表示相等，1表示大于，-1表示小于  如果 needAdviceAmount> userAmount 表示需要充值**/
        return new BigDecimal(overdueInfo.getNeedAdviceAmount()).compareTo(new BigDecimal(overdueInfo.getUserAmount())) == 1;
    }
}
