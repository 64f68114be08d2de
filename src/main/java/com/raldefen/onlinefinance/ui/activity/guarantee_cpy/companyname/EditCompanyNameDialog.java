/*
 * Shows a dialog where the user edits a single-line name and confirms it to a listener, either as
 * a plain name edit (TYPE_NAME) or as a forced correction whose title shows the current name and
 * whose alert text is fixed. The type chosen in create sets the allowed length range in initView,
 * and onClick checks input against that range before calling OnNameConfirmListener.onConfirm.
 * inputView and alertView stay null until initView runs, so showDialog and showAlert check them
 * first. Non-TYPE_NAME dialogs cannot be cancelled: the cancel button is hidden and back is
 * refused, so only a confirm leads out, and dismissing after it is left to the listener.
 */
package com.raldefen.onlinefinance.ui.activity.guarantee_cpy.companyname;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.ui.activity.login.view.LoginInputView;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.TxtLenWatcher;
import com.belvoria.dialog.base.IDialog;

public class EditCompanyNameDialog extends IDialog implements View.OnClickListener, LoginInputView.LoginInputListener {

    /**
     * Kept for system services and the shake animation, which need a Context after construction.
     */
    private Context mContext;
    private LoginInputView inputView;
    /**
     * Current text to show. In TYPE_NAME mode it fills the field; in other modes it is the title
     * instead.
     */
    private String name = "";
    private OnNameConfirmListener listener;
    private TxtLenWatcher lenWatcher;
    /**
     * Both bounds stay 0 until initView picks a range from mType.
     */
    private int minLength = 0;
    private int maxLength = 0;
    private int mType;
    /**
     * Message for the alert row, and also what showAlert displays when OK is pressed with an empty
     * field.
     */
    private String alertMsg;
    private static final int TYPE_NAME = 10008;
    private TextView alertView;

    private EditCompanyNameDialog(Context context, String name) {
        super(context, R.style.mydialog);
        this.mContext = context;
        this.mType = TYPE_NAME;
        this.name = name;
        setInnerView(R.layout.dialog_edit_company_name);
    }

    /**
     * Any mType other than TYPE_NAME switches to the non-cancellable mode; for example, 10006
     * keeps the 4~24 range while other values get 2~32.
     */
    private EditCompanyNameDialog(Context context, String name, int mType, String alertMsg) {
        super(context, R.style.mydialog);
        this.mContext = context;
        this.name = name;
        this.mType = mType;
        this.alertMsg = alertMsg;
        setInnerView(R.layout.dialog_edit_company_name);
    }

    public static EditCompanyNameDialog create(Context context, String name) {
        return new EditCompanyNameDialog(context, name);
    }

    public static EditCompanyNameDialog create(Context context, String name, int mType, String msg) {
        return new EditCompanyNameDialog(context, name, mType, msg);
    }

    /**
     * Refreshes the content before each show. Outside TYPE_NAME the field is always cleared and
     * the name goes to the title, so the user starts from empty.
     */
    public void showDialog(String name) {
        this.name = name;
        if (inputView != null) {
            if (!TextUtils.isEmpty(this.name) && mType == TYPE_NAME) {
                inputView.getEditText().setText(this.name);
            } else {
                inputView.getEditText().setText("");
            }
            if (mType != TYPE_NAME && alertView != null) {
                alertView.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_title)).setText(this.name);
            }
        }
        show();
    }

    public void setListener(OnNameConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void initView(View v) {
        v.setPadding(0, 0, 0, 0);
        // Example: type 10006 gives 4..24, and any other non-TYPE_NAME type gives 2..32 with the
        // hint "请输入2~32个字符".
        if (mType == TYPE_NAME || mType == 10006) {
            minLength = 4;
            maxLength = 24;
        } else {
            minLength = 2;
            maxLength = 32;
        }
        inputView = (LoginInputView) v.findViewById(R.id.et_name);
        String hint = "请输入" + minLength + "~" + maxLength + "个字符";
        inputView.getEditText().setHint(hint);
        inputView.getEditText().setGravity(Gravity.CENTER_VERTICAL);
        // The limit is set both on the view and through TxtLenWatcher, which receives the same
        // maxLength.
        inputView.setMaxLength(maxLength);
        inputView.getEditText().setSingleLine();
        inputView.setOnLoginInputListener(this);
        lenWatcher = new TxtLenWatcher(maxLength);
        inputView.getEditText().addTextChangedListener(lenWatcher);

        alertView = (TextView) v.findViewById(R.id.tv_alert);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        if (mType != TYPE_NAME) {
            findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            alertView.setVisibility(View.VISIBLE);
            alertView.setText(alertMsg);
            TextView tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setText(this.name);
        } else {
            inputView.getEditText().setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The keyboard is hidden before either button acts, so it does not stay up over a
        // dismissed or shaking dialog.
        hideKeyboard();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_ok) {
            final String name = inputView.getEditText().getText().toString();
            // Validation and confirmation run only when a listener is set; otherwise OK does
            // nothing.
            if (listener != null) {
                if (TextUtils.isEmpty(name)) {
                    showAlert(alertMsg);
                    return;
                }
                // Length comes from the watcher's String_length rather than String.length(). Only
                // the minimum is checked here, and each toast's wording matches the range chosen
                // in initView.
                int length = lenWatcher.String_length(name);
                if (length < minLength) {
                    if (mType != TYPE_NAME && mType != 10006) {
                        ToastUtil.showToast("昵称限制字符为2~32个字符（即1-16个中文汉字）");
                    } else {
                        ToastUtil.showToast("微担保公司名称限制字符为4~24个字符（即2-12个中文汉字）");
                    }
                    return;
                }
                // The dialog is not dismissed here, so the listener decides whether to close it or
                // call showAlert.
                listener.onConfirm(name, mType);
            }
        }
    }

    /**
     * Shows the message, shakes the dialog root and vibrates for 1500 ms, all only once the views
     * exist.
     */
    public void showAlert(String alertMsg) {
        if (alertView != null) {
            alertView.setVisibility(View.VISIBLE);
            alertView.setText(alertMsg);
            Animation shakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.shake_anim);
            findViewById(R.id.ll_dialog).startAnimation(shakeAnim);
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1500);
        }
    }

    public void hideAlert() {
        if (alertView != null) {
            alertView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFocusChange(LoginInputView mLoginInputView, boolean hasFocus) {

    }

    @Override
    public void onClear(LoginInputView mLoginInputView) {
        // The clear action from the input view empties the field.
        inputView.clearText();
    }

    private void hideKeyboard() {//隐藏输入键盘
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive())
            inputManager.hideSoftInputFromWindow(inputView.getEditText().getWindowToken(), 0);
    }

    public interface OnNameConfirmListener {
        void onConfirm(String name, int type);
    }

    @Override
    public void onBackPressed() {
        // Back is refused in the forced-correction mode so the flagged name must be changed.
        if (mType != TYPE_NAME) {
            ToastUtil.showToast("请完成敏感字修改！");
        } else {
            super.onBackPressed();
        }
    }
}
