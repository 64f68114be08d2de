/*
 * Lists project-group chat sessions from ChatSessionManager and keeps them current by registering
 * under the "PROJECT" key as a DataListener, which calls dataChanged. dataChanged rebuilds a local
 * copy of the sessions and sums their unread counts into unreadTotal. With the "boolean_key" extra
 * set, the screen acts as a picker: tapping a session returns its group_info as the result.
 * Otherwise tapping opens the group chat, and a long press offers deleting the session. On finish
 * the remaining unread total is written to the fixed project session on a background thread.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import EnumDefinition.E_GROUP_TYPE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.cache.GroupCache;
import com.raldefen.onlinefinance.im.controller.listener.DataListener;
import com.raldefen.onlinefinance.im.ui.adapter.RecentChatAdapter;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.util.dialog.MyDialog;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

@ELayout(Layout = R.layout.activity_pro_group)
public class ProGroupMessageActivity extends BelvoRiaBaseActivity implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        DataListener {
    @EWidget(id = R.id.lvMessageList)
    private ListView listView;
    private RecentChatAdapter adapter;
    @EWidget(id = R.id.layNoData)
    private View emptyView;
    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;

    private int unreadTotal;

    private List<ChatSession> mList = new ArrayList<>();
    /**
     * A separate list from mList, so removing a session from the menu changes only what this
     * screen shows.
     */
    private List<ChatSession> mDataList;

    private boolean isSelect = false;

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);

        listView.setOnItemClickListener(this);
        listView.setEmptyView(emptyView);
        mTitleView.setTitle("项目群消息");
        Button btn = (Button) mTitleView.findViewById(R.id.right_btn);
        btn.setVisibility(View.VISIBLE);
        btn.setText("我的群组");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeView(GroupListActivity.class);
            }
        });
        if (getIntent().getExtras() != null) {
            isSelect = getIntent().getExtras().getBoolean("boolean_key", false);
        }

        // In picker mode the long-press menu and the "my groups" button are both disabled.
        if (!isSelect) {
            listView.setOnItemLongClickListener(this);
        } else {
            btn.setVisibility(View.GONE);
        }
        // The same key is used in onDestroy to remove this listener, so the manager no longer
        // calls back into a destroyed screen.
        ChatSessionManager.getInstance().addListener("PROJECT", this);
        dataChanged();
    }

    @Override
    public void onDestroy() {
        ChatSessionManager.getInstance().removeListener("PROJECT");
        super.onDestroy();
    }

    @Override
    public void dataChanged() {
        mList = ChatSessionManager.getInstance().getProjectSessionList();
        // Copies the manager's list into a fresh list so later removals here do not touch it.
        mDataList = new ArrayList<ChatSession>();
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                mDataList.add(mList.get(i));
            }
        }
        unreadTotal = 0;
        if (mDataList != null) {
            for (int i = 0; i < mDataList.size(); i++) {
                // For sessions with 2, 0 and 5 unread, unreadTotal becomes 7.
                unreadTotal += mDataList.get(i).getUnreadNum();
            }
        }

        if (adapter == null) {
            adapter = new RecentChatAdapter(this, mDataList);
            listView.setAdapter(adapter);
        } else {
            adapter.setSessions(mDataList);
        }
    }


    @Override
    public void finish() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A negative total is written as 0.
                ChatSessionManager.getInstance().updateUnreadNum(MessageContainer.SESSION.FIX_SESSION_PROJECT.getSession(), unreadTotal > 0 ? unreadTotal : 0);
            }
        }).start();
        super.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Taps are ignored while the current user has no user id.
        if (!TextUtils.isEmpty(OnLineApplication.getCurrentUser().getUserId())) {
            ChatSession recentChat = adapter.getSession(position);
            group_info groupBean = GroupCache.getInstance().findGroupById(OnLineApplication.getContext(), recentChat.getChatId());


            if (groupBean == null) {
                // If the group is not cached, a minimal project-type group_info is built from the
                // chat id with a generic name, so the picker result or chat screen still has a
                // group to use.
                groupBean = new group_info.Builder().group_id(recentChat.getChatId()).group_name(ByteString.encodeUtf8("群组聊天")).group_type(E_GROUP_TYPE.TYPE_PROJECT_GROUP.getValue()).build();
            }

            if (isSelect) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", groupBean);
                bundle.putInt("code", MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue());
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // With a total of 7, opening a session with 5 unread leaves 2 for finish to write
                // back.
                unreadTotal -= recentChat.getUnreadNum();
                recentChat.setUnreadNum(0);
                adapter.notifyDataSetChanged();
                toGroupChat(groupBean, false, null);
            }


        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        if (adapter != null) {
            ChatSession currentRecentChat = adapter.getSession(position);
            showSessionMenu(currentRecentChat);
        }
        return true;
    }

    /**
     * Reuses a general message dialog layout and hides every option except delete. Deleting asks
     * the manager to pin the session, drops it from the local list and refreshes the adapter.
     */
    private void showSessionMenu(final ChatSession session) {
        final MyDialog dialog = new MyDialog(this, R.style.MyDialog, R.layout.ui_two_dialog);
        dialog.show();
        View view = dialog.getView();
        TextView tranSend = (TextView) view.findViewById(R.id.tranSend);
        TextView copyMsg = (TextView) view.findViewById(R.id.copyMsg);
        View divide = view.findViewById(R.id.divide);
        View divide2 = view.findViewById(R.id.divide2);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        TextView deleteMsg = (TextView) view.findViewById(R.id.delteMsg);
        View jubaoMsg = view.findViewById(R.id.jubaoMsg);
        dialog_title.setVisibility(View.GONE);
        tranSend.setVisibility(View.GONE);
        copyMsg.setVisibility(View.GONE);
        divide.setVisibility(View.GONE);
        divide2.setVisibility(View.GONE);
        jubaoMsg.setVisibility(View.GONE);
        deleteMsg.setText("删除聊天");
        deleteMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSessionManager.getInstance().pinSession(session.getSessionId());
                mDataList.remove(session);
                ProGroupMessageActivity.this.adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

    }

}
