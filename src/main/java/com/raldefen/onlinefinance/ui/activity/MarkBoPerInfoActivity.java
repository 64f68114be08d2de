/*
 * Shows the borrower details behind an investment project, either for an individual borrower or
 * for a borrowing organisation. onCreate picks the layout from the type extra (1 for personal, 2
 * for organisation), binds that layout's views and sends one request through AccountRequest.
 * onHandBack (or mHandler) takes the reply under action id 2001 or 2002, checks its type and
 * passes it to fillPersonInfo or fillOrganInfo. Those fill methods also rebuild mPictures, the
 * list that onClick hands to MyImageActivity with an index, so the indices in onClick must match
 * the order in which the collect methods add pictures. Any other type extra leaves the screen
 * without a layout and sends nothing.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.MarkBorrowerOrganInfo;
import com.raldefen.onlinefinance.bean.MarkBorrowerPerInfo;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.ArrayList;

/**
 * 标的人基本信息详情页
 */
public class MarkBoPerInfoActivity extends BelvoRiaBaseActivity implements View.OnClickListener {
    /**
     * 投资标的类型
     */
    public static final String EXTRA_BID_PROJECT_TYPE = "bid_project_type";
    /**
     * 投资标的项目ID
     */
    public static final String EXTRA_BID_PROJECT_ID= "bid_project_id";

    /**
     * 投资项目ID
     */
    private String mBidProjectId = "";
    /**
     * 用户ID
     */
    private String mUserId = "";
    /**
     * 请求对象
     */
    private AccountRequest mController =null;
    /**
     * 加载图片配置
     */
    private BitmapDisplayConfig mDisplayConfig = null;
    /**
     * imageLoad加载
     */
    private FinalBitmap mFb = null;

    /**
     * Pictures passed to the image viewer. collectPhotoPictures rebuilds it with three entries
     * (front, back, hand) and collectCharterPicture with one; it stays null until a reply has been
     * filled.
     */
    private ArrayList<PictureInfo> mPictures = null;
    /**
     * 标的人个人信息
     */
    private TextView personNameText = null;
    private TextView personSexText = null;
    private TextView personAgeText = null;
    private TextView personNativeText = null;
    private TextView personDegreeText = null;
    private TextView personMarriageText = null;
    private TextView personPhoneText = null;
    private TextView personOriginText = null;
    private TextView personAddressText = null;
    private TextView personCompanyText = null;
    private TextView personCompanyTelText = null;
    private TextView personDepartmentText = null;
    private TextView personJobText = null;
    private TextView personWorkAddressText = null;
    /**
     * The three ID photo views are the only person-layout views with click handlers; their
     * positions in mPictures are 0, 1 and 2.
     */
    private ImageView personIdFrontImage = null;
    private ImageView personIdBackImage = null;
    private ImageView personIdHandImage = null;
    private TextView personSesameText = null;
    private TextView personContact1NameText = null;
    private TextView personContact1RelationText = null;
    private TextView personContact1PhoneText = null;
    private TextView personContact2NameText = null;
    private TextView personContact2RelationText = null;
    private TextView personContact2PhoneText = null;

    /**
     * 标的机构个人信息
     */
    private TextView organNameText = null;
    private TextView organIdCardText = null;
    private TextView organContactText = null;
    private TextView organContact1NameText = null;
    private TextView organContact1RelationText = null;
    private TextView organContact1PhoneText = null;
    private TextView organContact2NameText = null;
    private TextView organContact2RelationText = null;
    private TextView organContact2PhoneText = null;
    private TextView organBidTitleText = null;
    private TextView organBidContentText = null;
    private TextView organFkText = null;
    private TextView organFkContentText = null;
    private TextView organOrgNameText = null;
    private TextView organIntroText = null;
    private ImageView organPhotoImage = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra yields 0, which matches neither branch below, so no layout is set and no
        // request is sent.
        int bidProjectType = intent.getIntExtra(EXTRA_BID_PROJECT_TYPE, 0);
        mBidProjectId = intent.getStringExtra(EXTRA_BID_PROJECT_ID);
        // Read once here and sent only with the personal request; the organisation request uses
        // the project id alone.
        mUserId = OnLineApplication.getUser_2().getUserId();

