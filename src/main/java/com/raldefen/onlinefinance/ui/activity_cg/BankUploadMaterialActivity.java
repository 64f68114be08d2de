/*
 * Lets the user photograph two images and write a short explanation for rebinding a bank card,
 * uploading each photo as it is taken and returning the results to the caller. The camera writes
 * to the path held in cameraFilePath, and the photo is encoded as Base64 and sent through
 * BankCardController. The reply in onHandBack or onException updates selectedPicture, the single
 * picture treated as in flight. Upload status 3 means uploading, 1 done and 2 failed, and finish
 * is refused while any picture is at 3. Save returns the description and pictures only when
 * exactly two have server URLs.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.cache.ImageDiskCache;
import com.raldefen.onlinefinance.controller_cg.BankCardController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.activity.MyImageActivity;
import com.raldefen.onlinefinance.ui.adapter.PictureAdapter;
import com.raldefen.onlinefinance.util.PictureUtils;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.view.ScrollViewGridView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;

/**
 * 更换添加银行卡上传照片
 */
@ELayout(Layout = R.layout.activity_bank_upload_material)
public class BankUploadMaterialActivity extends BelvoRiaBaseActivity implements View.OnClickListener {
    /**
     * Extra keys shared with the caller. The same keys prefill this screen on launch and carry the
     * saved pictures and description back in the result.
     */
    public static final String IMAGES_KEY = "KEY_IMAGES";
    public static final String IMAGES_DESC_KEY = "KEY_IMAGES_DESC";
    /**
     * Request code matched in onNiWooActivityResult to recognise the camera result.
     */
    private static final int REQUEST_CODE_CAMERA = 11;

    @EWidget(id = R.id.et_content)
    private EditText contentEditText;//文本框
    @EWidget(id = R.id.svgv_choose_pic)
    private ScrollViewGridView picGridView;//图片
    @EWidget(id = R.id.tv_num_tips)
    private TextView numTipsView;//数字
    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;

    private ArrayList<PictureInfo> pictures;
    /**
     * The picture whose upload reply is expected next. onHandBack and onException write to it, so
     * it must be set before each upload starts.
     */
    private PictureInfo selectedPicture;
    private PictureAdapter pictureAdapter;

    private BankCardController uploadController;
    /**
     * Local path of the picture chosen for re-upload, matched against getPicUrl in
     * markSelectedUploading.
     */
    private String pendingUploadUrl;
    /**
     * Path the camera writes to. It is saved in onSaveInstanceState and restored in initView
     * because Android may recreate the activity while the camera app is in front, and the path
     * must survive until the result arrives.
     */
    private String cameraFilePath;
    /**
     * Used as the denominator of the counter text, for example 35/120.
     */
    private final int maxTextLength = 120;
    /**
     * True while the grid is in edit mode. The end item toggles it, and adding a picture switches
     * it off.
     */
    private boolean selectionMode = false;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        uploadController = new BankCardController(mediatorName);
        pictures = new ArrayList<>();

        // Pictures from an earlier save are restored so the user keeps them. The working list
        // stays non-null even without the extra.
        ArrayList<PictureInfo> pictures0 = (ArrayList<PictureInfo>) getIntent().getSerializableExtra(IMAGES_KEY);
        if (pictures0 != null && pictures0.size() > 0) {
            pictures.addAll(pictures0);
        }

        String content = getIntent().getStringExtra(IMAGES_DESC_KEY);
        if (!TextUtils.isEmpty(content)) {
            contentEditText.setText(content);
        }

        initView();

