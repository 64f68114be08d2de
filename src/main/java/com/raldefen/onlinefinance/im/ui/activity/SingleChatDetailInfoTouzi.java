/*
 * Shows and edits the settings of a one-to-one chat with the peer identified by mid. initView
 * takes the session id and mid from saved state, or else from the intent extras together with an
 * avatar URL, and then initData fills the screen. initData sets the avatar, the mute switch from a
 * local preference, the pin switch from the ChatSession and the count of picture messages in the
 * session. onClick sends each tap to its action: open the profile, the album or the complaint
 * screen; start group creation through a friend picker; toggle pinning; send block or unblock
 * requests through IMClient, whose callbacks keep the preference or reset the switch; or confirm
 * clearing the history. onNiWooActivityResult puts the peer first in the picked list and creates
 * the group, and showNotify fills in the nickname.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import EnumDefinition.E_CHAT_TYPE;
import EnumDefinition.E_MSG_BLOCK_TYPE;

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
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.controller.http.UserController;
import com.raldefen.onlinefinance.im.RequestCallback;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.db.MessageDb;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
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
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

@ELayout(Layout = R.layout.activity_single_chatdetail)
public class SingleChatDetailInfoTouzi extends BelvoRiaBaseActivity implements View.OnClickListener {
    /**
     * Request code used when the friend picker is opened. onNiWooActivityResult does not check
     * requestCode, so any RESULT_OK result that carries data is read as a picker result.
     */
    public static final int TYPE_ADD = 101;
    @EWidget(id = R.id.switch_notice)
    private CheckBox noticeSwitch;
    @EWidget(id = R.id.switch_msg_toup)
    private CheckBox setTopSwitch;
    @EWidget(id = R.id.userHeaer)
    private CircleImageView userHeader;
    @EWidget(id = R.id.userNickTv)
    private TextView nickNameTv;
    @EWidget(id = R.id.tvPhotoNumber)
    private TextView photoNumberTv;
    @EWidget(id = R.id.createGroupChat)
    private ImageView createGroupChatView;
    @EWidget(id = R.id.chatAlbum)
    private RelativeLayout chatAlbumLayout;
    @EWidget(id = R.id.clearChatMsg)
    private RelativeLayout clearChatLayout;
    private FinalBitmap bitmapLoader;
    private OperationVerifyUtil verifyUtil;
    private group_info.Builder groupInfoBuilder;
    private String sessionId;
    private ChatSession chatSession;
    /**
     * Peer id. It keys the preference chat_msg_shield_<mid>, every FriendCache lookup, the block
     * requests and the bundles for the profile and complaint screens.
     */
    private int mid;
    /**
     * Set only from the touxiang intent extra. onSaveInstanceState does not store it, so after a
     * restore from saved state it keeps this empty value.
     */
    private String avatarUrl = "";

    @Override
    public void initView(View self, Bundle savedInstanceState) {
        super.initView(self, savedInstanceState);
        verifyUtil = new OperationVerifyUtil(this);
        // Saved state takes priority over the intent. When neither is present, sessionId stays
        // null and mid stays 0.
        if (savedInstanceState != null) {
            sessionId = savedInstanceState.getString("sessionID");
            mid = savedInstanceState.getInt("mid");
        } else {
            if (getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                sessionId = bundle.getString("sessionID");
                mid = bundle.getInt("mid");
                avatarUrl = bundle.getString("touxiang");
            }
        }
        chatAlbumLayout.setOnClickListener(this);
        clearChatLayout.setOnClickListener(this);
        noticeSwitch.setOnClickListener(this);
        createGroupChatView.setOnClickListener(this);
        userHeader.setOnClickListener(this);
        setTopSwitch.setOnClickListener(this);
        findViewById(R.id.complainUser).setOnClickListener(this);
        // Must run after sessionId and mid are set above, because initData reads both to load the
        // session, the preference and the message count.
        initData();
    }

    private void initData() {
        bitmapLoader = FinalBitmap.create(this);
        bitmapLoader.display(userHeader, avatarUrl, R.drawable.avater, R.drawable.avater, null);
        // The mute switch shows only this local preference, which defaults to false. Only the
        // callbacks of the block and unblock requests in onClick change it.
        boolean isMsgShield = AdvancedSP.getInstance().loadBooleanPref("chat_msg_shield_" + mid, false);
        noticeSwitch.setChecked(isMsgShield);
        // The session can be null. The pin switch then stays unchecked, and taps on it change
        // nothing because onClick checks chatSession first.
        chatSession = ChatSessionManager.getInstance().getSession(sessionId);
        if (chatSession != null && chatSession.getIsSetTop()) {
            setTopSwitch.setChecked(true);
        }
        // The photo count is the size of the list returned for the picture chat type in this
        // session, or 0 when the query returns null.
        List<ChatMessage> messages = MessageDb.getDb(OnLineApplication.getContext()).getChatListByType(E_CHAT_TYPE.TYPE_CHAT_PIC.getValue(), sessionId, 0, 20000);
        int size = 0;
        if (messages != null) {
            size = messages.size();
        }
        photoNumberTv.setText("" + size);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("mid", mid);
        // mid is always saved, but sessionId only when it is non-empty. A missing key gives null
        // on restore.
        if (!TextUtils.isEmpty(sessionId)) {
            outState.putString("sessionID", sessionId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userHeaer:
                Bundle bundle = new Bundle();
                bundle.putInt("mid", mid);
                changeView(UserInfoActivity.class, bundle);
                break;
            case R.id.createGroupChat:
                // Group creation is gated. If isOpenLoanDeposit is false, the deposit-account
                // prompt is shown and no picker opens.
                OnLineApplication.getContext().getUserBasicInfo();
                String userId = AdvancedSP.getInstance().getUserId("key_deposit_info");
                AdvancedSP.getInstance().getDepositInfo(userId);
                if (!VerifyUtil.isOpenLoanDeposit()) {
                    DepositUtil.showDepositOpenAccount(this);
                } else {
                    // The peer is put in the users extra only when FriendCache finds it. Otherwise
                    // the picker gets an empty list.
                    ArrayList<UserInfo> users = new ArrayList<UserInfo>();
                    UserInfo user = FriendCache.getInstance().findUserByMid(this, mid);
                    if (user != null) {
                        users.add(user);
                    }
                    Intent intentGroups = new Intent(this, MyFriendActivity.class);
                    intentGroups.putExtra("type", MyFriendActivity.DISPLY_TYPE.INVITE_FRIENDS.getValue());
                    intentGroups.putExtra("users", users);
                    startActivityForResult(intentGroups, TYPE_ADD);
                }
                break;
            case R.id.switch_msg_toup:
                if (chatSession != null) {
                    // Pinning needs both a checked switch and a non-null sessionId. Every other
                    // case goes to the else branch, which clears the pin on the session.
                    if (setTopSwitch.isChecked() && sessionId != null) {
                        chatSession.setIsSetTop(true);
                        ChatSessionManager.getInstance().setSessionUnread(sessionId, true);
                    } else {
                        chatSession.setIsSetTop(false);
                        ChatSessionManager.getInstance().setSessionUnread(sessionId, false);
                    }
                }
                break;
            case R.id.switch_notice:
                // The switch has already changed state when this runs. Each request callback
                // either saves that state in the preference or turns the switch back.
                final UserInfo friend = FriendCache.getInstance().findUserByMid(OnLineApplication.getContext(), mid);
                IMessage req = null;
                if (noticeSwitch.isChecked()) {
                    // If the friend is missing from the cache or its state is not 1, no request is
                    // sent. The switch then stays checked while the preference stays unchanged.
                    if (friend != null && friend.getState() == 1) {
                        // On success the mute preference is saved as true. On failure the error
                        // message is shown and the switch is unchecked again.
                        req = IMRequestBuilder.buildBlockP2PMessage(mid, E_MSG_BLOCK_TYPE.TYPE_BLOCK_TYPE, new RequestCallback() {
                            @Override
                            public void successFul(Object bean) {
                                AdvancedSP.getInstance().saveBooleanPref("chat_msg_shield_" + mid, true);
                            }

                            @Override
                            public void fail(int status_code, String error_code, String error_Msg) {
                                showToast(error_Msg);
                                noticeSwitch.setChecked(false);
                            }
                        });
                        IMClient.getInstance().sendMessage(req);
                    }
                } else {
                    // The unblock request is sent whatever the friend's state. On success the
                    // preference is deleted, so it reads false again; on failure the switch is
                    // checked again.
                    req = IMRequestBuilder.buildBlockP2PMessage(mid, E_MSG_BLOCK_TYPE.TYPE_NO_BLOCK_TYPE, new RequestCallback() {
                        @Override
                        public void successFul(Object bean) {
                            AdvancedSP.getInstance().delBooleanPref("chat_msg_shield_" + mid);
                        }

                        @Override
                        public void fail(int status_code, String error_code, String error_Msg) {
                            showToast(error_Msg);
                            noticeSwitch.setChecked(true);
                        }
                    });
                    IMClient.getInstance().sendMessage(req);
                }
                break;
            case R.id.chatAlbum:
                Bundle bundles = new Bundle();
                // The album screen gets only the session id, which can be null if none was
                // supplied.
                bundles.putString("sessionID", sessionId);
                changeView(GroupChatPhotoActivity.class, bundles);
                break;
            case R.id.clearChatMsg:
                showClearChatDialog();
                break;
            case R.id.complainUser:
                Bundle bundle_complain = new Bundle();
                bundle_complain.putInt("mid", mid);
                // The complaint screen gets the nickname currently shown, which is whatever
                // showNotify last set, plus complain_type 1.
                if (nickNameTv != null) {
                    bundle_complain.putString("nickName", nickNameTv.getText().toString());
                }
                bundle_complain.putInt("complain_type", 1);
                changeView(ComplainActivity.class, bundle_complain);
                break;
            default:
                break;
        }
    }

    private void showClearChatDialog() {
        CommonDialog.create(this, CDialogType.C_TYPE_TEXT).setDialogWidth(getResources().getDimensionPixelSize(R.dimen.dip280)).setListener(new DialogCallback() {
            @Override
            public boolean okBtnClick(CommonDialog data_) {
                // Deletes the stored messages of the session first. The session, if it exists,
                // then gets an empty last message, is updated through setUnreadNumInCrease(true)
                // and is saved again.
                MessageDb.getDb(OnLineApplication.getContext()).deleteBySession(sessionId);
                Logs.v("清空聊天记录", sessionId);
                ChatSession session = ChatSessionManager.getInstance().getSession(sessionId);
                if (session != null) {
                    session.setLastMessage("");
                    session.setUnreadNumInCrease(true);
                    ChatSessionManager.getInstance().saveSession(session);
                }
                // Command 5028 goes out through Facede only after the database and the session
                // have been updated.
                Facede.getInstance().sendCommand(new ICommand(5028));
                return true;
            }
        }).showWithText(null, "确定清除聊天记录？", "确定", "取消");
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode == RESULT_OK) {
                // The picker's returned list is changed in place. The peer is added at its head,
                // so a result [B, C] with peer A becomes [A, B, C].
                ArrayList<UserInfo> users = (ArrayList<UserInfo>) data.getSerializableExtra("MY_FRIEND_RETURN");
                UserInfo user = FriendCache.getInstance().findUserByMid(this, mid);
                // If the peer is not found in FriendCache, no group is created and no progress
                // dialog is shown.
                if (user != null) {
                    users.add(0, user);
                    showProgress(null);
                    ChatHelper.createGroupChat(users, new RequestCallback() {
                        @Override
                        public void successFul(Object bean) {
                            dismissProgress();
                            showToast("创建成功");
                            group_info gi = (group_info) bean;
                            // The group location is uploaded only when both stored coordinates are
                            // non-zero. If either is 0, the upload is skipped, but the toast and
                            // finish still happen.
                            double lat = SharedPreference.getInstance().getLatitude();
                            double lon = SharedPreference.getInstance().getLongitude();
                            if (lat != 0 && lon != 0) {
                                UserController controller = new UserController(mediatorName);
                                controller.uploadGroupLoacation(ByteStrUtil.intValue(gi.group_id), lon, lat);
                            }
                            // The screen closes only on success. On failure the progress dialog is
                            // dismissed, a toast is shown and the screen stays open.
                            finish();
                        }

                        @Override
                        public void fail(int status_code, String error_code, String error_Msg) {
                            dismissProgress();
                            showToast(error_Msg);
                        }

                    });
                }
            }
        }
    }

    @Override
    public void showNotify() {
        super.showNotify();
        UserInfo friend = FriendCache.getInstance().findUserByMid(OnLineApplication.getContext(), mid);
        // The remark name wins only when the friend's state is 1 and the remark name is non-empty.
        // Otherwise the cached nickname is shown, and nothing is shown if the friend is not
        // cached.
        if (friend != null && friend.state == 1 && !TextUtils.isEmpty(friend.getMarkName()) && nickNameTv != null) {
            nickNameTv.setText(friend.getMarkName());
        } else {
            if (friend != null) {
                nickNameTv.setText(friend.getNickName());
            }
        }
    }

    @Override
    public int[] registerReceiveCmdId() {
        // The only command id registered, and onHandCommand below just passes it to the base
        // class.
        return new int[]{-1000};
    }

    @Override
    public void onHandCommand(int cmdId, Object data) {
        super.onHandCommand(cmdId, data);
    }
}
