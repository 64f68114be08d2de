/*
 * Lists the current month's repayment plans on the loan home page. Each row shows an avatar, the
 * project ID, the due date, the amount, and a countdown or overdue day count. refreshData swaps in
 * a new list and redraws. setHeadImg sets one avatar URL that every row uses, and getView reads it
 * on each bind. Each row has a repay button and, when the plan allows early clearance, a repay-all
 * button; a click passes the plan stored in the button's tag to the RefundListener set through
 * setOnRefundListener. For one channel code with canRefund equal to 2, both buttons are disabled
 * and read 还款中.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.loan.LoanIndexBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanIndexBean.CurrMonthRefundPlansBean;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.List;

/**
 * 我的贷款首页适配器
 * 
 */
public class MyLoanIndexListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<CurrMonthRefundPlansBean> refundPlans;
    /**
     * Used only to load the avatar thumbnail.
     */
    private FinalBitmap bitmapLoader;
    private String headImgUrl;
    private BitmapDisplayConfig displayConfig;
    private RefundListener refundListener;
    
    /**
     * Avatar config: 6px rounded corners, and the default avatar drawable while loading or on
     * failure.
     */
    public MyLoanIndexListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        bitmapLoader = FinalBitmap.create(context);
        displayConfig = bitmapLoader.loadDefautConfig();
        displayConfig.setCornerPx(6);
        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        displayConfig.setLoadingBitmapRes(R.drawable.avater);
    }

    public void setHeadImg(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void refreshData(List<CurrMonthRefundPlansBean> refundPlans) {
        this.refundPlans = refundPlans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before refreshData is called the list is null, which gives zero rows.
        return refundPlans == null ? 0 : refundPlans.size();
    }

    @Override
    public Object getItem(int position) {
        return getRefundPlan(position);
    }

    /**
     * No bounds check; the ListView only asks for positions below getCount.
     */
    public CurrMonthRefundPlansBean getRefundPlan(int position) {
        return refundPlans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LoanItemHolder holder;
        if (convertView == null) {
            holder = new LoanItemHolder();
            convertView = inflater.inflate(R.layout.adapter_my_loan_info, parent, false);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.civ_loan);
            holder.projectIdView = (TextView) convertView.findViewById(R.id.tv_project_id);
            holder.repayDateView = (TextView) convertView.findViewById(R.id.tv_repay_date);
            holder.repayMoneyView = (TextView) convertView.findViewById(R.id.tv_repay_money);
            holder.repayButton = (TextView) convertView.findViewById(R.id.btn_repay);
            holder.periodTipView = (TextView) convertView.findViewById(R.id.tv_period_tip);
            holder.repayAllButton = (TextView) convertView.findViewById(R.id.btn_repay_all);
            // The layout's original repay-all label is saved once per row, so a recycled row that
            // showed 还款中 can get it back.
            holder.repayAllText = holder.repayAllButton.getText();
            convertView.setTag(holder);
        } else {
            holder = (LoanItemHolder) convertView.getTag();
        }
        CurrMonthRefundPlansBean refundPlan = getRefundPlan(position);
        // 头像
        bitmapLoader.displayThumbnail(holder.avatarView, headImgUrl, displayConfig);
        // 项目编号
        holder.projectIdView.setText("项目ID：" + refundPlan.projectId);
        // refundDate is reformatted to yyyy-MM-dd through DateUtil.
        String refundDate = DateUtil.formatStr(refundPlan.refundDate,"yyyy-MM-dd");
        // 还款日期
        holder.repayDateView.setText("还款日期：" + refundDate);
        // 还款金额
        String repayMoneyTip = "还款金额：<font color='#F88702'>"+refundPlan.amount+"</font>元";
        // Html.fromHtml turns the font tag into a colored span, so only the amount shows in
        // orange.
        holder.repayMoneyView.setText(Html.fromHtml(repayMoneyTip));
        // 离还款还有天数
        if (refundPlan.days >= 0) {
            // A days value of 0 or more is shown as time left; for example, 5 gives 距还款还有5天.
            String periodText = "距还款还有<font color='#F88702'>" + refundPlan.days + "</font>天";
            holder.periodTipView.setText(Html.fromHtml(periodText));
        } else {
            // Negative days mean the due date has passed, and Math.abs drops the sign; for
            // example, -3 gives 还款已逾期3天.
            String periodText = "还款已逾期<font color='#F88702'>" + Math.abs(refundPlan.days) + "</font>天";
            holder.periodTipView.setText(Html.fromHtml(periodText));
        }
        // Text and enabled state are set on every bind because a recycled row may have been
        // disabled by the channel check below.
        holder.repayButton.setText("立即还款");
        holder.repayButton.setEnabled(true);
        // The plan is put on the button's tag, and the click handler reads it back from the tag so
        // it acts on the plan last bound to that row.
        holder.repayButton.setTag(refundPlan);
        holder.repayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    LoanIndexBean.CurrMonthRefundPlansBean refundPlan = 
			            (LoanIndexBean.CurrMonthRefundPlansBean)v.getTag();
			    // Clicks made before a listener is set do nothing.
			    if (refundListener != null){
			        refundListener.onRepay(refundPlan);
			    }
			}
		});
        // 提前清算
        if (refundPlan.showEarlyClearance == 0) {
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift.
            holder.repayAllButton.setVisibility(View.INVISIBLE);
        } else {
            holder.repayAllButton.setVisibility(View.VISIBLE);
            // Restores the saved label in case this recycled row last read 还款中.
            holder.repayAllButton.setText(holder.repayAllText);
            holder.repayAllButton.setEnabled(true);
            holder.repayAllButton.setTag(refundPlan);
            holder.repayAllButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	CurrMonthRefundPlansBean refundPlan = 
                            (CurrMonthRefundPlansBean)v.getTag();
                	if (refundListener != null){
                	    refundListener.onRepayAll(refundPlan);
                	}
                }
            });
        }
        // Runs last so it overrides the text and enabled state set above. It applies only to this
        // channel code with canRefund equal to 2; if the repay-all button is invisible, its text
        // still changes but is not seen.
        if ("kaolalicai".equals(refundPlan.channelCode)&&refundPlan.canRefund==2){
        	holder.repayButton.setText("还款中");
        	holder.repayButton.setEnabled(false);
        	holder.repayAllButton.setText("还款中");
        	holder.repayAllButton.setEnabled(false);
        }
        return convertView;
    }

    /**
     * Views of one row, plus the repay-all label read from the layout.
     */
    private class LoanItemHolder {
        CircleImageView avatarView;
        TextView projectIdView;
        TextView repayDateView;
        TextView repayMoneyView;
        TextView periodTipView;
        TextView repayButton;
        TextView repayAllButton;
        CharSequence repayAllText;
    }
    
    /**
     * 还款监听器
     */
    public interface RefundListener{
        /**
         * 一般还款
         */
        void onRepay(CurrMonthRefundPlansBean refundPlan);
        /**
         * 提前清算
         */
        void onRepayAll(CurrMonthRefundPlansBean refundPlan);
    }
    
    /**
     * 设置还款监听器
     */
    public void setOnRefundListener(RefundListener refundListener){
        // With a null listener, both buttons do nothing.
        this.refundListener = refundListener;
    }
}
