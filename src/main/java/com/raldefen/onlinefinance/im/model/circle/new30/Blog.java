package com.raldefen.onlinefinance.im.model.circle.new30;

import com.raldefen.onlinefinance.im.model.circle.CircleImageBean;
import com.raldefen.onlinefinance.new_im.bean.IMUser;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 你我圈的一条说说。本地待发布的说说 msgId 为0，以 localId 区分；sendStatus：0 已发送或发送中，1 发送失败（显示重发）。
 */
public class Blog implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 图片按选择时的顺序排列 */
    public static final Comparator<CircleImageBean> comparator = new Comparator<CircleImageBean>() {
        @Override
        public int compare(CircleImageBean lhs, CircleImageBean rhs) {
            return lhs.getIndex() - rhs.getIndex();
        }
    };

    private long msgId;
    private String localId;
    private int authorImid;
    private String authorNick;
    private String authorAvatar;
    private int msgType;
    private MessageContent msgContent;
    private TargetUser atUser;
    private long createTime;
    private int status;
    private int isMember;
    private boolean thumbUp;
    private int commentNum;
    private int thumbUpNum;
    private List<Comment> comment = new ArrayList<Comment>();
    private List<ThumbUp> thumbUpList = new ArrayList<ThumbUp>();
    private int sendStatus = 0;
    private boolean showAllContent;
    private boolean showDate;

    public Blog() {
    }

    public Blog(long msgId) {
        this.msgId = msgId;
    }

    public Blog(JSONObject json) {
        if (json == null) {
            return;
        }
        msgId = json.optLong("msgid");
        authorImid = json.optInt("imid");
        authorNick = json.optString("nickname");
        authorAvatar = json.optString("avatar");
        msgType = json.optInt("msg_type");
        msgContent = new MessageContent(json.optJSONObject("msg_content"));
        atUser = new TargetUser(json.optJSONObject("target_user"));
        createTime = json.optLong("create_time");
        status = json.optInt("status");
        isMember = json.optInt("is_member");
        thumbUp = json.optInt("is_thumb_up") == 1;
        JSONArray comments = json.optJSONArray("comment");
        if (comments != null) {
            for (int i = 0; i < comments.length(); i++) {
                Comment c = new Comment(comments.optJSONObject(i));
                if (c.getStatus() != 3) {
                    comment.add(c);
                }
            }
        }
        JSONArray thumbUps = json.optJSONArray("thumb_up");
        if (thumbUps != null) {
            for (int i = 0; i < thumbUps.length(); i++) {
                thumbUpList.add(new ThumbUp(thumbUps.optJSONObject(i)));
            }
        }
        commentNum = json.optInt("comment_num", comment.size());
        thumbUpNum = json.optInt("thumb_up_num", thumbUpList.size());
    }

    /**
     * 由本地缓存的待发布说说生成显示用的说说，作者为当前用户
     */
    public static Blog getCircleMessageByPostData(BlogMsgRequestMdl30 postData) {
        if (postData == null) {
            return null;
        }
        Blog blog = new Blog();
        blog.localId = postData.getLocalMsgId();
        blog.msgType = postData.getMsgType();
        blog.msgContent = postData.getMessageContent();
        blog.atUser = postData.getTargetUser();
        blog.sendStatus = postData.getSendState();
        blog.createTime = System.currentTimeMillis();
        IMUser user = AccountUtil.getInstance().getUser();
        if (user != null) {
            blog.authorImid = user.getAccountId();
            blog.authorNick = user.getNickName();
            blog.authorAvatar = user.getAvatar();
        }
        return blog;
    }

    public boolean isMyBlog() {
        IMUser user = AccountUtil.getInstance().getUser();
        return user != null && user.getAccountId() == authorImid;
    }

    public boolean hasImages() {
        return msgContent != null && msgContent.getUrl() != null && msgContent.getUrl().length > 0;
    }

    public void addComment(Comment c) {
        if (c == null) {
            return;
        }
        comment.add(c);
        commentNum++;
    }

    public void deleteComment(Comment c) {
        if (c == null) {
            return;
        }
        for (int i = 0; i < comment.size(); i++) {
            Comment item = comment.get(i);
            if (item == c || (c.getMsgId() != 0 && item.getMsgId() == c.getMsgId())) {
                comment.remove(i);
                commentNum = Math.max(0, commentNum - 1);
                return;
            }
        }
    }

    /**
     * @param isMine 是否是自己点的赞
     */
    public void addPraise(ThumbUp praise, boolean isMine) {
        if (praise == null) {
            return;
        }
        for (ThumbUp item : thumbUpList) {
            if (item.getAuthorImid() == praise.getAuthorImid()) {
                if (isMine) {
                    thumbUp = true;
                }
                return;
            }
        }
        thumbUpList.add(praise);
        thumbUpNum++;
        if (isMine) {
            thumbUp = true;
        }
    }

    /**
     * 取消赞，按点赞人删除
     */
    public void deletePraise(ThumbUp praise) {
        if (praise == null) {
            return;
        }
        for (int i = 0; i < thumbUpList.size(); i++) {
            if (thumbUpList.get(i).getAuthorImid() == praise.getAuthorImid()) {
                thumbUpList.remove(i);
                thumbUpNum = Math.max(0, thumbUpNum - 1);
                break;
            }
        }
        IMUser user = AccountUtil.getInstance().getUser();
        if (user != null && user.getAccountId() == praise.getAuthorImid()) {
            thumbUp = false;
        }
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public int getAuthorImid() {
        return authorImid;
    }

    public void setAuthorImid(int authorImid) {
        this.authorImid = authorImid;
    }

    public String getAuthorNick() {
        return authorNick;
    }

    public void setAuthorNick(String authorNick) {
        this.authorNick = authorNick;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public void setAuthorAvatar(String authorAvatar) {
        this.authorAvatar = authorAvatar;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public MessageContent getMsgContent() {
        return msgContent;
    }

    public TargetUser getAtUser() {
        return atUser;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * 3 为已删除
     */
    public int getStatus() {
        return status;
    }

    public int getIsMember() {
        return isMember;
    }

    public boolean isThumbUp() {
        return thumbUp;
    }

    public List<Comment> getComment() {
        return comment;
    }

    public List<ThumbUp> getThumbUp() {
        return thumbUpList;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getThumbUpNum() {
        return thumbUpNum;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean isShowAllContent() {
        return showAllContent;
    }

    public void setIsShowAllContent(boolean showAllContent) {
        this.showAllContent = showAllContent;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    /**
     * 已发布的说说按 msgId 比较，本地待发布的按 localId 比较
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Blog)) {
            return false;
        }
        Blog other = (Blog) o;
        if (msgId != 0 || other.msgId != 0) {
            return msgId == other.msgId;
        }
        return localId != null && localId.equals(other.localId);
    }

    @Override
    public int hashCode() {
        return msgId != 0 ? (int) (msgId ^ (msgId >>> 32)) : (localId == null ? 0 : localId.hashCode());
    }
}
