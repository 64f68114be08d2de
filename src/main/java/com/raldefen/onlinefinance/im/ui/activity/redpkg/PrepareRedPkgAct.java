/*
 * Screen for composing a red packet: it reads limits and chat data from the launch intent or saved
 * state, checks the amount and packet count as the user types, and sends the packet after
 * identity, balance and payment-password checks. chatType drives everything: 1 takes a single
 * amount with no count, 2 treats the amount field as the total split across count packets, and 3
 * treats it as the per-packet amount so the total is amount times count. toggleMode switches
 * between 2 and 3 and rewrites the amount. Both text watchers funnel into checkAmount, which alone
 * enables the submit button and hides maskView, while updateCountView shows the running total.
 * Submitting runs onClick, showPasswordDialog, sendWithPassword and sendRedPkg in that order, and
 * the reply arrives in onHandBack or onException, which close the progress shown before sending.
 */
package com.raldefen.onlinefinance.im.ui.activity.redpkg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.im.controller.http.redpackage.RedPkgController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.model.redpkg.IMRedPkgMdl;
import com.raldefen.onlinefinance.im.model.redpkg.RedPkgCfg;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.OperationVerifyUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.dialog.CommonDialog;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.belvoria.util.log.Logs;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 这是发送红包的页面
 */
@ELayout(Layout = R.layout.activity_prepare_redpkg)
public class PrepareRedPkgAct extends BelvoRiaBaseActivity implements View.OnClickListener {
    public static final int REQUEST_CODE = 6987;
    private int chatType = 1; // 1 单聊；2 按总金额；3 按单个金额
    private String chatId; // 聊天id
    /**
     * These limits start with defaults that initView replaces with the RedPkgCfg values;
     * checkAmount reads minAmount, maxAmount and maxTotalAmount, and maxNumber caps the count
     * field.
     */
    private double minAmount = 0.01;
    private double maxAmount = 200;
    private int maxNumber = 100;
    private double maxTotalAmount = 1000.00;
    /**
     * Holds the top-up dialog so its confirm listener can dismiss it.
     */
    private CommonDialog tipsDialog = null;
    /**
     * Holds the limits, the daily remaining amount TodayRemaingAmount (a value of -1 skips that
     * check) and the balance AviMoney; it is also saved across recreation.
     */
    private RedPkgCfg redPkgCfg;
    /**
     * Pointer-down position stored by dispatchTouchEvent and compared on release.
     */
    private int touchDownY; // 触屏坐标
    private int touchDownX;

    @EWidget(id = R.id.redpkg_count)
    private View redpkgCountLayout;

    @EWidget(id = R.id.et_pkg_count)
    private EditText countEdit;

    @EWidget(id = R.id.et_pkg_money)
    private EditText moneyEdit;

    @EWidget(id = R.id.et_message)
    private EditText messageEdit;

    @EWidget(id = R.id.submitBtn)
    private Button submitButton;

    @EWidget(id = R.id.mengBan)
    private TextView maskView;

    @EWidget(id = R.id.countDy)
    private TextView countDyText;

    @EWidget(id = R.id.tv_changeMode)
    private TextView changeModeText;

    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;

    @EWidget(id = R.id.tv_money)
    private TextView moneyLabel;

    @EWidget(id = R.id.moneyCountTv)
    private TextView moneyCountText;

    @EWidget(id = R.id.tv_error)
    private TextView errorText;

    @EWidget(id = R.id.group_countTv)
    private TextView groupCountText;

    @EWidget(id = R.id.pay_one_tv2)
    private TextView payOneText;

    /**
     * Created on the first send and reused for later sends.
     */
    private RedPkgController redPkgController;

