package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.loan.MyLoanEndedBean;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.UIHelper;

import java.util.List;

/**
 * 我的借款-已结束列表适配器（行布局与进行中的相同）
 */
public class MyLoanEndedAdapter extends BaseAdapter implements OnClickListener {
    private OnItemActionListener listener;
    private Context mContext;
    private List<MyLoanEndedBean> loans;

    public MyLoanEndedAdapter(Context context, List<MyLoanEndedBean> loans, OnItemActionListener listener) {
        this.mContext = context;
        this.loans = loans;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return loans.size();
    }

    @Override
    public Object getItem(int position) {
        return loans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LoanItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_my_loan_list_item, parent, false);
            holder = new LoanItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LoanItemHolder) convertView.getTag();
        }
        holder.bind(loans.get(position));

        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLoanEndedBean loan = loans.get(position);
                UIHelper.uiMyLoanDetailHtml(mContext, loan.h5Url, loan.projectId);
            }
        });
        return convertView;
    }

    class LoanItemHolder {
        private ImageView projectIcon;
        private TextView tvTitle;
        private TextView dateText;
        private ImageView statusIcon;
        private View progressBar;
        private TextView periodTip;
        private View descRelativeLayout;
        private LinearLayout loanDescLayout;
        private TextView deadlineText;
        private TextView rateText;
        private TextView repaidAmount;
        private View dataBackLayout;
        private TextView repayTip;
        private LinearLayout operationLayout;
        private TextView toGroupButton;
        private TextView toContractButton;
        private TextView toPayButton;

        LoanItemHolder(View view) {
            projectIcon = (ImageView) view.findViewById(R.id.iv_project);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            dateText = (TextView) view.findViewById(R.id.tv_date);
            statusIcon = (ImageView) view.findViewById(R.id.iv_loan_status);
            progressBar = view.findViewById(R.id.round_progress_bar);
            periodTip = (TextView) view.findViewById(R.id.tv_period_tip);
            descRelativeLayout = view.findViewById(R.id.rl_loan_desc);
            loanDescLayout = (LinearLayout) view.findViewById(R.id.ll_loan_desc);
            deadlineText = (TextView) view.findViewById(R.id.tv_deadline);
            rateText = (TextView) view.findViewById(R.id.tv_rate);
            repaidAmount = (TextView) view.findViewById(R.id.tv_repaid_amount);
            dataBackLayout = view.findViewById(R.id.ll_data_back);
            repayTip = (TextView) view.findViewById(R.id.tv_repay_tip);
            operationLayout = (LinearLayout) view.findViewById(R.id.ll_operation);
            toGroupButton = (TextView) view.findViewById(R.id.tv_to_group);
            toContractButton = (TextView) view.findViewById(R.id.tv_to_contract);
            toPayButton = (TextView) view.findViewById(R.id.tv_to_pay);

            toGroupButton.setOnClickListener(MyLoanEndedAdapter.this);
            toContractButton.setOnClickListener(MyLoanEndedAdapter.this);
        }

        void bind(MyLoanEndedBean loan) {
            if (loan.borrowType == 1) { //快借
                projectIcon.setImageResource(R.drawable.icon_fast_borrow);
            } else {
                projectIcon.setImageResource(R.drawable.icon_credit_loan);
            }
            tvTitle.setText(loan.projectTitle);
            dateText.setText(DateUtil.formatStr(loan.publishTime, "yyyy-MM-dd HH:mm") + " 发布");
            if (StringUtil.notEmpty(loan.msg)) {
                repayTip.setVisibility(View.VISIBLE);
                repayTip.setText(loan.msg);
            } else {
                repayTip.setVisibility(View.GONE);
            }

            progressBar.setVisibility(View.GONE);
            periodTip.setText("");
            descRelativeLayout.setVisibility(View.GONE);
            dataBackLayout.setVisibility(View.GONE);
            loanDescLayout.setVisibility(View.VISIBLE);
            deadlineText.setText(loan.deadline + "");
            // 利率为小数，显示为整数百分比
            rateText.setText(((int) Math.round(loan.borrowRate * 100)) + "");
            repaidAmount.setText(FormatUtil.formatNumberSplitNoPoint(loan.contractAmount));

            statusIcon.setVisibility(View.VISIBLE);
            toGroupButton.setTag(String.valueOf(loan.projectId));
            toContractButton.setTag(loan.viewUrl);
            toPayButton.setVisibility(View.GONE);
            if (loan.status == 5) { //流标：没有合同和群
                statusIcon.setImageResource(R.drawable.icon_label_bill_undo);
                operationLayout.setVisibility(View.GONE);
            } else { //已结束
                statusIcon.setImageResource(R.drawable.icon_label_bill_over);
                operationLayout.setVisibility(View.VISIBLE);
                toContractButton.setVisibility(View.VISIBLE);
                // 只有在本应用发起的借款有群聊
                toGroupButton.setVisibility("app".equals(loan.channelCode) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) return;
        switch (v.getId()) {
            case R.id.tv_to_group:
                listener.onGroupClick(v.getTag().toString());
                break;
            case R.id.tv_to_contract:
                Object tag = v.getTag();
                listener.onContractClick(tag != null ? tag.toString() : "");
                break;
        }
    }

    public interface OnItemActionListener {
        /**
         * 进入群聊
         */
        void onGroupClick(String projectId);

        /**
         * 查看合同
         */
        void onContractClick(String contractUrl);
    }
}
