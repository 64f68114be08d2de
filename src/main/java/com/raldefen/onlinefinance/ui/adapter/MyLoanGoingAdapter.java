/*
 * Shows the user's loans as rows whose layout depends on each loan's status and sub-status, and
 * routes taps to an OnLoanActionListener. getView reuses or builds a LoanItemHolder, whose bind
 * picks the icon, texts, colours and which sections are visible. A tap on the row itself opens the
 * loan's H5 detail page or, for some loans, a notice dialog. The four action buttons all share
 * this adapter as their click listener: bind stores each button's payload in its tag, and onClick
 * reads the tag back by view id, sending tracking events for the detail and pay buttons before
 * calling the listener.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.loan.MyLoanGoingBean;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.view.RoundProgressBar;
import com.raldefen.onlinefinance.view.dialog_cg.BelvoriaCommonDialog;

import java.util.List;

/**
 * 我的借款列表适配器
 */
public class MyLoanGoingAdapter extends BaseAdapter implements OnClickListener {
    /**
     * Supplied by the owner of the list and used only for the button taps handled in onClick.
     */
    private OnLoanActionListener listener;
    private Context mContext;
    private List<MyLoanGoingBean> loans;

    public MyLoanGoingAdapter(Context context, List<MyLoanGoingBean> loans, OnLoanActionListener listener) {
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
        LoanItemHolder loanItemHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_my_loan_list_item, parent, false);
            loanItemHolder = new LoanItemHolder(convertView);
            convertView.setTag(loanItemHolder);
        } else {
            loanItemHolder = (LoanItemHolder) convertView.getTag();
        }
        loanItemHolder.bind(position);

        // Set on every bind so the captured position matches the loan now shown in this recycled
        // row.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLoanGoingBean myLoanGoingBean = loans.get(position);
                // Loans with fromSource 4 in sub-status 101, 107 or 108 get a dialog telling the
                // user to change the loan data in the client the loan was started from, instead of
                // opening the detail page.
                if (myLoanGoingBean.fromSource == 4 && (myLoanGoingBean.subStatus == 101 || myLoanGoingBean.subStatus == 107 || myLoanGoingBean.subStatus == 108)) {
                    new BelvoriaCommonDialog.Builder(mContext).setContent("客官，您好，因您的借款是在融360客户端发起，请前往融360APP修改借款资料。").
                            setConfirmText(mContext.getString(R.string.known_it)).create().show();
                } else {
                    UIHelper.uiMyLoanDetailHtml(mContext, myLoanGoingBean.h5Url, myLoanGoingBean.projectId);
                }
            }
        });

        return convertView;
    }

    /**
     * Looks up every view of one row once, when the row is inflated, and rebinds the same views
     * for each loan shown in it.
     */
    class LoanItemHolder {
        private ImageView projectIcon;
        private TextView tvTitle;
        private TextView dateText;
        private ImageView statusIcon;
        private RoundProgressBar progressBar;
        private TextView periodTip;

        private RelativeLayout descRelativeLayout;
        private TextView repayTitle;
        private TextView needRepay;
        private TextView yuanText;
        private TextView repayLeftDays;
        private TextView repayDate;
        private TextView repayStatus;

        private LinearLayout loanDescLayout;
        private TextView deadlineText;
        private TextView rateText;
        private TextView repaidAmount;

        private LinearLayout dataBackLayout;

        private TextView toDetailButton;
        private TextView repayTip;

        private LinearLayout operationLayout;
        private TextView toGroupButton;
        private TextView toContractButton;
        private TextView toPayButton;

        public LoanItemHolder(View view) {
            projectIcon = (ImageView) view.findViewById(R.id.iv_project);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            dateText = (TextView) view.findViewById(R.id.tv_date);
            statusIcon = (ImageView) view.findViewById(R.id.iv_loan_status);
            progressBar = (RoundProgressBar) view.findViewById(R.id.round_progress_bar);
            periodTip = (TextView) view.findViewById(R.id.tv_period_tip);

            descRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_loan_desc);
            repayTitle = (TextView) view.findViewById(R.id.tv_repay_title);
            needRepay = (TextView) view.findViewById(R.id.tv_need_repay);
            yuanText = (TextView) view.findViewById(R.id.tv_yuan);
            repayLeftDays = (TextView) view.findViewById(R.id.tv_repay_left_days);
            repayDate = (TextView) view.findViewById(R.id.tv_repay_date);
            repayStatus = (TextView) view.findViewById(R.id.tv_repay_status);
            loanDescLayout = (LinearLayout) view.findViewById(R.id.ll_loan_desc);

            deadlineText = (TextView) view.findViewById(R.id.tv_deadline);
            rateText = (TextView) view.findViewById(R.id.tv_rate);
            repaidAmount = (TextView) view.findViewById(R.id.tv_repaid_amount);

            dataBackLayout = (LinearLayout) view.findViewById(R.id.ll_data_back);

            toDetailButton = (TextView) view.findViewById(R.id.tv_to_detail);
            repayTip = (TextView) view.findViewById(R.id.tv_repay_tip);

            operationLayout = (LinearLayout) view.findViewById(R.id.ll_operation);
            toGroupButton = (TextView) view.findViewById(R.id.tv_to_group);
            toContractButton = (TextView) view.findViewById(R.id.tv_to_contract);
            toPayButton = (TextView) view.findViewById(R.id.tv_to_pay);

            // All four buttons go through the adapter's onClick, which tells them apart by view
            // id.
            toDetailButton.setOnClickListener(MyLoanGoingAdapter.this);
            toGroupButton.setOnClickListener(MyLoanGoingAdapter.this);
            toContractButton.setOnClickListener(MyLoanGoingAdapter.this);
            toPayButton.setOnClickListener(MyLoanGoingAdapter.this);
        }

        public void bind(int position) {
            MyLoanGoingBean loan = loans.get(position);

            //设置左上角icon
            if (loan.borrowType == 1) { //快借
                projectIcon.setImageResource(R.drawable.icon_fast_borrow);
            } else {
                projectIcon.setImageResource(R.drawable.icon_credit_loan);
            }
            //设置项目名称
            tvTitle.setText(loan.projectTitle);
            //设置底部提示文案
            if (StringUtil.notEmpty(loan.msg)) {
                repayTip.setVisibility(View.VISIBLE);
                repayTip.setText(loan.msg);
            } else {
                repayTip.setVisibility(View.GONE);
            }
            //资料带回部分默认隐藏
            dataBackLayout.setVisibility(View.GONE);

            //操作部分设置tag
            toDetailButton.setTag(loan);
            // Tags carry what onClick passes on: the whole loan for detail and pay, the project id
            // for the group chat and viewUrl for the contract.
            toGroupButton.setTag(loan.projectId);
            toContractButton.setTag(loan.viewUrl);
            toPayButton.setTag(loan);

            // Status 1 and 2 show the status icon and the deadline, rate and amount block; status
            // 3 shows the round progress bar and the repayment block instead.
            if (loan.status == 1 || loan.status == 2) {
                statusIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                periodTip.setText("");
                descRelativeLayout.setVisibility(View.GONE);
                loanDescLayout.setVisibility(View.VISIBLE);

                deadlineText.setText(loan.deadline + "");
                // borrowRate is a fraction shown as a whole percent and rounded, so 0.29 shows
                // as "29".
                rateText.setText(((int) Math.round(loan.borrowRate * 100)) + "");
                repaidAmount.setText(FormatUtil.formatNumberSplitNoPoint(loan.contractAmount));
                if (loan.status == 1) {
                    dateText.setText(DateUtil.formatStr(loan.publishTime, "yyyy-MM-dd HH:mm") + " 申请");
                    operationLayout.setVisibility(View.GONE);
                    repayTip.setTextColor(mContext.getResources().getColor(R.color.color_828282));
                    // Sub-status 101, 107 and 108 show the returned icon and 106 the confirm icon,
                    // and only these reveal the data-back section hidden above; any other status-1
                    // sub-status shows the checking icon.
                    if (loan.subStatus == 101 || loan.subStatus == 107
                            || loan.subStatus == 108) {
                        statusIcon.setImageResource(R.drawable.status_loan_back);
                        dataBackLayout.setVisibility(View.VISIBLE);
                    } else if (loan.subStatus == 106) {
                        statusIcon.setImageResource(R.drawable.status_loan_confirm);
                        dataBackLayout.setVisibility(View.VISIBLE);
                    } else {
                        statusIcon.setImageResource(R.drawable.status_checking);
                    }
                } else {
                    dateText.setText(DateUtil.formatStr(loan.publishTime, "yyyy-MM-dd HH:mm") + " 发布");
                    statusIcon.setImageResource(R.drawable.status_funding);
                    repayTip.setTextColor(mContext.getResources().getColor(R.color.color_828282));
                    // A quick loan (borrowType 1) with nothing invested yet has no actions;
                    // otherwise only the group-chat button is offered while funding.
                    if (loan.borrowType == 1 && loan.investedAmount == 0) {  //尚无投资金额
                        operationLayout.setVisibility(View.GONE);
                    } else {
                        operationLayout.setVisibility(View.VISIBLE);
                        toGroupButton.setVisibility(View.VISIBLE);
                        toContractButton.setVisibility(View.GONE);
                        toPayButton.setVisibility(View.GONE);
                    }
                }
            } else if (loan.status == 3) {
                dateText.setText(DateUtil.formatStr(loan.publishTime, "yyyy-MM-dd HH:mm") + " 满标");
                statusIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                //设置进度条
                progressBar.setMax(loan.totalPeriod);
                progressBar.setProgress(loan.currentPeriod);
                periodTip.setText(loan.currentPeriod + "/" + loan.totalPeriod + "期已还");
                loanDescLayout.setVisibility(View.GONE);
                descRelativeLayout.setVisibility(View.VISIBLE);
                needRepay.setText(FormatUtil.formatNumberSplit(loan.totalAmount));

                operationLayout.setVisibility(View.VISIBLE);
                toContractButton.setVisibility(View.VISIBLE);
                toPayButton.setVisibility(View.VISIBLE);
                // The group-chat button shows only for channelCode "app"; calling equals on the
                // constant means a null channel code just hides the button.
                if (!"app".equals(loan.channelCode)) {
                    toGroupButton.setVisibility(View.GONE);
                } else {
                    toGroupButton.setVisibility(View.VISIBLE);
                }

                // Sub-status 300 is the normal repaying state in grey text; any other sub-status
                // takes the overdue branch with red text and ring colours.
                if (loan.subStatus == 300) {
                    needRepay.setTextColor(mContext.getResources().getColor(R.color.color_404040));
                    yuanText.setTextColor(mContext.getResources().getColor(R.color.color_404040));
                    repayTitle.setText("本期应还");
                    // refundStatus 2 means this period's bill is paid, so the days-left and
                    // due-date texts give way to a paid notice.
                    if (loan.refundStatus == 2) {
                        repayLeftDays.setVisibility(View.GONE);
                        repayDate.setVisibility(View.GONE);
                        repayStatus.setVisibility(View.VISIBLE);
                        repayStatus.setText("本期账单已还");
                    } else {
                        repayLeftDays.setVisibility(View.VISIBLE);
                        repayDate.setVisibility(View.VISIBLE);
                        repayStatus.setVisibility(View.GONE);
                        // Only the day count sits inside the font tag, so Html.fromHtml colours
                        // just the number.
                        repayLeftDays.setText(Html.fromHtml("剩余<font color='#FF6040'>" + loan.days + "</font>天"));
                        repayDate.setText(DateUtil.formatStr(loan.refundDate, "yyyy-MM-dd") + "待还");
                    }
                    repayTip.setTextColor(mContext.getResources().getColor(R.color.color_828282));

                    progressBar.setText("还款中");
                    progressBar.setCircleProgressColor(R.color.color_F3DFD6);
                    progressBar.setTextColor(R.color.color_CDAC9A);
                } else {
                    needRepay.setTextColor(mContext.getResources().getColor(R.color.color_FF6040));
                    yuanText.setTextColor(mContext.getResources().getColor(R.color.color_FF6040));
                    repayLeftDays.setVisibility(View.GONE);
                    repayDate.setVisibility(View.GONE);
                    repayStatus.setVisibility(View.VISIBLE);
                    // Math.abs drops any sign from days, so a value of -5 and a value of 5 both
                    // show as 5 days overdue.
                    repayStatus.setText(Html.fromHtml("逾期<font color='red'>" + Math.abs(loan.days) + "</font>天"));
                    repayTip.setTextColor(mContext.getResources().getColor(R.color.color_FF6040));
                    progressBar.setCircleProgressColor(R.color.color_F3E7F0);
                    progressBar.setTextColor(R.color.color_D0AAC3);
                    // 301 titles the amount with the month of the refund date, 302 with the total
                    // due.
                    if (loan.subStatus == 301) {
                        progressBar.setText("还款逾期");
                        // Taking the text between the first and last hyphen of the yyyy-MM-dd
                        // string leaves the two-digit month.
                        String date = DateUtil.formatStr(loan.refundDate, "yyyy-MM-dd");
                        repayTitle.setText(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")) + "月应还");
                    } else if (loan.subStatus == 302) {
                        progressBar.setText("严重逾期");
                        repayTitle.setText("应还总额");
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Without a listener no button tap does anything, not even the tracking events.
        if (listener == null) return;
        switch (v.getId()) {
            case R.id.tv_to_detail:
                sendPointEvent(R.string.pd_click_umllp_click_check_loan_detail);
                listener.onDetailClick((MyLoanGoingBean) v.getTag());
                break;
            case R.id.tv_to_group:
                listener.onGroupClick(v.getTag().toString());
                break;
            case R.id.tv_to_contract:
                Object tag = v.getTag();
                // The contract tag comes from viewUrl and may be null; it is then passed on as an
                // empty string.
                listener.onContractClick(tag != null ? tag.toString() : "");
                break;
            case R.id.tv_to_pay:
                sendPointEvent(R.string.pd_click_umllp_click_repay_now);
                MyLoanGoingBean loan = (MyLoanGoingBean) v.getTag();
                // A loan whose current bill is already settled gets a tip naming the period, such
                // as 3/12, and the pay callback is skipped.
                if (loan.refundStatus == 2) {  //已还款
                    // The context is cast to Activity for the dialog; any exception from the cast
                    // or the dialog is printed and the tap ends without calling onPayClick.
                    try {
                        DialogUtil.showDialogSimpleTips((Activity) mContext, "您【" + loan.currentPeriod + "/" + loan.totalPeriod + "期】账单已结清");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                this.listener.onPayClick(loan);
                break;
        }
    }

    /**
     * 发送借款列表页的埋点事件
     */
    private void sendPointEvent(int pointResource) {
        // Every event here uses the same category and page strings, an empty second argument and 0
        // as the last; only the event name comes from the given resource.
        OnLineApplication.getPointingControl().trackEvent(OnLineApplication.getContext().getString(R.string.pd_category_4_5_4_new),
                "", OnLineApplication.getContext().getString(pointResource), OnLineApplication.getContext().getString(R.string.pd_page_user_mine_loan_list), 0);
    }

    /**
     * Implemented by the list's owner to carry out the four row actions; the adapter only decides
     * which action a tap means and what data goes with it.
     */
    public interface OnLoanActionListener {
        /**
         * 查看详情
         */
        void onDetailClick(MyLoanGoingBean loan);

        /**
         * 进入群聊
         */
        void onGroupClick(String groupId);

        /**
         * 查看合同
         */
        void onContractClick(String url);

        /**
         * 去还款
         */
        void onPayClick(MyLoanGoingBean loan);
    }

}
