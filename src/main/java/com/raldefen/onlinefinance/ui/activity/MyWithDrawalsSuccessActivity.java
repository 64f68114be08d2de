package com.raldefen.onlinefinance.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * 提现申请成功：显示到账银行卡、提现金额、到账说明和手续费（含红包抵扣说明）
 */
@ELayout(Layout = R.layout.my_with_drawals_success_activity)
public class MyWithDrawalsSuccessActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    @EWidget(id = R.id.titleView)
    private TitleView titleView;
    @EWidget(id = R.id.tv_withdraw_card)
    private TextView cardText;
    @EWidget(id = R.id.tv_withdraw_amount)
    private TextView amountText;
    @EWidget(id = R.id.tv_withdraw_content)
    private TextView contentText;
    @EWidget(id = R.id.tv_withdraw_fee)
    private TextView feeText;
    @EWidget(id = R.id.tv_withdraw_prize)
    private TextView prizeText;
    @EWidget(id = R.id.btn_withdraw_done)
    private Button doneButton;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        titleView.setTitle(getString(R.string.withdraw_success_title));
        cardText.setText(getIntent().getStringExtra("card"));
        amountText.setText(getIntent().getStringExtra("amount"));
        contentText.setText(getIntent().getStringExtra("content"));
        feeText.setText(getIntent().getStringExtra("fee"));
        // 没有使用红包时为空串，不占位
        String prize = getIntent().getStringExtra("prize");
        if (TextUtils.isEmpty(prize)) {
            prizeText.setVisibility(View.GONE);
        } else {
            prizeText.setText(prize);
        }
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_withdraw_done) {
            finish();
        }
    }
}
