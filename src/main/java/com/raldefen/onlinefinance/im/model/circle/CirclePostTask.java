package com.raldefen.onlinefinance.im.model.circle;

import com.raldefen.onlinefinance.im.model.circle.new30.BlogMsgRequestMdl30;

import java.util.List;

/**
 * 一条待发布的说说：本地 id 和请求内容，isCanceled 为用户取消发送
 */
public class CirclePostTask {

    public String msgLocalId;
    public BlogMsgRequestMdl30 msg;
    public boolean isCanceled = false;

    public CirclePostTask() {
    }

    public CirclePostTask(BlogMsgRequestMdl30 msg) {
        this.msg = msg;
        if (msg != null) {
            this.msgLocalId = msg.getLocalMsgId();
        }
    }

    /**
     * 说说中是否还有图片
     */
    public boolean hasImage() {
        if (msg == null || msg.getMessageContent() == null) {
            return false;
        }
        List<CircleImageBean> files = msg.getMessageContent().getFiles();
        return files != null && !files.isEmpty();
    }

    /**
     * 本地 id 相同的为同一任务
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CirclePostTask)) {
            return false;
        }
        CirclePostTask other = (CirclePostTask) o;
        return msgLocalId != null && msgLocalId.equals(other.msgLocalId);
    }

    @Override
    public int hashCode() {
        return msgLocalId == null ? 0 : msgLocalId.hashCode();
    }
}
