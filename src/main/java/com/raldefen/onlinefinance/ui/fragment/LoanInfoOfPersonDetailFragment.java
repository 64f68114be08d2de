/*
 * Shows a loan applicant's personal, social-security and credit-card details on a loan detail
 * screen. newInstance packs the project id and borrower id into arguments, and onCreateView reads
 * them, binds the views and asks LoanController for the data. The reply comes back through
 * onHandBack on success or onException on failure, both matched on loanUserDataCode. While the
 * request is loading or after it fails, the ReloadTipsView stands in for the content, and its
 * reload callback runs loadData again. showLoanUserData fills each section only from the sub-beans
 * that are present, and hides the social-security and credit-card sections when their data is
 * missing.
 */
package com.raldefen.onlinefinance.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.bean_cg.loan.LoanUserDataInfoBean;
import com.raldefen.onlinefinance.bean_cg.userdata.UserPersonalInfoBean;
import com.raldefen.onlinefinance.bean_cg.userdata.UserProfessionInfoBean;
import com.raldefen.onlinefinance.constant.Dictionary;
import com.raldefen.onlinefinance.controller_cg.LoanController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ReloadTipsView;

/**
 * Description: 借款详情页 个人信息
 */
public class LoanInfoOfPersonDetailFragment extends BelvoRiaBaseFragment implements ReloadTipsView.OnReloadListener {
    /**
     * Wraps every detail section. loadData hides it, and it is made visible only after a reply
     * that carries a LoanUserDataInfoBean.
     */
    private View contentLayout;
    private TextView personNameText; // 姓名
    private TextView personSexText; // 性别
    private TextView personAgeText; // 年龄
    private TextView personDegreeText; // 教育程度
    private TextView personMarryText; // 婚姻
    private TextView personMobileText; // 手机号
    private TextView personOriginText; // 籍贯
    private TextView personAddressText; // 现居地址
    private TextView personCompanyText; // 就职公司
    private TextView personCompanyPhoneText; // 公司固定电话
    private TextView personDepartmentText; //所属部门
    private TextView personJobText; //职位
    private TextView personWorkAddressText; //工作地址

    /**
     * Shown or hidden together with sfTitleText, depending on whether the reply has
     * social-security info.
     */
    private View loanSfLayout;
    private TextView sfTitleText;
    private TextView sfCompanyText;
    private TextView sfAddressText;
    private TextView sfStatusText;
    private TextView sfBaseText;
    private TextView sfMonthText;

    /**
     * Visible only when the credit-card info has both a non-empty quota and a non-empty history
     * duration.
     */
    private View creditCardLayout;
    private TextView creditAmountText;
    private TextView creditHistoryText;
    private ReloadTipsView reloadTipsView;
    private LoanController controller;

    /**
     * Filled from the arguments in init and passed unchanged to loadLoanUserData. Without an
     * arguments bundle they keep their defaults, 0 and null.
     */
    private long mProjectId;
    private String borrowUserId;

    /**
     * The bundle keys "projectId" and "borrowUserId" must match the keys that init reads back.
     */
    public static LoanInfoOfPersonDetailFragment newInstance(long projectId, String borrowUserId) {
        LoanInfoOfPersonDetailFragment fragment = new LoanInfoOfPersonDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("projectId", projectId);
        bundle.putString("borrowUserId", borrowUserId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan_info_of_personal_detail, container, false);
        // The controller has to exist before loadData, three lines below, sends the request
        // through it.
        controller = new LoanController(mediatorName);
        // The order matters. init sets the ids the request uses, and initView binds reloadTipsView
        // and contentLayout, which loadData touches right away. Calling loadData earlier would
        // dereference null views.
        init();
        initView(view);
        loadData();
        return view;
    }

