/*
 * Base screen for the face-check steps. It reads the portrait config passed in the launching
 * intent and submits a face verification request through the user-data controller. It then turns
 * the reply, or the error, into a launch of LivenessResultActivity and closes itself with a
 * result. onCreate must run first, so that the controller and mPortraitAuthConfigInfo exist before
 * goFaceVerification or the callbacks use them. Subclasses supply the PortraitWay that goes into
 * every result intent. They also reuse the shared failure and timeout dialogs and a step indicator
 * built from the drawable arrays at the end of the class.
 */
package com.raldefen.onlinefinance.liveness;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.PortraitAuthConfigInfo;
import com.raldefen.onlinefinance.bean_cg.userdata.PortraitResultBean;
import com.raldefen.onlinefinance.controller_cg.UserDataController;
import com.raldefen.onlinefinance.liveness.LivenessManager.PortraitWay;
import com.raldefen.onlinefinance.liveness.bean.FaceVerificationRequest;
import com.raldefen.onlinefinance.liveness.callback.LivenessRestarter;
import com.linkface.liveness.view.LinkfaceAlertDialog;
import com.belvoria.dialog.CommonDialog;
import com.belvoria.dialog.listener.DialogCallback;
import com.belvoria.dialog.base.CDialogType;

import java.io.Serializable;

public abstract  class LivenessBaseActivity extends BelvoRiaBaseActivity {

    /**
     * Controller 类
     */
    protected UserDataController mUserDataController;

    /**
     * 配置信息实体类
     */
    protected PortraitAuthConfigInfo mPortraitAuthConfigInfo;

    /**
     * 弹框样式
     */
    protected LinkfaceAlertDialog mDialog;

