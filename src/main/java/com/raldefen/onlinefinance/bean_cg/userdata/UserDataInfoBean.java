/*
 * Pairs a user's personal data and profession data as two nested beans and extends BaseBean. Both
 * references stay null until set, so readers must check them before use.
 */
package com.raldefen.onlinefinance.bean_cg.userdata;

import com.raldefen.onlinefinance.bean.BaseBean;

/**
 * 描述：用户资料
 */
public class UserDataInfoBean extends BaseBean {
    private UserPersonalInfoBean userPersonalInfo;     //个人资料
    /**
     * The setters store the given objects directly, without copying.
     */
    private UserProfessionInfoBean userProfessionInfo;  // 职业资料


    public UserPersonalInfoBean getUserPersonalInfo() {
        return userPersonalInfo;
    }

    public void setUserPersonalInfo(UserPersonalInfoBean userPersonalInfo) {
        this.userPersonalInfo = userPersonalInfo;
    }

    public UserProfessionInfoBean getUserProfessionInfo() {
        return userProfessionInfo;
    }

    public void setUserProfessionInfo(UserProfessionInfoBean userProfessionInfo) {
        this.userProfessionInfo = userProfessionInfo;
    }
}