    private void initView(View view) {
        reloadTipsView = (ReloadTipsView) view.findViewById(R.id.reloadview);
        contentLayout = view.findViewById(R.id.layout_content);
        // Lets the tips view call onReload, which is how the user retries after an error.
        reloadTipsView.setOnReloadDataListener(this);
        // 个人信息
        personNameText = (TextView) view.findViewById(R.id.loan_info_per_name);
        personSexText = (TextView) view.findViewById(R.id.loan_info_per_sex);
        personAgeText = (TextView) view.findViewById(R.id.loan_info_per_age);
        personDegreeText = (TextView) view.findViewById(R.id.loan_info_per_degree);
        personMarryText = (TextView) view.findViewById(R.id.loan_info_per_marry);
        personMobileText = (TextView) view.findViewById(R.id.loan_info_per_tln);
        personOriginText = (TextView) view.findViewById(R.id.loan_info_per_origin);
        personAddressText = (TextView) view.findViewById(R.id.loan_info_per_address);
        personCompanyText = (TextView) view.findViewById(R.id.loan_info_per_company);
        personCompanyPhoneText = (TextView) view.findViewById(R.id.loan_info_per_company_tl);
        personDepartmentText = (TextView) view.findViewById(R.id.loan_info_per_department);
        personJobText = (TextView) view.findViewById(R.id.loan_info_per_job);
        personWorkAddressText = (TextView) view.findViewById(R.id.loan_info_per_work_address);
        // 社保信息
        loanSfLayout = view.findViewById(R.id.loan_sf_layout);
        sfTitleText = (TextView) view.findViewById(R.id.loan_sf_title);
        sfCompanyText = (TextView) view.findViewById(R.id.loan_info_sf_company);
        sfAddressText = (TextView) view.findViewById(R.id.loan_info_sf_address);
        sfStatusText = (TextView) view.findViewById(R.id.loan_info_sf_status);
        sfBaseText = (TextView) view.findViewById(R.id.loan_info_sf_base);
        sfMonthText = (TextView) view.findViewById(R.id.loan_info_sf_month);

        //信用卡信息
        creditCardLayout = view.findViewById(R.id.layout_credit_card_info);
        creditAmountText = (TextView) view.findViewById(R.id.loan_info_credit_amount);
        creditHistoryText = (TextView) view.findViewById(R.id.loan_info_credit_history);
    }

    private void init() {
        Bundle bundle = getArguments();
        // If there is no arguments bundle, the request is still sent, with id 0 and a null
        // borrower id.
        if (bundle != null) {
            this.mProjectId = bundle.getLong("projectId");
            this.borrowUserId = bundle.getString("borrowUserId");
        }
    }

