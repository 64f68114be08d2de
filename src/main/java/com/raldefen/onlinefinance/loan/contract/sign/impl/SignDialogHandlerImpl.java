/*
 * Shows a bottom sheet that asks the user to authorize a digital certificate application, with two
 * explanation pages that share one intro panel. start builds a ContentDialog holding one
 * SignViewInitializer, whose initView captures the sign and intro panels and binds the sign panel.
 * Tapping the highlighted label slides to the certificate explanation and reports onIntroShown.
 * The notify icon reports onNotifyClicked and switches instantly to the other explanation, and the
 * intro back control slides back. Submitting only reports onSubmitClicked and leaves the sheet
 * open, so the caller closes it through dismiss.
 */
package com.raldefen.onlinefinance.loan.contract.sign.impl;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.loan.contract.sign.SignDialogHandler;
import com.belvoria.dialog.ContentDialog;
import com.belvoria.dialog.view.ViewItem;

public class SignDialogHandlerImpl implements View.OnClickListener, SignDialogHandler {
    /**
     * Item id checked in initView; only this id binds the panels.
     */
    private static final int VIEW_TYPE_SIGN = 0;

    private Context mContext;
    private ContentDialog dialog;

    private View signView;
    private View introView;

    private SignDialogHandler.SignCallback callback;

    @Override
    public void start(Context context, SignCallback loginCallback) {
        // A null context leaves the earlier state untouched and shows nothing.
        if (context == null)
            return;
        this.mContext = context;
        this.callback = loginCallback;
        dialog = ContentDialog.create(mContext).addItem
                (new SignViewInitializer(VIEW_TYPE_SIGN, R.layout.layout_dialog_fadada_about, "签约授权")).showFromBottom();
    }

    @Override
    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    private void showIntro() {
        // Each panel gets its out or in animation before its visibility flips.
        signView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fab_out));
        signView.setVisibility(View.GONE);

        introView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fab_in));
        introView.setVisibility(View.VISIBLE);
        if (callback != null)
            callback.onIntroShown();
        // The certificate text is rebound every time because showIntroInstant writes different
        // text into the same views.
        bindIntroView(introView);

    }

    /**
     * Unlike showIntro, this switches without animation and without the intro callback.
     */
    private void showIntroInstant() {
        signView.setVisibility(View.GONE);

        introView.setVisibility(View.VISIBLE);
        bindFadadaIntro(introView);
    }

    private void showSignView() {
        introView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fab_out));
        introView.setVisibility(View.GONE);

        signView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fab_in));
        signView.setVisibility(View.VISIBLE);
    }

    private void bindIntroView(View introView) {
        TextView tvIntroContent = (TextView) introView.findViewById(R.id.tv_dialog_simple_content);
        tvIntroContent.setText(R.string.ca_tips);

        TextView back = (TextView) introView.findViewById(R.id.tv_info_title);
        back.setText("CA数字证书");
        introView.findViewById(R.id.layout_info_back).setOnClickListener(this);
    }

    private void bindSignView(View view) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("签约授权");
        view.findViewById(R.id.layout_back).setOnClickListener(this);

        TextView tvLabel = (TextView) view.findViewById(R.id.tv_Tag);
        String tip = "确认授权示例平台为您申请<font color='#49BACA'>CA数字证书</font>";
        // Html.fromHtml renders the font tag, so the certificate phrase appears in the accent
        // colour; tapping the label opens its explanation.
        tvLabel.setText(Html.fromHtml(tip));
        tvLabel.setOnClickListener(this);

        View btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        view.findViewById(R.id.iv_fadada_intro_notify).setOnClickListener(this);
    }

    private void bindFadadaIntro(View view) {
        TextView tvIntroContent = (TextView) view.findViewById(R.id.tv_dialog_simple_content);
        tvIntroContent.setText(R.string.fadada_tips);
        TextView back = (TextView) view.findViewById(R.id.tv_info_title);
        back.setText("法大大介绍");
        view.findViewById(R.id.layout_info_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_Tag:
                showIntro();
                break;
            case R.id.layout_back:
                if (dialog != null)
                    dialog.dismiss();
                break;
            case R.id.btnSubmit:
                // There is no dismiss here; the sheet stays open until the caller or the back
                // control closes it.
                if (callback != null)
                    callback.onSubmitClicked();
                break;
            case R.id.layout_info_back:
                showSignView();
                break;
            case R.id.iv_fadada_intro_notify:
                if (callback != null)
                    callback.onNotifyClicked();
                showIntroInstant();
                break;
        }
    }

    /**
     * Until this item's initView runs, signView and introView are null, so the handlers that swap
     * panels depend on it.
     */
    private class SignViewInitializer extends ViewItem {

        private SignViewInitializer(int id, int layoutId, Object data) {
            super(id, layoutId, data);
        }

        @Override
        public void initView(android.view.View contentView, Object data) {
            // The base ViewItem setup runs before the panels are looked up and bound.
            super.initView(contentView, data);
            switch (getId()) {
                case VIEW_TYPE_SIGN:

                    signView = contentView.findViewById(R.id.layout_sign_fadada);
                    introView = contentView.findViewById(R.id.layout_fadada_intro);
                    bindSignView(signView);
                    break;
            }
        }
    }
}
