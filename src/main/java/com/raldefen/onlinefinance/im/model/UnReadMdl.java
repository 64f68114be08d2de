package com.raldefen.onlinefinance.im.model;

/**
 * 未读消息数：allCount 为全部未读数，showCount 为返回按钮上显示的未读数（不含当前会话）
 */
public class UnReadMdl {

    private int allCount;
    private int showCount;

    public UnReadMdl() {
    }

    public UnReadMdl(int allCount, int showCount) {
        this.allCount = allCount;
        this.showCount = showCount;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }
}
