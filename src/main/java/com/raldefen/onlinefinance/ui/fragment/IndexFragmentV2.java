/*
 * The home screen binds its widgets by annotation and asks a HomeController for platform
 * statistics, loan copy text, banners, the launch image and the sign-reminder setting. Replies
 * arrive in onHandBack, keyed by request id. For banners and platform info, onException falls back
 * to JSON cached in AdvancedSP under a key built from the activity URL. Quick-entry clicks first
 * try a server-configured HomePageItem kept as the view tag, then track an analytics event, open
 * an H5 page or the login flow, and record the current date. The notice red dot follows whether
 * the newest notice id saved from platform info has been read. initView must run before
 * refreshData, because it creates the controller that refreshData uses.
 */
package com.raldefen.onlinefinance.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.ActiveBean;
import com.raldefen.onlinefinance.bean_cg.operate.HomeItemAndBannerInfoBean;
import com.raldefen.onlinefinance.bean_cg.operate.HomePageItem;
import com.raldefen.onlinefinance.bean_cg.operate.IndexCopyBean;
import com.raldefen.onlinefinance.bean_cg.operate.PlatformInfoBean;
import com.raldefen.onlinefinance.bean_cg.operate.UserSignWarnBean;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.controller_cg.HomeController;
import com.raldefen.onlinefinance.request.LaunchAdManager;
import com.raldefen.onlinefinance.ui.activity.LoginActivity;
import com.raldefen.onlinefinance.ui.activity.index.module.BannerPanel;
import com.raldefen.onlinefinance.ui.activity.login.RegisterNiwoActivity;
import com.raldefen.onlinefinance.ui.fragment.loan.FastLoanStarter;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.BelvoriaNoticeReadHelper;
import com.raldefen.onlinefinance.util.SharedPreference;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.WebViewHelper;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.Date;

/**
 * 首页
 */
@ELayout(Layout = R.layout.index_fragment_v2)
public class IndexFragmentV2 extends BelvoRiaBaseFragment implements View.OnClickListener {

    /**
     * Clicking this view opens the notice list and hides noticeRedDot.
     */
    @EWidget(id = R.id.niiwogonggao)
    private View noticeView;

    @EWidget(id = R.id.niiwogonggaoRed)
    private ImageView noticeRedDot;
    @EWidget(id = R.id.default_banner_image)
    private ImageView defaultBannerImage;
    @EWidget(id = R.id.iv_learn)
    ImageView learnImage;
    @EWidget(id = R.id.iv_guarantee)
    ImageView guaranteeImage;
    @EWidget(id = R.id.iv_experience)
    ImageView experienceImage;
    @EWidget(id = R.id.iv_gift)
    ImageView giftImage;
    @EWidget(id = R.id.actionQiandaoRed_one)
    ImageView qiandaoRedOne;
    @EWidget(id = R.id.actionQiandaoRed_two)
    ImageView qiandaoRedTwo;
    @EWidget(id = R.id.actionQiandaoRed_three)
    ImageView qiandaoRedThree;
    @EWidget(id = R.id.actionQiandaoRed_four)
    ImageView qiandaoRedFour;
    /**
     * Built in initView from the four sign red dots in fixed order; the sign click hides only the
     * fourth, through its own field.
     */
    ImageView[] qiandaoRedDots;
    @EWidget(id = R.id.bannerPanel)
    private BannerPanel bannerPanel;
    @EWidget(id = R.id.bt_want_borrow)
    private Button wantBorrowButton;

    /**
     * Set true in initView; setUserVisibleHint refreshes only while it is true, so a visibility
     * change that arrives before initView leaves it false and skips refreshData while
     * indexController is still null.
     */
    private boolean pendingRefresh;

    @EWidget(id = R.id.tv_loan_tip_one)
    private TextView loanTipOne;

    @EWidget(id = R.id.tv_loan_tip_two)
    private TextView loanTipTwo;

    @EWidget(id = R.id.tv_register_count)
    private TextView registerCountText;

    @EWidget(id = R.id.tv_borrow_money)
    private TextView borrowMoneyText;

    @EWidget(id = R.id.tv_introducation_one)
    TextView introductionOne;
    @EWidget(id = R.id.tv_introducation_two)
    TextView introductionTwo;
    @EWidget(id = R.id.tv_introducation_three)
    TextView introductionThree;
    @EWidget(id = R.id.tv_introducation_four)
    TextView introductionFour;
    /**
     * Built in initView from the four introduction labels, in layout order.
     */
    TextView[] introTextViews;

