/*
 * Collects a user's personal and job details across two tabs, each backed by a fragment in one
 * container. onCreate adds both fragments hidden, then loadData asks UserDataController for the
 * stored profile. onHandBack uses the response to open the first incomplete tab and gives the
 * profile to both fragments. Submitting the basic tab posts personal info and, on success, moves
 * to the job tab; submitting the job tab posts profession info and finishes. userDataInfo keeps
 * the server copy, which the completeness checks and the back-press test for unsaved changes
 * compare against.
 */
package com.raldefen.onlinefinance.ui.activity.fastloan;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.userdata.UserDataInfoBean;
import com.raldefen.onlinefinance.bean_cg.userdata.UserPersonalInfoBean;
import com.raldefen.onlinefinance.bean_cg.userdata.UserProfessionInfoBean;
import com.raldefen.onlinefinance.controller_cg.UserDataController;
import com.raldefen.onlinefinance.im.controller.service.ContactService;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.fragment.FastLoanPersonInfoBasicFragment;
import com.raldefen.onlinefinance.ui.fragment.FastLoanPersonInfoJobFragment;
import com.raldefen.onlinefinance.ui.fragment.guide.PopupGuide;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.KeyBoardUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.instance.TextDisplayInstance;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.TitleView;

/**
 * Desc: 补录个人信息页面
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class FastLoanPersonInfoActivity extends BelvoRiaBaseActivity implements View.OnClickListener, PopupGuide.OnDismissListener, ReloadTipsView.OnReloadListener {
    /**
     * Tags passed to PopupGuide. onDismiss matches them to choose the tracking ids for the basic
     * or the job guide layer.
     */
    private static final String PAGE_BASIC1 = "PersonInfoBasic1";
    private static final String PAGE_BASIC2 = "PersonInfoBasic2";

    private View mContentView;

    private FastLoanPersonInfoBasicFragment basicInfoFragment;
    private FastLoanPersonInfoJobFragment jobInfoFragment;
    private FragmentManager mFragmentManager;

    private View tab1View;
    private View tab2View;
    private TextView tab1IconView;
    private TextView tab2IconView;
    private TextView tab1TitleView;
    private TextView tab2TitleView;
    private TextView hintTipView;
    private Button submitButton;
    private TitleView mTitleView;
    private ReloadTipsView reloadTipsView;

    private UserDataController personInfoController;
    /**
     * The profile as last loaded from the server. It is null until REQ_USER_DATA_INFO succeeds,
     * and it is the baseline for hasUnsavedChanges.
     */
    private UserDataInfoBean userDataInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_loan_person_info);
        personInfoController = new UserDataController(mediatorName);
        // Fragments are created before initView and loadData because onHandBack and the click
        // handlers use them.
        initFragments();
        initView();
        showBottomHint();
        loadData();
    }

    private void initFragments(){
        basicInfoFragment = new FastLoanPersonInfoBasicFragment();
        jobInfoFragment = new FastLoanPersonInfoJobFragment();
        mFragmentManager = getSupportFragmentManager();
        // Both fragments are added once and then hidden, so switching tabs is only show and hide,
        // and each fragment keeps what was entered. Nothing is shown until the load response picks
        // a tab.
        mFragmentManager.beginTransaction().add(R.id.container, basicInfoFragment).add(R.id.container, jobInfoFragment).commit();
        mFragmentManager.beginTransaction().hide(basicInfoFragment).hide(jobInfoFragment).commit();
    }

    private void initView(){
        mTitleView = (TitleView) findViewById(R.id.titleView);
        mContentView = findViewById(R.id.content_layout);
        reloadTipsView = (ReloadTipsView) findViewById(R.id.reloadTipsView);
        reloadTipsView.setOnReloadDataListener(this);
        tab1View = findViewById(R.id.bn_tab1);
        tab2View = findViewById(R.id.bn_tab2);
        tab1IconView = (TextView)findViewById(R.id.bn_tab1_icon);
        tab2IconView = (TextView) findViewById(R.id.bn_tab2_icon);
        tab1TitleView = (TextView)findViewById(R.id.bn_tab1_title);
        tab2TitleView = (TextView) findViewById(R.id.bn_tab2_title);
        View tipView = findViewById(R.id.tips);
        hintTipView = (TextView)findViewById(R.id.hint_tip);
        submitButton = (Button)findViewById(R.id.submit);
        tab1View.setOnClickListener(this);
        tab2View.setOnClickListener(this);
        tipView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Sends the title bar's back button through onBackPressed, so it gets the same
        // unsaved-changes prompt as the system back key.
        mTitleView.setOnBackCall(new TitleView.BackInterceptor() {
            @Override
            public boolean interceptBack() {
                FastLoanPersonInfoActivity.this.onBackPressed();
                return true;
            }
        });
    }

    private void showBottomHint(){
        // Server-provided text replaces the layout's default hint only when it is not empty.
        String bottomHint = TextDisplayInstance.getInstance().getValue("JSJ_AUTH_BASICINFO_BOTTOM");
        if (!TextUtils.isEmpty(bottomHint)) {
            hintTipView.setText(bottomHint);
        }
    }

    private void loadData(){
        // With no network the request is skipped and the reload view shows its error state at
        // once, so onReload can retry.
        if (Tools.isNetWorkAvailable()) {
            mContentView.setVisibility(View.GONE);
            reloadTipsView.showLoading();
            personInfoController.getUserDataInfo();
        } else {
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            showLoadFailure();
        }
    }

    @Override
    public void onHandBack(Object data, int requestCode) {
        // Dismissed before any branch because the post requests showed a progress dialog.
        dismissProgress();
        switch (requestCode) {
            case UserDataController.REQ_USER_DATA_INFO:
                ResponseInfo rspData = data == null ? null : (ResponseInfo) data;
                if (rspData != null && rspData.getData() != null && rspData.getData() instanceof UserDataInfoBean) {
                    userDataInfo = (UserDataInfoBean) rspData.getData();
                    // Opens on the job tab only when basic info is complete and job info is not.
                    // Every other case starts on the basic tab, including both complete and both
                    // incomplete.
                    if (isBasicInfoComplete() && !isJobInfoComplete()) {
                        updateTabState(1);
                        showGuideLayer(1, false);
                        mFragmentManager.beginTransaction().show(jobInfoFragment).hide(basicInfoFragment).commit();
                    } else {
                        updateTabState(0);
                        showGuideLayer(0, false);
                        mFragmentManager.beginTransaction().show(basicInfoFragment).hide(jobInfoFragment).commit();
                    }
                    mContentView.setVisibility(View.VISIBLE);
                    reloadTipsView.hideContent();
                    // Both fragments get the profile whichever tab is shown, so the hidden one is
                    // already filled when the user switches to it.
                    if (basicInfoFragment != null) {
                        basicInfoFragment.bindUserData(userDataInfo);
                        basicInfoFragment.prefillLocation();
                    }
                    if (jobInfoFragment != null) {
                        jobInfoFragment.setUserData(userDataInfo);
                        jobInfoFragment.loadCurrentLocation();
                    }
                } else {
                    ToastUtil.showToast("请求失败");
                    showLoadFailure();
                }
                break;
            // The move to the job tab happens here, not in onClick, so the tab changes only after
            // the personal info post succeeds. commitAllowingStateLoss lets the transaction run
            // even if the response arrives after state has been saved.
            case UserDataController.REQ_POST_PERSONAL_INFO:
                updateTabState(1);
                showGuideLayer(1, false);
                jobInfoFragment.loadCurrentLocation();
                mFragmentManager.beginTransaction().show(jobInfoFragment).hide(basicInfoFragment).commitAllowingStateLoss();
                // ContactService is stopped and then started, so it begins a new run after the
                // personal info is saved.
                Intent intent = new Intent(OnLineApplication.getContext(), ContactService.class);
                OnLineApplication.getContext().stopService(intent);
                OnLineApplication.getContext().startService(intent);
                break;
            case UserDataController.REQ_POST_PROFESSION_INFO:
                finish();
                break;
        }
    }

    @Override
    public void onException(int requestCode, int exceptionCode, String userMsg, String developerMsg, String data) {
        super.onException(requestCode, exceptionCode, userMsg, developerMsg, data);
        // Only a failed profile load swaps in the error view. Failed posts leave the form on
        // screen and rely on the superclass handling.
        if (requestCode == UserDataController.REQ_USER_DATA_INFO) {
            showLoadFailure();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tips:
                // Reopens the guide for whichever tab is showing and passes forceTrackClick as
                // true, unlike the automatic shows after a load or tab change.
                if (basicInfoFragment.isVisible()) {
                    showGuideLayer(0, true);
                } else {
                    showGuideLayer(1, true);
                }
                break;
            case R.id.bn_tab1:
                // Going back to the basic tab needs no check and switches at once.
                updateTabState(0);
                showGuideLayer(0, false);
                mFragmentManager.beginTransaction().show(basicInfoFragment).hide(jobInfoFragment).commit();
                break;
            case R.id.bn_tab2:
                // Moving forward needs the basic tab to be visible and collectPersonalInfo to
                // return non-null. It only posts; the tab switch waits for REQ_POST_PERSONAL_INFO.
                // When the job tab is already showing, this does nothing.
                if (basicInfoFragment != null && basicInfoFragment.isVisible() && basicInfoFragment.collectPersonalInfo() != null) {
                    showProgress(null);
                    UserDataInfoBean userDataInfoBean = new UserDataInfoBean();
                    userDataInfoBean.setUserPersonalInfo(basicInfoFragment.collectPersonalInfo());
                    personInfoController.postPersonalInfo(userDataInfoBean.getUserPersonalInfo());
                    trackClick(R.string.pd_page_fast_loan_personal_info, R.string.pd_click_pim_confirm_next);
                }
                break;
            case R.id.submit:
                submitPersonInfo();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Prompts only when the fragments' current data differs from the loaded profile. One
        // dialog listener is empty, so the user stays. The other calls the superclass directly,
        // skipping this override so the prompt does not appear again.
        if (hasUnsavedChanges()) {
            DialogUtil.showDialogTipsGravityLeft(this, false, getString(R.string.person_info_back_content), "继续完善", "返回", new DialogUtil.OnConfirmListener() {
                @Override
                public void confirm(String msg) {

                }
            }, new DialogUtil.OnConfirmListener() {
                @Override
                public void confirm(String msg) {
                    FastLoanPersonInfoActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The custom exit transition is applied right after super.finish, and only when the
        // starting Intent set NeedAnimation to true.
        boolean isNeedAnimation = getIntent().getBooleanExtra("NeedAnimation", false);
        if (isNeedAnimation) {
            overridePendingTransition(R.anim.fade_in, R.anim.activity_out_scale_4);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onReload() {
        // A retry from the reload view runs the whole load again, including the network check.
        loadData();
    }

    private void showLoadFailure(){
        mContentView.setVisibility(View.GONE);
        reloadTipsView.showError();
    }

    private void submitPersonInfo(){
        // Whether the basic fragment is visible decides which part is submitted. A null result
        // from either collect method posts nothing and shows no progress.
        if (basicInfoFragment != null && basicInfoFragment.isVisible()) {
            if (basicInfoFragment.collectPersonalInfo() != null) {
                showProgress(null);
                UserDataInfoBean userDataInfoBean = new UserDataInfoBean();
                userDataInfoBean.setUserPersonalInfo(basicInfoFragment.collectPersonalInfo());
                personInfoController.postPersonalInfo(userDataInfoBean.getUserPersonalInfo());
                trackClick(R.string.pd_page_fast_loan_personal_info, R.string.pd_click_pim_confirm_next);
            }
        } else if (jobInfoFragment != null && jobInfoFragment.collectProfessionInfo() != null) {
            showProgress(null);
            UserDataInfoBean userDataInfoBean = new UserDataInfoBean();
            userDataInfoBean.setUserProfessionInfo(jobInfoFragment.collectProfessionInfo());
            personInfoController.postProfessionInfo(userDataInfoBean.getUserProfessionInfo());
            trackClick(R.string.pd_page_fast_loan_personal_info, R.string.pd_click_pim_confirm_finish);
        }
    }

    private void updateTabState(int index){
        // 1 selects the job tab; any other value selects the basic tab. The choice also sets the
        // submit button's text.
        if (index == 1) {
            //第二个页面
            tab1IconView.setBackgroundResource(R.drawable.person_info_tab_bg);
            tab2IconView.setBackgroundResource(R.drawable.person_info_tab_bg_selected);
            tab1TitleView.setTextColor(getResources().getColor(R.color.color_ABABAB));
            tab2TitleView.setTextColor(getResources().getColor(R.color.color_59D6C0));
            submitButton.setText(R.string.fast_loan_person_info_submit2);
        } else {
            //第一个页面
            tab1IconView.setBackgroundResource(R.drawable.person_info_tab_bg_selected);
            tab2IconView.setBackgroundResource(R.drawable.person_info_tab_bg);
            tab1TitleView.setTextColor(getResources().getColor(R.color.color_59D6C0));
            tab2TitleView.setTextColor(getResources().getColor(R.color.color_ABABAB));
            submitButton.setText(R.string.fast_loan_person_info_submit);
        }
    }

    private void showGuideLayer(int index, boolean forceTrackClick) {
        // 1 builds the job-tab guide and any other value builds the basic-tab guide. Server text
        // replaces a layout default only when it is not empty, and the tag given to PopupGuide
        // comes back in onDismiss.
        if (index == 1) {
            View contentView = LayoutInflater.from(context).inflate(com.raldefen.onlinefinance.R.layout.guide_person_info2, null);
            TextView tv_title1 = (TextView) contentView.findViewById(R.id.tv_title_1);
            String page2Msg = TextDisplayInstance.getInstance().getValue("JSJ_AUTH_BASICINFO_XTS_3");
            if (!TextUtils.isEmpty(page2Msg)) {
                tv_title1.setText(page2Msg);
            }
            PopupGuide guideLayer = new PopupGuide(PAGE_BASIC2, mContentView, contentView, this, this);
            guideLayer.show(forceTrackClick);
        } else {
            View contentView = LayoutInflater.from(context).inflate(com.raldefen.onlinefinance.R.layout.guide_person_info1, null);
            TextView tv_title2 = (TextView) contentView.findViewById(R.id.tv_title2);
            TextView chTipTextView = (TextView) contentView.findViewById(R.id.tv_title3);

            String title1 = TextDisplayInstance.getInstance().getValue("JSJ_AUTH_BASICINFO_XTS_1");
            String tipText = TextDisplayInstance.getInstance().getValue("JSJ_AUTH_BASICINFO_XTS_2");

            if (!TextUtils.isEmpty(title1)) {
                tv_title2.setText(title1);
            }
            if (!TextUtils.isEmpty(tipText)){
                chTipTextView.setText(tipText);
            }
            PopupGuide guideLayer = new PopupGuide(PAGE_BASIC1, mContentView, contentView, this, this);
            guideLayer.show(forceTrackClick);
        }
    }

    /**
     * 检测基础信息是否完善
     */
    private boolean isBasicInfoComplete() {
        // Returns false at the first required field that is unset, and true only when every check
        // passes.
        if (userDataInfo == null || userDataInfo.getUserPersonalInfo() == null) {
            return false;
        }
        UserPersonalInfoBean userPersonalInfoBean = userDataInfo.getUserPersonalInfo();
        // 0 for education and -1 for marital status count as unset. The living region counts as
        // missing only when province, city and area are all empty.
        if (userPersonalInfoBean.getEducationLevel() == 0) {
            return false;
        } else if (userPersonalInfoBean.getMaritalStatus() == -1) {
            return false;
        } else if (TextUtils.isEmpty(userPersonalInfoBean.getLivingProvince())
                && TextUtils.isEmpty(userPersonalInfoBean.getLivingCity()) && TextUtils.isEmpty(userPersonalInfoBean.getLivingArea())) {
            return false;
        } else if (TextUtils.isEmpty(userPersonalInfoBean.getLivingAddress())) {
            return false;
        } else if (TextUtils.isEmpty(userPersonalInfoBean.getEmail())) {
            return false;
        } else if (userPersonalInfoBean.getLinkManInfoList() == null || userPersonalInfoBean.getLinkManInfoList().size() < 2) {
            return false;
        } else {
            UserPersonalInfoBean.LinkManInfoListBean linkmanInfoOne = userPersonalInfoBean.getLinkManInfoList().get(0);
            if (TextUtils.isEmpty(linkmanInfoOne.getName())) {
                return false;
            } else if (TextUtils.isEmpty(linkmanInfoOne.getMobileNo())) {
                return false;
            } else if (linkmanInfoOne.getRelation() == 0) {
                return false;
            } else {
                UserPersonalInfoBean.LinkManInfoListBean linkmanInfoTwo = userPersonalInfoBean.getLinkManInfoList().get(1);
                if (TextUtils.isEmpty(linkmanInfoTwo.getName())) {
                    return false;
                } else if (TextUtils.isEmpty(linkmanInfoTwo.getMobileNo())) {
                    return false;
                } else if (linkmanInfoTwo.getRelation() == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * 检测职业信息是否完善
     */
    private boolean isJobInfoComplete() {
        if (userDataInfo == null || userDataInfo.getUserProfessionInfo() == null) {
            return false;
        }
        UserProfessionInfoBean userProfessionInfoBean = userDataInfo.getUserProfessionInfo();

        // Complete requires company name, region, address, phone, department and position. The
        // region counts as empty only when all of its parts are empty, as in the basic check.
        if (TextUtils.isEmpty(userProfessionInfoBean.getCompanyName())) {
            return false;
        } else if (TextUtils.isEmpty(userProfessionInfoBean.getCompanyProvince())
                && TextUtils.isEmpty(userProfessionInfoBean.getCompanyCity()) && TextUtils.isEmpty(userProfessionInfoBean.getCompanyArea())) {
            return false;
        } else if (TextUtils.isEmpty(userProfessionInfoBean.getCompanyAddress())) {
            return false;
        } else if (TextUtils.isEmpty(userProfessionInfoBean.getCompanyPhone())) {
            return false;
        } else if (TextUtils.isEmpty(userProfessionInfoBean.getDepartment())) {
            return false;
        } else if (TextUtils.isEmpty(userProfessionInfoBean.getPosition())) {
            return false;
        } else {
            return true;
        }
    }

    private boolean hasUnsavedChanges() {
        // Builds one string from the fragments' current beans and one from the loaded profile,
        // each with the personal part first and then the profession part, and compares them. If
        // the load never succeeded, origin stays empty, so any non-empty fragment string counts as
        // a change.
        String altered = "";
        String origin = "";
        if (basicInfoFragment != null) {
            altered = altered + basicInfoFragment.buildPersonalInfo().uiParseString();
        }
        if (jobInfoFragment != null) {
            altered = altered + jobInfoFragment.buildProfessionInfo().uiParseString();
        }
        if (userDataInfo != null) {
            if (userDataInfo.getUserPersonalInfo() != null) {
                origin = origin + userDataInfo.getUserPersonalInfo().uiParseString();
            }
            if (userDataInfo.getUserProfessionInfo() != null) {
                origin = origin + userDataInfo.getUserProfessionInfo().uiParseString();
            }
        }
        return !origin.equals(altered);
    }

    public static String joinNonEmpty(String prefix, String prefixIgnore, String suffix) {
        String result;
        // prefix is dropped when it is empty or equals prefixIgnore, and the parts are joined with
        // tabs. For example, (A,B,C) gives A\tB\tC, (A,A,C) gives A\tC, and (A,empty,C) gives
        // A\t\tC because the prefix's tab is kept even though the middle is empty.
        if (!TextUtils.isEmpty(prefix) && !prefix.equals(prefixIgnore)) {
            result = prefix + "\t";
        } else {
            result = "";
        }
        if (!TextUtils.isEmpty(prefixIgnore)) {
            result = result + prefixIgnore;
        }
        if (!TextUtils.isEmpty(suffix)) {
            result = result + "\t" + suffix;
        }
        return result;
    }

    @Override
    public void onDismiss(String tag, boolean smallTips) {
        // The tag picks basic or job tracking labels, and smallTips picks which kind of dismissal
        // is tracked. Any other tag records nothing.
        if (PAGE_BASIC1.equals(tag)) {
            if (smallTips) {
                trackClick(R.string.pd_label_fast_loan_personal_basic, R.string.pd_click_pim_layer_small_tips);
            } else {
                trackClick(R.string.pd_label_fast_loan_personal_layer, R.string.pd_click_pim_layer_i_know);
            }
        } else if(PAGE_BASIC2.equals(tag)) {
            if (smallTips) {
                trackClick(R.string.pd_label_fast_loan_right_basic, R.string.pd_click_pim_right_small_tips);
            } else {
                trackClick(R.string.pd_label_fast_loan_rlght_layer, R.string.pd_click_pim_right_i_know);
            }
        }
    }

    private void trackClick(int labelId, int clickId) {
        OnLineApplication.getPointingControl().trackEvent(getString(R.string.pd_category_fast_loan),
                getString(labelId), getString(clickId), getString(R.string.pd_page_fast_loan_personal_info), 0);
    }

    @Override
    protected String getPointingPageNo() {
        return getString(R.string.pd_page_fast_loan_personal_info);
    }

    /**
     * Called with the focused EditText after a tap lands outside it and the keyboard has been
     * hidden.
     */
    public interface EditTextTouchListener {
        void onTouchEditText(EditText edit);
    }

    /**
     * There are two separate slots so that two callers can each register; each setter replaces
     * only its own slot.
     */
    private EditTextTouchListener editTouchListener;

    private EditTextTouchListener extraEditTouchListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard is hidden at most once per gesture. The
        // event still goes through normal dispatch afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchOutsideEditText(view, ev)) {
                KeyBoardUtil.hideInput(context, view);
                if (editTouchListener != null && view instanceof EditText) {
                    editTouchListener.onTouchEditText((EditText) view);
                }
                if (extraEditTouchListener != null && view instanceof EditText) {
                    extraEditTouchListener.onTouchEditText((EditText) view);
                }
            }

            return super.dispatchTouchEvent(ev);
        }
        // Other actions follow the same order as the default dispatch: the window first, then
        // onTouchEvent if nothing consumed the event.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch falls outside its
        // window-relative bounds; null or other views give false. Edges count as outside: for an
        // EditText at (100,200) sized 300x80, a touch at x=150, y=250 is inside, but x=100 is
        // outside.
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public void setEditTouchListener(EditTextTouchListener touchListener) {
        this.editTouchListener = touchListener;
    }

    public void setExtraEditTouchListener(EditTextTouchListener touchListener) {
        extraEditTouchListener = touchListener;
    }
}