    @Override
    protected void setBackText() {
        // Turns the title back button into a plain text cancel button by clearing its icons.
        mTitleView.getBackBtn().setText(getString(R.string.common_cancel));
        mTitleView.getBackBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public void initView(View v, Bundle savedInstanceState) {
        mTitleView.setBackGroup(-41903);
        // Submit stays disabled until checkAmount accepts the input.
        submitButton.setEnabled(false);

        Bundle bundle;
        // After recreation the bundle written by onSaveInstanceState replaces the intent extras,
        // so chatType keeps the last toggled mode. Without extras the method returns before the
        // click listener and watchers are attached.
        if (savedInstanceState == null) {
            bundle = getIntent().getExtras();
            if (bundle == null) {
                return;
            }
        } else {
            bundle = savedInstanceState;
        }
        submitButton.setOnClickListener(this);
        chatType = bundle.getInt("chatType", 1);
        // The config must be present under "data", because its limits are read right below.
        redPkgCfg = (RedPkgCfg) bundle.getSerializable("data");
        chatId = bundle.getString("chatId");

        maxTotalAmount = redPkgCfg.LimitTotalMaxAmount;
        minAmount = redPkgCfg.LimitMinAmount;
        maxAmount = redPkgCfg.LimitMaxAmount;
        maxNumber = redPkgCfg.LimitMaxNumber;

        // Single chat hides the count row, so the count field stays empty and the send uses one
        // packet.
        if (chatType == 1) {
            moneyLabel.setText(R.string.redpkg_txt_money);
            redpkgCountLayout.setVisibility(View.GONE);
            moneyEdit.requestFocus();
            groupCountText.setVisibility(View.GONE);
        } else {
            changeModeText.setVisibility(View.VISIBLE);
            // The group member count comes from the "userSum" extra and defaults to 0.
            int groupSum = bundle.getInt("userSum", 0);
            groupCountText.setVisibility(View.VISIBLE);
            groupCountText.setText(getResources().getString(R.string.redpkg_group_num, groupSum));

            changeModeText.setOnClickListener(this);

            redpkgCountLayout.setVisibility(View.VISIBLE);

            // Mode 3 labels the amount field as a single-packet amount and offers a switch to the
            // other mode; mode 2 labels it as the total.
            if (chatType == 3) {
                changeModeText.setText(Html.fromHtml(getResources().getString(R.string.redpkg_mode_common)));
                moneyLabel.setText(R.string.redpkg_txt_single_money);
            } else {
                changeModeText.setText(Html.fromHtml(getResources().getString(R.string.redpkg_mode_pin)));
                moneyLabel.setText(R.string.redpkg_all_money);
            }
            countEdit.setFocusable(true);
            countEdit.requestFocus();
        }

        // Watchers are attached only after the mode and limits are set, since they read both.
        setupTextWatchers();
    }

    /**
     * 拼手气切换为普通红包反之一样。但是金额要改变
     */
    private void toggleMode() {

        // Going from per-packet (3) to total (2) multiplies the amount by the count, e.g. 5 per
        // packet with count 4 becomes 20. Setting the field text reruns the amount watcher under
        // the new chatType.
        if (chatType == 3) {
            chatType = 2;
            changeModeText.setText(Html.fromHtml(getResources().getString(R.string.redpkg_mode_pin)));
            moneyLabel.setText(R.string.redpkg_all_money);
            if (TextUtils.isEmpty(countEdit.getText()) || redPkgCfg == null) {
                moneyEdit.setText("");
            } else {
                if (!TextUtils.isEmpty(moneyEdit.getText())) {
                    try {
                        int count = Integer.parseInt(countEdit.getText().toString());
                        double money = Double.parseDouble(moneyEdit.getText().toString());
                        // Both fields are cleared when the new total would pass maxTotalAmount,
                        // when the per-packet amount already reaches the daily remaining amount
                        // (unless that is -1), or when the count is not positive.
                        if (count * money > maxTotalAmount || (money >= redPkgCfg.TodayRemaingAmount && redPkgCfg.TodayRemaingAmount != -1) || count <= 0) {
                            countEdit.setText("");
                            moneyEdit.setText("");
                        } else {
                            moneyEdit.setText(money * count + "");
                        }
                    } catch (Exception e) {
                        Logs.logE(e);
                        countEdit.setText("");
                        moneyEdit.setText("");
                    }
                }
            }
        } else {
            // Going from total (2) to per-packet (3) divides the amount by the count.
            chatType = 3;
            changeModeText.setText(Html.fromHtml(getResources().getString(R.string.redpkg_mode_common)));
            moneyLabel.setText(R.string.redpkg_txt_single_money);
            if (TextUtils.isEmpty(countEdit.getText()) || redPkgCfg == null) {
                moneyEdit.setText("");
            } else {
                if (!TextUtils.isEmpty(moneyEdit.getText())) {
                    try {
                        int count = Integer.parseInt(countEdit.getText().toString());
                        double money = Double.parseDouble(moneyEdit.getText().toString());
                        // A share at or below minAmount clears only the amount field.
                        if (money <= 0 || count <= 0 || money / count <= minAmount) {
                            moneyEdit.setText("");
                        } else {
                            // Rounds half up to two decimals: a total of 10 over count 3 gives
                            // 3.333... and becomes 3.33, so the new total of 9.99 can differ from
                            // the old one.
                            BigDecimal perItem = new BigDecimal(money / count);
                            money = perItem.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            moneyEdit.setText(money + "");
                        }
                    } catch (Exception e) {
                        Logs.logE(e);
                        countEdit.setText("");
                        moneyEdit.setText("");
                    }
                }
            }
        }

        // Fades the relabelled amount caption in over one second.
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1000);
        fadeIn.setFillAfter(true);
        moneyLabel.startAnimation(fadeIn);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The chat data is saved only when a config exists, because initView reads these
        // values back from this bundle.
        if (redPkgCfg != null) {
            outState.putSerializable("data", redPkgCfg);
            outState.putString("chatId", chatId);
            outState.putInt("chatType", chatType);
            // userSum is read from the launching intent rather than a field, so the original extra
            // is carried over.
            outState.putInt("userSum", getIntent().getIntExtra("userSum", 0));
        }
        super.onSaveInstanceState(outState);
    }

