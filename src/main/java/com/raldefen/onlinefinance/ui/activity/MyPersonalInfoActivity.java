/*
 * Shows and edits the signed-in user's profile: avatar, nickname, account code, signature, gender,
 * deposit state and third-party bindings. Each onResume calls loadData, which sends two requests
 * through UserBasicController. Their replies come back asynchronously in onHandBack, keyed by
 * request code: 16004 fills the views and sets userInfo, and 16016 toggles the binding label. Row
 * clicks in onClick open sub-screens or the avatar picker, and their results return through
 * onNiWooActivityResult. A new avatar goes from a preset, the camera or the gallery, through Crop,
 * to base64Image and uploadHeadImage; the reply is then stored in preferences and in the user
 * caches. userInfo stays null until the first 16004 reply, so QR and deposit clicks do nothing
 * before then.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean;
import com.raldefen.onlinefinance.cache.ImageDiskCache;
import com.raldefen.onlinefinance.controller_cg.UserBasicController;
import com.raldefen.onlinefinance.im.controller.cache.UserSaveUtils;
import com.raldefen.onlinefinance.im.model.QrCodeMd;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.ui.activity.login.MyBindThirdPlamListActivity;
import com.raldefen.onlinefinance.ui.adapter.AvatarGridAdapter;
import com.raldefen.onlinefinance.util.DepositUtil;
import com.raldefen.onlinefinance.util.FileUtil;
import com.raldefen.onlinefinance.util.PictureLoader;
import com.raldefen.onlinefinance.util.UIUtil;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.ScrollViewGridView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.dialog.ContentDialog;
import com.belvoria.dialog.view.ViewItem;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.util.UniqueStrCreator;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：我的 个人信息界面
 */
