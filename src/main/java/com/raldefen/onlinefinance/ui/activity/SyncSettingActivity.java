/*
 * Settings screen for one on/off sync switch, returned to the caller as an int extra. The layout
 * and the annotated views are bound through the ELayout and EWidget annotations before initView
 * runs. initView wires everything only when the application holds a MyselfIndexBean, taking the
 * initial state from the IS_SYNC extra. Turning the switch on goes through a confirmation dialog,
 * while turning it off is immediate. Leaving through either back path returns IS_SYNC as 1 or 0
 * with RESULT_OK.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.userbasic.MyselfIndexBean;
import com.raldefen.onlinefinance.ui.dialog.AutoInvestTipsDialog;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * 同步设置
 */
@ELayout(Layout = R.layout.activity_sync_setting)
public class SyncSettingActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    public static final String IS_SYNC = "is_sync";
    @EWidget(id = R.id.switch_sync)
    private ImageView syncSwitch;
    @EWidget(id = R.id.tv_sync_tips_1)
    private TextView batchInvestTips;
    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;
    @EWidget(id = R.id.tv_sync_tips_2)
    private TextView autoInvestTips;
    private boolean isOpen;
    private MyselfIndexBean myselfIndex;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        myselfIndex = OnLineApplication.getMyselfIndexBean();
        // With no MyselfIndexBean nothing is wired: the switch gets no listener and the title back
        // button keeps its default behaviour.
        if (myselfIndex != null) {
            // Only 1 means on; any other value, including a missing key read as 0, starts the
            // switch off.
            isOpen = getIntent().getExtras().getInt(IS_SYNC) == 1;
            syncSwitch.setBackgroundResource(isOpen ? R.drawable.my_handle_click : R.drawable.my_handle_normal);
            syncSwitch.setOnClickListener(this);

            setHighlightText(batchInvestTips, "批量投资：一次性自动批量投资符合设定条件的当前未满标的。", 5, 8);
            setHighlightText(autoInvestTips, "自动投资：多次自动批量投资符合设定条件的当前未满标的。", 5, 7);

            mTitleView.getBackBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult();
                }
            });
        }
    }

    private void setHighlightText(TextView batchInvestTips, String mString, int low, int high) {
        SpannableString mSpannableString = new SpannableString(mString);
        // The whole text is first tinted grey; NoUnderLineSpan then recolours the chosen range
        // green with no underline.
        mSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_828282)), 0, mSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableString.setSpan(new NoUnderLineSpan(), low, high, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // A transparent highlight colour hides the press highlight on the spanned text.
        batchInvestTips.setHighlightColor(getResources().getColor(android.R.color.transparent));
        batchInvestTips.setText(mSpannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_sync:
                if (!isOpen) {
                    // The dialog text depends on whether auto-invest is already on, per
                    // isOpenAutoInvest. The switch flips only when the commit callback runs.
                    new AutoInvestTipsDialog(this, "同步信息后，系统将" + (myselfIndex.isOpenAutoInvest == 1 ? "替换已设定的自动投资设定条件" : "开启自动投资"),
                            new AutoInvestTipsDialog.AutoInvestCommitCallback() {
                                @Override
                                public void commit() {
                                    isOpen = !isOpen;
                                    syncSwitch.setBackgroundResource(isOpen ? R.drawable.my_handle_click : R.drawable.my_handle_normal);
                                }
                            });
                } else {
                    isOpen = !isOpen;
                    syncSwitch.setBackgroundResource(isOpen ? R.drawable.my_handle_click : R.drawable.my_handle_normal);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before the base class handles back, so the caller still receives
        // IS_SYNC.
        finishWithResult();
        super.onBackPressed();
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Encodes the state as 1 or 0, matching what initView reads on the next launch.
        bundle.putInt(IS_SYNC, isOpen ? 1 : 0);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * An inner, non-static class so it can reach the activity's resources for the green colour.
     */
    public class NoUnderLineSpan extends UnderlineSpan {

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setColor(getResources().getColor(R.color.color_1FBA66));
            tp.setUnderlineText(false);
        }
    }

}