    @Override
    public void loadData() {
        // Both branches show the tips view and hide the content. When online it shows a loading
        // state and fires the request. When offline it goes straight to the error state and shows
        // a toast, so the user can retry later through onReload.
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
    public void onHandBack(Object handBackData, int messageCode) {
        // Runs for every message code, before the code is checked.
        dismissProgress();
        switch (messageCode) {
            case LoanController.loanUserDataCode:
                ResponseInfo info = handBackData == null ? null
                        : (ResponseInfo) handBackData;
                // Success requires a non-null ResponseInfo whose data is a LoanUserDataInfoBean. A
                // null reply, null data or data of another type falls through to the error state.
                if (info != null
                        && info.getData() != null
                        && info.getData() instanceof LoanUserDataInfoBean) {
                    LoanUserDataInfoBean bean = (LoanUserDataInfoBean) info.getData();
                    contentLayout.setVisibility(View.VISIBLE);
                    reloadTipsView.hideContent();
                    showLoanUserData(bean);
                } else {
                    ToastUtil.showToast("请求失败");
                    contentLayout.setVisibility(View.GONE);
                    reloadTipsView.showError();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onException(int requestId, int code,
                            String hintMessage, String errorData) {
        // The superclass handles the exception first. The content and the error state are switched
        // only for the loan-data request.
        super.onException(requestId, code, hintMessage, errorData);
        dismissProgress();
        switch (requestId) {
            case LoanController.loanUserDataCode:
                contentLayout.setVisibility(View.GONE);
                reloadTipsView.showError();
                break;
            default:
                break;
        }
        // Shows a toast for every request id and falls back to the fixed failure text when
        // hintMessage is null.
        ToastUtil.showToast(hintMessage == null ? "请求失败" : hintMessage.toString());
    }

    private void showLoanUserData(LoanUserDataInfoBean bean) {
        UserPersonalInfoBean personInfo = bean.getUserPersonalInfo();
        LoanUserDataInfoBean.UserIdentityInfoBean identityInfo = bean.getUserIdentityInfo();
        UserProfessionInfoBean professionInfo = bean.getUserProfessionInfo();
        LoanUserDataInfoBean.UserBasicInfoBean basicInfo = bean.getUserBasicInfo();
        LoanUserDataInfoBean.CreditCardInfoBean creditCardInfo = bean.getCreditCardInfo();

        // Each sub-bean may be null. A null one leaves its text views as they were, whether that
        // is the layout default or the value from an earlier load.
        if (identityInfo != null) {
            personNameText.setText(identityInfo.getName());
            // Appending "" hands setText a String. If the age is an int, passing it directly would
            // be read as a string resource id.
            personAgeText.setText(identityInfo.getAge() + "");
            personOriginText.setText(identityInfo.getPlaceOfOrigin());
            // Dictionary turns the sex code into the display name for gender.
            personSexText.setText(Dictionary.getGenderName(identityInfo.getSex()));
        }
        if (basicInfo != null) {
            personMobileText.setText(basicInfo.getMobileNo());
        }
        if (personInfo != null) {
            personDegreeText.setText(personInfo.getEducationLevelDesc());
            personMarryText.setText(personInfo.getMaritalStatusDesc());
            personAddressText.setText(personInfo.getLivingAddress());
        }
        if (professionInfo != null) {
            personCompanyText.setText(professionInfo.getCompanyName());
            personCompanyPhoneText.setText(professionInfo.getCompanyPhone());
            personDepartmentText.setText(professionInfo.getDepartment());
            personJobText.setText(professionInfo.getPosition());
            personWorkAddressText.setText(professionInfo.getCompanyAddress());
        }
        LoanUserDataInfoBean.SocialSecurityInfoBean socialSecurityInfo = bean.getSocialSecurityInfo();
        // The title and the layout are toggled as a pair, so the header never shows without its
        // body.
        if (socialSecurityInfo != null) {
            sfTitleText.setVisibility(View.VISIBLE);
            loanSfLayout.setVisibility(View.VISIBLE);
            sfCompanyText.setText(socialSecurityInfo.getCompanyName());
            sfAddressText.setText(socialSecurityInfo.getCity());
            sfStatusText.setText(socialSecurityInfo.getCurrentStatusDesc());
            // The base number goes through Tools.formatNumberSplit before display. The month count
            // is turned into text the same way as the age.
            sfBaseText.setText(Tools.formatNumberSplit(socialSecurityInfo.getBaseNumber()));
            sfMonthText.setText(socialSecurityInfo.getMonthCount() + "");
        } else {
            sfTitleText.setVisibility(View.GONE);
            loanSfLayout.setVisibility(View.GONE);
        }
        // 设置实名认证、学历认证图标
        if (identityInfo != null && identityInfo.isNameAuthStatus()) {
            personNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_audited, 0);
        } else {
            personNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Only a status of exactly 1 shows the education icon. Any other value clears it,
        // including the case where personInfo is null.
        if (personInfo != null && personInfo.getEducationAuthStatus() == 1) {
            personDegreeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_audited, 0);
        } else {
            personDegreeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // 手机号始终显示认证图标
        personMobileText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_audited, 0);
        // Both strings must be non-empty. For example, a quota of "50000" with an empty history
        // hides the whole credit-card section.
        if (creditCardInfo != null && !StringUtil.isEmpty(creditCardInfo.getCreditHistoryDuration())
                && !StringUtil.isEmpty(creditCardInfo.getMaxCreditQuota())) {
            creditCardLayout.setVisibility(View.VISIBLE);
            creditAmountText.setText(creditCardInfo.getMaxCreditQuota());
            creditHistoryText.setText(creditCardInfo.getCreditHistoryDuration());
        } else {
            creditCardLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReload() {
        // A retry goes through the same path as the first load, including the network check.
        loadData();
    }
}
