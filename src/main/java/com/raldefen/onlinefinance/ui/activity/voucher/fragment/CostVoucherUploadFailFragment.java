/*
 * Lets the user redo a rejected expense voucher. It shows the audit's rejection reason, prefills
 * the description and the images already on the server, and lets the user add up to five images;
 * each picked image is uploaded as Base64 right away, and the description is submitted with the
 * uploaded image URLs. One shared pictures list backs the grid adapter. An entry's upload status
 * is 3 while it uploads, then becomes 1 or 2 when the upload helper's callback finds it by local
 * path. Arguments are read in onAttach, and initView fills the list before it builds the adapter;
 * submission results return through onHandBack and onException under the controller's sequence
 * code.
 */
package com.raldefen.onlinefinance.ui.activity.voucher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.bean_cg.loan.LoanVoucherAuditInfoQueryBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanVoucherImgUploadBean;
import com.raldefen.onlinefinance.controller_cg.LoanController2;
import com.raldefen.onlinefinance.ui.activity.GalleryActivity;
import com.raldefen.onlinefinance.ui.activity.MyImageDeleteActivity;
import com.raldefen.onlinefinance.ui.activity.voucher.contract.VoucherFragmentContract;
import com.raldefen.onlinefinance.ui.adapter.PictureAdapter;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.util.upload_cg.callBack.iUploadBase64CallBack;
import com.raldefen.onlinefinance.util.upload_cg.entity.UploadFileInfo;
import com.raldefen.onlinefinance.util.upload_cg.picUpload.Base64PicUploadHelper;
import com.raldefen.onlinefinance.view.ScrollViewGridView;
import com.belvoria.frame.model.request.HttpRequest;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

@ELayout(Layout = R.layout.fragment_cost_voucher_upload_fail)
public class CostVoucherUploadFailFragment extends BelvoRiaBaseFragment implements VoucherFragmentContract {
    /**
     * Denominator of the counter in numTipsView: typing 37 characters shows "37/120". Nothing
     * shown here limits the input to this length.
     */
    private final int maxContentLength = 120;
    /**
     * 打开大图
     */
    public static final int REQUEST_IMAGE_DELETE = 12;
    /**
     * Gallery picker request code; it differs from REQUEST_IMAGE_DELETE so onNiWooActivityResult
     * can tell the two results apart.
     */
    private static final int REQUEST_GALLERY = 11;
    /**
     * 项目id
     */
    private String projectId;
    /**
     * 审核信息
     */
    private LoanVoucherAuditInfoQueryBean auditInfo;

    @EWidget(id = R.id.et_content)
    private EditText contentEdit;
    @EWidget(id = R.id.svgv_choose_pic)
    private ScrollViewGridView picGridView;
    @EWidget(id = R.id.tv_num_tips)
    private TextView numTipsView;
    @EWidget(id = R.id.tv_fail_reason)
    private TextView failReasonView;

