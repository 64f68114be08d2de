package com.raldefen.onlinefinance.bean_cg.operate;

import java.io.Serializable;
import java.util.List;

public class NoticeListBean implements Serializable {

    private int totalCount;
    private List<NoticeBean> messageList;
    private int totalPage;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<NoticeBean> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<NoticeBean> messageList) {
        this.messageList = messageList;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public static class NoticeBean implements Serializable {
        private boolean read;
        private String noticeTitle;
        private String noticeTime;
        private int isStick;
        private String noticeId;

        public boolean isRead() {
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }

        public String getNoticeTitle() {
            return noticeTitle;
        }

        public void setNoticeTitle(String noticeTitle) {
            this.noticeTitle = noticeTitle;
        }

        public String getNoticeTime() {
            return noticeTime;
        }

        public void setNoticeTime(String noticeTime) {
            this.noticeTime = noticeTime;
        }

        public int getIsStick() {
            return isStick;
        }

        public void setIsStick(int isStick) {
            this.isStick = isStick;
        }

        public String getNoticeId() {
            return noticeId;
        }

        public void setNoticeId(String noticeId) {
            this.noticeId = noticeId;
        }
    }
}
