/*
 * Shows a borrower's details for a project. The intent supplies the project id, the project type
 * and the borrower id, and LoanController loads the data under command 19001. A project type of 3
 * shows the personal ("yd") panel; any other type shows the short ("jg") panel with name, mobile
 * and ID card. Emergency contacts are inflated into contactLayout for either type. The network
 * check and the ReloadTipsView states decide whether loading, error or content is visible.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean_cg.loan.LoanUserDataInfoBean;
import com.raldefen.onlinefinance.bean_cg.userdata.UserPersonalInfoBean;
import com.raldefen.onlinefinance.constant.Dictionary;
import com.raldefen.onlinefinance.controller_cg.LoanController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ReloadTipsView;

import java.util.List;

public class LoanInfoOfOtherActivity extends BelvoRiaBaseActivity implements
        ReloadTipsView.OnReloadListener {

    /**
     * Intent extra key for the borrower's user id, passed along with the project id to the data
     * request.
     */
    public static final String BORROW_USER_ID = "borrowUserId";
    private long mProjectId;

    private ReloadTipsView reloadTipsView;
    private View contentLayout;

    private String borrowUserId;
    private LoanController controller;
    private int projectType;
    private LinearLayout contactLayout;

    private View jgLayout;
    private View ydLayout;

    private TextView jgNameView;
    private TextView jgMobileView;
    private TextView jgIdCardView;

    private TextView ydNameView;
    private TextView ydSexView;
    private TextView ydDegreeView;
    private TextView ydMarryView;
    private TextView ydMobileView;
    private TextView ydIdCardView;
    private TextView ydAddressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_info_of_other);
        // Created before loadData in onCreate, which uses it immediately.
        controller = new LoanController(mediatorName);
        init();
        initView();
        loadData();
    }

    private void init() {
        Intent it = getIntent();
        mProjectId = it.getLongExtra("projectId", 0);
        // A missing extra gives 0, which selects the short panel in bindLoanInfo.
        projectType = it.getIntExtra("projectType", 0);
        borrowUserId = it.getStringExtra(BORROW_USER_ID);
    }

    private void initView() {
        reloadTipsView = (ReloadTipsView) findViewById(R.id.reloadview);
        contentLayout = findViewById(R.id.layout_content);
        reloadTipsView.setOnReloadDataListener(this);
        contactLayout = (LinearLayout) findViewById(R.id.contact_layout);

        jgLayout = findViewById(R.id.jg_layout);
        jgNameView = (TextView) findViewById(R.id.jg_name);
        jgMobileView = (TextView) findViewById(R.id.jg_mobile);
        jgIdCardView = (TextView) findViewById(R.id.jg_idcard);

        ydLayout = findViewById(R.id.yd_layout);
        ydNameView = (TextView) findViewById(R.id.yd_name);
        ydSexView = (TextView) findViewById(R.id.yd_sex);
        ydDegreeView = (TextView) findViewById(R.id.yd_degree);
        ydMarryView = (TextView) findViewById(R.id.yd_marry);
        ydMobileView = (TextView) findViewById(R.id.yd_mobile);
        ydIdCardView = (TextView) findViewById(R.id.yd_idcard);
        ydAddressView = (TextView) findViewById(R.id.yd_address);
    }

    private void loadData() {
        // Both branches hide the content and show the reload view. Only with a network is the
        // request sent, in loading state. Without one, the error state and a toast appear at once,
        // and onReload can try again.
        if (Tools.isNetWorkAvailable()) {
            reloadTipsView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            reloadTipsView.showLoading();
            controller.loadLoanUserData(mProjectId, borrowUserId);
        } else {
            reloadTipsView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            reloadTipsView.showError();
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
        }
    }

    @Override
    public void onHandBack(Object result, int commandType) {
        dismissProgress();
        switch (commandType) {
            case 19001:
                ResponseInfo responseInfo = result == null ? null : (ResponseInfo) result;
                // A null result or any payload that is not LoanUserDataInfoBean is treated as a
                // failure.
                if (responseInfo != null && responseInfo.getData() != null && responseInfo.getData() instanceof LoanUserDataInfoBean) {
                    LoanUserDataInfoBean data = (LoanUserDataInfoBean) responseInfo.getData();
                    contentLayout.setVisibility(View.VISIBLE);
                    reloadTipsView.hideContent();
                    bindLoanInfo(data);
                } else {
                    ToastUtil.showToast("请求失败");
                    contentLayout.setVisibility(View.GONE);
                    reloadTipsView.showError();
                }
        }
    }

    @Override
    public void onException(int commandType, int code, String errMsg,
                            String result) {
        // The base class's exception handling runs first, then the handling specific to this
        // screen.
        super.onException(commandType, code, errMsg, result);
        dismissProgress();
        // Only command 19001 switches the screen to its error state; the toast below shows for any
        // command.
        if (commandType == 19001) {
            contentLayout.setVisibility(View.GONE);
            reloadTipsView.showError();
        }
        ToastUtil.showToast(errMsg == null ? "请求失败" : errMsg.toString());
    }

    private void bindLoanInfo(LoanUserDataInfoBean data) {
        // The type picks the panel: for example, projectType 3 shows the personal panel and fills
        // it with bindPersonalInfo, and 0 or any other value shows the short panel.
        if (projectType == 3) {
            ydLayout.setVisibility(View.VISIBLE);
            jgLayout.setVisibility(View.GONE);
            bindPersonalInfo(data);
        } else {
            ydLayout.setVisibility(View.GONE);
            jgLayout.setVisibility(View.VISIBLE);
            bindBasicInfo(data);
        }
        // Contacts are bound for both project types. A missing personal-info block passes null,
        // and bindContacts then adds nothing.
        UserPersonalInfoBean userPersonal = data.getUserPersonalInfo() == null ? null : data.getUserPersonalInfo();
        bindContacts(userPersonal == null ? null : userPersonal.getLinkManInfoList());
    }

    private void bindBasicInfo(LoanUserDataInfoBean data) {
        // If any required block is missing, nothing is written and the short panel keeps its
        // layout text.
        if (data == null || data.getUserIdentityInfo() == null || data.getUserBasicInfo() == null) {
            return;
        }
        LoanUserDataInfoBean.UserIdentityInfoBean identityInfo = data.getUserIdentityInfo();
        LoanUserDataInfoBean.UserBasicInfoBean infoBean = data.getUserBasicInfo();

        jgNameView.setText(identityInfo.getName());
        jgMobileView.setText(infoBean.getMobileNo());
        jgIdCardView.setText(identityInfo.getIdCard());
    }

    private void bindPersonalInfo(LoanUserDataInfoBean data) {
        // The personal panel needs the personal, identity and basic blocks together. If any is
        // absent, none of its fields are filled.
        if (data == null || data.getUserPersonalInfo() == null || data.getUserIdentityInfo() == null || data.getUserBasicInfo() == null) {
            return;
        }
        UserPersonalInfoBean userPersonalInfoBean = data.getUserPersonalInfo();
        LoanUserDataInfoBean.UserIdentityInfoBean userIdentityInfo = data.getUserIdentityInfo();
        LoanUserDataInfoBean.UserBasicInfoBean userBasicInfo = data.getUserBasicInfo();
        String address = userPersonalInfoBean.getLivingAddress();

        ydNameView.setText(userIdentityInfo.getName());
        // The sex code is shown as text through Dictionary.getGenderName.
        ydSexView.setText(Dictionary.getGenderName(userIdentityInfo.getSex()));
        ydDegreeView.setText(userPersonalInfoBean.getEducationLevelDesc());
        ydMarryView.setText(userPersonalInfoBean.getMaritalStatusDesc());
        ydMobileView.setText(userBasicInfo.getMobileNo());
        ydIdCardView.setText(userIdentityInfo.getIdCard());
        ydAddressView.setText(address);
    }

    @Override
    public void onReload() {
        loadData();
    }

    private void bindContacts(List<UserPersonalInfoBean.LinkManInfoListBean> list) {
        // A null or empty list leaves contactLayout as it is.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Numbering starts at 1, so two contacts get the titles "紧急联系人1" and "紧急联系人2".
        int index = 1;
        LayoutInflater inflater = LayoutInflater.from(context);
        for (UserPersonalInfoBean.LinkManInfoListBean bean : list) {
            View view = inflater.inflate(R.layout.layout_contact, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView name = (TextView) view.findViewById(R.id.loan_info_per_name);
            TextView relation = (TextView) view.findViewById(R.id.loan_info_relation);
            TextView callNo = (TextView) view.findViewById(R.id.loan_info_mobile);
            title.setText("紧急联系人" + index);
            name.setText(bean.getName());
            // The relation code is turned into display text through
            // UserPersonalInfoBean.Relation.getValue.
            relation.setText(UserPersonalInfoBean.Relation.getValue(bean.getRelation()));
            callNo.setText(bean.getMobileNo());
            // Each row is appended after any rows contactLayout already holds, in list order.
            contactLayout.addView(view);
            index++;
        }
    }


    @Override
    protected void setBackText() {
        Button titleBtn = (Button) findViewById(R.id.btnBack);
        if (titleBtn != null) {
            titleBtn.setText(getString(R.string.common_back));
        }
    }

    @Override
    protected String getPointingPageNo() {
        return this.getString(R.string.pd_page_loan_personal_info);
    }
}
