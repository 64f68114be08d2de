/*
 * Runs the last registration step, where the user picks an avatar and a nickname. The avatar can
 * come from a built-in image grid, the camera or a gallery screen. Camera and grid images go
 * through a square crop, and each chosen image is uploaded as base64 by saveHeadImage. The result
 * handler fills the shared fields imageUrl, base64Image and cameraPath, and the complete button
 * will not submit the nickname until one of the first two is set. Controller replies arrive in
 * onHandBack and onException. A successful nickname update closes the screen, and skip or back
 * also close it with RESULT_OK.
 */
package com.raldefen.onlinefinance.ui.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.business.auth.RegisterRequest;
import com.raldefen.onlinefinance.cache.ImageDiskCache;
import com.raldefen.onlinefinance.controller_cg.UserBasicController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.activity.GalleryActivity;
import com.raldefen.onlinefinance.ui.activity.login.view.LoginInputView;
import com.raldefen.onlinefinance.ui.adapter.AvatarGridAdapter;
import com.raldefen.onlinefinance.util.FileUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.TxtLenWatcher;
import com.raldefen.onlinefinance.util.UIUtil;
import com.raldefen.onlinefinance.util.ValidateUtil;
import com.raldefen.onlinefinance.view.ScrollViewGridView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.dialog.ContentDialog;
import com.belvoria.dialog.view.ViewItem;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.util.UniqueStrCreator;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Inflated from the layout named in the annotation, with the annotated fields bound to their view
 * ids before initView runs.
 */
