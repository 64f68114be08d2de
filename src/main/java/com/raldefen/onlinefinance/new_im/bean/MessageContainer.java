/*
 * Defines the shared IM message vocabulary as nested enums: send and read state, single versus
 * group chat, message direction, session identifiers and the recent-session display categories.
 * Each int-backed enum keeps its code in a public final field and has a static valueOf(int) that
 * turns a stored or received code back into a constant. When the code is unknown, valueOf falls
 * back to a default instead of throwing. SESSION works on strings: it builds per-chat session ids
 * from numeric ids, maps fixed ids back to constants and decides which sessions may be deleted.
 */
package com.raldefen.onlinefinance.new_im.bean;

/**
 * 消息容器
 */

public interface MessageContainer {

    /**
     * Codes 0 to 4 mix send progress (0 to 2) and read status (3 and 4) in one numbering.
     */
    enum MESSAGE_SEND_STATE {
        SEND_SUCCESSFUL(0),                       //消息发送到服务器完成（无论发送是否成功）
        SENDING(1),                                   //正在向服务器发送消息
        SEND_FAIL(2),                                 //消息向服务器发送时出错
        MSG_UNREAD(3),
        MSG_READED(4);

        public final int value;


        private MESSAGE_SEND_STATE(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes, such as 5 or -1, map to SEND_SUCCESSFUL rather than failing, so an
         * unrecognised state reads as sent.
         */
        public static MESSAGE_SEND_STATE valueOf(int state){
            switch (state){
                case 0:
                    return SEND_SUCCESSFUL;
                case 1:
                    return SENDING;
                case 2:
                    return SEND_FAIL;
                case 3:
                    return MSG_UNREAD;
                case 4:
                    return MSG_READED;
                default:
                    return SEND_SUCCESSFUL;
            }
        }
    }

    enum CHAT_TYPE {
        SINGLE_CHAT(0),
        GROUP_CHAT(1);

        public final int value;

        private CHAT_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only 1 yields GROUP_CHAT; 0 and every other value, for example 2 or -1, fall back to
         * SINGLE_CHAT.
         */
        public static CHAT_TYPE valueOf(int chatType) {
            switch (chatType) {
                case 1:
                    return GROUP_CHAT;
                case 0:
                default:
                    return SINGLE_CHAT;
            }
        }
    }

    enum MESSAGE_DIRECTION {
        MESSAGE_SEND_OUT(0),
        MESSAGE_RECEIVE(1);

        public final int direction;

        private MESSAGE_DIRECTION(int value) {
            direction = value;
        }

        public int getDirection() {
            return direction;
        }

        /**
         * 1 means received; 0 and any other value are treated as outgoing.
         */
        public static MESSAGE_DIRECTION valueOf(int value){
            switch (value){
                case 1:
                    return MESSAGE_RECEIVE;
                case 0:
                default:
                    return MESSAGE_SEND_OUT;
            }
        }
    }

    /**
     * Each constant carries a fixed session id string, and valueOfSession and canDelete compare
     * against these strings, so changing a string changes which stored sessions match.
     */
    enum SESSION {
        COMMON_CHAT_SESSION("common_chat_session"),
        FIX_SESSION_QX2("fix_session_qx2"),
        FIX_SESSION_JDHELPER("fix_session_jdhelper"),
        FIX_SESSION_NEW_FRIENDS("fix_new_friends"),
        FIX_SESSION_PROJECT("fix_project_group"),
        FIX_SESSION_NOTI("fix_noti"),
        FIX_SESSION_FEW_GUARANTEE("fix_few_guarantee"), //小额担保投资人二人群
        FIX_SESSION_COMPANY_INVITED_TO_JOIN("fix_company_invited_to_join");


        public final String session;

        private SESSION(String session) {
            this.session = session;
        }

        public String getSession() {
            return session;
        }

        /**
         * Prefixes the numeric id with the chat type, e.g. builderId 42 with GROUP_CHAT gives
         * "group_chat_42"; a null chatType throws NullPointerException at getValue().
         */
        public static String sessionCreator(int builderId, CHAT_TYPE chatType) {
            if (chatType.getValue() == CHAT_TYPE.SINGLE_CHAT.getValue()) {
                return "single_chat_" + builderId;
            } else if (chatType.getValue() == CHAT_TYPE.GROUP_CHAT.getValue()) {
                return "group_chat_" + builderId;
            } else {
                return "unknown";
            }
        }

        /**
         * Builds ids such as "fewCpy_7" for builderId 7; isFewCpySession recognises them only by
         * this prefix, so the two must change together.
         */
        public static String fewCpySessionCreator(int builderId) {
            return "fewCpy_" + builderId;
        }

        /**
         * A prefix test only, so "fewCpy_" followed by anything matches; a null session throws
         * NullPointerException.
         */
        public static boolean isFewCpySession(String session) {
            return session.startsWith("fewCpy_");
        }

