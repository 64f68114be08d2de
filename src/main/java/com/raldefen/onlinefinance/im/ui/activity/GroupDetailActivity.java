/*
 * Shows one group chat's details and lets the current user join, leave, dissolve or edit the
 * group, depending on their role in it. initView reads the group id and two message ids, either
 * from saved state or from intent extras, and then queries the group after a short delay.
 * bindGroupInfo lays the screen out from the reply kept in groupInfoAck and then asks for the
 * members, which bindMembers turns into the grid. Taps, editor results and IM commands send update
 * requests through IMClient. Their callbacks rebuild groupInfoAck with builders and then refresh
 * the caches and views, and onClick ignores every tap until groupInfoAck has been set.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import EnumDefinition.E_APPLY_STATUS;
import EnumDefinition.E_CHAT_TYPE;
import EnumDefinition.E_GROUP_TYPE;
import EnumDefinition.E_JOIN_TYPE;
import EnumDefinition.E_MEMBER_TYPE;
import EnumDefinition.E_MSG_BLOCK_TYPE;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.ProjectInfo;
import com.raldefen.onlinefinance.im.RequestCallback;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.cache.GroupCache;
import com.raldefen.onlinefinance.im.controller.cache.GroupUserCache;
import com.raldefen.onlinefinance.im.controller.cache.bean.GroupUserMaping;
import com.raldefen.onlinefinance.im.controller.listener.ResultCallback;
import com.raldefen.onlinefinance.im.model.QrCodeMd;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.adapter.DiscussionGroupAdapter;
import com.raldefen.onlinefinance.im.ui.view.GroupDataGridview;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.IMUser;
import com.raldefen.onlinefinance.new_im.bean.InviteBean;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.bean.UserItem;
import com.raldefen.onlinefinance.new_im.db.MessageDb;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_info_update_ask;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_member_info_update_ask;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_group_info_ack;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.raldefen.onlinefinance.new_im.util.ChatHelper;
import com.raldefen.onlinefinance.ui.activity.AreaSelectionActivity;
import com.raldefen.onlinefinance.ui.activity.SingleEdittextActivity;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.DepositUtil;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.OperationVerifyUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.util.UIUtil;
import com.raldefen.onlinefinance.util.VerifyUtil;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * 群聊详情
 */
