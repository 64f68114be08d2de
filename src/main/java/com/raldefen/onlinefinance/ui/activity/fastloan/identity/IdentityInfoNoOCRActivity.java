/*
 * Lets the user supply three identity-card photos (front, back, and holding the card), shows any
 * that are already on the server, and submits them. onCreate reads a UserIdentityBean from the
 * launching intent and also asks the controller for a fresh one; initView draws the stored photos
 * and copies their ids into identityPic. Tapping a photo opens either a viewer or the
 * picture-action view, whose onPicSelected starts the system camera or the in-app ID camera; the
 * result handler stores a Base64 string for that side in identityPic. The confirm button posts
 * identityPic once every side has a server URL or a local photo, and the reply to that post
 * finishes the screen.
 */
package com.raldefen.onlinefinance.ui.activity.fastloan.identity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.bean_cg.userdata.IdentityPicBean;
import com.raldefen.onlinefinance.bean_cg.userdata.UserIdentityBean;
import com.raldefen.onlinefinance.cache.ImageDiskCache;
import com.raldefen.onlinefinance.controller_cg.UserDataController;
import com.raldefen.onlinefinance.liveness.LivenessManager;
import com.raldefen.onlinefinance.ui.MyImageDeleteActivity_cg;
import com.raldefen.onlinefinance.ui.activity.auth.IdCardCameraActivity;
import com.raldefen.onlinefinance.util.FileUtil;
import com.raldefen.onlinefinance.util.PictureLoader;
import com.raldefen.onlinefinance.util.PictureUtils;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.view.ChoseIDPicActionView;
import com.raldefen.onlinefinance.view.dialog_cg.BelvoriaCommonDialog;
import com.raldefen.onlinefinance.view.dialog_cg.ConfirmClickListener;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