        /**
         * For accountId 9 the result is "public_account_9".
         */
        public static String publicAccountSessionCreator(int accountId) {
            return "public_account_" + accountId;
        }

        /**
         * Uses an exact, case-sensitive match against the fixed ids. Anything else, including
         * generated ids like "single_chat_42", falls back to COMMON_CHAT_SESSION. A null argument
         * throws NullPointerException because equals is called on it.
         */
        public static SESSION valueOfSession(String session) {
            if (session.equals(COMMON_CHAT_SESSION.getSession())) {
                return COMMON_CHAT_SESSION;
            } else if (session.equals(FIX_SESSION_QX2.getSession())) {
                return FIX_SESSION_QX2;
            } else if (session.equals(FIX_SESSION_JDHELPER.getSession())) {
                return FIX_SESSION_JDHELPER;
            } else if (session.equals(FIX_SESSION_NEW_FRIENDS.getSession())) {
                return FIX_SESSION_NEW_FRIENDS;
            } else if (session.equals(FIX_SESSION_PROJECT.getSession())) {
                return FIX_SESSION_PROJECT;
            } else if (session.equals(FIX_SESSION_NOTI.getSession())) {
                return FIX_SESSION_NOTI;
            } else if (session.equals(FIX_SESSION_FEW_GUARANTEE.getSession())) {
                return FIX_SESSION_FEW_GUARANTEE;
            } else if (session.equals(FIX_SESSION_COMPANY_INVITED_TO_JOIN.getSession())) {
                return FIX_SESSION_COMPANY_INVITED_TO_JOIN;
            } else {
                return COMMON_CHAT_SESSION;
            }
        }

        /**
         * Returns false for six protected ids (QX2, JDHELPER, NEW_FRIENDS, PROJECT, COMMON_CHAT,
         * NOTI). It returns true for everything else, including FIX_SESSION_FEW_GUARANTEE,
         * FIX_SESSION_COMPANY_INVITED_TO_JOIN and generated ids. Because equals is called on the
         * constant strings, null returns true instead of throwing.
         */
        public static boolean canDelete(String session) {
            if (!FIX_SESSION_QX2.getSession().equals(session)
                    && !FIX_SESSION_JDHELPER.getSession().equals(session)
                    && !FIX_SESSION_NEW_FRIENDS.getSession().equals(session)
                    && !FIX_SESSION_PROJECT.getSession().equals(session)
                    && !COMMON_CHAT_SESSION.getSession().equals(session)
                    && !FIX_SESSION_NOTI.getSession().equals(session)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 最近会话列表显示效果专用分类
     */
    enum SESSION_TYPE {
        SESSION_SINGLE_CHAT(0),                       //单聊-聊天界面（服务端最近联系人分类中：平台客服为人工客服）
        SESSION_GROUP_CHAT(1),                        //群聊（服务端最近联系人分类中：投友会为投友会）
        SESSION_FIX_NEW_FRIENDS(2),                   //固定会话-新朋友（服务端最近联系人分类中：好友申请为人工客服）
        SESSION_FIX_QX2(3),                           //固定会话-倾诉（服务端最近联系人分类中：倾诉服务为倾诉服务）
        SESSION_FIX_JDHELPER(4),                      //固定会话-小助手（服务端最近联系人分类中：小助手为人工客服）
        SESSION_FIX_NOTI(5),                          //固定会话-通知
        SESSION_FIX_FEW_GUARANTEE_CPY(6),             //固定会话-小额担保二人群
        SESSION_FIX_PROJECT(7),                       //固定会话-标的
        SESSION_GUARANTEE_CHAT(8),                    //单聊-公告栏（服务端最近联系人分类中：公告信息为人工客服）
        SESSION_PUBLIC_ACCOUNT(9);                    //单聊-公众号（服务端最近联系人分类中：公众号信息为公众号信息）

        public final int value;

        private SESSION_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Codes 1 to 9 map one-to-one; 0, negative and out-of-range codes all become
         * SESSION_SINGLE_CHAT.
         */
        public static SESSION_TYPE valueOf(int value) {
            switch (value) {
                case 1:
                    return SESSION_GROUP_CHAT;
                case 2:
                    return SESSION_FIX_NEW_FRIENDS;
                case 3:
                    return SESSION_FIX_QX2;
                case 4:
                    return SESSION_FIX_JDHELPER;
                case 5:
                    return SESSION_FIX_NOTI;
                case 6:
                    return SESSION_FIX_FEW_GUARANTEE_CPY;
                case 7:
                    return SESSION_FIX_PROJECT;
                case 8:
                    return SESSION_GUARANTEE_CHAT;
                case 9:
                    return SESSION_PUBLIC_ACCOUNT;
                case 0:
                default:
                    return SESSION_SINGLE_CHAT;
            }
        }
    }
}
