package com.raldefen.onlinefinance.new_im.bean;

/**
 * 当前登录IM的用户
 */
public class IMUser {
    private int accountId;      // imid
    private String imAccount;
    private String avatar;
    private String nickName;

    /**
     * 有imid才算有效用户
     */
    public boolean isValid() {
        return accountId > 0;
    }

    public int getAccountId() { return accountId; }
    public void setAccountId(int accountId) { this.accountId = accountId; }

    public String getImAccount() { return imAccount; }
    public void setImAccount(String imAccount) { this.imAccount = imAccount; }

    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }

    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
}
