package com.raldefen.onlinefinance.im.model.circle;

import EnumDefinition.E_SNS_NTF_TYPE;

import java.io.Serializable;

/**
 * 你我圈评论/点赞提醒：talk 为被评论的说说，comment 为评论本身，beComment 为被回复的人
 */
public class CircleCommentMsg implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 说说内容类型，数值与说说的 msg_type 相同
     */
    public enum TALK_MSG_TYPE {
        MESSAGE_UNKNOWN(0), MESSAGE_TXT(1), MESSAGE_IMAGE(2), MESSAGE_CUSTOM(3);

        private final int number;

        TALK_MSG_TYPE(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public static TALK_MSG_TYPE numberToType(int number) {
            for (TALK_MSG_TYPE type : values()) {
                if (type.number == number) {
                    return type;
                }
            }
            return MESSAGE_UNKNOWN;
        }
    }

    /** 本地数据库 id */
    public long id;
    /** 说说 id */
    public long talkId;
    public long parentMsgId;
    public TALK_MSG_TYPE talkType = TALK_MSG_TYPE.MESSAGE_UNKNOWN;
    public String talkTxt = "";
    /** 说说作者 */
    public int userId;
    public String userAvatar = "";
    public String userNick = "";
    public long commentId;
    public String commentTxt = "";
    public E_SNS_NTF_TYPE commentType;
    /** 评论人 */
    public int commentUserId;
    public String commentUserAvatar = "";
    public String commentUserNick = "";
    /** 被回复的人 */
    public int beCommentUserId;
    public String beCommentUserAvatar = "";
    public String beCommentUserNick = "";
    public long time;
    /** 已读/未读，取 MESSAGE_SEND_STATE 的值 */
    public int state;

    @Override
    public String toString() {
        return "CircleCommentMsg{talkId=" + talkId + ", commentId=" + commentId + ", commentType=" + commentType
                + ", commentUserId=" + commentUserId + ", commentTxt=" + commentTxt + ", time=" + time + ", state=" + state + "}";
    }
}