@ELayout(Layout = R.layout.activity_login_noavatar)
public class TheEndRegisterActivity extends BaseLoginActivity implements View.OnClickListener,
        LoginInputView.LoginInputListener {
    /**
     * Bundle key for cameraPath, so the camera file path survives if this activity is recreated
     * while the camera app is in front.
     */
    private static final String CAMERA_PATH_KEY = "cameraPath";

    /**
     * Request codes that onNiWooActivityResult switches on; they sit in the same switch as
     * Crop.REQUEST_CROP, so all three must differ.
     */
    private static final int REQUEST_CAMERA = 0x325;
    private static final int REQUEST_GALLERY = 0x326;

    @EWidget(id = R.id.tvDescription)
    private TextView descriptionView;
    @EWidget(id = R.id.btnRegisterComplete)
    private Button completeButton;
    @EWidget(id = R.id.btnBack)
    private Button backButton;
    @EWidget(id = R.id.edtRegisterNickname)
    private LoginInputView nicknameInput;

    private ContentDialog avatarDialog;
    private boolean isRegister;

    private static final String USER_HEAD_IMAGE_KEY = "user_headImage";
    private SharedPreferences headImagePrefs;
    private BitmapDisplayConfig displayConfig;

    @EWidget(id = R.id.btnRegisterUploadAvatar)
    private ImageView avatarView;
    private FinalBitmap bitmapLoader;
    private UserBasicController registerController;

    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;

    /**
     * Path given to the camera in takePhoto and read back when the REQUEST_CAMERA result arrives.
     */
    private String cameraPath;
    /**
     * Image payload sent by saveHeadImage; the complete button needs either this or imageUrl to be
     * non-empty.
     */
    private String base64Image;

    /**
     * Local path of the picked or cropped image, shown through bitmapLoader.
     */
    private String imageUrl;
    /**
     * Turns a plain file path into a file URI for the crop source.
     */
    private final String fileUriPrefix = "file://";
    /**
     * nickName is the prefill from the intent extras; newNickName is what the user submits.
     */
    private String nickName, newNickName;

    @EWidget(id = R.id.right_btn)
    private Button rightButton;

    /**
     * Order matters here: the loader and its placeholder config come first, and the extras are
     * read before setupNicknameField, which uses nickName. Listeners are attached last, once every
     * view has been set up.
     */
    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        registerRequest = new RegisterRequest(mediatorName);
        thirdLoginRequest = new ThirdLoginRequest(mediatorName);

        bitmapLoader = FinalBitmap.create(this);
        registerController = new UserBasicController(mediatorName);

        // The same default drawable is shown while an image loads and if loading fails.
        displayConfig = bitmapLoader.loadDefautConfig();
        displayConfig.setLoadfailBitmapRes(R.drawable.login_default);
        displayConfig.setLoadingBitmapRes(R.drawable.login_default);

        //读取args
        readRegisterArguments();
        setupNicknameField();

        headImagePrefs = this.getSharedPreferences(USER_HEAD_IMAGE_KEY, Context.MODE_PRIVATE);
        if (headImagePrefs != null) {
            editor = headImagePrefs.edit();
        }

        setListener();

        // The title's back button is hidden and its right button acts as skip, which onClick
        // handles like the back button.
        mTitleView.getBackBtn().setVisibility(View.GONE);
        mTitleView.getRightBtn().setText("跳过");
        mTitleView.getRightBtn().setOnClickListener(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the path so a camera result delivered after recreation can still find the file.
        cameraPath = savedInstanceState.getString(CAMERA_PATH_KEY);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CAMERA_PATH_KEY, cameraPath);
    }

    /**
     * Makes the welcome toast show only on the first onResume of an instance; it is not saved, so
     * a recreated activity shows it again.
     */
    boolean showWelcome = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (showWelcome) {
            showToast("欢迎使用示例应用！");
            showWelcome = false;
        }
    }

    /**
     * isRegister later chooses which description text onInputFocusChanged shows.
     */
    private void readRegisterArguments() {
        // Without extras, isRegister stays false and nickName stays null. TextUtils.isEmpty in
        // setupNicknameField accepts null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            isRegister = getIntent().getExtras().getBoolean("isRegister", false);
            nickName = getIntent().getExtras().getString("nickName", "");
        }
    }

    /**
     * Hides the layout's back button; the user can still leave through skip or the system back
     * key.
     */
    @Override
    protected void setBackText() {
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Centres the text and caps it at 16 characters. The complete button is enabled here only when
     * a non-empty nickname was passed in; otherwise it keeps its layout state until the input
     * reports content.
     */
    private void setupNicknameField() {
        nicknameInput.setPadding(24, 0, 12, 0);
        nicknameInput.getEditText().setGravity(Gravity.CENTER);
        if (!TextUtils.isEmpty(nickName)) {
            completeButton.setEnabled(true);
        }

        nicknameInput.getEditText().setText(nickName);
        nicknameInput.setMaxLength(16);
        nicknameInput.getEditText().setSingleLine();

        resetDescriptionStyle();
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("跳过");
    }

    /**
     * Brings back the neutral grey text and removes any warning icon that onHandBack set.
     */
    private void resetDescriptionStyle() {
        descriptionView.setTextColor(getResources().getColor(R.color.color_A6A6A6));
        descriptionView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private void setListener() {
        completeButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nicknameInput.setOnLoginInputListener(this);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        noNetView.setOnClickListener(this);
        // The watcher also uses 16, matching setMaxLength in setupNicknameField.
        nicknameInput.getEditText().addTextChangedListener(new TxtLenWatcher(16));
    }

    /**
     * Back and skip both finish with RESULT_OK, so the caller gets the same result whether or not
     * a nickname was saved.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.noNet:
                openNetErrorPage();
                break;
            case R.id.btnRegisterUploadAvatar:
                showAvatarDialog();
                break;
            case R.id.btnRegisterComplete:
                // The nickname is validated first, then an image is required. Only after both
                // checks does updateNickName run, and its reply (REQ_UPDATE_NICK_NAME) closes the
                // screen in onHandBack.
                newNickName = nicknameInput.getInputText();
                if (ValidateUtil.validateNick(newNickName, null)) {
                    if (TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(base64Image)) {
                        showToast("请选择头像");
                        return;
                    }
                    registerController.updateNickName(newNickName, 1);
                }
                break;
            case R.id.right_btn:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key reports RESULT_OK too, matching the skip and back buttons.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled camera, gallery or crop leaves the
     * current avatar and payload unchanged.
     */
    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    if (FileUtil.checkMakeDirs(this)) {
                        // The camera wrote its picture to cameraPath because takePhoto added
                        // EXTRA_OUTPUT under this same checkMakeDirs condition. The picture is
                        // then cropped to at most 640 by 640, and the crop reply comes back as
                        // Crop.REQUEST_CROP.
                        cropImage(Uri.parse(fileUriPrefix + cameraPath), 640, 640);
                    } else {
                        // Without storage, the camera returns the picture inside the intent, so
                        // the bitmap and its base64 come from data, and the base64 is uploaded
                        // here.
                        Bitmap bitmap = FileUtil.getBitmapByIntent(data);
                        if (bitmap != null) {
                            avatarView.setImageBitmap(bitmap);
                            base64Image = FileUtil.getBase64ByIntent(data);
                            saveHeadImage();
                        }
                    }
                    break;
                case REQUEST_GALLERY:
                    if (data != null) {
                        if (FileUtil.checkMakeDirs(this)) {
                            // With storage, the gallery returns a path in the "object" extra; it
                            // is shown asynchronously and its base64 is read from the file.
                            // Without storage, the gallery sends the base64 directly.
                            imageUrl = data.getStringExtra("object");
                            bitmapLoader.display(avatarView, imageUrl, displayConfig);
                            base64Image = FileUtil.getBase64ByImageUrl(imageUrl);
                        } else {
                            base64Image = data.getStringExtra("base64");
                            Bitmap head = UIUtil.base64ToBitmap(base64Image);
                            avatarView.setImageBitmap(head);
                        }
                    }
                    // The upload runs after either gallery branch, using whatever base64Image now
                    // holds.
                    saveHeadImage();
                    break;
                // result of the crop screen
                case Crop.REQUEST_CROP:
                    // Both branches show and upload the image once there is image data. Without the
                    // base64 extra, the file that Crop.getOutput names is used.
                    if (FileUtil.checkMakeDirs(this)) {
                        // Crop.getOutput gives back the destination URI that cropImage or
                        // cropAvatar passed in, so this path points into the photo cache folder.
                        imageUrl = Crop.getOutput(data).getPath();
                        base64Image = FileUtil.getBase64ByImageUrl(imageUrl);
                        if (!TextUtils.isEmpty(imageUrl)) {
                            bitmapLoader.display(avatarView, imageUrl, displayConfig);
                            saveHeadImage();
                        }
                    } else {
                        base64Image = data.getStringExtra("base64");
                        if (StringUtil.isEmpty(base64Image) && Crop.getOutput(data) != null) {
                            base64Image = FileUtil.getBase64ByImageUrl(Crop.getOutput(data).getPath());
                        }
                        if (!StringUtil.isEmpty(base64Image)) {
                            Bitmap head = UIUtil.base64ToBitmap(base64Image);
                            avatarView.setImageBitmap(head);
                            saveHeadImage();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * When the input reports that it is not clean, the description shows an isRegister-specific
     * prompt and the complete button is enabled; a clean input disables it.
     */
    @Override
    public void onInputFocusChanged(LoginInputView inputView, boolean isClean) {
        if (!isClean) {
            if (isRegister) {
                descriptionView.setTextColor(Color.parseColor("#A6A6A6"));
                descriptionView.setGravity(Gravity.LEFT);
                descriptionView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                descriptionView.setText("完善社交名片，让更多的人认识你");
            } else {
                descriptionView.setText("设置更有个性的图片及昵称，让大家更好的认识你");
            }
            completeButton.setEnabled(true);
        } else {
            completeButton.setEnabled(false);
        }
    }

    @Override
    public void onInputCleared(LoginInputView inputView) {
        // Empties the nickname field when its clear control is used.
        nicknameInput.clearText();
    }


    /**
     * 裁剪图片
     *
     * @param source 源图片路径
     */
    private void cropImage(Uri source, int width, int height) {
        File cacheDir = getExternalCacheDir() != null ? getExternalCacheDir() : Environment.getExternalStorageDirectory().getAbsoluteFile();
        File int_dir = new File(cacheDir, "photo");
        if (!int_dir.exists()) {
            int_dir.mkdirs();
        }
        Uri destination = Uri.parse("file:///" + int_dir.getAbsolutePath() + File.separator + "photo" + UniqueStrCreator.createUniqueString("T") + ".jpg");

        new Crop(source)
                .output(destination).asSquare().withMaxSize(width, height).start(this);

    }

    /**
     * The progress shown by saveHeadImage is dismissed before the switch, so every reply closes
     * it.
     */
    @Override
    public void onHandBack(Object resultInfo, int requestCode) {
        dismissProgress();
        switch (requestCode) {
            case UserBasicController.REQ_SET_HEAD_IMAGE:
                showToast("上传成功");
                break;
            // The reply's data is parsed as an integer. A value of 1 marks the typed nickname as
            // taken with orange text and a warning icon, and any other number resets the style.
            // Non-numeric data throws NumberFormatException, which is caught and printed. For
            // example, "1" shows the warning and "0" clears it.
            case 8697:
                ResponseInfo info = (ResponseInfo) resultInfo;
                if (info == null || info.getData() == null) {
                    return;
                }
                try {
                    if (!TextUtils.isEmpty(info.getData().toString())) {
                        int flag = Integer.parseInt(info.getData().toString());
                        if (flag == 1) {
                            descriptionView.setText(nicknameInput.getInputText() + "已经被占有");
                            descriptionView.setTextColor(Color.parseColor("#FF785A"));
                            descriptionView.setGravity(Gravity.LEFT);
                            Drawable leftDrawable = getResources()
                                    .getDrawable(R.drawable.message_warning);
                            descriptionView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
                            // The 5 dp gap between icon and text is converted to pixels for this
                            // screen.
                            descriptionView.setCompoundDrawablePadding(Tools.dip2px(5));
                        } else {
                            resetDescriptionStyle();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case UserBasicController.REQ_UPDATE_NICK_NAME:
                finish();
                break;
        }
    }

    /**
     * Nickname update errors are shown in the description as red HTML text for two known codes;
     * other codes for that request change nothing here. Errors from every other request go to the
     * base class.
     */
    @Override
    public void onException(int requestCode, int mark, String errorCode, String msg, String responseString) {
        switch (requestCode) {
            case UserBasicController.REQ_UPDATE_NICK_NAME:
                // Colons are removed from the server message before it is quoted; for example
                // "a:b" is shown as "ab" between the quotes for USR10029.
                String useText = msg.replaceAll(":", "");
                if (errorCode.equals("USR10008")) {
                    descriptionView.setText(Html.fromHtml("<font color='#FF6040'>昵称已被占有，换一个更有个性的昵称吧！</font>"));
                } else if (errorCode.equals("USR10029")) {
                    descriptionView.setText(Html.fromHtml("<font color='#FF6040'>昵称不能包含 “</font>" + useText + "<font color='#FF6040'>”，请重新输入</font>"));
                }

                break;
            default:
                super.onException(requestCode, mark, errorCode, msg, responseString);
                break;
        }
    }

    private void showAvatarDialog() {
        // A new dialog is built on every tap, and the field keeps it so the picker's buttons can
        // dismiss it.
        avatarDialog = ContentDialog.create(this);
        avatarDialog.appendItem(new AvatarPickerView(0, R.layout.my_register_dialog, this));
        avatarDialog.showFromBottom();
    }

    /**
     * Dialog row that shows its user object as text. Id -2 skips the selector background, id -1
     * gets black text, and every other id gets green text.
     */
    class ButtonStyleView extends ViewItem {

        public ButtonStyleView(int id, int resource, Object user) {
            super(id, resource, user);
        }

        @Override
        public void initView(View view, Object user) {
            ((TextView) view).setText(String.valueOf(user));

            if (id != -2) {
                view.setBackgroundResource(R.drawable.bg_no_stroke_selector);
            }

            if (id == -1) {
                ((TextView) view).setTextColor(getResources().getColor(R.color.color_000000));
            } else {
                ((TextView) view).setTextColor(getResources().getColor(R.color.color_1FBA66));
            }
        }
    }

    /**
     * The file name comes from the current time in milliseconds, inside the image disk cache
     * directory. Without storage, EXTRA_OUTPUT is left out, so the camera returns its picture in
     * the intent, which the REQUEST_CAMERA handler reads instead.
     */
    private void takePhoto() {
        ImageDiskCache diskCache = new ImageDiskCache(this);
        cameraPath = diskCache.getFileDir(System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (FileUtil.checkMakeDirs(this)) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + cameraPath));
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Hides the warning, then shows a progress that onHandBack dismisses, and uploads the current
     * base64Image.
     */
    private void saveHeadImage() {
        findViewById(R.id.tv_warning).setVisibility(View.GONE);
        showProgress("保存中...");
        registerController.setHeadImage(base64Image);
    }


    /**
     * Bottom dialog content with two tabs. One shows a grid of bundled avatars and the other shows
     * camera and gallery options; two underline views mark which tab is active.
     */
    private class AvatarPickerView extends ViewItem {

        public AvatarPickerView(int id, int resource, Object user) {
            super(id, resource, user);
        }

        @Override
        public void initView(View view, final Object user) {
            TextView defaultLibraryTab = (TextView) view.findViewById(R.id.default_avatar_library);
            TextView customTab = (TextView) view.findViewById(R.id.custom_settings);
            TextView take_photo = (TextView) view.findViewById(R.id.take_photo_dialog_rig);
            TextView from_phone_img = (TextView) view.findViewById(R.id.from_phone_img_dialog_rig);
            TextView cancleBtn = (TextView) view.findViewById(R.id.reg_dia_quxiao);
            final ScrollViewGridView gridView = (ScrollViewGridView) view.findViewById(R.id.rig_dia_grid);
            final RelativeLayout customPanel = (RelativeLayout) view.findViewById(R.id.rig_dia_lin);
            final View lineLeft = view.findViewById(R.id.default_avatar_library_view);
            final View lineRight = view.findViewById(R.id.custom_settings_view);
            // Ten bundled avatar drawables. A grid position indexes straight into this list, so
            // the adapter must receive the same list.
            final List<Integer> list = new ArrayList<Integer>();
            list.clear();

            list.add(R.drawable.default_avatar_library_0);
            list.add(R.drawable.default_avatar_library_1);
            list.add(R.drawable.default_avatar_library_2);
            list.add(R.drawable.default_avatar_library_3);
            list.add(R.drawable.default_avatar_library_4);
            list.add(R.drawable.default_avatar_library_5);
            list.add(R.drawable.default_avatar_library_6);
            list.add(R.drawable.default_avatar_library_7);
            list.add(R.drawable.default_avatar_library_8);
            list.add(R.drawable.default_avatar_library_9);

            // user is the activity itself, passed as the item's user object in showAvatarDialog.
            AvatarGridAdapter adapter = new AvatarGridAdapter((Context) user, list);
            gridView.setAdapter(adapter);

            defaultLibraryTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tab shows its own panel and underline and hides the other's, so only
                    // one panel is visible at a time.
                    customPanel.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    lineLeft.setVisibility(View.VISIBLE);
                    lineRight.setVisibility(View.INVISIBLE);
                }
            });

            customTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customPanel.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    lineLeft.setVisibility(View.INVISIBLE);
                    lineRight.setVisibility(View.VISIBLE);
                }
            });

            take_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // takePhoto starts the camera before the dialog closes; the result comes back
                    // to the activity, not the dialog.
                    takePhoto();
                    avatarDialog.dismiss();
                }
            });

            from_phone_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TheEndRegisterActivity.this, GalleryActivity.class);
                    intent.putExtra("IS_MANY", false);
                    intent.putExtra("IS_CROP", true);
                    // The gallery is asked for one image with its crop option on, and its result
                    // is handled under REQUEST_GALLERY.
                    startActivityForResult(intent, REQUEST_GALLERY);
                    avatarDialog.dismiss();
                }
            });

            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    avatarDialog.dismiss();
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Uri uri = Uri.parse(
                            "android.resource://" + getResources().getResourcePackageName(list.get(position)) + "/"
                                    + getResources().getResourceTypeName(list.get(position)) + "/"
                                    + getResources().getResourceEntryName(list.get(position)));
                    cropAvatar(uri);
                    avatarDialog.dismiss();
                }
            });
        }
    }

    /**
     * Crops a bundled avatar into a new unique file in the photo cache folder. The size cap is 480
     * by 480 when the storage check fails and 640 by 640 when it passes, and the result returns as
     * Crop.REQUEST_CROP.
     */
    private void cropAvatar(Uri uri) {
        File cacheDir = getExternalCacheDir() != null ? getExternalCacheDir()
                : Environment.getExternalStorageDirectory().getAbsoluteFile();
        File int_dir = new File(cacheDir, "photo");
        if (!int_dir.exists()) {
            int_dir.mkdirs();
        }
        Uri destination = Uri.parse(
                "file://" + int_dir.getAbsolutePath() + File.separator + "photo"
                        + UniqueStrCreator.createUniqueString("T") + ".jpg");

        if (!FileUtil.checkMakeDirs(this)) {
            new Crop(uri).output(destination).asSquare().withMaxSize(480, 480).start(this);
        } else {
            new Crop(uri).output(destination).asSquare().withMaxSize(640, 640).start(this);
        }
    }

}
