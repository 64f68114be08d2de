/*
 * Inner rows of one repayment-plan group, in day or month mode, reusing the TYPE constants of
 * LoanRepayPlanListAdapter. Day rows show the day of refundDate with a 日 suffix and the amount via
 * FormatUtil.formatNumSplit2. They also show an arrow and open a loan detail page on tap. Month
 * rows show the month with a 月 suffix and the month's total amount, with the arrow hidden.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.loan.LoanRepayPlanDayBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanRepayPlanMonthBean;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.UIHelper;

import java.util.List;

/**
 * 描述： 还款计划子数据
 */
public class LoanRepayPlanListChildAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * An unset int is 0, which equals TYPE_DAY, so a new adapter acts as an empty day list until a
     * setter runs.
     */
    private int type;

    private List<LoanRepayPlanDayBean.LoanPlansBean> dayItems;
    private List<LoanRepayPlanMonthBean.MonthRefundAmountsBean> monthItems;


    public LoanRepayPlanListChildAdapter(Context context) {
        this.mContext = context;
    }

    public void setDayItems(List<LoanRepayPlanDayBean.LoanPlansBean> dayItems) {
        this.dayItems = dayItems;
        // Each setter fixes the mode and refreshes the view. The parent calls exactly one setter
        // per bind.
        this.type = LoanRepayPlanListAdapter.TYPE_DAY;
        notifyDataSetChanged();
    }

    public void setMonthItems(List<LoanRepayPlanMonthBean.MonthRefundAmountsBean> monthItems) {
        this.monthItems = monthItems;
        this.type = LoanRepayPlanListAdapter.TYPE_MONTH;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (type == LoanRepayPlanListAdapter.TYPE_DAY) {
            // Both null and empty lists give zero rows.
            if (dayItems != null && !dayItems.isEmpty()) {
                count = dayItems.size();
            }
        } else {
            if (monthItems != null && !monthItems.isEmpty()) {
                count = monthItems.size();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (type == LoanRepayPlanListAdapter.TYPE_DAY) {
            return dayItems.get(position);
        } else {
            return monthItems.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView dateView;
        TextView moneyView;
        ImageView arrowView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_loan_repay_plan_item_child, parentView, false);

            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.iv_detail_arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        switch (type) {
            case LoanRepayPlanListAdapter.TYPE_DAY:
                // Declared final so the click listener below can capture this row's plan.
                final LoanRepayPlanDayBean.LoanPlansBean plan = dayItems.get(position);
                viewHolder.dateView.setText(DateUtil.getDay(plan.refundDate) + "日");
                viewHolder.moneyView.setText(FormatUtil.formatNumSplit2(plan.amount));
                // Visibility is set in both branches because convert views are reused between
                // positions.
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                // A new listener is attached on each bind and replaces the one from whatever
                // position the reused view showed before. Tapping passes this plan's h5Url and
                // projectId to UIHelper.uiMyLoanDetailHtml.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.uiMyLoanDetailHtml(mContext, plan.h5Url, plan.projectId);
                    }
                });
                break;
            case LoanRepayPlanListAdapter.TYPE_MONTH:
                LoanRepayPlanMonthBean.MonthRefundAmountsBean item = monthItems.get(position);
                viewHolder.dateView.setText(item.month + "月");
                viewHolder.moneyView.setText(FormatUtil.formatNumSplit2(item.totalAmount));
                viewHolder.arrowView.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }
}
