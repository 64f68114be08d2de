/*
 * Builds and shows the app's custom alert dialogs. Each static method creates a plain AlertDialog,
 * shows it, replaces its window content with a layout resource, then fills that layout's views and
 * wires their clicks. Text arguments are parsed as HTML, and an empty argument hides its view. The
 * generic and phone-number variants dismiss the dialog before calling the optional cancel or OK
 * listener. The withdrawal variant works out the fee note and the received amount before display,
 * and leaves dismissal on confirm to its listener. Every method returns the dialog, already
 * visible.
 */
package com.raldefen.onlinefinance.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.invest.InvestPrizeBean;

import java.util.Locale;

public class DialogHelper {

    /**
     * Callback for the cancel button; the dialog it receives has already been dismissed.
     */
    public interface CancelListener {
        public void onCancel(AlertDialog dialog);
    }

    /**
     * Callback for the OK button; the dialog it receives has already been dismissed.
     */
    public interface OkListener {
        public void onOk(AlertDialog dialog);
    }

    /**
     * Shows a two-button dialog from dialog_common_alert. A null or empty title, content or cancel
     * text hides that view. The OK button is always shown and falls back to a fixed default label
     * when okButtonText is empty. Either listener may be null.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String content, String cancelButtonText, String okButtonText, final CancelListener cancelListener, final OkListener okListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Final copy so the anonymous click listeners below can capture the dialog.
        final AlertDialog finalAlertDialog = alertDialog;
        alertDialog.setCanceledOnTouchOutside(true);
        // Showing first lets the AlertDialog build its own window content, which setContentView
        // below then replaces; if the order were reversed, the dialog's own setup would overwrite
        // the custom layout.
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_common_alert);
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
        TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
        View vDivider = window.findViewById(R.id.v_divider);
        TextView tvOk = (TextView) window.findViewById(R.id.tv_ok);

        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            // Html.fromHtml lets callers pass markup such as font color tags; plain text works
            // too.
            tvTitle.setText(Html.fromHtml(title));
        }
        if (TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setText(Html.fromHtml(content));
        }
        // The divider separates the two buttons, so it is hidden together with the cancel button
        // and forced visible otherwise.
        if (TextUtils.isEmpty(cancelButtonText)) {
            tvCancel.setVisibility(View.GONE);
            vDivider.setVisibility(View.GONE);
        } else {
            vDivider.setVisibility(View.VISIBLE);
            tvCancel.setText(Html.fromHtml(cancelButtonText));
        }
        tvOk.setText(Html.fromHtml(TextUtils.isEmpty(okButtonText) ? "确定" : okButtonText));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so a listener that needs the dialog again must
                // show it anew.
                finalAlertDialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel(finalAlertDialog);
                }
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlertDialog.dismiss();
                if (okListener != null) {
                    okListener.onOk(finalAlertDialog);
                }
            }
        });

        return alertDialog;
    }
    /**
     * Same title, content, button and listener handling as showAlertDialog, on
     * dialog_login_alert_click, plus a tappable phone number in tv_content2.
     */
    public static AlertDialog showLoginAlertDialog(Context context, String title, String content, String cancelButtonText, String okButtonText,
                                                   final String phone,
                                                   final CancelListener cancelListener, final OkListener okListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        final AlertDialog finalAlertDialog = alertDialog;
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_login_alert_click);
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
        TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
        View vDivider = window.findViewById(R.id.v_divider);
        TextView tvOk = (TextView) window.findViewById(R.id.tv_ok);

        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(Html.fromHtml(title));
        }
        if (TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setText(Html.fromHtml(content));
        }
        if (TextUtils.isEmpty(cancelButtonText)) {
            tvCancel.setVisibility(View.GONE);
            vDivider.setVisibility(View.GONE);
        } else {
            vDivider.setVisibility(View.VISIBLE);
            tvCancel.setText(Html.fromHtml(cancelButtonText));
        }
        tvOk.setText(Html.fromHtml(TextUtils.isEmpty(okButtonText) ? "确定" : okButtonText));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlertDialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel(finalAlertDialog);
                }
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlertDialog.dismiss();
                if (okListener != null) {
                    okListener.onOk(finalAlertDialog);
                }
            }
        });
        TextView tvPhone = (TextView) window.findViewById(R.id.tv_content2);
        tvPhone.setText(phone);
        window.findViewById(R.id.tv_content2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly instead of opening the dialer, and Android
                // allows that only when the app holds the CALL_PHONE permission; without it,
                // startActivity throws a SecurityException. This tap leaves the dialog open.
                Intent intent = new Intent().setAction(Intent.ACTION_CALL).setData(Uri.parse("tel:" + phone));
                context.startActivity(intent);
            }
        });
        return alertDialog;
    }

    /**
     * Shows the adapter's rows under an optional title and content, then scrolls near the chosen
     * row. Item clicks go straight to the given listener and do not dismiss the dialog here.
     */
    public static AlertDialog showListDialog(Context context, String title, String content, ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_list_alert);
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
        ListView lvDialogList = (ListView) window.findViewById(R.id.lv_dialog_list);

        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(Html.fromHtml(title));
        }
        if (TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setText(Html.fromHtml(content));
        }
        lvDialogList.setAdapter(adapter);
        lvDialogList.setOnItemClickListener(listener);
        // Every adapter item must be an InvestPrizeBean, or the cast throws ClassCastException.
        // The last item with isChoice true wins; if none is chosen, selection stays 0.
        int selection = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            InvestPrizeBean item = (InvestPrizeBean) adapter.getItem(i);
            if (item.isChoice()) {
                selection = i;
            }
        }
        // A chosen index above 4 scrolls so the chosen row sits two rows below the top: index 7
        // gives setSelection(5). Indexes 0 through 4 leave the list at the top.
        lvDialogList.setSelection(selection > 4 ? selection - 2 : 0);
        return alertDialog;
    }

    /**
     * Callback for the withdrawal confirm button. showWithdrawSubmitDialog passes the dialog and
     * no extra params, and does not dismiss the dialog itself.
     */
    public interface WithdrawConfirmListener {
        public void onConfirm(AlertDialog dialog, Object... params);
    }

    /**
     * Shows a withdrawal confirmation with the requested amount, the amount that will arrive, and
     * a fee note. withdrawRed is a whole-unit amount subtracted from fee.
     */
    public static AlertDialog showWithdrawSubmitDialog(Context context, String cardNo, double amount, double balance, double fee, int withdrawRed, final WithdrawConfirmListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        final AlertDialog finalAlertDialog = alertDialog;
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_withdraw_submit_alert);
        TextView tvWithdrawAmount = (TextView) window.findViewById(R.id.tv_withdraw_amount);
        TextView tvReceiveAmount = (TextView) window.findViewById(R.id.tv_receive_amount);
        TextView tvInfo = (TextView) window.findViewById(R.id.tv_info);
        TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
        TextView tvOk = (TextView) window.findViewById(R.id.tv_ok);

        tvWithdrawAmount.setText(String.format(Locale.getDefault(), "%.2f元", amount));
        String content = "";
        // The fee, net of withdrawRed, is charged to the balance when the balance also covers the
        // amount; otherwise it comes out of the amount. Example: amount 100, fee 2, withdrawRed 1
        // and balance 100 give 101 > 100, so the received amount is 100 - 2 + 1 = 99.00.
        if (amount + fee - withdrawRed > balance) {
            if (withdrawRed > 0) {
                content = String.format(Locale.getDefault(),
                        "实收提现手续费%.2f元<font color=\"#FF6040\">（已使用%d元提现红包）</font>，因账户余额不足，手续费将从提现金额中扣除。",
                        fee - withdrawRed, withdrawRed, cardNo);
            } else {
                content = String.format(Locale.getDefault(),
                        "实收提现手续费%.2f元。因账户余额不足，手续费将从提现金额中扣除。", fee);
            }
            tvReceiveAmount.setText(String.format(Locale.getDefault(), "%.2f元", amount - fee + withdrawRed));
        } else {
            if (withdrawRed > 0) {
                // When withdrawRed covers the whole fee, the note shows a zero fee: fee 2 with
                // withdrawRed 5 shows 0.00 instead of a negative figure.
                if (fee <= withdrawRed) {
                    content = String.format(Locale.getDefault(), "实收提现手续费0.00元<font color=\"#FF6040\">（已使用%d元提现红包）</font>。",
                            withdrawRed);
                } else {
                    content = String.format(Locale.getDefault(),
                            "实收提现手续费%.2f元<font color=\"#FF6040\">（已使用%d元提现红包）</font>，手续费将从%s账户余额中扣除。",
                            fee - withdrawRed, withdrawRed, cardNo);
                }
            } else {
                content = String.format(
                        Locale.getDefault(),
                        "实收提现手续费%.2f元，手续费将从%s账户余额中扣除。",
                        fee, cardNo);
            }
            // The fee is paid from the balance, so the full amount is received.
            tvReceiveAmount.setText(String.format(Locale.getDefault(), "%.2f元", amount));
        }
        // The notes may contain font color tags, which is why the text is parsed as HTML.
        tvInfo.setText(Html.fromHtml(content));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is tracked before dismissing; the event and page names come from string
                // resources.
                OnLineApplication.getPointingControl().trackEvent("", "",
                        context.getString(R.string.pd_click_withdraw_alert_cancel), context.getString(R.string.pd_page_withdraw), 0);
                finalAlertDialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracked like cancel, but the dialog stays open until the listener dismisses it.
                OnLineApplication.getPointingControl().trackEvent("", "",
                        context.getString(R.string.pd_click_withdraw_alert_ok), context.getString(R.string.pd_page_withdraw), 0);
                if (listener != null) {
                    listener.onConfirm(finalAlertDialog);
                }
            }
        });
        return alertDialog;
    }
}
