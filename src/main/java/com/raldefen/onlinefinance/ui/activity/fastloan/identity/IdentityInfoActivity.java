/*
 * Collects and verifies the user's identity-card details by photographing both sides of the card,
 * then submits them and moves on to liveness. initView takes the identity bean from the intent or
 * fetches it through UserDataController, and onHandBack stores the reply and calls refreshStatus
 * to set up the screen. Tapping a card side opens a capture screen chosen by the bean's OCR
 * channel. onNiWooActivityResult sends the returned images to handleIdCardOcrResult or
 * handleFaceOCRCallBack, which fill mFrontCardViewData and mBackCardViewData and call
 * updateFieldsFromOcr to copy them into identityBean.userIdCardInfo and the inputs. Confirm runs
 * checkOcrMatch and validateIdentityInfo, then posts the data, or goes straight to liveness or
 * finishes; the finishing flag stops late replies and commands from reloading after finish().
 */
package com.raldefen.onlinefinance.ui.activity.fastloan.identity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.DeviceRequest;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.AccessToken;
import com.raldefen.onlinefinance.bean_cg.userdata.UserIdentityBean;
import com.raldefen.onlinefinance.controller_cg.UserDataController;
import com.raldefen.onlinefinance.liveness.LivenessManager;
import com.raldefen.onlinefinance.ocr.IDCardViewData;
import com.raldefen.onlinefinance.ocr.OCRUtils;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.ui.activity.face.utils.FaceIDCardBean;
import com.raldefen.onlinefinance.ui.activity.face.utils.FaceIDCardRecognizer;
import com.raldefen.onlinefinance.ui.activity.face.utils.IDCardCallback;
import com.raldefen.onlinefinance.ui.dialog.CommonDialog;
import com.raldefen.onlinefinance.util.AccessTokenHelper;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.ScreenUtils;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.TxtLenWatcher;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.view.dialog_cg.BelvoriaCommonDialog;
import com.raldefen.onlinefinance.view.dialog_cg.ConfirmClickListener;
import com.linkface.ocr.idcard.IDCard;
import com.megvii.idcardlib.util.Util;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.belvoria.util.log.Logs;

/**
 * Widgets come from the EWidget annotations instead of lookup calls. This class's onClick handles
 * the two card images, their take buttons, the confirm button and the reload text; the pencil
 * icons have their own listeners.
 */
