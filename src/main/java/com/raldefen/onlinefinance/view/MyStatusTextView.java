package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.ui.activity.index.bean.LoanStatusHelper;

/**
 * 项目/订单状态标签：按状态显示文案和描边颜色
 */
public class MyStatusTextView extends TextView {

    private static final int COLOR_GOING = Color.parseColor("#FF29CA88");
    private static final int COLOR_INVEST = Color.parseColor("#FFEBB100");
    private static final int COLOR_OVERDUE = Color.parseColor("#FFF25A5A");
    private static final int COLOR_ENDED = Color.parseColor("#FF999999");

    public MyStatusTextView(Context context) {
        super(context);
        init();
    }

    public MyStatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyStatusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTextSize(12);
        int h = (int) (6 * getResources().getDisplayMetrics().density);
        int v = (int) (2 * getResources().getDisplayMetrics().density);
        setPadding(h, v, h, v);
    }

    /**
     * 担保/借款项目状态（列表状态码 1-13，见 LoanStatusHelper）
     */
    public void setStatus(int status) {
        show(LoanStatusHelper.getStatusText(status, 0), colorOfStatus(status));
    }

    /**
     * 借款详情：服务端给出的显示状态（状态码或文案）；严重逾期已结清时显示坏账提示
     */
    public void setDisplayStatus(TextView badLoanTips, String displayStatus) {
        String text = displayStatus == null ? "" : displayStatus.trim();
        int color = COLOR_GOING;
        boolean badLoanSettled;
        if (TextUtils.isDigitsOnly(text) && text.length() > 0) {
            int status = Integer.parseInt(text);
            text = LoanStatusHelper.getStatusText(status, 0);
            color = colorOfStatus(status);
            badLoanSettled = status == 10;
        } else {
            badLoanSettled = text.contains("严重逾期") && text.contains("已结清");
            if (text.contains("逾期")) {
                color = COLOR_OVERDUE;
            } else if (text.contains("结束") || text.contains("结清") || text.contains("流标") || text.contains("退回")) {
                color = COLOR_ENDED;
            } else if (text.contains("投资") || text.contains("担保")) {
                color = COLOR_INVEST;
            }
        }
        show(text, color);
        if (badLoanTips != null) {
            if (badLoanSettled) {
                badLoanTips.setVisibility(View.VISIBLE);
                badLoanTips.setText("严重逾期已结清");
            } else {
                badLoanTips.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 投资订单状态：1 投资中，2 还款中，3 已结束，4 已流标，5 还款逾期，6 严重逾期
     */
    public void setInvestStatus(int orderStatus) {
        switch (orderStatus) {
            case 1:
                show("投资中", COLOR_INVEST);
                break;
            case 2:
                show("还款中", COLOR_GOING);
                break;
            case 3:
                show("已结束", COLOR_ENDED);
                break;
            case 4:
                show("已流标", COLOR_ENDED);
                break;
            case 5:
                show("还款逾期", COLOR_OVERDUE);
                break;
            case 6:
                show("严重逾期", COLOR_OVERDUE);
                break;
            default:
                show("", COLOR_ENDED);
                break;
        }
    }

    /**
     * 个人资料页：复借笔数
     */
    public void setUserInfoStatus(int loanTimes) {
        show("复借" + loanTimes + "笔", COLOR_INVEST);
    }

    private int colorOfStatus(int status) {
        switch (status) {
            case 3:
            case 4:
                return COLOR_INVEST;
            case 5:
            case 12:
                return COLOR_GOING;
            case 6:
            case 9:
                return COLOR_OVERDUE;
            case 7:
            case 8:
            case 10:
            case 13:
                return COLOR_ENDED;
            default:
                return COLOR_GOING;
        }
    }

    private void show(String text, int color) {
        setText(text);
        setTextColor(color);
        if (TextUtils.isEmpty(text)) {
            setBackgroundDrawable(null);
            return;
        }
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.TRANSPARENT);
        bg.setStroke((int) Math.max(1, getResources().getDisplayMetrics().density), color);
        bg.setCornerRadius(3 * getResources().getDisplayMetrics().density);
        setBackgroundDrawable(bg);
    }
}