        // Restores the camera path after recreation, so onNiWooActivityResult can still find the
        // photo.
        if (savedInstanceState != null) {
            cameraFilePath = savedInstanceState.getString("bitmap");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存拍摄图片路径
        if (StringUtil.notEmpty(cameraFilePath)) {
            outState.putString("bitmap", cameraFilePath);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onException(int requestCode, int returnCode, String errorMsg, String extra) {
        // Only an upload failure moves the in-flight picture to status 2. That lets the user retry
        // it and lets finish proceed.
        if (requestCode == BankCardController.UPLOAD_FILE_CODE) {
            selectedPicture.setUploadStatus(2);
            pictureAdapter.notifyDataSetChanged();
        }
        showToast(errorMsg);
    }

    @Override
    public void onHandBack(Object object, int requestCode) {
        super.onHandBack(object, requestCode);
        dismissProgress();
        switch (requestCode) {
            case BankCardController.UPLOAD_FILE_CODE:
                ResponseInfo responseInfo = (ResponseInfo) object;
                // The payload is the server URL of the stored file. Setting status 1 afterwards
                // marks the picture as usable on save.
                String url = (String) responseInfo.getData();
                selectedPicture.setUploadSuccessUrl(url);
                selectedPicture.setUploadStatus(1);
                pictureAdapter.notifyDataSetChanged();//刷新显示
                break;
        }
    }

    private void initView() {
        mTitleView.getRightBtn().setVisibility(View.VISIBLE);
        mTitleView.getRightBtn().setText("保存");
        mTitleView.getRightBtn().setOnClickListener(this);

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    // The counter shows the current length over the limit, so 35 characters give
                    // 35/120 and empty text gives 0/120.
                    numTipsView.setText(s.length() + "/" + maxTextLength);
                } else {
                    numTipsView.setText("0" + "/" + maxTextLength);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // The grid holds at most two pictures, which matches the two-photo check on save.
        pictureAdapter = new PictureAdapter(this, pictures, pictureListener, true, true, false);
        pictureAdapter.setMaxCount(2);
        picGridView.setAdapter(pictureAdapter);
        pictureAdapter.notifyDataSetChanged();
    }

    private void uploadPicture(PictureInfo picInfo) {
        try {
            // Only a picture with Base64 data is sent. A null picInfo throws inside the try and
            // ends in the failure toast.
            if (!TextUtils.isEmpty(picInfo.getBase64())) {//更换银行卡
                uploadController.uploadRebindBankFile(picInfo.getBase64());
            }
        } catch (Exception e) {
            ToastUtil.showToast("上传失败");
        }
    }

    /**
     * 标记为上传中状态
     */
    private void markSelectedUploading() {
        // Finds the picture whose local path equals pendingUploadUrl, marks it uploading and makes
        // it selectedPicture. If none matches, pictureInfo stays null and uploadPicture only shows
        // the failure toast.
        PictureInfo pictureInfo = null;
        for (int i = 0; i < pictures.size(); i++) {
            if (pictures.get(i) == null || TextUtils.isEmpty(pictures.get(i).getPicUrl())) {
                continue;
            }
            if (pictures.get(i).getPicUrl().equals(pendingUploadUrl)) {
                pictureInfo = pictures.get(i);
                selectedPicture = pictureInfo;
                pictures.get(i).setUploadStatus(3);
                break;
            }
        }
        pictureAdapter.notifyDataSetChanged();
        uploadPicture(pictureInfo);//开始对需要更改的进行上传
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // 相机回调
                if (resultCode == RESULT_OK) {
                    // 得到图片的全路径
                    addCapturedPicture(cameraFilePath);
                }
                break;
        }
    }

    /**
     * 保存照相图片
     * @param filePath 本地图片全路径
     */
    private void addCapturedPicture(String filePath) {
        selectedPicture = new PictureInfo();
        // The extension runs from the last dot to the end, so /cache/123.jpg gives .jpg.
        String extensionName = filePath.substring(filePath.lastIndexOf("."), filePath.length());//后缀名
        selectedPicture.setExtensionName(extensionName);
        // Status 3 is set before the upload, so finish refuses to close while the reply is
        // pending.
        selectedPicture.setUploadStatus(3);
        selectedPicture.setPicUrl(filePath);//本地图片全路径
        //base64
        selectedPicture.setBase64(PictureUtils.bitmapToBase64String(cameraFilePath));
        // The new picture becomes selectedPicture, so the upload reply is applied to it.
        pictures.add(selectedPicture);
        pictureAdapter.notifyDataSetChanged();//刷新显示
        uploadPicture(selectedPicture);//开始对需要更改的进行上传
    }

    @Override
    public void finish() {
        // Closing is blocked while any picture is at status 3, so the user cannot leave before a
        // pending upload reply is handled.
        if (hasUploadingPicture()) {
            ToastUtil.showToast(R.string.image_uplaod_ing);
        } else {
            super.finish();
        }
    }

    private boolean hasUploadingPicture() {
        boolean uploading = false;
        for (int i = 0; i < pictures.size(); i++) {
            if (pictures.get((i)).getUploadStatus() == 3) {//上传中
                uploading = true;
                break;
            }
        }
        return uploading;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_btn://保存
                trackClick(R.string.pd_click_amp_preserve_button);
                hideSoftInput(mTitleView.getRightBtn());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Only pictures with a server URL are copied, each keeping just that URL and the
                // local path. The check needs exactly two such pictures and then a non-empty
                // description before the result is set and the screen closes.
                String desc = contentEditText.getText().toString().trim();
                ArrayList<PictureInfo> pics = new ArrayList<>();
                for (PictureInfo pic: pictures) {//判断图片是否有效
                    if (pic.getUploadSuccessUrl() != null && !TextUtils.isEmpty(pic.getUploadSuccessUrl())) {
                        PictureInfo cachedPic = new PictureInfo();
                        cachedPic.setUploadSuccessUrl(pic.getUploadSuccessUrl());
                        cachedPic.setPicUrl(pic.getPicUrl());
                        pics.add(cachedPic);
                    }
                }
                if (pics != null && pics.size() == 2) {//图片有效
                    if (TextUtils.isEmpty(desc)) {
                        ToastUtil.showToast("换绑银行卡说明尚未填写");
                        return;
                    }
                    bundle.putString(IMAGES_DESC_KEY, desc);
                    bundle.putSerializable(IMAGES_KEY, pics);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showToast("请上传本人手持身份证正面和反面照片");
                }
                break;
        }
    }

