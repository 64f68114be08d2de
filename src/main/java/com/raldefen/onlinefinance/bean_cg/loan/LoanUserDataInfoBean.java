package com.raldefen.onlinefinance.bean_cg.loan;

import com.raldefen.onlinefinance.bean_cg.userdata.UserPersonalInfoBean;
import com.raldefen.onlinefinance.bean_cg.userdata.UserProfessionInfoBean;
import java.io.Serializable;

public class LoanUserDataInfoBean implements Serializable {

    private UserPersonalInfoBean userPersonalInfo;
    private LoanUserDataInfoBean.UserIdentityInfoBean userIdentityInfo;
    private LoanUserDataInfoBean.UserBasicInfoBean userBasicInfo;
    private UserProfessionInfoBean userProfessionInfo;
    private LoanUserDataInfoBean.CreditCardInfoBean creditCardInfo;
    private LoanUserDataInfoBean.SocialSecurityInfoBean socialSecurityInfo;

    public UserPersonalInfoBean getUserPersonalInfo() {
        return userPersonalInfo;
    }

    public void setUserPersonalInfo(UserPersonalInfoBean userPersonalInfo) {
        this.userPersonalInfo = userPersonalInfo;
    }

    public LoanUserDataInfoBean.UserIdentityInfoBean getUserIdentityInfo() {
        return userIdentityInfo;
    }

    public void setUserIdentityInfo(LoanUserDataInfoBean.UserIdentityInfoBean userIdentityInfo) {
        this.userIdentityInfo = userIdentityInfo;
    }

    public LoanUserDataInfoBean.UserBasicInfoBean getUserBasicInfo() {
        return userBasicInfo;
    }

    public void setUserBasicInfo(LoanUserDataInfoBean.UserBasicInfoBean userBasicInfo) {
        this.userBasicInfo = userBasicInfo;
    }

    public UserProfessionInfoBean getUserProfessionInfo() {
        return userProfessionInfo;
    }

    public void setUserProfessionInfo(UserProfessionInfoBean userProfessionInfo) {
        this.userProfessionInfo = userProfessionInfo;
    }

    public LoanUserDataInfoBean.CreditCardInfoBean getCreditCardInfo() {
        return creditCardInfo;
    }

    public void setCreditCardInfo(LoanUserDataInfoBean.CreditCardInfoBean creditCardInfo) {
        this.creditCardInfo = creditCardInfo;
    }

    public LoanUserDataInfoBean.SocialSecurityInfoBean getSocialSecurityInfo() {
        return socialSecurityInfo;
    }

    public void setSocialSecurityInfo(LoanUserDataInfoBean.SocialSecurityInfoBean socialSecurityInfo) {
        this.socialSecurityInfo = socialSecurityInfo;
    }

    public static class UserIdentityInfoBean implements Serializable {
    }

    public static class UserBasicInfoBean implements Serializable {
    }

    public static class CreditCardInfoBean implements Serializable {
    }

    public static class SocialSecurityInfoBean implements Serializable {
    }
}