public class MyPersonalInfoActivity extends BelvoRiaBaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult. onNiWooActivityResult matches them only when the
     * result is RESULT_OK; the nickname and signature clicks send 3 and 4.
     */
    private static final int REQUEST_FIRST = 1;
    private static final int REQUEST_AREA = 2;
    private static final int REQUEST_NICKNAME = 3;
    private static final int REQUEST_SIGNATURE = 4;
    private static final int REQUEST_FIFTH = 5;
    private static final int REQUEST_SIXTH = 6;
    /**
     * Name of the private SharedPreferences file in which the avatar URL returned by the server is
     * written under the key "headimage".
     */
    private static final String HEAD_IMAGE_PREF = "user_headImage";
    /**
     * Camera and gallery request codes. They share one switch with Crop.REQUEST_CROP, and switch
     * labels must be distinct constants, so they can never collide with it.
     */
    private static final int REQUEST_TAKE_PHOTO = 808;
    private static final int REQUEST_GALLERY = 806;
    // 头像
    private View avatarLayout;// 头像布局
    private View nameLayout;// 姓名布局
    private View accountLayout;// 账户布局
    private View districtLayout;// 用户所在地布局
    private View signatureLayout;// 个性签名布局
    private CircleImageView avatarImage;
    private TitleView mTitleView;
    private Button backButton;
    private TextView nameText;// 姓名
    private TextView accountText; // 帐户
    private TextView districtText;//用户所在地
    private TextView signatureText;//个性签名内容显示
    private TextView sexText;//性别
    private View qrLayout;// 二维码布局
    private View accountRelevanceLayout;// 账户关联布局
    private PictureLoader avatarLoader;
    private String signatureValue;//个性签名信息
    private RelativeLayout sexLayout;

    /**
     * The last request code that came back with RESULT_OK. It is read only by the 515 branch of
     * onHandBack.
     */
    private int mRequestCode;
    // 保存头像地址
    private SharedPreferences preferences;
    private SharedPreferences.Editor headImagePrefEditor;
    // 头像uri （头像）
    private String imageUrl;

    private TextView depositText;
    private RelativeLayout depositLayout;

    private RelativeLayout companyDocumentLayout;
    private RelativeLayout companyIntroduceLayout;
    private RelativeLayout companyAreaLayout;
    private TextView nameShowText;// 姓名
    private TextView avatarShowText;// 头像
    private TextView qrShowText;// 二维码

    // 公司简介
    private TextView introduceText;

    /**
     * The encoded avatar that uploadHeadImage sends. The crop, camera and gallery branches set it
     * just before they call the upload.
     */
    private String base64Image;// 头像base64

    /**
     * Set by takePhoto and read back when REQUEST_TAKE_PHOTO returns, so the camera result can be
     * cropped from that same file.
     */
    private String cameraImagePath;//拍照后图片地址

    // 地区的省,市
    private String province = "", city = "";

    private TextView areaText;

    /**
     * Replaced on every showPhotoDialog call; the click handlers inside AvatarPickerDialog dismiss
     * whichever dialog this field holds.
     */
    private ContentDialog photoDialog;

    /**
     * Created in onCreate with the default avatar drawable as the loading and failure image. The
     * 542 reply replaces it with a loader built from the application context.
     */
    private FinalBitmap finalBitmap;
    private BitmapDisplayConfig displayConfig;

    private UserBasicController userController;

    private int pendingCode;

    /**
     * Stays null until onHandBack receives a non-null 16004 reply. The QR and deposit clicks check
     * for null and return early.
     */
    UserBasicInfoResponseBean userInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_personal_info_layout);
        userController = new UserBasicController(mediatorName);
        // The editor is created once here and reused by both avatar reply branches; each write
        // there calls commit.
        preferences = getSharedPreferences(HEAD_IMAGE_PREF, MODE_PRIVATE);
        headImagePrefEditor = preferences.edit();
        avatarLoader = new PictureLoader(R.drawable.avater);
        initViews();
        // The loader is built in onCreate, which runs before onResume calls loadData, so the 16004
        // handler can always display the avatar with displayConfig.
        finalBitmap = FinalBitmap.create(this);
        displayConfig = finalBitmap.loadDefautConfig();
        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        displayConfig.setLoadingBitmapRes(R.drawable.avater);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back to the front, so changes made in sub-screens
        // such as the nickname editor or the bindings list appear on return.
        loadData();
    }

    private void loadData() {
        // One progress indicator covers both requests. onHandBack dismisses it at the start of
        // every reply, so the first reply to arrive closes it.
        showProgress(null);
        userController.getBasicInfo();
        userController.getThirdBindList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        avatarLayout = findViewById(R.id.rlyAvatar);
        nameLayout = findViewById(R.id.rlyName);
        accountLayout = findViewById(R.id.rlyAccount);
        signatureLayout = findViewById(R.id.rlySignature);
        districtLayout = findViewById(R.id.rlyDistrict);
        nameText = (TextView) findViewById(R.id.tvName);
        mTitleView = (TitleView) findViewById(R.id.titleView);
        // The back button lives inside the title view, so it is looked up there rather than in the
        // activity root.
        backButton = (Button) mTitleView.findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        accountText = (TextView) findViewById(R.id.tvAccount);
        districtText = (TextView) findViewById(R.id.tv_my_district);
        signatureText = (TextView) findViewById(R.id.tv_my_signature);
        sexText = (TextView) findViewById(R.id.tv_my_sex);
        avatarImage = (CircleImageView) findViewById(R.id.iv_my_avatar);
        qrLayout = findViewById(R.id.rlyQr);
        accountRelevanceLayout = findViewById(R.id.rlAccountRelevance);
        avatarLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        districtLayout.setOnClickListener(this);
        qrLayout.setOnClickListener(this);
        accountRelevanceLayout.setOnClickListener(this);
        // The gender row and the company views are looked up, but no click listener is set on
        // them, so onClick never sees their ids.
        sexLayout = (RelativeLayout) findViewById(R.id.rl_personal_sex);
        depositText = (TextView) findViewById(R.id.tv_my_deposit);
        depositLayout = (RelativeLayout) findViewById(R.id.rlDeposit);
        depositLayout.setOnClickListener(this);
        avatarShowText = (TextView) findViewById(R.id.tv_header_avater_show);
        nameShowText = (TextView) findViewById(R.id.tv_header_name_show);
        qrShowText = (TextView) findViewById(R.id.tv_header_qr_show);
        companyDocumentLayout = (RelativeLayout) findViewById(R.id.rl_header_company_document);
        companyAreaLayout = (RelativeLayout) findViewById(R.id.company_area);
        companyIntroduceLayout = (RelativeLayout) findViewById(R.id.company_introduce);
        introduceText = (TextView) findViewById(R.id.tv_introduce);
        areaText = (TextView) findViewById(R.id.tv_area);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // The title-bar back button runs checkEmptyTexts before finishing, like
                // onBackPressed.
                checkEmptyTexts();
                finish();
                break;
            case R.id.rlyAvatar:// 头像（点击头像编辑按钮 进行头像修改）
                // Each tracked click records a string resource together with the page name from
                // getPointingPageNo.
                savePointingData("", "", getString(R.string.pd_click_mine_portrait), getPointingPageNo(), 0);
                showPhotoDialog();
                break;
            case R.id.rlyName: // 修改昵称
                savePointingData("", "", getString(R.string.pd_click_mine_nickname), getPointingPageNo(), 0);
                // The current nickname is passed as the "default" extra. The REQUEST_NICKNAME
                // result branch does nothing, so the new name appears through the loadData call in
                // onResume.
                startActivityForResult(new Intent(this, ModifyNickNameActivity.class)
                                .putExtra("default", nameText.getText()),
                        REQUEST_NICKNAME);
                break;
            case R.id.rlyQr: // 进入二维码界面
                savePointingData("", "", getString(R.string.pd_click_mine_qr_code), getPointingPageNo(), 0);
                // Uses return rather than break; the effect is the same, because nothing follows
                // the switch.
                if (null == userInfo)
                    return;
                QrCodeMd qrBusinessMd = new QrCodeMd();
                qrBusinessMd.businessId = userInfo.getUserId();
                qrBusinessMd.avatorUrl = userInfo.getHeadImage();
                qrBusinessMd.nickName = userInfo.getNickName();
                qrBusinessMd.type = 2;
                toQrAct(qrBusinessMd);
                break;
            case R.id.rlySignature://个性签名修改
                // The trimmed signature currently shown is passed in, and the edited text comes
                // back as the "text" extra under REQUEST_SIGNATURE.
                MultipleEditActivity.start(this, "个性签名", 40, 0, signatureText.getText().toString().trim(), "", REQUEST_SIGNATURE);
                break;
            case R.id.rlDeposit:
                savePointingData("", "", getString(R.string.pd_click_mine_deposit), getPointingPageNo(), 0);
                if (null == userInfo)
                    return;
                // Deposit states 1 and 3 open the result page; any other value, for example 0 or
                // 2, opens account setup. The same test colours depositText in onHandBack.
                if (userInfo.getDepositInfo() == 1 || userInfo.getDepositInfo() == 3) {
                    DepositUtil.showDepositResult(this);
                } else {
                    DepositUtil.showDepositOpenAccount(this);
                }
                break;
            case R.id.rlyDistrict:
                savePointingData("", "", getString(R.string.pd_click_mine_password), getPointingPageNo(), 0);
                // The district row opens MySafeCenterActivity, not an area picker.
                changeView(MySafeCenterActivity.class);
                break;
            case R.id.rlAccountRelevance:
                savePointingData("", "", getString(R.string.pd_click_mine_account), getPointingPageNo(), 0);
                changeView(MyBindThirdPlamListActivity.class);
                break;
        }
    }

    private void showPhotoDialog() {
        // A fresh dialog is built on each click. The activity is passed as the tag, and
        // AvatarPickerDialog casts it to Context for the grid adapter.
        photoDialog = ContentDialog.create(this);
        photoDialog.appendItem(new AvatarPickerDialog(0, R.layout.my_register_dialog, this));
        photoDialog.showFromBottom();
    }

    /**
     * Dialog content for choosing an avatar. initView wires two tabs, a grid of ten preset
     * avatars, a camera option, a gallery option and cancel. Each choice dismisses photoDialog.
     */
    private class AvatarPickerDialog extends ViewItem {

        public AvatarPickerDialog(int id, int layoutResource, Object tag) {
            super(id, layoutResource, tag);
        }

        @Override
        public void initView(View contentView, Object tag) {
            TextView tv_default_avatar_library = (TextView) contentView.findViewById(R.id.default_avatar_library);
            TextView tv_custom_settings = (TextView) contentView.findViewById(R.id.custom_settings);
            TextView tv_take_photo_dialog_rig = (TextView) contentView.findViewById(R.id.take_photo_dialog_rig);
            TextView tv_from_phone_img_dialog_rig = (TextView) contentView.findViewById(R.id.from_phone_img_dialog_rig);
            TextView tv_reg_dia_quxiao = (TextView) contentView.findViewById(R.id.reg_dia_quxiao);
            ScrollViewGridView gridView = (ScrollViewGridView) contentView.findViewById(R.id.rig_dia_grid);
            RelativeLayout lin = (RelativeLayout) contentView.findViewById(R.id.rig_dia_lin);
            View defaultAvatarLibraryIndicator = contentView.findViewById(R.id.default_avatar_library_view);
            View customSettingsIndicator = contentView.findViewById(R.id.custom_settings_view);


            // The list order maps grid positions to drawables. onItemClick indexes this same list,
            // so the adapter and the click handler must share it. For example, position 3 is
            // default_avatar_library_3.
            final List<Integer> sources = new ArrayList<>();
            sources.clear();
            sources.add(R.drawable.default_avatar_library_0);
            sources.add(R.drawable.default_avatar_library_1);
            sources.add(R.drawable.default_avatar_library_2);
            sources.add(R.drawable.default_avatar_library_3);
            sources.add(R.drawable.default_avatar_library_4);
            sources.add(R.drawable.default_avatar_library_5);
            sources.add(R.drawable.default_avatar_library_6);
            sources.add(R.drawable.default_avatar_library_7);
            sources.add(R.drawable.default_avatar_library_8);
            sources.add(R.drawable.default_avatar_library_9);
            // The tag is the activity passed in from showPhotoDialog.
            gridView.setAdapter(new AvatarGridAdapter((Context) tag, sources));

            // The two tabs swap between the built-in avatar grid and the camera/gallery options.
            // defaultAvatarLibraryIndicator and customSettingsIndicator mark which tab is active.
            tv_default_avatar_library.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lin.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    defaultAvatarLibraryIndicator.setVisibility(View.VISIBLE);
                    customSettingsIndicator.setVisibility(View.INVISIBLE);
                }
            });

            tv_custom_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    lin.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    defaultAvatarLibraryIndicator.setVisibility(View.INVISIBLE);
                    customSettingsIndicator.setVisibility(View.VISIBLE);
                }
            });

            tv_take_photo_dialog_rig
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The camera intent is started before the dialog is dismissed. The
                            // result arrives as REQUEST_TAKE_PHOTO.
                            takePhoto();
                            photoDialog.dismiss();
                        }
                    });

            tv_from_phone_img_dialog_rig
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(
                                    MyPersonalInfoActivity.this,
                                    GalleryActivity.class);
                            // Asks for a single image that GalleryActivity crops itself. The
                            // REQUEST_GALLERY branch then reads either the "object" path or the
                            // "base64" extra.
                            intent.putExtra("IS_MANY", false);
                            intent.putExtra("IS_CROP", true);
                            startActivityForResult(intent,
                                    REQUEST_GALLERY);
                            photoDialog.dismiss();
                        }
                    });

            tv_reg_dia_quxiao
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            photoDialog.dismiss();
                        }
                    });

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Uri resouceUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                            getResources().getResourcePackageName(sources.get(position)) + "/" +
                            getResources().getResourceTypeName(sources.get(position)) + "/" +
                            getResources().getResourceEntryName(sources.get(position)));
                    cropImageDefault(resouceUri);
                    photoDialog.dismiss();
                }
            });
        }
    }


    /**
     * Writes the cropped preset avatar to <cache>/photo/photo<unique>.jpg. The cache is the app's
     * external cache directory, or the external storage root when that is null. The result returns
     * as Crop.REQUEST_CROP.
     */
    private void cropImageDefault(Uri sourceUri) {
        File cacheDir = null;
        if (getExternalCacheDir() != null) {
            cacheDir = getExternalCacheDir();
        } else {
            File sdPath = Environment.getExternalStorageDirectory();
            cacheDir = sdPath.getAbsoluteFile();
        }
        File path = new File(cacheDir, "photo");
        if (!path.exists()) {
            // mkdirs creates any missing parent folders so Crop can write its output file.
            path.mkdirs();
        }
        Uri outUri = Uri.parse("file://" + path.getAbsolutePath() + File.separator + "photo"
                + UniqueStrCreator.createUniqueString("T") + ".jpg");
        // The maximum size depends on the same FileUtil.checkMakeDirs test that the crop result
        // branch uses: 480x480 when it is false and 640x640 when it is true.
        if (!FileUtil.checkMakeDirs(this)) {
            new Crop(sourceUri).output(outUri).asSquare().withMaxSize(480, 480).start(this);
        } else {
            new Crop(sourceUri).output(outUri).asSquare().withMaxSize(640, 640).start(this);
        }
    }

    private void takePhoto() {
        // The file name is the current time in milliseconds plus ".jpg", placed in the
        // ImageDiskCache directory.
        cameraImagePath = new ImageDiskCache(this).getFileDir(System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without EXTRA_OUTPUT, the Android camera returns only a small bitmap inside the result
        // intent. That is why the false branch in onNiWooActivityResult reads the image from the
        // intent.
        if (FileUtil.checkMakeDirs(this)) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + cameraImagePath));
        }
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * 上传头像
     */
    private void uploadHeadImage() {
        // base64Image must be set before this call; the server's answer arrives in onHandBack as
        // 16005.
        showProgress("保存中...");
        userController.setHeadImage(base64Image);
    }

    /**
     * 保存地区信息
     *
     * @param data
     */
    private void saveArea(Intent data) {
        // Reads the "province_name" and "city_name" extras, then builds a two-item array such as
        // [{"Type":"2","TypeValue":province},{"Type":"3","TypeValue":city}], with the province at
        // index 0 and the city at index 1.
        province = data.getStringExtra("province_name");
        city = data.getStringExtra("city_name");
        showProgress("");
        JSONArray array = new JSONArray();
        JSONObject provinceItem = new JSONObject();
        JSONObject cityItem = new JSONObject();
        try {
            provinceItem.put("Type", "2");
            provinceItem.put("TypeValue", province);
            cityItem.put("Type", "3");
            cityItem.put("TypeValue", city);
            array.put(0, provinceItem);
            array.put(1, cityItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode,
                                         Intent data) {
        // The base class sees every result first, including cancelled ones.
        super.onNiWooActivityResult(requestCode, resultCode, data);
        int requestCode_child = requestCode;
        // Results other than RESULT_OK are ignored, so backing out of a picker or editor changes
        // nothing.
        if (resultCode == RESULT_OK) { // 标识code 用于区分数据
            mRequestCode = requestCode;
            switch (requestCode_child) {
                case REQUEST_FIRST:
                    break;
                case REQUEST_AREA:
                    saveArea(data);
                    break;
                case REQUEST_NICKNAME:
                    break;
                case REQUEST_SIGNATURE://修改个性签名信息
                    // The progress indicator is closed by dismissProgress when the reply to
                    // updatePersonalSign reaches onHandBack.
                    showProgress(null);
                    signatureValue = data.getStringExtra("text");
                    userController.updatePersonalSign(signatureValue);
                    break;
                case REQUEST_FIFTH:
                    break;
                // Crop result. Which data is present follows the same FileUtil.checkMakeDirs test
                // used when the picture was picked. When it is false, the base64 extra is used, or
                // else the file that Crop.getOutput names.
                // When it is true, Crop.getOutput gives the written file, which is shown, encoded
                // and uploaded. Keep this branch in step with cropImageDefault, takePhoto and the
                // gallery branch.
                case Crop.REQUEST_CROP:
                    if (!FileUtil.checkMakeDirs(this)) {
                        base64Image = data.getStringExtra("base64");
                        if (TextUtils.isEmpty(base64Image) && Crop.getOutput(data) != null) {
                            base64Image = FileUtil.getBase64ByImageUrl(Crop.getOutput(data).getPath());
                        }
                        if (!TextUtils.isEmpty(base64Image)) {
                            Bitmap bm = UIUtil.base64ToBitmap(base64Image);
                            avatarImage.setImageBitmap(bm);
                            uploadHeadImage();
                        }
                    } else {
                        Uri croppedUri = Crop.getOutput(data);
                        // getPath on the file URI that Crop wrote gives the local path, which both
                        // the display call and the base64 encoder read.
                        imageUrl = croppedUri.getPath();
                        if (!TextUtils.isEmpty(imageUrl)) {
                            finalBitmap.display(avatarImage, imageUrl, displayConfig);
                            base64Image = FileUtil.getBase64ByImageUrl(imageUrl);
                            uploadHeadImage();
                        }
                    }
                    break;
                case REQUEST_TAKE_PHOTO:
                    Log.e("拍照了", "拍照了");
                    // When the test is false, the camera had no output file, so the intent's
                    // bitmap is shown and uploaded without cropping. When it is true, the photo at
                    // cameraImagePath is cropped to at most 640x640, and the upload waits for
                    // Crop.REQUEST_CROP.
                    if (!FileUtil.checkMakeDirs(this)) {
                        Bitmap bitmap = FileUtil.getBitmapByIntent(data);
                        if (null != bitmap) {
                            avatarImage.setImageBitmap(bitmap);
                            base64Image = FileUtil.getBase64ByIntent(data);
                            uploadHeadImage();
                        }
                    } else {
                        Uri sourceUri = Uri.parse("file://" + cameraImagePath);
                        cropImageSized(sourceUri, 640, 640);
                    }
                    break;
                case REQUEST_GALLERY:
                    // A null intent is skipped entirely. Otherwise, whichever branch ran, the
                    // upload happens only when base64Image ended up non-empty.
                    if (data != null) {
                        if (FileUtil.checkMakeDirs(this)) {
                            imageUrl = data.getStringExtra("object");
                            finalBitmap.display(avatarImage, imageUrl, displayConfig);
                            base64Image = FileUtil.getBase64ByImageUrl(imageUrl);
                        } else {
                            base64Image = data.getStringExtra("base64");
                            if (!TextUtils.isEmpty(base64Image)) {
                                Bitmap bm = UIUtil.base64ToBitmap(base64Image);
                                avatarImage.setImageBitmap(bm);
                            }
                        }
                        if (!TextUtils.isEmpty(base64Image)) {
                            uploadHeadImage();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Uses the same photo folder as cropImageDefault, but the caller sets the maximum size; the
     * camera path passes 640 by 640.
     */
    private void cropImageSized(Uri sourceUri, int inputX, int inputY) {
        File cacheDir = null;
        if (getExternalCacheDir() != null) {
            cacheDir = getExternalCacheDir();
        } else {
            File sdPath = Environment.getExternalStorageDirectory();
            cacheDir = sdPath.getAbsoluteFile();
        }
        File path = new File(cacheDir, "photo");
        if (!path.exists()) {
            path.mkdirs();
        }
        Uri outUri = Uri.parse("file:///" + path.getAbsolutePath() + File.separator + "photo"
                + UniqueStrCreator.createUniqueString("T") + ".jpg");
        new Crop(sourceUri).output(outUri).asSquare().withMaxSize(inputX, inputY).start(this);
    }

    /**
     * 显示企业简介
     *
     * @param introduce
     */
    private void setIntroduceText(String introduce) {
        // An empty value shows the shared hint string in light grey. checkEmptyTexts compares
        // against that same hint to tell a placeholder from real input.
        if (TextUtils.isEmpty(introduce)) {
            introduceText.setTextColor(getResources().getColor(
                    R.color.color_DCDCDC));
            introduceText.setText(R.string.hint_please_inputs);
        } else {
            introduceText.setTextColor(getResources().getColor(
                    R.color.color_404040));
            introduceText.setText(introduce);
        }
    }

    /**
     * 显示企业地区
     *
     * @param area
     */
    private void setAreaText(String area) {
        // Uses the same hint and colour rule as setIntroduceText.
        if (TextUtils.isEmpty(area)) {
            areaText.setTextColor(getResources()
                    .getColor(R.color.color_DCDCDC));
            areaText.setText(R.string.hint_please_inputs);
        } else {
            areaText.setTextColor(getResources().getColor(R.color.color_404040));
            areaText.setText(area);
        }

    }

    @Override
    public void onBackPressed() {
        // Follows the same path as the title-bar back button, except that the base class handles
        // the key before checkEmptyTexts runs.
        super.onBackPressed();
        checkEmptyTexts();
    }

    /**
     * 读取企业简介和地区中已输入的内容
     */
    public void checkEmptyTexts() {

        // A value equal to the hint string counts as the placeholder that setIntroduceText or
        // setAreaText put there, not as user input.
        String introduceHint = getString(R.string.hint_please_inputs);
        String introduce = introduceText.getText().toString();
        if (!introduceHint.equals(introduce)) {
            introduce = introduceText.getText().toString();
        }

        String areaHint = getString(R.string.hint_please_inputs);
        String area = areaText.getText().toString();
        if (!areaHint.equals(area)) {
            area = areaText.getText().toString();
        }
    }

    @Override
    public void onHandBack(Object response, int requestCode) {
        // The progress indicator is dismissed for every reply code before the switch, including
        // codes that are not handled below.
        super.onHandBack(response, requestCode);
        dismissProgress();
        switch (requestCode) {
            case 16004:
                // A null response leaves the views and userInfo as null, so the QR and deposit
                // clicks keep returning early.
                userInfo = (UserBasicInfoResponseBean) response;
                if (userInfo != null) {
                    // The loaded info is also stored on the application object, so other screens
                    // can read it without another request.
                    OnLineApplication.getContext().setUserBasicInfo(userInfo);
                    if (!TextUtils.isEmpty(userInfo.getHeadImage()))
                        finalBitmap.display(avatarImage, userInfo.getHeadImage(), displayConfig);
                    nameText.setText(userInfo.getNickName());
                    // Gender 0 shows an empty text, 1 shows 男, and any other value, for example 2,
                    // shows 女.
                    sexText.setText(userInfo.getGender() == 0 ? "" : userInfo.getGender() == 1 ? "男" : "女");
                    accountText.setText(userInfo.getBelvoriaCode());
                    signatureText.setText(userInfo.getPersonalSign());
                    if (userInfo.getDepositInfo() == 1 || userInfo.getDepositInfo() == 3) {
                        // The colour uses the same test as the deposit click: states 1 and 3 get
                        // dark text, and everything else gets light grey.
                        depositText.setTextColor(0xff404040);
                    } else {
                        depositText.setTextColor(0xffd0d0d0);
                    }
                }
                break;
            case 542:
                ResultInfo resultInfo = (ResultInfo) response;
                // Result 0 means success. The new URL is read from the "ImageUrl" field of the
                // data JSON, and any other result shows the server message as a toast.
                if (resultInfo.getResult() == 0) {
                    String data = resultInfo.getData().toString();
                    String imageUrl = "";
                    try {
                        imageUrl = new JSONObject(data).optString("ImageUrl");
                        headImagePrefEditor.putString("headimage", imageUrl).commit();
                        // The loader is rebuilt from the application context and called without
                        // displayConfig, so no placeholder image is used for this display.
                        finalBitmap = FinalBitmap.create(getApplicationContext());
                        finalBitmap.display(avatarImage, imageUrl);
                        // The URL reaches both user caches only when a current user with a
                        // non-empty user id exists; otherwise only the preferences and the view
                        // are updated.
                        if (OnLineApplication.getUser_2() != null) {
                            if (!TextUtils.isEmpty(OnLineApplication.getUser_2().getUserId())) {
                                OnLineApplication.getUser_2().setHeadImage(imageUrl);
                                UserSaveUtils.getInstance().saveUser(OnLineApplication.getUser_2());
                                AccountUtil.getInstance().getUser().setAvatar(imageUrl);
                                AccountUtil.getInstance().saveUser(AccountUtil.getInstance().getUser());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(resultInfo.getMessage());
                }
                break;
            // setHeadImage 的结果: 新头像的地址, 同 542 一样保存
            case 16005:
                String headImage = (String) response;
                // An empty reply leaves the locally shown preview in place and writes nothing to
                // the caches.
                if (!TextUtils.isEmpty(headImage)) {
                    headImagePrefEditor.putString("headimage", headImage).commit();
                    finalBitmap.display(avatarImage, headImage);
                    if (OnLineApplication.getUser_2() != null && !TextUtils.isEmpty(OnLineApplication.getUser_2().getUserId())) {
                        OnLineApplication.getUser_2().setHeadImage(headImage);
                        UserSaveUtils.getInstance().saveUser(OnLineApplication.getUser_2());
                        AccountUtil.getInstance().getUser().setAvatar(headImage);
                        AccountUtil.getInstance().saveUser(AccountUtil.getInstance().getUser());
                    }
                }
                break;
            case 515:
                switch (mRequestCode) {
                    default:
                        break;
                }
                break;
            case 16016:
                // The list is cast without a check. The label is shown when it holds at least one
                // entry, for example one bound platform, and hidden when it is null or empty.
                List<String> thirdList = (List<String>) response;
                if (null != thirdList && thirdList.size() > 0) {
                    findViewById(R.id.tv_third_bind).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tv_third_bind).setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected String getPointingPageNo() {
        return getString(R.string.pd_page_personal_info);
    }
}
