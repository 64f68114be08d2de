/*
 * Shows the outcome of a bank card change request, chosen by the "status" intent extra. "PASS"
 * shows the success text and any other value, including a missing one, shows the submitted text.
 * Each case records its own tracking event. The confirm button just closes the screen without
 * setting a result.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

@ELayout(Layout = R.layout.activity_host_bank_result)
public class HostBankResultActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    public static final String KEY_STATUS = "status";

    @EWidget(id = R.id.btn_confirm)
    private Button confirmButton;
    @EWidget(id = R.id.tv_content)
    private TextView contentView;

    /**
     * The default is overwritten in initView by the extra and becomes null when the extra is
     * missing; it is read only there.
     */
    private String auditStatus = "WAITING_APPROVE";

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        confirmButton.setOnClickListener(this);

        auditStatus = getIntent().getStringExtra(KEY_STATUS);
        // "PASS".equals copes with a null status, which falls to the pending branch.
        if ("PASS".equals(auditStatus)) {
            contentView.setText("恭喜，换绑银行卡成功");
            trackPointingResult(R.string.pd_click_rbvrp_replace_bank_success);
        } else {
            contentView.setText("您的银行卡换绑申请已提交");
            trackPointingResult(R.string.pd_click_rbvrp_replace_bank_verifying);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected String getPointingPageNo() {
        return getString(R.string.pd_page_replace_bank_verify_result);
    }

    private void trackPointingResult(int resId){
        // Sent straight through the application's pointing control with the category resource, an
        // empty second argument, the chosen result label, this page's id and 0.
        OnLineApplication.getPointingControl().trackEvent(getString(R.string.pd_category_4_5_4_new),"",getString(resId),getString(R.string.pd_page_replace_bank_verify_result),0);
    }
}
