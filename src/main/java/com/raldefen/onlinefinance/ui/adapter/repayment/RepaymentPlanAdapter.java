/*
 * Binds repayment plan rows: each RepaymentPlanBean becomes a row with the refund date, the total
 * repayment, a breakdown of principal, interest and platform fee, and an optional guarantee fee
 * line. BaseDataAdapter works with untyped holders and data, so the three overridden hooks cast
 * them and delegate to createViewHolder, findViews and bindViews. Those methods take typed
 * arguments and can be overridden by subclasses.
 */
package com.raldefen.onlinefinance.ui.adapter.repayment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.loan.RepaymentPlanBean;
import com.raldefen.onlinefinance.ui.adapter.BaseDataAdapter;
import com.raldefen.onlinefinance.util.DateUtil;

import java.util.List;

public class RepaymentPlanAdapter extends BaseDataAdapter {

    @Override
    protected void initViews(Object viewHolder, View convertView) {
        // The cast expects a holder made by createHolder, which means a RepaymentPlanViewHolder.
        findViews((RepaymentPlanViewHolder) viewHolder, convertView);
    }

    @Override
    protected void bindData(Object data, Object viewHolder) {
        bindViews((RepaymentPlanBean) data, (RepaymentPlanViewHolder)viewHolder);
    }

    @Override
    protected Object createHolder() {
        return createViewHolder();
    }

    public RepaymentPlanAdapter(Context context, List dataList) {
        super(context, dataList);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_repay_plan;
    }

    protected RepaymentPlanViewHolder createViewHolder(){
        return new RepaymentPlanViewHolder();
    }

    protected void findViews(RepaymentPlanViewHolder holder, View convertView) {
        holder.repayTimeView = (TextView) convertView.findViewById(R.id.tv_repay_time);
        holder.repayAmountView = (TextView) convertView.findViewById(R.id.tv_repay_amount_month);
        holder.feeOneView = (TextView) convertView.findViewById(R.id.tv_repay_fee_one);
        holder.feeTwoView = (TextView) convertView.findViewById(R.id.tv_repay_fee_two);
    }

    protected void bindViews(RepaymentPlanBean bean, RepaymentPlanViewHolder holder) {
        // The date goes through DateUtil.formatStr. The amounts below are concatenated as the
        // getters return them, with no number formatting.
        holder.repayTimeView.setText(DateUtil.formatStr(bean.getRefundDate()));
        holder.repayAmountView.setText("¥" + bean.getRepaymentTotalAmount());
        holder.feeOneView.setText("含本金" + bean.getPrincipal() + "+利息" + bean.getInterest()
                + "+平台管理费" + bean.getPlatformManageFee());
        // A zero guarantee fee removes the second line with GONE. Both branches set the
        // visibility, so a view hidden for one bean shows again for a later bean that has a fee.
        if (bean.getGuaranteeServiceFee() == 0) {
            holder.feeTwoView.setVisibility(View.GONE);
        } else {
            holder.feeTwoView.setVisibility(View.VISIBLE);
            holder.feeTwoView.setText("+担保服务费" + bean.getGuaranteeServiceFee());
        }
    }

    /**
     * This is a static nested class, yet its private fields are still reachable from findViews and
     * bindViews because Java allows access within the enclosing class.
     */
    public static class RepaymentPlanViewHolder {
        private TextView repayTimeView;
        private TextView repayAmountView;
        private TextView feeOneView;
        private TextView feeTwoView;
    }
}
