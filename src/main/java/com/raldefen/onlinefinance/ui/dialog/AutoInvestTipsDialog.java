/*
 * Shows a confirmation dialog for automatic investing. It is built as a bare AlertDialog whose
 * window content is replaced by an inflated layout. The constructor does all setup and shows the
 * dialog at once, so callers only construct it and pass a callback. The commit button runs that
 * callback and then closes the dialog, while cancel only closes it.
 */
package com.raldefen.onlinefinance.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

/**
 * 自动投标提示框
 */
public class AutoInvestTipsDialog implements View.OnClickListener {

    private View contentView;
    private TextView cancelView;
    private TextView commitView;
    private TextView contentText;

    private AutoInvestCommitCallback callback;

    private AlertDialog dialog;

    public AutoInvestTipsDialog(Context context, String content, AutoInvestCommitCallback callback) {
        this.callback = callback;
        dialog = new AlertDialog.Builder(context).create();

        // The dialog is shown before its window gets content, so the AlertDialog has built its own
        // layout and the custom view set below replaces it.
        dialog.show();
        Window window = dialog.getWindow();

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_auto_invest_tips, null);

        cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
        commitView = (TextView) contentView.findViewById(R.id.tv_commit);
        contentText = (TextView) contentView.findViewById(R.id.tv_content);

        // A null or empty message keeps the text the layout already defines.
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }

        cancelView.setOnClickListener(this);
        commitView.setOnClickListener(this);

        window.setContentView(contentView);
    }

    public interface AutoInvestCommitCallback {
        public void commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case R.id.tv_commit:
                // The callback fires only while the dialog is still visible, so a click that
                // arrives after dismissal does not commit again.
                if (dialog.isShowing() && callback != null) {
                    callback.commit();
                }
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
