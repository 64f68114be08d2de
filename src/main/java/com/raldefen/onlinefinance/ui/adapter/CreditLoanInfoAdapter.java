/*
 * Renders credit loans as list rows, and each row is laid out differently depending on its status
 * code. The overridden hooks createViewHolder, bindHolder and bindItem cast the generic holder and
 * item to this adapter's types. They hand off to initViews, which finds every row view once, and
 * to bindLoanInfo, which fills those views. Taps on the contract and pay buttons go to a
 * CreditLoanActionListener supplied through setActionListener; until one is set, taps do nothing.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.credit_loan.CreditLoanInfoBean;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.FormatUtil;

import java.util.List;

public class CreditLoanInfoAdapter extends BaseDataAdapter {

    /**
     * This stays null until setActionListener is called, and each click handler checks for null
     * before calling it.
     */
    private CreditLoanActionListener actionListener;

    /**
     * onContractClick receives the contract URL stored on that row's button. onPayClick carries no
     * argument identifying the loan.
     */
    public interface CreditLoanActionListener {
        void onContractClick(String path);

        void onPayClick();
    }


    @Override
    protected void bindHolder(Object holder, View convertView) {
        // The cast requires the holder to be one produced by createViewHolder.
        initViews((CreditLoanViewHolder) holder, convertView);
    }

    @Override
    protected void bindItem(Object bean, Object holder) {
        bindLoanInfo((CreditLoanInfoBean) bean, (CreditLoanViewHolder) holder);
    }

    @Override
    protected Object createViewHolder() {
        return newViewHolder();
    }


    /**
     * Subclasses can override this to supply a holder subtype, which initViews and bindLoanInfo
     * will then receive.
     */
    protected CreditLoanViewHolder newViewHolder() {
        return new CreditLoanViewHolder();
    }

    /**
     * The list is untyped, but every element must be a CreditLoanInfoBean because bindItem casts
     * each one to that type.
     */
    public CreditLoanInfoAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.item_credit_loan_info;
    }

    protected void initViews(CreditLoanViewHolder viewHolder, View convertView) {

        // Every view is found once per holder, so bindLoanInfo only sets content and visibility.
        viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
        viewHolder.statusView = (ImageView) convertView.findViewById(R.id.status_view);
        viewHolder.descContainer = convertView.findViewById(R.id.rl_loan_desc);
        viewHolder.repayAmountView = (TextView) convertView.findViewById(R.id.tv_need_repay);
        viewHolder.loanTimeView = (TextView) convertView.findViewById(R.id.tv_loan_time);
        viewHolder.repayDateView = (TextView) convertView.findViewById(R.id.tv_repay_date);
        viewHolder.loanDescLayout = (LinearLayout) convertView.findViewById(R.id.ll_loan_desc);
        viewHolder.deadlineView = (TextView) convertView.findViewById(R.id.tv_deadline);
        viewHolder.rateView = (TextView) convertView.findViewById(R.id.tv_rate);
        viewHolder.repaidAmountView = (TextView) convertView.findViewById(R.id.tv_repaid_amount);
        viewHolder.repayTipView = (TextView) convertView.findViewById(R.id.tv_repay_tip);
        viewHolder.operationLayout = (LinearLayout) convertView.findViewById(R.id.ll_operation);
        viewHolder.contractView = (TextView) convertView.findViewById(R.id.tv_to_contract);
        viewHolder.payView = (TextView) convertView.findViewById(R.id.tv_to_pay);

    }


    protected void bindLoanInfo(CreditLoanInfoBean loanInfo, CreditLoanViewHolder viewHolder) {

        viewHolder.tvTitle.setText(loanInfo.getProjectTitle());
        // The publish time is formatted down to minutes and followed by a fixed suffix.
        viewHolder.dateView.setText(DateUtil.formatStr(loanInfo.getPublishTime(), "yyyy-MM-dd HH:mm") + "发布");
        viewHolder.statusView.setVisibility(View.VISIBLE);
        // Statuses 4 and 5 hide the repayment summary and show the detail layout with term, rate
        // and contract amount. Status 4 adds a grey remark and only the contract button. Status 5
        // hides the remark and the whole action bar. Status 3 shows the amount still owed and the
        // due date, with a red remark and both buttons.
        switch (loanInfo.getStatus()) {
            case 4:
                viewHolder.statusView.setImageResource(R.drawable.icon_label_bill_over);
                viewHolder.descContainer.setVisibility(View.GONE);
                viewHolder.loanDescLayout.setVisibility(View.VISIBLE);
                viewHolder.deadlineView.setText(loanInfo.getDeadline() + "");
                viewHolder.rateView.setText(FormatUtil.formatNumberSplitDecimal(loanInfo.getBorrowRate()));
                // The contract amount is shown with no decimal part, while the rate keeps its
                // decimals.
                viewHolder.repaidAmountView.setText(FormatUtil.formatNumberSplitNoPoint(loanInfo.getContractAmount()));
                viewHolder.repayTipView.setVisibility(View.VISIBLE);
                viewHolder.repayTipView.setTextColor(getContext().getResources().getColor(R.color.color_828282));
                viewHolder.repayTipView.setText(loanInfo.getProjectRemark());
                viewHolder.operationLayout.setVisibility(View.VISIBLE);
                viewHolder.contractView.setVisibility(View.VISIBLE);
                viewHolder.payView.setVisibility(View.GONE);

                break;
            case 5:
                viewHolder.statusView.setImageResource(R.drawable.icon_label_bill_undo);
                viewHolder.descContainer.setVisibility(View.GONE);
                viewHolder.loanDescLayout.setVisibility(View.VISIBLE);
                viewHolder.deadlineView.setText(loanInfo.getDeadline() + "");
                viewHolder.rateView.setText(FormatUtil.formatNumberSplitDecimal(loanInfo.getBorrowRate()));
                viewHolder.repaidAmountView.setText(FormatUtil.formatNumberSplitNoPoint(loanInfo.getContractAmount()));
                // INVISIBLE hides the tip but still reserves its space in the layout.
                viewHolder.repayTipView.setVisibility(View.INVISIBLE);
                // Hiding the whole action bar also hides both buttons, so their own visibility is
                // not set in this branch.
                viewHolder.operationLayout.setVisibility(View.GONE);

                break;
            case 3://待还款
                viewHolder.statusView.setImageResource(R.drawable.icon_label_need_repay);
                viewHolder.descContainer.setVisibility(View.VISIBLE);
                viewHolder.loanDescLayout.setVisibility(View.GONE);
                viewHolder.repayAmountView.setText(FormatUtil.formatNumber(loanInfo.getPendingRepaymentTotalAmount()));
                viewHolder.loanTimeView.setText(loanInfo.getDeadline() + "");
                viewHolder.repayDateView.setText(DateUtil.formatStr(loanInfo.getRefundDate(), "yyyy-MM-dd") + "到期");
                viewHolder.repayTipView.setVisibility(View.VISIBLE);
                viewHolder.repayTipView.setTextColor(getContext().getResources().getColor(R.color.color_FF6040));
                viewHolder.repayTipView.setText(loanInfo.getProjectRemark());
                viewHolder.operationLayout.setVisibility(View.VISIBLE);
                viewHolder.contractView.setVisibility(View.VISIBLE);
                viewHolder.payView.setVisibility(View.VISIBLE);

                break;
            // Any other status only makes the label visible, leaving its image and every section
            // as they were before this call.
            default:
                break;
        }
        // The URL is stored in the view tag, so the click handler reads the value belonging to the
        // loan currently bound to this row.
        viewHolder.contractView.setTag(loanInfo.getContractUrl());
        // New listeners are attached on every bind, replacing the ones set for the row's previous
        // item.
        viewHolder.contractView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = (String) v.getTag();
                if (actionListener != null) {
                    actionListener.onContractClick(path);
                }
            }
        });
        viewHolder.payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPayClick();
                }
            }
        });

    }


    /**
     * A plain field holder. The outer adapter reads and writes its private fields directly, which
     * Java allows for an inner class.
     */
    public class CreditLoanViewHolder {
        private TextView tvTitle;
        private TextView dateView;
        private ImageView statusView;
        private View descContainer;
        private TextView repayAmountView;
        private TextView loanTimeView;
        private TextView repayDateView;
        private LinearLayout loanDescLayout;
        private TextView deadlineView;
        private TextView rateView;
        private TextView repaidAmountView;
        private TextView repayTipView;

        private LinearLayout operationLayout;
        private TextView contractView;
        private TextView payView;

    }


    public void setActionListener(CreditLoanActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
