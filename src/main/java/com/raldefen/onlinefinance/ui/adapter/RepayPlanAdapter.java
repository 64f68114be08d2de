/*
 * Shows a repayment plan list grouped by month or by year. The first plan of each group gets a
 * header label and a divider, and each row shows the day (monthly) or the month (yearly) together
 * with the amount. Grouping compares each plan's back date with the one before it, so plans of one
 * group must be next to each other, and dates must be yyyy-MM-dd in monthly mode or yyyy-MM in
 * yearly mode. setData appends a page and refreshData replaces the list. In monthly mode, tapping
 * a row opens a detail activity with the plan's project fields; yearly rows are not clickable.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.RepayPlan;
import com.raldefen.onlinefinance.ui.activity.MyguaranteeDitailHtml5Activity;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.Tools;

import java.util.List;

/**
 * 月度/年度还款计划布局适配器
 * 注意：仅支持单类型计算（不包含年月同时出现的情况）
 */
public class RepayPlanAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Returned by getItemViewType; both types use the same layout and differ only in whether the
     * header shows.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    /**
     * Yearly mode expects back dates as yyyy-MM and monthly mode as yyyy-MM-dd.
     */
    public static final int MODE_YEARLY = 1;
    public static final int MODE_MONTHLY = 0;
    private final String monthTitleFormat = "yyyy年M月";
    private final String yearTitleFormat = "yyyy年";
    private Context mContext;
    private List<RepayPlan> mList;
    private LayoutInflater mInflater;
    /**
     * Defaults to 0, which is MODE_MONTHLY.
     */
    private int displayMode;

    public RepayPlanAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /**
     * Returns the adapter's list object itself.
     */
    public List<RepayPlan> getList() {
        return mList;
    }

    public void setData(List<RepayPlan> list) {
        // Null or empty pages are ignored and cause no redraw. The first non-empty page is kept by
        // reference, so later pages are added into that same list object of the caller.
        if (list != null && !list.isEmpty()) {
            if (mList == null) {
                mList = list;
            } else {
                mList.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    public void refreshData(List<RepayPlan> list) {
        // Replaces the list with the given one; null is allowed, since getCount then returns 0.
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList != null && !mList.isEmpty() ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
         return getPlan(position);
    }

    public RepayPlan getPlan(int position) {
         return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // isGroupStart decides which rows are headers, so a header is always the first plan of its
        // month or year.
        return isGroupStart(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView recycle header rows and plain rows separately, even though
        // both inflate the same layout.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RepayItemHolder holder;
        if (convertView == null) {
            holder = new RepayItemHolder();
            convertView = mInflater.inflate(R.layout.adapter_repay_plan, parent, false);
            holder.labelLayout = convertView.findViewById(R.id.label_view);
            holder.labelView = (TextView) convertView.findViewById(R.id.label);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.moneyView = (TextView) convertView.findViewById(R.id.money);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
            holder.dividerView = convertView.findViewById(R.id.devide_line);
            holder.contentLayout = convertView.findViewById(R.id.item_content_layout);
            convertView.setTag(holder);
        } else {
            holder = (RepayItemHolder) convertView.getTag();
        }
        RepayPlan plan = getPlan(position);
        // Header views are shown or hidden on every bind because the recycled row may have been of
        // either type.
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            holder.labelLayout.setVisibility(View.VISIBLE);
            holder.labelView.setText(getTime(plan.getBackDate()));
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.labelLayout.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
        }
        // A yearly row shows only the month, so a back date of yyyy-03 gives 3月; clearing the tag
        // and listener makes it non-clickable. A monthly row shows the day, so the 7th gives 7日,
        // and it carries the plan for onClick.
        if (displayMode== MODE_YEARLY){
            holder.timeView.setText(DateUtil.formatStr(plan.getBackDate(), "yyyy-MM", "M") + "月");
            holder.arrowView.setVisibility(View.GONE);
            holder.contentLayout.setTag(null);
            holder.contentLayout.setOnClickListener(null);
        }else {
            holder.timeView.setText(DateUtil.formatStr(plan.getBackDate(), "yyyy-MM-dd", "d") + "日");
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.contentLayout.setTag(plan);
            holder.contentLayout.setOnClickListener(this);
        }
        // The amount is formatted by Tools.formatNumberSplit.
        holder.moneyView.setText(Tools.formatNumberSplit(plan.getBackAmount()));
         return convertView;
    }

    /**
     * Position 0 always starts a group. A later position starts one when its date falls in a
     * different month, or year in yearly mode, than the plan before it; for example, monthly plans
     * on the 5th and 20th of one month and the 3rd of the next give headers at positions 0 and 2.
     * Positions at or past the list size return false.
     */
    private boolean isGroupStart(int position) {
        if (position == 0) {
            return true;
        } else if(position<mList.size()) {
            if (displayMode== MODE_YEARLY){
                return !DateUtil.isSameYear(DateUtil.str2Date(getPlan(position - 1).getBackDate(), "yyyy-MM"),
                        DateUtil.str2Date(getPlan(position).getBackDate(), "yyyy-MM"));
            }else {
                return !DateUtil.isSameMonth(DateUtil.str2Date(getPlan(position - 1).getBackDate(), "yyyy-MM-dd"),
                        DateUtil.str2Date(getPlan(position).getBackDate(), "yyyy-MM-dd"));
            }

        }
        return false;
    }

    /**
     * 格式化时间信息
     */
    public String getTime(String sourceTime){
        // Header label: yyyy年 in yearly mode, yyyy年M月 in monthly mode, each parsed from the
        // matching input pattern.
        return displayMode== MODE_YEARLY?DateUtil.formatStr(sourceTime,"yyyy-MM","yyyy年"):
                DateUtil.formatStr(sourceTime,"yyyy-MM-dd",monthTitleFormat);
    }


    /**
     * 查看详情
     */
    private void openDetail(RepayPlan info) {
        Intent intent = new Intent(mContext, MyguaranteeDitailHtml5Activity.class);
        Bundle bundle = new Bundle();
        // The ids are joined with an empty string so they are stored as strings in the extras.
        bundle.putString("projectId", "" + info.getProjectId());
        bundle.putString("GuaranteeOrderId", "" + info.getGuaranteeOrderId());
        bundle.putInt("statusId",info.getProjectStatus() );
        bundle.putString("projectAddDate",info.getProjectAddDate());
        bundle.putString("loadServerUrl", info.getLoadServerUrl());
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.item_content_layout:
               // Only the content layout is handled, and only when its tag holds a plan, which
               // getView sets in monthly mode alone.
               if(v.getTag() != null && v.getTag() instanceof RepayPlan){
                    openDetail((RepayPlan) v.getTag());
               }
               break;
       }
    }

    private class RepayItemHolder {
        View labelLayout;
        TextView labelView;
        TextView timeView;
        TextView moneyView;
        ImageView arrowView;
        View dividerView;
        View contentLayout;
    }
}
