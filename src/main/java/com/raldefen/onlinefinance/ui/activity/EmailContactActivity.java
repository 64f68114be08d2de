package com.raldefen.onlinefinance.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * 邮件联系客服：显示客服邮箱，可复制地址或用邮件应用写信
 */
@ELayout(Layout = R.layout.email_contact_activity)
public class EmailContactActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    @EWidget(id = R.id.titleView)
    private TitleView titleView;
    @EWidget(id = R.id.tv_service_email)
    private TextView emailText;
    @EWidget(id = R.id.btn_copy_email)
    private Button copyButton;
    @EWidget(id = R.id.btn_send_email)
    private Button sendButton;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        titleView.setTitle(getString(R.string.email_contact_title));
        emailText.setText(getString(R.string.email_contact_address));
        copyButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String address = getString(R.string.email_contact_address);
        switch (v.getId()) {
            case R.id.btn_copy_email:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("email", address));
                showToast(getString(R.string.email_contact_copied));
                break;
            case R.id.btn_send_email:
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_contact_subject));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 没有邮件应用时提示复制地址
                    showToast(getString(R.string.email_contact_no_app));
                }
                break;
            default:
                break;
        }
    }
}
