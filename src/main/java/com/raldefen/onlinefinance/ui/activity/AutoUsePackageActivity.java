/*
 * Lets the user turn automatic red packet use and a must-use flag on or off, enter an amount, and
 * return those settings to the calling screen as a result. initView reads the starting values from
 * the intent extras into fields. Each click handler flips a field, redraws the switches and sends
 * a tracking event. Save checks the typed amount against the maximum passed in and returns all
 * three values. Back returns only the auto flag, and only when it is off.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

@ELayout(Layout = R.layout.activity_auto_use_package)
public class AutoUsePackageActivity extends BelvoRiaBaseActivity implements View.OnClickListener {
    /**
     * Extra keys shared with the caller: the two flags travel as ints, 1 for on and anything else
     * for off, and the amounts travel as doubles.
     */
    public static final String IS_AUTO_PACKAGE_KEY = "is_auto_package";
    public static final String IS_MUST_PACKAGE_KEY = "is_must_package";
    public static final String MAX_AMOUNT_KEY = "max_amount";
    public static final String KEY_AMOUNT = "amount";

    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;
    @EWidget(id = R.id.switch_auto_use_package)
    private ImageView autoUseSwitch;
    @EWidget(id = R.id.ll_use_package_content)
    private LinearLayout contentLayout;
    @EWidget(id = R.id.et_amount)
    private EditText amountEdit;
    @EWidget(id = R.id.iv_must_use)
    private ImageView mustUseSwitch;
    @EWidget(id = R.id.btn_save)
    private TextView btnSave;

    private boolean isOpen;
    private boolean mustUse;
    private double maxAmount;
    private double amount;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // The caller must start this screen with these extras; a missing int key reads as 0, so
        // that switch starts off.
        isOpen = getIntent().getExtras().getInt(IS_AUTO_PACKAGE_KEY) == 1;
        mustUse = getIntent().getExtras().getInt(IS_MUST_PACKAGE_KEY) == 1;
        maxAmount = getIntent().getExtras().getDouble(MAX_AMOUNT_KEY);
        amount = getIntent().getExtras().getDouble(KEY_AMOUNT);
        // The amount is shown as a whole number, so 1500.75 appears as 1500 and is saved back as
        // 1500 unless the user edits it.
        amountEdit.setText("" + (int) amount);
        autoUseSwitch.setOnClickListener(this);
        mustUseSwitch.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        refreshViews();
        mTitleView.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithResult();
            }
        });
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String amount = amountEdit.getText().toString().trim();
                // A leading zero in a longer entry, such as 05, resets the field to 0; the setText
                // call re-enters this watcher, which then sees the single character 0 and leaves
                // it alone.
                if(amount.length() > 1 && amount.startsWith("0")) {
                    amountEdit.setText("0");
                }
                // An emptied field is filled with 0, so save reads 0 rather than an empty string.
                if(TextUtils.isEmpty(amount)) {
                    amountEdit.setText("0");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switch_auto_use_package:
                if (isOpen) {
                    trackClick(R.string.pd_click_aurp_auto_use_red_packet_close);
                } else {
                    trackClick(R.string.pd_click_aurp_auto_use_red_packet_open);
                }
                // The tracking event is chosen from the state before the flip, so a close event is
                // sent when the switch was on.
                isOpen = !isOpen;
                refreshViews();
                break;
            case R.id.iv_must_use:
                if (mustUse) {
                    trackClick(R.string.pd_click_aurp_must_use_red_packet_close);
                } else {
                    trackClick(R.string.pd_click_aurp_must_use_red_packet_open);
                }
                mustUse = !mustUse;
                // Only the must-use image is redrawn here, because this flag does not change the
                // visibility of the amount section.
                mustUseSwitch.setBackgroundResource(mustUse ? R.drawable.my_handle_click : R.drawable.my_handle_normal);
                break;
            case R.id.btn_save:
                trackClick(R.string.pd_click_aurp_use_red_packet_save);
                // Reads the field at save time; with a maximum of 10000, an entry of 20000 shows a
                // toast and keeps the screen open with no result set.
                amount = Double.parseDouble(amountEdit.getText().toString().trim());
                if (amount > maxAmount) {
                    showToast("使用加息券的最低投资金额需≤单笔投资上限金额。");
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The result carries both flags and the amount, but not the maximum.
                bundle.putInt(IS_AUTO_PACKAGE_KEY, isOpen ? 1 : 0);
                bundle.putInt(IS_MUST_PACKAGE_KEY, mustUse ? 1 : 0);
                bundle.putDouble(KEY_AMOUNT, amount);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private void exitWithResult() {
        // When auto use is off, only that flag is returned; when it is on, no result is set, so
        // the caller receives RESULT_CANCELED.
        if(!isOpen) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(IS_AUTO_PACKAGE_KEY, isOpen ? 1 : 0);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit as the title back button, so both leave the same result.
        exitWithResult();
        super.onBackPressed();

    }

    private void refreshViews() {
        // The amount section is shown only while auto use is on.
        autoUseSwitch.setBackgroundResource(isOpen ? R.drawable.my_handle_click : R.drawable.my_handle_normal);
        contentLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        mustUseSwitch.setBackgroundResource(mustUse ? R.drawable.my_handle_click : R.drawable.my_handle_normal);
    }

    @Override
    protected String getPointingPageNo() {
        return getString(R.string.pd_page_auto_use_red_packet);
    }

    /**
     * Sends a click event under the fixed category and this page's name, with the given string
     * resource as the action.
     */
    private void trackClick(int pageAction){
        OnLineApplication.getPointingControl()
                .trackEvent(getString(R.string.pd_category_4_5_4_new), "", getString(pageAction),
                getString(R.string.pd_page_auto_use_red_packet), 0);
    }
}