    FinalBitmap mFb;

    int Dn = 0x03;


    /**
     * Times of the last banner and launch-image requests; lastLaunchRequestTime drives the
     * one-minute throttle in loadLaunchImage and is also reset when a launch-image reply arrives.
     */
    private long lastBannerRequestTime;
    private long lastLaunchRequestTime;
    /**
     * The request ids matched in onHandBack and onException are constants of this controller; it
     * is created with this fragment's mediatorName.
     */
    private HomeController indexController;


    /**
     * The order matters: the widget arrays and the pendingRefresh flag are set first, then the
     * controller is created, then listeners are attached, and only then does refreshData issue
     * requests through indexController.
     */
    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mFb = FinalBitmap.create(getContext());
        qiandaoRedDots = new ImageView[]{qiandaoRedOne, qiandaoRedTwo, qiandaoRedThree, qiandaoRedFour};
        introTextViews = new TextView[]{introductionOne, introductionTwo, introductionThree, introductionFour};
        pendingRefresh = true;
        initController();
        initListener();
        // 快捷入口：新手课堂、安全保障、签到送礼
        for (int id : new int[]{R.id.rly_newshouketang, R.id.mRlyPartner, R.id.il_qiandao}) {
            // Each of these three ids must exist in the inflated layout, because the findViewById
            // result is used without a null check.
            view.findViewById(id).setOnClickListener(this);
        }
        refreshData();
        // The default banner stays as laid out until onException makes it visible, which happens
        // when the banner request fails and no cached banner JSON exists.
        if (defaultBannerImage != null) {
            defaultBannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开H5
                    ActiveBean bean = new ActiveBean();
                    bean.activityLinkUrl = "https://www.finance.example/html5/operation/bankguide/#/index";
                    WebViewHelper.activeUrlToView(getContext(), bean, false);
                }
            });
        }
    }

    private void initController() {
        indexController = new HomeController(mediatorName);
    }

    /**
     * Starts five independent steps: platform info, business copy, banner, launch image and the
     * red dot. Replies are asynchronous, so updateNoticeRedDot here uses the stored notice state,
     * and it runs again when the platform info reply arrives.
     */
    public void refreshData() {
        indexController.setHomePageInfo();
        indexController.queryHomePageBusinessConfig();
        loadBanner();
        loadLaunchImage();
        updateNoticeRedDot();
    }

    private void initListener() {
        noticeView.setOnClickListener(this);
        wantBorrowButton.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (pendingRefresh) {
                refreshData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_want_borrow:
                trackClick(R.string.pd_click_ahp_i_wanto_Loan);
                // Borrowing needs a logged-in business user; without mBaseActivity the click does
                // nothing, and a logged-out user is sent to login instead.
                if (isBusinessLogin()) {
                    if (mBaseActivity != null) {
                        new FastLoanStarter(mBaseActivity).startFastLoan();
                    }
                } else {
                    gotoLogin();
                }
                break;

            case R.id.rly_newshouketang:// 新手课堂
                // When the tag holds a usable HomePageItem, isSkippable has already opened it, so
                // returning here also skips recordSignPoint in the second switch.
                if (isSkippable(v)) return;
                trackClick(R.string.pd_click_ahp_new_comer_guide);
                Intent schoolIntent = new Intent(OnLineApplication.getContext(), NWWebViewActivity.class);
                schoolIntent.putExtra("url", OnlineConstant.H5Urls.URL_NOVICE_HELP);
                schoolIntent.putExtra("SAYING_PAGE_NO", getString(R.string.sd_page_index_novice_class));
                startActivity(schoolIntent);
                break;

            case R.id.mRlyPartner:// 安全保障
                if (isSkippable(v)) return;
                trackClick(R.string.pd_click_ahp_safe_and_protect);
                Intent intentSafe = new Intent(OnLineApplication.getContext(), NWWebViewActivity.class);
                intentSafe.putExtra("title", "安全保障");
                intentSafe.putExtra("url", OnlineConstant.H5Urls.URL_INSURANCE);
                startActivity(intentSafe);
                break;
            case R.id.il_qiandao:
                if (isSkippable(v)) return;
                trackClick(R.string.pd_click_ahp_sign_and_gift);

                if (isBusinessLogin()) {
                    // The fourth sign red dot is hidden as soon as a logged-in user opens the sign
                    // page; a logged-out user keeps it.
                    qiandaoRedFour.setVisibility(View.GONE);
                    Intent qiandaoIntent = new Intent(OnLineApplication.getContext(), NWWebViewActivity.class);
                    qiandaoIntent.putExtra("title", "签到送礼");
                    qiandaoIntent.putExtra("url", OnlineConstant.H5Urls.URL_SIGN_ACTIVITY);
                    qiandaoIntent.putExtra("SAYING_PAGE_NO", getString(R.string.sd_page_index_sign_gift));
                    startActivity(qiandaoIntent);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.niiwogonggao:
                // 公告列表
                trackClick(R.string.pd_click_ahp_belvoria_notify);
                // The dot is hidden immediately; the read state itself is kept by
                // BelvoriaNoticeReadHelper.
                noticeRedDot.setVisibility(View.GONE);
                BelvoriaNoticeReadHelper.getInstace().readNoticeList(getActivity());
                break;
        }

        // A second switch records the click date for the three quick entries and the notice entry,
        // but only when the first switch did not return early; the borrow button never records it.
        switch (v.getId()) {
            case R.id.rly_newshouketang:
            case R.id.mRlyPartner:
            case R.id.il_qiandao:
            case R.id.niiwogonggao:
                recordSignPoint();
                break;
        }
    }

    /**
     * The progress indicator is dismissed even when info is null. Each case casts info to the bean
     * type for its request id, so a reply of another type would throw ClassCastException.
     */
    @Override
    public void onHandBack(Object info, int requestId) {
        dismissProgress();
        if (info == null) return;
        switch (requestId) {
            case HomeController.homeFirstPageImgCode:
                ActiveBean activeBean = (ActiveBean) info;
                LaunchAdManager.newInstance(getActivity()).setLaunchImage(activeBean);
                lastLaunchRequestTime = System.currentTimeMillis();
                break;
            case HomeController.signWarnSettingCode:
                UserSignWarnBean signWarnSetting = (UserSignWarnBean) info;
                // The reminder flag is stored per user by appending the user id to the key; it is
                // true only when warnStatus equals 1.
                AdvancedSP.getInstance().saveBooleanPref("warn_sign"
                                + OnLineApplication.getContext().getUserBasicInfo().getUserId(),
                        signWarnSetting.getWarnStatus() == 1);
                handleSignWarn(signWarnSetting);
                break;

            case HomeController.homepageBannerCode:
                HomeItemAndBannerInfoBean bannerInfo = (HomeItemAndBannerInfoBean) info;
                // A null banner list leaves the banners already shown in place.
                if (bannerInfo.getBannerList() != null) {
                    bannerPanel.setBanners(bannerInfo.getBannerList());
                }
                break;

            case HomeController.homePageInfoCode:
                PlatformInfoBean platformInfoBean = (PlatformInfoBean) info;

                // Counts above 5000 are shown in units of ten thousand: 12345 becomes 1.2345,
                // which goes to Tools.formatNumber with 0 and gets 万人 appended; exactly 5000 takes
                // the else branch and shows the plain count followed by 人.
                if (platformInfoBean.getRegisterUserCount() > 5000) {
                    String registerCount = Tools.formatNumber(platformInfoBean.getRegisterUserCount() / 10000.0, 0).toString();
                    registerCountText.setText(registerCount + "万人");
                } else {
                    registerCountText.setText(Tools.formatNumber(platformInfoBean.getRegisterUserCount(), 0) + "人");
                }

                borrowMoneyText.setText(Tools.getYiWan(platformInfoBean.getCumulativeTradeAmount().doubleValue()));

                // Concatenating with an empty string turns the notice id into a string before it
                // is saved; the red dot is then recomputed against this newest id.
                BelvoriaNoticeReadHelper.getInstace().saveNewstBelvoriaNoticeId(platformInfoBean.getNewNoticeId() + "");
                updateNoticeRedDot();
                break;

            case HomeController.homePageBusinessConfigCode:
                final IndexCopyBean indexCopyBean = (IndexCopyBean) info;
                // The label updates are posted to the UI thread. An empty title or description
                // keeps the text already in the layout.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.notEmpty(indexCopyBean.getBorrowTitle())) {
                            loanTipOne.setText(indexCopyBean.getBorrowTitle());
                        }
                        if (StringUtil.notEmpty(indexCopyBean.getBorrowDesc())) {
                            loanTipTwo.setText(indexCopyBean.getBorrowDesc());
                        }
                    }
                });
                break;
        }


    }

    /**
     * Base handling runs first. Banner failures replay the cached banner JSON through onHandBack
     * with the same request id, or show the default banner when there is no cache. Platform-info
     * failures replay their own cache and otherwise leave the labels unchanged.
     */
    @Override
    public void onException(int requestId, int errorCode, String errorStatus, String errorMsg, String errorData) {
        super.onException(requestId, errorCode, errorStatus, errorMsg, errorData);
        if (requestId == HomeController.homepageBannerCode) {
            // This is the same cache key that loadBanner reads, the activity URL followed by a
            // fixed suffix.
            String json = AdvancedSP.getInstance().loadStringPref(ServerConfig.getActivityUrl() + "2131233418", "");
            if (StringUtil.notEmpty(json)) {
                onHandBack(JSON.parseObject(json, HomeItemAndBannerInfoBean.class), requestId);
            } else {
                if (defaultBannerImage != null) {
                    defaultBannerImage.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestId == HomeController.homePageInfoCode) {
            String json = AdvancedSP.getInstance().loadStringPref(ServerConfig.getActivityUrl() + "2131233655", "");
            if (StringUtil.notEmpty(json)) {
                onHandBack(JSON.parseObject(json, PlatformInfoBean.class), requestId);
            }
        }
    }


    /**
     * The size type is the banner's pixel width and height joined by an underscore; for example,
     * 750 and 300 give "750_300".
     */
    private void loadBanner() {
        String type = "" + getResources().getDimensionPixelSize(R.dimen.banner_width) + "_"
                + getResources().getDimensionPixelSize(R.dimen.banner_height);
        if ((System.currentTimeMillis() - lastBannerRequestTime) >= 0) {
            indexController.queryHomepageBanner(type);
            lastBannerRequestTime = System.currentTimeMillis();
        } else {// 使用缓存
            String json = AdvancedSP.getInstance().loadStringPref(ServerConfig.getActivityUrl() + "2131233418", "");
            if (StringUtil.notEmpty(json)) {
                onHandBack(JSON.parseObject(json, HomeItemAndBannerInfoBean.class), HomeController.homepageBannerCode);
            }
        }
    }

    private void loadLaunchImage() {
        String type = "" + getResources().getDimensionPixelSize(R.dimen.launch_image_width) + "_"
                + getResources().getDimensionPixelSize(R.dimen.launch_image_height);
        // Requests at most once a minute: a call 30 000 ms after the last request is skipped, and
        // one at 60 000 ms or later asks again and resets the timestamp.
        if ((System.currentTimeMillis() - lastLaunchRequestTime) >= 1000 * 60) {
            indexController.queryFirstPageImg(type);
            lastLaunchRequestTime = System.currentTimeMillis();
        }
    }


    /**
     * Called on every onResume; the sign-reminder setting is queried only for a logged-in business
     * user.
     */
    public void refreshUserSign() {
        if ((System.currentTimeMillis() - lastBannerRequestTime) >= 0) {
            if (isBusinessLogin()) {
                indexController.querySignWarnSetting();
            }
        }
    }

    /**
     * Formats the current Date with DateUtil.formtYMD, converts that string back to a long with
     * getCurStringToDateLong, and stores the result as the sign point value.
     */
    private void recordSignPoint() {
        // 记录点击时的日期
        SharedPreference.getInstance()
                .setSignPointValue(DateUtil.getCurStringToDateLong(DateUtil.formtYMD(new Date())));
    }

    private void handleSignWarn(UserSignWarnBean signWarnSetting) {
    }

    /**
     * The dot is visible only while the helper reports an unread newest notice. The null check
     * skips views that are not bound.
     */
    private void updateNoticeRedDot() {
        if (noticeRedDot != null) {
            if (BelvoriaNoticeReadHelper.getInstace().hasNewstNoticeNeedRead()) {
                noticeRedDot.setVisibility(View.VISIBLE);
            } else {
                noticeRedDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends one analytics event with a fixed category, an empty action, the given label resource,
     * the home page name and a value of 0.
     */
    private void trackClick(int label) {
        OnLineApplication.getPointingControl().trackEvent(
                OnLineApplication.getContext().getString(R.string.pd_category_4_5_4_new),
                "",
                OnLineApplication.getContext().getString(label),
                OnLineApplication.getContext().getString(R.string.pd_page_home),
                0);
    }

    /**
     * Has a side effect: any tagged view is opened through openHomeItem, and the tag must be a
     * HomePageItem or the cast throws. For example, skipType 0 with a non-empty skipUrl opens the
     * H5 page and returns true, so the caller stops. An empty skipUrl shows a toast, returns
     * false, and the default action runs as well. An untagged view returns false.
     */
    private boolean isSkippable(View v) {
        boolean skippable = false;

        if (null != v.getTag()) {
            HomePageItem homePageItem = (HomePageItem) v.getTag();
            openHomeItem(homePageItem);
            if (homePageItem.getSkipType() == 0) {
                skippable = !(null == v.getTag() || !StringUtil.notEmpty(homePageItem.getSkipUrl()));
            } else {
                skippable = !(null == v.getTag() || !StringUtil.notEmpty(homePageItem.getSkipCode()));

            }
        }
        return skippable;
    }

    /**
     * skipType 0 means an H5 page that needs skipUrl; any other value means a local page chosen by
     * skipCode. When the required field is empty, a toast is shown and nothing starts.
     */
    public void openHomeItem(HomePageItem homePageItem) {
        Intent intent = null;
        if (homePageItem.getSkipType() == 0) {
            if (StringUtil.empty(homePageItem.getSkipUrl())) {
                showToast("后台H5链接跳转配置错误");
                return;
            }
            if (StringUtil.notEmpty(homePageItem.getTitle())) {
                trackTitleClick(homePageItem.getTitle());
            }
            intent = new Intent(context, NWWebViewActivity.class);
            intent.putExtra("title", homePageItem.getTitle());//标题
            intent.putExtra("url", homePageItem.getSkipUrl());
            // When isShard is 1, an ActiveBean is attached whose share and activity fields are all
            // filled from the item's title, skip URL and share image.
            if (homePageItem.getIsShard() == 1) {
                //需要分享
                ActiveBean activeBean = new ActiveBean();
                activeBean.allowShare = 1;
                activeBean.shareDescription = homePageItem.getTitle();
                activeBean.activityDesc = homePageItem.getTitle();
                activeBean.shareImage = homePageItem.getShardImg();
                activeBean.title = homePageItem.getTitle();
                activeBean.shareTitle = homePageItem.getTitle();
                activeBean.shareUrl = homePageItem.getSkipUrl();
                activeBean.activityLinkUrl = homePageItem.getSkipUrl();
                intent.putExtra("active_bean", activeBean);
            }
        } else {
            if (StringUtil.empty(homePageItem.getSkipCode())) {
                showToast("后台本地页面跳转配置错误");
                return;
            }
            if (StringUtil.notEmpty(homePageItem.getTitle())) {
                trackTitleClick(homePageItem.getTitle());
            }
            // Only REGISTER and LOGIN map to activities; any other code leaves intent null, so
            // nothing starts, although the title click has already been tracked.
            switch (homePageItem.getSkipCode()) {
                case "REGISTER"://注册页
                    intent = new Intent(context, RegisterNiwoActivity.class);
                    break;
                case "LOGIN"://登录页
                    intent = new Intent(context, LoginActivity.class);
                    break;
            }
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserSign();
    }

    /**
     * The order of checks decides the event: a title containing both 签到 and 安全保障 counts as
     * sign-and-gift. Any title containing 新手指引 also contains 指引, so the second test covers the
     * first. Titles that match none of these send no event.
     */
    public void trackTitleClick(String title) {
        if (StringUtil.empty(title)) return;
        if (title.contains("签到送礼") || title.contains("签到") || title.contains("送礼")) {
            trackClick(R.string.pd_click_ahp_sign_and_gift);
        } else if (title.contains("安全保障")) {
            trackClick(R.string.pd_click_ahp_safe_and_protect);
        } else if (title.contains("新手指引") || title.contains("指引")) {
            trackClick(R.string.pd_click_ahp_new_comer_guide);
        } else if (title.contains("福利中心")) {
            trackClick(R.string.pd_click_ahp_welfare_center);
        }
    }

}
