/*
 * Screen that lists a chat session's stored messages so the user can tick some for a complaint.
 * init reads the chat id, chat type, position and earlier picks from the intent, loads the session
 * from MessageDb, marks matching messages and scrolls to the first marked one. Typing in the
 * search box rebuilds a filtered list with a fresh adapter, and item clicks toggle selection
 * through whichever adapter is current. The title button collects the selected messages of
 * messageList into ComplantMdl records and finishes with RESULT_OK, putting them under "data".
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.listener.RefreshListener;
import com.raldefen.onlinefinance.im.model.ComplantMdl;
import com.raldefen.onlinefinance.im.ui.adapter.ChatMessageAdapter2;
import com.raldefen.onlinefinance.im.ui.view.PullUpView;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.db.MessageDb;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.view.refresh.chatlist.MListView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

@ELayout(Layout = R.layout.activity_select_chatmsg)
public class ActComplaint extends BelvoRiaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshListener {
    /**
     * Passed as the count argument to getChatListBySession, so each query asks for as many rows as
     * an int allows.
     */
    private final static int PAGE_SIZE = Integer.MAX_VALUE;

    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;

    @EWidget(id = R.id.pullUpView)
    private PullUpView pullUpView;

    @EWidget(id = R.id.right_btn, parentId = R.id.titleView)
    private Button rightButton;

    @EWidget(id = R.id.listView)
    private MListView listView;

    @EWidget(id = R.id.etSearch)
    private EditText searchEditText;

    private ChatMessageAdapter2 adapter;

    private List<ChatMessage> messageList;
    private List<ChatMessage> filteredMessageList;


    /**
     * Index taken from the "position" extra and used only when isSelect is true.
     */
    private int position = -1;

    private int chatId;

    private int chatType;

    /**
     * Index of the first selected message, or -1 when nothing is selected and no scroll is needed.
     */
    private int scrollPosition = -1;

    private String sessionKey;

    public final static String EXTRA_IS_SELECT = "isSelect";
    private boolean isSelect = false;

    @Override
    public void initView(View container, Bundle savedInstanceState) {
        super.initView(container, savedInstanceState);
        init();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (filteredMessageList == null) {
                    filteredMessageList = new ArrayList<>();
                }

                // With no loaded messages the search does nothing and the current adapter stays in
                // place.
                if (messageList == null || messageList.size() < 1) {
                    return;
                }

                synchronized (filteredMessageList) {
                    filteredMessageList.clear();
                    if (s != null && s.length() > 0) {
                        for (int i = 0; i < messageList.size(); i++) {
                            try {
                                // Matching is a case-sensitive substring test, so "ab" matches
                                // "xabc" but not "AB". A message whose text lookup throws, such as
                                // a null text, is logged and skipped.
                                if (messageList.get(i).getText().contains(s.toString())) {
                                    filteredMessageList.add(messageList.get(i));
                                }
                            } catch (Exception e) {
                                Logs.logE(e);
                            }
                        }
                    } else {
                        filteredMessageList.addAll(messageList);
                    }
                    // Each keystroke replaces the adapter, and onRefresh and onItemClick then work
                    // on this filtered adapter. Clearing the box restores every message.
                    adapter = new ChatMessageAdapter2(filteredMessageList, ActComplaint.this, chatType
                            ,chatId);

                    listView.setAdapter(adapter);
                }
            }
        });
    }

    private void init() {
        Bundle extras = getIntent().getExtras();
        // Without extras nothing is loaded and adapter stays null, so onRefresh and onItemClick do
        // nothing.
        if (null == extras)
            return;
        isSelect = extras.getBoolean(EXTRA_IS_SELECT, false);
        chatId = extras.getInt("mid");
        position = extras.getInt("position");

        chatType = extras.getInt("chat_type");
        String nickname = extras.getString("nickName", "");
        mTitleView.setTitle(nickname);
        // Built from the chat id and chat type, and reused by onRefresh to page the same session.
        sessionKey = MessageContainer.SESSION
                .sessionCreator(chatId, MessageContainer.CHAT_TYPE.valueOf(chatType));

        rightButton.setText("确定");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        messageList = MessageDb.getDb(OnLineApplication.getContext()).getChatListBySession(sessionKey, 0, PAGE_SIZE);

        // Earlier complaint picks handed in by the caller. A null or empty list is allowed,
        // because markSelected returns early in that case.
        ArrayList<ComplantMdl> complantList = (ArrayList<ComplantMdl>) extras.getSerializable("default_message_list");

        // markSelected runs before the null check on messageList and relies on its own guard for a
        // null list.
        markSelected(messageList, complantList);

        if (messageList == null)
            messageList = new ArrayList<>();
        filteredMessageList = new ArrayList<ChatMessage>();
        filteredMessageList.addAll(messageList);
        if (isSelect) {
            // In select mode, the message at the intent's position is marked in addition to any
            // matched by markSelected.
            messageList.get(position).setSelected(true);
        }

        adapter = new ChatMessageAdapter2(messageList, this, chatType
                , chatId);
        listView.setAdapter(adapter);
        pullUpView.setRefreshListioner(this);
        listView.setOnItemClickListener(this);
        // Finds the first selected index; for example, with indices 3 and 7 selected the list
        // jumps to 3. The jump is posted to run 100 ms later instead of running inline.
        for (int i = 0; i < messageList.size(); i++) {
            if (messageList.get(i).isSelected()) {
                scrollPosition = i;
                break;
            }
        }
        if (scrollPosition != -1) {
            listView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    listView.setSelection(scrollPosition);
                }
            }, 100);
        }
    }

    /**
     * 将与已有投诉记录匹配的消息标记为选中
     */
    private void markSelected(List<ChatMessage> list, ArrayList<ComplantMdl> complantList) {

        if (complantList == null || complantList.size() <= 0 || list == null || list.size() <= 0) {
            return;
        }
        for (int i = 0; i < complantList.size(); i++) {
            ComplantMdl mdl = complantList.get(i);
            for (int j = 0; j < list.size(); j++) {
                ChatMessage message = list.get(j);
                // A message is marked only when both its msgId and its sender id equal the
                // record's. Every message that matches one record is marked, so duplicates are all
                // selected.
                if (mdl.getMsgId() == message.getMsgId() && message.getSenderID() == mdl.getSendId()) {
                    message.setSelected(true);
                }
            }
        }


    }

    @Override
    protected void setBackText() {
        Button backButton = (Button) findViewById(R.id.btnBack);
        if (backButton != null) {
            backButton.setText(getString(R.string.common_cancel));
            backButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        if (adapter != null) {
            // The current adapter count is used as the offset and the result is inserted at the
            // front of messageList. For example, with 20 rows shown, rows from offset 20 are
            // prepended before the whole list is handed to the adapter.
            List<ChatMessage> list = MessageDb.getDb(OnLineApplication.getContext()).getChatListBySession(sessionKey, adapter.getCount(),
                    PAGE_SIZE);

            if (messageList == null) {
                messageList = new ArrayList<ChatMessage>();
            }
            if (list != null && list.size() > 0) {
                messageList.addAll(0, list);
            }
            adapter.updateData(messageList);
            // closeView is posted to the main looper so it runs on the UI thread whichever thread
            // called onRefresh.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    pullUpView.closeView();
                }
            });
        }
    }

    @Override
    public void onLoadFinished() {
        pullUpView.closeView();
    }

    @Override
    public void onClick(View v) {
        ArrayList<ComplantMdl> list = new ArrayList<ComplantMdl>();
        // Selections are read from messageList rather than the filtered list, so messages hidden
        // by the current search are still returned. With nothing selected, an empty list is still
        // returned with RESULT_OK.
        if (messageList != null && messageList.size() > 0) {
            for (int i = 0; i < messageList.size(); i++) {
                ChatMessage mdl = messageList.get(i);
                if (mdl.isSelected()) {
                    try {
                        ComplantMdl model = new ComplantMdl();
                        model.setSendId(mdl.getSenderID());
                        model.setMsgId(mdl.getMsgId());
                        list.add(model);
                    } catch (Exception e) {
                        Logs.logE(e);
                    }
                }
            }
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", list);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            // The position refers to the adapter currently set, which after a search is the one
            // over the filtered list.
            adapter.toggleSelected(position);
        }
    }
}
