/*
 * Runs the withdraw screen for a loan account (role 3) and an investment account (role 2): it
 * loads the withdraw settings, checks the typed amount, shows the fee and picks a red packet to
 * offset it. onCreate asks WithdrawController for the withdraw index, and its 23002 reply in
 * onHandBack fills the account rows, the default account and the fee notice, while onResume's
 * packet request comes back as 13059. Amount edits, account taps and arrival-mode taps all go
 * through refreshFee, which sets the shared canWithdraw flag and the next button; choosePrize then
 * reads the same fee settings to mark a packet. The withdraw is submitted after a confirm dialog,
 * and a RESULT_OK from the form page opens the success screen with the figures rebuilt from the
 * current fields.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean_cg.bankcard.DepositPostBean;
import com.raldefen.onlinefinance.bean_cg.invest.InvestPrizeBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanTransferBean;
import com.raldefen.onlinefinance.bean_cg.withdraw.WithdrawIndexResponseBean;
import com.raldefen.onlinefinance.controller_cg.InvestController;
import com.raldefen.onlinefinance.controller_cg.LoanController2;
import com.raldefen.onlinefinance.controller_cg.WithdrawController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.ui.adapter.CommonListAdapter;
import com.raldefen.onlinefinance.im.ui.adapter.ViewHolder;
import com.raldefen.onlinefinance.ui.activity_cg.MyWithdrawListActivity;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.view.dialog.DialogHelper;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views marked with EWidget are bound by id from the layout named here. Which account and which
 * arrival mode are chosen is kept only in the tags of the four choice icons, read as the strings
 * "1" (chosen) and "0" (not chosen), so every method that changes a choice must set the icon image
 * and its tag together.
 */