@ELayout(Layout = R.layout.activity_group_detail)
public class GroupDetailActivity extends BelvoRiaBaseActivity implements View.OnClickListener {
    /**
     * Request codes that onNiWooActivityResult switches on to tell the returning pages apart.
     * REQUEST_APPLY_TEXT has the value 60, which is also the last argument that onClick passes to
     * SingleEdittextActivity.start in the verify-join branch.
     */
    public static final int REQUEST_INVITE_FRIENDS = 101;// 邀请好友
    private static final int REQUEST_GROUP_NICK = 20;// 群昵称
    private static final int REQUEST_GROUP_NAME = 30;// 群名称
    private static final int REQUEST_GROUP_LOCATION = 40;// 群地址
    private static final int REQUEST_DELETE_MEMBERS = 50;// 群成员页面
    private static final int REQUEST_APPLY_TEXT = 60;// 群验证信息
    /**
     * Holds the sections meant for members only; bindGroupInfo shows it only when the user's role
     * is present and is not TYPE_UNKNOWN_MEMBER.
     */
    @EWidget(id = R.id.containerMain)
    private LinearLayout containerLayout;
    @EWidget(id = R.id.titleView)
    private TitleView titleView;
    @EWidget(id = R.id.imgGroupHead)
    private CircleImageView groupHeadImage;
    @EWidget(id = R.id.ly_groupName)
    private RelativeLayout groupNameLayout;
    @EWidget(id = R.id.tvName)
    private TextView groupNameText;
    @EWidget(id = R.id.ly_groupLocation)
    private RelativeLayout groupLocationLayout;
    @EWidget(id = R.id.locationTv)
    private TextView locationText;
    @EWidget(id = R.id.ly_groupQrCode)
    private RelativeLayout groupQrCodeLayout;
    @EWidget(id = R.id.ly_myGroupNick)
    private RelativeLayout myGroupNickLayout;
    @EWidget(id = R.id.ly_groupChatAlbum)
    private RelativeLayout groupChatAlbumLayout;
    @EWidget(id = R.id.tvGroupNick)
    private TextView groupNickText;
    /**
     * The join-verification row; bindGroupInfo hides it for project groups.
     */
    @EWidget(id = R.id.verifier_InGroup)
    private LinearLayout verifierInGroupLayout;
    /**
     * Shown only to the owner. bindGroupInfo checks it when join_verify_type is anything but
     * TYPE_ALLOW_JOIN, and each tap toggles the setting through setJoinVerifyType.
     */
    @EWidget(id = R.id.cb_verifier)
    private CheckBox verifierCheckBox;
    /**
     * The read-only form of the join rule, shown instead of the checkbox to non-owners and
     * outsiders.
     */
    @EWidget(id = R.id.verifierTv)
    private TextView verifierText;
    /**
     * Shows how many picture messages the local database returns for this group's session; it is
     * filled only for members.
     */
    @EWidget(id = R.id.tvPhotoNumber)
    private TextView photoNumberText;
    /**
     * Opens the full member list; bindMembers shows it only when the grid holds more than 20
     * items.
     */
    @EWidget(id = R.id.showAllUserTv)
    private TextView showAllUserText;
    @EWidget(id = R.id.ly_clearChatMsg)
    private RelativeLayout clearChatMsgLayout;
    @EWidget(id = R.id.ly_complain)
    private RelativeLayout complainLayout;
    /**
     * One button whose label and action follow the role: the owner gets dissolve-or-leave, a
     * member gets leave, and an outsider gets join. It is hidden for project groups and for groups
     * that allow no one to join.
     */
    @EWidget(id = R.id.actionButton)
    private Button actionButton;
    @EWidget(id = R.id.gridView)
    private GroupDataGridview memberGrid;
    /**
     * The entry to a project, made visible only for project groups. confirmClearChat also checks
     * whether it is shown to decide how the chat session is updated.
     */
    @EWidget(id = R.id.layProj)
    private RelativeLayout projectLayout;
    /**
     * Mirrors blockType. syncBlockState resets it after every block request, whether the request
     * succeeds or fails.
     */
    @EWidget(id = R.id.cb_msgBlock)
    private CheckBox msgBlockCheckBox;
    @EWidget(id = R.id.dv_groupLocation)
    private View groupLocationDivider;
    @EWidget(id = R.id.dv_groupQrCode)
    private View groupQrCodeDivider;
    @EWidget(id = R.id.dv_groupChatAlbum)
    private View groupChatAlbumDivider;
    @EWidget(id = R.id.showAllUserLine)
    private View showAllUserLine;
    @EWidget(id = R.id.clearMsgContainer)
    private LinearLayout clearMsgContainer;
    /**
     * Replaced by a fresh adapter each time bindMembers runs, and null until the member list first
     * arrives.
     */
    private DiscussionGroupAdapter memberAdapter;
    /**
     * Grid items. Real members have type 0 and a map; the add tile (type 1) and the delete tile
     * (type 2) have no map, so code reading it must skip a null map.
     */
    private List<UserItem> userItems;// 群成员
    /**
     * Zero when no id was supplied. It is the key for every request, session id and cache lookup
     * here.
     */
    private int groupId;
    /**
     * The last group query reply, null until the first reply arrives. Updates never change it in
     * place: each success builds a new copy with the changed field and stores that.
     */
    private query_group_info_ack groupInfoAck;
    /**
     * -1 when absent; passed along with join applications and invite requests.
     */
    private long messageId;
    /**
     * -1 when absent; an outsider whose value equals the group's owner_id joins through
     * requestJoinGroup instead of applying.
     */
    private int messageSendImid;
    private FinalBitmap bitmapLoader;
    /**
     * The current user's message-block setting in this group, taken from their own entry in the
     * member list and from block-request replies.
     */
    private E_MSG_BLOCK_TYPE blockType = E_MSG_BLOCK_TYPE.TYPE_NO_BLOCK_TYPE;// 消息屏蔽类型
    private OperationVerifyUtil operationVerifyUtil;
    /**
     * An empty string means no project; tapping the project row then only shows a toast.
     */
    private String projectId = "";
    /**
     * Counts calls to sendGroupCards. Cards go out only on the first call: count becomes 1 and 1 <
     * 2 passes, while a second call makes it 2 and sends nothing.
     */
    private int count = 0;


    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        operationVerifyUtil = new OperationVerifyUtil(this);
        // Saved state is read first, so an activity that is recreated keeps the ids even though
        // its intent may no longer carry them. The same three keys are written by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            groupId = savedInstanceState.getInt("gid", 0);
            messageId = savedInstanceState.getLong("message_id", -1);
            messageSendImid = savedInstanceState.getInt("message_send_imid", -1);
        } else {
            Bundle bundle = getIntent().getExtras();
            // Without extras there is no group to show, so the page shows a toast and closes
            // before any request is made.
            if (bundle == null) {
                showToast("缺少参数");
                finish();
                return;
            }
            groupId = bundle.getInt("gid", 0);
            messageId = bundle.getLong("message_id", -1);
            messageSendImid = bundle.getInt("message_send_imid", -1);
        }
        // The group query runs 200 ms later on the Handler created here rather than straight away
        // during initView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadGroupInfo(groupId);
                Logs.v("群组id", "群组详情：" + groupId);
            }
        }, 200);


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("gid", groupId);
        outState.putLong("message_id", messageId);
        outState.putInt("message_send_imid", messageSendImid);
        super.onSaveInstanceState(outState);
    }

    /**
     * 加载群的信息
     */
    private void loadGroupInfo(int groupId) {
        showProgress("正在请求数据");
        Logs.v("进群审核--groupId", "" + groupId);
        IMessage message = IMRequestBuilder.buildQueryGroupInfoMessage(groupId, new RequestCallback() {
            @Override
            public void successFul(Object data) {
                dismissProgress();
                groupInfoAck = (query_group_info_ack) data;
                if (groupInfoAck.ginfo == null) {
                    showToast("数据获取失败");
                } else {
                    bindGroupInfo();
                }
            }

            @Override
            public void fail(int errorCode, String method, String errorText) {
                dismissProgress();
                showToast(errorText);
            }
        });
        IMClient.getInstance().sendMessage(message);
    }

    @SuppressLint("StringFormatMatches")
    private void bindGroupInfo() {
        if (groupInfoAck != null) {
            final group_info groupInfo = groupInfoAck.ginfo;
            Logs.v("进群审核", "" + groupInfo.join_verify_type);
            // The title string is formatted with group_member_num, so it shows the server's count
            // rather than the number of loaded members.
            titleView.setTitle(getString(R.string.group_title, groupInfo.group_member_num));
            bitmapLoader = FinalBitmap.create(OnLineApplication.getContext());
            bitmapLoader.display(groupHeadImage, ByteStrUtil.avoidNull(groupInfo.avatar_url));
            actionButton.setVisibility(View.VISIBLE);

            // Arrows are cleared first so that only the owner branch below adds them back;
            // rebinding for a non-owner then leaves no arrows behind.
            groupNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            locationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            groupNameText.setText(ByteStrUtil.avoidNull(groupInfo.group_name));
            // The location row is hidden when no location is set, but the owner branch below shows
            // it again whatever its content.
            if (TextUtils.isEmpty(ByteStrUtil.avoidNull(groupInfo.group_location))) {
                groupLocationLayout.setVisibility(View.GONE);
                groupLocationDivider.setVisibility(View.GONE);
            } else {
                groupLocationLayout.setVisibility(View.VISIBLE);
                groupLocationDivider.setVisibility(View.VISIBLE);
                locationText.setText(ByteStrUtil.avoidNull(groupInfo.group_location));
                Logs.v("群的位置", ByteStrUtil.avoidNull(groupInfo.group_location));
            }
            // Membership means a role is present and is not TYPE_UNKNOWN_MEMBER. onClick and
            // bindMembers use this same test, so they all agree on who is a member.
            if (groupInfoAck.self_group_role != null && ByteStrUtil.intValue(groupInfoAck.self_group_role) != E_MEMBER_TYPE.TYPE_UNKNOWN_MEMBER.getValue()) {
                containerLayout.setVisibility(View.VISIBLE);
                clearMsgContainer.setVisibility(View.VISIBLE);
                groupChatAlbumLayout.setVisibility(View.VISIBLE);
                groupChatAlbumDivider.setVisibility(View.VISIBLE);
                if (ByteStrUtil.intValue(groupInfoAck.self_group_role) == E_MEMBER_TYPE.TYPE_MAIN_MEMBER.getValue()) {
                    verifierCheckBox.setVisibility(View.VISIBLE);
                    verifierText.setVisibility(View.GONE);
                    groupLocationLayout.setVisibility(View.VISIBLE);
                    groupLocationDivider.setVisibility(View.VISIBLE);
                    // The owner's checkbox is checked for any join rule except TYPE_ALLOW_JOIN, so
                    // both TYPE_VERIFY_JOIN and TYPE_NOT_ALLOW_JOIN show it as checked.
                    if (ByteStrUtil.intValue(groupInfo.join_verify_type) != E_JOIN_TYPE.TYPE_ALLOW_JOIN.getValue()) {
                        verifierCheckBox.setChecked(true);
                    } else {
                        verifierCheckBox.setChecked(false);
                    }
                    actionButton.setText("退出并解散");

                    groupNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_gray, 0);
                    locationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_gray, 0);
                    // Only the owner's name row and checkbox get click listeners, so a plain
                    // member's taps on them do nothing.
                    groupNameLayout.setOnClickListener(this);
                    verifierCheckBox.setOnClickListener(this);

                } else {
                    actionButton.setText("退出");
                    verifierCheckBox.setVisibility(View.GONE);
                    verifierText.setVisibility(View.VISIBLE);
                    // Plain members see the rule as text. Any value other than the not-allowed and
                    // verify cases falls through to the "anyone may join" wording.
                    if (ByteStrUtil.intValue(groupInfo.join_verify_type) == E_JOIN_TYPE.TYPE_NOT_ALLOW_JOIN.getValue()) {
                        verifierText.setText("不允许任何人加入");
                    } else if (ByteStrUtil.intValue(groupInfo.join_verify_type) == E_JOIN_TYPE.TYPE_VERIFY_JOIN.getValue()) {
                        verifierText.setText("需要群主审核");
                    } else {
                        verifierText.setText("允许任何人加入");
                    }


                }
                UIUtil.setBackgroundNotAffectPadding(actionButton, R.drawable.shape_common_red_btn_corner);
                // The session id is derived from groupId and GROUP_CHAT; clearing, leaving and
                // dissolving build the same id to reach this group's messages.
                String sessionId = MessageContainer.SESSION.sessionCreator(groupId, MessageContainer.CHAT_TYPE.GROUP_CHAT);
                // The number shown is the size of the list returned for picture messages in this
                // session with the arguments 0 and 2000. A null list leaves the previous text as
                // it was.
                List<ChatMessage> list = MessageDb.getDb(OnLineApplication.getContext()).getChatListByType(E_CHAT_TYPE.TYPE_CHAT_PIC.getValue(), sessionId, 0, 2000);
                if (list != null) {
                    int size = list.size();
                    photoNumberText.setText("" + size);
                }
                // These rows become tappable only for members; outsiders have no listeners on
                // them.
                clearChatMsgLayout.setOnClickListener(this);
                complainLayout.setOnClickListener(this);
                myGroupNickLayout.setOnClickListener(this);
                groupChatAlbumLayout.setOnClickListener(this);
            } else {
                // Outsider layout: the member sections are hidden and the join rule is shown as
                // text.
                containerLayout.setVisibility(View.GONE);
                clearMsgContainer.setVisibility(View.GONE);
                verifierCheckBox.setVisibility(View.GONE);//是否允许加入
                verifierText.setVisibility(View.VISIBLE);
                groupChatAlbumLayout.setVisibility(View.GONE);
                groupChatAlbumDivider.setVisibility(View.GONE);
                if (ByteStrUtil.intValue(groupInfo.join_verify_type) == E_JOIN_TYPE.TYPE_NOT_ALLOW_JOIN.getValue()) {
                    // A group that allows no one to join hides the join button entirely.
                    actionButton.setVisibility(View.GONE);
                    verifierText.setText("不允许任何人加入");
                } else if (ByteStrUtil.intValue(groupInfo.join_verify_type) == E_JOIN_TYPE.TYPE_VERIFY_JOIN.getValue()) {
                    verifierText.setText("需要群主审核");
                } else {
                    verifierText.setText("允许任何人加入");
                }

                if (messageSendImid != groupInfoAck.ginfo.owner_id.intValue() && ByteStrUtil.intValue(groupInfo.join_verify_type) != E_JOIN_TYPE.TYPE_ALLOW_JOIN.getValue()) {
                    actionButton.setText("立即加入");
                } else {
                    actionButton.setText("立即加入");
                }


            }

            // Project groups hide the verification, action button and QR code rows even for
            // members. They then show the project entry with the group's project_id.
            if (ByteStrUtil.intValue(groupInfo.group_type) == E_GROUP_TYPE.TYPE_PROJECT_GROUP.getValue()) {
                verifierInGroupLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                groupQrCodeDivider.setVisibility(View.GONE);
                groupQrCodeLayout.setVisibility(View.GONE);
                verifierCheckBox.setVisibility(View.GONE);

                showProject(ByteStrUtil.avoidNull(groupInfo.project_id));

            } else {
                // Only non-project groups get a QR code listener, which matches the QR row being
                // hidden for project groups.
                groupQrCodeLayout.setOnClickListener(this);
            }


            // The member request starts with no retries used; its callback fills the grid.
            loadGroupMembers(groupInfo, 0,false);
            // The listener is set for every group type, but on project groups the button has
            // already been hidden.
            actionButton.setOnClickListener(this);


        }
    }

    /**
     * 项目群组显示项目入口
     *
     * @param project_id
     */
    private void showProject(String project_id) {
        // Keeps the id that the project-row tap later parses as a long.
        projectId = project_id;
        projectLayout.setVisibility(View.VISIBLE);
        projectLayout.setOnClickListener(this);
    }

    /**
     * 获取群成员
     *
     * @param groupInfo
     */
    private void loadGroupMembers(final group_info groupInfo, final int retryTimes,boolean isForce) {
        IMessage errMsg = IMRequestBuilder.buildQueryGroupUsersMessage(groupId, 20, AccountUtil.getInstance().getUser().getAccountId(), new RequestCallback() {
            @Override
            public void successFul(Object data) {
                List<GroupUserMaping> users = (List<GroupUserMaping>) data;
                bindMembers(users, groupInfo);
            }

            @Override
            public void fail(int errorCode, String method, String errorText) {
                //消息失败时重试一次
                GroupUserCache.getInstance().resetRequestTime(groupId);
                if (retryTimes < 1) {
                    loadGroupMembers(groupInfo, retryTimes + 1,false);
                }
            }
        });
        IMClient.getInstance().sendMessage(errMsg);
    }

    /**
     * 绑定群成员
     *
     * @param users
     * @param groupInfo
     */
    private void bindMembers(List<GroupUserMaping> users, group_info groupInfo) {

        List<UserItem> userItems = new ArrayList<>();

        for (int i = 0; i < users.size(); i++) {
            UserItem item = new UserItem();
            GroupUserMaping user = users.get(i);
            // Null entries are skipped, so the grid can have fewer items than the list it came
            // from.
            if (user != null) {
                item.setMap(user);
                item.setType(0);
                userItems.add(item);
                // The user's own entry sets blockType and the nickname row. The alias is shown
                // when it is non-empty; otherwise the account's nickname is used.
                if (user.getUserId() == AccountUtil.getInstance().getUser().getAccountId()) {
                    blockType = user.getBlockType();

                    if (!TextUtils.isEmpty(user.getAliasName())) {
                        groupNickText.setText(user.getAliasName());
                    } else {
                        groupNickText.setText(AccountUtil.getInstance().getUser().getNickName());
                    }
                    syncBlockState();
                }
            }

        }
        // Stored so that the invite handler below reads the list as it is at the time of the tap,
        // including the tiles appended further down.
        this.userItems = userItems;
        memberAdapter = new DiscussionGroupAdapter(GroupDetailActivity.this, userItems, new ResultCallback() {
            @Override
            public void onEvent(int flag, Object obj) {
                // The adapter reports taps through flags: case 1 starts the invite flow and case 2
                // opens the member list in delete mode.
                switch (flag) {
                    case 1:
                        // User and deposit information is read again just before the
                        // isOpenLoanDeposit check.
                        OnLineApplication.getContext().getUserBasicInfo();
                        //开通托管后才能邀请
                        String key = AdvancedSP.getInstance().getUserId("key_deposit_info");
                        AdvancedSP.getInstance().getDepositInfo(key);
                        // Inviting is allowed only after the loan deposit account is open;
                        // otherwise the opening prompt is shown and nothing is launched.
                        if (!VerifyUtil.isOpenLoanDeposit()) {
                            DepositUtil.showDepositOpenAccount(GroupDetailActivity.this);
                            return;
                        }

                        Intent intent = new Intent(GroupDetailActivity.this, MyFriendActivity.class);
                        intent.putExtra("type", MyFriendActivity.DISPLY_TYPE.INVITE_FRIENDS.getValue());// INVITE_FRIENDS
                        // Current members are passed to the friend picker as id and nickname
                        // pairs; tiles have no map and are left out.
                        ArrayList<UserInfo> users = new ArrayList<>();
                        if (GroupDetailActivity.this.userItems != null) {
                            for (int i = 0; i < GroupDetailActivity.this.userItems.size(); i++) {
                                GroupUserMaping map = GroupDetailActivity.this.userItems.get(i).getMap();
                                if (map == null) continue; // the add and delete tiles hold no member
                                UserInfo info = new UserInfo();
                                info.setmId(map.getUserId());
                                info.setNickName(map.getNickName());
                                users.add(info);
                            }
                        }
                        intent.putExtra("users", users);
                        startActivityForResult(intent, REQUEST_INVITE_FRIENDS);
                        break;
                    case 2:
                        Bundle bundle = new Bundle();
                        // The member list opens in delete mode, and its result comes back under
                        // REQUEST_DELETE_MEMBERS with the removed ids.
                        bundle.putInt("group_id",
                                groupInfoAck.ginfo.group_id);
                        bundle.putBoolean("is_delete_model", true);

                        changeViewForResult(GroupUserListAct.class, bundle,
                                REQUEST_DELETE_MEMBERS);
                        break;
                }

            }
        });
        // The add tile is appended only for members of non-project groups, and the adapter is told
        // whether it has one.
        if (groupInfoAck.self_group_role != null && ByteStrUtil.intValue(groupInfoAck.self_group_role) != E_MEMBER_TYPE.TYPE_UNKNOWN_MEMBER.getValue() && ByteStrUtil.intValue(groupInfo.group_type) != E_GROUP_TYPE.TYPE_PROJECT_GROUP.getValue()) {
            memberAdapter.setHasAddItem(true);
            UserItem addItem = new UserItem();
            addItem.setType(1);
            userItems.add(addItem);
            // The delete tile is owner-only and needs more than 2 items after the add tile. An
            // owner alone gives 1 member plus the add tile, which is 2, so no delete tile; two
            // members plus the add tile make 3 and it appears.
            if (ByteStrUtil.intValue(groupInfoAck.self_group_role) == E_MEMBER_TYPE.TYPE_MAIN_MEMBER.getValue() && userItems.size() > 2) {
                UserItem deleteItem = new UserItem();
                deleteItem.setType(2);
                userItems.add(deleteItem);
                memberAdapter.setHasEditItem(true);
            }


        } else {
            memberAdapter.setHasAddItem(false);
            memberAdapter.setHasEditItem(false);
        }
        // The count includes tiles. For example, 20 members plus the add tile make 21 and show the
        // row, which is labelled with group_member_num rather than the list size.
        if (userItems.size() > 20) {
            showAllUserLine.setVisibility(View.VISIBLE);
            showAllUserText.setVisibility(View.VISIBLE);
            showAllUserText.setText("全部成员 (" + groupInfo.group_member_num + ")");
            showAllUserText.setOnClickListener(this);
        } else {
            showAllUserLine.setVisibility(View.GONE);
            showAllUserText.setVisibility(View.GONE);
        }


        // The adapter is attached only after all tiles are in place, so the first layout already
        // shows them.
        memberGrid.setAdapter(memberAdapter);
        msgBlockCheckBox.setOnClickListener(this);
    }

    /**
     * Sets the checkbox from blockType and copies the same state into the cached group's isShield.
     * Any value other than TYPE_BLOCK_TYPE is written as TYPE_NO_BLOCK_TYPE. If the group is not
     * in the cache, only the checkbox changes.
     */
    private void syncBlockState() {
        if (blockType == E_MSG_BLOCK_TYPE.TYPE_BLOCK_TYPE) {
            msgBlockCheckBox.setChecked(true);
        } else {
            msgBlockCheckBox.setChecked(false);
        }
        group_info loadGroupInfo = GroupCache.getInstance().findGroupById(
                OnLineApplication.getContext(), groupId);
        if (loadGroupInfo != null) {
            // The cached group_info is rebuilt through its Builder and written back, not edited in
            // place.
            group_info.Builder builder = new group_info.Builder(loadGroupInfo);
            if (blockType == E_MSG_BLOCK_TYPE.TYPE_BLOCK_TYPE) {
                builder.isShield = E_MSG_BLOCK_TYPE.TYPE_BLOCK_TYPE
                        .getValue();
            } else {
                builder.isShield = E_MSG_BLOCK_TYPE.TYPE_NO_BLOCK_TYPE
                        .getValue();
            }
            loadGroupInfo = builder.build();
            GroupCache.getInstance().updateBaseGroupInfo(
                    OnLineApplication.getContext(), loadGroupInfo, true);
        }
    }

    /**
     * 设置屏蔽信息
     */
    private void setMsgBlockType(final E_MSG_BLOCK_TYPE type) {
        group_member_info_update_ask.Builder builder = new group_member_info_update_ask.Builder();

        builder.group_id = groupId;
        builder.block_type = type.getValue();
        showProgress("正在设置...");
        IMessage errMsg = IMRequestBuilder.buildUpdateMemberInfoMessage(groupId, builder.build(), new RequestCallback() {
            @Override
            public void successFul(Object data) {
                dismissProgress();
                // Any reply other than TYPE_BLOCK_TYPE sets blockType to TYPE_UNKNOWN_BLOCK_TYPE.
                // That still counts as not blocked, so the next tap asks to block.
                E_MSG_BLOCK_TYPE current = (E_MSG_BLOCK_TYPE) data;
                GroupUserMaping map = GroupUserCache.getInstance().getBean(groupId, AccountUtil.getInstance().getUser().getAccountId());
                if (current == E_MSG_BLOCK_TYPE.TYPE_BLOCK_TYPE) {
                    blockType = E_MSG_BLOCK_TYPE.TYPE_BLOCK_TYPE;
                } else {
                    blockType = E_MSG_BLOCK_TYPE.TYPE_UNKNOWN_BLOCK_TYPE;
                }
                if (map != null) {
                    // The cached entry for the current user is given the requested type and stored
                    // again; nothing is cached when the user has no entry.
                    map.setBlockType(type);
                    GroupUserCache.getInstance().addUser(groupId, map);

                }
                syncBlockState();
            }

            @Override
            public void fail(int errorCode, String method, String errorText) {
                dismissProgress();
                showToast(errorText);
                // A CheckBox flips itself when tapped, so re-syncing after a failure puts the box
                // back to match blockType.
                syncBlockState();

            }
        }, type);
        IMClient.getInstance().sendMessage(errMsg);
    }

    /**
     * 设置在本群昵称
     *
     * @param text
     */
    public void setGroupNickname(final String text) {

        if (text != null) {
            showProgress("正在设置...");
            IMessage errMsg = IMRequestBuilder.buildUpdateNickNameMessage(groupId, text, new RequestCallback() {
                @Override
                public void successFul(Object data) {
                    dismissProgress();
                    if (data != null) {
                        String nickName = data.toString();
                        groupNickText.setText(nickName);
                        GroupUserMaping map = GroupUserCache.getInstance().getBean(groupId, AccountUtil.getInstance().getUser().getAccountId());
                        if (map != null) {
                            map.setAliasName(nickName);
                            GroupUserCache.getInstance().addUser(groupId, map);
                        }
                        if (memberAdapter != null) {
                            // Walks the adapter's items and changes only the first type-0 item
                            // whose user id is the current account, then refreshes the grid once
                            // and stops.
                            for (int i = 0; i < memberAdapter.getCount(); i++) {
                                UserItem item = memberAdapter.getUserItem(i);
                                if (item.getType() == 0 && item.getMap() != null) {
                                    if (item.getMap().getUserId() == AccountUtil.getInstance().getUser().getAccountId()) {
                                        item.getMap().setAliasName(nickName);
                                        memberAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                        showToast("设置成功");
                    }
                }

                @Override
                public void fail(int errorCode, String method, String errorText) {
                    dismissProgress();
                    showToast(errorText);
                }
            });
            IMClient.getInstance().sendMessage(errMsg);
        }
    }

    /**
     * 申请加入群
     *
     * @param message 验证消息
     */
    private IMessage applyToJoinGroup(String message) {
        showProgress("正在申请....");
        IMessage errMsg = IMRequestBuilder.buildApplyGroupMessage(groupId, message, messageId, new RequestCallback() {
            @Override
            public void successFul(Object data) {
                dismissProgress();
                E_APPLY_STATUS status = (E_APPLY_STATUS) data;

                if (status == E_APPLY_STATUS.STATUS_AGREE_STATUS) {
                    group_info groupInfo = groupInfoAck.ginfo;
                    // The group is stored in the group cache, which makes it known locally as a
                    // joined group.
                    GroupCache.getInstance().insertGroupInfo(OnLineApplication.getContext(), groupInfo);
                    query_group_info_ack.Builder ackBuilder = new query_group_info_ack.Builder(groupInfoAck);
                    // The ack is rebuilt with a common-member role, so later taps on actionButton
                    // take the leave path instead of joining again.
                    ackBuilder.self_group_role = E_MEMBER_TYPE.TYPE_COMMON_MEMBER.getValue();
                    groupInfoAck = ackBuilder.build();
                    GroupCache.getInstance().insertGroupInfo(OnLineApplication.getContext(), groupInfo);
                    // A member entry for the current user is built from the account's data and not
                    // blocked, then added to the member cache under the group's id.
                    GroupUserMaping userMaping = new GroupUserMaping();
                    userMaping.setBlockType(E_MSG_BLOCK_TYPE.TYPE_NO_BLOCK_TYPE);
                    userMaping.setMember_type(E_MEMBER_TYPE.TYPE_COMMON_MEMBER);
                    IMUser user = AccountUtil.getInstance().getUser();
                    userMaping.setUserId(user.getAccountId());
                    userMaping.setAliasName(user.getNickName());
                    userMaping.setNickName(user.getNickName());
                    userMaping.setAvator(user.getAvatar());
                    GroupUserCache.getInstance().addUser(groupInfo.group_id, userMaping);
                    // The current user's item and an add tile are appended to the existing
                    // adapter. If members were never loaded the adapter is null and the grid stays
                    // as it was.
                    List<UserItem> items = new ArrayList<UserItem>();
                    UserItem imgItem = new UserItem();
                    imgItem.setType(0);
                    imgItem.setMap(userMaping);
                    items.add(imgItem);
                    UserItem addItem = new UserItem();
                    addItem.setType(1);
                    items.add(addItem);
                    if (memberAdapter != null) {
                        memberAdapter.setHasAddItem(true);
                        memberAdapter.addItems(items, false);
                    }

                    // The layout is switched to the member form by hand, matching what
                    // bindGroupInfo would show for a common member.
                    UIUtil.setBackgroundNotAffectPadding(actionButton, R.drawable.shape_common_red_btn);
                    actionButton.setText("退出");
                    containerLayout.setVisibility(View.VISIBLE);
                    clearMsgContainer.setVisibility(View.VISIBLE);
                    groupChatAlbumLayout.setVisibility(View.VISIBLE);
                    groupChatAlbumDivider.setVisibility(View.VISIBLE);
                    clearChatMsgLayout.setOnClickListener(GroupDetailActivity.this);
                    complainLayout.setOnClickListener(GroupDetailActivity.this);
                    groupChatAlbumLayout.setOnClickListener(GroupDetailActivity.this);
                    myGroupNickLayout.setOnClickListener(GroupDetailActivity.this);
                    groupNickText.setText(userMaping.getNickName());
                    msgBlockCheckBox.setChecked(false);
                } else if (status == E_APPLY_STATUS.STATUS_REFUSE_STATUS) {
                    showToast("管理员拒绝加入本群");
                } else if (status == E_APPLY_STATUS.STATUS_VERIFY_STATUS) {
                    // A pending application leaves the button disabled with black text until the
                    // page is rebuilt.
                    actionButton.setText(getString(R.string.group_join_apply_succeed));
                    actionButton.setTextColor(Color.BLACK);
                    actionButton.setEnabled(false);
                }
            }

            @Override
            public void fail(int errorCode, String method, String errorText) {
                dismissProgress();
                showToast(errorText);

            }
        });

        return errMsg;
    }

    /**
     * 退出群
     */
    private IMessage quitGroup() {
        showProgress("正在退出群组...");
        IMessage errMsg = IMRequestBuilder.buildQuitGroupMessage(groupId, new RequestCallback() {
            @Override
            public void successFul(Object data) {
                dismissProgress();
                GroupCache.getInstance().deleteGroup(OnLineApplication.getContext(), groupId);
                String sessionId = MessageContainer.SESSION.sessionCreator(groupId, MessageContainer.CHAT_TYPE.GROUP_CHAT);
                ChatSessionManager.getInstance().removeSessionById(sessionId);
                MessageDb.getDb(OnLineApplication.getContext()).deleteBySession(sessionId);
                GroupUserCache.getInstance().clearUserByGroupId(groupId);
                ICommand clearChat = new ICommand(5011);
                clearChat.setData(groupInfoAck.ginfo);
                sendCommand(clearChat);
                finish();
            }

            @Override
            public void fail(int errorCode, String method, String errorText) {
                dismissProgress();
                showToast(errorText);

            }
        });
        return errMsg;
    }

    /**
     * 确认清空聊天记录
     */
    private void confirmClearChat() {
        DialogUtil.showTwoButtonDialog(GroupDetailActivity.this, null, "您确认清空聊天记录吗？",
                "取消", "确认", new DialogUtil.OnNewConfirmListener() {
                    @Override
                    public void dismissed() {

                    }

                    @Override
                    public void confirm(String text) {
                        String sessionId = MessageContainer.SESSION.sessionCreator(groupId, MessageContainer.CHAT_TYPE.GROUP_CHAT);
                        MessageDb.getDb(OnLineApplication.getContext()).deleteBySession(sessionId);
                        // isShown is true only when the project row and all its ancestors are
                        // visible. Project groups therefore go through loadSession and
                        // updateProjectSession, while others use getSession and saveSession.
                        if (projectLayout != null && projectLayout.isShown()) {
                            ChatSession session = ChatSessionManager.getInstance().loadSession(sessionId);
                            if (session != null) {
                                session.setLastMessage("");
                                session.setUnreadNumInCrease(true);
                                ChatSessionManager.getInstance().updateProjectSession(session);
                            }
                        } else {
                            ChatSession session = ChatSessionManager.getInstance().getSession(sessionId);
                            if (session != null) {
                                session.setLastMessage("");
                                session.setUnreadNumInCrease(true);
                                ChatSessionManager.getInstance().saveSession(session);
                            }
                        }
                        ICommand allGroupMsg = new ICommand(5028);
                        sendCommand(allGroupMsg);
                    }

                    @Override
                    public void cancel() {

                    }
                });
    }

    /**
     * 设置加入验证类型
     */
    private void setJoinVerifyType(final E_JOIN_TYPE type) {
        showProgress("正在设置...");
        group_info_update_ask.Builder builder = new group_info_update_ask.Builder();

        builder.group_id = groupId;
        builder.join_verify_type = type.getValue();
        IMessage errMsg = IMRequestBuilder.buildUpdateGroupInfoMessage(builder.build(), new RequestCallback() {
            @Override
            public void successFul(Object data) {
                dismissProgress();
                E_JOIN_TYPE current = (E_JOIN_TYPE) data;
                query_group_info_ack.Builder builder = new query_group_info_ack.Builder(groupInfoAck);
                group_info.Builder ginfoBuilder = new group_info.Builder(groupInfoAck.ginfo);
                ginfoBuilder.join_verify_type = current.getValue();
                builder.ginfo = ginfoBuilder.build();
                groupInfoAck = builder.build();
                // After a change the box is checked only for TYPE_VERIFY_JOIN, unlike
                // bindGroupInfo, which checks it for any value but TYPE_ALLOW_JOIN. onClick
                // toggles ALLOW to VERIFY and turns any other value into ALLOW, so a NOT_ALLOW
                // group becomes ALLOW.
                if (ByteStrUtil.intValue(groupInfoAck.ginfo.join_verify_type) == E_JOIN_TYPE.TYPE_VERIFY_JOIN.getValue()) {
                    verifierCheckBox.setChecked(true);
                } else {
                    verifierCheckBox.setChecked(false);
                }

            }

            @Override
            public void fail(int errorCode, String method, String errorText) {
                dismissProgress();
                showToast(errorText);

            }
        });
        errMsg.setCarryData(type);
        IMClient.getInstance().sendMessage(errMsg);
    }

    /**
     * 更新群名称
     *
     * @param name
     */
    private void updateGroupName(final String name) {
        if (!TextUtils.isEmpty(name)) {
            group_info_update_ask.Builder builder = new group_info_update_ask.Builder();
            builder.group_id = groupId;
            builder.group_name = ByteString.encodeUtf8(name);
            IMessage message = IMRequestBuilder.buildUpdateGroupInfoMessage(builder.build(), new RequestCallback() {
                @Override
                public void successFul(Object data) {
                    String updatedName = data.toString();
                    query_group_info_ack.Builder builder = new query_group_info_ack.Builder(groupInfoAck);
                    group_info.Builder ginfoBuilder = new group_info.Builder(groupInfoAck.ginfo);
                    ginfoBuilder.group_name = ByteString.encodeUtf8(updatedName);
                    builder.ginfo = ginfoBuilder.build();
                    groupInfoAck = builder.build();


                    groupNameText.setText(updatedName);
                    // Command 5017 carries the name that was requested, not the reply's text.
                    ICommand merge = new ICommand(5017);
                    merge.setData(name);
                    sendCommand(merge);
                    GroupCache.getInstance().updateBaseGroupInfo(OnLineApplication.getContext(), builder.ginfo, false);
                }

                @Override
                public void fail(int errorCode, String method, String errorText) {
                    showToast(errorText);
                }
            });
            message.setCarryData(name);
            IMClient.getInstance().sendMessage(message);
        }
    }

    /**
     * Works like updateGroupName but for the location: empty input is ignored, and success
     * rebuilds groupInfoAck and the label. Unlike the name, it sends no command and does not
     * update the group cache.
     */
    private void updateGroupLocation(final String location) {
        if (!TextUtils.isEmpty(location)) {
            group_info_update_ask.Builder builder = new group_info_update_ask.Builder();
            builder.group_id = groupId;
            builder.group_location = ByteString.encodeUtf8(location);
            IMessage message = IMRequestBuilder.buildUpdateGroupInfoMessage(builder.build(), new RequestCallback() {
                @Override
                public void successFul(Object data) {
                    String location = data.toString();
                    query_group_info_ack.Builder builder = new query_group_info_ack.Builder(groupInfoAck);
                    group_info.Builder ginfoBuilder = new group_info.Builder(groupInfoAck.ginfo);
                    ginfoBuilder.group_location = ByteString.encodeUtf8(location);
                    builder.ginfo = ginfoBuilder.build();
                    groupInfoAck = builder.build();
                    locationText.setText(location);
                }

                @Override
                public void fail(int errorCode, String method, String errorText) {
                    showToast(errorText);
                }
            });
            message.setCarryData(location);
            IMClient.getInstance().sendMessage(message);
        }
    }

    /**
     * 私聊发卡
     *
     * @param users
     */
    private void sendGroupCards(ArrayList<UserInfo> users) {
        count++;
        if (count < 2) {

            if (groupInfoAck != null && groupInfoAck.ginfo != null) {
                group_info groupInfo = groupInfoAck.ginfo;
                for (int i = 0; i < users.size(); i++) {
                    ChatMessage chatMessage = buildGroupCardMessage(users.get(i));
                    // The card fields come from the current ginfo, so a name changed earlier on
                    // this page is already included.
                    chatMessage.setMessageType(E_CHAT_TYPE.TYPE_CHAT_GROUP_CARD.getValue());
                    chatMessage.setCardUID(ByteStrUtil.intValue(groupInfo.group_id));
                    chatMessage.setCardName(ByteStrUtil.avoidNull(groupInfo.group_name));
                    chatMessage.setCardAvatarUrl(ByteStrUtil.avoidNull(groupInfo.avatar_url));
                    MessageDb.getDb(getApplicationContext()).insertChatMessage(chatMessage);
                    ChatHelper.sendChatMessage(chatMessage, MessageContainer.SESSION.COMMON_CHAT_SESSION);
                }
            }

        }

    }

    /**
     * 创建发卡状态的ChatMessage
     *
     * @param userInfo
     * @return
     */
    private ChatMessage buildGroupCardMessage(UserInfo userInfo) {
        long current = System.currentTimeMillis();
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setDirection(MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT);
        String session = MessageContainer.SESSION.sessionCreator(userInfo.getmId(), MessageContainer.CHAT_TYPE.SINGLE_CHAT);
        chatMessage.setSession(session);
        chatMessage.setSendTime(current);
        chatMessage.setSendState(MessageContainer.MESSAGE_SEND_STATE.SENDING.getValue());
        chatMessage.setChatId(userInfo.getmId());
        chatMessage.setChatType(MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
        chatMessage.setSenderID(AccountUtil.getInstance().getUser().getAccountId());
        chatMessage.setDisplayTime(current);
        chatMessage.setMsgId(current * 1000L);
        return chatMessage;
    }


    /**
     * one click deal
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        if (groupInfoAck == null)
            return;
        try {
            switch (view.getId()) {
                // Opens the full member list in view mode; the delete-mode entry is the grid's
                // delete tile.
                case R.id.showAllUserTv:
                    Bundle bundle = new Bundle();
                    bundle.putInt("group_id",
                            groupInfoAck.ginfo.group_id);
                    bundle.putBoolean("is_delete_model", false);
                    changeView(GroupUserListAct.class, bundle);
                    break;
                case R.id.layProj:

                    try {
                        // Projects with no id show a toast. A non-numeric id makes parseLong
                        // throw, which the inner try catches and prints.
                        if (TextUtils.isEmpty(projectId)) {
                            showToast("该项目已经结束");
                            return;
                        }
                        UIHelper.uiMarkDetail(GroupDetailActivity.this, Long.parseLong(projectId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.ly_groupName:
                    // The name editor is limited to 2 to 32 characters and starts from the current
                    // name; its result arrives as REQUEST_GROUP_NAME.
                    Intent groupNameIntent = new Intent(GroupDetailActivity.this, SingleEditActivity.class);
                    groupNameIntent.putExtra("title", "群名称");
                    groupNameIntent.putExtra("minLength", 2);
                    groupNameIntent.putExtra("max", 32);
                    groupNameIntent.putExtra("default", ByteStrUtil.avoidNull(groupInfoAck.ginfo.group_name));
                    startActivityForResult(groupNameIntent, REQUEST_GROUP_NAME);
                    break;
                case R.id.ly_groupLocation://群的位置
                    // The area picker returns province and city names, which onNiWooActivityResult
                    // joins into a location.
                    Intent intent = new Intent(GroupDetailActivity.this, AreaSelectionActivity.class);
                    intent.putExtra("chooseArea", false);
                    startActivityForResult(intent, REQUEST_GROUP_LOCATION);
                    break;
                case R.id.ly_groupQrCode:
                    // The QR page gets the group id, avatar and name with type 1.
                    QrCodeMd qrCodeMd = new QrCodeMd();
                    qrCodeMd.id = groupId;
                    qrCodeMd.avatorUrl = ByteStrUtil.avoidNull(groupInfoAck.ginfo.avatar_url);
                    qrCodeMd.nickName = ByteStrUtil.avoidNull(groupInfoAck.ginfo.group_name);
                    qrCodeMd.type = 1;

                    toQrAct(qrCodeMd);
                    break;
                case R.id.ly_groupChatAlbum:
                    Bundle bundleOne = new Bundle();
                    String sessionId = MessageContainer.SESSION.sessionCreator(groupId, MessageContainer.CHAT_TYPE.GROUP_CHAT);
                    bundleOne.putString("sessionID", sessionId);
                    changeView(GroupChatPhotoActivity.class, bundleOne);
                    break;
                case R.id.ly_myGroupNick:
                    // The nickname editor takes 1 to 14 characters, starts from the label's
                    // current text, and may be cancelled.
                    Intent groupNickIntent = new Intent(GroupDetailActivity.this, SingleEditActivity.class);
                    groupNickIntent.putExtra("title", "我在本群的昵称");
                    groupNickIntent.putExtra("default", groupNickText.getText().toString());
                    groupNickIntent.putExtra("minLength", 1);
                    groupNickIntent.putExtra("max", 14);
                    groupNickIntent.putExtra("isCanCancle", true);
                    startActivityForResult(groupNickIntent, REQUEST_GROUP_NICK);
                    break;
                case R.id.cb_msgBlock:
                    // The request asks for the opposite of blockType, not of the checkbox, which
                    // has already flipped itself by the time this runs.
                    if (blockType == E_MSG_BLOCK_TYPE.TYPE_BLOCK_TYPE) {
                        setMsgBlockType(E_MSG_BLOCK_TYPE.TYPE_NO_BLOCK_TYPE);
                    } else {
                        setMsgBlockType(E_MSG_BLOCK_TYPE.TYPE_BLOCK_TYPE);
                    }
                    break;
                case R.id.cb_verifier:
                    if (ByteStrUtil.intValue(groupInfoAck.ginfo.join_verify_type) == E_JOIN_TYPE.TYPE_ALLOW_JOIN.getValue()) {
                        setJoinVerifyType(E_JOIN_TYPE.TYPE_VERIFY_JOIN);
                    } else {
                        setJoinVerifyType(E_JOIN_TYPE.TYPE_ALLOW_JOIN);
                    }
                    break;
                case R.id.ly_clearChatMsg:
                    confirmClearChat();
                    break;
                case R.id.ly_complain:
                    // Complaints use the group id as mid, with complain_type 3 for project groups
                    // and 2 otherwise.
                    Bundle userBundle = new Bundle();
                    userBundle.putInt("mid", groupInfoAck.ginfo.group_id);
                    userBundle.putString("nickName", ByteStrUtil.avoidNull(groupInfoAck.ginfo.group_name));
                    group_info groupInfo = groupInfoAck.ginfo;
                    if (ByteStrUtil.intValue(groupInfo.group_type) == E_GROUP_TYPE.TYPE_PROJECT_GROUP.getValue()) {
                        userBundle.putInt("complain_type", 3);
                    } else {
                        userBundle.putInt("complain_type", 2);
                    }
                    changeView(ComplainActivity.class, userBundle);
                    break;
                case R.id.actionButton:
                    // Members leave, the owner picks between leaving and dissolving, and outsiders
                    // go down the join branch.
                    if (groupInfoAck.self_group_role != null && ByteStrUtil.intValue(groupInfoAck.self_group_role) != E_MEMBER_TYPE.TYPE_UNKNOWN_MEMBER.getValue()) {
                        if (ByteStrUtil.intValue(groupInfoAck.self_group_role) == E_MEMBER_TYPE.TYPE_MAIN_MEMBER.getValue()) {
                            // The dialog's confirm button is labelled dissolve and its cancel
                            // button is labelled leave; per the message, leaving hands the group
                            // to another member. The dialog is shown on the application's top
                            // activity.
                            DialogUtil.showTwoButtonDialog(OnLineApplication.getContext().getTopActivity(), "", "您确认要退出并解散该群吗?"
                                            + "若您选择“退出”,该群将转让给其他群成员。若您选择“退出并解散”该群将会被解散。", "退出", "退出并解散",
                                    new DialogUtil.OnNewConfirmListener() {

                                        @Override
                                        public void dismissed() {
                                        }

                                        @Override
                                        public void confirm(String text) {
                                            // Dissolving does the same local cleanup as quitGroup,
                                            // then shows a toast and closes the page.
                                            IMessage dismissMessage = IMRequestBuilder.buildDismissGroupMessage(groupId, new RequestCallback() {
                                                @Override
                                                public void successFul(Object data) {
                                                    Logs.v("解散并退出群了--成功", "解散并退出群了--成功");
                                                    GroupCache.getInstance().deleteGroup(OnLineApplication.getContext(), groupId);
                                                    String sesssionID = MessageContainer.SESSION.sessionCreator(groupId, MessageContainer.CHAT_TYPE.GROUP_CHAT);
                                                    ChatSessionManager.getInstance().removeSessionById(sesssionID);
                                                    MessageDb.getDb(OnLineApplication.getContext()).deleteBySession(sesssionID);
                                                    GroupUserCache.getInstance().clearUserByGroupId(groupId);
                                                    ICommand clearChat = new ICommand(5011);
                                                    clearChat.setData(groupInfoAck.ginfo);
                                                    sendCommand(clearChat);
                                                    ToastUtil.showToast("解散并退出群成功");
                                                    finish();
                                                    dismissProgress();
                                                }

                                                @Override
                                                public void fail(int errorCode, String method, String errorText) {
                                                    showToast(errorText);
                                                    dismissProgress();

                                                }
                                            });
                                            IMClient.getInstance().sendMessage(dismissMessage);
                                        }

                                        @Override
                                        public void cancel() {
                                            // The cancel button here means leave without
                                            // dissolving, so it sends the same request as a plain
                                            // member's leave.
                                            IMessage message = quitGroup();
                                            IMClient.getInstance().sendMessage(message);
                                        }

                                    });
                        } else {
                            DialogUtil.showTwoButtonDialog(this, "提示", "确定退出该群吗?",
                                    "取消", "确定", new DialogUtil.OnNewConfirmListener() {

                                        @Override
                                        public void dismissed() {
                                        }

                                        @Override
                                        public void confirm(String text) {
                                            IMessage message = quitGroup();
                                            IMClient.getInstance().sendMessage(message);

                                        }

                                        @Override
                                        public void cancel() {

                                        }
                                    });
                        }
                    } else {
                        // Outsiders join by one of three routes. Someone whose messageSendImid
                        // equals the owner id goes through requestJoinGroup. An open group gets an
                        // application with an empty message, and a verify group opens an editor
                        // for the application text. A group that allows no one matches no branch.
                        if (groupInfoAck.ginfo != null) {
                            if (messageSendImid == groupInfoAck.ginfo.owner_id.intValue()) {
                                requestJoinGroup();
                            } else if (ByteStrUtil.intValue(groupInfoAck.ginfo.join_verify_type) == E_JOIN_TYPE.TYPE_ALLOW_JOIN.getValue()) {
                                IMessage message = applyToJoinGroup("");
                                IMClient.getInstance().sendMessage(message);
                            } else if (ByteStrUtil.intValue(groupInfoAck.ginfo.join_verify_type) == E_JOIN_TYPE.TYPE_VERIFY_JOIN.getValue()) {
                                SingleEdittextActivity.start(GroupDetailActivity.this,
                                        getString(R.string.group_apply_verify_title),
                                        getString(R.string.group_apply_verify_describe),
                                        15, 1, "",
                                        getString(R.string.group_apply_verify_hint),
                                        60);
                            }

                        }
                    }
                    break;

            }
        } catch (Exception e) {
            Logs.logE(e);
        }


    }

    /**
     * Sends an invite request for the current user with an empty text and messageId. Only an agree
     * status reloads the group, which rebuilds the page as a member; other statuses just close the
     * progress dialog.
     */
    private void requestJoinGroup() {
        showProgress("正在申请....");
        if (AccountUtil.getInstance().getUser() != null) {
            IMessage message = IMRequestBuilder.buildInviteGroupMessage(groupId, AccountUtil.getInstance().getUser().getAccountId(), "", messageId, new RequestCallback() {
                @Override
                public void successFul(Object data) {
                    InviteBean inviteBean = (InviteBean) data;
                    if (inviteBean.getStatus() == E_APPLY_STATUS.STATUS_AGREE_STATUS) {
                        loadGroupInfo(groupId);
                    }
                    dismissProgress();
                }

                @Override
                public void fail(int errorCode, String method, String errorText) {
                    showToast(errorText);
                    dismissProgress();
                }
            });
            IMClient.getInstance().sendMessage(message);
        }

    }

    /**
     * receive the result come from other open page
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onNiWooActivityResult(int requestCode, int resultCode,
                                         Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == RESULT_OK) {
            ArrayList<UserInfo> userInfos = null;
            switch (requestCode) {
                case REQUEST_INVITE_FRIENDS:
                    userInfos = (ArrayList<UserInfo>) data
                            .getSerializableExtra("MY_FRIEND_RETURN");
                    // Cards are sent only when at least one friend was chosen.
                    if (userInfos != null && userInfos.size() > 0) {
                        sendGroupCards(userInfos);
                    }
                    break;
                case REQUEST_GROUP_NICK:
                    // Both editors return their text under COMMON_KEY. The nickname is sent even
                    // when empty, while the name must be non-empty.
                    setGroupNickname(data.getStringExtra("COMMON_KEY"));
                    break;
                case REQUEST_GROUP_NAME:
                    updateGroupName(data.getStringExtra("COMMON_KEY"));
                    break;
                case REQUEST_GROUP_LOCATION:
                    // Both names are needed, and they are joined with a space; for example "A" and
                    // "B" give "A B".
                    String pName = data.getStringExtra("province_name");
                    String cName = data.getStringExtra("city_name");
                    if (!StringUtil.isEmpty(pName)
                            && !StringUtil.isEmpty(cName)) {

                        updateGroupLocation(pName + " " + cName);
                    }
                    break;
                case REQUEST_DELETE_MEMBERS:
                    // Removed members are taken out of the grid at once, with a flag for whether
                    // the user is the owner, and then the whole group is queried again.
                    int[] deleteIDs = data.getIntArrayExtra("delete_ids");
                    memberAdapter.removeUsers(deleteIDs, ByteStrUtil.intValue(groupInfoAck.self_group_role) == E_MEMBER_TYPE.TYPE_MAIN_MEMBER.getValue());
                    loadGroupInfo(groupId);
                    break;
                case REQUEST_APPLY_TEXT:
                    // The application text from the verify editor is sent as the join message.
                    IMessage message = applyToJoinGroup(data.getStringExtra("text"));
                    IMClient.getInstance().sendMessage(message);
                    break;


            }
        }
    }

    @Override
    public int[] registerReceiveCmdId() {
        return new int[]{5008, 9005, -1000};
    }

    @Override
    public void onHandCommand(int command, Object data) {
        super.onHandCommand(command, data);
        if (command == 5008) {
            // 被移出群
            if (data != null) {
                group_info info = (group_info) data;
                if (groupId == ByteStrUtil.intValue(info.group_id)) {
                    showToast("你已被群主踢出本群");
                    finish();
                }
            }
        } else if (command == 9005) {
            // 群信息变更，重新加载群成员
            try {
                if (data != null) {
                    int gid = Integer.parseInt(data.toString());
                    if (groupInfoAck != null) {
                        if (gid == groupInfoAck.ginfo.group_id) {
                            loadGroupMembers(groupInfoAck.ginfo, 0,true);
                        }
                    }
                }
            } catch (Exception e) {
                Logs.logE(e);
            }

        }


    }

    @Override
    public void onHandBack(Object obj, int event) {
        super.onHandBack(obj, event);
        switch (event) {
            case 501:
                dismissProgress();
                if (obj != null && obj instanceof ProjectInfo) {
                    ProjectInfo projectInfo = (ProjectInfo) obj;
                    showProjectInfo(projectInfo.getHeadImage(), projectInfo.getShowDate(), projectInfo.getNickName(), projectInfo.getTitle(), projectInfo.getProjectStatusId(), projectInfo.getSex());

                }
                break;
            default:
                break;
        }
    }

    /**
     * Only shows the project row and makes it tappable. projectId is not touched, so a tap still
     * depends on the value stored by showProject.
     */
    private void showProjectInfo(String borrowerImgUrl, String endDate, String borrowerName,
                                 String title, int ProjectStatusId, int userSex) {
        projectLayout.setVisibility(View.VISIBLE);
        projectLayout.setOnClickListener(this);
    }


}
