/*
 * Groups the IM client's numeric codes and string keys into nested interfaces. These cover
 * protocol version, message, event and chat kinds, server error codes, keys passed between
 * screens, result codes carried to the Java layer, user option values, client platform flags and
 * presence status. All members are implicitly public static final compile-time constants, so their
 * values are inlined into every class that reads them. A changed value therefore takes effect only
 * after those classes are recompiled. Different groups reuse the same numbers, so a code is only
 * meaningful together with the group it is read from.
 */
package com.raldefen.onlinefinance.new_im.d;

/**
 * IM相关常量定义
 *
 */
public interface ImConstants {
    /**
     * IM 协议版本
     */
    int PROTOCOL_VERSION = 111;

    /**
     * 消息类型
     */
    interface MessageKind {
        /**
         * Numbered 1 to 3 with no zero, so a zero kind matches none of these constants.
         */
        int MESSAGE_KIND_1 = 1;   //通用消息（单聊与群聊）
        int MESSAGE_KIND_2 = 2;   //离线消息
        int MESSAGE_KIND_3 = 3;   //ACK回调消息
    }

    /**
     * im event定义的事件类型，java在message中使用
     */
    interface EventKind {
        /**
         * Event codes are sparse (3, 4, 5, 6, 9), and 3, 4, 6 and 9 also appear in ChatKind, where
         * the same numbers name different things.
         */
        int EVENT_KIND_3 = 3;     //事件表示登陆IM成功的事件
        int EVENT_KIND_4 = 4;     //事件表示IM同步数据完成，会包含好友数据更新，群组信息等
        int EVENT_KIND_5 = 5;
        int EVENT_KIND_6 = 6;
        int EVENT_KIND_9 = 9;
    }

    /**
     * im协议中定义的chatkind定义的消息的用途
     */
    interface ChatKind {
        /**
         * Values are sparse (0, 2, 3, 4, 6, 7, 9); 1, 5 and 8 have no constant here.
         */
        int CHAT_KIND_0 = 0;      //单聊与群聊普通文本消息、支持复制，转发、撤回、删除、收藏、点评
        int CHAT_KIND_2 = 2;
        int CHAT_KIND_3 = 3;      //获取签到
        int CHAT_KIND_4 = 4;      //强制下线，直接退回到登录界面
        int CHAT_KIND_6 = 6;      //多端同时登陆
        int CHAT_KIND_7 = 7;      //any SDK error，未捕获的异常
        int CHAT_KIND_9 = 9;      //单聊小助手系统消息，在此更新数据
    }

    /**
     * im接口返回的异常码
     */
    interface ErrorCode {
        int ERROR_CODE_8014 = 8014;
        int ERROR_CODE_8015 = 8015;
        int ERROR_CODE_8016 = 8016;
        int ERROR_CODE_8017 = 8017;
        int ERROR_CODE_8021 = 8021;

        int ERROR_CODE_8023 = 8023;  //新公告群消息异常提示：登录
        int ERROR_CODE_8024 = 8024;  //新公告群消息异常提示：注册
        int ERROR_CODE_8025 = 8025;  //新公告群消息异常提示：实名认证
        int ERROR_CODE_8026 = 8026;  //新公告群消息异常提示：绑定银行卡
        int ERROR_CODE_8027 = 8027;  //新公告群消息异常提示：未绑定邮箱
        int ERROR_CODE_8028 = 8028;  //新公告群消息异常提示：设置支付密码
        int ERROR_CODE_8029 = 8029;  //新公告群消息异常提示：实名认证之添加实名认证信息
        int ERROR_CODE_8030 = 8030;  //新公告群消息异常提示：风险测评
        int ERROR_CODE_8031 = 8031;  //新公告群消息异常提示：客户分类
        int ERROR_CODE_8032 = 8032;  //新公告群消息异常提示：借款人查看投资人信息的异常提示
        int ERROR_CODE_8035 = 8035;  //禁言群发
        int ERROR_CODE_8036 = 8036;
        int ERROR_CODE_8037 = 8037;
        int ERROR_CODE_8038 = 8038;