        // mediatorName comes from the base activity and is handed to the request object.
        mController = new AccountRequest(mediatorName);
        mFb = FinalBitmap.create(this);
        // The loading and failure placeholders are the same drawable, so a photo that never loads
        // looks the same as one still loading.
        mDisplayConfig = mFb.loadDefautConfig();
        mDisplayConfig.setLoadfailBitmapRes(R.drawable.my_picture);
        mDisplayConfig.setLoadingBitmapRes(R.drawable.my_picture);
        // setContentView must come before the init method, because findViewById only finds views
        // in the layout currently set. The request goes last so that the view fields exist when
        // the reply is filled.
        if(bidProjectType==1){
            //个人标
            setContentView(R.layout.activity_mark_boper_info);
            initPersonViews();
            requestInfo(1);
        }else if(bidProjectType == 2){
            setContentView(R.layout.activity_mark_boper_organ);
            initOrganViews();
            requestInfo(2);
        }
    }

    /**
     * Binds the organisation layout's views to fields; only the photo is clickable, and it opens
     * the viewer at position 0, the single charter picture.
     */
    private void initOrganViews() {
        organNameText = (TextView) findViewById(R.id.loan_info_organ_name);
        organIdCardText = (TextView) findViewById(R.id.loan_info_organ_idcard);
        organContactText = (TextView) findViewById(R.id.loan_info_organ_contact);
        organContact1NameText = (TextView) findViewById(R.id.loan_info_tone_name);
        organContact1RelationText = (TextView) findViewById(R.id.loan_info_tone_relation);
        organContact1PhoneText = (TextView) findViewById(R.id.loan_info_tone_tl);
        organContact2NameText = (TextView) findViewById(R.id.loan_info_ttwo_name);
        organContact2RelationText = (TextView) findViewById(R.id.loan_info_ttwo_relation);
        organContact2PhoneText = (TextView) findViewById(R.id.loan_info_ttwo_tl);
        organBidTitleText = (TextView) findViewById(R.id.loan_organ_bid_title);
        organBidContentText = (TextView) findViewById(R.id.loan_organ_bid_content);
        organFkText = (TextView) findViewById(R.id.loan_info_organ_fk);
        organFkContentText = (TextView) findViewById(R.id.loan_info_fk_content);
        organOrgNameText = (TextView) findViewById(R.id.loan_info_organ_orgName);
        organIntroText = (TextView) findViewById(R.id.loan_info_organ_intro);
        organPhotoImage = (ImageView) findViewById(R.id.loan_info_organ_photo);
        organPhotoImage.setOnClickListener(this);
    }

    /**
     * 填充云贷的人信息
     */
    private void fillYundaiInfo(final MarkBorrowerOrganInfo info){
        // Looked up locally rather than from fields, because this runs right after fillOrganInfo
        // has swapped in a different layout, so the views bound earlier by initOrganViews belong
        // to the replaced layout.
        TextView yundaiNameText = (TextView) findViewById(R.id.loan_info_yundai_name);
        TextView yundaiSexText = (TextView) findViewById(R.id.loan_info_yundai_sex);
        TextView yundaiMarryText = (TextView) findViewById(R.id.loan_info_yundai_marry);
        TextView yundaiDegreeText = (TextView) findViewById(R.id.loan_info_yundai_degree);
        TextView yundaiTlnText = (TextView) findViewById(R.id.loan_info_yundai_tln);
        TextView yundaiIdCardText = (TextView) findViewById(R.id.loan_info_yundai_idcard);
        TextView yundaiAddressText = (TextView) findViewById(R.id.loan_info_yundai_address);
        TextView contact1NameText = (TextView) findViewById(R.id.loan_info_tone_name);
        TextView contact1RelationText = (TextView) findViewById(R.id.loan_info_tone_relation);
        TextView contact1PhoneText = (TextView) findViewById(R.id.loan_info_tone_tl);
        TextView contact2NameText = (TextView) findViewById(R.id.loan_info_ttwo_name);
        TextView contact2RelationText = (TextView) findViewById(R.id.loan_info_ttwo_relation);
        TextView contact2PhoneText = (TextView) findViewById(R.id.loan_info_ttwo_tl);

        // The header is the section title with the project id in parentheses, e.g. id "A12" gives
        // "个人信息 (A12)".
        TextView yundaiTitle = (TextView) findViewById(R.id.loan_info_yun_dai_per);
        yundaiTitle.setText("个人信息 (" + mBidProjectId + ")");
        yundaiNameText.setText(info.RealName);
        // Only 1 maps to the first label; 0 and any other value show the second.
        if(info.Sex==1){
            yundaiSexText.setText("男");
        }else {
            yundaiSexText.setText("女");
        }
        yundaiMarryText.setText(info.MaritalStatus);
        yundaiDegreeText.setText(info.GraduationLevel);
        yundaiTlnText.setText(info.MobileNo);
        yundaiIdCardText.setText(info.IdentityCard);
        yundaiAddressText.setText(info.LivingAddress);

        // One contact fills row one and puts "无" in every row-two field. Two contacts fill both
        // rows. Any other count, zero included, shows "无" in all six fields, and only the first
        // two entries are ever read.
        int size = info.arrayList.size();
        if(size==1){
            contact1NameText.setText(info.arrayList.get(0).name);
            contact1RelationText.setText(info.arrayList.get(0).relationship);
            contact1PhoneText.setText(info.arrayList.get(0).phone);
            contact2NameText.setText("无");
            contact2RelationText.setText("无");
            contact2PhoneText.setText("无");
        }else if(size==2){
            contact1NameText.setText(info.arrayList.get(0).name);
            contact1RelationText.setText(info.arrayList.get(0).relationship);
            contact1PhoneText.setText(info.arrayList.get(0).phone);
            contact2NameText.setText(info.arrayList.get(1).name);
            contact2RelationText.setText(info.arrayList.get(1).relationship);
            contact2PhoneText.setText(info.arrayList.get(1).phone);
        }else {
            contact1NameText.setText("无");
            contact1RelationText.setText("无");
            contact1PhoneText.setText("无");
            contact2NameText.setText("无");
            contact2RelationText.setText("无");
            contact2PhoneText.setText("无");
        }
    }

    /**
     * 填充机构信息
     */
    private void fillOrganInfo(final MarkBorrowerOrganInfo info){
        // When IsYouJieOrg is 0, the reply is shown in a separate layout instead of the
        // organisation one. On this path the fields bound in onCreate are not refreshed, and
        // neither mPictures nor a photo click handler is set.
        if(info.IsYouJieOrg==0){
            setContentView(R.layout.activity_mark_yundai_info);
            fillYundaiInfo(info);
            return;
        }
        // From here the code writes the fields bound by initOrganViews, which is valid because the
        // organisation layout is still the content view.
        organNameText.setText(info.RealName);
        organIdCardText.setText(info.IdentityCard);
        organContactText.setText(info.MobileNo);

        // Same contact rule as fillYundaiInfo: one entry fills row one and marks row two "无", two
        // fill both rows, and any other count marks every field "无".
        int size = info.arrayList.size();
        if(size==1){
            organContact1NameText.setText(info.arrayList.get(0).name);
            organContact1RelationText.setText(info.arrayList.get(0).relationship);
            organContact1PhoneText.setText(info.arrayList.get(0).phone);
            organContact2NameText.setText("无");
            organContact2RelationText.setText("无");
            organContact2PhoneText.setText("无");
        }else if(size==2){
            organContact1NameText.setText(info.arrayList.get(0).name);
            organContact1RelationText.setText(info.arrayList.get(0).relationship);
            organContact1PhoneText.setText(info.arrayList.get(0).phone);
            organContact2NameText.setText(info.arrayList.get(1).name);
            organContact2RelationText.setText(info.arrayList.get(1).relationship);
            organContact2PhoneText.setText(info.arrayList.get(1).phone);
        }else {
            organContact1NameText.setText("无");
            organContact1RelationText.setText("无");
            organContact1PhoneText.setText("无");
            organContact2NameText.setText("无");
            organContact2RelationText.setText("无");
            organContact2PhoneText.setText("无");
        }
        organBidTitleText.setText(info.OGIntrodueceTitle);
        // Both texts splice organisation names into fixed sentences by string concatenation, so a
        // null name appears as the word "null".
        String organContent = "该标的由远帆财富合作机构-"+info.organizationName+"推荐，经远帆财富审核后发布";
        organBidContentText.setText(organContent);
        organFkText.setText("当借款人逾期，由"+info.abbreviation+"和担保公司垫付本息");
        organFkContentText.setText(info.abbreviation+"已提供风险保证金用以覆盖预期风险，该公司对借款人承担无限连带和担保责任，同时担保公司也提供担保。当借款人逾期，由该公司垫付本息给投资人，若该公司未履行垫付，则由担保公司垫付，双重防控，确保投资人本息无忧。");
        organOrgNameText.setText(info.organizationName);
        organIntroText.setText(info.description);//机构描述

        //营业执照照片展示
        collectCharterPicture(info);
        // The thumbnail view gets a URL derived by StringUtil.getThumbPicturUrls, while mPictures
        // keeps the unaltered charterUrl for the full-size viewer.
        if(mFb!=null){
            mFb.displayThumbnail(organPhotoImage, StringUtil.getThumbPicturUrls(info.charterUrl), mDisplayConfig);
        }
    }

    /**
     * 收集营业执照相关信息
     */
    private void collectCharterPicture(MarkBorrowerOrganInfo info) {
        // A new list is made on each call, so a second reply replaces the pictures rather than
        // appending to them.
        mPictures = new ArrayList<>();
        PictureInfo charterPicture = new PictureInfo();
        charterPicture.setPicUrl(info.charterUrl);
        mPictures.add(charterPicture);
    }


    /**
     * Binds the personal layout's views. The contact row ids are the same ids initOrganViews uses,
     * so each layout supplies its own views under shared ids.
     */
    private void initPersonViews() {
        personNameText = (TextView) findViewById(R.id.loan_info_per_name);
        personSexText = (TextView) findViewById(R.id.loan_info_per_sex);
        personAgeText = (TextView) findViewById(R.id.loan_info_per_age);
        personNativeText = (TextView) findViewById(R.id.loan_info_per_native);
        personDegreeText = (TextView) findViewById(R.id.loan_info_per_degree);
        personMarriageText = (TextView) findViewById(R.id.loan_info_per_marry);
        personPhoneText = (TextView) findViewById(R.id.loan_info_per_tln);
        personOriginText = (TextView) findViewById(R.id.loan_info_per_origin);
        personAddressText = (TextView) findViewById(R.id.loan_info_per_address);
        personCompanyText = (TextView) findViewById(R.id.loan_info_per_company);
        personCompanyTelText = (TextView) findViewById(R.id.loan_info_per_company_tl);
        personDepartmentText = (TextView) findViewById(R.id.loan_info_per_department);
        personJobText = (TextView) findViewById(R.id.loan_info_per_job);
        personWorkAddressText = (TextView) findViewById(R.id.loan_info_per_work_address);
        personIdFrontImage = (ImageView) findViewById(R.id.loan_info_per_id_front);
        personIdBackImage = (ImageView) findViewById(R.id.loan_info_per_id_back);
        personIdHandImage = (ImageView) findViewById(R.id.loan_info_per_id_hand);
        // Only these three views get this activity as click listener; onClick maps each of them to
        // a fixed index.
        personIdFrontImage.setOnClickListener(this);
        personIdBackImage.setOnClickListener(this);
        personIdHandImage.setOnClickListener(this);
        personSesameText = (TextView) findViewById(R.id.loan_info_per_sesame);

        personContact1NameText = (TextView) findViewById(R.id.loan_info_tone_name);
        personContact1RelationText = (TextView) findViewById(R.id.loan_info_tone_relation);
        personContact1PhoneText = (TextView) findViewById(R.id.loan_info_tone_tl);
        personContact2NameText = (TextView) findViewById(R.id.loan_info_ttwo_name);
        personContact2RelationText = (TextView) findViewById(R.id.loan_info_ttwo_relation);
        personContact2PhoneText = (TextView) findViewById(R.id.loan_info_ttwo_tl);

    }

    /**
     * 填充标的人详情信息
     */
    private void fillPersonInfo(MarkBorrowerPerInfo loanInfo){
        // A null reply returns early and leaves every view as laid out.
        if(loanInfo==null){
            return;
        }
        personNameText.setText(loanInfo.RealName);
        personSexText.setText(loanInfo.Gender);
        // Age is numeric and converted with String.valueOf, because setText with an int would be
        // taken as a string resource id.
        personAgeText.setText(String.valueOf(loanInfo.Age));
        personNativeText.setText(loanInfo.IsNative);
        personDegreeText.setText(loanInfo.Degree);
        personMarriageText.setText(loanInfo.Marriage);
        personPhoneText.setText(loanInfo.MobileNo);
        personOriginText.setText(loanInfo.OriginAddress);

        personAddressText.setText(loanInfo.LivingAddress);
        personCompanyText.setText(loanInfo.CompanyName);
        personCompanyTelText.setText(loanInfo.CompanyTel);
        personDepartmentText.setText(loanInfo.Deparment);

        personJobText.setText(loanInfo.Position);
        personWorkAddressText.setText(loanInfo.CompanyAddress);

        // Collected before the thumbnails so the list exists even if display throws. Its order
        // must stay front, back, hand to match the indices in onClick.
        collectPhotoPictures(loanInfo);
        // An exception from the image loader is only printed; the sesame and contact fields below
        // are still filled.
        try {
            mFb.displayThumbnail(personIdFrontImage, loanInfo.Photo1, mDisplayConfig);
            mFb.displayThumbnail(personIdBackImage, loanInfo.Photo2, mDisplayConfig);
            mFb.displayThumbnail(personIdHandImage, loanInfo.Photo3, mDisplayConfig);
        } catch (Exception  e) {
            e.printStackTrace();
        }
        // ZhimaLever is shown as given, with no conversion.
        personSesameText.setText(loanInfo.ZhimaLever);

        // These contacts use the person bean's field names (RealName, Relationship, PhoneNo) but
        // follow the same one, two or other rule as the organisation views.
        int size = loanInfo.arrayList.size();
        if(size==1){
            personContact1NameText.setText(loanInfo.arrayList.get(0).RealName);
            personContact1RelationText.setText(loanInfo.arrayList.get(0).Relationship);
            personContact1PhoneText.setText(loanInfo.arrayList.get(0).PhoneNo);
            personContact2NameText.setText("无");
            personContact2RelationText.setText("无");
            personContact2PhoneText.setText("无");
        }else if(size==2){
            personContact1NameText.setText(loanInfo.arrayList.get(0).RealName);
            personContact1RelationText.setText(loanInfo.arrayList.get(0).Relationship);
            personContact1PhoneText.setText(loanInfo.arrayList.get(0).PhoneNo);
            personContact2NameText.setText(loanInfo.arrayList.get(1).RealName);
            personContact2RelationText.setText(loanInfo.arrayList.get(1).Relationship);
            personContact2PhoneText.setText(loanInfo.arrayList.get(1).PhoneNo);
        }else {
            personContact1NameText.setText("无");
            personContact1RelationText.setText("无");
            personContact1PhoneText.setText("无");
            personContact2NameText.setText("无");
            personContact2RelationText.setText("无");
            personContact2PhoneText.setText("无");
        }

    }

    /**
     * Adds the three ID photo URLs in front, back, hand order. Entries are added whatever the URLs
     * hold, so the list always has exactly three.
     */
    private void collectPhotoPictures(MarkBorrowerPerInfo loanInfo) {
        mPictures = new ArrayList<>();
        PictureInfo frontPicture = new PictureInfo();
        frontPicture.setPicUrl(loanInfo.Photo1);
        mPictures.add(frontPicture);

        PictureInfo backPicture = new PictureInfo();
        backPicture.setPicUrl(loanInfo.Photo2);
        mPictures.add(backPicture);

        PictureInfo handPicture = new PictureInfo();
        handPicture.setPicUrl(loanInfo.Photo3);
        mPictures.add(handPicture);

    }

    @Override
    protected void setBackText() {
        // The button is looked up in whichever layout is set and is only labelled if present, so
        // layouts without it are skipped.
        Button btnBack = (Button) findViewById(R.id.btnBack);
        if (null != btnBack) {
            btnBack.setText(getString(R.string.common_back));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //发送网络请求
    private void requestInfo(int type){
        // Type 1 sends the project id and the user id; type 2 sends the project id only; other
        // values send nothing.
        if(type==1){
            mController.getBorrowerPerInfo(mBidProjectId, mUserId);
        }else if(type ==2){
            mController.getBorrowerOrganInfo(mBidProjectId);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onHandBack(Object data, int actionId) {
        ResultInfo resultInfo;

        // Action 2001 carries the personal reply and 2002 the organisation reply; any other id is
        // ignored here without a message.
        switch (actionId) {
            //获取标的人个人信息
            case 2001:
                // The cast assumes data is a ResultInfo whenever it is not null.
                resultInfo = data != null ? (ResultInfo) data : null;
                // The payload is rejected with a toast unless it is a MarkBorrowerPerInfo, so a
                // reply of the other kind never reaches fillPersonInfo.
                if (resultInfo == null || resultInfo.getData() == null || !(resultInfo.getData() instanceof MarkBorrowerPerInfo)) {
                    ToastUtil.showToast("数据请求失败，请返回重试");
                    return;
                }
                MarkBorrowerPerInfo markBorrowerPerInfo = (MarkBorrowerPerInfo) resultInfo.getData();
                fillPersonInfo(markBorrowerPerInfo);
                break;
            //获取标的机构信息
            case 2002:
                resultInfo = data == null ? null : (ResultInfo) data;
                // The same guard applies to the organisation bean, so fillOrganInfo only ever
                // receives a non-null MarkBorrowerOrganInfo.
                if (resultInfo == null || resultInfo.getData() == null || !(resultInfo.getData() instanceof MarkBorrowerOrganInfo)) {
                    ToastUtil.showToast("数据请求失败，请返回重试");
                    return;
                }
                MarkBorrowerOrganInfo markBorrowerOrganInfo = (MarkBorrowerOrganInfo) resultInfo.getData();
                fillOrganInfo(markBorrowerOrganInfo);
                break;
            default:
                break;
        }
    }

    /**
     * The whole mPictures list goes to MyImageActivity under "object", with "position" choosing
     * which entry opens first. Until a reply has been filled, mPictures is still null and that is
     * what is passed.
     */
    private void openImageViewer(int mark_bo_per_front_idx) {
        Intent it = new Intent(this, MyImageActivity.class);
        it.putExtra("object", mPictures);
        it.putExtra("position", mark_bo_per_front_idx);
        startActivity(it);
    }

    @Override
    public void onClick(View v) {
        // Indices follow the order of mPictures: 0, 1 and 2 for the person's front, back and hand
        // photos, and 0 for the organisation's single charter picture.
        switch (v.getId()){
            case R.id.loan_info_per_id_front:
                openImageViewer(0);
                break;
            case R.id.loan_info_per_id_back:
                openImageViewer(1);
                break;

            case R.id.loan_info_per_id_hand:
                openImageViewer(2);
                break;
            case R.id.loan_info_organ_photo:
                openImageViewer(0);
                break;

        }
    }

    /**
     * Handles the same two replies as onHandBack, but keyed by msg.what with the ResultInfo in
     * msg.obj. It is created at field initialisation, so it is bound to the Looper of the thread
     * constructing the activity.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The checks and fill calls mirror onHandBack case by case, so a change to one path
            // should be matched in the other.
            if(msg.what == 2001){
                ResultInfo resultInfo = msg.obj == null ? null : (ResultInfo) msg.obj;
                if (resultInfo == null || resultInfo.getData() == null || !(resultInfo.getData() instanceof MarkBorrowerPerInfo)) {
                    ToastUtil.showToast("数据请求失败，请返回重试");
                } else {
                    MarkBorrowerPerInfo markBorrowerPerInfo = (MarkBorrowerPerInfo) resultInfo.getData();
                    fillPersonInfo(markBorrowerPerInfo);
                }
            }else if (msg.what == 2002) {
                ResultInfo resultInfo = msg.obj == null ? null : (ResultInfo) msg.obj;
                if (resultInfo == null || resultInfo.getData() == null || !(resultInfo.getData() instanceof MarkBorrowerOrganInfo)) {
                    ToastUtil.showToast("数据请求失败，请返回重试");
                    return true;
                }
                MarkBorrowerOrganInfo markBorrowerOrganInfo = (MarkBorrowerOrganInfo) resultInfo.getData();
                fillOrganInfo(markBorrowerOrganInfo);
            }else {
                // Unlike onHandBack, an unknown message id shows the failure toast.
                ToastUtil.showToast("数据请求失败，请返回重试");
            }
            // Returning true marks every message as handled, including failures and unknown ids.
            return true;
        }
    });
}
