/*
 * Shows a rules dialog with one of two layouts and closes it when its "known" button is tapped.
 * The constructor shows the dialog at once, so building an instance is enough to display it. A
 * type of exactly "batch" picks the batch layout; any other value picks the auto layout. A null
 * type throws a NullPointerException.
 */
package com.raldefen.onlinefinance.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

public class RuleShowDialog implements View.OnClickListener {
    private AlertDialog dialog;

    private TextView knownButton;

    private View contentView;

    /**
     * @param type 弹出框类型
     */
    public RuleShowDialog(Context context, String type) {
        dialog = new AlertDialog.Builder(context).create();
        // The window's content view is set after show(), so it replaces the content the
        // AlertDialog installs when shown.
        dialog.show();
        Window window = dialog.getWindow();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        contentView = LayoutInflater.from(context).inflate(type.equals("batch")?R.layout.dialog_rule_show_batch:R.layout.dialog_rule_show_auto, null);
        knownButton = (TextView) contentView.findViewById(R.id.tv_i_known);
        knownButton.setOnClickListener(this);
        window.setContentView(contentView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_i_known:
                // Dismissing is the only action; the caller gets no callback when the dialog
                // closes.
                dialog.dismiss();
                break;
        }
    }
}
