/*
 * User identity and bank card fields in a BaseInfo subtype. They are set either all at once
 * through the nine-argument constructor or one by one through setters that do no checking, and
 * toString prints them with snake_case labels.
 */
package com.fennono.mobile.model;

public class CashInfo extends BaseInfo {

    /**
     * 用户注册id
     */
    private String user_id;

    /**
     * 用户注册名
     */
    private String userName;

    /**
     * 用户注册昵称
     */
    private String userNickname;

    /**
     * toString prints it with no label, directly after the nickname.
     */
    private String id;

    /**
     * 手机号码
     */
    private String cell;

    /**
     * 工作电话
     */
    private String bizPhone;

    /**
     * 电子信件
     */
    private String mail;

    /**
     * 姓名
     */
    private String name;

    /**
     * 银行卡号
     */
    private String bankcardId;

    /**
     * Leaves every field null until it is set.
     */
    public CashInfo(){
        super();
    }

    /**
     * Arguments map one to one onto fields in declaration order. Because all are strings, swapping
     * two of them still compiles but stores them in the wrong fields.
     */
    public CashInfo(String user_id, String userName, String userNickname, String id, String cell, String bizPhone, String mail, String name, String bankcardId) {
        this.user_id = user_id;
        this.userName = userName;
        this.userNickname = userNickname;
        this.id = id;
        this.cell = cell;
        this.bizPhone = bizPhone;
        this.mail = mail;
        this.name = name;
        this.bankcardId = bankcardId;
    }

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCell() {
        return cell;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public String getBizPhone() {
        return bizPhone;
    }

    public void setBizPhone(String bizPhone) {
        this.bizPhone = bizPhone;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBankcardId() {
        return bankcardId;
    }

    public void setBankcardId(String bankcardId) {
        this.bankcardId = bankcardId;
    }

    /**
     * id has no label and no separator: userNickname "x" with id "9" prints user_nickname=x9.
     */
    @Override
    public String toString() {
        return "CashInfo [ user_id=" + user_id + ", user_name=" + userName + ", user_nickname=" + userNickname +
                "" + id + ", cell=" + cell + ", biz_phone=" + bizPhone + ", mail=" + mail + ", name=" + name +
                ", bankcard_id=" + bankcardId + "]";
    }
}