    // 相册点击事件相关
    private PictureAdapter.PictureActionListener pictureListener = new PictureAdapter.PictureActionListener() {
        @Override
        public void onPictureClick(int position, PictureInfo picture, int cameraNumbers) {
            // 点击查看大图
            Intent intent = new Intent(getApplicationContext(), MyImageActivity.class);
            intent.putExtra("object", Utils.getUseImage(pictures));
            intent.putExtra("position", position);
            startActivity(intent);
        }

        @Override
        public void onReuploadClick(int position, PictureInfo picture, int cameraNumbers) {
            PictureInfo picture0 = pictures.get(position);
            if (picture0 != null) {
                // Re-upload is keyed by local path, so markSelectedUploading picks the first
                // picture with that path.
                pendingUploadUrl = picture0.getPicUrl();//被选中的改变url
                markSelectedUploading();//标记为上传中
            }
        }

        @Override
        public void onAddClick(int position, PictureInfo picture, int cameraNumbers) {
            // 点击去选择图片
            if (selectionMode) {
                selectionMode = !selectionMode;
                pictureAdapter.setEditMode(false);
            }
            // The count uses Utils.getUseImage(pictures) against the maximum of two. Only one
            // upload runs at a time because the camera is refused while selectedPicture has no
            // server URL yet.
            if (Utils.getUseImage(pictures).size() >= pictureAdapter.getMaxCount()) {
                ToastUtil.showToast("最多可选择" + pictureAdapter.getMaxCount() + "张图片!");
            } else {
                if (selectedPicture != null && TextUtils.isEmpty(selectedPicture.getUploadSuccessUrl())) {
                    showToast("请上传完毕再选择！");
                } else {
                    launchCamera();
                }
            }
        }
        
        private void launchCamera() {
            ImageDiskCache cache = new ImageDiskCache(BankUploadMaterialActivity.this);
            // A timestamp file name gives each shot its own file in the image cache directory, for
            // example 123.jpg.
            String path = System.currentTimeMillis() + ".jpg";
            cameraFilePath = cache.getFileDir(path);
            // 调用相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 下面这句指定调用相机拍照后的照片存储的路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + cameraFilePath));
            // EXTRA_OUTPUT makes the camera write the full image to cameraFilePath. The result
            // intent is therefore not read, and the file is picked up from that path in
            // onNiWooActivityResult.
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
        
        @Override
        public void onDeleteClick(int position, PictureInfo picture, int cameraNumbers) {
            // 删除图片
            if (picture != null) {
                pictures.remove(picture);
                // Clearing selectedPicture when it is deleted lets onAddClick open the camera
                // again, even if that picture never finished uploading.
                if (picture == selectedPicture) {
                    selectedPicture = null;
                }
                pictureAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onEndItemClick(PictureInfo picture, int cameraNumbers) {
            // 切换编辑模式
            if (selectionMode) {
                selectionMode = false;
                pictureAdapter.setEditMode(false);
            } else {
                selectionMode = true;
                pictureAdapter.setEditMode(true);
            }
        }
    };
    
    @Override
    protected String getPointingPageNo() {
        return getString(R.string.pd_page_attach_material);
    }
    
    /**
     * Click events go under this page's id with an empty label, and strID names the button.
     */
    private void trackClick(int strID) {
        OnLineApplication.getPointingControl().trackEvent(getString(R.string.pd_category_4_5_4_new),
                "", getString(strID), getString(R.string.pd_page_attach_material), 0);
    }
}