        int ERROR_CODE_8100 = 8100;  //黑名单之发送消息
        int ERROR_CODE_8101 = 8101;  //被拉黑的提示
        int ERROR_CODE_8102 = 8102;  //群拉黑

        int ERROR_CODE_8203 = 8203; //投资猿点击发布按钮，检查借款人是否有发布标的权限

        int ERROR_CODE_8205 = 8205;  //投资猿点击日常信息只有借款人可见、悄悄（投资人、担保机构、借款人（仅publisher））
        int ERROR_CODE_8206 = 8206;  //投资猿大群禁止发布圈子
        int ERROR_CODE_8207 = 8207;

        /**
         * These prompt codes (8003 to 8013) are declared after the 8200s but sort before them
         * numerically, so declaration order says nothing about value order.
         */
        int ERROR_CODE_8003 = 8003;  //拉黑提示：主动拉黑提示
        int ERROR_CODE_8004 = 8004;  //开启全员禁言：管理员消息提示
        int ERROR_CODE_8006 = 8006;  //指定群管理员禁言非管理员消息提示
        int ERROR_CODE_8007 = 8007;  //开启全员禁言：普通成员发言提示
        int ERROR_CODE_8008 = 8008;  //是否允许跨群关系人进群：状态不允许
        int ERROR_CODE_8009 = 8009;  //是否允许跨群关系人进群：成功，刷新界面
        int ERROR_CODE_8011 = 8011;  //群开启密码后，添加群员是加群密码错误
        int ERROR_CODE_8012 = 8012; //自由群成员数量已达上限
        int ERROR_CODE_8013 = 8013; //是否开启验证，状态不允许

        int ERROR_CODE_8357 = 8357;
        int ERROR_CODE_8359 = 8359;
        int ERROR_CODE_8360 = 8360;
        /**
         * 83601 has five digits and lies outside the 8000s range the other codes use, so a check
         * such as code >= 8300 && code < 8400 would not include it; the same holds for 83631.
         */
        int ERROR_CODE_83601 = 83601;
        int ERROR_CODE_8361 = 8361;

        int ERROR_CODE_8362 = 8362;//普通群禁止使用
        int ERROR_CODE_8363 = 8363;//单聊权限限制
        int ERROR_CODE_83631 = 83631; //单聊
        int ERROR_CODE_8366 = 8366; //单聊
        int ERROR_CODE_8367 = 8367;
        int ERROR_CODE_8368 = 8368;

        int ERROR_CODE_8208 = 8208; //未开启平台托管担保

        /**
         * Shares the value 8029 with ERROR_CODE_8029, so a comparison cannot tell the two apart,
         * and a switch using both as case labels does not compile because the labels are
         * duplicates.
         */
        int ERROR_CODE_8029_B = 8029; //实名认证，不允许跳转，提示对话框

        int ERROR_CODE_8301 = 8301;
        int ERROR_CODE_8302 = 8302;
        int ERROR_CODE_8303 = 8303;
        int ERROR_CODE_8304 = 8304;
        int ERROR_CODE_8305 = 8305;
        int ERROR_CODE_8306 = 8306;
        int ERROR_CODE_8307 = 8307;
        int ERROR_CODE_8308 = 8308;
        int ERROR_CODE_8309 = 8309;
        int ERROR_CODE_8310 = 8310;
        int ERROR_CODE_8311 = 8311;
        int ERROR_CODE_8312 = 8312;
        int ERROR_CODE_8313 = 8313;
        int ERROR_CODE_8314 = 8314;
        int ERROR_CODE_8315 = 8315;
        int ERROR_CODE_8316 = 8316;
        int ERROR_CODE_8317 = 8317;
        int ERROR_CODE_8319 = 8319;
        int ERROR_CODE_8320 = 8320;

        int ERROR_CODE_8350 = 8350;
        int ERROR_CODE_8351 = 8351;

        int ERROR_CODE_8354 = 8354;
        int ERROR_CODE_8355 = 8355;
        int ERROR_CODE_8356 = 8356;

    }

