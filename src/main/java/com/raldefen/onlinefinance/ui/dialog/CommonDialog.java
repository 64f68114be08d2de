/*
 * Builds a one- or two-button alert with a custom layout, and either constructor shows it
 * immediately. The short constructor only sets button labels. The long one also fills the title
 * and message and renders every text as HTML. Commit and cancel clicks each invoke their optional
 * callback and then dismiss, and onCancel lets the owner close the dialog from code.
 */
package com.raldefen.onlinefinance.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

public class CommonDialog implements View.OnClickListener {

    private View contentView;
    private TextView titleView;
    private TextView commitView;
    private TextView cancelView;
    private TextView contentText;

    private CommonCommitCallback commitCallback;
    private CommonCancelCallback cancelCallback;

    private AlertDialog dialog;

    /**
     * Here the content argument becomes the commit button's label, not the message, so the title
     * and message views keep whatever the layout defines.
     */
    public CommonDialog(Context context, String content, String cancel, CommonCommitCallback commitCallback, CommonCancelCallback cancelCallback) {
        this.commitCallback = commitCallback;
        this.cancelCallback = cancelCallback;

        dialog = new AlertDialog.Builder(context).create();

        // Showing first lets the AlertDialog install its own layout, which the custom view then
        // replaces through the window.
        dialog.show();
        Window window = dialog.getWindow();

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);

        titleView = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        contentText = (TextView) contentView.findViewById(R.id.tv_dialog_content);
        commitView = (TextView) contentView.findViewById(R.id.tv_dialog_commit);
        cancelView = (TextView) contentView.findViewById(R.id.tv_dialog_cancel);

        ImageView imageView = (ImageView) contentView.findViewById(R.id.tv_line);

        commitView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // An empty cancel label hides both the cancel button and the divider image, leaving only
        // the commit button.
        if (TextUtils.isEmpty(cancel)) {
            cancelView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        } else {
            cancelView.setText(cancel);
            imageView.setVisibility(View.VISIBLE);
        }
        // Null or empty content falls back to the label 确定.
        commitView.setText(TextUtils.isEmpty(content) ? "确定" : content);
        window.setContentView(contentView);
    }

    /**
     * Every non-empty string passes through Html.fromHtml, so callers can pass markup in any
     * label. An empty title or message hides its view instead.
     */
    public CommonDialog(Context context, String title, String content, String commit, String cancel, CommonCommitCallback commitCallback, CommonCancelCallback cancelCallback) {
        this.commitCallback = commitCallback;
        this.cancelCallback = cancelCallback;

        dialog = new AlertDialog.Builder(context).create();

        dialog.show();
        Window window = dialog.getWindow();

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);

        titleView = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        contentText = (TextView) contentView.findViewById(R.id.tv_dialog_content);
        commitView = (TextView) contentView.findViewById(R.id.tv_dialog_commit);
        cancelView = (TextView) contentView.findViewById(R.id.tv_dialog_cancel);

        ImageView imageView = (ImageView) contentView.findViewById(R.id.tv_line);

        commitView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(Html.fromHtml(title));
        }

        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setText(Html.fromHtml(content));
        }

        if (TextUtils.isEmpty(cancel)) {
            cancelView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        } else {
            cancelView.setText(Html.fromHtml(cancel));
            imageView.setVisibility(View.VISIBLE);
        }

        // The HTML-rendered commit label falls back to 确定 in the same way.
        commitView.setText(TextUtils.isEmpty(commit) ? "确定" : Html.fromHtml(commit));

        window.setContentView(contentView);
    }

    /**
     * Cancels rather than dismisses, so any cancel listener on the AlertDialog fires. The
     * reference is then dropped, so a repeated call does nothing.
     */
    public void onCancel(){
        if(dialog!=null){
            dialog.cancel();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_commit:
                // A callback runs only while the dialog is visible, and dismiss follows whether or
                // not a callback ran.
                if (commitCallback != null && dialog.isShowing()) {
                    commitCallback.commit();
                }
                dialog.dismiss();
                break;
            case R.id.tv_dialog_cancel:
                if (cancelCallback != null && dialog.isShowing()) {
                    cancelCallback.cancel();
                }
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    public interface CommonCommitCallback {
        public void commit();
    }

    public interface CommonCancelCallback {
        public void cancel();
    }
}
