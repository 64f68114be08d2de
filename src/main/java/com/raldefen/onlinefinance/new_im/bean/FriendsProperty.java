package com.raldefen.onlinefinance.new_im.bean;

/**
 * 与某个用户的好友关系(查询好友状态的结果)
 */
public class FriendsProperty {
    private int imId;
    private boolean isBlack;                 // 已加入黑名单
    private boolean isMsgBlock;              // 屏蔽了对方的消息
    private boolean isBlockQQJ;              // 不看对方的圈子
    private boolean isPhoneContactsFriends;  // 通讯录好友

    public int getImId() { return imId; }
    public void setImId(int imId) { this.imId = imId; }

    public boolean isBlack() { return isBlack; }
    public void setIsBlack(boolean isBlack) { this.isBlack = isBlack; }

    public boolean isMsgBlock() { return isMsgBlock; }
    public void setIsMsgBlock(boolean isMsgBlock) { this.isMsgBlock = isMsgBlock; }

    public boolean isBlockQQJ() { return isBlockQQJ; }
    public void setIsBlockQQJ(boolean isBlockQQJ) { this.isBlockQQJ = isBlockQQJ; }

    public boolean isPhoneContactsFriends() { return isPhoneContactsFriends; }
    public void setIsPhoneContactsFriends(boolean isPhoneContactsFriends) { this.isPhoneContactsFriends = isPhoneContactsFriends; }
}
