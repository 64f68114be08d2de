/*
 * Builds a fixed-width message dialog from an optional title, content, tip and up to two buttons.
 * The Builder only records values. create inflates the layout, hides every part whose text is null
 * or empty, styles the content, and wires each shown button to dismiss the dialog and then call
 * the listener. create does not show the dialog, and each call produces a new one.
 */
package com.raldefen.onlinefinance.view.dialog_cg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

/**
 * Only passes its arguments to Dialog; all setup happens in Builder.create.
 */
public class BelvoriaCommonDialog extends Dialog {
    public BelvoriaCommonDialog(Context context) {
        super(context);
    }

    public BelvoriaCommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BelvoriaCommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {

        private String title;
        private String content;
        private int contentGravity;
        /**
         * A color resource id, not an ARGB value: create resolves it through
         * getResources().getColor.
         */
        private int contentColor = R.color.color_404040;
        private int contentSize = 15;    //sp
        private String tip;
        private String cancelText;
        private String confirmText;

        private Context mContext;
        /**
         * Optional; with a null listener, the buttons only dismiss.
         */
        private ConfirmClickListener listener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setContentGravity(int gravity){
            this.contentGravity = gravity;
            return this;
        }

        public Builder setContentColor(int color){
            this.contentColor = color;
            return this;
        }

        public Builder setContentSize(int size){
            this.contentSize = size;
            return this;
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setListener(ConfirmClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog with the common_dialog_style theme, so one builder can be
         * reused.
         */
        public BelvoriaCommonDialog create() {
            final BelvoriaCommonDialog dialog = new BelvoriaCommonDialog(mContext, R.style.common_dialog_style);
            View layout = LayoutInflater.from(mContext).inflate(R.layout.belvoria_common_dialog, null);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Width comes from the dip300 dimension resource; height wraps the content.
            dialog.getWindow().setLayout(mContext.getResources().getDimensionPixelSize(R.dimen.dip300), LinearLayout.LayoutParams.WRAP_CONTENT);
            // Outside taps do not close the dialog.
            dialog.setCanceledOnTouchOutside(false);

            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_dialog_title);
            TextView tvContent = (TextView) layout.findViewById(R.id.tv_dialog_content);
            TextView tvTip = (TextView) layout.findViewById(R.id.tv_dialog_tip);
            TextView tvCancel =  (TextView) layout.findViewById(R.id.tv_dialog_cancel);
            TextView tvConfirm =  (TextView) layout.findViewById(R.id.tv_dialog_confirm);

            // title
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            } else {
                tvTitle.setVisibility(View.GONE);
            }

            // content
            if (!TextUtils.isEmpty(content)) {
                tvContent.setText(content);
                tvContent.setGravity(contentGravity);
                tvContent.setTextColor(mContext.getResources().getColor(contentColor));
                tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentSize);
            } else {
                tvContent.setVisibility(View.GONE);
            }
            // tip
            if (!TextUtils.isEmpty(tip)) {
                tvTip.setText(tip);
            } else {
                tvTip.setVisibility(View.GONE);
            }
            // cancel btn
            if (!TextUtils.isEmpty(cancelText)) {
                // Set visible explicitly, so the button shows whatever visibility the layout gives
                // it.
                tvCancel.setVisibility(View.VISIBLE);
                tvCancel.setText(cancelText);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener is told, for both buttons.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onCancelBtnClick();
                        }
                    }
                });
            } else {
                tvCancel.setVisibility(View.GONE);
            }
            // confirm btn
            if (!TextUtils.isEmpty(confirmText)) {
                tvConfirm.setVisibility(View.VISIBLE);
                tvConfirm.setText(confirmText);
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onConfirmBtnClick();
                        }
                    }
                });
            } else {
                tvConfirm.setVisibility(View.GONE);
            }
            
            dialog.setContentView(layout);
            return dialog;
        }

    }
}