    /**
     * 界面或im跳转时传到界面上的key
     */
    interface ExtraKey {
        /**
         * These strings identify values in the extras passed when opening screens. The sender and
         * receiver must use the same string, so the string values, not the constant names, must
         * stay stable.
         */
        String CHAT_TYPE = "chatType";
        /**
         * The constant name and its string differ here: KEY_BUSINESS_ID stores under "userId", and
         * KEY_GROUP_ID below stores under "gid".
         */
        String KEY_BUSINESS_ID = "userId";
        String KEY_CHAT_ID = "chatId";
        String KEY_CODE = "code";
        String KEY_DATA = "data";
        String KEY_GROUP_ID = "gid";
        String KEY_GROUP_NAME = "groupName";
        String KEY_GROUP_TYPE = "groupType";
        String KEY_NICK_NAME = "nickName";
        String KEY_SESSION_ID = "sessionID";
        String KEY_TIME = "time";
        String KEY_MID = "mid";
        String KEY_FRIEND_SOURCE_TYPE = "friend_source_type";
        String KEY_BOOLEAN = "boolean_key";
        String KEY_BOOLEAN2 = "boolean_key2";
        String KEY_BOOLEAN3 = "boolean_key3";
        String KEY_AVATAR = "touxiang";
        String KEY_USER_TYPE = "userType";
        String KEY_LATITUDE = "latitude";
        String KEY_LONGITUDE = "longitude";
        String KEY_BITMAP = "bitmap";
        String KEY_TASK_ID = "taskId";
        String KEY_USER_SUM = "userSum";
        String KEY_IS_HELPER = "isHelper";
        String KEY_MAIN_FRAGMENT_INDEX = "main_fragment_index";
        String KEY_MESSAGE_ID = "message_id";
        String KEY_MESSAGE_SEND_IMID = "message_send_imid";
        String KEY_CHOOSE_FRIENDS = "choose_friends";
        String KEY_REPORT = "jubao";
        String KEY_POSITION = "position";
        String KEY_PEER_IMID = "duifangimid";
        String KEY_FROM = "from";
    }

    /**
     * IM 协议中的异常结果, 透传到java层
     */
    interface ResultCode {
        /**
         * LOGIN_SUCCESS (5000) is also the command code ConnectionManager sends on its fourth
         * reconnect attempt, so changing it changes that command too.
         */
        int LOGIN_SUCCESS = 5000;       //登录成功
        /**
         * Positive and negative pairs such as 1000 and -1000, 2000 and -2000, and 3000 and -3000
         * are distinct codes, so the sign matters when comparing.
         */
        int RESULT_1000 = 1000;
        int RESULT_NEG_1000 = -1000;
        int RESULT_1001 = 1001;
        int RESULT_1002 = 1002;
        int RESULT_1003 = 1003;

        int RESULT_2000 = 2000;
        int RESULT_NEG_2000 = -2000;

        int RESULT_2009 = 2009;      // 重连时不用重新登录，直接通知界面更新消息
        int RESULT_NEG_2009 = -2009;  // sdk更新群资料，客户端通知群成员界面finish
        int RESULT_NEG_2010 = -2010; // sdk请求群资料异常，客户端并未提示更新群资料操作，因为跳转之后，会请求接口获取最新的群资料信息

        int RESULT_3000 = 3000;
        int RESULT_NEG_3000 = -3000;

        /**
         * Result codes are not grouped by range: 5000s, 6000s, 7000s, 9000s and six- or
         * seven-digit codes are interleaved. A new code must therefore be checked against every
         * value in this interface, not only its neighbours.
         */
        int RESULT_80000 = 80000;
        int RESULT_30010 = 30010;


        int RESULT_5001 = 5001;
        int RESULT_5002 = 5002;
        int RESULT_5003 = 5003;
        int RESULT_5004 = 5004;
        int RESULT_5047 = 5047;
        int RESULT_5005 = 5005;
        int RESULT_5006 = 5006;
        int RESULT_5007 = 5007;
        int RESULT_5008 = 5008;   //被踢出群聊（群主踢出自己，群主解散群）

