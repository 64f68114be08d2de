package com.belvoria.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvoria.dialog.base.CDialogType;
import com.belvoria.dialog.base.IDialog;
import com.belvoria.dialog.listener.OnDialogClickListener;

/**
 * 文本/输入对话框，带一个全局的"当前对话框"（同一时间只提示一个，例如系统维护提示）。
 * 样式：STYLE_NORMAL 标题内容居中；STYLE_LEFT 内容左对齐；STYLE_FORCE 不能用返回键或点外部关闭，只能点按钮。
 */
public class ExtendsCDialog extends IDialog implements View.OnClickListener {

    public static final int STYLE_NORMAL = 1;
    public static final int STYLE_LEFT = 2;
    public static final int STYLE_FORCE = 3;

    private static ExtendsCDialog currentDialog;

    private final CDialogType dialogType;
    private int style = STYLE_NORMAL;
    private OnDialogClickListener clickListener;
    private TextView titleView;
    private TextView contentView;
    private EditText contentEdit;
    private Button okButton;
    private Button cancelButton;
    private View divider;

    private ExtendsCDialog(Context context, CDialogType type) {
        super(context, R.style.mydialog);
        this.dialogType = type == null ? CDialogType.C_TYPE_TEXT : type;
        setInnerView(dialogType == CDialogType.C_TYPE_EDIT ? R.layout.c_dialog_edit : R.layout.c_dialog_text);
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (currentDialog == ExtendsCDialog.this) {
                    currentDialog = null;
                }
            }
        });
    }

    /**
     * 新建对话框；previous 正在显示时先关闭它
     */
    public static ExtendsCDialog createDialog(Activity activity, CDialogType type, ExtendsCDialog previous) {
        if (previous != null && previous.isShowing()) {
            try {
                previous.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ExtendsCDialog(activity, type);
    }

    public static ExtendsCDialog getCurrentDialog() {
        return currentDialog;
    }

    public static void setCurrentDialog(ExtendsCDialog dialog) {
        currentDialog = dialog;
    }

    public ExtendsCDialog setStyle(int style) {
        this.style = style;
        return this;
    }

    public ExtendsCDialog setOnClickListener(OnDialogClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    @Override
    public void initView(View view) {
        titleView = (TextView) view.findViewById(R.id.titleView);
        contentView = (TextView) view.findViewById(R.id.contentTv);
        contentEdit = (EditText) view.findViewById(R.id.contentEv);
        okButton = (Button) view.findViewById(R.id.okBtn);
        cancelButton = (Button) view.findViewById(R.id.cancelBtn);
        divider = view.findViewById(R.id.dividerV);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * 显示；按钮文字为空时不显示该按钮
     */
    public ExtendsCDialog show(String title, CharSequence content, String okText, String cancelText) {
        boolean force = style == STYLE_FORCE;
        super.setCancelable(!force);
        super.setCanceledOnTouchOutside(!force);
        super.show();
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
        }
        if (contentView != null) {
            contentView.setText(content);
            contentView.setGravity(style == STYLE_LEFT ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        } else if (contentEdit != null && content != null) {
            contentEdit.setText(content);
        }
        boolean hasOk = !TextUtils.isEmpty(okText);
        boolean hasCancel = !TextUtils.isEmpty(cancelText);
        okButton.setVisibility(hasOk ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(hasCancel ? View.VISIBLE : View.GONE);
        if (hasOk) {
            okButton.setText(okText);
            okButton.setBackgroundResource(hasCancel ? R.drawable.dialog_selector_dialog_right_button
                    : R.drawable.dialog_selector_dialog_single_button);
        }
        if (hasCancel) {
            cancelButton.setText(cancelText);
            cancelButton.setBackgroundResource(hasOk ? R.drawable.dialog_selector_dialog_left_button
                    : R.drawable.dialog_selector_dialog_single_button);
        }
        if (divider != null) {
            divider.setVisibility(hasOk && hasCancel ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * 输入框中的文字（输入类型），否则为内容文字
     */
    public String getContent() {
        if (contentEdit != null) {
            return contentEdit.getText().toString().trim();
        }
        return contentView != null ? contentView.getText().toString().trim() : "";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.okBtn) {
            if (clickListener == null || clickListener.okBtnClick(this)) {
                dismiss();
            }
        } else if (v.getId() == R.id.cancelBtn) {
            if (clickListener == null || clickListener.cancelBtnClick(this)) {
                dismiss();
            }
        }
    }
}
