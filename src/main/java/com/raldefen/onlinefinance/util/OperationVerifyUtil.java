/*
 * Checks whether a user may go on with money operations such as top-up, and when a check fails
 * sends them to the screen that fixes it. Top-up first runs validatePhoneTuandaiPwd, which opens a
 * phone-binding screen and returns true to stop the flow when the phone is not bound. It then runs
 * showRealNameAuthActivityDialog, and only after both checks pass does it hand over to
 * RechargeUtils. Binding screens are started from the Fragment when one was given, so the result
 * comes back there, and otherwise from the Activity, with request codes 301 and 1006. The user's
 * fromType chooses between the two binding routes.
 */
package com.raldefen.onlinefinance.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.UserInfo;
import com.raldefen.onlinefinance.ui.activity.LoginBindPhoneActivity;
import com.raldefen.onlinefinance.ui.activity.MyTopUpNoBankCardActivity;
import com.raldefen.onlinefinance.ui.activity.MyWithDrawActivityForXW;
import com.raldefen.onlinefinance.ui.activity.login.QQUserInfo;
import com.raldefen.onlinefinance.ui.activity.login.ThirdBindActivity;
import com.raldefen.onlinefinance.ui.activity.login.WeiChatUserInfo;
import com.raldefen.onlinefinance.ui.activity.login.WeiboUserInfo;
import com.raldefen.onlinefinance.ui.activity_cg.MyBankCardActivity;
import com.raldefen.onlinefinance.ui.fragment.loan.FastLoanStarter;
import com.raldefen.onlinefinance.util.DialogUtil.OnConfirmListener;

/**
 * 进行各种标操作时的验证工具
 */
public class OperationVerifyUtil {

   
    /**
     * Serves as the Context for every intent and dialog and as the fallback starter for results,
     * so each method that builds one needs it non-null.
     */
    private Activity mActivity;
    /**
     * Null when the one-argument constructor is used, in which case every binding result goes to
     * mActivity.
     */
    private Fragment mFragment;
   


    /**
     * Lets the caller's onActivityResult tell the real-name reply apart from the 301 and 1006
     * binding replies.
     */
    public static final int REAL_NAME_AUTH_REQUEST_CODE = 0x0000038f;




    public OperationVerifyUtil(Activity activity) {
        this.mActivity = activity;
    }
    
    public OperationVerifyUtil(Activity activity , Fragment fragment) {
        this.mActivity = activity;
        this.mFragment = fragment;
    }


   
    public  void  clickReleaseBorrowing(){

    }


    public boolean isCanImmediateInvestment() {
       
        return false;
    }

  
    public boolean isCanConfirmInvestment() {
        
        return showRealNameAuthActivityDialog();
    }
  

  

    /**
     * 充值的验证
     *
     * @return true-表示验证通过可充值，false-表示验证不通过，不可充值
     */
    public boolean clickTopUp() {
        boolean b = false;

        // Stops before any real-name check when a binding screen has just been opened, so two
        // screens are not stacked.
        if (validatePhoneTuandaiPwd()) {
            return b;
        }

        if (showRealNameAuthActivityDialog()) {
            // Null means RechargeUtils adds no amount parameter to the recharge URL.
            RechargeUtils.getInstance(mActivity).openRecharge(null);
            b = true;
        }
        return b;
    }

    public void clickTopUp(double amount) {
        // 判断手机
        if (validatePhoneTuandaiPwd()) {
            return;
        }
        if (showRealNameAuthActivityDialog()) {
            // The double goes through String.valueOf, so an amount of 250 reaches the URL as
            // "250.0" and 30 as "100.0".
            double amountInteger = toAmountInteger(amount);
            RechargeUtils.getInstance(mActivity).openRecharge(String.valueOf(amountInteger));
        }
    }
    
    public void clickRedPkgTopUp(double amount){
        
    }

    /**
     * Raises anything at or below 100 to 100.0: 30 gives 100.0 and 150 stays 150.0.
     */
    private double toAmountInteger(double amount) {
        if (amount <= 100)
            return 100.0;
        return amount;
    }

    public boolean showRealNameAuthActivityDialog() {
        return true;
    }

    public void applyGuarantee() {

    }


    public void startRealNameAuthActivity() {
        // Started on the Activity, not the Fragment, so the reply always arrives in the Activity
        // under REAL_NAME_AUTH_REQUEST_CODE.
        mActivity.startActivityForResult(UIHelper.getRealNameAuthIntent(mActivity), REAL_NAME_AUTH_REQUEST_CODE);
    }


    public boolean checkFaDaDa(boolean isDlg, String msg) {
        return false;

    }

    public boolean isAutoSignFaDaDa() {
        return false;
    }

    /**
     * Unlike validatePhoneTuandaiPwd, this returns false on an unbound phone and redirects only
     * after the user confirms the dialog.
     */
    public boolean validatePhone() {
     
        if (!this.isBindMobile()) {
            DialogUtil.showDialogTips(this.mActivity, false, "您还未手机认证，请先完成手机认证！", "手机认证",
                    new OnConfirmListener() {
                        @Override
                        public void confirm(String confirmDetail) {
                            // The user from getUser_2 is read at confirm time; fromType 100 takes
                            // the third-party binding route and any other value the direct phone
                            // binding.
                            if (OnLineApplication.getUser_2().getFromType() == 100)
                                turnBindMobile();
                            else
                                turnBindTuanDaiMobile();
                        }
                    });
            return false;
        }
        return true;
    }