        int RESULT_5009 = 5009;
        int RESULT_5010 = 5010;
        int RESULT_5011 = 5011;   //趣味游戏刷新界面
        /**
         * The 666xxx sequence has gaps (666008, 666012 and 666021 have no constant), so a gap
         * value is free only if no other group in this interface already uses it.
         */
        int RESULT_666001 = 666001;     //趣味游戏--猜拳
        int RESULT_666002 = 666002;     //趣味游戏--心情
        int RESULT_666003 = 666003;
        int RESULT_666004 = 666004;
        int RESULT_666005 = 666005;     //趣味游戏--跳一跳
        int RESULT_666006 = 666006;     //趣味游戏--红包助手提示框
        int RESULT_666007 = 666007;     //趣味游戏--我的红包删除单条红包记录数据
        int RESULT_666009 = 666009;     //趣味游戏--我的红包内存减少积分或虚拟币
        int RESULT_666010 = 666010;     //趣味游戏--我的红包内存增加积分或虚拟币
        int RESULT_666011 = 666011;     //趣味游戏--我的红包内存增加待领积分
        int RESULT_666013 = 666013;     //趣味游戏--红包记录改变红包状态
        int RESULT_666014 = 666014;     //修改群备注名称
        int RESULT_666015 = 666015;     //跳转公告栏列表摇红包
        int RESULT_666016 = 666016;     //点击群消息红包跳转文字领取页面
        int RESULT_666017 = 666017;
        int RESULT_666018 = 666018;     //群消息中红包改变状态
        int RESULT_666019 = 666019;     //群消息中红包领取成功-改变登录用户ImId
        int RESULT_666020 = 666020;     //讯息界面下拉刷新列表
        int RESULT_666022 = 666022;     //刷新界面
        int RESULT_666023 = 666023;     //新增聊天页面固定聊天
        int RESULT_666024 = 666024;     //领取趣味助手成功更新红包列表当前状态
        int RESULT_666025 = 666025;     //趣味游戏领取瓜分积分和虚拟币后跳转聊天列表刷新界面
        /**
         * Has seven digits, so 6666027 falls outside the 666001 to 666025 range used by the game
         * codes above.
         */
        int RESULT_6666027 = 6666027;   //修改群名称
        int RESULT_NEG_888888 = -888888;  //解密异常刷新界面
        int RESULT_7777777 = 7777777;     //单聊转换为群聊刷新界面

        int RESULT_5039 = 5039;   //关闭黑名单并刷新会话列表界面
        int RESULT_5040 = 5040;   //被解除黑名单刷新会话列表界面
        int RESULT_5043 = 5043;    //同意单聊后刷新会话列表界面
        int RESULT_5044 = 5044;    //单聊删除完毕刷新界面
        int RESULT_5045 = 5045;    //拒绝单聊完毕刷新界面

        int RESULT_6037 = 6037; //会话状态改变刷新会话列表

        int RESULT_6038 = 6038;  //公众号
        int RESULT_7003 = 7003;  //群权限变化,判断是否已是群成员
        int RESULT_7005 = 7005;  //群禁言后刷新界面
        int RESULT_7007 = 7007;  //修改群二维码权限

        int RESULT_7008 = 7008;  //设置是否允许跨服投友与团队投友会交换群名片返回值
        int RESULT_7009 = 7009;  //添加群成员通知提醒服务器
        int RESULT_7010 = 7010;

        int RESULT_7011 = 7011;  //开启全员禁言代理跳转窗口
        int RESULT_7012 = 7012;  //修改群描述界面
        int RESULT_7013 = 7013;  //群删除备注回调界面通知
        int RESULT_7014 = 7014;  //添加群密码
        int RESULT_7016 = 7016;  //聊天界面点击头像跳转返回刷新
        int RESULT_7017 = 7017;  //修改备注、分享、举报返回刷新界面

        int RESULT_9000 = 9000;
        int RESULT_9001 = 9001;  //多端同时登陆
        int RESULT_9002 = 9002;  //添加置顶功能
        int RESULT_9005 = 9005;
        int RESULT_9008 = 9008;
        int RESULT_9010 = 9010;  //展示搜索结果

        int RESULT_9011 = 9011; //单聊之添加好友

