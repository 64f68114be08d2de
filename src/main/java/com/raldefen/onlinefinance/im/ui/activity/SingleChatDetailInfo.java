/*
 * Settings screen for a one-to-one chat with one peer, identified by a session id and a member id.
 * Both ids are read from saved state or intent extras and are written back on save. It shows the
 * peer's name, avatar and picture-message count. It also toggles pinning on the in-memory session
 * and toggles muting by sending a block or unblock message through IMClient. The mute flag is
 * saved to preferences only when the server call succeeds, and the switch is reverted when it
 * fails. Creating a group chat opens the friend picker with the peer preselected; the returned
 * selection is handled in onNiWooActivityResult, which creates the group and closes this screen on
 * success.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import EnumDefinition.E_CHAT_TYPE;
import EnumDefinition.E_MSG_BLOCK_TYPE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.RequestCallback;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.controller.http.UserController;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.db.MessageDb;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.util.ChatHelper;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.DepositUtil;
import com.raldefen.onlinefinance.util.OperationVerifyUtil;
import com.raldefen.onlinefinance.util.SharedPreference;
import com.raldefen.onlinefinance.util.VerifyUtil;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.belvoria.dialog.CommonDialog;
import com.belvoria.dialog.listener.DialogCallback;
import com.belvoria.dialog.base.CDialogType;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

@ELayout(Layout = R.layout.activity_single_chatdetail)
public class SingleChatDetailInfo extends BelvoRiaBaseActivity implements View.OnClickListener {

    @EWidget(id = R.id.userHeaer)
    private CircleImageView userHeaderView;
    @EWidget(id = R.id.userNickTv)
    private TextView nickNameTv;
    @EWidget(id = R.id.tvPhotoNumber)
    private TextView photoNumberTv;
    @EWidget(id = R.id.switch_msg_toup)
    private CheckBox setTopSwitch;
    @EWidget(id = R.id.switch_notice)
    private CheckBox noticeSwitch;
    @EWidget(id = R.id.chatAlbum)
    private RelativeLayout albumLayout;
    @EWidget(id = R.id.clearChatMsg)
    private RelativeLayout clearChatLayout;
    @EWidget(id = R.id.createGroupChat)
    private ImageView createGroupBtn;
    /**
     * Null when the session manager has no session for sessionId; the pin switch then changes
     * nothing.
     */
    private ChatSession chatSession;
    private OperationVerifyUtil operationVerifyUtil;

    private String sessionId;
    /**
     * Stays 0 when neither the saved state nor the intent provides "mid".
     */
    private int userMid;

    /**
     * Request code used when starting the friend picker for group creation.
     */
    public static final int TYPE_ADD = 101;
    private group_info.Builder groupInfoBuilder;
    private FinalBitmap bitmap;

    @Override
    @SuppressWarnings("deprecation")
    public void initView(View v, Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);
        operationVerifyUtil = new OperationVerifyUtil(this);
        // Saved state is preferred over the intent, so a recreated activity keeps the ids it was
        // last showing.
        if (savedInstanceState != null) {
            sessionId = savedInstanceState.getString("sessionID");
            userMid = savedInstanceState.getInt("mid");
        } else if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            sessionId = bundle.getString("sessionID");
            userMid = bundle.getInt("mid");
        }

        albumLayout.setOnClickListener(this);
        clearChatLayout.setOnClickListener(this);
        noticeSwitch.setOnClickListener(this);
        createGroupBtn.setOnClickListener(this);
        userHeaderView.setOnClickListener(this);
        setTopSwitch.setOnClickListener(this);
        findViewById(R.id.complainUser).setOnClickListener(this);
        // initData runs last because every lookup in it depends on sessionId and userMid.
        initData();
    }

    private void initData() {
        bitmap = FinalBitmap.create(this);
        UserInfo userInfo = FriendCache.getInstance().findUserByMid(this, userMid);
        if (userInfo != null) {
            // A remark name is shown only for a peer in state 1 with a non-empty remark; otherwise
            // the nickname is used.
            if (userInfo.state == 1 && !TextUtils.isEmpty(userInfo.getMarkName())) {
                nickNameTv.setText(userInfo.getMarkName());
            } else {
                nickNameTv.setText(userInfo.getNickName());
            }
            bitmap.display(userHeaderView, userInfo.avatar, R.drawable.avater, R.drawable.avater, null);
        }
        // When the caller passes a non-empty "touxiang" URL, its thumbnail is loaded into the same
        // view after the cached avatar.
        String header = getIntent().getExtras().getString("touxiang");
        if (!TextUtils.isEmpty(header)) {
            BitmapDisplayConfig config = bitmap.loadDefautConfig();
            config.setLoadfailBitmapRes(R.drawable.avater);
            config.setLoadingBitmapRes(R.drawable.avater);
            bitmap.displayThumbnail(userHeaderView, header, config);
        }
        // The mute switch mirrors the stored per-peer flag "chat_msg_shield_<mid>", which defaults
        // to unmuted.
        boolean isShield = AdvancedSP.getInstance().loadBooleanPref("chat_msg_shield_" + userMid, false);
        noticeSwitch.setChecked(isShield);
        chatSession = ChatSessionManager.getInstance().getSession(sessionId);
        if ((chatSession != null) && chatSession.getIsSetTop()) {
            setTopSwitch.setChecked(true);
        }
        int photoNumber = 0;
        // The count is the size of the picture-type messages this query returns for the session; a
        // null result shows 0.
        List<ChatMessage> photos = MessageDb.getDb(OnLineApplication.getContext()).getChatListByType(
                E_CHAT_TYPE.TYPE_CHAT_PIC.getValue(), sessionId, 0, 20000);
        if (photos != null) {
            photoNumber = photos.size();
        }
        photoNumberTv.setText(photoNumber + "");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mid is always saved. sessionID is saved only when non-empty, so after restore an empty
        // id comes back as null.
        outState.putInt("mid", userMid);
        if (!TextUtils.isEmpty(sessionId)) {
            outState.putString("sessionID", sessionId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userHeaer:
                Bundle userBundle = new Bundle();
                userBundle.putInt("mid", userMid);
                changeView(UserInfoActivity.class, userBundle);
                break;
            case R.id.createGroupChat: // 创建群聊
            {
                // User and deposit info are loaded before isOpenLoanDeposit is checked. Without an
                // opened deposit account, the opening prompt is shown and the picker is not
                // launched.
                OnLineApplication.getContext().getUserBasicInfo();
                String userId = AdvancedSP.getInstance().getUserId("key_deposit_info");
                AdvancedSP.getInstance().getDepositInfo(userId);
                if (!VerifyUtil.isOpenLoanDeposit()) {
                    DepositUtil.showDepositOpenAccount(this);
                    break;
                }
                // The peer, when cached, is passed as a preselected user to the picker, whose
                // result comes back with TYPE_ADD.
                ArrayList<UserInfo> selectUser = new ArrayList<UserInfo>();
                UserInfo userInfo = FriendCache.getInstance().findUserByMid(this, userMid);
                if (userInfo != null) {
                    selectUser.add(userInfo);
                }
                Intent intent = new Intent(this, MyFriendActivity.class);
                intent.putExtra("type", MyFriendActivity.DISPLY_TYPE.INVITE_FRIENDS.getValue());
                intent.putExtra("users", selectUser);
                startActivityForResult(intent, TYPE_ADD);
                break;
            }
            case R.id.switch_msg_toup:
                if (chatSession != null) {
                    // The switch state is read after the click has toggled it. Pinning needs both
                    // a checked switch and a non-null sessionId; any other case unpins.
                    if (setTopSwitch.isChecked() && (sessionId != null)) {
                        chatSession.setIsSetTop(true);
                        ChatSessionManager.getInstance().setSessionUnread(sessionId, true);
                    } else {
                        chatSession.setIsSetTop(false);
                        ChatSessionManager.getInstance().setSessionUnread(sessionId, false);
                    }
                }
                break;
            case R.id.switch_notice:
                UserInfo userInfo = FriendCache.getInstance().findUserByMid(OnLineApplication.getContext(), userMid);
                // A checked switch means the user is asking to mute. The block request is sent
                // only for a peer in state 1. For any other peer, no request is sent and no flag
                // is saved.
                if (noticeSwitch.isChecked()) {
                    RequestCallback callback = new RequestCallback() {
                        @Override
                        public void successFul(Object obj) {
                            // The flag is saved only after the server confirms, and a failure
                            // unchecks the switch, so the stored flag and the UI agree.
                            AdvancedSP.getInstance().saveBooleanPref("chat_msg_shield_" + userMid, true);
                        }

                        @Override
                        public void fail(int errorcode, String errMsg, String dialErrMsg) {
                            showToast(dialErrMsg);
                            noticeSwitch.setChecked(false);
                        }
                    };
                    if (userInfo != null && userInfo.getState() == 1) {
                        IMessage message = IMRequestBuilder.buildBlockP2PMessage(userMid, E_MSG_BLOCK_TYPE.TYPE_BLOCK_TYPE,
                                callback);
                        IMClient.getInstance().sendMessage(message);
                    }
                } else {
                    RequestCallback callback = new RequestCallback() {
                        @Override
                        public void successFul(Object obj) {
                            // Unmuting removes the per-peer flag and also sets "drag_sigle_1". A
                            // failure re-checks the switch.
                            AdvancedSP.getInstance().delBooleanPref("chat_msg_shield_" + userMid);
                            AdvancedSP.getInstance().saveBooleanPref("drag_sigle_1", true);
                        }

                        @Override
                        public void fail(int errorcode, String errMsg, String dialErrMsg) {
                            showToast(dialErrMsg);
                            noticeSwitch.setChecked(true);
                        }
                    };
                    // Unlike the mute case, the unblock request is sent whatever the peer's state.
                    IMessage message = IMRequestBuilder.buildBlockP2PMessage(userMid, E_MSG_BLOCK_TYPE.TYPE_NO_BLOCK_TYPE,
                            callback);
                    IMClient.getInstance().sendMessage(message);
                }
                break;
            case R.id.chatAlbum:
                Bundle bundle = new Bundle();
                bundle.putString("sessionID", sessionId);
                changeView(GroupChatPhotoActivity.class, bundle);
                break;
            case R.id.clearChatMsg:
                clearChatHistory();
                break;
            case R.id.complainUser:
                Bundle mBundle = new Bundle();
                mBundle.putInt("mid", userMid);
                if (nickNameTv != null) {
                    // The name is taken from the displayed text, so it is the remark name when one
                    // is shown.
                    mBundle.putString("nickName", nickNameTv.getText().toString());
                }
                mBundle.putInt("complain_type", 1);
                changeView(ComplainActivity.class, mBundle);
                break;
        }
    }

    /**
     * desc:清空聊天记录
     */
    private void clearChatHistory() {
        // Asks for confirmation first. On OK it deletes the session's stored messages, empties the
        // session's last-message text and saves the session, then broadcasts command 5028 through
        // Facede.
        CommonDialog.create(SingleChatDetailInfo.this, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(getResources().getDimensionPixelSize(R.dimen.dip280))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog cd) {
                        MessageDb.getDb(OnLineApplication.getContext()).deleteBySession(sessionId);
                        Logs.v("清空聊天记录", sessionId);
                        ChatSession chatSession = ChatSessionManager.getInstance().getSession(sessionId);
                        if (chatSession != null) {
                            chatSession.setLastMessage("");
                            chatSession.setUnreadNumInCrease(true);
                            ChatSessionManager.getInstance().saveSession(chatSession);
                        }
                        ICommand command = new ICommand(5028);
                        Facede.getInstance().sendCommand(command);
                        return true;
                    }
                })
                .showWithText(null, "确定清除聊天记录？", "确定", "取消");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK that carries data is handled here; the request code is not checked.
        if (data != null) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // 拉群
                    ArrayList<UserInfo> resultUsers = (ArrayList<UserInfo>) data.getSerializableExtra("MY_FRIEND_RETURN");
                    UserInfo userInfo = FriendCache.getInstance().findUserByMid(this, userMid);
                    if (userInfo != null) {
                        // The peer is inserted at index 0 of the picked users. If the peer is not
                        // in the friend cache, no group is created and no progress is shown.
                        resultUsers.add(0, userInfo);
                        showProgress(null);
                        ChatHelper.createGroupChat(resultUsers, new RequestCallback() {
                            @Override
                            public void successFul(Object obj) {
                                dismissProgress();
                                showToast("创建成功");
                                group_info group_info = (group_info) obj;
                                //获取地理信息上传
                                double latitude = SharedPreference.getInstance().getLatitude();
                                double longitude = SharedPreference.getInstance().getLongitude();
                                // Location is uploaded only when both coordinates are non-zero;
                                // for example, a latitude of 0 skips the upload. The screen then
                                // closes either way.
                                if (latitude != 0 && longitude != 0) {
                                    UserController controller = new UserController(mediatorName);
                                    controller.uploadGroupLoacation(ByteStrUtil.intValue(group_info.group_id),
                                            longitude, latitude);
                                }
                                finish();
                            }

                            @Override
                            public void fail(int errorcode, String errMsg, String dialErrMsg) {
                                dismissProgress();
                                showToast(dialErrMsg);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void showNotify() {
        super.showNotify();
        UserInfo userInfo = FriendCache.getInstance().findUserByMid(OnLineApplication.getContext(), userMid);
        if (userInfo != null && userInfo.state == 1 && !TextUtils.isEmpty(userInfo.getMarkName())
                && (nickNameTv != null)) {
            nickNameTv.setText(userInfo.getMarkName());
        } else if ((userInfo != null)) {
            nickNameTv.setText(userInfo.getNickName());
        }
    }

    @Override
    public int[] registerReceiveCmdId() {
        // Registers command id -1000 with the base activity; onHandCommand only delegates to the
        // superclass.
        return new int[]{-1000};
    }

    @Override
    public void onHandCommand(int commandId, Object obj) {
        super.onHandCommand(commandId, obj);
    }
}
