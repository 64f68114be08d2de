/*
 * Drives the header of the "mine" page, which switches between a logged-out panel with login and
 * register buttons and a logged-in panel with avatar, name, bill link, available balance and
 * withdraw and recharge buttons. The constructor looks up every view once and registers this
 * object as their click handler, so the show methods work only after construction. Balance text
 * depends on the current user from the application object and on a per-mobile-number preference.
 * Each click is turned into a tracking event where one is defined, then into one call on the
 * HeaderActionListener.
 */
package com.raldefen.onlinefinance.ui.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.LoginResponse;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.PictureLoader;

/**
 * 我的-头部模块
 */
public class MineHeaderPresenter implements View.OnClickListener {
    //已登录
    private LinearLayout userLayout;
    //头像
    private ImageView headImage;
    //姓名
    private TextView nameText;
    //账号 / 信息
    private TextView userInfoText;
    //账单
    private TextView billText;
    //可用余额
    private TextView availableMoneyText;
    //提现
    private Button withdrawButton;
    //充值
    private Button rechargeButton;
    //未登录
    private LinearLayout loginLayout;
    //注册
    private Button registerButton;
    //登录
    private Button loginButton;

    //隐藏资产字符串
    private String maskedAmount = "******";
    //资产值
    private String availableMoneyValue = "******";

    //根布局
    private View mRootView;
    //头像
    private PictureLoader pictureLoader;
    /**
     * May be null: every branch in onClick checks it before calling, so clicks are then only
     * tracked, or ignored.
     */
    private HeaderActionListener listener;

    public MineHeaderPresenter(View rootView, HeaderActionListener listener) {
        mRootView = rootView;
        this.listener = listener;

        // The drawable passed here is what the loader is given for the avatar before or instead of
        // a loaded picture.
        pictureLoader = new PictureLoader(R.drawable.avater);
        initViews();
    }

    /**
     * The casts assume the inflated layout holds these ids with these widget types; a missing id
     * leaves a null field, and the setOnClickListener calls below would then throw.
     */
    private void initViews() {
        userLayout = (LinearLayout)mRootView.findViewById(R.id.ll_user);
        headImage = (ImageView)mRootView.findViewById(R.id.civ_head_img);
        nameText = (TextView)mRootView.findViewById(R.id.tv_name);
        userInfoText = (TextView)mRootView.findViewById(R.id.tv_user_info);
        billText = (TextView)mRootView.findViewById(R.id.tv_bill);
        availableMoneyText = (TextView)mRootView.findViewById(R.id.tv_available_money);
        withdrawButton = (Button)mRootView.findViewById(R.id.btn_withdraw_cash);
        rechargeButton = (Button)mRootView.findViewById(R.id.btn_recharge);
        loginLayout = (LinearLayout)mRootView.findViewById(R.id.ll_login);
        registerButton = (Button)mRootView.findViewById(R.id.btn_register);
        loginButton = (Button)mRootView.findViewById(R.id.btn_login);

        // Avatar, name and account text share one target: onClick sends all three to onPhotoClick.
        headImage.setOnClickListener(this);
        nameText.setOnClickListener(this);
        userInfoText.setOnClickListener(this);

        billText.setOnClickListener(this);
        availableMoneyText.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    public void showLoginView() {
        userLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the logged-in panel by passing empty strings, so the stored masked and real amounts
     * also become empty until showUserInfo is called with real data.
     */
    public void showUserView() {
        loginLayout.setVisibility(View.GONE);
        userLayout.setVisibility(View.VISIBLE);
        showUserInfo("","","","");
    }

    /**
     * Both amounts are stored in fields before the user check, so they are kept even when that
     * check returns early and the balance text is left unchanged.
     */
    public void showUserInfo(String imgUrl, String name, String maskAmount, String realAmount) {
        loginLayout.setVisibility(View.GONE);
        userLayout.setVisibility(View.VISIBLE);

        pictureLoader.displayThumbnailImage(imgUrl, headImage);
        nameText.setText(name);
        maskedAmount = maskAmount;
        availableMoneyValue = realAmount;
        // Without a user or a mobile number there is no key for the display preference, so the
        // method shows an error toast and stops.
        LoginResponse user = OnLineApplication.getUser_2();
        String mobileNo = user == null ? null : user.getMobileNo();
        if (user == null || mobileNo == null) {
            // Posting to the main looper lets the toast be shown even when this method is called
            // from a thread other than the main thread.
            Handler handlerToast=new Handler(Looper.getMainLooper());
            handlerToast.post(new Runnable(){
                public void run(){
                    Toast toast = Toast.makeText(mRootView.getContext(), "获取数据失败，请重试", Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
            return;
        }

        // The preference is keyed by the mobile number and defaults to false, so a user with no
        // stored choice sees the real amount.
        boolean isDisplayAmt = AdvancedSP.getInstance().loadBooleanPref(mobileNo, false);
        if (isDisplayAmt) {
            // When the flag is true a fixed six-star string is shown, not the maskAmount argument.
            availableMoneyText.setText("******");
        } else {
            availableMoneyText.setText(availableMoneyValue);
        }
    }

    @Override
    public void onClick(View view) {
        // Each id maps to exactly one listener method; an id not listed here does nothing.
        switch (view.getId()) {
            case R.id.tv_name:
            case R.id.civ_head_img:
            case R.id.tv_user_info:
                reportPoint(R.string.pd_click_mpp_mine_photo_portrait);
                if (listener != null) {
                    listener.onPhotoClick();
                }
                break;
            case R.id.tv_bill:
                reportPoint(R.string.pd_click_mpp_mine_bill_info);
                if (listener != null) {
                    listener.onBillClick();
                }
                break;
            // Tapping the balance calls onInfoClick with no tracking event, as do the register and
            // login buttons.
            case R.id.tv_available_money:
                if (listener != null) {
                    listener.onInfoClick();
                }
                break;
            case R.id.btn_recharge:
                reportPoint(R.string.pd_click_mpp_mine_wealth_recharge);
                if (listener != null) {
                    listener.onRechargeClick();
                }
                break;
            case R.id.btn_withdraw_cash:
                reportPoint(R.string.pd_click_mpp_mine_wealth_cash);
                if (listener != null) {
                    listener.onWithdrawClick();
                }
                break;
            case R.id.btn_register:
                if (listener != null) {
                    listener.onRegisterClick();
                }
                break;
            case R.id.btn_login:
                if (listener != null) {
                    listener.gotoLogin();
                }
                break;
        }
    }

    /**
     * Sends one event with the fixed category, an empty second field, the label from the given
     * string resource, the "my" page name and a value of 0.
     */
    private void reportPoint(int id) {
        OnLineApplication.getPointingControl().trackEvent(
                OnLineApplication.getContext().getString(R.string.pd_category_4_5_4_new),
                "",
                OnLineApplication.getContext().getString(id),
                OnLineApplication.getContext().getString(R.string.pd_page_my),
                0);
    }

    /**
     * Implemented by the host screen; each method stands for one header action and receives no
     * arguments.
     */
    public interface HeaderActionListener {

        void onPhotoClick();
        void onInfoClick();
        void onBillClick();
        void onRechargeClick();
        void onWithdrawClick();
        void onRegisterClick();
        void gotoLogin();
    }

}
