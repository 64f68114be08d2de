/*
 * Dialog-style screen offering two actions, and each one logs the user out first. Confirm opens
 * MainActivity on fragment index 0, calls OnLineApplication.finishAllKeepMain and then finishes.
 * Reset reads the mobile number from the cached user info before logging out, finishes the other
 * activities, and passes that number to UIHelper.uiResetPassword.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.SharedPreference;
import com.raldefen.onlinefinance.util.UIHelper;
import com.sobot.chat.SobotApi;

public class TokenInvalidDialogActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    private TextView confirmView;
    private TextView resetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up by hand in initView, so that call must come after
        // setContentView.
        setContentView(R.layout.activity_token_invalid_dialog);
        initView();
    }

    private void initView() {
        confirmView = (TextView) findViewById(R.id.dialog_confirm);
        resetView = (TextView) findViewById(R.id.dialog_reset);
        confirmView.setOnClickListener(this);
        resetView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_confirm:
                logout();
                Intent intent = new Intent(this, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("main_fragment_index", 0);
                intent.putExtras(bundle);
                startActivity(intent);
                OnLineApplication.finishAllKeepMain();
                finish();
                break;

            case R.id.dialog_reset:
                UserBasicInfoResponseBean userBaseInfo = OnLineApplication.getContext().getUserBasicInfo();
                // Falls back to an empty string when there is no user info or the number is empty.
                // It must be read before logout(), because logout calls clearAllUserData.
                String mobileNo = "";
                if (userBaseInfo != null) {
                    if (!TextUtils.isEmpty(userBaseInfo.getMobileNo())) {
                        mobileNo = userBaseInfo.getMobileNo();
                    }
                }
                // Any user field needed later has to be copied out before this call.
                logout();
                OnLineApplication.finishAllKeepMain();
                UIHelper.uiResetPassword(this, mobileNo);
                finish();
                break;
        }
    }

    /**
     * Ends the chat SDK session and clears the stored user data. It then sets is_welcome to true
     * and resets l_im_last_update to 0.
     */
    public void logout() {
        SobotApi.exitSobotChat(getApplicationContext());
        // 清空用户数据
        OnLineApplication.getContext().clearAllUserData();
        AdvancedSP.getInstance().saveBooleanPref("is_welcome", true);
        SharedPreference.getInstance().putLongValue("l_im_last_update", 0);
    }
}