    /**
     * 界面展示图片对应的实体
     */
    private ArrayList<PictureInfo> pictures;
    private PictureAdapter pictureAdapter;
    private LoanController2 loanController;
    private Base64PicUploadHelper uploadHelper;
    /**
     * Created lazily and cached, so the adapter and any later caller share one listener instance.
     */
    private PictureAdapter.PictureActionListener pictureActionListener;
    /**
     * 目前选中的图片地址
     */
    private String selectedPicUrl;
    /**
     * 图片是否处于编辑模式
     */
    private boolean selectMode = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getArguments() is used without a check, so the fragment must be created with a Bundle
        // holding "projectId" and the serialized audit bean under "intentCostVoucherResultBean".
        Bundle bundle = getArguments();
        projectId = bundle.getString("projectId");
        auditInfo = (LoanVoucherAuditInfoQueryBean) bundle.getSerializable("intentCostVoucherResultBean");
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        // The list must be filled first, because initView() hands this same list to the adapter.
        initPictureList();
        initView();
    }

    /**
     * Each non-null server image gets imgUrl as both its service URL and its upload-success URL,
     * so getUploadedPictures counts it as uploaded and submit resends it without a new upload; a
     * null or empty audit list leaves pictures empty.
     */
    private void initPictureList() {
        if (pictures == null) {
            pictures = new ArrayList<PictureInfo>();
        }
        if (null == auditInfo || null == auditInfo.getLoanVoucherImgList() || 0 == auditInfo.getLoanVoucherImgList().size()) {
            return;
        }
        for (LoanVoucherImgUploadBean imgBean : auditInfo.getLoanVoucherImgList()) {
            if (null == imgBean) {
                continue;
            }
            PictureInfo pictureInfo = new PictureInfo();
            pictureInfo.setPicServiceUrl(imgBean.getImgUrl());
            pictureInfo.setPicServiceThumbnailUrl(imgBean.getImgThumbnailUrl());
            pictureInfo.setUploadSuccessUrl(imgBean.getImgUrl());
            pictures.add(pictureInfo);
        }
    }

    private void initView() {
        // The reason is shown only when it is non-blank after trimming; otherwise the view is
        // hidden.
        if (null != auditInfo && null != auditInfo.getAuditDesc() && 0 < auditInfo.getAuditDesc().trim().length()) {
            failReasonView.setVisibility(View.VISIBLE);
            failReasonView.setText("借款凭证审核失败原因：" + auditInfo.getAuditDesc());
        } else {
            failReasonView.setVisibility(View.GONE);
        }
        // Only a non-blank description is prefilled; the empty branch leaves the field as the
        // layout sets it.
        if (null == auditInfo || null == auditInfo.getLoanDesc() || 0 >= auditInfo.getLoanDesc().trim().length()) {
        } else {
            contentEdit.setText(auditInfo.getLoanDesc());
        }

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter counts raw characters, spaces included, while submit trims the text
                // before sending.
                if (!TextUtils.isEmpty(s)) {
                    numTipsView.setText(s.length() + "/" + maxContentLength);
                } else {
                    numTipsView.setText("0/" + maxContentLength);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The adapter holds the pictures list itself, so every change to pictures only needs
        // notifyDataSetChanged to show in the grid.
        pictureAdapter = new PictureAdapter(mBaseActivity, pictures,
                this.getPictureActionListener(), true, true, false);
        // onAddClick checks against getMaxCount, but openGallery works out the remaining slots
        // from a literal 5, so the two agree only while this stays 5.
        pictureAdapter.setMaxCount(5);
        picGridView.setAdapter(pictureAdapter);
        pictureAdapter.notifyDataSetChanged();
    }


    /**
     * 从备选图片里面上传图片
     */
    private void uploadPicture(PictureInfo pictureInfo) {
        try {
            // Only the local path goes to the helper; the result comes later through the helper's
            // callbacks, which find the picture again by this path.
            UploadFileInfo info = new UploadFileInfo();
            info.setLocalPath(pictureInfo.getPicUrl());
            this.getUploadHelper().uploadFile(mBaseActivity, info);
        } catch (Exception e) {
            // A synchronous failure sets status 2 (failed), so the grid shows the entry as failed
            // and the user can retry it.
            if (null != pictureInfo) {
                pictureInfo.setUploadStatus(2);
                pictureAdapter.notifyDataSetChanged();
            }
            ToastUtil.showToast("上传失败");
        }
    }

    /**
     * 重传图片，针对以及上传失败的图片
     */
    private void retryUpload() {
        int position;
        //获取图片对应的实例
        PictureInfo pictureInfo = null;
        // Stops at the first picture whose local path equals selectedPicUrl and marks it uploading
        // (3) before starting the upload again.
        for (int i = 0; i < pictures.size(); i++) {
            PictureInfo tempInfo = pictures.get(i);
            if (null != tempInfo && !TextUtils.isEmpty(tempInfo.getPicUrl()) && tempInfo.getPicUrl().equals(selectedPicUrl)) {
                position = i;
                pictureInfo = pictures.get(position);
                pictures.get(position).setUploadStatus(3); //设置图片显示状态为上传中
                break;
            }
        }
        pictureAdapter.notifyDataSetChanged();
        uploadPicture(pictureInfo);
    }


    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode,
                                         Intent data) {
        ArrayList<String> pathList = null;
        Object object = null;

        switch (requestCode) {
            case REQUEST_GALLERY:
                if (Activity.RESULT_OK == resultCode) {
                    // The gallery returns an ArrayList<String> of local paths under "object"; a
                    // missing extra gives null, and addPicturePaths then adds nothing.
                    object = data.getSerializableExtra("object");
                    pathList = object == null ? null : (ArrayList<String>) object;
                    this.addPicturePaths(pathList);
                }
                break;
            case REQUEST_IMAGE_DELETE:
                // When the image screen comes back with COMMON_KEY true, pictures is replaced by
                // the list it returns, so removals made on that screen apply here; the adapter
                // sees the change because it holds the same list object.
                Boolean selectMode = data.getBooleanExtra("COMMON_KEY", false);
                if (selectMode) {
                    this.selectMode = true;
                    ArrayList<PictureInfo> picture = (ArrayList<PictureInfo>) data.getSerializableExtra("object");
                    pictures.clear();
                    pictures.addAll(picture);
                    pictureAdapter.notifyDataSetChanged();
                }
                break;
        }
    }


    /**
     * 添加本地图片地址返回用于上传
     */
    private void addPicturePaths(List<String> pathList) {
        // The extension is taken from the last ".", dot included: "/a/b.jpg" gives ".jpg"; a path
        // without a dot gets an empty extension.
        if (pathList == null || pathList.size() == 0) {
            return;
        }
        // Each path becomes a new entry in the uploading state (3), and its upload starts at once;
        // the grid is refreshed once after the loop.
        for (String path : pathList) {
            PictureInfo upload = new PictureInfo();
            upload.setExtensionName(path.lastIndexOf(".") < 0 ? "" : path.substring(path.lastIndexOf("."), path.length()));
            upload.setUploadStatus(3);
            upload.setPicUrl(path);
            pictures.add(upload);
            uploadPicture(upload);
        }
        pictureAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onClose() {
        return false;
    }


    /**
     * 是否存在状态为上传中的图片
     */
    private boolean hasUploadingPicture() {
        // Status 3 means uploading; submit refuses to run while any entry is still in that state.
        boolean uploading = false;
        for (int i = 0; i < pictures.size(); i++) {
            if (pictures.get(i).getUploadStatus() == 3) {
                uploading = true;
                break;
            }
        }
        return uploading;
    }

    private List<PictureInfo> getUploadedPictures() {
        List<PictureInfo> selected = null;
        // Returns null, not an empty list, when pictures is empty; submit treats both the same
        // way.
        if (pictures != null && pictures.size() != 0) {
            selected = new ArrayList<PictureInfo>();
            for (PictureInfo pic : pictures) {
                // Only entries with an upload-success URL are kept: prefilled server images and
                // uploads whose response held an image URL. Failed or pending entries are left
                // out.
                if (null == pic || StringUtil.isEmpty(pic.getUploadSuccessUrl())) {
                    continue;
                }
                selected.add(pic);
            }
        }
        return selected;
    }

    @Override
    public void onHandBack(Object data, int sequence) {
        super.onHandBack(data, sequence);
        switch (sequence) {
            // On a successful submit the progress dialog is closed and the host activity finishes.
            case LoanController2.submitCostVoucherCode:
                dismissProgress();
                ToastUtil.showToast("提交成功");
                mBaseActivity.finish();
                break;
        }
    }

    @Override
    public void onException(int sequence, int errorFrom, String message) {
        super.onException(sequence, errorFrom, message);
        switch (sequence) {
            // On failure the screen stays open, so the user can submit again.
            case LoanController2.submitCostVoucherCode:
                dismissProgress();
                ToastUtil.showToast("提交失败");
                break;
        }
    }

    //region VoucherFragmentContract

    @Override
    public void submit() {
        // Checks run in this order: uploads still pending, then no usable image, then the request.
        // For example, with three pictures where one failed and two uploaded, imgList holds two
        // entries.
        if (this.hasUploadingPicture()) {
            ToastUtil.showToast(R.string.image_uplaod_ing);
            return;
        }

        //获取项目描述
        String content = contentEdit.getText().toString().trim();

        //获取上传完成的图片
        List<PictureInfo> selected = getUploadedPictures();
        if (null == selected || 0 >= selected.size()) {
            ToastUtil.showToast("没有上传有效图片，无法提交");
            return;
        }
        List<LoanVoucherImgUploadBean> imgList = new ArrayList<>();
        for (PictureInfo pictureInfo : selected) {
            if (null == pictureInfo) continue;
            LoanVoucherImgUploadBean imgBean = new LoanVoucherImgUploadBean();
            // The thumbnail URL comes from the audit data for prefilled images, or from the upload
            // response for new ones.
            imgBean.setImgThumbnailUrl(pictureInfo.getPicServiceThumbnailUrl());
            imgBean.setImgUrl(pictureInfo.getUploadSuccessUrl());
            imgList.add(imgBean);
        }

        // The progress dialog is closed again in onHandBack or onException for
        // submitCostVoucherCode.
        showProgress("");
        this.getMyLoanController().submitCostVoucher(projectId, imgList, content);
    }

    @Override
    public boolean hasSubmitButton() {
        return true;
    }

    @Override
    public String getTitleText() {
        return "上传借款凭证";
    }

    //endregion

    private LoanController2 getMyLoanController() {
        // Created on first use and reused for both the image uploads and the final submission.
        if (loanController == null) {
            loanController = new LoanController2(mediatorName);
        }
        return loanController;
    }


    private Base64PicUploadHelper getUploadHelper() {
        if (uploadHelper == null) {
            // The helper is built once. It converts each file to Base64 and asks creatHttpRequest
            // for the request, which the loan controller builds.
            uploadHelper = new Base64PicUploadHelper(new iUploadBase64CallBack() {

                @Override
                public HttpRequest creatHttpRequest(String base64Pic) {
                    return getMyLoanController().uploadCostVoucher(base64Pic);
                }

                @Override
                public void onStartUpload(UploadFileInfo fileInfo) {

                }

                @Override
                public void onSuccessUpload(UploadFileInfo fileInfo, String result) {
                    if (null == fileInfo || null == pictures) {
                        return;
                    }
                    LoanVoucherImgUploadBean imgBean = null;
                    // An empty response leaves imgBean null, so the picture is still marked 1 but
                    // gets a null success URL and is later left out of submission.
                    if (!StringUtil.isEmpty(result)) {
                        imgBean = JSON.parseObject(result, LoanVoucherImgUploadBean.class);
                    }
                    // Every entry with the matching local path is updated, so if the same file was
                    // picked twice, both copies change together.
                    for (PictureInfo info : pictures) {
                        if (null == info || null == info.getPicUrl() || !info.getPicUrl().equals(fileInfo.getLocalPath())) {
                            continue;
                        }
                        info.setUploadSuccessUrl(imgBean == null ? null : imgBean.getImgUrl());
                        info.setPicServiceThumbnailUrl(imgBean == null ? null : imgBean.getImgThumbnailUrl());
                        info.setUploadStatus(1);
                    }
                    pictureAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailUpload(UploadFileInfo fileInfo, HttpResponse response) {
                    if (null == fileInfo || null == pictures) {
                        return;
                    }
                    for (PictureInfo info : pictures) {
                        if (null == info || null == info.getPicUrl() || !info.getPicUrl().equals(fileInfo.getLocalPath())) {
                            continue;
                        }
                        info.setUploadStatus(2);
                    }
                    pictureAdapter.notifyDataSetChanged();
                }
            });
        }
        return uploadHelper;
    }

    private PictureAdapter.PictureActionListener getPictureActionListener() {
        if (pictureActionListener == null) {
            pictureActionListener = new PictureAdapter.PictureActionListener() {

                @Override
                public void onReuploadClick(int position, PictureInfo pictureInfo, int count) {
                    // The picture is read from pictures by position; the pictureInfo argument is
                    // not used.
                    PictureInfo info = pictures.get(position);
                    if (null != info) {
                        selectedPicUrl = info.getPicUrl();
                        retryUpload();
                    }
                }

                @Override
                public void onPictureClick(int position, PictureInfo pictureInfo, int count) {
                    // Opens the image screen with the usable images, the tapped position and the
                    // current edit flag; its result is handled under REQUEST_IMAGE_DELETE.
                    Intent intent = new Intent(mBaseActivity,
                            MyImageDeleteActivity.class);
                    intent.putExtra("object",
                            Utils.getUseImage(pictures));
                    intent.putExtra("position", position);
                    intent.putExtra("COMMON_KEY", selectMode);
                    intent.putExtra("keyboolean", true);
                    startActivityForResult(intent, REQUEST_IMAGE_DELETE);
                }

                @Override
                public void onAddClick(int position, PictureInfo pictureInfo, int size) {
                    // Tapping add first leaves edit mode so the grid goes back to normal display.
                    if (selectMode) {
                        selectMode = !selectMode;
                        pictureAdapter.setEditMode(false);
                    }
                    // Counts the usable images and compares them with the adapter limit; for
                    // example, 2 images open the gallery with MAX_COUNT 3, and 5 show the limit
                    // toast instead.
                    int uploadingCount = Utils.getUseImage(pictures).size();
                    if (uploadingCount >= pictureAdapter.getMaxCount()) {
                        ToastUtil.showToast("最多可选择" + pictureAdapter.getMaxCount() + "张图片!");
                    } else {
                        this.openGallery(uploadingCount);
                    }
                }

                private void openGallery(int position) {
                    Intent intent = new Intent(mBaseActivity, GalleryActivity.class);
                    intent.putExtra("IS_MANY", true);
                    intent.putExtra("MAX_COUNT", 5 - position);
                    startActivityForResult(intent, REQUEST_GALLERY);
                }


                @Override
                public void onDeleteClick(int position, PictureInfo pictureInfo, int count) {
                    // The entry is removed from the shared list by equality, not by position, and
                    // is not included in a later submit.
                    if (pictureInfo != null) {
                        pictures.remove(pictureInfo);
                        pictureAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onEndItemClick(PictureInfo pictureInfo, int position) {
                    // The end item switches edit mode on and off, keeping selectMode and the
                    // adapter in step.
                    if (selectMode) {
                        selectMode = false;
                        pictureAdapter.setEditMode(false);
                    } else {
                        selectMode = true;
                        pictureAdapter.setEditMode(true);
                    }
                }
            };
        }
        return pictureActionListener;
    }
}
