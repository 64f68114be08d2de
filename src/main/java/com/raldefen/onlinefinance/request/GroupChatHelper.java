/*
 * Takes a screen into the group chat that belongs to a team number, creating the group or joining
 * it when needed. One of the init methods stores the team name, number, user ID and loan flag,
 * shows progress, and asks the server for the team's chat record. enterGroupChat takes a CorpInfo,
 * the type GroupChatRequest builds from that reply. From there the flow takes one of three routes:
 * it opens the chat, sends an IM join application followed by a group-info query, or creates a new
 * group and saves its ID back to the server. Each branch dismisses the progress shown at the
 * start.
 */
package com.raldefen.onlinefinance.request;

import EnumDefinition.E_APPLY_STATUS;
import EnumDefinition.E_GROUP_TYPE;
import EnumDefinition.E_MEMBER_TYPE;
import EnumDefinition.E_MSG_BLOCK_TYPE;

import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.CorpInfo;
import com.raldefen.onlinefinance.im.RequestCallback;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.cache.GroupCache;
import com.raldefen.onlinefinance.im.controller.cache.GroupUserCache;
import com.raldefen.onlinefinance.im.controller.cache.bean.GroupUserMaping;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.bean.IMUser;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_group_info_ack;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.ChatHelper;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.OperationVerifyUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupChatHelper {
    /** 页面 **/
    public BelvoRiaBaseActivity activity;

    /**
     * Built in the constructor with the activity's mediator name, so that the group-chat requests
     * are tagged with that name.
     */
    private GroupChatRequest groupChatRequest;

    private OperationVerifyUtil operationVerifier;

    /**传递过来的参数**/
    private String corpsName;
    private String corpsNumber; // 团队编号
    /**
     * Whether this is empty steers enterGroupChat. When it is set, a missing chat is created and
     * an existing one is opened directly. When it is empty, a missing chat only shows a tip to the
     * team leader, and an existing one is joined unless the cached group list already holds it.
     */
    private String userId;
    /**
     * True only when the incoming type is exactly "loan". When a group is created, this picks the
     * borrow group type over the investment type.
     */
    private boolean isLoan;

    public GroupChatHelper(BelvoRiaBaseActivity activity) {
        this.activity = activity;
        initController();
    }

    //从 json 参数初始化并请求群聊信息
    public void initFromJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            corpsName = jsonObject.optString("CorpsName");
            corpsNumber = jsonObject.optString("CorpsNumber");
            userId = jsonObject.optString("userId");
            // optString returns a non-null default for a missing key, so this equals call cannot
            // throw, and a missing type gives false.
            isLoan = jsonObject.optString("type").equals("loan");
            requestGroupChat(corpsNumber);
        }
    }

    //从 fastjson 参数初始化并请求群聊信息
    public void initFromFastJson(com.alibaba.fastjson.JSONObject jsonObject){
        if (jsonObject != null) {
            corpsName = jsonObject.getString("corpsName");
            corpsNumber = jsonObject.getString("corpsNumber");
            userId = jsonObject.getString("userId");
            // The literal comes first, so a null type from fastjson gives false instead of
            // throwing.
            isLoan = "loan".equals(jsonObject.getString("type"));
            requestGroupChat(corpsNumber);
        }
    }

    private void initController() {
        groupChatRequest = new GroupChatRequest(activity.getMediatorName());
        operationVerifier = new OperationVerifyUtil(activity);
    }

    //初始化群聊
    private void requestGroupChat(String corpsNumber) {
        // The progress shown here stays up until enterGroupChat, or one of the IM callbacks it
        // starts, dismisses it.
        activity.showProgress("");
        groupChatRequest.getGroupChatByCorpsId(corpsNumber);
    }

    //根据群聊信息进入、加入或创建群聊
    public void enterGroupChat(CorpInfo info) {
        // A null CorpInfo means no team chat record is available; progress is closed and a generic
        // error toast is shown.
        if (info == null) {
            activity.dismissProgress();
            ToastUtil.showToast("未知异常");
        } else {
            if (!isValidateIdentity())
            {
                activity.dismissProgress();
                return;
            }
            String chatId = info.getChatId();
            // A chat ID that is null, empty or "0" means no group exists for the team yet.
            if (StringUtil.isEmpty(chatId) || chatId.equals("0")) {
                if (StringUtil.isEmpty(userId)) {
                    activity.dismissProgress();
                    //未传入 userId 时提示队长创建
                    DialogUtil.showDialogSimpleTips(activity, "群聊未成功创建，请队长在示例理财App的本活动页面创建");
                    return;
                }
                createGroupChat();
            } else {
                //不为空群聊id,开始逻辑处理,为空代表未创建
                if (StringUtil.isEmpty(userId)) {
                    //所有群列表检查已经进入群列表,如果没有加群,加群
                    List<group_info> groups = GroupCache.getInstance().findAllGroupList(activity);
                    // Membership is judged from the locally cached group list, not by asking the
                    // IM server.
                    if (isGroupInList(groups, chatId)) {
                        openGroupChat(chatId);
                    } else {
                        // Returns at once; the join callbacks close the progress later.
                        joinGroupChat(Integer.parseInt(chatId));
                        return;
                    }

                } else {
                    //传入了 userId 时直接进入群聊
                    openGroupChat(chatId);
                }
            }
        }
    }

    private void openGroupChat(String chatId){
        activity.dismissProgress();
        activity.toGroupChat(Integer.parseInt(chatId));
    }

    /**
     * Sends an IM application to join with type 1, and the reply status decides what happens next.
     * On agreement it queries the group info, caches it along with the current user, then opens
     * the chat. Refusal and pending review each show a toast, and any other status only closes
     * progress.
     */
    private void joinGroupChat(final int groupId) {
        String reason = "加人群聊";
        IMessage message = IMRequestBuilder.
                buildApplyGroupTypeMessage(groupId,1,reason, new RequestCallback(){

                    @Override
                    public void successFul(Object result) {
                        E_APPLY_STATUS status = (E_APPLY_STATUS) result;

                        if(status == E_APPLY_STATUS.STATUS_AGREE_STATUS){
                            IMessage msg = IMRequestBuilder.
                                    buildQueryGroupInfoMessage(
                                            groupId, new RequestCallback() {
                                                @Override
                                                public void fail(int errorno, String errmsg, String debug) {
                                                    activity.dismissProgress();
                                                    // Debug text from the IM layer is shown when
                                                    // present; otherwise the fixed message is shown.
                                                    ToastUtil.showToast(debug == null ? "打开群聊失败" : debug);

                                                }

                                                @Override
                                                public void successFul(Object result) {
                                                    activity.dismissProgress();
                                                    //数据处理
                                                    query_group_info_ack ack = (query_group_info_ack) result;
                                                    // Without group info there is nothing to cache or
                                                    // open, so the user stays on the current screen.
                                                    if(ack.ginfo == null){
                                                        ToastUtil.showToast("数据获取失败");
                                                        return;

                                                    }
                                                    group_info ginfo = ack.ginfo;
                                                    GroupCache.getInstance().insertGroupInfo(OnLineApplication.getContext(),ginfo);

                                                    new query_group_info_ack.Builder(ack).self_group_role = E_MEMBER_TYPE.TYPE_COMMON_MEMBER.getValue();

                                                    GroupCache.getInstance().insertGroupInfo(OnLineApplication.getContext(),ginfo);

                                                    // Adds the current account to the group's cached
                                                    // member list as an unblocked common member, using
                                                    // the nickname as both alias and nickname.
                                                    GroupUserMaping member = new GroupUserMaping();
                                                    member.setBlockType(E_MSG_BLOCK_TYPE.TYPE_NO_BLOCK_TYPE);
                                                    member.setMember_type(E_MEMBER_TYPE.TYPE_COMMON_MEMBER);
                                                    IMUser user = AccountUtil.getInstance().getUser();

                                                    member.setUserId(user.getAccountId());
                                                    member.setAliasName(user.getNickName());
                                                    member.setNickName(user.getNickName());
                                                    member.setAvator(user.getAvatar());
                                                    GroupUserCache.getInstance().addUser(ginfo.group_id,member);

                                                    activity.toGroupChat(groupId);

                                                }

                                            }
                                    );
                            IMClient.getInstance().sendMessage(msg);
                        }
                        else if(status == E_APPLY_STATUS.STATUS_REFUSE_STATUS)
                        {
                            activity.dismissProgress();
                            ToastUtil.showToast("管理员拒绝加入本群");
                        }
                        else if(status == E_APPLY_STATUS.STATUS_VERIFY_STATUS)
                        {
                            activity.dismissProgress();
                            ToastUtil.showToast("管理员审核中");
                        }
                        else{
                            activity.dismissProgress();

                        }
                    }

                    @Override
                    public void fail(int errorno, String errmsg, String debug) {
                        activity.dismissProgress();

                        ToastUtil.showToast(debug == null ? "加入群失败" : debug);

                    }
                });
        IMClient.getInstance().sendMessage(message);
    }

    /**
     * Matches on the string form of group_id, so a numeric ID 42 matches "42". A null or empty
     * list, a null groupId, and null entries never match.
     */
    private boolean isGroupInList(List<group_info> groups,String groupId){
        if(groups == null || groupId == null || groups.size() == 0){
            return false;
        }
        for(group_info item : groups){
            if(item != null && item.group_id != null && (item.group_id + "").equals(groupId)){
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a group named after the team, typed by isLoan, and passes the users list, which
     * stays empty.
     */
    private void createGroupChat() {
        ArrayList<UserInfo> users = new ArrayList<>();
        UserInfo user = new UserInfo();
        user.setmId(AccountUtil.getInstance().getUser().getAccountId());

        ChatHelper.creatGroupChat(corpsName,
                isLoan ? E_GROUP_TYPE.TYPE_BRORROW_GROUP.getValue() : E_GROUP_TYPE.TYPE_INVESTMENT_GROUP.getValue(), users, new RequestCallback() {

                    @Override
                    public void fail(int errorno, String errmsg, String debug) {
                        activity.dismissProgress();
                        ToastUtil.showToast(debug);
                    }

                    @Override
                    public void successFul(Object result) {
                        // On success, the new group's ID is saved against the team number on the
                        // server and the chat is opened. A failure in either step is only logged,
                        // and the success toast is shown regardless.
                        activity.dismissProgress();
                        try {
                            group_info info = (group_info) result;
                            groupChatRequest.saveGroupChatCorpsId(corpsNumber, info.group_id + "");
                            activity.toGroupChat(info, false, null);
                        } catch (Exception e) {
                            Logs.logE(e);
                        }
                        ToastUtil.showToast("群创建成功");
                    }
                });
    }

    private boolean isValidateIdentity() {
        return true;
    }
}