@ELayout(Layout = R.layout.my_withdrawals_layout)
public class MyWithDrawActivityForXW extends BelvoRiaBaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Created in onCreate with mediatorName before any request is sent; it sends the index request
     * and submitWithdraw, and its replies come back through onHandBack and onException.
     */
    WithdrawController controller;

    /**
     * Codes for pendingAction, which the 23005 case of onHandBack reads once fast arrival is
     * reported enabled: REFRESH reapplies the arrival mode, CONFIRM shows the confirm dialog and
     * SUBMIT sends the withdraw.
     */
    private static final int ACTION_NONE    = 0;
    private static final int ACTION_REFRESH = 1;
    private static final int ACTION_CONFIRM = 3;
    private static final int ACTION_SUBMIT  = 4;

    /**
     * Static, so the value is shared by every instance of this activity in the process and
     * outlives a recreated activity.
     */
    private static int pendingAction = ACTION_NONE;

    /**
     * Request code handed to the form web page in the 23004 reply and matched in
     * onNiWooActivityResult to open the success screen.
     */
    private static final int REQUEST_WITHDRAW_FORM = 100;

    @EWidget(id = R.id.titleView)
    TitleView titleView;
    @EWidget(id = R.id.et_amount)
    EditText amountEdit;
    @EWidget(id = R.id.rl_account_loan)
    RelativeLayout loanAccountLayout;
    @EWidget(id = R.id.rl_account_invest)
    RelativeLayout investAccountLayout;
    @EWidget(id = R.id.rl_select_lucky_money)
    RelativeLayout luckyMoneyLayout;
    @EWidget(id = R.id.ll_account_loan)
    LinearLayout accountLoanLayout;
    @EWidget(id = R.id.ll_account_invest)
    LinearLayout accountInvestLayout;
    @EWidget(id = R.id.ll_account_transport)
    LinearLayout transferLayout;
    @EWidget(id = R.id.ll_arrive_normal)
    LinearLayout arriveNormalLayout;
    @EWidget(id = R.id.ll_arrive_faster)
    LinearLayout arriveFasterLayout;
    @EWidget(id = R.id.btn_next)
    Button nextButton;
    @EWidget(id = R.id.iv_account_loan)
    ImageView loanAccountIcon;
    @EWidget(id = R.id.iv_account_invest)
    ImageView investAccountIcon;
    @EWidget(id = R.id.iv_arrive_normal)
    ImageView arriveNormalIcon;
    @EWidget(id = R.id.iv_arrive_faster)
    ImageView arriveFasterIcon;
    @EWidget(id = R.id.tv_warning)
    TextView warningText;
    @EWidget(id = R.id.tv_hint)
    TextView hintText;
    @EWidget(id = R.id.tv_info)
    TextView infoText;
    @EWidget(id = R.id.tv_fee)
    TextView feeText;
    @EWidget(id = R.id.tv_account_loan_amount)
    TextView loanAmountText;
    @EWidget(id = R.id.tv_account_invest_amount)
    TextView investAmountText;
    @EWidget(id = R.id.tv_account_transport)
    TextView transferHintText;
    @EWidget(id = R.id.tv_account_transport_commit)
    TextView transferCommitText;
    @EWidget(id = R.id.ptv_arrive_normal)
    TextView normalArrivalText;
    @EWidget(id = R.id.ptv_arrive_faster)
    TextView fasterArrivalText;
    @EWidget(id = R.id.tv_bank_card_detail)
    TextView bankCardText;
    @EWidget(id = R.id.tv_lucky_money)
    TextView luckyMoneyText;
    @EWidget(id = R.id.layMain)
    LinearLayout mainLayout;

    /**
     * Stays null until the 23002 reply; refreshFee and choosePrize do nothing while it is null,
     * and the fee rates, limits and fee cap are all read from it.
     */
    private WithdrawIndexResponseBean withdrawIndex = null;
    // 借款账户
    WithdrawIndexResponseBean.AccountListBean loanAccount = null;
    // 投资账户
    WithdrawIndexResponseBean.AccountListBean investAccount = null;

    /**
     * Packet list from the 13059 reply. choosePrize and the list dialog set the choice flag on
     * these same objects, and withNoPrizeOption sorts this list in place.
     */
    List<InvestPrizeBean> prizes = null;
    /**
     * Three states: -1 means nothing picked yet, so the automatic pick may still run; 0 means the
     * user chose the "no packet" row by hand; a positive value is a real packet id sent with
     * submitWithdraw.
     */
    private long prizeId = -1;
    /**
     * Face value of the chosen packet. The confirm dialog gets it truncated to int, and the
     * success screen subtracts it from the fee.
     */
    private double prizeValue = 0.0d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller must exist before any request. The index is fetched only for a business
        // login, and the progress shown here is dismissed in the 23002 case.
        controller = new WithdrawController(mediatorName);
        if (isBusinessLogin()) {
            showProgress(null);
            controller.requestWithdrawIndex();
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Both arrival labels come from string resources parsed as HTML, so markup in those
        // strings is rendered.
        normalArrivalText.setText(Html.fromHtml(getString(R.string.withdraw_normal)));
        fasterArrivalText.setText(Html.fromHtml(getString(R.string.withdraw_faster)));
        accountLoanLayout.setOnClickListener(this);
        accountInvestLayout.setOnClickListener(this);
        transferCommitText.setOnClickListener(this);
        arriveNormalLayout.setOnClickListener(this);
        arriveFasterLayout.setOnClickListener(this);
        investAmountText.setOnClickListener(this);
        luckyMoneyLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        amountEdit.addTextChangedListener(amountWatcher);
        // Two input rules for the amount. Typing "." into an empty field inserts "0." instead.
        // Once the text from the dot onward is three characters long, as ".34" in "12.34", any
        // insertion after the dot is dropped, so input stops at two decimals. Edits before the dot
        // still pass. Returning null keeps the input as typed.
        amountEdit.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(".") && dest.toString().length() == 0) {
                    return "0.";
                }

                if (dest.toString().contains(".")) {
                    int index = dest.toString().indexOf(".");
                    int mlength = dest.toString().substring(index).length();
                    if (mlength == 3 && dstart > index) {
                        return "";
                    }
                }
                return null;
            }

        }});
        // The right button of the title bar is shown with the records label. Its tap reaches this
        // activity's onClick, whose right_btn case opens MyWithdrawListActivity.
        titleView.getRightBtn().setVisibility(View.VISIBLE);
        titleView.getRightBtn().setText("提现记录");
        titleView.getRightBtn().setOnClickListener(this);
        // On each layout pass, this compares the root view's height with the bottom of the visible
        // window frame. When the part of the root below the visible frame is under 200 pixels, the
        // amount field loses focus, which runs onFocusChange and may re-pick a packet.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mainLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = mainLayout.getRootView().getHeight();

                // Example: root height 1920 and visible bottom 1800 give 120, which is under 200,
                // so focus is cleared; a visible bottom of 1100 gives 820 and focus stays.
                int heightDiff = screenHeight - (r.bottom);
                if (heightDiff < 200) {
                    amountEdit.clearFocus();
                }
            }
        });
        amountEdit.setOnFocusChangeListener(this);
        // Called with holdGreen true: if the normal-arrival icon is not tagged "1", fast arrival
        // becomes the choice. The amount field is still empty here, so only the icon tags change.
        selectArrivalMode(true);
    }

    @Override
    protected void onResume() {
        // The packet list is requested again on each resume, so packets used or added elsewhere
        // show up. The result arrives as what 13059 in onHandBack.
        super.onResume();
        if (isBusinessLogin()) {
            new InvestController(mediatorName).getUserPrizeList(0);
        }
    }

    /**
     * 汇总借款账户（角色3）和已激活投资账户（角色2）的可提现金额
     */
    private double sumAvailableAmount(WithdrawIndexResponseBean withdrawIndex) {
        // refreshFee is the only caller, and it calls this only after withdrawIndex has been set,
        // as the upper bound for any amount whatever account is selected.
        double amount = 0;
        for (WithdrawIndexResponseBean.AccountListBean accountListBean : withdrawIndex.getAccountList()) {
            // Role-3 accounts and active role-2 accounts are added. Example: role 3 with 100 and an
            // active role 2 with 50 gives 150.
            amount += (accountListBean.getAccountRole() == 3
                    || (accountListBean.getAccountRole() == 2 && accountListBean.getActiveAccount() > 0))
                    ? accountListBean.getAvailableAmount() : 0;
        }
        return amount;
    }

    @Override
    protected String getPointingPageNo() {
        // Page code attached to every savePointingData call on this screen.
        return getString(R.string.pd_page_withdraw);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_account_loan:
                // The tap acts only when the loan account is not already chosen, so a repeat tap
                // does nothing. The fee is recomputed because refreshFee's transfer check depends
                // on which account is selected, and a packet is re-picked only when the amount
                // still passes and is above zero.
                if (loanAccountIcon.getTag().toString().equals("0")) {
                    loanAccountIcon.setImageResource(R.drawable.icon_choose);
                    loanAccountIcon.setTag("1");
                    investAccountIcon.setImageResource(R.drawable.icon_unchoose);
                    investAccountIcon.setTag("0");
                    if (amountEdit.getText().length() > 0) {
                        refreshFee(Double.parseDouble(amountEdit.getText().toString()));
                        if (canWithdraw && Double.parseDouble(amountEdit.getText().toString()) > 0) {
                            choosePrize(Double.parseDouble(amountEdit.getText().toString()), prizes);
                        }
                    }
                }
                break;
            case R.id.ll_account_invest:
                // 投资账户
                if (investAccountIcon.getTag().toString().equals("0")) {
                    investAccountIcon.setImageResource(R.drawable.icon_choose);
                    investAccountIcon.setTag("1");
                    loanAccountIcon.setImageResource(R.drawable.icon_unchoose);
                    loanAccountIcon.setTag("0");
                    if (amountEdit.getText().length() > 0) {
                        refreshFee(Double.parseDouble(amountEdit.getText().toString()));
                        if (canWithdraw && Double.parseDouble(amountEdit.getText().toString()) > 0) {
                            choosePrize(Double.parseDouble(amountEdit.getText().toString()), prizes);
                        }
                    }
                }
                break;
            case R.id.ll_arrive_normal:
                // 普通到账
                if (arriveNormalIcon.getTag().toString().equals("0")) {
                    arriveFasterIcon.setImageResource(R.drawable.icon_unchoose);
                    arriveFasterIcon.setTag("0");
                    arriveNormalIcon.setImageResource(R.drawable.icon_choose);
                    arriveNormalIcon.setTag("1");
                    if (amountEdit.getText().length() > 0) {
                        refreshFee(Double.parseDouble(amountEdit.getText().toString()));
                        if (canWithdraw && Double.parseDouble(amountEdit.getText().toString()) > 0) {
                            choosePrize(Double.parseDouble(amountEdit.getText().toString()), prizes);
                        }
                    }
                    if (withdrawIndex != null) {
                        double rate = withdrawIndex.getWithdrawFeeRate();
                        // The rate is shown as a percentage with "%%" printing a literal percent
                        // sign; for example a rate of 0.001 prints as 0.10%. The minimum, maximum
                        // and fee cap come straight from the index.
                        warningText.setText(Html.fromHtml(String.format(Locale.getDefault(),
                                "温馨提示：<br />" +
                                        "1.为了遵守国家反洗钱和套现行为的相关法律规定，充值之后如果不投标，要等7天后才能提现。<br /><br />" +
                                        "2.提现手续费说明：<br />" +
                                        "最低提现金额为<font color=\"#FF6040\">%.2f元</font>，" +
                                        "最高提现金额为<font color=\"#FF6040\">%.2f元</font>。<br />" +
                                        "提现手续费为提现金额的<font color=\"#FF6040\">%.2f%%</font>，<font color=\"#FF6040\">%.2f元</font>封顶。<br />" +
                                        "如果账户余额大于手续费，则从余额中扣除，否则手续费从提现金额中扣除。",
                                withdrawIndex.getMinWithdrawAmount(),
                                withdrawIndex.getMaxWithdrawAmount(),
                                rate * 100,
                                withdrawIndex.getMaxWithdrawFeeAmount()
                        )));
                    }
                }
                break;
            case R.id.ll_arrive_faster:
                // 快速到账
                if (arriveFasterIcon.getTag().toString().equals("0")) {
                    arriveNormalIcon.setImageResource(R.drawable.icon_unchoose);
                    arriveNormalIcon.setTag("0");
                    arriveFasterIcon.setImageResource(R.drawable.icon_choose);
                    arriveFasterIcon.setTag("1");
                    if (amountEdit.getText().length() > 0) {
                        refreshFee(Double.parseDouble(amountEdit.getText().toString()));
                        if (canWithdraw && Double.parseDouble(amountEdit.getText().toString()) > 0) {
                            choosePrize(Double.parseDouble(amountEdit.getText().toString()), prizes);
                        }
                    }
                    if (withdrawIndex != null) {
                        double rate = withdrawIndex.getWithdrawFeeRate();
                        // The shown rate is the base rate plus the fast surcharge; for example
                        // 0.001 plus 0.002 prints as 0.30%.
                        rate += withdrawIndex.getFastWithdrawIncreaseFeeRate();
                        warningText.setText(Html.fromHtml(String.format(Locale.getDefault(),
                                "温馨提示：<br />" +
                                        "1.为了遵守国家反洗钱和套现行为的相关法律规定，充值之后如果不投标，要等7天后才能提现。<br /><br />" +
                                        "2.提现手续费说明：<br />" +
                                        "最低提现金额为<font color=\"#FF6040\">%.2f元</font>，" +
                                        "最高提现金额为<font color=\"#FF6040\">%.2f元</font>。<br />" +
                                        "提现手续费为提现金额的<font color=\"#FF6040\">%.2f%%</font>，<font color=\"#FF6040\">%.2f元</font>封顶。<br />" +
                                        "如果账户余额大于手续费，则从余额中扣除，否则手续费从提现金额中扣除。",
                                withdrawIndex.getMinWithdrawAmount(),
                                withdrawIndex.getMaxWithdrawAmount(),
                                rate * 100,
                                withdrawIndex.getMaxWithdrawFeeAmount()
                        )));
                    }
                }
                break;
            case R.id.btn_next:
                // The click is recorded before any check, so it is logged even when nothing else
                // happens.
                savePointingData("", "", getString(R.string.pd_click_withdraw_next), getPointingPageNo(), 0);
                // Acts only when the last refreshFee left canWithdraw true and the index has
                // loaded.
                if (canWithdraw && withdrawIndex != null) {
                    // While the transfer row is visible, a transfer confirm dialog is shown
                    // instead of the withdraw dialog, and the method returns. Example: amount 500
                    // with 300 available in the loan account asks to move 200.00 from the
                    // investment account. The transfer request itself is sent from the
                    // tv_account_transport_commit case.
                    if (transferLayout.getVisibility() == View.VISIBLE) {
                        if (loanAccount == null || investAccount == null) {
                            return;
                        }
                        String msg;
                        if (loanAccountIcon.getTag().toString().equals("1")) {
                            double transferAmount = Double.parseDouble(amountEdit.getText().toString()) - loanAccount.getAvailableAmount();
                            msg = String.format(Locale.getDefault(),
                                    "确认从投资账户划拨<font color=\"#FF6040\">%.2f</font>元至借款账户？",
                                    transferAmount);
                        } else {
                            double transferAmount = Double.parseDouble(amountEdit.getText().toString()) - investAccount.getAvailableAmount();
                            msg = String.format(Locale.getDefault(),
                                    "确认从借款账户划拨<font color=\"#FF6040\">%.2f</font>元至投资账户？",
                                    transferAmount);
                        }
                        DialogHelper.showAlertDialog(this,
                                "资金划拨", msg,
                                "取消", "划拨",
                                new DialogHelper.CancelListener() {

                                    @Override
                                    public void onCancel(AlertDialog dialog) {
                                        dialog.dismiss();
                                        savePointingData("", "", getString(R.string.pd_click_withdraw_transfer_cancel), getPointingPageNo(), 0);
                                    }
                                },
                                new DialogHelper.OkListener() {
                                    @Override
                                    public void onOk(AlertDialog dialog) {
                                        dialog.dismiss();
                                        savePointingData("", "", getString(R.string.pd_click_withdraw_transfer_ok), getPointingPageNo(), 0);
                                    }
                                });
                        return;
                    }

                    // The account name, balance and fee are passed to the confirm dialog. Example:
                    // amount 1000, base rate 0.001, surcharge 0.002 and fast arrival give a fee of
                    // 3; with a cap of 2 the dialog shows 2. A packet worth 5.5 is passed as 5,
                    // and 0 is passed when prizeId is below 0.
                    String accountName = loanAccountIcon.getTag().toString().equals("1") ? "借款" : "投资";
                    double availableAmount = loanAccountIcon.getTag().toString().equals("1") ?
                            loanAccount.getAvailableAmount() : investAccount.getAvailableAmount();
                    double amount = Double.parseDouble(amountEdit.getText().toString());
                    double fee = amount * withdrawIndex.getWithdrawFeeRate();
                    if (arriveFasterIcon.getTag().toString().equals("1")) {
                        fee += amount * withdrawIndex.getFastWithdrawIncreaseFeeRate();
                    }
                    if (fee > withdrawIndex.getMaxWithdrawFeeAmount()) {
                        fee = withdrawIndex.getMaxWithdrawFeeAmount();
                    }
                    DialogHelper.showWithdrawSubmitDialog(this, accountName, amount,
                            availableAmount, fee, (int) (prizeId < 0 ? 0 : prizeValue), new DialogHelper.WithdrawConfirmListener() {

                                @Override
                                public void onConfirm(AlertDialog dialog, Object... param) {
                                    dialog.dismiss();
                                    // 提交提现
                                    double amount = Double.parseDouble(
                                            amountEdit.getText().toString());
                                    // The withdraw is sent for whichever account icon is tagged
                                    // "1" and loaded, with arrival mode 1 when normal arrival is
                                    // chosen and 2 otherwise. The amount is read from the field
                                    // again, when the user confirms.
                                    if (loanAccountIcon.getTag().toString().equals("1")
                                            && loanAccount != null) {
                                        controller.submitWithdraw(loanAccount.getAccountId(),
                                                amount, prizeId,
                                                arriveNormalIcon.getTag().toString().equals("1") ? 1 : 2);
                                    } else if (investAccountIcon.getTag().toString().equals("1")
                                            && investAccount != null) {
                                        controller.submitWithdraw(investAccount.getAccountId(),
                                                amount, prizeId,
                                                arriveNormalIcon.getTag().toString().equals("1") ? 1 : 2);
                                    }
                                }
                            });
                }
                break;
            case R.id.rl_select_lucky_money:
                // 选择红包
                savePointingData("", "", getString(R.string.pd_click_withdraw_red_packet), getPointingPageNo(), 0);
                // The dialog opens only when packets were loaded. If nothing has been picked yet
                // and the amount passes, choosePrize first marks the best match so the dialog
                // opens with it checked. Any parse error skips the dialog silently.
                if(prizes != null && prizes.size() > 0) {
                    try {
                        if (!TextUtils.isEmpty(amountEdit.getText().toString())) {
                            double amount = Double.parseDouble(amountEdit.getText().toString());
                            if (amount > 0 && canWithdraw && prizeId < 0) {
                                prizes = choosePrize(amount, prizes);
                            }
                        }
                        if (prizes.size() > 0) {
                            prizeDialog = DialogHelper.showListDialog(this,
                                    "请选择提现红包",
                                    "备注：提现红包仅限于抵用提现手续费，一次使用，不找零",
                                    new CommonListAdapter<InvestPrizeBean>(MyWithDrawActivityForXW.this,
                                            withNoPrizeOption(prizes),
                                            R.layout.view_withdraw_prize_item) {

                                        @Override
                                        public void convert(ViewHolder helper, InvestPrizeBean item) {
                                            // Rows with effectiveEnd 0 hide the validity line; the
                                            // added "no packet" row from withNoPrizeOption has
                                            // effectiveEnd 0.
                                            if (item.effectiveEnd == 0) {
                                                helper.getView(R.id.tv_content).setVisibility(View.GONE);
                                            } else {
                                                helper.getView(R.id.tv_content).setVisibility(View.VISIBLE);
                                                helper.setText(R.id.tv_content,
                                                        String.format(Locale.getDefault(),
                                                                "有效期：%s-%s",
                                                                DateUtil.formatStr(item.effectiveStart, "yyyy.MM.dd"),
                                                                DateUtil.formatStr(item.effectiveEnd, "yyyy.MM.dd")));
                                            }
                                            helper.setText(R.id.tv_title, item.prizeName);
                                            helper.getView(R.id.iv_check).setVisibility(item.isChoice() ?
                                                    View.VISIBLE : View.GONE);
                                        }

                                    },
                                    new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view,
                                                                int position, long id) {
                                            // All choice flags are cleared before one is set. Row
                                            // 0 is the added "no packet" row, so list positions
                                            // are one ahead of prizes: tapping position 2 picks
                                            // prizes.get(1).
                                            for (InvestPrizeBean item : prizes) {
                                                item.setChoice(false);
                                            }
                                            if (position > 0) {
                                                prizes.get(position - 1).setChoice(true);
                                                prizeId = prizes.get(position - 1).prizeId;
                                                prizeValue = prizes.get(position - 1).prizeValue;
                                                luckyMoneyText.setTextColor(0xFF404040);
                                                luckyMoneyText.setText(prizes.get(position - 1).prizeName);
                                            } else {
                                                ((InvestPrizeBean) parent.getAdapter().getItem(0)).setChoice(true);
                                                // Choosing the "no packet" row sets prizeId to 0
                                                // rather than -1, so the automatic pick, which runs
                                                // only while prizeId is below 0, does not override
                                                // this choice.
                                                prizeId = 0;
                                                prizeValue = 0.0d;
                                                luckyMoneyText.setTextColor(0xFFABABAB);
                                                luckyMoneyText.setText("暂不使用");
                                            }
                                            ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                                            // prizeDialog is the field set from showListDialog's
                                            // return value, which is why this listener can close
                                            // the dialog.
                                            prizeDialog.dismiss();
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        // 金额格式不合法时忽略
                    }
                }
                break;
            case R.id.tv_account_transport_commit:
                // 划拨
                savePointingData("", "", getString(R.string.pd_click_withdraw_transfer), getPointingPageNo(), 0);
                // A transfer needs the index and both accounts; otherwise the tap is only
                // recorded.
                if (withdrawIndex == null || loanAccount == null || investAccount == null) {
                    return;
                }
                String msg;
                final double transferAmount;
                // With the loan account chosen, the shortfall is the amount minus the loan
                // balance, moved from investment to loan; otherwise it is the amount minus the
                // investment balance, moved the other way. The value is final so the OK listener
                // can use it.
                if (loanAccountIcon.getTag().toString().equals("1")) {
                    transferAmount = Double.parseDouble(amountEdit.getText().toString()) - loanAccount.getAvailableAmount();
                    msg = String.format(Locale.getDefault(),
                            "确认从投资账户划拨<font color=\"#FF6040\">%.2f</font>元至借款账户？",
                            transferAmount);
                } else {
                    transferAmount = Double.parseDouble(amountEdit.getText().toString()) - investAccount.getAvailableAmount();
                    msg = String.format(Locale.getDefault(),
                            "确认从借款账户划拨<font color=\"#FF6040\">%.2f</font>元至投资账户？",
                            transferAmount);
                }
                DialogHelper.showAlertDialog(this,
                        "资金划拨", msg,
                        "取消", "划拨",
                        new DialogHelper.CancelListener() {

                            @Override
                            public void onCancel(AlertDialog dialog) {
                                dialog.dismiss();
                                savePointingData("", "", getString(R.string.pd_click_withdraw_transfer_cancel), getPointingPageNo(), 0);
                            }
                        },
                        new DialogHelper.OkListener() {
                            @Override
                            public void onOk(AlertDialog dialog) {
                                dialog.dismiss();
                                savePointingData("", "", getString(R.string.pd_click_withdraw_transfer_ok), getPointingPageNo(), 0);
                                // The shortfall moves from the other account into the selected
                                // one (role 2 investment, 3 loan). The 18022 result then sets
                                // both balances and clears the transfer row.
                                new LoanController2(mediatorName).amountTransfer(transferAmount,
                                        loanAccountIcon.getTag().toString().equals("1") ? 2 : 3,
                                        loanAccountIcon.getTag().toString().equals("1") ? 3 : 2);
                            }
                        });
                break;
            case R.id.right_btn:
                savePointingData("", "", getString(R.string.pd_click_withdraw_record), getPointingPageNo(), 0);
                // Opens the withdraw record list; this activity stays in place.
                changeView(MyWithdrawListActivity.class);
                break;
        }
    }

    /**
     * Sorts the caller's list in place, copies it into a new list and puts a "no packet" row with
     * prizeId -1 and effectiveEnd 0 in front. The result backs the list dialog, whose click
     * handler maps positions back to the sorted caller list.
     */
    private List<InvestPrizeBean> withNoPrizeOption(List<InvestPrizeBean> originPrizes) {
        List<InvestPrizeBean> prizes = new ArrayList<>();
        Collections.sort(originPrizes, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return comparePrize((InvestPrizeBean) o1, (InvestPrizeBean) o2);
            }

            public int comparePrize(InvestPrizeBean p1, InvestPrizeBean p2) {
                // Order: a packet with effectiveEnd 0 comes first, then earlier expiry first, then
                // the value difference truncated to int. For example, values 5.0 and 4.5 give
                // (int) 0.5 = 0 and count as equal.
                if (p1.effectiveEnd == 0) {
                    return -1;
                }
                if (p2.effectiveEnd == 0) {
                    return 1;
                }
                if (p1.effectiveEnd < p2.effectiveEnd) {
                    return -1;
                } else if (p1.effectiveEnd > p2.effectiveEnd) {
                    return 1;
                } else {
                    return (int) (p1.prizeValue - p2.prizeValue);
                }
            }
        });
        prizes.addAll(originPrizes);
        InvestPrizeBean prize = new InvestPrizeBean();
        prize.prizeName = "暂不使用";
        prize.effectiveEnd = 0;
        prize.prizeId = -1;
        // The "no packet" row starts checked only when no real packet is chosen, that is when
        // prizeId is -1 or 0.
        if (prizeId <= 0) {
            prize.setChoice(true);
        }
        prizes.add(0, prize);
        return prizes;
    }

    /**
     * Marks the packet that best covers the fee for this amount and stores its id, value and name.
     * Among packets at or above the fee it takes the one with the least left over; if none reaches
     * the fee, it takes the largest one below it; on an equal leftover the earlier effectiveEnd
     * wins. All flags are cleared first, and the same list is returned.
     */
    private List<InvestPrizeBean> choosePrize(double amount, List<InvestPrizeBean> prizes) {
        Log.i("Prize:", "" + amount);
        if (withdrawIndex != null) {
            double rate = withdrawIndex.getWithdrawFeeRate();
            double fee = amount * rate;
            if (arriveFasterIcon.getTag().toString().equals("1")) {
                fee += amount * withdrawIndex.getFastWithdrawIncreaseFeeRate();
            }
            // The fee is capped at the maximum fee here before it is matched against packet values.
            if (fee > withdrawIndex.getMaxWithdrawFeeAmount()) {
                fee = withdrawIndex.getMaxWithdrawFeeAmount();
            }
            if (prizes != null && prizes.size() > 0) {
                int maxIndex = -1;
                // Starting at minus the fee means a packet worth 0 never wins. Example with a fee
                // of 3: packets 2, 5 and 4 give differences -1, 2 and 1, so 4 is picked; packets 1
                // and 2 give -2 and -1, so 2 is picked.
                double feeDiff = -fee;
                for (int i = 0; i < prizes.size(); i++) {
                    InvestPrizeBean prize = prizes.get(i);
                    prize.setChoice(false);
                    double diff = prize.prizeValue - fee;
                    if (diff < 0) {
                        if (feeDiff < diff) {
                            feeDiff = diff;
                            maxIndex = i;
                        }
                    } else if (feeDiff < 0) {
                        feeDiff = diff;
                        maxIndex = i;
                    } else if (feeDiff > diff) {
                        feeDiff = diff;
                        maxIndex = i;
                    } else if (feeDiff == diff && maxIndex >= 0) {
                        // 抵扣的金额一样，就优先抵扣将要过期的
                        if (prizes.get(maxIndex).effectiveEnd > prize.effectiveEnd) {
                            maxIndex = i;
                            feeDiff = diff;
                        }
                    }
                }
                // If no packet qualified, the earlier prizeId, prizeValue and label stay as they
                // were, although every choice flag has been cleared.
                if (maxIndex >= 0) {
                    prizes.get(maxIndex).setChoice(true);
                    luckyMoneyText.setTextColor(0xFF404040);
                    luckyMoneyText.setText(prizes.get(maxIndex).prizeName);
                    prizeId = prizes.get(maxIndex).prizeId;
                    prizeValue = prizes.get(maxIndex).prizeValue;
                }
            }

        }
        return prizes;
    }

    /**
     * Set by refreshFee, cleared by the watcher on empty text and set true after a transfer
     * succeeds. It enables the next button and gates the automatic packet pick.
     */
    private boolean canWithdraw = false;

    @Override
    public void onHandBack(Object response, int what) {
        ResponseInfo ri;
        // Replies are keyed by the command number the controller reports: 23002 withdraw index,
        // 13059 packet list, 23004 form data, 18022 transfer result and 23005 a JSON string with
        // the t0Enable flag.
        switch (what) {
            case 23002:
                dismissProgress();
                withdrawIndex = (WithdrawIndexResponseBean) response;
                if (withdrawIndex != null) {
                    if (withdrawIndex.getAccountList() != null && withdrawIndex.getAccountList().size() > 0) {
                        // The scan keeps only active accounts, and a later active account of the
                        // same role replaces an earlier one. The rows for the accounts found are
                        // shown with their balances.
                        for (int i = 0; i < withdrawIndex.getAccountList().size(); i++) {
                            if (withdrawIndex.getAccountList().get(i).getAccountRole() == 3) {
                                if (withdrawIndex.getAccountList().get(i).getActiveAccount() > 0) {
                                    loanAccount = withdrawIndex.getAccountList().get(i);
                                }
                            } else if (withdrawIndex.getAccountList().get(i).getAccountRole() == 2) {
                                if (withdrawIndex.getAccountList().get(i).getActiveAccount() > 0) {
                                    investAccount = withdrawIndex.getAccountList().get(i);
                                }
                            }
                        }
                        if (loanAccount != null) {
                            loanAccountLayout.setVisibility(View.VISIBLE);
                            loanAmountText.setText(String.format(Locale.getDefault(),
                                    "可提现%.2f元",
                                    loanAccount.getAvailableAmount()));
                        }
                        if (investAccount != null) {
                            investAccountLayout.setVisibility(View.VISIBLE);
                            investAmountText.setText(String.format(Locale.getDefault(),
                                    "可提现%.2f元",
                                    investAccount.getAvailableAmount()));
                        }
                        hintText.setText("请输入提现金额");
                        amountEdit.setHint("");
                        // The server's default account is applied only when both accounts exist
                        // and neither icon is chosen, so a repeat index request, as sent after an
                        // ACC10030 or ACC10041 error, keeps the user's choice. With a single
                        // account, that account is always chosen.
                        if (loanAccount != null && investAccount != null) {
                            if (withdrawIndex.getDefaultWithdrawAccountRole() == 2) {
                                if (loanAccountIcon.getTag().toString().equals("0") && investAccountIcon.getTag().toString().equals("0")) {
                                    loanAccountIcon.setImageResource(R.drawable.icon_unchoose);
                                    loanAccountIcon.setTag("0");
                                    investAccountIcon.setImageResource(R.drawable.icon_choose);
                                    investAccountIcon.setTag("1");
                                }
                            } else if (withdrawIndex.getDefaultWithdrawAccountRole() == 3) {
                                if (loanAccountIcon.getTag().toString().equals("0") && investAccountIcon.getTag().toString().equals("0")) {
                                    loanAccountIcon.setImageResource(R.drawable.icon_choose);
                                    loanAccountIcon.setTag("1");
                                    investAccountIcon.setImageResource(R.drawable.icon_unchoose);
                                    investAccountIcon.setTag("0");
                                }
                            }
                        } else if (loanAccount != null) {
                            loanAccountIcon.setImageResource(R.drawable.icon_choose);
                            loanAccountIcon.setTag("1");
                            investAccountIcon.setImageResource(R.drawable.icon_unchoose);
                            investAccountIcon.setTag("0");
                        } else if (investAccount != null) {
                            loanAccountIcon.setImageResource(R.drawable.icon_unchoose);
                            loanAccountIcon.setTag("0");
                            investAccountIcon.setImageResource(R.drawable.icon_choose);
                            investAccountIcon.setTag("1");
                        } else {
                            // With no active account, both tags are cleared and both rows hidden,
                            // so the withdraw branches that need a chosen account are skipped.
                            loanAccountIcon.setTag("0");
                            investAccountIcon.setTag("0");
                            loanAccountLayout.setVisibility(View.GONE);
                            investAccountLayout.setVisibility(View.GONE);
                        }

                        // The notice rate follows the arrival mode chosen at this moment,
                        // including the fast surcharge when fast is chosen.
                        double rate = withdrawIndex.getWithdrawFeeRate();
                        if (arriveFasterIcon.getTag().toString().equals("1")) {
                            rate += withdrawIndex.getFastWithdrawIncreaseFeeRate();
                        }
                        warningText.setText(Html.fromHtml(String.format(Locale.getDefault(),
                                "温馨提示：<br />" +
                                        "1.为了遵守国家反洗钱和套现行为的相关法律规定，充值之后如果不投标，要等7天后才能提现。<br /><br />" +
                                        "2.提现手续费说明：<br />" +
                                        "最低提现金额为<font color=\"#FF6040\">%.2f元</font>，" +
                                        "最高提现金额为<font color=\"#FF6040\">%.2f元</font>。<br />" +
                                        "提现手续费为提现金额的<font color=\"#FF6040\">%.2f%%</font>，<font color=\"#FF6040\">%.2f元</font>封顶。<br />" +
                                        "如果账户余额大于手续费，则从余额中扣除，否则手续费从提现金额中扣除。",
                                withdrawIndex.getMinWithdrawAmount(),
                                withdrawIndex.getMaxWithdrawAmount(),
                                rate * 100,
                                withdrawIndex.getMaxWithdrawFeeAmount()
                        )));
                    } else {
                        loanAccountLayout.setVisibility(View.GONE);
                        investAccountLayout.setVisibility(View.GONE);
                    }
                    // 设置银行卡
                    if (withdrawIndex.getBankCard() != null) {
                        if (withdrawIndex.getBankCard().getBankType() != null) {
                            // Shows the bank name and the last four characters of the account
                            // number; an account number ending in 5678 shows "尾号(5678)".
                            bankCardText.setText(String.format(
                                    "%s 尾号(%s)",
                                    withdrawIndex.getBankCard().getBankType().getBankName(),
                                    withdrawIndex.getBankCard().getBankAccountNo().substring(
                                            withdrawIndex.getBankCard().getBankAccountNo().length() - 4)
                            ));
                        } else {
                            bankCardText.setText("");
                        }
                    } else {
                        bankCardText.setText("");
                    }
                }
                break;
            case 13059:
                dismissProgress();
                ri = (ResponseInfo) response;
                if (ri != null) {
                    // An empty or missing list hides the packet row and resets prizeId to -1. When
                    // the amount already passes, a packet is picked at once for it.
                    prizes = (List<InvestPrizeBean>) ri.getData();
                    if (prizes != null && prizes.size() > 0) {
                        luckyMoneyLayout.setVisibility(View.VISIBLE);
                    } else {
                        prizeId = -1;
                        luckyMoneyLayout.setVisibility(View.GONE);
                    }
                    if (canWithdraw) {
                        choosePrize(Double.parseDouble(amountEdit.getText().toString()), prizes);
                    }
                }
                break;
            case 23004:
                // The form page opens only when the bean has data; its result returns under
                // REQUEST_WITHDRAW_FORM.
                DepositPostBean depositPostBean = (DepositPostBean) response;
                if (depositPostBean != null && !depositPostBean.isEmpty()) {
                    UIHelper.jumpToFormWebViewActivity(this, depositPostBean.loadUrl, depositPostBean.paramsEncodeStr, "key_bank_draw", REQUEST_WITHDRAW_FORM);
                }
                break;
            case 18022:
                dismissProgress();
                ToastUtil.ShowScreenAlphaToast(
                        MyWithDrawActivityForXW.this,
                        R.drawable.icon_success,
                        "划拨成功");
                ri = (ResponseInfo) response;
                if (ri != null) {
                    // The receiving balance goes to the chosen account and the paying balance to
                    // the other, both in the fields and on screen. The transfer row is then
                    // hidden, the arrival mode reapplied and the next button enabled, so the user
                    // can go on without retyping.
                    LoanTransferBean transfer = (LoanTransferBean) ri.getData();
                    if (transfer != null) {
                        if (loanAccountIcon.getTag().toString().equals("1")) {
                            canWithdraw = true;
                            loanAccount.setAvailableAmount(transfer.receiveAccountBalance);
                            investAccount.setAvailableAmount(transfer.payAccountBalance);
                            loanAmountText.setText(String.format(Locale.getDefault(),
                                    "可提现%.2f元",
                                    transfer.receiveAccountBalance));
                            investAmountText.setText(String.format(Locale.getDefault(),
                                    "可提现%.2f元",
                                    transfer.payAccountBalance));
                        } else {
                            canWithdraw = true;
                            loanAccount.setAvailableAmount(transfer.payAccountBalance);
                            investAccount.setAvailableAmount(transfer.receiveAccountBalance);
                            investAmountText.setText(String.format(Locale.getDefault(),
                                    "可提现%.2f元",
                                    transfer.receiveAccountBalance));
                            loanAmountText.setText(String.format(Locale.getDefault(),
                                    "可提现%.2f元",
                                    transfer.payAccountBalance));
                        }
                        transferLayout.setVisibility(View.GONE);
                        selectArrivalMode(true);
                        nextButton.setEnabled(true);
                    }
                }
                break;
            case 23005:
                dismissProgress();
                String ret = (String) response;
                try {
                    // If t0Enable is false while fast arrival is chosen, the user is told and the
                    // mode drops to normal on OK; if it is false otherwise, the mode drops to
                    // normal at once. Only when it is true does pendingAction decide what follows.
                    JSONObject jo = new JSONObject(ret);
                    boolean t0Enabled = jo.optBoolean("t0Enable");
                    if (!t0Enabled && arriveFasterIcon.getTag().toString().equals("1")) {
                        DialogHelper.showAlertDialog(MyWithDrawActivityForXW.this,
                                "", "当前银行结算繁忙，暂只支持普通到账",
                                "", "我知道了", null,
                                new DialogHelper.OkListener() {

                                    @Override
                                    public void onOk(AlertDialog dialog) {
                                        dialog.dismiss();
                                        selectArrivalMode(false);
                                    }
                                });
                        break;
                    }
                    if (!t0Enabled) {
                        selectArrivalMode(false);
                        break;
                    }
                    switch (pendingAction) {
                        case ACTION_REFRESH:
                            selectArrivalMode(true);
                            break;
                        case ACTION_CONFIRM: {
                            String accountName = loanAccountIcon.getTag().toString().equals("1") ? "借款" : "投资";
                            double availableAmount = loanAccountIcon.getTag().toString().equals("1") ?
                                    loanAccount.getAvailableAmount() : investAccount.getAvailableAmount();
                            double amount = Double.parseDouble(amountEdit.getText().toString());
                            // Same fee formula and cap as the next button, recomputed from the
                            // current field.
                            double fee = amount * withdrawIndex.getWithdrawFeeRate();
                            if (arriveFasterIcon.getTag().toString().equals("1")) {
                                fee += amount * withdrawIndex.getFastWithdrawIncreaseFeeRate();
                            }
                            if (fee > withdrawIndex.getMaxWithdrawFeeAmount()) {
                                fee = withdrawIndex.getMaxWithdrawFeeAmount();
                            }
                            DialogHelper.showWithdrawSubmitDialog(this, accountName, amount,
                                    availableAmount, fee, (int) (prizeId < 0 ? 0 : prizeValue), new DialogHelper.WithdrawConfirmListener() {

                                        @Override
                                        public void onConfirm(AlertDialog dialog, Object... param) {
                                            dialog.dismiss();
                                            // 快速到账时等待提交
                                            if (arriveFasterIcon.getTag().toString().equals("1")) {
                                                // Confirming in fast mode only sets pendingAction to
                                                // SUBMIT; the withdraw is sent when a later 23005
                                                // reply reaches the SUBMIT case.
                                                pendingAction = ACTION_SUBMIT;
                                            }
                                        }
                                    });
                            break;
                        }
                        case ACTION_SUBMIT: {
                            double amount = Double.parseDouble(
                                    amountEdit.getText().toString());
                            if (loanAccountIcon.getTag().toString().equals("1")
                                    && loanAccount != null) {
                                // Same submission as the next button's confirm listener: the
                                // chosen account id, amount, prizeId and arrival mode 1 or 2.
                                controller.submitWithdraw(loanAccount.getAccountId(),
                                        amount, prizeId,
                                        arriveNormalIcon.getTag().toString().equals("1") ? 1 : 2);
                            } else if (investAccountIcon.getTag().toString().equals("1")
                                    && investAccount != null) {
                                controller.submitWithdraw(investAccount.getAccountId(),
                                        amount, prizeId,
                                        arriveNormalIcon.getTag().toString().equals("1") ? 1 : 2);
                            }
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is printed and ignored, leaving the choices
                    // as they were.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onException(int commandId, int statusCode, String message, String failInfo, String info) {
        // A failed transfer shows a failure toast. For the form request, the error codes ACC10030
        // and ACC10041 show the server's failInfo, switch to normal arrival when OK is tapped, and
        // request the index again to refresh the balances. All other failures go to the base
        // class.
        switch (commandId) {
            case 18022:
                ToastUtil.ShowScreenAlphaToast(
                        MyWithDrawActivityForXW.this,
                        R.drawable.icon_fail,
                        "划拨失败");
                break;
            case 23004:
                switch (message) {
                    case "ACC10030":
                    case "ACC10041":
                        DialogHelper.showAlertDialog(this, "", failInfo,
                                "", "我知道了", null, new DialogHelper.OkListener() {

                                    @Override
                                    public void onOk(AlertDialog dialog) {
                                        selectArrivalMode(false);
                                        dialog.dismiss();
                                    }
                                });
                        controller.requestWithdrawIndex();
                        break;
                    default:
                        super.onException(commandId, statusCode, message, failInfo, info);
                }
                break;
            default:
                super.onException(commandId, statusCode, message, failInfo, info);
        }
    }

    /**
     * Kept in a field so the item click listener, created before the dialog exists, can close it.
     */
    private AlertDialog prizeDialog = null;

    private TextWatcher amountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field hides the fee, clears the message and disables the next button.
            // Parsing the empty text then throws NumberFormatException, which is caught below, so
            // refreshFee runs only for non-empty text.
            try {
                if (s.length() > 0) {
                    hintText.setVisibility(View.GONE);
                } else {
                    hintText.setVisibility(View.VISIBLE);
                    feeText.setText("0.00元");
                    infoText.setText("");
                    canWithdraw = false;
                    nextButton.setEnabled(false);
                }
                double amount = Double.parseDouble(s.toString());
                refreshFee(amount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WITHDRAW_FORM:
                if (resultCode == RESULT_OK) {
                    if (withdrawIndex != null) {
                        String card = String.format("%s 尾号(%s)",
                                withdrawIndex.getBankCard().getBankType().getBankName(),
                                withdrawIndex.getBankCard().getBankAccountNo().substring(
                                        withdrawIndex.getBankCard().getBankAccountNo().length() - 4));
                        // These values are read again from the field and the icon tags, so they
                        // reflect the screen as it is when the form returns.
                        Double amount = Double.parseDouble(amountEdit.getText().toString());
                        double rate = withdrawIndex.getWithdrawFeeRate();
                        // fee uses the same formula as the confirm dialog, capped
                        // at the maximum fee.
                        Double fee = amount * rate;
                        if (arriveFasterIcon.getTag().toString().equals("1")) {
                            fee += amount * withdrawIndex.getFastWithdrawIncreaseFeeRate();
                        }
                        if (fee > withdrawIndex.getMaxWithdrawFeeAmount()) {
                            fee = withdrawIndex.getMaxWithdrawFeeAmount();
                        }
                        String content = arriveFasterIcon.getTag().toString().equals("1") ?
                                getString(R.string.withdraw_success_faster) : getString(R.string.withdraw_success_normal);
                        String shownAmount = String.format(Locale.getDefault(), "%.2f元", amount);
                        String shownFee = String.format(Locale.getDefault(), "%.2f元",
                                prizeId > 0 ? (fee - prizeValue < 0 ? 0 : fee - prizeValue) : fee);
                        String prizeNote = "";
                        if (prizeId > 0) {
                            DecimalFormat df = new DecimalFormat("#.##");
                            String prize = df.format(prizeValue < fee ?
                                    prizeValue : fee);
                            prizeNote = String.format(Locale.getDefault(),
                                    "(红包已抵扣%s元)",
                                    prize);
                        }

                        startActivity(new Intent(this, MyWithDrawalsSuccessActivity.class)
                                .putExtra("card", card).putExtra("amount", shownAmount)
                                .putExtra("content", content).putExtra("fee", shownFee)
                                .putExtra("prize", prizeNote));
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs only when the amount field loses focus, for example when the layout listener clears
        // it, and only while the amount passes.
        switch (v.getId()) {
            case R.id.et_amount:
                if (!hasFocus && canWithdraw) {
                    try {
                        double amount = Double.parseDouble(amountEdit.getText().toString());
                        if (canWithdraw && prizeId < 0) {
                            // This re-pick runs only while prizeId < 0, so a packet the user
                            // chose by hand is kept.
                            pendingAction = ACTION_REFRESH;
                            choosePrize(amount, prizes);
                        }
                    } catch (Exception e) {
                        // 金额格式不合法时忽略
                    }
                }
                break;
        }
    }

    /**
     * Checks run in this order: zero or below, under the minimum, over the maximum, then the fee,
     * then the balance. Example: with rate 0.001, fast surcharge 0.002 and a cap of 2, amount 1000
     * shows 1.00元 in normal mode and "2.00元 (最高)" in fast mode. Any limit failure clears
     * canWithdraw and hides the transfer row.
     */
    private void refreshFee(double amount) {
        if (withdrawIndex != null) {
            if (amount <= 0) {
                feeText.setText("0.00元");
                infoText.setText("");
                canWithdraw = false;
                transferLayout.setVisibility(View.GONE);
            } else if (amount < withdrawIndex.getMinWithdrawAmount()) {
                feeText.setText("");
                // Example: with a minimum of 100, an amount of 50 shows the minimum message, and
                // the fee text is emptied.
                infoText.setText("最低提现金额" + FormatUtil.formatNumberSplitNoPoint(withdrawIndex.getMinWithdrawAmount()) + "元");
                canWithdraw = false;
                transferLayout.setVisibility(View.GONE);
            } else if (amount > withdrawIndex.getMaxWithdrawAmount()) {
                feeText.setText("");
                infoText.setText("最高提现金额" + FormatUtil.formatNumberSplitNoPoint(withdrawIndex.getMaxWithdrawAmount()) + "元");
                canWithdraw = false;
                transferLayout.setVisibility(View.GONE);
            } else {
                double fee;
                if (arriveFasterIcon.getTag().toString().equals("1")) {
                    fee = amount * withdrawIndex.getWithdrawFeeRate()
                            + amount * withdrawIndex.getFastWithdrawIncreaseFeeRate();
                } else {
                    fee = amount * withdrawIndex.getWithdrawFeeRate();
                }
                if (fee < withdrawIndex.getMaxWithdrawFeeAmount()) {
                    feeText.setText(String.format(Locale.getDefault(), "%.2f元", fee));
                    infoText.setText("");
                    canWithdraw = true;
                } else {
                    feeText.setText(String.format(Locale.getDefault(), "%.2f元 (最高)",
                            withdrawIndex.getMaxWithdrawFeeAmount()));
                    infoText.setText("");
                    canWithdraw = true;
                }
                // The bound is the sum of role-3 and active role-2 balances from sumAvailableAmount,
                // not the selected account's own balance.
                if (amount > sumAvailableAmount(withdrawIndex)) {
                    feeText.setText("");
                    infoText.setText("提现余额不足");
                    canWithdraw = false;
                } else {
                    // The transfer check runs only when both accounts are active. Example: loan
                    // 300, investment 500, loan chosen: 600 is under the total of 800 but above
                    // 300, so the transfer row appears and the next button stays disabled; 900
                    // shows the low-balance message.
                    if (loanAccount != null && loanAccount.getActiveAccount() > 0 &&
                            investAccount != null && investAccount.getActiveAccount() > 0) {
                        if (loanAccountIcon.getTag().toString().equals("1")) {
                            if (amount > loanAccount.getAvailableAmount()) {
                                transferLayout.setVisibility(View.VISIBLE);
                                transferHintText.setText("借款账户余额不足，可从投资账户划拨剩余金额");
                                canWithdraw = false;
                            } else {
                                transferLayout.setVisibility(View.GONE);
                                canWithdraw = true;
                            }
                        } else if (investAccountIcon.getTag().toString().equals("1")) {
                            if (amount > investAccount.getAvailableAmount()) {
                                transferLayout.setVisibility(View.VISIBLE);
                                transferHintText.setText("投资账户余额不足，可从借款账户划拨剩余金额");
                                canWithdraw = false;
                            } else {
                                transferLayout.setVisibility(View.GONE);
                                canWithdraw = true;
                            }
                        }
                    }
                }
            }
            // The button state is set only when the index has loaded; before that, refreshFee
            // leaves the screen unchanged.
            nextButton.setEnabled(canWithdraw);
        }
    }

    /**
     * With holdGreen true, normal stays chosen if it already was; otherwise fast becomes the
     * choice. With holdGreen false, the result is always normal arrival. The fee text is then
     * rewritten with the cap but without refreshFee's limit and balance checks, and any exception
     * from the parse or the index is printed and leaves the fee text unchanged.
     */
    private void selectArrivalMode(boolean holdGreen) {
        if (arriveNormalIcon.getTag().toString().equals("1")) {
            arriveFasterIcon.setImageResource(R.drawable.icon_unchoose);
            arriveFasterIcon.setTag("0");
        } else {
            arriveFasterIcon.setImageResource(R.drawable.icon_choose);
            arriveFasterIcon.setTag("1");
            arriveNormalIcon.setImageResource(R.drawable.icon_unchoose);
            arriveNormalIcon.setTag("0");
            if (!holdGreen) {
                arriveNormalIcon.setImageResource(R.drawable.icon_choose);
                arriveNormalIcon.setTag("1");
                arriveFasterIcon.setImageResource(R.drawable.icon_unchoose);
                arriveFasterIcon.setTag("0");
            }
        }
        if (!TextUtils.isEmpty(amountEdit.getText().toString())) {
            try {
                double amount = Double.parseDouble(amountEdit.getText().toString());
                double fee = amount * withdrawIndex.getWithdrawFeeRate();
                if (arriveFasterIcon.getTag().toString().equals("1")) {
                    fee += amount * withdrawIndex.getFastWithdrawIncreaseFeeRate();
                }
                if (fee > withdrawIndex.getMaxWithdrawFeeAmount()) {
                    fee = withdrawIndex.getMaxWithdrawFeeAmount();
                }
                feeText.setText(String.format(Locale.getDefault(), "%.2f元", fee));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
