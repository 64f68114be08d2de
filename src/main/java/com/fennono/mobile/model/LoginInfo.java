/*
 * Holds the user id, name and nickname as a BaseInfo subtype that BrAgent.uploadInfo accepts. The
 * fields have no checks, and the constructor, setters and toString are the only logic.
 */
package com.fennono.mobile.model;

public class LoginInfo extends BaseInfo {

    /**
     * 注册id.
     */
    private String user_id;

    /**
     * 用户名.
     */
    private String userName;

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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    /**
     * The three arguments after appKey go to the fields of the same name.
     */
    public LoginInfo(String appKey,String user_id, String userName, String userNickname) {
        super();
        this.user_id = user_id;
        this.userName = userName;
        this.userNickname = userNickname;
    }

    /**
     * Fields stay null until the setters run.
     */
    public LoginInfo(){
        super();
    }

    /**
     * Prints only the three user fields, with snake_case labels.
     */
    @Override
    public String toString() {
        return "LoginInfo [ user_id=" + user_id + ", user_name=" + userName + ", user_nickname=" + userNickname + "]";
    }
}
