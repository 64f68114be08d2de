/*
 * Lets the user switch four notification settings, each stored as a boolean preference under a key
 * prefix followed by the current user ID. onCreate restores each stored flag, defaulting to true,
 * into its checkbox and then attaches the change listener. The system, sound and vibrate switches
 * are saved at once, and the system switch also stops or resumes JPush. The sign switch instead
 * sends the choice to the server through HomeController, and its flag is stored only when
 * onHandBack receives that request's reply.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.jpush.android.api.JPushInterface;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.controller_cg.HomeController;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * 消息设置
 */
@ELayout(Layout = R.layout.activity_message_setting)
public class MessageSettingActivity extends BelvoRiaBaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Used as prefixes; appending the user ID gives each account on the device its own settings.
     */
    public static final String SP_KEY_NOTICE_SYSTEM = "notice_system";
    public static final String SP_KEY_WARN_SIGN = "warn_sign";
    public static final String SP_KEY_NOTICE_SOUND = "notice_sound";
    public static final String SP_KEY_NOTICE_VIBRATE = "notice_vibrate";

    @EWidget(id = R.id.cb_system)
    CheckBox systemCheckBox;

    @EWidget(id = R.id.cb_sign)
    CheckBox signCheckBox;

    @EWidget(id = R.id.cb_voice)
    CheckBox voiceCheckBox;

    @EWidget(id = R.id.cb_vibrate)
    CheckBox vibrateCheckBox;

    private HomeController messageController;
    /**
     * Holds the last sign choice between sending the request and its reply.
     */
    private boolean signChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageController = new HomeController(mediatorName);

        // Settings never saved before show as on.
        systemCheckBox.setChecked(
                AdvancedSP.getInstance().loadBooleanPref(SP_KEY_NOTICE_SYSTEM + OnLineApplication.getContext().getUserBasicInfo().getUserId(), true));
        signCheckBox.setChecked(
                AdvancedSP.getInstance().loadBooleanPref(SP_KEY_WARN_SIGN + OnLineApplication.getContext().getUserBasicInfo().getUserId(), true));
        voiceCheckBox.setChecked(
                AdvancedSP.getInstance().loadBooleanPref(SP_KEY_NOTICE_SOUND + OnLineApplication.getContext().getUserBasicInfo().getUserId(), true));
        vibrateCheckBox.setChecked(
                AdvancedSP.getInstance().loadBooleanPref(SP_KEY_NOTICE_VIBRATE + OnLineApplication.getContext().getUserBasicInfo().getUserId(), true));

        // Listeners are attached after the restore, so setting the initial states writes no
        // preferences and sends no request.
        systemCheckBox.setOnCheckedChangeListener(this);
        signCheckBox.setOnCheckedChangeListener(this);
        voiceCheckBox.setOnCheckedChangeListener(this);
        vibrateCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_system:
                AdvancedSP.getInstance().saveBooleanPref(SP_KEY_NOTICE_SYSTEM + OnLineApplication.getContext().getUserBasicInfo().getUserId(), isChecked);
                if (isChecked) {
                    // Besides saving the flag, this stops or resumes push delivery for the whole
                    // app.
                    JPushInterface.resumePush(OnLineApplication.getContext());
                } else {
                    JPushInterface.stopPush(OnLineApplication.getContext());
                }
                break;

            case R.id.cb_sign:
                // Only kept in memory here; the preference is written once the server request
                // succeeds.
                signChecked = isChecked;
                // The server receives 1 for on and 0 for off.
                messageController.setSignWarn(isChecked ? 1 : 0);
                break;

            case R.id.cb_voice:
                AdvancedSP.getInstance().saveBooleanPref(SP_KEY_NOTICE_SOUND + OnLineApplication.getContext().getUserBasicInfo().getUserId(), isChecked);
                break;

            case R.id.cb_vibrate:
                AdvancedSP.getInstance().saveBooleanPref(SP_KEY_NOTICE_VIBRATE + OnLineApplication.getContext().getUserBasicInfo().getUserId(), isChecked);
                break;
        }
    }

    @Override
    public void onHandBack(Object result, int requestId) {
        super.onHandBack(result, requestId);
        switch (requestId) {
            case HomeController.setSignWarnCode:
                // Only a reply for the sign request stores signChecked; without it the stored
                // value stays as before and the next visit restores it.
                AdvancedSP.getInstance().saveBooleanPref(SP_KEY_WARN_SIGN + OnLineApplication.getContext().getUserBasicInfo().getUserId(), signChecked);
                break;
        }
    }
}
