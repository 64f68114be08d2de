package com.raldefen.onlinefinance.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.guarantee_cpy.IMGuaranteeCpyMdl;
import com.raldefen.onlinefinance.im.controller.cache.GuaranteeCpyCache;
import com.raldefen.onlinefinance.im.controller.cache.PublicAccountCache;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.controller.listener.DataListener;
import com.raldefen.onlinefinance.im.model.PublicAccountMdl;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.activity.NewFriendActivity;
import com.raldefen.onlinefinance.im.ui.activity.NotificationActivity;
import com.raldefen.onlinefinance.im.ui.activity.ProGroupMessageActivity;
import com.raldefen.onlinefinance.im.ui.adapter.RecentChatAdapter;
import com.raldefen.onlinefinance.im.ui.view.ProRecentItemView;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.util.LoadUserInfoHelp;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面“消息”标签：最近会话列表（DataListener.TYPE_COMMON）
 */
@ELayout(Layout = R.layout.main_message_fragment)
public class MainMessageFragment extends BelvoRiaBaseFragment implements AdapterView.OnItemClickListener, DataListener {

    @EWidget(id = R.id.main_message_list)
    private ListView listView;
    @EWidget(id = R.id.main_message_empty)
    private View emptyView;
    @EWidget(id = R.id.main_message_login)
    private View loginView;

    private SessionAdapter adapter;
    private final List<ChatSession> sessions = new ArrayList<>();

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        listView.setOnItemClickListener(this);
        listView.setEmptyView(emptyView);
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLogin();
            }
        });
        ChatSessionManager.getInstance().addListener(DataListener.TYPE_COMMON, this);
        dataChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        dataChanged();
    }

    @Override
    public void onDestroy() {
        ChatSessionManager.getInstance().removeListener(DataListener.TYPE_COMMON);
        super.onDestroy();
    }

    @Override
    public void dataChanged() {
        if (listView == null || getActivity() == null) {
            return;
        }
        boolean login = OnLineApplication.isBusinessLogin();
        loginView.setVisibility(login ? View.GONE : View.VISIBLE);
        sessions.clear();
        int unread = 0;
        if (login) {
            List<ChatSession> list = ChatSessionManager.getInstance().getSessionList();
            if (list != null) {
                sessions.addAll(ChatSessionManager.getInstance().sortList(list));
            }
            for (ChatSession session : sessions) {
                unread += session.getUnreadNum();
            }
        }
        if (adapter == null) {
            adapter = new SessionAdapter(getActivity(), sessions);
            listView.setAdapter(adapter);
        } else {
            adapter.setSessions(sessions);
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showMessageTabDot(unread > 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null) {
            return;
        }
        ChatSession session = adapter.getSession(position);
        if (session == null) {
            return;
        }
        switch (session.getSessionType()) {
            case SESSION_FIX_QX2:
                toQxwChat();
                break;
            case SESSION_FIX_JDHELPER:
                toHelperChat();
                break;
            case SESSION_FIX_NEW_FRIENDS:
                startActivity(new Intent(getActivity(), NewFriendActivity.class));
                break;
            case SESSION_FIX_PROJECT:
                startActivity(new Intent(getActivity(), ProGroupMessageActivity.class));
                break;
            case SESSION_FIX_NOTI:
                startActivity(new Intent(getActivity(), NotificationActivity.class));
                break;
            case SESSION_GROUP_CHAT:
                toGroupChat(session.getChatId());
                break;
            default: {
                UserInfo user = FriendCache.getInstance().findUserByMid(getActivity(), session.getChatId());
                if (user == null) {
                    user = new UserInfo();
                    user.setmId(session.getChatId());
                }
                toSingleChat(user, false, null, false);
                break;
            }
        }
    }

    /**
     * 群聊行由 RecentChatAdapter 按群信息显示；其他会话显示各自的名称（固定会话、好友、担保公司、公众号）
     */
    private static class SessionAdapter extends RecentChatAdapter {

        private final Context context;

        SessionAdapter(Context context, List<ChatSession> sessions) {
            super(context, sessions);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatSession session = getSession(position);
            if (session.getSessionType() == MessageContainer.SESSION_TYPE.SESSION_GROUP_CHAT) {
                return super.getView(position, convertView, parent);
            }
            ProRecentItemView itemView = convertView instanceof ProRecentItemView
                    ? (ProRecentItemView) convertView : new ProRecentItemView(parent.getContext());
            String title;
            String avatar = "";
            switch (session.getSessionType()) {
                case SESSION_FIX_NOTI:
                    title = "通知";
                    break;
                case SESSION_FIX_QX2:
                    title = context.getString(R.string.qx2);
                    break;
                case SESSION_FIX_NEW_FRIENDS:
                    title = "新的朋友";
                    break;
                case SESSION_FIX_JDHELPER:
                    title = context.getString(R.string.investigation_helper);
                    break;
                case SESSION_FIX_PROJECT:
                    title = "项目群消息";
                    break;
                case SESSION_GUARANTEE_CHAT: {
                    IMGuaranteeCpyMdl cpy = GuaranteeCpyCache.getInstance().find(session.getChatId());
                    title = cpy == null ? "微担保公司" : cpy.getCpyName();
                    avatar = cpy == null ? "" : cpy.getCpyAvatarUrl();
                    break;
                }
                case SESSION_PUBLIC_ACCOUNT: {
                    PublicAccountMdl account = PublicAccountCache.getInstance().find(session.getChatId());
                    title = account == null ? "公众号" : account.getNickName();
                    avatar = account == null ? "" : account.getHeaderImgUrl();
                    break;
                }
                default: {
                    if (MessageContainer.SESSION.FIX_SESSION_COMPANY_INVITED_TO_JOIN.getSession().equals(session.getSessionId())) {
                        title = "公司邀请";
                        break;
                    }
                    UserInfo user = FriendCache.getInstance().findUserByMid(context, session.getChatId());
                    if (user == null) {
                        title = "";
                        LoadUserInfoHelp.getInstance().loadUserInfo(session.getChatId(), this);
                    } else {
                        title = user.getState() == 1 && !TextUtils.isEmpty(user.getMarkName()) ? user.getMarkName() : user.getNickName();
                        avatar = user.getAvatar();
                    }
                    break;
                }
            }
            itemView.setItem(avatar, title, session.getLastMessage(), session.getLastTime(),
                    session.getUnreadNum(), false, session.getIsSetTop());
            itemView.setBottomLineVisible(position == getCount() - 1);
            return itemView;
        }
    }
}
