package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.controller.listener.DataListener;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.activity.NewFriendActivity;
import com.raldefen.onlinefinance.im.ui.activity.NotificationActivity;
import com.raldefen.onlinefinance.im.ui.activity.ProGroupMessageActivity;
import com.raldefen.onlinefinance.im.ui.adapter.RecentChatAdapter;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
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

    private RecentChatAdapter adapter;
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
            adapter = new RecentChatAdapter(getActivity(), sessions);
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
                tozhici();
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
                boolean helper = session.getSessionType() == MessageContainer.SESSION_TYPE.SESSION_FIX_JDHELPER;
                toSingleChat(user, false, null, helper);
                break;
            }
        }
    }
}
