/*
 * Shows a bottom sheet that asks the user to confirm an authorization, with a tip text and an info
 * icon that swaps in an explanation panel. start records the context, tip and callback. show then
 * builds a ContentDialog with one AuthViewInitializer item, whose initView captures the sign and
 * intro panels and binds the sign panel. Both panels live in one layout and only their visibility
 * changes, so signView and introView stay null until initView has run. Confirming reports to the
 * callback and closes the sheet; the back control closes it without any callback.
 */
package com.raldefen.onlinefinance.loan.contract.sign.impl;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.loan.contract.sign.AuthDialogHandler;
import com.belvoria.dialog.ContentDialog;
import com.belvoria.dialog.view.ViewItem;

public class AuthDialogHandlerImpl implements View.OnClickListener, AuthDialogHandler {

    private Context mContext;
    private ContentDialog dialog;
    private String tips;

    private View signView;
    private View introView;

    private AuthCallback callback;

    /**
     * Does nothing when no dialog has been built yet.
     */
    private void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void start(Context context, String tips, AuthCallback callback) {
        this.mContext = context;
        this.tips = tips;
        this.callback = callback;
        show();
    }

    private void show() {
        // With a null context nothing is shown and any earlier dialog reference is kept.
        if (mContext != null) {
            dialog = ContentDialog.create(mContext)
                    .addItem(new AuthViewInitializer(0, R.layout.layout_sign_view, tips)).showFromBottom();
        }
    }

    private void showIntroView() {
        signView.setVisibility(View.GONE);
        introView.setVisibility(View.VISIBLE);
        // The intro text and its back handler are bound again each time the panel is shown.
        bindIntroView(introView);
    }

    private void showSignView() {
        signView.setVisibility(View.VISIBLE);
        introView.setVisibility(View.GONE);
    }

    private void bindIntroView(View introView) {
        TextView tvIntroContent = (TextView) introView.findViewById(R.id.tv_dialog_simple_content);
        tvIntroContent.setText(R.string.fadada_explanation_tips);
        TextView back = (TextView) introView.findViewById(R.id.tv_info_title);
        back.setText("授权签约说明");
        introView.findViewById(R.id.layout_info_back).setOnClickListener(this);
    }

    private void bindSignView(View view) {
        TextView tvTips = (TextView) view.findViewById(R.id.tv_tips);
        tvTips.setText(tips.toString());
        ImageView ivInfo = (ImageView) view.findViewById(R.id.iv_info_label);
        ivInfo.setOnClickListener(this);
        View btnSubmit = view.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        view.findViewById(R.id.layout_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_info_label:
                // The intro panel is swapped in before the callback runs.
                showIntroView();
                if (callback != null) {
                    callback.onInfoClicked();
                }
                break;
            case R.id.btn_submit:
                if (callback != null) {
                    // The callback runs before the sheet is dismissed.
                    callback.onConfirm();
                }
                dismissDialog();
                break;
            case R.id.layout_back:
                dismissDialog();
                break;
            case R.id.layout_info_back:
                // Returns from the explanation to the sign panel without closing the sheet.
                showSignView();
                break;
        }
    }

    /**
     * Dialog item whose data is the tip; initView ignores its data argument and binds from the
     * tips field instead.
     */
    private class AuthViewInitializer extends ViewItem {

        public AuthViewInitializer(int id, int layoutId, Object data) {
            super(id, layoutId, data);
        }

        @Override
        public void initView(View view, Object obj) {
            signView = view.findViewById(R.id.layout_sign);
            introView = view.findViewById(R.id.layout_intro);
            bindSignView(signView);

        }
    }

}
