/*
 * Shows a confirmation screen whose title, type line and detail text come from the "title", "type"
 * and "info" intent extras. The title is replaced only when non-empty, while the other two are set
 * as given. The Done button and the back key both go through onBackPressed, which closes the
 * screen and then sends command 9100.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

@ELayout(Layout = R.layout.activity_deposit_account_success)
public class DepositSuccessActivity extends BelvoRiaBaseActivity {

    @EWidget(id = R.id.titleView)
    TitleView titleView;
    @EWidget(id = R.id.btn_done)
    Button doneButton;
    @EWidget(id = R.id.tv_detail)
    TextView detailView;
    @EWidget(id = R.id.tv_type)
    TextView typeView;

    @Override
    public void initView(View view, Bundle savedInstanceState) {

        // A missing extra comes back as null.
        String detailInfo = getIntent().getStringExtra("info");
        String typeInfo = getIntent().getStringExtra("type");
        String titleInfo = getIntent().getStringExtra("title");
        // A null or empty title keeps the title defined by the layout.
        if (!StringUtil.isEmpty(titleInfo)) {
            titleView.setTitle(titleInfo);
        }
        typeView.setText(typeInfo);
        detailView.setText(detailInfo);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so that Done and the back key both send the same
                // command.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sent after the screen is closed; every exit by Done or back sends it.
        sendCommand(new ICommand(9100));
    }

    @Override
    protected String getPointingPageNo() {
        // Uses the page id string named for the loan account-opening success page.
        return getString(R.string.pd_page_loan_open_account_success);
    }
}