    /**
     * The type code of this way is written under "PortraitWay" in each result intent, so the
     * result screen can tell which detection path produced it.
     */
    protected abstract PortraitWay getSelfPortraitWay();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is created before the intent is read. goFaceVerification and the
        // controller callbacks rely on both being set up in this order during onCreate.
        initController();
        initIntent();
    }

    private void initController() {
        mUserDataController = new UserDataController(mediatorName);
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The key "portraitConfigInfo" is the same one this class uses when forwarding the
            // config to LivenessResultActivity. If the extra is absent, the field stays null and
            // null is forwarded.
            Serializable serializableExtra = intent.getSerializableExtra("portraitConfigInfo");
            if (serializableExtra != null) {
                mPortraitAuthConfigInfo = (PortraitAuthConfigInfo) serializableExtra;
            }
        }
    }

    protected void goFaceVerification(FaceVerificationRequest faceVerificationRequest) {
        // The progress dialog cannot be cancelled by the user. It is dismissed in onHandBack or
        // onException, whichever the controller reports.
        showProgressNoCancle("正在提交，请稍等...");
        // The reply arrives later through onHandBack with requestType REQ_PORTRAIT_AUTH, or
        // through onException.
        mUserDataController.verifyPortrait(faceVerificationRequest);
    }

    @Override
    public void onHandBack(Object response, int requestType) {
        super.onHandBack(response, requestType);
        // Progress is dismissed for every request type, but only REQ_PORTRAIT_AUTH leads to the
        // result screen.
        dismissProgress();
        switch (requestType) {
            case UserDataController.REQ_PORTRAIT_AUTH:
                PortraitResultBean portraitResultBean = (PortraitResultBean) response;
                Intent intent = new Intent(this, LivenessResultActivity.class);
                // A null response is treated as a failed check: status "3", ERROR_CODE "3" and a
                // failure message. A non-null response forwards the server's status and its
                // remaining attempt count instead.
                if (portraitResultBean != null) {
                    intent.putExtra("portraitConfigInfo", mPortraitAuthConfigInfo);
                    intent.putExtra("PortraitWay", getSelfPortraitWay().getType());
                    // The status travels as a string to match the literal "3" and "4" used on the
                    // other paths. For example, a portraitAuthStatus of 1 becomes "1".
                    intent.putExtra("status", String.valueOf(portraitResultBean.portraitAuthStatus));
                    intent.putExtra("reNumber", portraitResultBean.leftPortraitAuthTimes);
                } else {
                    intent.putExtra("PortraitWay", getSelfPortraitWay().getType());
                    intent.putExtra("status", "3");
                    intent.putExtra("portraitConfigInfo", mPortraitAuthConfigInfo);
                    intent.putExtra("ERROR_CODE", "3");
                    intent.putExtra("ERROR_MESSAGE", "肖像认证认证失败");
                }
                startActivity(intent);
                // The result screen is started first, then this screen closes with RESULT_OK, so
                // the caller receives its activity result.
                finishAfterVerify();
                break;
        }
    }

    @Override
    public void onException(int type, int errorCode, String url, final String errorMessage, String errorDetail) {
        dismissProgress();
        // An empty message shows a toast with the detail text and finishes. Execution still
        // continues below, so the result screen is launched as well.
        if (TextUtils.isEmpty(errorMessage)) {
            showToast("未知原因:" + errorDetail);
            finishAfterVerify();
        }
        Intent intent = new Intent(LivenessBaseActivity.this, LivenessResultActivity.class);
        // A non-empty url marks the error as status "4" and passes the url as ERROR_CODE. With an
        // empty url, no status or code extra is put, only the way, the config and the message.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("PortraitWay", getSelfPortraitWay().getType());
            intent.putExtra("status", "4");
            intent.putExtra("portraitConfigInfo", mPortraitAuthConfigInfo);
            intent.putExtra("ERROR_CODE", url);
            intent.putExtra("ERROR_MESSAGE", errorMessage);
        } else {
            intent.putExtra("PortraitWay", getSelfPortraitWay().getType());
            intent.putExtra("portraitConfigInfo", mPortraitAuthConfigInfo);
            intent.putExtra("ERROR_MESSAGE", errorMessage);
        }
        startActivity(intent);
        finishAfterVerify();
    }

    /**
     * This is shared by the success and error paths. It hands the caller RESULT_OK with a "result"
     * string inside a Bundle, then closes the screen.
     */
    private void finishAfterVerify() {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        String result = "活体检测完成!";
        bundle.putString("result", result);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }



    /**
     * 是否失败弹框在显示
     */
    protected boolean isFailNotifyDialogShowing() {
        // This is true only while a dialog built by showFailDialog is on screen. The timeout
        // dialog is not stored in mDialog, so it never counts here.
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * 显示失败弹框
     *
     * @param mFailNotifyString
     */
    protected void showFailDialog(final String mFailNotifyString, LivenessRestarter restarter) {
        //弹窗模式
        mDialog = new LinkfaceAlertDialog(LivenessBaseActivity.this).builder()
                .setCancelable(false)
                .setTitle(mFailNotifyString == null ?
                        getResources().getString(R.string.linkface_failure_dialog_title) :
                        mFailNotifyString)
                .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel only closes the screen. Unlike finishAfterVerify, no result is
                        // set here.
                        finish();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.restart_preview),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retry hands control back to the subclass through the restarter.
                                // A null restarter leaves the button with no effect.
                                if (restarter != null) {
                                    restarter.restartLiveness();
                                }
                            }
                        });

        // A dialog is not shown on an activity that is already finishing, because Android rejects
        // windows for a finishing activity. mDialog is still assigned, but
        // isFailNotifyDialogShowing then reports false.
        if (!LivenessBaseActivity.this.isFinishing()) {
            mDialog.show();
        }

    }

    /**
     * 超时提示
     */
    protected void showTimeOutDialog(final LivenessRestarter restarter) {
        // The timeout prompt cannot be dismissed by touching outside it. OK restarts detection
        // through the restarter, and cancel closes the screen. Its width comes from the dip300
        // dimension.
        CommonDialog.create(this, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(getResources().getDimensionPixelSize(R.dimen.dip300))
                .setTouchOutsideCancelable(false)
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {
                        restarter.restartLiveness();
                        return true;
                    }

                    @Override
                    public boolean cancelBtnClick(CommonDialog dialog) {
                        LivenessBaseActivity.this.finish();
                        return true;
                    }
                })
                .showWithText(null, getStringWithID(R.string.time_out_dialog_msg), "确定",
                        getString(R.string.common_cancel));
    }

    /**
     * 获取字符创
     *
     * @param resId
     */
    protected String getStringWithID(int resId) {
        return getResources().getString(resId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back marks the check as cancelled for the caller: RESULT_CANCELED with a "result"
        // string, mirroring what finishAfterVerify does for completion.
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        String result = "活体检测被取消!";
        bundle.putString("result", result);
        data.putExtras(bundle);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /**
     * 思维：根据总的长度和索引设置选中效果，取自顺序采用延用策略（索引小于长度部分延用现有，以上部分重新建立），这样就不会出现闪一下选中到底的现象
     * 针对totalLength小于0 ， selectIndex > totalLength， selectIndex < 0 这三种情況做了不显示
     *
     * @param indicatorView 指示器
     * @param selectIndex   选中项
     * @param totalLength   全部长度
     */
    protected void updateIndicator(ViewGroup indicatorView, int selectIndex, int totalLength) {
        // The group ends up with exactly totalLength ImageViews. It is hidden when selectIndex is
        // below 0 or above totalLength. totalLength must not exceed the five entries of the
        // drawable arrays, since child i takes entry i. Example: 2 children, totalLength 4,
        // selectIndex 1 adds children at 2 and 3. Children 0, 2 and 3 then get the default
        // pictures one, three and four, and child 1 gets solid picture two.
        if (indicatorView != null) {
            if (selectIndex < 0 || selectIndex > totalLength) {
                indicatorView.setVisibility(View.GONE);
            } else {
                indicatorView.setVisibility(View.VISIBLE);
                if (indicatorView.getChildCount() < totalLength) {
                    for (int i = indicatorView.getChildCount(); i < totalLength; i++) {
                        ImageView iv = new ImageView(LivenessBaseActivity.this);
                        // Each new indicator is as wide as its image and fills the group's height.
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        iv.setLayoutParams(params);
                        indicatorView.addView(iv, i);
                    }
                } else if (indicatorView.getChildCount() > totalLength) {
                    //这里是从后向前删除，确保不用后在中间删导致移动,indicatorView.getChildCount() 是动态的
                    for (int i = indicatorView.getChildCount() - 1; i >= totalLength; i--) {
                        indicatorView.removeViewAt(i);
                    }
                }
                for (int i = 0; i < totalLength; i++) {
                    ImageView childAt = (ImageView) indicatorView.getChildAt(i);
                    // The default image is set first and then replaced for the selected index, so
                    // a child selected in an earlier call returns to its default picture.
                    childAt.setImageResource(defaultImageResource[i]);
                    if (i == selectIndex) {
                        //选中
                        childAt.setImageResource(imageResourceSolid[i]);
                    }
                }
            }
        }
    }

    /**
     * 实心动作图
     */
    protected int[] imageResourceSolid = {
            R.drawable.linkface_pic_onesolid,
            R.drawable.linkface_pic_twosolid,
            R.drawable.linkface_pic_threesolid,
            R.drawable.linkface_pic_foursolid,
            R.drawable.linkface_pic_fivesolid
    };

    /**
     * 默认动作图
     */
    protected int[] defaultImageResource = {
            R.drawable.linkface_pic_one,
            R.drawable.linkface_pic_two,
            R.drawable.linkface_pic_three,
            R.drawable.linkface_pic_four,
            R.drawable.linkface_pic_five
    };

    /**
     * 动作图
     */
    protected int[] imageResource = {
            R.drawable.linkface_pic_one,
            R.drawable.linkface_pic_two,
            R.drawable.linkface_pic_three,
            R.drawable.linkface_pic_four,
            R.drawable.linkface_pic_five
    };
}