@ELayout(Layout = R.layout.activity_identity_info_cg)
public class IdentityInfoActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    /**
     * Request code passed when channels 2 and 4 open the card OCR screen. onNiWooActivityResult
     * reads that screen's front and back image extras only for this code and then hands the intent
     * to handleIdCardOcrResult.
     */
    private static final int REQUEST_IDENTITY_OCR = 102;
    /**
     * Extra keys under which the card OCR screen returns parcelable IDCard results;
     * handleIdCardOcrResult reads both when the result code is 1.
     */
    public static final String KEY_BACK_CARD_DATA = "key_back_card_data";
    public static final String KEY_FRONT_CARD_DATA = "key_front_card_data";
    /**
     * Intent extra read in initView; when it is absent the bean starts null and is fetched from
     * the server instead.
     */
    public static final String USER_IDENTITY_BEAN_KEY = "userIdentityBean";
    public static final String PORTRAIT_AUTH_BEAN_KEY = "portraitAuthBean";
    @EWidget(id = R.id.name_input)
    EditText nameInput;
    @EWidget(id = R.id.identity_input)
    EditText identityInput;
    /**
     * Holds the latest low-confidence OCR dialog. Each new one cancels the one before it, and
     * onDestroy cancels whatever is left.
     */
    public CommonDialog tipDialog;

    @EWidget(id = R.id.ocr_front_container)
    LinearLayout frontContainer;
    @EWidget(id = R.id.ocr_back_container)
    LinearLayout backContainer;
    @EWidget(id = R.id.ocr_next_container)
    LinearLayout nextContainer;

    /**
     * Shared model for the whole screen. It is null until the intent or the server reply supplies
     * it, and onClick, validateIdentityInfo and startLiveness dereference it without a null check.
     */
    public UserIdentityBean identityBean;
    @EWidget(id = R.id.identity_front_img)
    ImageView frontImage;
    @EWidget(id = R.id.identity_front_img_take)
    ImageView frontImageTake;
    @EWidget(id = R.id.identity_back_img)
    ImageView backImage;
    @EWidget(id = R.id.identity_back_img_take)
    ImageView backImageTake;
    @EWidget(id = R.id.name_editable)
    ImageView nameEditable;
    @EWidget(id = R.id.identity_card_editable)
    ImageView identityCardEditable;
    @EWidget(id = R.id.confirm_button)
    Button confirmButton;

    public boolean licenseValid;
    /**
     * Read from the intent in initView and used by finish() to pick the exit transition; it is
     * cleared before jumping to the main tab so that path gets no custom animation.
     */
    boolean needAnimation;

    private FinalBitmap imageLoader;

    @EWidget(id = R.id.loading_layout_againWarrantyBtn)
    TextView reloadText;

    /**
     * Card results from scans made on this screen. Non-null means that side was scanned here, not
     * just loaded from the server; the confirm branch skips posting only when both are null.
     */
    private IDCardViewData mBackCardViewData;
    private IDCardViewData mFrontCardViewData;


    /**
     * Set by playCardAnimation so the shrink animation in onNiWooActivityResult starts at most
     * once per activity instance.
     */
    private boolean animationPlayed = false;

    public UserDataController mUserDataController;

    /**
     * Set in finish() and cleared in onResume. Because finish() sends command 9009, which this
     * activity also receives, the flag keeps onHandCommand and onHandBack from reloading data on a
     * screen that is closing.
     */
    private boolean finishing = false;


    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // checkLicense starts its background thread before the bean is read, so its UI callback
        // may find identityBean still null and return early.
        super.initView(view, savedInstanceState);
        checkLicense();
        // The controller must exist before getUserIdentity below; its replies arrive in onHandBack
        // and onException.
        this.mUserDataController = new UserDataController(this.mediatorName);
        this.imageLoader = FinalBitmap.create(OnLineApplication.getContext());
        identityBean = (UserIdentityBean) getIntent().getSerializableExtra(USER_IDENTITY_BEAN_KEY);
        needAnimation = getIntent().getExtras().getBoolean("NeedAnimation",false);

        nameInput.setFocusableInTouchMode(true);
        identityInput.setFocusableInTouchMode(true);

        initListener();
        // With a null bean refreshStatus only sets the button label to "确认，下一步"; the card and
        // input setup runs again once onHandBack stores the fetched bean.
        refreshStatus();

        // The fetch is made only when the intent carried no bean. The progress shown here is
        // dismissed at the top of onHandBack or onException.
        if (identityBean == null) {
            showProgress("正在加载数据，请稍后...");
            this.mUserDataController.getUserIdentity();
        }
    }

    public void refreshStatus() {
        // Portrait status 2 changes the label to "完成" because the confirm shortcut then finishes
        // instead of starting liveness.
        if (identityBean != null && identityBean.getPortraitStatus() == 2) {
            confirmButton.setText("完成");
        } else {
            confirmButton.setText("确认，下一步");
        }

        // OCR status 1 restores the stored scan and 0 sets up a fresh scan. Any other value leaves
        // cards and inputs as laid out.
        if (identityBean != null && identityBean.getOcrStatus() == 1) {
            populateOcrData();
        }
        if (identityBean != null && identityBean.getOcrStatus() == 0) {
            applyNonOcrStatus();
        }
    }

    /**
     * Restores a completed server-side scan. The animation runs with duration 0 so the cards jump
     * straight to their shrunk layout. The server fields are then copied into userIdCardInfo so
     * that validation and posting see them without a new scan.
     */
    public void populateOcrData() {
        playCardAnimation(0);
        String tmeString = "";
        // Expiry status 2 and 1 pick different warnings. Any other value leaves the text empty, so
        // no dialog is shown.
        if (identityBean.getIdCardExpiredStatus() == 2) {
            tmeString = "身份证已过期，请使用有效证件拍摄上传";
        }
        if (identityBean.getIdCardExpiredStatus() == 1) {
            tmeString = "身份证快过期，快去办理新证件再拍摄上传";
        }
        if (StringUtil.notEmpty(tmeString)) {
            new BelvoriaCommonDialog.Builder(IdentityInfoActivity.this)
                    .setContent(tmeString)
                    .setConfirmText("确定")
                    .setListener(new ConfirmClickListener() {
                        // Confirming only closes the dialog; the user stays on the screen to
                        // rescan.
                        @Override
                        public void onConfirmBtnClick() {

                        }
                    })
                    .create().show();
        }
        // Photo ids go into userIdCardInfo so they are part of the posted record even when neither
        // side is rescanned.
        identityBean.userIdCardInfo.setFrontPhotoId(identityBean.getFrontPhotoId());
        identityBean.userIdCardInfo.setBackPhotoId(identityBean.getBackPhotoId());

        if (StringUtil.notEmpty(identityBean.getFrontPhotoUrl())) {
            imageLoader.display(frontImage, identityBean.getFrontPhotoUrl());
            frontImage.setBackgroundResource(R.drawable.identity_img_bg);
        }

        if (StringUtil.notEmpty(identityBean.getBackPhotoUrl())) {
            imageLoader.display(backImage, identityBean.getBackPhotoUrl());
            backImage.setBackgroundResource(R.drawable.identity_img_bg);
        }

        // Each field is copied only when non-empty, so an empty server value leaves whatever
        // userIdCardInfo already held.
        if (StringUtil.notEmpty(identityBean.getName())) {
            nameInput.setText(identityBean.getName());
            identityBean.userIdCardInfo.setName(identityBean.getName());
        }
        if (StringUtil.notEmpty(identityBean.getIdCard())) {
            identityInput.setText(identityBean.getIdCard());
            identityBean.userIdCardInfo.setIdCard(identityBean.getIdCard());
        }
        if (StringUtil.notEmpty(identityBean.getSex())) {
            identityBean.userIdCardInfo.setSex(identityBean.getSex());
        }
        if (StringUtil.notEmpty(identityBean.getNation())) {
            identityBean.userIdCardInfo.setNation(identityBean.getNation());
        }
        if (StringUtil.notEmpty(identityBean.getBirthday())) {
            identityBean.userIdCardInfo.setBirthday(identityBean.getBirthday());
        }
        if (StringUtil.notEmpty(identityBean.getAddress())) {
            identityBean.userIdCardInfo.setAddress(identityBean.getAddress());
        }
        if (StringUtil.notEmpty(identityBean.getSigningAuthority())) {
            identityBean.userIdCardInfo.setSigningAuthority(identityBean.getSigningAuthority());
        }
        if (StringUtil.notEmpty(identityBean.getStartDate())) {
            identityBean.userIdCardInfo.setStartDate(identityBean.getStartDate());
        }
        if (StringUtil.notEmpty(identityBean.getEndDate())) {
            identityBean.userIdCardInfo.setEndDate(identityBean.getEndDate());
        }
        // currentOCRchanne is what confirm saves as the OCR channel and what startLiveness passes
        // on. Here it takes the configured channel.
        identityBean.currentOCRchanne = identityBean.getOrcIdCardChannel();


        // Status 1 locks name and ID and 0 unlocks them; other values leave the fields as they
        // were.
        if (identityBean.getTwoFactorStatus() == 1) {
            setInputEnabled(false);
        } else if (identityBean.getTwoFactorStatus() == 0) {
            setInputEnabled(true);
        }

    }

    /**
     * Handles a bean with no stored scan. In both two-factor states the next container stays
     * hidden until playCardAnimation's end listener shows it. With status 1 the server name and ID
     * are shown locked. A dialog appears instead of the animation only when the hand, front and
     * back photo URLs are all present.
     */
    public void applyNonOcrStatus() {
        if (this.identityBean.getTwoFactorStatus() == 0) {
            this.nextContainer.setVisibility(View.GONE);
            setInputEnabled(true);
        } else if (this.identityBean.getTwoFactorStatus() == 1) {
            this.nextContainer.setVisibility(View.GONE);
            setInputEnabled(false);
            if (StringUtil.notEmpty(this.identityBean.getName())) {
                nameInput.setText(this.identityBean.getName());
            }
            if (StringUtil.notEmpty(this.identityBean.getIdCard())) {
                identityInput.setText(this.identityBean.getIdCard());
            }
            if (StringUtil.notEmpty(identityBean.getHandPhotoUrl()) && StringUtil.notEmpty(identityBean.getFrontPhotoUrl()) && StringUtil.notEmpty(identityBean.getBackPhotoUrl())) {
                new BelvoriaCommonDialog.Builder(IdentityInfoActivity.this)
                        .setContent("因服务升级，请继续完善身份信息，以便您能享受更好的服务。")
                        .setConfirmText(getString(R.string.common_confirm))
                        .create().show();
            } else {
                playCardAnimation(0);
            }
        }
    }

    /**
     * The progress is dismissed for every reply before any filtering. Replies after finish() and
     * those of other requests stop before reaching super.
     */
    @Override
    public void onHandBack(Object data, int businessCode) {
        dismissProgress();
        if (finishing) {
            return;
        }
        if (businessCode != UserDataController.REQ_USER_IDENTITY_INFO
                && businessCode != UserDataController.REQ_POST_IDENTITY_INFO) {
            return;
        }

        super.onHandBack(data, businessCode);

        switch (businessCode) {
            case UserDataController.REQ_USER_IDENTITY_INFO:
                // Data that is not a UserIdentityBean is dropped and the previous bean is kept.
                if (data == null || !(data instanceof UserIdentityBean)) {
                    return;
                }
                this.identityBean = (UserIdentityBean) data;
                // For a completed scan the channel to post becomes the last one used, not the
                // configured one.
                if (identityBean.getOcrStatus() == 1) {
                    this.identityBean.currentOCRchanne = this.identityBean.getLastOCRIdCardChannel();
                }


                //不使用OCR  跳转至无OCR页面
                if (identityBean.getOrcIdCardChannel() == 0) {
                    Intent intent = new Intent(context, IdentityInfoNoOCRActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DATA_USERIDENTITY_INFO", identityBean);
                    intent.putExtras(bundle);
                    intent.putExtra("NeedAnimation",true);
                    context.startActivity(intent);
                    IdentityInfoActivity.this.finish();
                }
                // Runs through runOnUiThread so the view updates happen on the main thread
                // whichever thread delivered the reply.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshStatus();
                    }
                });


                break;
            case UserDataController.REQ_POST_IDENTITY_INFO:
                // After a successful post, command 8699 is broadcast and the liveness step starts
                // with the current OCR channel.
                dismissProgress();
                sendCommand(new ICommand(8699));
                startLiveness();
                break;
        }

    }

    @Override
    public void onException(int businessCode, int errorCode, String code, String error, String cause) {
        // The progress is dismissed even for errors of requests this screen ignores.
        dismissProgress();
        if (businessCode != UserDataController.REQ_USER_IDENTITY_INFO
                && businessCode != UserDataController.REQ_POST_IDENTITY_INFO) {
            return;
        }
        // An empty message falls back to a toast built from the cause, so the code switch below
        // runs only when a message exists.
        if (TextUtils.isEmpty(error)) {
            showToast("未知原因:" + cause);
        } else {
            switch (code) {
                case "BSC10005":
                case "USR19034":
                    // Both codes lead to re-login, with wording chosen by code; only USR19034 runs
                    // the extra steps in the confirm callback.
                    DialogUtil.showDialogTips(IdentityInfoActivity.this, code.equals("USR19034") ? "该身份证号已绑定其他手机号，您可使用已绑定的手机号重新登录。" : "您还未登录，点击重新登录进行登录。", "重新登录", new DialogUtil.OnConfirmListener() {
                        @Override
                        public void confirm(String txt) {
                            if (code.equals("USR19034")) {
                                String userId = OnLineApplication.getCurrentUser().getUserId();
                                DeviceRequest deviceRequest = new DeviceRequest(mediatorName);
                                // Device info is saved with the push registration ID before the
                                // user data is cleared.
                                deviceRequest.saveDeviceInfo(userId, JPushInterface.getRegistrationID(IdentityInfoActivity.this), false);
                                // The token is copied before clearAllUserData and saved again
                                // afterward, so that token value stays stored once the user data
                                // is wiped.
                                AccessToken accessToken = new AccessToken();
                                accessToken.setToken(OnLineApplication.getContext().getToken().getToken());
                                AdvancedSP.getInstance().saveBooleanPref("is_welcome", true);// 设置当前为非第一次初始化软件
                                OnLineApplication.getContext().clearAllUserData();
                                AccessTokenHelper.saveToken(accessToken);
                            }
                            gotoLoginForResult();
                        }
                    });
                    break;
                // These three codes replace the server message with fixed text, and confirming the
                // dialog closes the screen so the user must start again.
                case "USR19030":
                case "USR19064":
                case "USR19065":


                    if (code.equals("USR19064")) {
                        error = "身份证快过期，请使用有效证件拍摄上传。";
                    } else if (code.equals("USR19065")) {
                        error = "身份证已过期，快去办理新证件再拍摄上传。";
                    } else if (code.equals("USR19030")) {
                        error = "抱歉，姓名或身份证信息与您实名信息不符，请重新扫描。";
                    }
                    new BelvoriaCommonDialog.Builder(IdentityInfoActivity.this)
                            .setContent(error)
                            .setConfirmText("确定")
                            .setListener(new ConfirmClickListener() {
                                @Override
                                public void onConfirmBtnClick() {
                                    finish();
                                }
                            })
                            .create().show();

                    break;
                // Any other code shows the server's own message and leaves the screen as it is.
                default:
                    showToast(error);
                    break;
            }
        }
    }

    /**
     * The pencil icons follow the enabled state so a locked field shows no edit hint. When
     * enabling, the cursor moves to the end of any existing name.
     */
    public void setInputEnabled(boolean enabled) {
        if (enabled) {
            this.nameEditable.setVisibility(View.VISIBLE);
            this.identityCardEditable.setVisibility(View.VISIBLE);
            this.nameInput.setEnabled(true);
            identityInput.setEnabled(true);
            if (StringUtil.notEmpty(nameInput.getText())) {
                nameInput.setSelection(nameInput.getText().length());
            }
        } else {
            this.nameEditable.setVisibility(View.GONE);
            this.identityCardEditable.setVisibility(View.GONE);
            this.nameInput.setEnabled(false);
            identityInput.setEnabled(false);
        }
    }

    /**
     * Name is switched freely, but the ID field changes only when two-factor status is not 1. With
     * status 1 the ID keeps whatever state setInputEnabled last gave it.
     */
    public void setNameIdEnabled(boolean nameEnable, boolean idEnable) {
        if (nameEnable) {
            this.nameEditable.setVisibility(View.VISIBLE);
            this.nameInput.setEnabled(true);
        } else {
            this.nameEditable.setVisibility(View.GONE);
            this.nameInput.setEnabled(false);
        }
        if (identityBean.getTwoFactorStatus() != 1) {
            if (idEnable) {
                this.identityCardEditable.setVisibility(View.VISIBLE);
                this.identityInput.setEnabled(true);
            } else {
                this.identityCardEditable.setVisibility(View.GONE);
                this.identityInput.setEnabled(false);
            }
        }
    }

    public void initListener() {
        frontImage.setOnClickListener(this);
        frontImageTake.setOnClickListener(this);
        backImage.setOnClickListener(this);
        backImageTake.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        reloadText.setOnClickListener(this);
        // TxtLenWatcher receives 18 for the ID field; its handling of text beyond that lives in
        // that class.
        identityInput.addTextChangedListener(new TxtLenWatcher(18));
        // A pencil tap only focuses the field and opens the keyboard while the field is enabled,
        // so locked fields ignore it.
        nameEditable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameInput.isEnabled()) {
                    nameInput.requestFocus();
                    if (StringUtil.notEmpty(nameInput.getText())) {
                        nameInput.setSelection(nameInput.getText().length());
                    }
                    showSoftInput(nameInput);
                }
            }
        });

        identityCardEditable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (identityInput.isEnabled()) {
                    identityInput.requestFocus();
                    if (StringUtil.notEmpty(identityInput.getText())) {
                        identityInput.setSelection(identityInput.getText().length());
                    }
                    showSoftInput(identityInput);
                }
            }
        });
    }

    /**
     * Every case except the reload text dereferences identityBean, so the bean must be loaded
     * before card or confirm taps.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_layout_againWarrantyBtn:
                // The reload tap marks the license valid first and then re-runs the check, which
                // may switch the channel to 1 on failure.
                licenseValid = true;
                checkLicense();
                break;
            case R.id.identity_front_img:
            case R.id.identity_front_img_take:
                // Channels 1 and 3 open the face capture screen with request 1000. The first
                // argument is 1 when a stored, unexpired scan exists or a front was scanned on
                // this screen, otherwise 0. For example, OCR status 1 with expiry 0 gives 1, while
                // expiry 2 with no new scan gives 0. Channels 2 and 4 open card OCR with request
                // 102 and side argument 2, and other channels fall back to face capture with 0.
                trackClick(R.string.pd_click_idc_front_take_photo);
                if (Utils.cameraIsCanUse()) {
                    if (identityBean.getOrcIdCardChannel() == 1 || identityBean.getOrcIdCardChannel() == 3) {
                        if ((identityBean.getIdCardExpiredStatus() < 1 && identityBean.getOcrStatus() == 1) || mFrontCardViewData != null) {
                            UIHelper.openFaceOCR(IdentityInfoActivity.this, 1, 0, 1000);
                        } else {
                            UIHelper.openFaceOCR(IdentityInfoActivity.this, 0, 0, 1000);
                        }
                    } else if (identityBean.getOrcIdCardChannel() == 2 || identityBean.getOrcIdCardChannel() == 4) {
                        UIHelper.openIdentityOCR(IdentityInfoActivity.this, IdentityInfoActivity.REQUEST_IDENTITY_OCR, 2);
                    } else {
                        UIHelper.openFaceOCR(IdentityInfoActivity.this, 0, 0, 1000);
                    }
                } else {
                    // Without camera access a dialog is shown whose confirm opens the system
                    // settings screen through the standard settings action.
                    new BelvoriaCommonDialog.Builder(this)
                            .setTitle("无权限访问相机权限")
                            .setContent("请到“设置页面”，允许“示例应用”访问您的相机。")
                            .setConfirmText(getString(R.string.known_it))
                            .setListener(new ConfirmClickListener() {
                                @Override
                                public void onConfirmBtnClick() {
                                    Intent intent = new Intent();
                                    intent.setAction("android.settings.SETTINGS");
                                    context.startActivity(intent);
                                }
                            })
                            .create().show();
                }

                break;
            case R.id.identity_back_img:
            case R.id.identity_back_img_take:
                // The back side uses first and second arguments 1 on the face capture path, and
                // side 1 on the card OCR path for channels 2 and 4.
                trackClick(R.string.pd_click_idc_back_take_photo);
                if (Utils.cameraIsCanUse()) {
                    if (identityBean.getOrcIdCardChannel() == 1 || identityBean.getOrcIdCardChannel() == 3) {
                        UIHelper.openFaceOCR(IdentityInfoActivity.this, 1, 1, 1000);
                    } else if (identityBean.getOrcIdCardChannel() == 2 || identityBean.getOrcIdCardChannel() == 4) {
                        UIHelper.openIdentityOCR(IdentityInfoActivity.this, IdentityInfoActivity.REQUEST_IDENTITY_OCR, 1);
                    } else {
                        UIHelper.openFaceOCR(IdentityInfoActivity.this, 1, 1, 1000);
                    }
                } else {
                    new BelvoriaCommonDialog.Builder(this)
                            .setTitle("无权限访问相机权限")
                            .setContent("请到“设置页面”，允许“示例应用”访问您的相机。")
                            .setConfirmText(getString(R.string.known_it))
                            .setListener(new ConfirmClickListener() {
                                @Override
                                public void onConfirmBtnClick() {
                                    Intent intent = new Intent();
                                    intent.setAction("android.settings.SETTINGS");
                                    context.startActivity(intent);
                                }
                            })
                            .create().show();
                }
                break;
            case R.id.confirm_button:
                trackClick(R.string.pd_click_pim_confirm_next);

                // The match check runs before validation, so a mismatched scan shows its dialog
                // and no field toasts appear.
                if (!checkOcrMatch()) {
                    return;
                }
                if (!validateIdentityInfo()) {
                    return;
                }
                // Shortcut for a valid stored record: unexpired, already scanned, locked by
                // two-factor and not rescanned here. Nothing is posted; the screen finishes when
                // portrait status is already 2, otherwise liveness starts.
                if (identityBean.getIdCardExpiredStatus() == 0 &&
                        identityBean.getOcrStatus() == 1 &&
                        identityBean.getTwoFactorStatus() == 1 &&
                        mFrontCardViewData == null &&
                        mBackCardViewData == null) {
                    if (identityBean.getPortraitStatus() == 2) {
                        this.finish();
                    } else {
                        startLiveness();
                    }
                } else {
                    showProgress("正在提交，请稍等...");
                    //保存是通过OCR还是手动输入
                    identityBean.userIdCardInfo.setOcrChannel(identityBean.currentOCRchanne);
                    //id相应的地
                    identityBean.userIdCardInfo.setAddressCode(identityBean.userIdCardInfo.getIdCard().substring(0, 6));
                    // These Base64 strings are set in onNiWooActivityResult only for sides
                    // captured on this screen; for other sides they keep whatever value the bean
                    // already held.
                    identityBean.userIdCardInfo.setFrontPhotoByte(identityBean.frontPhotoOCRBase64);
                    identityBean.userIdCardInfo.setBackPhotoByte(identityBean.backPhotoOCRBase64);
                    // The reply arrives in onHandBack as REQ_POST_IDENTITY_INFO, which then starts
                    // liveness.
                    this.mUserDataController.postIdentityInfo(identityBean.userIdCardInfo);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finishing is cleared here so a 9009 command received while the screen is visible
        // refetches again. Each resume also re-runs the license check on a new thread.
        finishing = false;
        checkLicense();

    }

    @Override
    public void finish() {
        // finishing is set before command 9009 goes out, so when this activity receives that same
        // command in onHandCommand it does not start a refetch.
        finishing = true;
        ICommand command = new ICommand(9009);
        Facede.getInstance().sendCommand(command);
        super.finish();
        // overridePendingTransition takes effect only when called right after finish(), so it
        // follows super.finish().
        if(needAnimation){
            overridePendingTransition(R.anim.fade_in, R.anim.activity_out_scale_1);//退出界面相应的效果
        }
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // The two arrays stay null unless request 102 or 1000 fills them; the image branch below
        // then only re-checks the animation.
        byte[] frontBtye = null;
        byte[] backBtye = null;

        if (requestCode == REQUEST_IDENTITY_OCR) {
            // A null intent returns before every later branch, including the handling of request
            // 111.
            if (data == null) {
                return;
            }
            frontBtye = data.getByteArrayExtra("com.linkface.card.imageFront");
            backBtye = data.getByteArrayExtra("com.linkface.card.image");
            handleIdCardOcrResult(resultCode, data, frontBtye, backBtye);
        } else if (requestCode == 1000) {//人脸OCR
            if (data == null) {
                return;
            }
            // The face capture screen returns the two sides under its own extra names, and the
            // result code passed on selects one-side or two-side recognition.
            frontBtye = data.getByteArrayExtra("frontImg");
            backBtye = data.getByteArrayExtra("backImg");
            data.getByteArrayExtra("portraitImg");
            handleFaceOCRCallBack(resultCode, frontBtye, backBtye);

        }

        // Request 111 with RESULT_OK reloads the identity data. Any other result goes back to the
        // main screen's tab 3 and closes this one with no exit animation.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                this.mUserDataController.getUserIdentity();
            } else { // 进入主页
                OnLineApplication.finishAllKeepMain();
                MainActivity.instance.selectTab(3);
                needAnimation = false;
                this.finish();
            }
        } else if (requestCode == 1004) {
            // Request 1004 reads the bankNum extra and only shows it as a toast.
            String bankNum = data.getStringExtra("bankNum");
            showToast(bankNum);
        } else {
            try {
                if (frontBtye != null && frontBtye.length > 0) {
                    // Each captured side is shown at reduced size and kept as Base64 for posting;
                    // an empty or missing array leaves that side unchanged.
                    frontImage.setImageBitmap(decodeSampledBitmap(frontBtye));
                    // NO_WRAP yields a single line with no line breaks inside the string sent in
                    // the post.
                    identityBean.frontPhotoOCRBase64 = Base64.encodeToString(frontBtye, Base64.NO_WRAP);

                }

                if (backBtye != null && backBtye.length > 0) {
                    backImage.setImageBitmap(decodeSampledBitmap(backBtye));
                    identityBean.backPhotoOCRBase64 = Base64.encodeToString(backBtye, Base64.NO_WRAP);
                }
                // Both sides must be present, each either from a server URL or from a capture
                // here. For example, a stored front URL plus a newly captured back starts the
                // animation, while a new front alone does not.
                if (!animationPlayed && (StringUtil.notEmpty(identityBean.getFrontPhotoUrl()) || StringUtil.notEmpty(identityBean.frontPhotoOCRBase64)) && (StringUtil.notEmpty(identityBean.getBackPhotoUrl()) || StringUtil.notEmpty(identityBean.backPhotoOCRBase64))) {
                    // On versions newer than KitKat the animation waits 500 ms and runs for 400
                    // ms; on older ones it is posted with no delay and runs for 15 ms.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playCardAnimation(400);
                            }
                        }, 500);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playCardAnimation(15);
                            }
                        }, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The progress appears first, and the recognition callbacks clear it: updateFieldsFromOcr on
     * success and onFailure on error. Result codes 1001 and 1003 send both images for two-side
     * recognition, and 1002 sends only the back image for one side. Other codes start no
     * recognition.
     */
    public void handleFaceOCRCallBack(int resultCode, byte[] frontBtye, byte[] backBtye) {
        showProgress("信息识别中,请稍后");
        FaceIDCardRecognizer faceIDCardRecognizer = new FaceIDCardRecognizer();
        if (resultCode == 1003 || resultCode == 1001) {
            faceIDCardRecognizer.recognizeIdCard("https://api.faceid.com/faceid/v1/ocridcard", frontBtye, backBtye, 1, new IDCardCallback() {
                @Override
                public void onPre(int errorCode) {

                }

                @Override
                public void onSuccess(int errorCod, FaceIDCardBean faceIDCardBean) {

                    Logs.logV("OCR", "成功信息：" + "code:" + errorCod + "--" + faceIDCardBean.toString());

                    // Each front field is copied only when non-empty, and the birthday parts only
                    // when a birthday object exists.
                    if (faceIDCardBean.faceFrontBean != null) {
                        mFrontCardViewData = new IDCardViewData();
                        if (!TextUtils.isEmpty(faceIDCardBean.faceFrontBean.name)) {
                            mFrontCardViewData.setStrName(faceIDCardBean.faceFrontBean.name);
                        }
                        if (!TextUtils.isEmpty(faceIDCardBean.faceFrontBean.idNumber)) {
                            mFrontCardViewData.setStrID(faceIDCardBean.faceFrontBean.idNumber);
                        }
                        if (!TextUtils.isEmpty(faceIDCardBean.faceFrontBean.gender)) {
                            mFrontCardViewData.setStrSex(faceIDCardBean.faceFrontBean.gender);
                        }
                        if (!TextUtils.isEmpty(faceIDCardBean.faceFrontBean.nation)) {
                            mFrontCardViewData.setStrNation(faceIDCardBean.faceFrontBean.nation);
                        }
                        if (!TextUtils.isEmpty(faceIDCardBean.faceFrontBean.address)) {
                            mFrontCardViewData.setStrAddress(faceIDCardBean.faceFrontBean.address);
                        }

                        if (faceIDCardBean.faceFrontBean.birthday != null) {
                            if (!TextUtils.isEmpty(faceIDCardBean.faceFrontBean.birthday.year)) {
                                mFrontCardViewData.setStrYear(faceIDCardBean.faceFrontBean.birthday.year);
                            }
                            if (!TextUtils.isEmpty(faceIDCardBean.faceFrontBean.birthday.month)) {
                                mFrontCardViewData.setStrMonth(faceIDCardBean.faceFrontBean.birthday.month);
                            }
                            if (!TextUtils.isEmpty(faceIDCardBean.faceFrontBean.birthday.day)) {
                                mFrontCardViewData.setStrDay(faceIDCardBean.faceFrontBean.birthday.day);
                            }
                        }

                        // A front confidence below 0.8 (say 0.75) discards the front result and
                        // clears name and ID in both the model and the inputs, while 0.8 or more
                        // keeps it. With result code 1003 the back is discarded too. The previous
                        // dialog is cancelled, and the new one's commit callback repeats the front
                        // clearing.
                        if (faceIDCardBean.faceFrontBean.quality != null && faceIDCardBean.faceFrontBean.quality.confidence < 0.8) {
                            mFrontCardViewData = null;
                            identityBean.userIdCardInfo.setName("");
                            identityBean.userIdCardInfo.setIdCard("");
                            identityInput.setText("");
                            nameInput.setText("");
                            if (resultCode == 1003) {
                                mBackCardViewData = null;
                                identityBean.userIdCardInfo.setEndDate("");
                                identityBean.userIdCardInfo.setStartDate("");
                                identityBean.userIdCardInfo.setSigningAuthority("");
                            }
                            if (tipDialog != null) {
                                IdentityInfoActivity.this.tipDialog.onCancel();
                            }
                            tipDialog = new CommonDialog(IdentityInfoActivity.this, getString(R.string.ocr_fail_sure), null, new CommonDialog.CommonCommitCallback() {
                                @Override
                                public void commit() {
                                    mFrontCardViewData = null;
                                    identityBean.userIdCardInfo.setName("");
                                    identityBean.userIdCardInfo.setIdCard("");
                                }
                            }, null);
                        }
                    }
                    if (faceIDCardBean.faceBackBean != null) {
                        mBackCardViewData = new IDCardViewData();
                        if (!TextUtils.isEmpty(faceIDCardBean.faceBackBean.authority)) {
                            mBackCardViewData.setStrAuthority(faceIDCardBean.faceBackBean.authority);
                        }
                        if (!TextUtils.isEmpty(faceIDCardBean.faceBackBean.validity)) {
                            mBackCardViewData.setStrValidity(faceIDCardBean.faceBackBean.validity);
                        }
                        // The back is checked the same way below 0.8. With result code 1003 the
                        // front result and inputs are cleared too, and the dialog commit clears
                        // the back fields again.
                        if (faceIDCardBean.faceBackBean.quality != null && faceIDCardBean.faceBackBean.quality.confidence < 0.8) {
                            mBackCardViewData = null;
                            identityBean.userIdCardInfo.setEndDate("");
                            identityBean.userIdCardInfo.setStartDate("");
                            identityBean.userIdCardInfo.setSigningAuthority("");
                            if (resultCode == 1003) {
                                mFrontCardViewData = null;
                                identityBean.userIdCardInfo.setName("");
                                identityBean.userIdCardInfo.setIdCard("");
                                identityInput.setText("");
                                nameInput.setText("");
                            }
                            if (tipDialog != null) {
                                IdentityInfoActivity.this.tipDialog.onCancel();
                            }
                            tipDialog = new CommonDialog(IdentityInfoActivity.this, getString(R.string.ocr_fail_sure), null, new CommonDialog.CommonCommitCallback() {
                                @Override
                                public void commit() {
                                    mBackCardViewData = null;
                                    identityBean.userIdCardInfo.setEndDate("");
                                    identityBean.userIdCardInfo.setStartDate("");
                                    identityBean.userIdCardInfo.setSigningAuthority("");
                                }
                            }, null);
                        }
                    }
                    //标识是OCR识别
                    identityBean.currentOCRchanne = 1;
                    //刷新页面。
                    updateFieldsFromOcr();
                }

                @Override
                public void onFailure(int errorCode, int preOrSide, String msg, Throwable throwable) {
                    dismissProgress();
                    Logs.logV("OCR", "失败信息：" + "code:" + errorCode + "--side:" + preOrSide + "---" + msg);
                    // && binds tighter than ||, so this matches 403 with AUTHORIZATION_ERROR in
                    // the message, or any 404 or 500.
                    if (errorCode == 403 && msg.contains("AUTHORIZATION_ERROR") || errorCode == 404 || errorCode == 500) {

                        // Only configured channel 1 offers a retry dialog that reopens front
                        // capture; other channels just show the message.
                        if (identityBean.getOrcIdCardChannel() == 1) {
                            DialogUtil.showDialogOCRTips(IdentityInfoActivity.this, getResources().getString(R.string.ocr_error_tips), getResources().getString(R.string.ocr_error_again), new DialogUtil.OnConfirmListener() {
                                @Override
                                public void confirm(String txt) {
                                    dismissProgress();
                                    identityBean.currentOCRchanne = 1;
                                    identityBean.setOrcIdCardChannel(1);
                                    UIHelper.openFaceOCR(IdentityInfoActivity.this, 0, 0, 1000); //人脸OCR开启id card
                                }
                            });
                        } else {
                            identityBean.currentOCRchanne = 1;
                            showToast("渠道异常：" + msg);
                        }
                    } else if (errorCode == -100 || errorCode == -200) {
                        if (StringUtil.notEmpty(msg) && msg.contains("timeout")) {
                            showToast("识别超时，请重新扫描识别");
                        } else {
                            showToast(msg + "请重新扫描识别");
                        }
                        identityBean.currentOCRchanne = 1;
                    } else {
                        showToast("解析网络异常,，请重新扫描识别");
                        identityBean.currentOCRchanne = 1;
                    }
                }
            });
        } else if (resultCode == 1002) {
            // One-side recognition sends only the back image. Its success path mirrors the back
            // handling above but has no result-code-1003 cross-clearing.
            faceIDCardRecognizer.recognizeSingleSide("https://api.faceid.com/faceid/v1/ocridcard", backBtye, 1, 1, new IDCardCallback() {
                @Override
                public void onPre(int errorCode) {


                }

                @Override
                public void onSuccess(int errorCod, FaceIDCardBean faceIDCardBean) {
                    Logs.logV("OCR", "成功信息：" + "code:" + errorCod + "--" + faceIDCardBean.toString());
                    if (faceIDCardBean.faceBackBean != null) {
                        mBackCardViewData = new IDCardViewData();
                        if (!TextUtils.isEmpty(faceIDCardBean.faceBackBean.authority)) {
                            mBackCardViewData.setStrAuthority(faceIDCardBean.faceBackBean.authority);
                        }
                        if (!TextUtils.isEmpty(faceIDCardBean.faceBackBean.validity)) {
                            mBackCardViewData.setStrValidity(faceIDCardBean.faceBackBean.validity);
                        }
                        if (faceIDCardBean.faceBackBean.quality != null && faceIDCardBean.faceBackBean.quality.confidence < 0.8) {
                            mBackCardViewData = null;
                            identityBean.userIdCardInfo.setEndDate("");
                            identityBean.userIdCardInfo.setStartDate("");
                            identityBean.userIdCardInfo.setSigningAuthority("");
                            if (tipDialog != null) {
                                IdentityInfoActivity.this.tipDialog.onCancel();
                            }
                            tipDialog = new CommonDialog(IdentityInfoActivity.this, getString(R.string.ocr_fail_sure), null, new CommonDialog.CommonCommitCallback() {
                                @Override
                                public void commit() {
                                    mBackCardViewData = null;
                                    identityBean.userIdCardInfo.setEndDate("");
                                    identityBean.userIdCardInfo.setStartDate("");
                                    identityBean.userIdCardInfo.setSigningAuthority("");
                                }
                            }, null);
                        }
                    }
                    //标识是OCR识别
                    identityBean.currentOCRchanne = 1;
                    //刷新页面。
                    updateFieldsFromOcr();
                }

                @Override
                public void onFailure(int errorCode, int preOrSide, String msg, Throwable throwable) {
                    dismissProgress();
                    Logs.logV("OCR", "失败信息：" + "code:" + errorCode + "--side:" + preOrSide + "---" + msg);
                    // Same grouping as the two-side failure: 403 with the authorization text, 404
                    // or 500 go to the channel 1 retry dialog.
                    if (errorCode == 403 && msg.contains("AUTHORIZATION_ERROR") || errorCode == 404 || errorCode == 500) {

                        dismissProgress();
                        if (identityBean.getOrcIdCardChannel() == 1) {
                            DialogUtil.showDialogOCRTips(IdentityInfoActivity.this, getResources().getString(R.string.ocr_error_tips), getResources().getString(R.string.ocr_error_again), new DialogUtil.OnConfirmListener() {
                                @Override
                                public void confirm(String txt) {
                                    identityBean.currentOCRchanne = 1;
                                    identityBean.setOrcIdCardChannel(1);
                                    UIHelper.openFaceOCR(IdentityInfoActivity.this, 0, 0, 1000); //人脸OCR开启id card
                                }
                            });
                        } else {
                            identityBean.currentOCRchanne = 1;
                            showToast("渠道异常：" + msg);
                        }
                    } else if (errorCode == -100 || errorCode == -200) {
                        // Here the -100 and -200 codes show the raw message, with no timeout
                        // wording.
                        showToast(msg);
                        identityBean.currentOCRchanne = 1;
                    } else {
                        showToast("解析网络异常");
                        identityBean.currentOCRchanne = 1;
                    }
                }
            });
        }
    }


    /**
     * Result code 1 decodes the returned cards. When a front exists, the back is decoded inside
     * the front's callback, so fields refresh once after both are ready; a back alone is decoded
     * by itself. Codes 2, 3 and 4 show permission, SDK and rescan messages, 0 does nothing, and
     * others show an unknown-result toast.
     */
    public void handleIdCardOcrResult(int resultCode, Intent data, byte[] frontBtye, byte[] backBtye) {
        switch (resultCode) {
            case 0:
                break;
            case 1:
                //识别结果---OCR正面和反面
                if (data != null) {
                    try {
                        showProgress("信息识别中,请稍后");
                        // A missing extra yields null; when both are null no decoding starts and
                        // the progress shown above stays up.
                        final IDCard frontCard = data.getParcelableExtra(KEY_FRONT_CARD_DATA);
                        final IDCard backCard = data.getParcelableExtra(KEY_BACK_CARD_DATA);
                        // A single OCRUtils instance decodes both sides in turn.
                        final OCRUtils temOcrUtils = new OCRUtils(1);
                        if (frontCard != null) {
                            temOcrUtils.getIDCardViewData(frontCard, new OCRUtils.IDCardResultCallback() {
                                @Override
                                public void callback(IDCardViewData cardViewData) {
                                    mFrontCardViewData = cardViewData;
                                    if (backCard != null) {
                                        temOcrUtils.getIDCardViewData(backCard, new OCRUtils.IDCardResultCallback() {
                                            @Override
                                            public void callback(IDCardViewData cardViewData) {
                                                mBackCardViewData = cardViewData;
                                                // currentOCRchanne 0 marks a card OCR result. Unless
                                                // the configured channel is 1 or 3,
                                                // updateFieldsFromOcr then parses the validity in
                                                // compact form, for example "20150301-20250301".
                                                identityBean.currentOCRchanne = 0;
                                                updateFieldsFromOcr();
                                            }

                                            @Override
                                            public void fail(int errorCode, final String msg) {
                                                // Failure handling runs on the main thread so the
                                                // dialogs and toasts are created there.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgress();
                                                        // For these status codes the dialog is shown
                                                        // whatever the channel; only its confirm checks for
                                                        // channel 2 before switching to face capture with
                                                        // channel 1.
                                                        if (errorCode == 400 || errorCode == 401 || errorCode == 403 || errorCode == 404 || errorCode == 500) {
                                                            DialogUtil.showDialogOCRTips(IdentityInfoActivity.this, getResources().getString(R.string.ocr_error_tips), getResources().getString(R.string.ocr_error_again), new DialogUtil.OnConfirmListener() {
                                                                @Override
                                                                public void confirm(String txt) {
                                                                    dismissProgress();
                                                                    if (identityBean.getOrcIdCardChannel() == 2) {
                                                                        identityBean.currentOCRchanne = 1;
                                                                        identityBean.setOrcIdCardChannel(1);
                                                                        UIHelper.openFaceOCR(IdentityInfoActivity.this, 0, 0, 1000); //人脸OCR开启id card
                                                                    } else {
                                                                        showToast("渠道异常：" + msg);
                                                                    }
                                                                }
                                                            });
                                                        } else {

                                                            showToast("解析数据失败");
                                                        }
                                                    }
                                                });
                                            }

                                        });
                                    } else {
                                        // With no back card the fields refresh from the front
                                        // alone, and currentOCRchanne keeps its earlier value.
                                        updateFieldsFromOcr();
                                    }
                                }

                                @Override
                                public void fail(int errorCode, final String msg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgress();
                                            if (errorCode == 400 || errorCode == 401 || errorCode == 403 || errorCode == 404 || errorCode == 500) {
                                                // Unlike the back-side failure above, the channel is
                                                // checked before any dialog. Other channels get a
                                                // toast and currentOCRchanne 0.
                                                if (identityBean.getOrcIdCardChannel() == 2) {
                                                    DialogUtil.showDialogOCRTips(IdentityInfoActivity.this, getResources().getString(R.string.ocr_error_tips), getResources().getString(R.string.ocr_error_again), new DialogUtil.OnConfirmListener() {
                                                        @Override
                                                        public void confirm(String txt) {
                                                            dismissProgress();
                                                            identityBean.currentOCRchanne = 1;
                                                            identityBean.setOrcIdCardChannel(1);
                                                            UIHelper.openFaceOCR(IdentityInfoActivity.this, 0, 0, 1000); //人脸OCR开启id card
                                                        }
                                                    });
                                                } else {
                                                    identityBean.currentOCRchanne = 0;
                                                    showToast("渠道异常:" + msg);
                                                }
                                            } else {
                                                // Any other error code counts as a decoding failure
                                                // and leaves the scan to be repeated.
                                                identityBean.currentOCRchanne = 0;
                                                showToast("解析数据失败");
                                            }
                                        }
                                    });
                                }
                            });
                        } else if (backCard != null) {
                            temOcrUtils.getIDCardViewData(backCard, new OCRUtils.IDCardResultCallback() {
                                @Override
                                public void callback(IDCardViewData cardViewData) {
                                    // A back decoded alone updates only the back fields; the front
                                    // view data keeps its earlier value.
                                    mBackCardViewData = cardViewData;
                                    identityBean.currentOCRchanne = 0;
                                    updateFieldsFromOcr();
                                }

                                @Override
                                public void fail(int errorCode, final String msg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgress();
                                            if (errorCode == 400 || errorCode == 401 || errorCode == 403 || errorCode == 404 || errorCode == 500) {
                                                if (identityBean.getOrcIdCardChannel() == 2) {
                                                    DialogUtil.showDialogOCRTips(IdentityInfoActivity.this, getResources().getString(R.string.ocr_error_tips), getResources().getString(R.string.ocr_error_again), new DialogUtil.OnConfirmListener() {
                                                        @Override
                                                        public void confirm(String txt) {
                                                            dismissProgress();
                                                            identityBean.currentOCRchanne = 1;
                                                            identityBean.setOrcIdCardChannel(1);
                                                            UIHelper.openFaceOCR(IdentityInfoActivity.this, 0, 0, 1000); //人脸OCR开启id card
                                                        }
                                                    });
                                                } else {
                                                    identityBean.currentOCRchanne = 0;
                                                    showToast("渠道异常：" + msg);
                                                }
                                            } else {
                                                identityBean.currentOCRchanne = 0;
                                                showToast("解析数据失败");
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logs.logE(e);
                    }
                }
                break;
            case 2:
                // Unlike the camera check in onClick, this dialog has no listener and does not
                // open settings.
                new BelvoriaCommonDialog.Builder(this)
                        .setTitle("提示")
                        .setContent("请到“设置->隐私->相机->”允许“示例应用”想访问您的相机。")
                        .setConfirmText(getString(R.string.known_it))
                        .create().show();

                break;
            case 3:
                showToast("算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误");
                break;
            case 4:
                showToast("扫描失败，请重新扫描");
                break;
            default:
                Toast.makeText(getApplicationContext(), "未知结果", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * OCR 更新 view
     *
     */
    private void updateFieldsFromOcr() {
        // Callers include OCR callbacks, so all updates go through runOnUiThread. The name and ID
        // are written to userIdCardInfo even when two-factor locks the inputs. Locked inputs are
        // overwritten only when the server value is empty, and that unlocks both fields. The
        // progress is dismissed at the end in every case.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFrontCardViewData != null) {
                    if (StringUtil.notEmpty(mFrontCardViewData.getStrName())) {
                        //            使我下一部的按钮置为可用
                        confirmButton.setBackgroundResource(R.drawable.shape_common_green_btn_corner);

                        identityBean.userIdCardInfo.setName(mFrontCardViewData.getStrName());
                        //姓名的解析
                        if (nameInput != null && identityBean.getTwoFactorStatus() != 1) {
                            //更新view ui
                            nameInput.setText(mFrontCardViewData.getStrName());
                            if (StringUtil.notEmpty(nameInput.getText())) {
                                nameInput.requestFocus();
                                nameInput.setSelection(nameInput.getText().length());
                            }
                        } else {
                            // When two-factor is locked but the server holds no name, both fields
                            // are unlocked and filled from the scan so the user can correct them.
                            if (StringUtil.empty(identityBean.getName())) {
                                setInputEnabled(true);
                                nameInput.setText(mFrontCardViewData.getStrName());
                                if (StringUtil.notEmpty(nameInput.getText())) {
                                    nameInput.requestFocus();
                                    nameInput.setSelection(nameInput.getText().length());
                                }
                            }
                        }
                    }

                    //身份证号番位的解析
                    if (StringUtil.notEmpty(mFrontCardViewData.getStrID())) {
                        //            使我下一部的按钮置为可用
                        confirmButton.setBackgroundResource(R.drawable.shape_common_green_btn_corner);
                        identityBean.userIdCardInfo.setIdCard(mFrontCardViewData.getStrID());
                        if (identityInput != null && identityBean.getTwoFactorStatus() != 1) {
                            //更新view ui
                            identityInput.setText(mFrontCardViewData.getStrID());
                        } else {
                            if (StringUtil.empty(identityBean.getIdCard())) {
                                setInputEnabled(true);
                                identityInput.setText(mFrontCardViewData.getStrID());
                                if (StringUtil.notEmpty(identityInput.getText())) {
                                    identityInput.requestFocus();
                                    identityInput.setSelection(identityInput.getText().length());
                                }
                            }


                        }
                    }
                    if (StringUtil.notEmpty(mFrontCardViewData.getStrSex())) {
                        // The sex text maps to codes: "男" gives 1, "女" gives 2, and any other
                        // non-empty text gives 0.
                        if ("男".equals(mFrontCardViewData.getStrSex())) {
                            identityBean.userIdCardInfo.setSex(1);//男
                        } else if ("女".equals(mFrontCardViewData.getStrSex())) {
                            identityBean.userIdCardInfo.setSex(2);//女
                        } else {
                            identityBean.userIdCardInfo.setSex(0);
                        }
                    }
                    if (StringUtil.notEmpty(mFrontCardViewData.getStrNation())) {
                        identityBean.userIdCardInfo.setNation(mFrontCardViewData.getStrNation());
                    }
                    if (StringUtil.notEmpty(mFrontCardViewData.getStrAddress())) {
                        identityBean.userIdCardInfo.setAddress(mFrontCardViewData.getStrAddress());
                    }
                    // The birthday is set only when year, month and day are all non-empty, and is
                    // joined with hyphens, so "1990", "1", "2" give "1990-1-2".
                    if (StringUtil.notEmpty(mFrontCardViewData.getStrYear()) && StringUtil.notEmpty(mFrontCardViewData.getStrMonth()) && StringUtil.notEmpty(mFrontCardViewData.getStrDay())) {
                        identityBean.userIdCardInfo.setBirthday(mFrontCardViewData.getStrYear() + "-" + mFrontCardViewData.getStrMonth() + "-" + mFrontCardViewData.getStrDay());
                    }

                }
                if (mBackCardViewData != null) {

                    if (StringUtil.notEmpty(mBackCardViewData.getStrAuthority())) {
                        identityBean.userIdCardInfo.setSigningAuthority(mBackCardViewData.getStrAuthority());
                    }
                    if (StringUtil.notEmpty(mBackCardViewData.getStrValidity())) {
                        // The validity is split on "-", with part 0 as the start and part 1 as the
                        // end. Dotted input such as "2015.03.01-2025.03.01" is used for channels 1
                        // and 3 or current channel 1; otherwise compact input such as
                        // "20150301-20250301" is expected. Both give "2015-03-01" and
                        // "2025-03-01".
                        if (identityBean.currentOCRchanne == 1
                                || identityBean.getOrcIdCardChannel() == 1
                                || identityBean.getOrcIdCardChannel() == 3) {
                            identityBean.userIdCardInfo.setStartDate(DateUtil.formatStr(mBackCardViewData.getStrValidity().split("-")[0],"yyyy.MM.dd","yyyy-MM-dd"));
                            identityBean.userIdCardInfo.setEndDate(DateUtil.formatStr(mBackCardViewData.getStrValidity().split("-")[1],"yyyy.MM.dd","yyyy-MM-dd"));
                        } else {
                            identityBean.userIdCardInfo.setStartDate(DateUtil.formatStr(mBackCardViewData.getStrValidity().split("-")[0],"yyyyMMdd","yyyy-MM-dd"));
                            identityBean.userIdCardInfo.setEndDate(DateUtil.formatStr(mBackCardViewData.getStrValidity().split("-")[1],"yyyyMMdd","yyyy-MM-dd"));
                        }
                    }
                }

                dismissProgress();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling the remaining tip dialog here keeps it from outliving the activity window.
        super.onDestroy();
        if (tipDialog != null) {
            tipDialog.onCancel();
            tipDialog = null;
        }
    }

    /**
     * Shrinks both card containers to the height-to-width ratio of their 264×156 dp size, so each
     * card's scaled width equals its original height. It then places them side by side with three
     * equal gaps. For a 1080 px screen at density 3 the containers are 792×468 px, scale about
     * 0.591, and space1 = 144, space = 48. The front moves by -96 to x = 48, and the back moves by
     * 420 to x = 564 (48 + 468 + 48). Duration 0 jumps straight to the end state.
     */
    private void playCardAnimation(long duration) {
        // The flag is set up front so the delayed call from onNiWooActivityResult cannot queue a
        // second run.
        this.animationPlayed = true;
        float screenWidth = ScreenUtils.getWindowWidth(this);//屏幕的宽度


        float ocrContainerWidth = ScreenUtils.dp2Px(this, 264);
        float ocrContainerHeight = ScreenUtils.dp2Px(this, 156);
        float ocrContainerScale = ocrContainerHeight / ocrContainerWidth;
        float space1 = (screenWidth - ocrContainerWidth) / 2;
        // The three gaps come from the screen width minus two scaled widths; the scaled width
        // equals ocrContainerHeight.
        float space = (screenWidth - 2 * ocrContainerHeight) / 3;
        float moveToX1Value = -(space1 - space);
        float moveToX2Value = -(screenWidth - ocrContainerWidth) / 2 + (screenWidth - 2 * ocrContainerHeight) * 2 / 3 + ocrContainerHeight;
        // The back card is lifted by 160 dp + 45 dp + 15 sp, which at density 3 with default font
        // scale is 480 + 135 + 45 = 660 px.
        float moveToY2Value = -(ScreenUtils.dp2Px(this, 160) + ScreenUtils.dp2Px(this, 45) + ScreenUtils.sp2px(this, 15));


        // A pivot of (0,0) keeps each card's top-left corner fixed while it scales, so the
        // translations above are measured from that corner.
        frontContainer.setPivotX(0);
        frontContainer.setPivotY(0);
        backContainer.setPivotX(0);
        backContainer.setPivotY(0);

        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(frontContainer, "scaleX", 1f, ocrContainerScale);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(frontContainer, "scaleY", 1f, ocrContainerScale);

        ObjectAnimator objectAnimator11 = ObjectAnimator.ofFloat(frontContainer, "translationX", 0, moveToX1Value);
        ObjectAnimator objectAnimator12 = ObjectAnimator.ofFloat(frontContainer, "translationY", 0, 0);

        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(backContainer, "scaleX", 1f, ocrContainerScale);
        ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(backContainer, "scaleY", 1f, ocrContainerScale);

        //move
        ObjectAnimator objectAnimator21 = ObjectAnimator.ofFloat(backContainer, "translationX", 0, moveToX2Value);
        ObjectAnimator objectAnimator22 = ObjectAnimator.ofFloat(backContainer, "translationY", 0, moveToY2Value);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator1).with(objectAnimator2).with(objectAnimator11).with(objectAnimator12)
                .with(objectAnimator3).with(objectAnimator4).with(objectAnimator21).with(objectAnimator22);
        animatorSet.setDuration(duration);
        animatorSet.start();
        // The next container becomes visible only once the animation ends, so it appears after the
        // cards settle.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                nextContainer.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * inSampleSize 2 halves each dimension, so a 4000×3000 image decodes to 2000×1500, a quarter
     * of the pixels. BitmapFactory returns null for data it cannot decode, and setImageBitmap then
     * clears the image.
     */
    private Bitmap decodeSampledBitmap(byte[] data) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        //压缩了
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return bitmap;

    }

    private void checkLicense() {
        // The license is fetched from the network, so the check runs on a new thread. Only the
        // resulting channel change is posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Manager manager = new Manager(IdentityInfoActivity.this);
                IDCardQualityLicenseManager idcardManager = new IDCardQualityLicenseManager(IdentityInfoActivity.this);
                manager.registerLicenseManager(idcardManager);
                manager.takeLicenseFromNetwork(Util.getUUIDString(IdentityInfoActivity.this));
                // A positive cached-license value counts as success and leaves the channel
                // unchanged.
                if (idcardManager.checkCachedLicense() > 0) {
                    licenseValid = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else {
                    manager.getErrorType();
                    // 授权失败时改用渠道1
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The refusal can come before the 17004 reply; that reply is used then.
                            if (identityBean == null) {
                                return;
                            }
                            // Forcing both the configured and current channel to 1 makes later
                            // card taps open the face capture screen with request 1000.
                            identityBean.setOrcIdCardChannel(1);
                            identityBean.currentOCRchanne = 1;
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Compares a fresh front scan with the server record only when two-factor status is 1 and the
     * scan holds a name and ID and the server holds an ID. A different ID or name shows the
     * wrong-card dialog and returns false. No fresh scan, or an unlocked record, returns true.
     */
    public boolean checkOcrMatch() {
        boolean result = true;
        if (identityBean != null && identityBean.getTwoFactorStatus() == 1) {
            if (mFrontCardViewData != null && StringUtil.notEmpty(mFrontCardViewData.getStrName()) && StringUtil.notEmpty(mFrontCardViewData.getStrID()) && StringUtil.notEmpty(identityBean.getIdCard())) {
                if (!mFrontCardViewData.getStrID().equals(identityBean.getIdCard()) || !mFrontCardViewData.getStrName().equals(identityBean.getName())) {
                    new BelvoriaCommonDialog.Builder(IdentityInfoActivity.this)
                            .setContent("证件不符，请拍摄本人身份证件")
                            .setConfirmText(getString(R.string.common_confirm))
                            .create().show();
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Checks run in order and the first failure shows its toast and returns false. OCR status 0
     * needs this screen's scans and Base64 images for both sides. Status 1 needs the stored URL
     * and photo id of each side. Then both sides' model fields must be filled, and finally the
     * typed name and ID must pass their format checks.
     */
    private boolean validateIdentityInfo() {
        if (identityBean.getOcrStatus() == 0) {
            if (mFrontCardViewData == null || identityBean.frontPhotoOCRBase64 == null) {
                showToast("请扫描身份证正面");
                return false;
            } else if (mBackCardViewData == null || identityBean.backPhotoOCRBase64 == null) {
                showToast("请扫描身份证反面");
                return false;
            }

        }

        // This branch checks only the stored URLs and ids; a fresh scan on this screen does not
        // meet it.
        if (identityBean.getOcrStatus() == 1) {//ocr需要完善上传的图片路径的校验
            if (StringUtil.empty(identityBean.getFrontPhotoUrl()) || StringUtil.empty(identityBean.getFrontPhotoId())) {
                showToast("请重新扫描身份证正面");
                return false;
            } else if (StringUtil.empty(identityBean.getBackPhotoUrl()) || StringUtil.empty(identityBean.getBackPhotoId())) {
                showToast("请重新扫描身份证反面");
                return false;
            }
        }

        if (StringUtil.empty(identityBean.userIdCardInfo.getIdCard()) || StringUtil.empty(identityBean.userIdCardInfo.getName()) ||
                StringUtil.empty(identityBean.userIdCardInfo.getSex())) {
            showToast("请扫描身份证正面");
            return false;
        } else if (StringUtil.empty(identityBean.userIdCardInfo.getStartDate()) || StringUtil.empty(identityBean.userIdCardInfo.getEndDate()) ||
                StringUtil.empty(identityBean.userIdCardInfo.getSigningAuthority())) {
            showToast("请扫描身份证反面");
            return false;
        }


        if (StringUtil.empty(nameInput.getText())) {
            showToast("请输入姓名");
            return false;
        } else {
            // Only an unlocked record copies the typed name into the model, so manual edits get
            // posted; a locked record keeps the OCR or server value.
            if (identityBean.getTwoFactorStatus() == 0) {
                identityBean.userIdCardInfo.setName(nameInput.getText().toString());
            }
            // The typed name must pass isChineseName whether or not two-factor is locked.
            if (!Utils.isChineseName(nameInput.getText().toString())) {
                showToast("您输入的姓名格式有误，请重新输入！");
                return false;
            }
        }

        if (StringUtil.empty(identityInput.getText())) {
            showToast("请输入身份证");
            return false;
        } else {
            if (identityBean.getTwoFactorStatus() == 0) {
                identityBean.userIdCardInfo.setIdCard(identityInput.getText().toString());
            }
            // A non-empty string from IDCardValidate counts as a failure.
            if (StringUtil.notEmpty(Utils.IDCardValidate(identityInput.getText().toString()))) {
                showToast("您输入的身份证号格式错误，请核对后重新输入！");
                return false;
            }
        }
        return true;
    }

    public void startLiveness() {
        // The current channel is used, not the configured one, so a switch made by an OCR failure
        // or the license check carries into liveness.
        int orcIdCardChannel = identityBean.currentOCRchanne;
        LivenessManager.navigateByStatus(IdentityInfoActivity.this, orcIdCardChannel, identityBean.getPortraitStatus());
    }

    @Override
    public int[] registerReceiveCmdId() {
        // onHandCommand acts on 9009 and 9010 itself; 111 is left to the superclass.
        return new int[]{
                111, 9009, 9010
        };
    }

    @Override
    public void onHandCommand(int cmd, Object data) {
        super.onHandCommand(cmd, data);
        switch (cmd) {
            case 9009:
                // Any sender of 9009, including this activity's own finish(), triggers a reload
                // unless the screen is finishing.
                if (!finishing) {
                    this.mUserDataController.getUserIdentity();
                }
                break;
            case 9010:
                // Command 9010 closes this screen through finish(), which in turn sends 9009.
                finish();
                break;
        }
    }

    /**
     * Sends one click event with this screen's category, label and page strings, the clicked
     * action's string and the value 0.
     */
    private void trackClick(int stringId) {
        OnLineApplication.getPointingControl()
                .trackEvent(
                        OnLineApplication.getContext().getString(R.string.pd_category_4_5_4_new),
                        getString(R.string.pd_label_fast_loan_id_card),
                        OnLineApplication.getContext().getString(stringId), OnLineApplication.getContext().getString(R.string.pd_page_fast_loan_id_card), 0);
    }

    @Override
    protected String getPointingPageNo() {
        // Returns the same page string that trackClick attaches to its events.
        return getString(R.string.pd_page_fast_loan_id_card);
    }
}