    public boolean isBindMobile() {
        return true;
    }

    /**
     * A guarantor, or status 2, passes; statuses -1 and 1 start applyGuarantee, status 0 shows a
     * pending-review dialog, and any other status simply fails.
     */
    private boolean validateGuarantor(UserInfo user) {
        if (user.isIsGuartor()) {
            return true;
        }
        switch (user.getGuarantorApproveStatusId()) {
            case -1:
            case 1:
                applyGuarantee();
                break;
            case 0:
                DialogUtil.showDialogTips(mActivity, "您的担保资格正在审核中，请审核通过后，再来试一试！现在，不如去投资吧！", "去投资", new OnConfirmListener() {
                    @Override
                    public void confirm(String confirmDetail) {
                        
                    }
                });
                break;
            case 2:
                return true;
            default:
                break;
        }
        return false;
    }
    /**
     * True means a binding screen was opened and the caller must stop; false means the phone is
     * bound and the caller may go on.
     */
    public boolean validatePhoneTuandaiPwd() {
        if (!isBindMobile()) {
            if (OnLineApplication.getUser_2().getFromType() == 100)
                turnBindMobile();
            else
                turnBindTuanDaiMobile();
            return true;
        }
        return false;


    }

    public void turnBindTuanDaiMobile() {
        Intent intent = new Intent(mActivity,
                LoginBindPhoneActivity.class);
        // Request code 301 marks the phone-binding reply.
        if(mFragment != null)
            mFragment.startActivityForResult(intent, 301);
        else
            mActivity.startActivityForResult(intent, 301);
    }

    public void turnBindMobile() {
        Bundle mBundle = new Bundle();

        // thirdType, -1 when never stored, picks the profile rebuilt from the current user's
        // nickname and head image: 1, 2 and 3 each build a different profile type, and any other
        // value sends no userinfo extra.
        int thirdType = AdvancedSP.getInstance().loadIntegerPref("thirdType", -1);
        mBundle.putInt("thirdType", thirdType);
        if (thirdType == 1) {
            QQUserInfo userInfo = new QQUserInfo();
            userInfo.setNickname(OnLineApplication.getUser_2().getNickName());
            userInfo.setFigureurl_qq_1(OnLineApplication.getUser_2().getHeadImage());
            mBundle.putSerializable("userinfo", userInfo);
        } else if (thirdType == 3) {
            WeiboUserInfo userInfo = new WeiboUserInfo();
            userInfo.setNickName(OnLineApplication.getUser_2().getNickName());
            userInfo.setHeadImage(OnLineApplication.getUser_2().getHeadImage());
            mBundle.putSerializable("userinfo", userInfo);
        } else if (thirdType == 2) {
            WeiChatUserInfo userInfo = new WeiChatUserInfo();
            userInfo.setNickname(OnLineApplication.getUser_2().getNickName());
            userInfo.setHeadimgurl(OnLineApplication.getUser_2().getHeadImage());
            mBundle.putSerializable("userinfo", userInfo);
        }
        // oper_type 3 and isShow false are sent for every thirdType, and request code 1006 marks
        // the reply.
        mBundle.putInt("oper_type", 3);
        mBundle.putBoolean("isShow", false);
        Intent intent = new Intent(mActivity,
                ThirdBindActivity.class);
        intent.putExtras(mBundle);
        if(mFragment != null)
            mFragment.startActivityForResult(intent, 1006);
        else
            mActivity.startActivityForResult(intent, 1006);
    }
    
    /**
     * Dialog confirm handler that routes by mEnterType, and for enter type 12 also by mType.
     */
    class ComfirmListener implements OnConfirmListener{

        private int mType;
        private int mEnterType;

        public ComfirmListener(int type,int enterType) {
            mType = type;
            this.mEnterType =  enterType;
        }


        @Override
        public void confirm(String confirmDetail) {
            // 3 starts the fast-loan flow, 7 opens withdrawal, 10 and 11 both open real-name auth,
            // 12 opens a card screen, and other values do nothing.
            switch (mEnterType) {
                case 3:
                    // mActivity must be a BelvoRiaBaseActivity here, or the cast throws.
                    new FastLoanStarter((BelvoRiaBaseActivity) mActivity).startFastLoan();
                    break;

                case 7:
                    // The intent is built on the application context but started from mActivity,
                    // so no new-task flag is needed.
                    Intent intent = new Intent(OnLineApplication.getContext(), MyWithDrawActivityForXW.class);
                    mActivity.startActivity(intent);
                    break;
                case 10:
                    startRealNameAuthActivity();
                    break;
                case 11:
                    startRealNameAuthActivity();
                    break;
                case 12:
                    // mType 6 opens the top-up screen for users without a bank card; 7 and every
                    // other value open the bank card screen.
                    if (mType == 6) {
                        intent = new Intent(OnLineApplication.getContext(), MyTopUpNoBankCardActivity.class);
                        mActivity.startActivity(intent);
                    } else if (mType == 7) {
                        intent = new Intent(OnLineApplication.getContext(), MyBankCardActivity.class);
                        mActivity.startActivity(intent);
                    } else {
                        intent = new Intent(OnLineApplication.getContext(), MyBankCardActivity.class);
                        mActivity.startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
