/*
 * Start screen for the portrait check. On every resume it fetches the server's portrait auth
 * settings. When the user taps start, it turns those settings into a PortraitAuthConfigInfo and
 * launches detection through LivenessManager. waitingForAuthBean links a tap made before the
 * settings arrived to the later reply, so the reply starts detection only when the user asked for
 * it. As the LivenessCallback it shows progress while detection prepares, and switches from FACE
 * to SHANG_TANG when FACE fails. Every finish of this screen first sends command 9009 through
 * Facede.
 */
package com.raldefen.onlinefinance.liveness;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.PortraitAuthConfigInfo;
import com.raldefen.onlinefinance.bean_cg.userdata.PortraitAuthBean;
import com.raldefen.onlinefinance.controller_cg.UserDataController;
import com.raldefen.onlinefinance.liveness.LivenessManager.PortraitWay;
import com.raldefen.onlinefinance.liveness.callback.LivenessCallback;
import com.raldefen.onlinefinance.util.ChangeViewUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;

public class LivenessNoteActivity extends BelvoRiaBaseActivity implements View.OnClickListener, LivenessCallback {
    private UserDataController mUserDataController;
    private PortraitAuthBean authBean;
    private PortraitAuthConfigInfo mPortraitAuthConfigInfo;
    private PortraitWay portraitWay;
    /**
     * This is set only when start is tapped with no settings cached. onResume clears it, so a
     * fetch triggered by resuming does not start detection on its own.
     */
    private boolean waitingForAuthBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linkface_activity_liveness_note);
        mUserDataController = new UserDataController(mediatorName);
        findViewById(R.id.start_button).setOnClickListener(this);
    }

    @Override
    public void onHandBack(Object obj, int requestType) {
        super.onHandBack(obj, requestType);
        switch (requestType) {
            case UserDataController.REQ_PORTRAIT_AUTH_INFO:
                // A null or foreign reply shows a toast and keeps any previously cached authBean.
                if (obj != null && obj instanceof PortraitAuthBean) {
                    authBean = (PortraitAuthBean) obj;
                    if (waitingForAuthBean) {
                        applyAuthBean(authBean);
                    }
                } else {
                    showToast("数据获取异常");
                }
                break;
        }
    }

    @Override
    public void onException(int actionId, int direction, String errorCode, String reason, String jsonObjResult) {
        super.onException(actionId, direction, errorCode, reason, jsonObjResult);
    }

    private void applyAuthBean(PortraitAuthBean authBean) {
        if (authBean != null) {
            // Channel 0 means portrait auth is off. Other values go through PortraitWay.get, so
            // unknown channels fall back to FACE. The same type code is used for both the portrait
            // and OCR channels.
            if (authBean.getPortraitAuthChannel() == 0) {//关闭
                ToastUtil.showScreenWidthToast(this, "肖像认证已关闭");
            } else {
                //开启
                portraitWay = PortraitWay.get(authBean.getPortraitAuthChannel());
                mPortraitAuthConfigInfo = new PortraitAuthConfigInfo();
                mPortraitAuthConfigInfo.setPortraitChannel(portraitWay.getType());
                mPortraitAuthConfigInfo.setOCRchannel(portraitWay.getType());
                if (authBean.getDetectBlink() == 0 && authBean.getDetectNodHead() == 0
                        && authBean.getDetectOpenMouth() == 0 && authBean.getDetectOpenMouth() == 0) {
                    ToastUtil.showScreenWidthToast(this, "肖像认证检测动作均已关闭");
                } else if (authBean.getLeftPortraitAuthTimes() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("status", "3");
                    bundle.putInt("reNumber", authBean.getLeftPortraitAuthTimes());
                    ChangeViewUtil.changeView(this, LivenessResultActivity.class, bundle);
                    finish();
                } else {
                    // This builds a comma list of enabled action codes. The ";" sentinel lets one
                    // replace drop the trailing comma. Example: blink and nod give "1,3,;" then
                    // "1,3". If no flag equals 1, the result is ";". The codes are those
                    // LivenessUtils2 reads: 1 blink, 2 open mouth, 3 nod, 4 shake head.
                    StringBuilder stringBuilder = new StringBuilder();
                    if (authBean.getDetectBlink() == 1) {
                        stringBuilder.append("1,");
                    }
                    if (authBean.getDetectNodHead() == 1) {
                        stringBuilder.append("3,");
                    }
                    if (authBean.getDetectOpenMouth() == 1) {
                        stringBuilder.append("2,");
                    }
                    if (authBean.getDetectOpenMouth() == 1) {
                        stringBuilder.append("4,");
                    }
                    stringBuilder.append(";");
                    String bioassays = new String(stringBuilder);
                    bioassays = bioassays.replace(",;", "");
                    mPortraitAuthConfigInfo.setBioassayAction(bioassays);
                    mPortraitAuthConfigInfo.setFaceBioassayAction(bioassays);
                    // The difficulty is copied unchanged from the server settings. Config building
                    // must be complete before detection starts on the next line.
                    mPortraitAuthConfigInfo.setBioassayDifficulty(authBean.getBioassayDifficulty());
                    startLiveness();
                }
            }
        }
    }

    private void startLiveness() {
        LivenessManager.startLiveness(this, portraitWay, mPortraitAuthConfigInfo, this);
    }

    @Override
    public void onLivenessPrepare() {
        // This progress dialog is dismissed in onLivenessResult, whichever way the result comes
        // out.
        showProgress("权限获取中");
    }

    @Override
    public void onLivenessResult(PortraitWay way, boolean suc) {
        dismissProgress();
        // FACE failure restarts detection with SHANG_TANG using the same config. SHANG_TANG
        // failure only shows a toast. Success needs nothing more here.
        if (!suc) {//失败时只有Face++会切换到商汤
            if (way == PortraitWay.FACE) {
                ToastUtil.showScreenWidthToast(this, "Face++初始化失败，自动切换为商汤SDK");
                LivenessManager.startLiveness(this, PortraitWay.SHANG_TANG, mPortraitAuthConfigInfo, this);
            } else {
                ToastUtil.showScreenWidthToast(this, "权限获取失败，请稍后重试");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_button://开始
                trackClick(R.string.pd_click_pids_start_authentication);
                //先判断有没有PortraitAuthBean
                if (authBean != null) {
                    applyAuthBean(authBean);
                } else {
                    // Without a network, no fetch is sent and the flag stays false.
                    if (Tools.isNetWorkAvailable()) {
                        waitingForAuthBean = true;
                        mUserDataController.getPortraitAuthInfo();
                    } else {
                        showToast(R.string.common_network_is_not_avaliable);
                    }
                }
                break;
        }
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from a screen launched for result closes this screen too. Any other result
        // code leaves it open for another try.
        if(resultCode == RESULT_OK){
            finish();
        }
    }

    @Override
    public int[] registerReceiveCmdId() {
        // The screen listens for commands 111 and 9010, and onHandCommand closes it on either one.
        return new int[]{111, 9010};
    }

    @Override
    public void onHandCommand(int commandID, Object dataObject) {
        super.onHandCommand(commandID, dataObject);
        if (commandID == 111
                || commandID == 9010) {
            finish();
        }
    }


    @Override
    public void finish() {
        // Every close, including those caused by commands 111 and 9010 or by a RESULT_OK result,
        // sends 9009 before the activity finishes.
        ICommand cmd = new ICommand(9009);
        Facede.getInstance().sendCommand(cmd);
        super.finish();
    }

    @Override
    protected String getPointingPageNo() {
        return getString(R.string.pd_page_fast_loan_portrait_id_start);
    }

    /**
     * 打点
     */
    private void trackClick(int pointingLabel) {
        // This records the tap under this screen's category, label and page strings, with the
        // given action label and a value of 0.
        OnLineApplication.getPointingControl().trackEvent(
                getString(R.string.pd_category_4_5_4_new),
                getString(R.string.pd_label_fast_loan_portrait_id_start),
                getString(pointingLabel),
                getString(R.string.pd_page_fast_loan_portrait_id_start), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The settings are refetched every time the screen comes to the foreground, including
        // right after onCreate, so authBean reflects the server's current state. The flag is
        // cleared so this fetch alone never starts detection.
        waitingForAuthBean = false;
        mUserDataController.getPortraitAuthInfo();
    }


}