@ELayout(Layout = R.layout.activity_identity_info_no_ocr_cg)
public class IdentityInfoNoOCRActivity extends BelvoRiaBaseActivity implements View.OnClickListener, View.OnTouchListener,
        ChoseIDPicActionView.OnPicTypeListener {

    /**
     * Intent extra key for the serialized UserIdentityBean. onCreate reads it and the value may be
     * absent, in which case userIdentity stays null until the controller's reply arrives.
     */
    public static final String EXTRA_USER_IDENTITY_INFO = "DATA_USERIDENTITY_INFO";

    /**
     * Path of the photo file for the current capture. startSystemCamera sets it before launching,
     * and the ID-camera result replaces it with the path that camera returns, so the result
     * handler always reads the path of the latest capture.
     */
    private String photoPath;
    /**
     * The two request codes let onNiWooActivityResult tell a system-camera result from an in-app
     * ID-camera result.
     */
    private static final int REQUEST_SYSTEM_CAMERA = 501;
    private static final int REQUEST_ID_CARD_CAMERA = 502;
    @EWidget(id = R.id.content)
    private LinearLayout contentLayout;
    @EWidget(id = R.id.identity_input)
    private EditText identityInput;
    @EWidget(id = R.id.ocr_confirm_button)
    private Button confirmButton;
    @EWidget(id = R.id.name_input)
    private EditText nameInput;
    /**
     * Set only when an ID-camera result arrives in landscape, and cleared at the start of every
     * activity result.
     */
    private boolean cameraRetryPending = false;
    private boolean photoFlag = false;

    private ChoseIDPicActionView picActionView;
    private UserIdentityBean userIdentity;
    private UserDataController mUserDataController;
    /**
     * Accumulates what will be posted: server photo ids copied in by initView and Base64 photo
     * strings set by the camera result handler, one slot per side.
     */
    private IdentityPicBean identityPic;
    private PictureLoader pictureLoader;
    /**
     * Side being captured (0 front, 1 back, 2 hand-held), as chosen in onPicSelected. It is stored
     * in a field because the camera result comes back later in a separate callback that must know
     * which slot to fill.
     */
    private int photoType;

    @EWidget(id = R.id.imgPicFront)
    private ImageView frontImageView;// 正面
    @EWidget(id = R.id.imgPicBack)
    private ImageView backImageView;// 反面
    @EWidget(id = R.id.imgPicTack)
    private ImageView handImageView;// 手持
    @EWidget(id = R.id.identity_front_img_take)
    private ImageView frontTakeImageView;// 正面
    @EWidget(id = R.id.identity_back_img_take)
    private ImageView backTakeImageView;// 反面
    @EWidget(id = R.id.identity_hand_img_take)
    private ImageView handTakeImageView;// 手持
    @EWidget(id = R.id.identity_images_container)
    private View imagesContainer;
    /**
     * Stored photos in the order front, back, hand, but only the sides that have a URL. It is
     * passed to the image viewer, so its indexes are the viewer positions that indexOfPicture
     * computes.
     */
    private ArrayList<PictureInfo> pictureInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller needs the mediator name so that its replies come back to onHandBack and
        // onException on this activity.
        mUserDataController = new UserDataController(getMediatorName());
        userIdentity = (UserIdentityBean) getIntent().getSerializableExtra(EXTRA_USER_IDENTITY_INFO);
        identityPic = new IdentityPicBean();
        // The image container is forced visible in code, whatever the layout default is.
        imagesContainer.setVisibility(View.VISIBLE);

        confirmButton.setText("确定");
        confirmButton.setOnClickListener(this);
        frontImageView.setOnClickListener(this);
        frontTakeImageView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        backTakeImageView.setOnClickListener(this);
        handImageView.setOnClickListener(this);
        // pictureLoader must exist before initView runs, because initView loads the server photos
        // through it.
        pictureLoader = new PictureLoader(R.drawable.transparent);
        initView();
        if (cameraRetryPending && !TextUtils.isEmpty(photoPath)) {
            cameraRetryPending = false;
        }
        handTakeImageView.setOnClickListener(this);
        picActionView = new ChoseIDPicActionView(this);
        picActionView.setOnItemListener(this);
        // Requests fresh identity data even when an extra was supplied. The reply arrives in
        // onHandBack, replaces userIdentity and redraws the photos.
        mUserDataController.getUserIdentity();
    }

    /**
     * Rebuilds pictureInfoList from userIdentity. It clears the list first, so calling it again
     * after a server refresh does not add duplicate entries. With a null userIdentity it only
     * clears the list.
     */
    private void initView() {
        pictureInfoList.clear();
        if (userIdentity != null) {
            // Each side is handled the same way. A non-empty URL adds a viewer entry, displays the
            // image and copies the photo id into identityPic, so a submission without a new
            // capture still carries the existing photo id for that side.
            if (StringUtil.notEmpty(userIdentity.getFrontPhotoUrl())) {
                PictureInfo picture = new PictureInfo();
                picture.setFileID(userIdentity.getFrontPhotoId());
                picture.setPicServiceUrl(userIdentity.getFrontPhotoUrl());
                picture.setPicUrl(userIdentity.getFrontPhotoUrl());
                pictureInfoList.add(picture);
                pictureLoader.displayImage(userIdentity.getFrontPhotoUrl(), frontImageView);
                identityPic.frontPhotoId = userIdentity.getFrontPhotoId();
            }
            if (StringUtil.notEmpty(userIdentity.getBackPhotoUrl())) {
                PictureInfo picture = new PictureInfo();
                picture.setFileID(userIdentity.getBackPhotoId());
                picture.setPicServiceUrl(userIdentity.getBackPhotoUrl());
                picture.setPicUrl(userIdentity.getBackPhotoUrl());
                pictureInfoList.add(picture);
                pictureLoader.displayImage(userIdentity.getBackPhotoUrl(), backImageView);
                identityPic.backPhotoId = userIdentity.getBackPhotoId();
            }
            if (StringUtil.notEmpty(userIdentity.getHandPhotoUrl())) {
                PictureInfo picture = new PictureInfo();
                picture.setFileID(userIdentity.getHandPhotoId());
                picture.setPicServiceUrl(userIdentity.getHandPhotoUrl());
                picture.setPicUrl(userIdentity.getHandPhotoUrl());
                pictureInfoList.add(picture);
                pictureLoader.displayImage(userIdentity.getHandPhotoUrl(), handImageView);
                identityPic.handPhotoId = userIdentity.getHandPhotoId();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The front and back cases share one pattern and the hand case a simpler one. Each case
        // first logs a tracking event, then checks that the camera can be used before anything
        // else.
        switch (v.getId()) {
        case R.id.identity_front_img_take:
        case R.id.imgPicFront:
            trackPointingClick(R.string.pd_click_idc_exception_take_front);
            if (Utils.cameraIsCanUse()) {
                // A server photo is shown read-only in the viewer only when both the two-factor
                // status and the OCR status equal 1. Otherwise the action view opens with the
                // retake flag, because a photo already exists.
                if (userIdentity != null && StringUtil.notEmpty(userIdentity.getFrontPhotoUrl())) {
                    if (userIdentity.getTwoFactorStatus() == 1 && userIdentity.getOcrStatus() == 1) {
                        showToast("身份证照已上传");
                        Intent intent = new Intent(getApplicationContext(), MyImageDeleteActivity_cg.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("DATA_PIC_INFO", pictureInfoList);
                        // Opens the viewer at the front photo's index in pictureInfoList. For
                        // example, if only front and back are stored, the front id maps to
                        // position 0.
                        bundle.putInt("position", indexOfPicture(pictureInfoList, userIdentity.getFrontPhotoId()));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        picActionView.showAt(contentLayout, 0, true);
                    }

                } else if (identityPic != null && StringUtil.notEmpty(identityPic.frontPhotoByte)) {
                    picActionView.showAt(contentLayout, 0, true);
                } else {
                    picActionView.show(contentLayout, 0);
                }

            } else {
                // Shown when the camera check fails. Confirming opens the system settings screen
                // through the generic settings action, so the user can grant the camera permission
                // there.
                new BelvoriaCommonDialog.Builder(this).setTitle("无权限访问相机权限").setContent("请到“设置页面”，允许“示例应用”访问您的相机。")
                        .setConfirmText(getString(R.string.known_it))
                        .setListener(new ConfirmClickListener() {
                            @Override
                            public void onConfirmBtnClick() {
                                super.onConfirmBtnClick();
                                // 跳转到系统设置的页面
                                Intent intent = new Intent();
                                intent.setAction("android.settings.SETTINGS");
                                IdentityInfoNoOCRActivity.this.context.startActivity(intent);
                            }
                        }).create().show();
            }
            break;
        case R.id.identity_back_img_take:
        case R.id.imgPicBack:
            trackPointingClick(R.string.pd_click_idc_exception_take_back);
            if (Utils.cameraIsCanUse()) {
                // Same flow as the front side, for slot 1 and the back photo's id.
                if (userIdentity != null && StringUtil.notEmpty(userIdentity.getBackPhotoUrl())) {
                    if (userIdentity.getTwoFactorStatus() == 1 && userIdentity.getOcrStatus() == 1) {
                        showToast("身份证照已上传");
                        Intent intent = new Intent(getApplicationContext(), MyImageDeleteActivity_cg.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("DATA_PIC_INFO", pictureInfoList);
                        bundle.putInt("position", indexOfPicture(pictureInfoList, userIdentity.getBackPhotoId()));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        picActionView.showAt(contentLayout, 1, true);
                    }

                } else if (identityPic != null && StringUtil.notEmpty(identityPic.backPhotoByte)) {
                    picActionView.showAt(contentLayout, 1, true);
                } else {
                    picActionView.show(contentLayout, 1);
                }

            } else {
                new BelvoriaCommonDialog.Builder(this).setTitle("无权限访问相机权限").setContent("请到“设置页面”，允许“示例应用”访问您的相机。")
                        .setConfirmText(getString(R.string.known_it))
                        .setListener(new ConfirmClickListener() {
                            @Override
                            public void onConfirmBtnClick() {
                                super.onConfirmBtnClick();
                                // 跳转到系统设置的页面
                                Intent intent = new Intent();
                                intent.setAction("android.settings.SETTINGS");
                                IdentityInfoNoOCRActivity.this.context.startActivity(intent);
                            }
                        }).create().show();
            }
            break;
        case R.id.imgPicTack:
        case R.id.identity_hand_img_take:
            trackPointingClick(R.string.pd_click_idc_exception_take_hand);
            if (Utils.cameraIsCanUse()) {
                // The hand-held side has no read-only viewer path. Either a local capture or a
                // server URL opens the retake form, and otherwise the plain form opens.
                if ((identityPic != null && StringUtil.notEmpty(identityPic.handPhotoByte))
                        || (userIdentity != null && StringUtil.notEmpty(userIdentity.getHandPhotoUrl()))) {
                    picActionView.showAt(contentLayout, 2, true);
                } else {
                    picActionView.show(contentLayout, 2);
                }
            } else {
                new BelvoriaCommonDialog.Builder(this).setTitle("无权限访问相机权限").setContent("请到“设置页面”，允许“示例应用”访问您的相机。")
                        .setConfirmText(getString(R.string.known_it))
                        .setListener(new ConfirmClickListener() {
                            @Override
                            public void onConfirmBtnClick() {
                                super.onConfirmBtnClick();
                                // 跳转到系统设置的页面
                                Intent intent = new Intent();
                                intent.setAction("android.settings.SETTINGS");
                                IdentityInfoNoOCRActivity.this.context.startActivity(intent);
                            }
                        }).create().show();
            }
            break;
        case R.id.ocr_confirm_button:
            trackPointingClick(R.string.pd_click_idc_exception_keep);
            // Each side passes if it has either a server URL or a local Base64 string. The sides
            // are checked in the order front, back, hand, and only the first missing one is
            // reported, so the user fixes them one at a time.
            if ((userIdentity == null || TextUtils.isEmpty(userIdentity.getFrontPhotoUrl()))
                    && TextUtils.isEmpty(identityPic.frontPhotoByte)) {
                showToast("请拍摄身份证正面照");
            } else if ((userIdentity == null || TextUtils.isEmpty(userIdentity.getBackPhotoUrl()))
                    && TextUtils.isEmpty(identityPic.backPhotoByte)) {
                showToast("请拍摄身份证背面照");
            } else if ((userIdentity == null || TextUtils.isEmpty(userIdentity.getHandPhotoUrl()))
                    && TextUtils.isEmpty(identityPic.handPhotoByte)) {
                showToast("请拍摄手持身份证正面照");
            } else {
                // The progress dialog stays up until onHandBack or onException dismisses it.
                showProgress("正在提交，请稍后...");
                mUserDataController.postIdentityPic(identityPic);
            }
            break;
        }
    }

    private void startSystemCamera(int photoType) {
        // The file name comes from the current time in milliseconds, which gives each capture its
        // own file in the disk-cache directory.
        photoPath = new ImageDiskCache(this).getFileDir(System.currentTimeMillis() + ".jpg");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (FileUtil.checkMakeDirs(IdentityInfoNoOCRActivity.this)) {
            // The output location is attached only when the directories can be created. Without
            // it, the result handler falls back to reading the image from the returned intent.
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + photoPath));
        }
        // Only the hand-held photo, slot 2, asks the camera app for a particular facing.
        if (photoType == 2) {
            camera.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
        startActivityForResult(camera, REQUEST_SYSTEM_CAMERA);
    }

    private void startIdCardCamera(boolean isHandHeld) {
        Intent intent = new Intent(this, IdCardCameraActivity.class);
        // isHandHeld is passed under the extra key that IdCardCameraActivity reads, so it can
        // choose the front-side or hand-held mode.
        intent.putExtra("isShouChi", isHandHeld);
        startActivityForResult(intent, REQUEST_ID_CARD_CAMERA);
    }

    /**
     * Checks whether any activity resolves ACTION_IMAGE_CAPTURE. onPicSelected uses the answer to
     * choose between the system camera and the in-app camera.
     */
    private boolean hasCameraApp() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return resInfos.size() > 0;
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // Cleared on every result, so a landscape flag from an earlier ID-camera result does not
        // carry over.
        cameraRetryPending = false;
        // Results with any other code, or cancelled captures, fall through and change nothing.
        if (requestCode == REQUEST_SYSTEM_CAMERA && resultCode == Activity.RESULT_OK) {
            // 拍照后的处理
            if (!TextUtils.isEmpty(photoPath)) {
                Bitmap photo = null;
                try {
                    // Decoding from the file is tried first and any exception is only logged. A
                    // null result then falls back to a bitmap taken from the result intent, and
                    // only if both fail does the user see the failure toast.
                    photo = PictureUtils.getBitmapByFilePath(photoPath);
                } catch (Exception e) {
                    Logs.logE(e);
                    e.printStackTrace();
                }
                if (photo == null) {
                    photo = FileUtil.getBitmapByIntent(data);
                }
                if (photo == null) {
                    showToast("拍摄图片失败");
                } else {
                    // The Base64 string follows the same source as the preview. The file is
                    // decoded again here: if it fails, the string is built from the intent,
                    // otherwise from the file at photoPath.
                    switch (photoType) {
                    case 0:
                        if (PictureUtils.getBitmapByFilePath(photoPath) == null) {
                            identityPic.frontPhotoByte = PictureUtils.getBase64ByIntent(data);
                        } else {
                            identityPic.frontPhotoByte = PictureUtils.bitmapToBase64String(photoPath);
                        }
                        frontImageView.setImageBitmap(photo);
                        break;
                    case 1:
                        backImageView.setImageBitmap(photo);
                        if (PictureUtils.getBitmapByFilePath(photoPath) == null) {
                            identityPic.backPhotoByte = PictureUtils.getBase64ByIntent(data);
                        } else {
                            identityPic.backPhotoByte = PictureUtils.bitmapToBase64String(photoPath);
                        }
                        break;
                    case 2:
                        // Only the hand-held preview is scaled to the view's measured width and
                        // height before display. The front and back previews use the full bitmap.
                        Bitmap bitmap = PictureUtils.zoomImg(photo, handImageView.getMeasuredWidth(),
                                handImageView.getMeasuredHeight());
                        handImageView.setImageBitmap(bitmap);
                        if (PictureUtils.getBitmapByFilePath(photoPath) == null) {
                            identityPic.handPhotoByte = PictureUtils.getBase64ByIntent(data);
                        } else {
                            identityPic.handPhotoByte = PictureUtils.bitmapToBase64String(photoPath);
                        }
                        break;

                    default:
                        break;
                    }

                }
            } else {
                showToast("获取图片失败");
            }
        } else if (requestCode == REQUEST_ID_CARD_CAMERA && resultCode == Activity.RESULT_OK) {
            // A result arriving while the screen is in landscape sets cameraRetryPending and is
            // still processed; the next camera result clears the flag again.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                cameraRetryPending = true;
            }
            // The ID camera reports the saved file under the extra key "cameraPath", which
            // replaces photoPath. The handling after this matches the system-camera branch.
            photoPath = data.getStringExtra("cameraPath");
            if (!TextUtils.isEmpty(photoPath)) {
                Bitmap photo = null;
                try {
                    photo = PictureUtils.getBitmapByFilePath(photoPath);
                } catch (Exception e) {
                    Logs.logE(e);
                    e.printStackTrace();
                }
                if (photo == null) {
                    photo = FileUtil.getBitmapByIntent(data);
                }

                if (photo == null) {
                    showToast("拍摄图片失败");
                } else {
                    switch (photoType) {
                    case 0:
                        if (PictureUtils.getBitmapByFilePath(photoPath) == null) {
                            identityPic.frontPhotoByte = PictureUtils.getBase64ByIntent(data);
                        } else {
                            identityPic.frontPhotoByte = PictureUtils.bitmapToBase64String(photoPath);
                        }
                        frontImageView.setImageBitmap(photo);
                        break;
                    case 1:
                        backImageView.setImageBitmap(photo);
                        if (PictureUtils.getBitmapByFilePath(photoPath) == null) {
                            identityPic.backPhotoByte = PictureUtils.getBase64ByIntent(data);
                        } else {
                            identityPic.backPhotoByte = PictureUtils.bitmapToBase64String(photoPath);
                        }
                        break;
                    case 2:
                        Bitmap bitmap = PictureUtils.zoomImg(photo, handImageView.getMeasuredWidth(),
                                handImageView.getMeasuredHeight());
                        handImageView.setImageBitmap(bitmap);
                        if (PictureUtils.getBitmapByFilePath(photoPath) == null) {
                            identityPic.handPhotoByte = PictureUtils.getBase64ByIntent(data);
                        } else {
                            identityPic.handPhotoByte = PictureUtils.bitmapToBase64String(photoPath);
                        }
                        break;

                    default:
                        break;
                    }

                }
            } else {
                showToast("获取图片失败");
            }
        }
    }

    @Override
    public void finish() {
        // Sends command 9009 through the command facade before the activity closes.
        ICommand command = new ICommand(9009);
        Facede.getInstance().sendCommand(command);
        super.finish();
        Bundle bundle = getIntent().getExtras();
        // overridePendingTransition is called after super.finish so that the fade and scale
        // animation applies to this exit. It runs only when the launching extras ask for it.
        if (bundle.getBoolean("NeedAnimation", false)) {
            overridePendingTransition(R.anim.fade_in, R.anim.activity_out_scale_1);
        }
    }

    @Override
    public void onHandBack(Object response, int requestId) {
        super.onHandBack(response, requestId);
        dismissProgress();
        // A reply to the photo upload sends command 9010 and closes the screen.
        if (requestId == UserDataController.REQ_IDENTITY_PIC_INFO) {
            sendCommand(new ICommand(9010));
            finish();
        } else if (requestId == UserDataController.REQ_USER_IDENTITY_INFO && response != null
                && response instanceof UserIdentityBean) {
            // A fresh identity reply replaces userIdentity. initView is posted to the UI thread
            // because it touches views.
            userIdentity = (UserIdentityBean) response;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initView();
                }

            });
        }
    }

    @Override
    public void onException(int errType, int errCode, String eventId, final String errmsg, String errMessage) {
        dismissProgress();
        // Uses the server's message when it has one. Otherwise it shows a generic prefix followed
        // by the second error text.
        if (TextUtils.isEmpty(errmsg)) {
            showToast("未知原因:" + errMessage);
            return;
        }
        showToast(errmsg);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    private void trackPointingClick(int clickName) {
        // Each tracked click uses the same category, label and page strings with a value of 0, and
        // only the click name varies.
        OnLineApplication.getPointingControl().trackEvent(getString(R.string.pd_category_4_5_4_new),
        		getString(R.string.pd_label_fast_loan_id_card),
        		getString(clickName),
        		getString(R.string.pd_page_fast_loan_id_exception_ocr), 0);
    }

    @Override
    protected String getPointingPageNo() {
        // Returns the same page string that trackPointingClick sends with each event.
        return getString(R.string.pd_page_fast_loan_id_exception_ocr);
    }

    @Override
    public void onPicSelected(int photoType) {
        // The side is saved before the camera starts, because the result callback reads it from
        // the field.
        this.photoType = photoType;
        if (hasCameraApp()) {
            // If the system camera cannot be started, the in-app ID camera is used instead.
            // Hand-held mode is turned on only for slot 2.
            try {
                startSystemCamera(photoType);
            } catch (Exception e) {
                if (photoType == 0 || photoType == 1) {
                    // 打开我们的自定义相机
                    startIdCardCamera(false);
                } else {
                    startIdCardCamera(true);
                }
            }
        } else {
            if (photoType == 0 || photoType == 1) {
                // 打开我们的自定义相机
                startIdCardCamera(false);
            } else {
                startIdCardCamera(true);
            }
        }
    }

    /**
     * Returns the position of the first entry whose file id equals id. If id is empty or no entry
     * matches, it returns 0. For example, with entries [back, hand], the back id gives 0 and the
     * hand id gives 1.
     */
    public static int indexOfPicture(ArrayList<PictureInfo> list, String id) {
        int result = 0;
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < list.size(); i++) {
                if (!StringUtil.isEmpty(id) && list.get(i) != null && id.equals(list.get(i).getFileID())) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 人脸识别
     */
    public void startLiveness() {
        // Needs userIdentity to be non-null. It passes the ID-card channel and the portrait status
        // so that LivenessManager can choose where to go.
        LivenessManager.navigateByStatus(this, userIdentity.getOrcIdCardChannel(), userIdentity.getPortraitStatus());
    }

    @Override
    public int[] registerReceiveCmdId() {
        // Subscribes to commands 111 and 9009, which onHandCommand handles.
        return new int[] { 111, 9009 };
    }

    @Override
    public void onHandCommand(int commandID, Object obj) {
        super.onHandCommand(commandID, obj);
        // Command 111 closes the screen, and command 9009 requests fresh identity data, which
        // comes back through onHandBack.
        if (commandID == 111) {
            finish();
        } else if (commandID == 9009) {
            mUserDataController.getUserIdentity();
        }
    }
}
