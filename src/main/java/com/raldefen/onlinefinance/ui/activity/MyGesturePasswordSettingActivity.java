/*
 * Shows and changes the current user's gesture-lock settings, held in AdvancedSP under keys
 * suffixed with the user id: IS_GESUTRE_ON, IS_SHOW_TRACK, and the pattern under GESTURE_PSW.
 * Turning the lock on or off and editing the pattern each open MyGesturePasswordCheck first, and
 * only a RESULT_OK from it lets onNiWooActivityResult continue. Enabling then opens
 * MyGesturePasswordDrawActivity and is saved only when that returns OK. Disabling saves false and
 * clears the stored pattern at once. refreshSwitchState redraws the switches and rows from the
 * prefs after each change.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.util.AdvancedSP;

/**
 * 手势密码设置界面
 */
public class MyGesturePasswordSettingActivity extends BelvoRiaBaseActivity
        implements View.OnClickListener {
    private ImageView switcherImage;
    private ImageView showTrackImage;
    private RelativeLayout editLayout;
    private RelativeLayout showTrackLayout;
    private LinearLayout lineLayout;
    /**
     * Request codes that onNiWooActivityResult switches on to tell which step has returned.
     */
    private final int requestCodeEdit = 1;
    private final int requestCodeSwitch = 2;
    private final int requestCodeSetup = 3;
    private final int requestCodeRedraw = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_gesture_password_setting);
        initViews();
        setListener();
        // Switch images and row visibility are set from prefs before the user can interact.
        refreshSwitchState();
    }

    @Override
    protected boolean canUpdateOperationTimestamp() {
        return false;
    }

    // 初始化界面控件
    private void initViews() {
        switcherImage = ((ImageView) findViewById(R.id.ivMyGestureSettingSwitcher));
        showTrackImage = ((ImageView) findViewById(R.id.ivMyGestureSettingShowTrack));
        editLayout = ((RelativeLayout) findViewById(R.id.rlyMyGestureSettingEdit));
        showTrackLayout = ((RelativeLayout) findViewById(R.id.rlyMyGestureSettingShowTrack));
        lineLayout = (LinearLayout) findViewById(R.id.llyMyGestureSettingLine);
    }

    // 设置事件监听
    private void setListener() {
        // Only these three views get the shared click handler; showTrackLayout and lineLayout are
        // only shown or hidden.
        switcherImage.setOnClickListener(this);
        showTrackImage.setOnClickListener(this);
        editLayout.setOnClickListener(this);
    }

    // 刷新切换按钮显示
    private void refreshSwitchState() {
        // The lock defaults to off; while off, the edit row, the show-track row and the divider
        // line are hidden.
        if (AdvancedSP.getInstance().loadBooleanPref(
                "IS_GESUTRE_ON" + OnLineApplication.getContext().getUserBasicInfo().getUserId(), false)) {
            switcherImage.setImageResource(R.drawable.my_handle_click);
            editLayout.setVisibility(View.VISIBLE);
            showTrackLayout.setVisibility(View.VISIBLE);
            lineLayout.setVisibility(View.VISIBLE);
        } else {
            switcherImage.setImageResource(R.drawable.my_handle_normal);
            editLayout.setVisibility(View.GONE);
            showTrackLayout.setVisibility(View.GONE);
            lineLayout.setVisibility(View.GONE);
        }

        // Track display defaults to on, the same default the recognition screen reads.
        if (AdvancedSP.getInstance().loadBooleanPref(
                "IS_SHOW_TRACK" + OnLineApplication.getContext().getUserBasicInfo().getUserId(), true)) {
            showTrackImage.setImageResource(R.drawable.my_handle_click);
        } else {
            showTrackImage.setImageResource(R.drawable.my_handle_normal);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMyGestureSettingSwitcher:
                // Toggling needs the user to pass MyGesturePasswordCheck first; the actual toggle
                // happens in onNiWooActivityResult.
                Intent switchIntent = new Intent(this,
                        MyGesturePasswordCheck.class);
                startActivityForResult(switchIntent, requestCodeSwitch);
                break;
            case R.id.rlyMyGestureSettingEdit:
                Intent editIntent = new Intent(this,
                        MyGesturePasswordCheck.class);
                startActivityForResult(editIntent, requestCodeEdit);
                break;
            case R.id.ivMyGestureSettingShowTrack:
                String userId = OnLineApplication.getContext().getUserBasicInfo().getUserId();
                boolean isShowTrack = AdvancedSP.getInstance()
                        .loadBooleanPref(
                                "IS_SHOW_TRACK" + userId, true);
                // Flipped and saved at once, with no pattern check needed for this option.
                isShowTrack = !isShowTrack;
                AdvancedSP.getInstance().saveBooleanPref("IS_SHOW_TRACK" + userId, isShowTrack);
                refreshSwitchState();
                break;
        }
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode,
                                         Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // A cancelled or failed check changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestCodeEdit:
                    // 跳转手势绘制界面
                    Intent redrawIntent = new Intent(getApplicationContext(),
                            MyGesturePasswordDrawActivity.class);
                    startActivity(redrawIntent);
                    break;
                case requestCodeSwitch:
                    toggleGesturePassword();
                    break;
                case requestCodeSetup:
                    // The new pattern was drawn, so the lock is marked on only now.
                    String userId = OnLineApplication.getContext().getUserBasicInfo().getUserId();
                    AdvancedSP.getInstance().saveBooleanPref("IS_GESUTRE_ON" + userId, true);
                    refreshSwitchState();
                    break;
                case requestCodeRedraw:
                    Intent drawIntent = new Intent(getApplicationContext(),
                            MyGesturePasswordDrawActivity.class);
                    startActivity(drawIntent);

                default:
                    break;
            }
        }
    }

    // 切换手势密码的启用状态
    private void toggleGesturePassword() {
        String userId = OnLineApplication.getContext().getUserBasicInfo().getUserId();
        // The stored state is read and inverted: a stored false becomes true, which starts setup
        // instead of saving.
        boolean isEnable = AdvancedSP.getInstance().loadBooleanPref(
                "IS_GESUTRE_ON" + userId, false);
        isEnable = !isEnable;
        if (isEnable) {
            Intent setupIntent = new Intent(this,
                    MyGesturePasswordDrawActivity.class);
            // Saving true waits for the requestCodeSetup result, so a cancelled draw leaves the
            // lock off.
            startActivityForResult(setupIntent, requestCodeSetup);
        } else {
            // Disabling saves false, refreshes the view, and overwrites the stored pattern with an
            // empty string.
            AdvancedSP.getInstance().saveBooleanPref(
                    "IS_GESUTRE_ON" + userId, isEnable);
            refreshSwitchState();
            AdvancedSP.getInstance()
                    .saveStringPref(
                            "GESTURE_PSW" + userId,
                            "");
        }
    }
}
