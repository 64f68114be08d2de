/*
 * Builds and shows the app's pop-up dialogs and hands the user's choice back to the caller. Most
 * helpers configure a library CommonDialog at a fixed width and wrap the caller's listener in a
 * DialogCallback. Helpers that need their own layout create an AlertDialog or Dialog, call show(),
 * then set the content view and wire button clicks by id. Callers get results through three small
 * listener interfaces declared at the bottom of the class. SharedPreference holds the "don't show
 * again" flags, so those dialogs appear only until the user opts out.
 */
package com.raldefen.onlinefinance.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.ocr.ui.IDCardScanEntryActivity;
import com.raldefen.onlinefinance.ui.activity.MyPayPswChooseCheckTypeActivity;
import com.raldefen.onlinefinance.ui.activity.auth.view.BabushkaText;
import com.belvoria.dialog.listener.DialogCallback;
import com.belvoria.dialog.CommonDialog;
import com.belvoria.dialog.base.CDialogType;

public class DialogUtil {

    /**
     * 保证金账户金额不足弹遮罩
     */
    public static void showDialogGuaranteeAmountLess(final Activity activity,
                                                     final double needPayAmount) {
        // Shows a fixed layout asking the user to top up before paying. Touching outside is
        // disabled, so the only ways out are the two buttons.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(false);// 点击对话框外部不消失
        // show() runs before the custom layout and window flags are applied. Every AlertDialog
        // helper in this class uses this order.
        dialog.show();
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View dialogLayout = inflater.inflate(
                R.layout.view_dialog_guarantee_amount_less_tips_layout, null);
        dialog.setContentView(dialogLayout);
        // Keeps the keyboard hidden when the dialog opens and lets the window resize if one
        // appears later.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置需要充值的金额
        TextView txtNeedPayAmount = (TextView) dialogLayout
                .findViewById(R.id.txtNeedPayAmount);
        // The raw amount goes through FormatUtil.formatNumberSplit and then gets a currency
        // suffix. The unformatted double is kept for the top-up call below.
        txtNeedPayAmount.setText(FormatUtil.formatNumberSplit(needPayAmount)
                + "元");
        // 去充值
        Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the top-up flow with the same amount that was displayed, then closes the
                // dialog. The flow is started before dismissal.
                OperationVerifyUtil operation = new OperationVerifyUtil(activity);
                operation.clickTopUp(needPayAmount);
                dialog.dismiss();
            }
        });

        Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * 以字符串资源显示提示框，资源 id 为 0 时使用空字符串
     */
    public static void showDialogTips(Activity context, int titleResId, int content, OnConfirmListener confirmListener) {
        // A resource id of 0 becomes an empty string instead of calling getString(0). The call
        // then goes to the String overload that turns an empty title into null for showWithText,
        // so no title row is requested. The confirm text is always common_confirm.
        showDialogTips(context, titleResId == 0 ? "" : context.getString(titleResId), content == 0 ? "" : context.getString(content),
                context.getString(R.string.common_confirm), confirmListener);
    }

    /**
     * Two-button text dialog whose OK button opens the ID card scan screen for a result. The
     * outcome comes back to the activity's onActivityResult under requestCode. Cancel uses the
     * default CommonDialog behaviour.
     */
    public static void showIDCardDialog(final Activity activity, String text,
                                        String okBtnText, final int requestCode){

        CommonDialog.create(activity, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(activity.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {
                        Intent intent = new Intent(activity, IDCardScanEntryActivity.class);
                        // The scan screen receives isCallServerForCheckDate=true. Both ID card
                        // helpers set this same extra.
                        intent.putExtra("isCallServerForCheckDate", true);
                        activity.startActivityForResult(intent, requestCode);
                        return true;
                    }
                }).showWithText(null, text, okBtnText, activity.getString(R.string.common_cancel));
    }

    /**
     * 未扫描身份证时的提示弹框，点击跳过后不再显示
     *
     * @return 是否显示了弹框
     */
    public static boolean showIDCardDialogScan(final Activity activity, final int requestCode) {
        // Once the user has pressed "跳过", the stored flag is true. From then on this returns false
        // without building a dialog, so callers can tell whether a prompt was shown.
        if (SharedPreference.getInstance().getShowIDCardDialogScan()) {
            return false;
        } else {
            CommonDialog.create(activity, CDialogType.C_TYPE_TEXT)
                    .setDialogWidth(activity.getResources().getDimensionPixelSize(R.dimen.dip300))
                    .setListener(new DialogCallback() {
                        @Override
                        public boolean okBtnClick(CommonDialog dialog) {
                            Intent intent = new Intent(activity, IDCardScanEntryActivity.class);
                            intent.putExtra("isCallServerForCheckDate", true);
                            activity.startActivityForResult(intent, requestCode);
                            return true;
                        }

                        @Override
                        public boolean cancelBtnClick(CommonDialog dialog) {
                            // Saves the opt-out before the default cancel handling runs. Only this
                            // button sets the flag; OK and other dismissals leave it unset, so the
                            // prompt can appear again.
                            SharedPreference.getInstance().setShowIDCardDialogScan(true);
                            // Returns the base callback's result, so cancel keeps the library's
                            // standard behaviour besides saving the flag.
                            return super.cancelBtnClick(dialog);
                        }
                    }).showWithText(null, activity.getString(R.string.idcard_no_scan),
                            activity.getString(R.string.idcard_btn_add), "跳过");
            // Reports that the dialog was shown, whatever the user picks afterwards.
            return true;
        }
    }

    /**
     * The title argument goes into showWithText's second slot, the slot the other helpers use for
     * body text. The heading is always the common_tip string, and cancel gets common_cancel with
     * no callback.
     */
    public static CommonDialog showDialogTips(Activity context, String title, String confirmText, final OnConfirmListener confirmListener) {
        String text = context.getString(R.string.common_tip);
        return CommonDialog.create(context, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(context.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {
                        if (confirmListener != null) {
                            // Listeners of CommonDialog helpers always receive an empty string;
                            // only the password dialog passes real input.
                            confirmListener.confirm("");
                        }
                        return true;
                    }
                }).showWithText(text, title, confirmText, context.getString(R.string.common_cancel));
    }

    /**
     * OCR 提示页
     */
    public static CommonDialog showDialogOCRTips(Activity activity, String ocrText, String okBtnText, final OnConfirmListener listener) {
        // Single-button OCR notice with no title. Cancel text is null, and confirm only fires the
        // listener when one was given.
        return CommonDialog.create(activity, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(activity.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {
                        if (listener != null) {
                            listener.confirm("");
                        }
                        return true;
                    }
                }).showWithText(null, ocrText, okBtnText, null);
    }

    /**
     * 带标题的 OCR 提示页
     */
    public static CommonDialog showDialogOCRTips(Activity activity, String ocrTitle, String ocrText, String okBtnText, final OnConfirmListener listener) {
        // Same as the untitled OCR notice, but ocrTitle is passed straight through, so a null
        // title means no title.
        return CommonDialog.create(activity, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(activity.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {
                        if (listener != null) {
                            listener.confirm("");
                        }
                        return true;
                    }
                }).showWithText(ocrTitle, ocrText, okBtnText, null);
    }


    /**
     * Message-only dialog with no listener. Its single label is passed as cancel text and the OK
     * text is null, so the user can only close it.
     */
    public static CommonDialog showDialogSimpleTips(Activity activity, String text) {
        return CommonDialog.create(activity, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(activity.getResources().getDimensionPixelSize(R.dimen.dip300))
                .showWithText(null, text, null, activity.getString(R.string.common_confirm));
    }

    /**
     * Same as the one-argument version, but the caller supplies the button label.
     */
    public static CommonDialog showDialogSimpleTips(Activity activity, String text, String btnText) {
        return CommonDialog.create(activity, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(activity.getResources().getDimensionPixelSize(R.dimen.dip300))
                .showWithText(null, text, null, btnText);
    }

    /**
     * hasTitle decides between the common_tip heading and no heading. The message comes from the
     * parameter named title, as in the shorter overload.
     */
    public static CommonDialog showDialogTips(Activity context, boolean hasTitle, String title, String confirmText,
                                              final OnConfirmListener confirmListener) {
        String text = context.getString(R.string.common_tip);
        return CommonDialog.create(context, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(context.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {
                        if (confirmListener != null) {
                            confirmListener.confirm("");
                        }
                        return true;
                    }
                }).showWithText(hasTitle ? text : null, title, confirmText, context.getString(R.string.common_cancel));
    }

    /**
     * 分配确认弹框，点击确定时先关闭弹框再回调
     */
    public static CommonDialog showAllotDialog(Activity context, String content, String confirmText,
                                               final OnConfirmListener confirmListener) {
        // Two-button confirmation with no title, used for allotment prompts.
        return CommonDialog.create(context, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(context.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {

                        // The dialog is closed before the listener runs, so by the time confirm
                        // fires this dialog is already dismissed.
                        dialog.dismiss();

                        if (confirmListener != null) {
                            confirmListener.confirm("");
                        }
                        return true;
                    }
                }).showWithText(null, content, confirmText, context.getString(R.string.common_cancel));
    }


    /**
     * 有标题 就标题 没有就忽略
     */
    public static CommonDialog showDialogTips(Activity context, String title, String content, String confirmText,
                                              final OnConfirmListener confirmListener) {
        // An empty or null title becomes null, as checked by StringUtil.isEmpty. The int-resource
        // overload depends on this mapping.
        return CommonDialog.create(context, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(context.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {
                        if (confirmListener != null) {
                            confirmListener.confirm("");
                        }
                        return true;
                    }
                }).showWithText(StringUtil.isEmpty(title) ? null : title, content, confirmText,
                        context.getString(R.string.common_cancel));
    }


    /**
     * Like the previous overload, but content may be a styled CharSequence and a separate listener
     * handles the cancel button.
     */
    public static CommonDialog showDialogTips(Activity context, String title, CharSequence content, String confirmText,
                                              final OnConfirmListener confirmListener, final OnConfirmListener cancelListener) {
        return CommonDialog.create(context, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(context.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {
                        if (confirmListener != null) {
                            confirmListener.confirm("");
                        }
                        return true;
                    }

                    @Override
                    public boolean cancelBtnClick(CommonDialog dialog) {
                        // Cancel reuses the OnConfirmListener type; the cancel callback is told
                        // apart only because it is a different listener instance.
                        if (cancelListener != null) {
                            cancelListener.confirm("");
                        }
                        return true;
                    }
                }).showWithText(StringUtil.isEmpty(title) ? null : title, content, confirmText,
                        context.getString(R.string.common_cancel));
    }

    /**
     * Shortcut that fixes titleNoBottom to false and the title to "提示", then delegates to the full
     * left-aligned overload.
     */
    public static CommonDialog showDialogTipsGravityLeft(Activity context, boolean cancelable, CharSequence content, String confirmText, String cancelText,
                                                         final OnConfirmListener confirmListener, final OnConfirmListener cancelListener) {

        return showDialogTipsGravityLeft(context, cancelable, false, "提示", content, confirmText,
                cancelText, confirmListener, cancelListener);
    }

    /**
     * Left-aligns the body text. The flag named cancelable also controls the title: when it is
     * false the title is passed as null, so no heading is requested.
     */
    public static CommonDialog showDialogTipsGravityLeft(Activity context, boolean cancelable, boolean titleNoBottom, String title, CharSequence content, String confirmText, String cancelText,
                                                         final OnConfirmListener confirmListener, final OnConfirmListener cancelListener) {
        return CommonDialog.create(context, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(context.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setContentGravity(Gravity.LEFT)
                .setTitleNoBottom(titleNoBottom)
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {
                        if (confirmListener != null) {
                            confirmListener.confirm("");
                        }
                        return true;
                    }

                    @Override
                    public boolean cancelBtnClick(CommonDialog dialog) {
                        if (cancelListener != null) {
                            cancelListener.confirm("");
                        }
                        return true;
                    }
                }).showWithText(!cancelable ? null : title, content, confirmText, cancelText);
    }

    /**
     * Same as showDialogTipsGravityLeft, except the body text is centred. The cancelable flag
     * again decides only whether the title is passed.
     */
    public static CommonDialog showDialogTipsGravityMiddle(Activity context, boolean cancelable, boolean titleNoBottom, String title, CharSequence content, String confirmText, String cancelText,
                                                           final OnConfirmListener confirmListener, final OnConfirmListener cancelListener) {
        return CommonDialog.create(context, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(context.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setContentGravity(Gravity.CENTER)
                .setTitleNoBottom(titleNoBottom)
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {
                        if (confirmListener != null) {
                            confirmListener.confirm("");
                        }
                        return true;
                    }

                    @Override
                    public boolean cancelBtnClick(CommonDialog dialog) {
                        if (cancelListener != null) {
                            cancelListener.confirm("");
                        }
                        return true;
                    }
                }).showWithText(!cancelable ? null : title, content, confirmText, cancelText);
    }

    /**
     * Two-button dialog headed by common_tip, with separate callbacks for OK and cancel. The
     * cancel label is always common_cancel.
     */
    public static CommonDialog showDialogTips(Activity context, String content, String confirmText, final OnConfirmListener confirmListener,
                                              final OnConfirmListener cancelListener) {
        String text = context.getString(R.string.common_tip);
        return CommonDialog.create(context, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(context.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {
                        if (confirmListener != null) {
                            confirmListener.confirm("");
                        }
                        return true;
                    }

                    @Override
                    public boolean cancelBtnClick(CommonDialog dialog) {
                        if (cancelListener != null) {
                            cancelListener.confirm("");
                        }
                        return true;
                    }
                }).showWithText(text, content, confirmText, context.getString(R.string.common_cancel));
    }

    /**
     * Like the previous overload, but cancelable=false drops the common_tip heading. Nothing else
     * about cancellation changes here.
     */
    public static CommonDialog showDialogTips(Activity context, boolean cancelable, String content, String confirmText, final OnConfirmListener confirmListener,
                                              final OnConfirmListener cancelListener) {
        String text = context.getString(R.string.common_tip);
        return CommonDialog.create(context, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(context.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {
                        if (confirmListener != null) {
                            confirmListener.confirm("");
                        }
                        return true;
                    }

                    @Override
                    public boolean cancelBtnClick(CommonDialog dialog) {
                        if (cancelListener != null) {
                            cancelListener.confirm("");
                        }
                        return true;
                    }
                }).showWithText(!cancelable ? null : text, content, confirmText, context.getString(R.string.common_cancel));
    }

    /**
     * Adds a third listener that fires from dismissed. Depending on how CommonDialog reports
     * dismissal, it may run in addition to the OK or cancel callback.
     */
    public static CommonDialog showDialogTips(Activity context, String content, String confirmText, final OnConfirmListener confirmListener,
                                              final OnConfirmListener cancelListener, final OnConfirmListener dismissListener) {
        String text = context.getString(R.string.common_tip);
        return CommonDialog.create(context, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(context.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {
                        if (confirmListener != null) {
                            confirmListener.confirm("");
                        }
                        return true;
                    }

                    @Override
                    public boolean cancelBtnClick(CommonDialog dialog) {
                        if (cancelListener != null) {
                            cancelListener.confirm("");
                        }
                        return true;
                    }

                    @Override
                    public void dismissed(CommonDialog dialog) {
                        if (dismissListener != null) {
                            dismissListener.confirm("");
                        }
                        // The base dismissed handling still runs after the caller's listener.
                        super.dismissed(dialog);
                    }
                }).showWithText(text, content, confirmText, context.getString(R.string.common_cancel));
    }

    /**
     * An empty okStr falls back to common_confirm. OK maps to listener.confirm("") and cancel to
     * listener.cancel(); dismissed is not forwarded here. The cancel label is an empty string.
     */
    public static void showHowOkDialog(Activity context, String msg,
                                       String okStr, final OnNewConfirmListener listener) {
        String text = context.getString(R.string.common_tip);
        String confirmStr = TextUtils.isEmpty(okStr) ? context.getString(R.string.common_confirm) : okStr;
        CommonDialog.create(context, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(context.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {
                        if (listener != null) {
                            listener.confirm("");
                        }
                        return true;
                    }

                    @Override
                    public boolean cancelBtnClick(CommonDialog dialog) {
                        if (listener != null) {
                            listener.cancel();
                        }
                        return true;
                    }
                }).showWithText(text, msg, confirmStr, "");
    }


    /***
     * 新提示弹框，点击okbtn 会执行 完成的回调
     */
    public static void showTipsDialog(Activity context, String title, String msg,
                                      String okStr, final OnConfirmListener submitListener) {
        // Single callback on OK. Title and message go through unchanged, and an empty okStr falls
        // back to common_confirm.
        String confirmStr = TextUtils.isEmpty(okStr) ? context.getString(R.string.common_confirm) : okStr;
        CommonDialog.create(context, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(context.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {

                        if (submitListener != null) {
                            submitListener.confirm("");
                        }
                        return true;
                    }
                }).showWithText(title, msg, confirmStr, "");
    }


    /***
     * 新提示弹框，点击okbtn 会执行 完成的回调
     */
    public static void showTipsDialogss(Activity context, String title, CharSequence msgSS,
                                        String okStr, final OnConfirmListener submitListener) {
        // Same behaviour as showTipsDialog, but the message is a CharSequence, so styled spans can
        // be shown.
        String confirmStr = TextUtils.isEmpty(okStr) ? context.getString(R.string.common_confirm) : okStr;
        CommonDialog.create(context, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(context.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {

                        if (submitListener != null) {
                            submitListener.confirm("");
                        }
                        return true;
                    }
                }).showWithText(title, msgSS, confirmStr, "");
    }

    /**
     * 单按钮提示弹框
     */
    public static CommonDialog showServiceDialog(Activity context, String title, String msg,
                                                 String okStr, final OnConfirmListener submitListener) {
        String confirmStr = TextUtils.isEmpty(okStr) ? context.getString(R.string.common_confirm) : okStr;
        // Same as showTipsDialog, but returns the CommonDialog so the caller can keep a handle on
        // it.
        return CommonDialog.create(context, CDialogType.C_TYPE_TEXT).setDialogWidth(context.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {

                        if (submitListener != null) {
                            submitListener.confirm("");
                        }
                        return true;
                    }
                }).showWithText(title, msg, confirmStr, "");
    }

    /**
     * 双按钮提示弹框
     */
    public static void showTwoButtonDialog(Activity context, String title, String msg,
                                           String cancelBtnStr, String okStr, final OnNewConfirmListener submitListener) {
        // Only the cancel label has a fallback, to common_cancel. okStr is passed as given. All
        // three OnNewConfirmListener methods are wired: OK, cancel and dismissal.
        String cancleStr = TextUtils.isEmpty(cancelBtnStr) ? context.getString(R.string.common_cancel) : cancelBtnStr;
        CommonDialog.create(context, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(context.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {
                        if (submitListener != null) {
                            submitListener.confirm("");
                        }
                        return true;
                    }

                    @Override
                    public boolean cancelBtnClick(CommonDialog dialog) {
                        if (submitListener != null) {
                            submitListener.cancel();
                        }
                        return true;
                    }

                    @Override
                    public void dismissed(CommonDialog dialog) {
                        if (submitListener != null) {
                            submitListener.dismissed();
                        }
                    }
                }).showWithText(title, msg, okStr, cancleStr);
    }

    /**
     * 警告弹框，选择不再提示后同一页面和用户不再显示
     *
     * @return 未显示时返回 null
     */
    public static AlertDialog showWarnDialog(final Activity context, String warnMsg) {
        // The opt-out key combines the activity's short class name with the user id. For example
        // ".ui.HomeActivity" + "42" gives ".ui.HomeActivity42", so opting out on one screen does
        // not affect other screens or other users.
        final String shareKey = context.getComponentName().getShortClassName() + OnLineApplication.getCurrentUser().getUserId();
        boolean hasShowed = SharedPreference.getInstance().getBoolean(shareKey);

        // Returns null when the user already opted out. Callers must null-check before using the
        // dialog.
        if (!hasShowed) {
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            Window window = dialog.getWindow();

            int[] size = Utils.getScreenSize(context);
            // Width is 88% of screen width, truncated to int; a 1080 px screen gives (int) 950.4 =
            // 950 px. Height wraps the content.
            window.setLayout((int) (size[0] * 0.88F), LinearLayout.LayoutParams.WRAP_CONTENT);

            window.setContentView(R.layout.show_warn_dialog);
            //设置弹框的提示信息
            ((TextView) window.findViewById(R.id.tv)).setText(warnMsg);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons close the dialog. Only btnNoTips saves the opt-out flag under
                    // shareKey; btnIKnow just closes, so the warning comes back next time.
                    dialog.dismiss();
                    switch (v.getId()) {
                        case R.id.btnNoTips:
                            SharedPreference.getInstance().saveBoolean(shareKey, true);
                            break;
                    }
                }
            };
            window.findViewById(R.id.btnNoTips).setOnClickListener(listener);
            window.findViewById(R.id.btnIKnow).setOnClickListener(listener);

            return dialog;
        } else {
            return null;
        }
    }

    public static void showFastloanH5HalfDialog(final Activity context, String amount, final OnConfirmListener onConfirmListener) {
        // Half-screen promo dialog. Touching outside is disabled, so it closes through the close
        // image or the submit button.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.common_fastloan_h5_half);

        ImageView ivClose = (ImageView) window.findViewById(R.id.imgClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The credit figure is three white spans in order: the currency sign at 1.2x, the amount
        // at 2.8x and a caption on a new line at 0.8x. reset() runs first and applySpans() last.
        BabushkaText tvCreditValue = (BabushkaText) window.findViewById(R.id.tvCreditValue);
        tvCreditValue.reset();
        tvCreditValue.addSpan(new BabushkaText.SpanText.SpanTextBuilder("¥").setTextColor(Color.WHITE).setRelativeSize(1.2f).build());
        tvCreditValue.addSpan(new BabushkaText.SpanText.SpanTextBuilder(amount).setTextColor(Color.WHITE).setRelativeSize(2.8f).build());
        tvCreditValue.addSpan(new BabushkaText.SpanText.SpanTextBuilder("\n极速借额度").setTextColor(Color.WHITE).setRelativeSize(0.8f).build());
        tvCreditValue.applySpans();

        TextView tvSubmit = (TextView) window.findViewById(R.id.btnSubmit);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback. The listener gets null, not an empty string, as
                // in every AlertDialog-based helper here.
                dialog.dismiss();
                if (onConfirmListener != null) {
                    onConfirmListener.confirm(null);
                }
            }
        });
    }

    /**
     * Same structure as showFastloanH5HalfDialog with a different layout and caption line. The two
     * must be changed together if the span layout changes.
     */
    public static void showInvestH5HalfDialog(final Activity context, String amount, final OnConfirmListener onConfirmListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.common_invest_h5_half);

        ImageView ivClose = (ImageView) window.findViewById(R.id.imgClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        BabushkaText tvCreditValue = (BabushkaText) window.findViewById(R.id.tvCreditValue);
        tvCreditValue.reset();
        tvCreditValue.addSpan(new BabushkaText.SpanText.SpanTextBuilder("¥").setTextColor(Color.WHITE).setRelativeSize(1.2f).build());
        tvCreditValue.addSpan(new BabushkaText.SpanText.SpanTextBuilder(amount).setTextColor(Color.WHITE).setRelativeSize(2.8f).build());
        tvCreditValue.addSpan(new BabushkaText.SpanText.SpanTextBuilder("\n投资理财金啦！").setTextColor(Color.WHITE).setRelativeSize(0.8f).build());
        tvCreditValue.applySpans();

        TextView tvSubmit = (TextView) window.findViewById(R.id.btnSubmit);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onConfirmListener != null) {
                    onConfirmListener.confirm(null);
                }
            }
        });
    }

    /**
     * Configurable two-button AlertDialog. Empty title or content hides that view. Empty button
     * texts keep the layout's labels. isShowLean controls the close icon and isShowDesc the cancel
     * button. Returns the dialog so the caller can dismiss it.
     */
    public static AlertDialog showCommonDialog(final Activity activity, String title, String content,
                                               View subView, String cancelText, String okText,
                                               final OnConfirmListener cancelListener,
                                               final OnConfirmListener submitListener, boolean isShowDesc, boolean isShowLean) {

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.common_dialog);

        TextView titleText = (TextView) window.findViewById(R.id.tvTitle);
        ImageView titleClose = (ImageView) window.findViewById(R.id.imageClose);
        TextView desText = (TextView) window.findViewById(R.id.tvContent);
        LinearLayout subTitle = (LinearLayout) window.findViewById(R.id.layContent);
        TextView cancel = (TextView) window.findViewById(R.id.btnCancle);
        TextView submit = (TextView) window.findViewById(R.id.btnSubmit);

        if (!StringUtil.isEmpty(title)) {
            titleText.setText(title);
        } else {
            titleText.setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(content)) {
            // Content is parsed as HTML only when it contains a closing font tag; any other
            // string, including one with other tags, is shown literally.
            if (content.contains("</font>")) {
                desText.setText(Html.fromHtml(content));
            } else {
                desText.setText(content);
            }
        } else {
            // With no content, the description text is hidden and the custom container is shown
            // instead. subView is attached only in this branch, so content wins when both are
            // given.
            desText.setVisibility(View.GONE);//隐藏描述文字

            subTitle.setVisibility(View.VISIBLE);

            if (subView != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Widens the window to screen width minus 120 px when a custom view is shown; for
                // example 1080 gives 960.
                params.width = Utils.getScreenSize(activity)[0] - 60 * 2;
                window.setAttributes(params);

                subTitle.addView(subView);
            }
        }

        if (!StringUtil.isEmpty(cancelText)) {
            cancel.setText(cancelText);
        }
        if (!StringUtil.isEmpty(okText)) {
            submit.setText(okText);
        }

        if (!isShowLean) {
            titleClose.setVisibility(View.GONE);
        }

        if (!isShowDesc) {
            cancel.setVisibility(View.GONE);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Every click closes the dialog. The close icon matches no case, so it dismisses
                // without calling either listener.
                switch (v.getId()) {
                    case R.id.btnSubmit:
                        if (submitListener != null) {
                            submitListener.confirm(null);
                        }
                        break;
                    case R.id.btnCancle:
                        if (cancelListener != null) {
                            cancelListener.confirm(null);
                        }
                        break;
                }
            }
        };

        titleClose.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        submit.setOnClickListener(listener);

        return dialog;
    }

    /**
     * 检查是否已选择用户类型
     */
    public static boolean hasSelectedUserType(BelvoRiaBaseActivity baseActivity) {

        // The result is exactly OperationVerifyUtil.validatePhone() for this activity; nothing
        // else is checked here.
        OperationVerifyUtil operationVerifyUtil = new OperationVerifyUtil(baseActivity);
        return operationVerifyUtil.validatePhone();
    }

    /**
     * 全角转换为半角
     */
    public static String ToDBC(String input) {
        // Converts full-width characters in place, one char at a time. A null input throws
        // NullPointerException on toCharArray.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) // 全角空格为12288，半角空格为32
            {
                // The ideographic space 12288 becomes the ASCII space 32. The loop then skips to
                // the next char, because 12288 is outside the range test below.
                c[i] = (char) 32;
                continue;
            }
            // Chars 65281 to 65374 shift down by 65248 to ASCII 33 to 126; full-width 'Ａ' 65313
            // becomes 65 'A'. All other chars are left unchanged.
            if (c[i] > 65280 && c[i] < 65375)// 其他字符半角(33-126)与全角(65281-65374)的对应关系就是：相差65248
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * 展示复借提示
     */
    public static AlertDialog showTipsLoanMoreDialog(Context context, int loanCount) {
        // Accepts any Context. Showing and filling the dialog are wrapped in try, so a failure is
        // only printed and the dialog is still returned, possibly unshown or half-filled.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        try {
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(true);
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.dialog_loan_more);
            //设置显示内容
            ((TextView) window.findViewById(R.id.loan_info_repeat)).setText("复借" + String.valueOf(loanCount) + "笔");

            window.findViewById(R.id.tv_i_known).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alertDialog;
    }

    /**
     * The argument carries the typed password only from showDialogEnterPasswordPayment.
     * CommonDialog helpers pass an empty string, and the other AlertDialog helpers pass null.
     */
    public interface OnConfirmListener {
        void confirm(String pwd);
    }

    /**
     * showTwoButtonDialog calls all three methods; showHowOkDialog calls only confirm and cancel.
     * Implementers must handle dismissed arriving in addition to confirm or cancel.
     */
    public interface OnNewConfirmListener {
        void confirm(String pwd);

        void cancel();

        void dismissed();
    }

    public static void showH5HalfDialog(final Activity context, final OnButtonClickListener listener) {
        // Two-choice promo dialog; the listener receives 0 for the loan entry and 1 for the invest
        // entry.
        final AlertDialog halfDialog = new AlertDialog.Builder(context).create();
        halfDialog.setCanceledOnTouchOutside(false);
        if (halfDialog.isShowing()) {
            halfDialog.dismiss();
            halfDialog.cancel();
        }
        halfDialog.show();

        Window window = halfDialog.getWindow();
        window.setContentView(R.layout.layout_h5_half_dialog);

        // The close image closes the dialog without notifying the listener.
        ImageView ivClose = (ImageView) window.findViewById(R.id.imgClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                halfDialog.dismiss();
                halfDialog.cancel();
            }
        });

        View layoutToLoan = window.findViewById(R.id.layout_to_loan);
        View layoutToInvest = window.findViewById(R.id.layout_to_invest);

        layoutToLoan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                halfDialog.dismiss();
                halfDialog.cancel();
                if (listener != null) {
                    // Position 0 is the loan layout; callers branch on this value.
                    listener.onBtnClick(0);
                }
            }
        });

        layoutToInvest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                halfDialog.dismiss();
                halfDialog.cancel();
                if (listener != null) {
                    // Position 1 is the invest layout.
                    listener.onBtnClick(1);
                }
            }
        });
    }

    /**
     * Receives the index of the tapped entry in showH5HalfDialog, 0 or 1.
     */
    public interface OnButtonClickListener {
        void onBtnClick(int position);
    }

    /**
     * Payment password prompt. It returns the Dialog so the caller can close it, and it reports
     * the typed password through confirmListener.
     */
    public static Dialog showDialogEnterPasswordPayment(final Activity activity,
                                                        final OnConfirmListener confirmListener) {
        LayoutInflater factory = LayoutInflater.from(activity);
        final View dialogLayout = factory.inflate(
                R.layout.view_dialog_enter_password_payment_tips_layout, null);
        // Unlike the AlertDialog helpers, this uses a plain Dialog with its own style. Content and
        // size are set before show().
        final Dialog dialog = new Dialog(activity, R.style.PasswordPad);
        // Width is 80% of screen width, truncated; a 1080 px screen gives 864 px.
        int width = (int) (Tools.getScreenPixelsWidth(activity) * 0.8);
        dialog.setContentView(dialogLayout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);// 点击对话框外部不消失
        dialog.show();
        final EditText edtEnterPasswordPayment = (EditText) dialogLayout
                .findViewById(R.id.edtEnterPasswordPayment);
        // Limits the field to digit input.
        edtEnterPasswordPayment.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextView forgetPwdView = (TextView) dialogLayout.findViewById(R.id.forgetPwd);

        Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = edtEnterPasswordPayment.getText().toString();
                // An empty entry shows a toast and returns early, so the dialog stays open for
                // another try.
                if (TextUtils.isEmpty(password)) {
                    ToastUtil
                            .showToast(R.string.bid_enter_password_payment);
                    return;
                }
                if (confirmListener != null) {
                    // The keyboard is hidden before the password is handed over. The dismiss
                    // listener hides it again on every dismissal path, including when
                    // confirmListener is null.
                    hideSoftInput(activity, edtEnterPasswordPayment);
                    confirmListener.confirm(password);//返回密码
                }
                dialog.dismiss();
            }
        });

        Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(activity, edtEnterPasswordPayment);
                dialog.dismiss();
            }
        });

        // Hides the keyboard on any dismissal, including ones not started by these buttons, so it
        // does not stay on screen after the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                hideSoftInput(activity, edtEnterPasswordPayment);
            }
        });

        forgetPwdView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the password-reset screen only while the activity is still alive, then
                // closes this dialog. A finishing activity makes the tap do nothing.
                if (activity != null && !activity.isFinishing()) {
                    DialogUtil.hideSoftInput(activity, edtEnterPasswordPayment);

                    Intent mIntent = new Intent(activity, MyPayPswChooseCheckTypeActivity.class);
                    activity.startActivity(mIntent);
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    public static void showCommonDialogNewStyle(Activity activity, boolean hasTitle, String title, String content,
                                                final OnConfirmListener confirmListener, final OnConfirmListener cancelListener) {
        // Same two-button wiring as the other helpers, but built on the c_dialog_text_diff layout.
        // Button labels are fixed to "确定" and "取消". hasTitle=false passes no title.
        CommonDialog.createWithLayout(activity, CDialogType.C_TYPE_TEXT, R.layout.c_dialog_text_diff)
                .setDialogWidth(activity.getResources().getDimensionPixelSize(R.dimen.dip300))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {
                        if (confirmListener != null) {
                            confirmListener.confirm("");
                        }
                        return true;
                    }

                    @Override
                    public boolean cancelBtnClick(CommonDialog dialog) {
                        if (cancelListener != null) {
                            cancelListener.confirm("");
                        }
                        return true;
                    }
                })
                .showWithText(hasTitle ? title : null, content, "确定", "取消");
    }

    /**
     * Uses the view's window token to identify which window's keyboard to hide. It acts only when
     * the input method manager reports it is active, and flags 0 apply no special conditions.
     */
    private static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }
    }
}
