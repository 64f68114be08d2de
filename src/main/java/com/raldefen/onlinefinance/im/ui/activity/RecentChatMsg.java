/*
 * Lets the user pick a recipient from recent group and single chat sessions, or from the friend
 * list, search or project groups, and hands the choice back to the calling screen. The ChatMessage
 * passed under the data extra is kept across recreation and returned with the result. Every
 * successful path ends in finishWithGroupChat or finishWithFriends, which set RESULT_OK with a
 * chatType and either a group id and type or a list of chosen friends, then finish. The session
 * list is built one message-loop pass after initView, so the list, address row and search box
 * respond to taps only after that.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import EnumDefinition.E_GROUP_TYPE;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.model.SearchMdl;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.adapter.RecentShareAdapter;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.view.SearchView;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

@ELayout(Layout = R.layout.activity_recent_chat)
public class RecentChatMsg extends BelvoRiaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request codes for the friend list and project group screens. onNiWooActivityResult reads
     * both results the same way.
     */
    private static final int REQUEST_FRIEND_PICK = 911;//选择朋友返回
    private static final int REQUEST_PRO_GROUP = 922;

    public static final int REQUEST_CODE_SELECT = 933;

    @EWidget(id = R.id.list)
    private ListView mListView;
    private RecentShareAdapter chatAdapter;
    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;
    @EWidget(id = R.id.searchView)
    private SearchView searchView;
    private ArrayList<ChatSession> mList;
    @EWidget(id = R.id.ly_addressList)
    private RelativeLayout addressListLayout;

    private group_info.Builder groupInfoBuilder;
    /**
     * The message being shared, read from the launch extras or saved state. It may stay null, in
     * which case results carry no data entry.
     */
    private ChatMessage chatMessage;

    @Override
    protected void setBackText() {
        // The back button shows a cancel label, with all compound drawables removed.
        mTitleView.getBackBtn().setText(getString(R.string.common_cancel));
        mTitleView.getBackBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public void initView(View v, Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);
        mTitleView.setTitle("最近联系人");
        // Posting defers loading until after initView returns. The runnable captures the saved
        // state bundle, so recreation still restores the message.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadChatSessions(savedInstanceState);
            }
        });
    }


    private void loadChatSessions(Bundle savedInstanceState) {
        mList = new ArrayList<>();
        Bundle bundle;
        // Saved state takes priority over the launch extras, since onSaveInstanceState stores the
        // same data key.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            // A value of the wrong type is only logged, and chatMessage stays null.
            try {
                chatMessage = (ChatMessage) bundle.getSerializable("data");
            } catch (Exception e) {
                Logs.logE(e);
            }
        }

        List<ChatSession> chatSessionList = ChatSessionManager.getInstance().getSessionList();
        // only group and single chats are offered
        for (int i = 0; i < chatSessionList.size(); i++) {
            ChatSession chatSession = chatSessionList.get(i);
            if (chatSession.getSessionType() == MessageContainer.SESSION_TYPE.SESSION_GROUP_CHAT
                    || chatSession.getSessionType() == MessageContainer.SESSION_TYPE.SESSION_SINGLE_CHAT) {
                //keep
            } else {
                chatSessionList.remove(i);
                i--;
            }
        }
        // The session manager sorts the filtered list, which is then copied into mList, the list
        // backing the adapter.
        mList.addAll(ChatSessionManager.getInstance().sortList(chatSessionList));
        chatAdapter = new RecentShareAdapter(this, mList);
        mListView.setAdapter(chatAdapter);
        addressListLayout.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        searchView.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-null message is stored, so a missing key on restore means there was none.
        if (chatMessage != null) {
            outState.putSerializable("data", chatMessage);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (chatAdapter != null) {
            ChatSession chatSession = chatAdapter.getSession(position);
            if (chatSession != null) {
                // Project sessions open ProGroupMessageActivity for a further choice, whose result
                // arrives under REQUEST_PRO_GROUP. Group sessions return immediately as a common
                // group.
                if (chatSession.getSessionType() == MessageContainer.SESSION_TYPE.SESSION_FIX_PROJECT) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("boolean_key", true);
                    changeViewForResult(ProGroupMessageActivity.class, bundle, REQUEST_PRO_GROUP);
                } else if (chatSession.getSessionType() == MessageContainer.SESSION_TYPE.SESSION_GROUP_CHAT) {
                    finishWithGroupChat(chatSession.getChatId(), E_GROUP_TYPE.TYPE_COMMON_GROUP.getValue());
                } else {
                    // Any other session is treated as a single chat and looked up in the friend
                    // cache by its chat id. If the friend is not cached, the tap does nothing and
                    // the screen stays open.
                    UserInfo user = FriendCache.getInstance().findUserByMid(this,chatSession.getChatId());
                    if (user != null) {
                        ArrayList<UserInfo> userInfos = new ArrayList<>();
                        userInfos.add(user);
                        finishWithFriends(userInfos);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_addressList:
                Intent intent = new Intent(RecentChatMsg.this, MyFriendActivity.class);
                // The friend list opens in share-list mode and returns its result under
                // REQUEST_FRIEND_PICK.
                intent.putExtra("type", MyFriendActivity.DISPLY_TYPE.SHARE_LIST.getValue());
                startActivityForResult(intent, REQUEST_FRIEND_PICK);
                break;
            case R.id.searchView:
                // The title bar is hidden with an animation while search is in front, and onResume
                // shows it again when this screen returns.
                mTitleView.hideWithAnimation();
                Bundle bundle = new Bundle();
                bundle.putBoolean(SearchActivity.KEY_FROM_RECENT_CHAT, true);
                changeViewForResult(SearchActivity.class, bundle, SearchActivity.REQUEST_CODE);
                overridePendingTransition(R.anim.activity_anim_enter, R.anim.activity_anim_exit);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTitleView != null && mTitleView.isHidden()) {
            mTitleView.show();
        }
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // Results are handled only when RESULT_OK arrives with an intent. Anything else leaves
        // this screen open.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FRIEND_PICK:
                case REQUEST_PRO_GROUP:
                    try {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // A code equal to the group chat value means the extras carry a
                            // group_info whose byte group id ByteStrUtil turns into an int. Any
                            // other code means a friend list under MY_FRIEND_RETURN. A failed cast
                            // or lookup is logged and the screen stays open.
                            if (bundle.getInt("code") == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
                                group_info groupInfo = (group_info) bundle.getSerializable("data");
                                finishWithGroupChat(ByteStrUtil.intValue(groupInfo.group_id), groupInfo.group_type);
                            } else {
                                ArrayList<UserInfo> selectedFriend = (ArrayList<UserInfo>)
                                        data.getSerializableExtra("MY_FRIEND_RETURN");
                                finishWithFriends(selectedFriend);
                            }
                        }
                    } catch (Exception e) {
                        Logs.logE(e);
                    }
                    break;
                case SearchActivity.REQUEST_CODE:
                    if (data != null && data.getExtras() != null) {
                        SearchMdl sm = (SearchMdl) data.getExtras().getSerializable("data");
                        // Type 101 marks a user hit, which is wrapped into a one-element friend
                        // list. Other hit types are ignored.
                        if (sm.getType() == 101 && sm != null && sm.getUser() != null) {
                            ArrayList<UserInfo> userInfos = new ArrayList<>();
                            userInfos.add(sm.getUser());
                            finishWithFriends(userInfos);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the chosen group chat to the caller.
     *
     * @param id    group chat id
     * @param value group type
     */
    private void finishWithGroupChat(int id, int value) {
        // The result bundle holds chatId, chatType set to the group chat value, groupType and,
        // when present, the shared message under data.
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putInt("chatId", id);
        data.putInt("chatType", MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue());
        data.putInt("groupType", value);
        if (chatMessage != null) {
            data.putSerializable("data", chatMessage);
        }
        intent.putExtras(data);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the chosen friends to the caller.
     *
     * @param userInfos chosen friends
     */
    private void finishWithFriends(ArrayList<UserInfo> userInfos) {
        // The result bundle holds the friends under choose_friends, chatType set to the single
        // chat value and, when present, the shared message under data.
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putSerializable("choose_friends", userInfos);
        data.putInt("chatType", MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
        if (chatMessage != null) {
            data.putSerializable("data", chatMessage);
        }
        intent.putExtras(data);
        this.setResult(RESULT_OK, intent);
        finish();
    }
}
