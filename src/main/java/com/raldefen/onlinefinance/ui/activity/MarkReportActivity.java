/*
 * Shows a loan project's audit report: identity photos and emergency contacts. onCreate reads the
 * project id and borrower id from the launching intent, prepares an image loader with a
 * placeholder picture, then requests the report through LoanController. The reply comes back to
 * onHandBack under request code 19002. A valid AuditReportBean makes the content visible, fills
 * three photo slots and appends the contact rows. A bad reply, or an exception for 19002, hides
 * the content and shows the reload view's error state, whose retry calls loadData again. Tapping a
 * photo opens MyImageActivity with the picture list from the last report and the tapped index.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.bean_cg.loan.AuditReportBean;
import com.raldefen.onlinefinance.bean_cg.userdata.UserPersonalInfoBean;
import com.raldefen.onlinefinance.controller_cg.LoanController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 认证报告
 */
public class MarkReportActivity extends BelvoRiaBaseActivity implements
        View.OnClickListener, ReloadTipsView.OnReloadListener {

    /**
     * Intent extra key for the borrower id that init reads; callers opening this screen put the id
     * under this key.
     */
    public static final String BORROW_USER_ID = "borrowUserId";

    //---------------------- Model -----------------------//
    private LoanController reportController;

    //---------------------- view-------------------------//
    private ReloadTipsView reloadTipsView;

    

    /**
     * addContacts appends one inflated row per contact into this container.
     */
    private LinearLayout contactLayout;

    private ImageView idFrontImage = null;
    private ImageView idBackImage = null;
    private ImageView idHandImage = null;

    /**
     * All three photo slots share this config; init gives it the same placeholder for both loading
     * and failed loads.
     */
    private BitmapDisplayConfig displayConfig = null;
    private FinalBitmap bitmapLoader = null;
    private View contentView;

    //---------------------------参数---------------------//
    private long mProjectId = 0;
    private String borrowUserId = null;
    /**
     * Null until a report is shown; until then openImage passes null as the "object" extra.
     */
    private ArrayList<PictureInfo> pictures = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_report);
        reportController = new LoanController(mediatorName);
        // init runs first so the ids and the image loader are set. initView must run before
        // loadData, because loadData toggles contentView and reloadTipsView.
        init();
        initView();
        loadData();
    }

    private void init() {
        Intent intent = getIntent();
        // A missing projectId becomes 0 and a missing borrower id becomes null; both go unchanged
        // to loadAuditReport.
        mProjectId = intent.getLongExtra("projectId", 0);
        borrowUserId = intent.getStringExtra(BORROW_USER_ID);

        bitmapLoader = FinalBitmap.create(this);
        displayConfig = bitmapLoader.loadDefautConfig();
        displayConfig.setLoadfailBitmapRes(R.drawable.my_picture);
        displayConfig.setLoadingBitmapRes(R.drawable.my_picture);
    }


    private void initView() {

        reloadTipsView = (ReloadTipsView) findViewById(R.id.reloadview);
        contentView = findViewById(R.id.layout_content);
        reloadTipsView.setOnReloadDataListener(this);

        contactLayout = (LinearLayout) findViewById(R.id.contact_layout);


        idFrontImage = (ImageView) findViewById(R.id.loan_info_per_id_front);
        idBackImage = (ImageView) findViewById(R.id.loan_info_per_id_back);
        idHandImage = (ImageView) findViewById(R.id.loan_info_per_id_hand);

        idFrontImage.setOnClickListener(this);
        idBackImage.setOnClickListener(this);
        idHandImage.setOnClickListener(this);

    }

    public void loadData() {
        // With no network no request is sent; the error state is shown so the user can retry
        // through onReload.
        if (Tools.isNetWorkAvailable()) {
            contentView.setVisibility(View.GONE);
            reloadTipsView.showLoading();

            reportController.loadAuditReport(mProjectId,borrowUserId);
        } else {
            contentView.setVisibility(View.GONE);
            reloadTipsView.showError();
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
        }
    }

    @Override
    public void onHandBack(Object obj, int serialNumber) {
        super.onHandBack(obj, serialNumber);
        switch (serialNumber) {
            // The same code that onException checks; the superclass call above gets every reply
            // first, whatever its code.
            case 19002:
                dismissProgress();
                ResponseInfo responseInfo = obj == null ? null : (ResponseInfo) obj;
                // A null response, null data or data of any other type counts as a failure: a
                // toast, hidden content and the retryable error view.
                if (responseInfo == null || responseInfo.getData() == null || !(responseInfo.getData() instanceof AuditReportBean)) {
                    ToastUtil.showToast("请求失败");
                    dismissProgress();
                    contentView.setVisibility(View.GONE);
                    reloadTipsView.showError();
                    return;
                }

                AuditReportBean auditReportBean = (AuditReportBean) responseInfo.getData();
                contentView.setVisibility(View.VISIBLE);
                reloadTipsView.hideContent();
                showReport(auditReportBean);
                break;
        }
    }

    @Override
    public void onException(int requestCode, int subRequestCode, String msg, String subMsg) {
        super.onException(requestCode, subRequestCode, msg, subMsg);

        dismissProgress();
        // Only a failed report load switches to the error view; any other code only shows a toast,
        // with generic text when msg is null.
        if (requestCode == 19002) {
            contentView.setVisibility(View.GONE);
            reloadTipsView.showError();
        } else {
            ToastUtil.showToast(msg == null ? "请求失败" : msg);
        }
    }

    private void showReport(AuditReportBean auditReportBean) {
        String frontUrl = "";
        String backUrl = "";
        String handUrl = "";
        List<AuditReportBean.ImgFileListBean> imgFileListBeans = auditReportBean.getImgFileList();
        if (imgFileListBeans != null && !imgFileListBeans.isEmpty()) {
            for (AuditReportBean.ImgFileListBean bean : imgFileListBeans) {
                // Maps subType to a slot: 11 is the front, 12 the back, 13 the hand-held photo.
                // Other subtypes are ignored, and a repeated subtype keeps its last URL. Example:
                // [{11,"a"},{13,"c"},{11,"d"}] gives front "d", back "" and hand "c".
                if (bean.getSubType() == 11)
                    frontUrl = bean.getImgUrl();
                else if (bean.getSubType() == 12)
                    backUrl = bean.getImgUrl();
                else if (bean.getSubType() == 13)
                    handUrl = bean.getImgUrl();
            }
        }

        // Front and back load as thumbnails and the hand photo loads through display; empty URLs
        // fall back on the shared placeholder config.
        bitmapLoader.displayThumbnail(idFrontImage, frontUrl, displayConfig);
        bitmapLoader.displayThumbnail(idBackImage, backUrl, displayConfig);
        bitmapLoader.display(idHandImage, handUrl, displayConfig);
        // Rebuilt on every successful load so the indices that onClick passes match the URLs just
        // shown.
        buildPictureList(frontUrl, backUrl, handUrl);

        addContacts(auditReportBean.getLinkManInfoList());
    }


    @Override
    public void onReload() {
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loan_info_per_id_front:
                // The indices 0, 1 and 2 must match the order in which buildPictureList adds
                // front, back and hand.
                openImage(0);
                break;
            case R.id.loan_info_per_id_back:
                openImage(1);
                break;
            case R.id.loan_info_per_id_hand:
                openImage(2);
                break;

        }
    }

    private void openImage(int position) {
        Intent in = new Intent(this, MyImageActivity.class);
        in.putExtra("object", pictures);
        in.putExtra("position", position);
        startActivity(in);
    }

    @Override
    protected void setBackText() {
        Button btnBack = (Button) findViewById(R.id.btnBack);
        // Only sets the text when the layout actually contains a btnBack view.
        if (btnBack != null)
            btnBack.setText(getString(R.string.common_back));
    }

    private void buildPictureList(String frontUrl, String backUrl, String handUrl) {
        // A fresh list replaces the previous one, always in the order front, back, hand.
        pictures = new ArrayList<>();

        PictureInfo frontPicture = new PictureInfo();
        frontPicture.setPicUrl(frontUrl);
        pictures.add(frontPicture);

        PictureInfo backPicture = new PictureInfo();
        backPicture.setPicUrl(backUrl);
        pictures.add(backPicture);

        PictureInfo handPicture = new PictureInfo();
        handPicture.setPicUrl(handUrl);
        pictures.add(handPicture);
    }

    private void addContacts(List<AuditReportBean.LinkManInfoListBean> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        // context comes from the base activity.
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < contacts.size(); i++) {
            AuditReportBean.LinkManInfoListBean contact = contacts.get(i);
            View contactView = inflater.inflate(R.layout.layout_contact, null);
            TextView title = (TextView) contactView.findViewById(R.id.title);
            TextView name = (TextView) contactView.findViewById(R.id.loan_info_per_name);
            TextView relation = (TextView) contactView.findViewById(R.id.loan_info_relation);
            TextView mobile = (TextView) contactView.findViewById(R.id.loan_info_mobile);
            // The titles are numbered from 1, so the first contact is titled "紧急联系人1".
            title.setText("紧急联系人" + (i + 1));
            name.setText(contact.getName());
            // The stored relation code becomes display text through
            // UserPersonalInfoBean.Relation.getValue.
            relation.setText(UserPersonalInfoBean.Relation.getValue(contact.getRelation()));
            mobile.setText(contact.getMobileNo());
            contactLayout.addView(contactView);
        }
    }

}