    private void setupTextWatchers() {
        // Revalidates on each amount edit; the branch taken depends on chatType and on whether a
        // count has been entered.
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input resets the colours, hides the error and the total, and disables
                // submit.
                if (s == null || s.length() <= 0) {
                    moneyLabel.setTextColor(getResources().getColor(R.color.color_333333));
                    payOneText.setTextColor(getResources().getColor(R.color.color_333333));
                    moneyEdit.setTextColor(getResources().getColor(R.color.color_000000));
                    errorText.setVisibility(View.GONE);
                    submitButton.setEnabled(false);
                    maskView.setVisibility(View.VISIBLE);
                    updateCountView(0.00);
                    return;
                }
                double money = 0;
                // Text that is not a number, such as a lone ".", turns the amount red and disables
                // submit, leaving any earlier error text as it is.
                try {
                    money = Double.parseDouble(s.toString());
                } catch (Exception e) {
                    moneyLabel.setTextColor(Color.RED);
                    moneyEdit.setTextColor(Color.RED);
                    payOneText.setTextColor(Color.RED);
                    submitButton.setEnabled(false);
                    maskView.setVisibility(View.VISIBLE);
                    return;
                }
                moneyLabel.setTextColor(getResources().getColor(R.color.color_333333));
                payOneText.setTextColor(getResources().getColor(R.color.color_333333));
                moneyEdit.setTextColor(getResources().getColor(R.color.color_000000));

                // 最多保留两位小数
                if (s.toString().contains(".")) {
                    String str = s.toString();
                    int dpos = str.indexOf(".");
                    if (dpos < 0) {
                        return;
                    }
                    if (str.length() - dpos - 1 > 2) {
                        s.delete(dpos + 2 + 1, dpos + 3 + 1);
                    }
                    money = Double.parseDouble(s.toString());
                }

                if (money <= 0) { // 如果是0或者负数，则不触发弹出金额
                    errorText.setVisibility(View.GONE);
                    submitButton.setEnabled(false);
                    maskView.setVisibility(View.VISIBLE);
                    updateCountView(0.00);
                } else {
                    // Mode 2: the amount is the total, so each packet gets money / count; e.g. 10
                    // over count 4 checks 2.5 per packet against the packet limits and 10 against
                    // maxTotalAmount.
                    if (chatType == 2) {
                        // 如果有件数
                        if (countEdit.getText().toString().trim().length() > 0) {
                            int count = Integer.parseInt(countEdit.getText().toString());
                            if (count > maxNumber) {
                                errorText.setText(getResources().getString(R.string.redpkg_error_count_max, maxNumber));
                                errorText.setVisibility(View.VISIBLE);
                                submitButton.setEnabled(false);
                                maskView.setVisibility(View.VISIBLE);
                            } else if (count > 0) {
                                if (checkAmount(money / count, money)) {
                                    updateCountView(money);
                                }
                            } else {
                                // A count of zero or below checks the total with a fixed
                                // per-packet value of 10, then disables submit whatever the
                                // result.
                                if (checkAmount(10, money)) {
                                    updateCountView(money);
                                }
                                submitButton.setEnabled(false);
                                maskView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // With no count yet the total is checked and shown the same way, but
                            // submit stays disabled until a count is typed.
                            if (checkAmount(10, money)) {
                                updateCountView(money);
                            }
                            errorText.setVisibility(View.GONE);
                            submitButton.setEnabled(false);
                            maskView.setVisibility(View.VISIBLE);
                        }
                    } else if (chatType == 1) {
                        // Single chat sends one packet, so the per-packet amount and the total are
                        // the same.
                        if (checkAmount(money, money)) {
                            updateCountView(money);
                        }
                    } else if (chatType == 3) {
                        // 检查件数
                        if (countEdit.getText().toString().trim().length() > 0) {
                            // Mode 3: the amount is per packet and the total is money * count,
                            // e.g. 2.5 with count 4 gives 10.
                            int count = Integer.parseInt(countEdit.getText().toString());
                            if (count > maxNumber) {
                                errorText.setText(getResources().getString(R.string.redpkg_error_count_max, maxNumber));
                                errorText.setVisibility(View.VISIBLE);
                                submitButton.setEnabled(false);
                                maskView.setVisibility(View.VISIBLE);
                            } else if (checkAmount(money, money * count)) {
                                updateCountView(money * count);
                            }
                        } else {
                            // Without a count only the per-packet amount is checked, and the total
                            // stays hidden.
                            if (money > minAmount) {
                                checkAmount(money, money);
                            }
                            updateCountView(0.00);
                        }
                    }
                }
            }
        });

        // Recomputes the same pair of amounts whenever the count changes, so typing count and
        // amount in either order ends in the same check.
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 如果count为空的话，直接不可用
                if (s == null || s.length() <= 0) {
                    // Only mode 3 clears the total, because there the total depends on the count;
                    // in mode 2 the typed total still stands.
                    if (chatType == 3) {
                        updateCountView(0.00);
                    }
                    errorText.setVisibility(View.GONE);
                    submitButton.setEnabled(false);
                    maskView.setVisibility(View.VISIBLE);
                    return;
                }
                int count = Integer.parseInt(s.toString());
                // A zero count disables submit without showing a message.
                if (count <= 0) {
                    submitButton.setEnabled(false);
                    maskView.setVisibility(View.VISIBLE);
                } else if (count > maxNumber) {
                    errorText.setText(getResources().getString(R.string.redpkg_error_count_max, maxNumber));
                    errorText.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(false);
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    if (moneyEdit.getText().toString().trim().length() > 0) {
                        double money;
                        try {
                            money = Double.parseDouble(moneyEdit.getText().toString());
                        } catch (Exception e) {
                            // An amount that does not parse leaves the state the amount watcher
                            // set for it.
                            return;
                        }
                        // Mode 3 multiplies the per-packet amount and the other mode divides the
                        // total: for amount 10 and count 4, mode 3 checks 10 per packet and 40 in
                        // total, while mode 2 checks 2.5 per packet and 10 in total.
                        if (chatType == 3) {
                            if (checkAmount(money, money * count)) {
                                updateCountView(money * count);

                            }
                        } else {
                            if (checkAmount(money / count, money)) {
                                updateCountView(money);
                            }
                        }
                    } else {
                        // The count is valid but no amount has been typed yet, so submit stays
                        // disabled.
                        errorText.setVisibility(View.GONE);
                        submitButton.setEnabled(false);
                        maskView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }



    /**
     * Shows the total: a fractional amount gets two decimals (12.5 shows as 12.50) and a whole one
     * shows as an integer (12.0 shows as 12). Zero or less hides both views but keeps their space
     * in the layout.
     */
    private void updateCountView(double amount) {
        if (amount > 0) {
            moneyCountText.setVisibility(View.VISIBLE);
            countDyText.setVisibility(View.VISIBLE);
            if (amount % 1 > 0) {
                DecimalFormat dz = new DecimalFormat("0.00");
                moneyCountText.setText(dz.format(amount));
            } else {
                moneyCountText.setText((int) amount + "");
            }

        } else {
            moneyCountText.setVisibility(View.INVISIBLE);
            countDyText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 检查金额是否有效
     *
     * @param perPacketAmount
     *            每个包红包的金额
     * @param totalAmount
     *            总的红包包的金额
     * @return 金额有效时为true
     */
    public boolean checkAmount(double perPacketAmount, double totalAmount) {
        // Checks run in order and the first failure decides: negative per-packet or non-positive
        // total (no message), then below minAmount, above maxAmount, above maxTotalAmount. For
        // example, with minAmount 0.01, a total of 0.02 split over 3 packets gives about 0.0067
        // each and fails the minimum.
        if (perPacketAmount < 0 || totalAmount <= 0) { // 看看单个金额是不是合法的
            submitButton.setEnabled(false);
            maskView.setVisibility(View.VISIBLE);
            return false;
        }

        if (perPacketAmount < minAmount) {
            errorText.setText(getResources().getString(R.string.redpkg_error_money_min, minAmount));
            errorText.setVisibility(View.VISIBLE);
            submitButton.setEnabled(false);
            maskView.setVisibility(View.VISIBLE);
            return false;
        } else if (perPacketAmount > maxAmount) {
            errorText.setText(getResources().getString(R.string.redpkg_error_money_max, maxAmount));
            errorText.setVisibility(View.VISIBLE);
            submitButton.setEnabled(false);
            maskView.setVisibility(View.VISIBLE);
            return false;
        } else if (totalAmount > maxTotalAmount) {
            errorText.setText(getResources().getString(R.string.redpkg_error_money_all, maxTotalAmount));
            errorText.setVisibility(View.VISIBLE);
            submitButton.setEnabled(false);
            maskView.setVisibility(View.VISIBLE);
            return false;
        } else {
            // Only this branch enables submit and hides the mask.
            errorText.setVisibility(View.GONE);
            submitButton.setEnabled(true);
            maskView.setVisibility(View.GONE);
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitBtn:
                double money = Double.parseDouble(moneyEdit.getText().toString());
                // The count is 0 when the field is empty, as in single chat.
                int count = 0;
                if (!TextUtils.isEmpty(countEdit.getText().toString())) {
                    count = Integer.parseInt(countEdit.getText().toString());
                }

                // Before asking for the password, the total is compared with the daily remaining
                // amount: mode 3 uses money * count and the other modes use the amount itself; a
                // remaining amount of -1 skips the check.
                if (chatType == 3) {
                    if (redPkgCfg.TodayRemaingAmount < money * count && redPkgCfg.TodayRemaingAmount != -1) {
                        showToast(getResources().getString(R.string.redpkg_today_remain, // 提示用户今天的红包金额已经超了
                                redPkgCfg.TodayRemaingAmount));
                        return;
                    }
                } else {
                    if (redPkgCfg.TodayRemaingAmount < money && redPkgCfg.TodayRemaingAmount != -1) {
                        showToast(getResources().getString(R.string.redpkg_today_remain, // 提示用户今天的红包金额已经超了
                                redPkgCfg.TodayRemaingAmount));
                        return;
                    }
                }
                showPasswordDialog();
                break;
            case R.id.tv_changeMode:
                toggleMode();
                break;
        }
    }

    @Override
    public void onHandBack(Object object, int what) {
        super.onHandBack(object, what);
        dismissProgress();
        switch (what) {
            // Reply to the send request; the progress dialog was already dismissed above.
            case 8026: // 发送红包

                if (object != null) {
                    ResponseInfo responseInfo = (ResponseInfo) object;
                    if (responseInfo != null) {
                        IMRedPkgMdl data = (IMRedPkgMdl) responseInfo.getData();

                        // A non-positive redPkdId counts as a failed send and closes the screen
                        // without a result.
                        if (data.redPkdId <= 0) {
                            showToast(R.string.redpkg_error_send_fail);
                            finish();
                        } else { // send redpkg success
                            Intent intent = new Intent();
                            Bundle b = new Bundle();
                            // The returned packet gets the same message text that sendRedPkg sent,
                            // falling back to the default hint, and goes back to the caller under
                            // "data" with RESULT_OK.
                            data.desc = messageEdit.getText().toString().trim();
                            if (TextUtils.isEmpty(data.desc)) {
                                data.desc = getResources().getString(R.string.redpkg_msg_hint);
                            }

                            b.putSerializable("data", data);
                            intent.putExtras(b);

                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onException(int methodName, int responseCode, String msg) {
        super.onException(methodName, responseCode, msg);
        // Request failures close the progress dialog and show the message passed in.
        dismissProgress();
        ToastUtil.showToast(msg);
    }

    private void showPasswordDialog() {
        // Gate order is real-name verification, then balance, then the payment password prompt;
        // any gate that fails stops here, and the entered password goes to sendWithPassword.
        OperationVerifyUtil operationVerifyUtil = new OperationVerifyUtil(this);
        if(!operationVerifyUtil.showRealNameAuthActivityDialog()){
            return;
        }

        if(!hasEnoughBalance()){
            return;
        }

        DialogUtil.showDialogEnterPasswordPayment(this, new DialogUtil.OnConfirmListener() {
            @Override
            public void confirm(String password) {
                sendWithPassword(password);
            }
        });
    }

    private boolean hasEnoughBalance(){
        // Compares AviMoney with the amount to pay and offers a top-up for the shortfall: in mode
        // 3 a balance of 8 with 3 packets of 4 needs 12, so the dialog asks for 4. Modes 1 and 2
        // compare with the amount as typed.
        double moneyPer = Double.parseDouble(moneyEdit.getText().toString());
        if (chatType == 2 || chatType == 3) {
            int number = Integer.parseInt(countEdit.getText().toString());
            if (chatType == 3) {
                if (redPkgCfg.AviMoney < moneyPer * number) {
                    showTopUpDialog(moneyPer * number - redPkgCfg.AviMoney);
                    return false;
                }

            } else {
                if (redPkgCfg.AviMoney < moneyPer) {
                    showTopUpDialog(moneyPer - redPkgCfg.AviMoney);
                    return false;
                }
            }

        } else {
            if (redPkgCfg.AviMoney < moneyPer) {
                showTopUpDialog(moneyPer - redPkgCfg.AviMoney);
                return false;
            }
        }

        return true;
    }

    private void sendWithPassword(String password){
        // Repeats the balance comparison after the password is entered, then sends with count 1
        // for single chat or the typed count otherwise. The total is money * count in mode 3 and
        // the typed amount in modes 1 and 2.
        int count = 1;
        double totalMoney;
        double moneyPer = Double.parseDouble(moneyEdit.getText().toString());
        if (chatType == 2 || chatType == 3) {
            count = Integer.parseInt(countEdit.getText().toString());
            if (chatType == 3) {
                if (redPkgCfg.AviMoney < moneyPer * count) {
                    showTopUpDialog(moneyPer * count - redPkgCfg.AviMoney);
                } else {
                    totalMoney = moneyPer * count;
                    sendRedPkg(count, totalMoney, password);
                }

            } else {
                if (redPkgCfg.AviMoney < moneyPer) {
                    showTopUpDialog(moneyPer - redPkgCfg.AviMoney);
                } else {
                    totalMoney = moneyPer;
                    sendRedPkg(count, totalMoney, password);

                }
            }

        } else {
            if (redPkgCfg.AviMoney < moneyPer) {
                showTopUpDialog(moneyPer - redPkgCfg.AviMoney);
            } else {
                totalMoney = moneyPer;
                sendRedPkg(count, totalMoney, password);
            }
        }
    }

    private void showTopUpDialog(final double amount) {
        // The dialog shows the shortfall formatted by FormatUtil; confirming closes it and passes
        // the same amount to the top-up flow in OperationVerifyUtil.
        tipsDialog = DialogUtil.showDialogTips(this, "您当前账户余额不足，是否立刻充值？\r\n还需支付金额：" + FormatUtil.formatNumberSplit(amount) + "元", "立即充值", new DialogUtil.OnConfirmListener() {
            @Override
            public void confirm(String password) {
                tipsDialog.dismiss();
                OperationVerifyUtil operationVerifyUtil = new OperationVerifyUtil(PrepareRedPkgAct.this);
                operationVerifyUtil.clickRedPkgTopUp(amount);
            }
        });
    }

    private void sendRedPkg(int count, double amount, String password) {
        // The progress shown here is dismissed in onHandBack or onException, and an empty message
        // is replaced by the default hint before sending.
        showProgress(getResources().getString(R.string.redpkg_is_sending));
        if (redPkgController == null) {
            redPkgController = new RedPkgController(mediatorName);
        }
        String words = messageEdit.getText().toString().trim();
        if (TextUtils.isEmpty(words)) {
            words = getResources().getString(R.string.redpkg_msg_hint);
        }

        redPkgController.sendRedPkg(chatType, chatId, amount, count, words, password);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Records where a press starts; on release, a mostly vertical drag of more than 5 pixels
        // hides the keyboard of the focused editor. E.g. down at (100, 300) and up at (110, 380):
        // 80 vertical beats 10 horizontal, so the keyboard closes.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownY = (int) ev.getY();
            touchDownX = (int) ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {

            // A press that began at y 0 is skipped, since 0 is also the field's initial value.
            if (touchDownY != 0 && Math.abs(touchDownY - ev.getY()) > Math.abs(touchDownX - ev.getX())
                    && Math.abs(touchDownY - ev.getY()) > 5) {

                View targetView = null;
                if (messageEdit.isFocused()) {
                    targetView = messageEdit;
                } else if (countEdit.isFocused()) {
                    targetView = countEdit;
                } else if (moneyEdit.isFocused()) {
                    targetView = moneyEdit;
                }

                // With none of the three editors focused, no keyboard is hidden.
                if (targetView == null) {
                    return super.dispatchTouchEvent(ev);
                }

                // 关闭输入法
                InputMethodManager imm = (InputMethodManager) targetView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(targetView.getApplicationWindowToken(), 0);
                }

            }

        }
        // The event is always passed on, so taps and scrolls still reach the views.
        return super.dispatchTouchEvent(ev);
    }

}
