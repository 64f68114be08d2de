/*
 * Outer list for a repayment plan. Each row shows a heading plus an embedded ListViewMaxHeight,
 * filled by a fresh LoanRepayPlanListChildAdapter. The adapter holds either day-grouped or
 * month-grouped plans, and whichever setter was called last picks the mode. That mode decides
 * which list getCount, getItem and getView read, and the child adapter is switched to the same
 * mode.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.loan.LoanRepayPlanDayBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanRepayPlanMonthBean;
import com.raldefen.onlinefinance.view.ListViewMaxHeight;

import java.util.List;

/**
 * 描述：还款计划
 */
public class LoanRepayPlanListAdapter extends BaseAdapter {

    private Context mContext;

    public static final int TYPE_DAY = 0;
    public static final int TYPE_MONTH = 1;
    /**
     * Defaults to TYPE_DAY, so before any setter runs getCount reads the null dayPlans and returns
     * 0.
     */
    private int type = TYPE_DAY;

    private List<LoanRepayPlanDayBean> dayPlans;
    private List<LoanRepayPlanMonthBean> monthPlans;

    class ViewHolder {
        TextView yearMonthView;
        ListViewMaxHeight childList;
    }

    public LoanRepayPlanListAdapter(Context context) {
        this.mContext = context;
    }

    public void setDayPlans(List<LoanRepayPlanDayBean> dayPlans) {
        this.dayPlans = dayPlans;
        // The other list is kept but ignored until its setter is called again; each setter
        // refreshes the list view.
        this.type = TYPE_DAY;
        notifyDataSetChanged();
    }

    public void setMonthPlans(List<LoanRepayPlanMonthBean> monthPlans) {
        this.monthPlans = monthPlans;
        this.type = TYPE_MONTH;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list in the current mode counts as zero rows.
        int count = 0;
        if (type == TYPE_DAY) {
            if (dayPlans != null) {
                count = dayPlans.size();
            }
        } else {
            if (monthPlans != null) {
                count = monthPlans.size();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Reads the list for the current mode only; the position must be within that list's size.
        if (type == TYPE_DAY) {
            return dayPlans.get(position);
        } else {
            return monthPlans.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_loan_repay_plan_item, parentView, false);

            viewHolder.yearMonthView = (TextView) convertView.findViewById(R.id.tv_year_month);
            viewHolder.childList = (ListViewMaxHeight) convertView.findViewById(R.id.lv_plan);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A new child adapter is built on every bind, because a recycled row may previously have
        // shown another position. It is attached only after its data and mode are set.
        LoanRepayPlanListChildAdapter adapter = new LoanRepayPlanListChildAdapter(mContext);
        switch (type) {
            case TYPE_DAY:
                LoanRepayPlanDayBean itemDay = dayPlans.get(position);
                viewHolder.yearMonthView.setText(itemDay.yearMouth);
                adapter.setDayItems(itemDay.loanPlans);
                break;
            case TYPE_MONTH:
                LoanRepayPlanMonthBean itemMonth = monthPlans.get(position);
                // In month mode the heading is the year value followed by the suffix 年.
                viewHolder.yearMonthView.setText(itemMonth.year + "年");
                adapter.setMonthItems(itemMonth.monthRefundAmounts);
                break;
        }
        viewHolder.childList.setAdapter(adapter);
        return convertView;
    }
}
