// Stand-in for the fennono agent's obfuscated user report base (com.fennono.mobile.model.c): the user id and nickname that login and register reports share.
package com.fennono.mobile.model;

public class c extends BaseInfo {

    /**
     * 注册id.
     */
    private String user_id;

    /**
     * 用户昵称.
     */
    private String userNickname;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /** 设置用户昵称 */
    public void x(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getUserNickname() {
        return userNickname;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [ user_id=" + user_id + ", user_nickname=" + userNickname + "]";
    }
}
