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
        private String name;
        private String idCard;
        private int sex;
        private String age;
        private String placeOfOrigin;
        private boolean nameAuthStatus;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getPlaceOfOrigin() {
            return placeOfOrigin;
        }

        public void setPlaceOfOrigin(String placeOfOrigin) {
            this.placeOfOrigin = placeOfOrigin;
        }

        public boolean isNameAuthStatus() {
            return nameAuthStatus;
        }

        public void setNameAuthStatus(boolean nameAuthStatus) {
            this.nameAuthStatus = nameAuthStatus;
        }
    }

    public static class UserBasicInfoBean implements Serializable {
        private String mobileNo;

        public String getMobileNo() {
            return mobileNo;
        }

        public void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }
    }

    public static class CreditCardInfoBean implements Serializable {
        private String creditHistoryDuration;
        private String maxCreditQuota;

        public String getCreditHistoryDuration() {
            return creditHistoryDuration;
        }

        public void setCreditHistoryDuration(String creditHistoryDuration) {
            this.creditHistoryDuration = creditHistoryDuration;
        }

        public String getMaxCreditQuota() {
            return maxCreditQuota;
        }

        public void setMaxCreditQuota(String maxCreditQuota) {
            this.maxCreditQuota = maxCreditQuota;
        }
    }

    public static class SocialSecurityInfoBean implements Serializable {
        private String companyName;
        private String city;
        private String currentStatusDesc;
        private String baseNumber;
        private String monthCount;

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCurrentStatusDesc() {
            return currentStatusDesc;
        }

        public void setCurrentStatusDesc(String currentStatusDesc) {
            this.currentStatusDesc = currentStatusDesc;
        }

        public String getBaseNumber() {
            return baseNumber;
        }

        public void setBaseNumber(String baseNumber) {
            this.baseNumber = baseNumber;
        }

        public String getMonthCount() {
            return monthCount;
        }

        public void setMonthCount(String monthCount) {
            this.monthCount = monthCount;
        }
    }
}