        int RESULT_5012 = 5012;
        int RESULT_5013 = 5013;   //接收到对方正在输入枚举
        int RESULT_NEG_5013 = -5013;

        //控件监听事件
        int RESULT_5014 = 5014;
        /**
         * The 5014 to 5036 run has gaps: 5018 and 5027 have no constant.
         */
        int RESULT_5015 = 5015;
        int RESULT_5016 = 5016;
        int RESULT_5017 = 5017;  //提示是否删除聊天记录和退出群聊

        int RESULT_5019 = 5019; //删除单聊聊天记录
        int RESULT_5020 = 5020; //删除单聊聊天记录(群聊)
        int RESULT_5021 = 5021; //删除单聊聊天记录保存单聊、群聊消息界面
        int RESULT_5022 = 5022; //群聊天界面，跳转点击头像后界面的控件值
        int RESULT_5023 = 5023; //跳转服务端名片后的回调
        int RESULT_5024 = 5024; //邀请好友控件值
        int RESULT_5025 = 5025; //移除群聊
        int RESULT_5026 = 5026; //群聊调整界面（群控制台界面将禁言改为放开回调界面）
        int RESULT_5028 = 5028; //从后台切换出来后请求当前是否在线

        int RESULT_5029 = 5029; //打开更多界面
        int RESULT_5030 = 5030; //拉黑界面
        int RESULT_5031 = 5031;
        int RESULT_5032 = 5032;
        int RESULT_NEG_5032 = -5032;
        int RESULT_5033 = 5033; //从保存的图片中将图片删除
        int RESULT_5034 = 5034; //更改群消息提醒返回值
        int RESULT_5035 = 5035; //单聊转群聊界面传递值到聊天界面
        int RESULT_5036 = 5036; //聊天记录设置界面

        int RESULT_9006 = 9006;
        int RESULT_9007 = 9007;
        int RESULT_9009 = 9009;
        int RESULT_9100 = 9100;

        interface SubResultCode{
            /**
             * Nested in ResultCode, so callers name these as
             * ResultCode.SubResultCode.SUB_RESULT_10005 and so on. The three values cover neither
             * side, only the other side and only oneself; there is no constant for both sides.
             */
            int SUB_RESULT_10005 = 10005; //双方互相未留过微信号
            int SUB_RESULT_10006 = 10006; //对方留过微信号，自己的未留
            int SUB_RESULT_10007 = 10007; //自己留过微信号，对方的未留
        }
    }

    /**
     * 用户属性常量定义
     */
    interface UserOption {
        /**
         * Gender codes start at 1, so 0 matches neither constant.
         */
        int GENDER_MALE = 1;  //男
        int GENDER_FEMALE = 2; //女

        int USER_OPTION_ZERO = 0;  //用户没有做过此项操作
        int USER_OPTION_TWO = 2; //用户选择不允许群聊时添加好友
        int USER_OPTION_THREE = 3;  //用户选择不允许加群展示群名片
        /**
         * USER_OPTION_ONE_A to ONE_D all equal 1 and differ only in which option their comment
         * names, so comparing against any one of them gives the same result as any other.
         */
        int USER_OPTION_ONE_A = 1;  //群验证： 1需要, 0不需要；
        int USER_OPTION_ONE_B = 1;  //用户选择允许加群展示群名片
        int USER_OPTION_ONE_C = 1;  //用户选择允许群聊时私聊
        int USER_OPTION_ONE_D = 1;  //用户选择允许群聊时添加好友
    }

    /**
     * 客户端编号
     */
    interface ItemFlag {
        int ITEM_FLAG_0 = 0; //android
        int ITEM_FLAG_1 = 1; //ios
        int ITEM_FLAG_2 = 2; //python
        int ITEM_FLAG_3 = 3; //web
    }

    /**
     * Declared out of numeric order: busy (2) is listed after offline (3), but the values still
     * run 0 to 3 with no gap.
     */
    interface StatusCode {
        int STATUS_0 = 0; //在线
        int STATUS_1 = 1; //空闲
        int STATUS_3 = 3; //离线
        int STATUS_2 = 2;  //忙碌

    }
}
