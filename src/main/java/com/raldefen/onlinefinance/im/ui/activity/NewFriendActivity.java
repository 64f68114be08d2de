/*
 * Shows the locally stored list of incoming follow notices, circle join applications, circle
 * invitations, friend requests and type 404 entries, and lets the user act on each one. onCreate
 * builds the views and the controller, then onReload starts LoadNewFriendsTask, which reads every
 * row from NewFriendDb off the main thread and refills the newFriends list that the adapter shows.
 * Row buttons go through onClick by bean type to followUser, processApply, processGroupApply or
 * the controller's acceptFriend, and their success paths mark the matching rows invalid in the
 * database and in memory. A long press deletes a row and refreshes the fixed new-friends session
 * summary. Commands 5004, 30010 and 5047 trigger a reload, and onPause clears that session's
 * unread count.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import EnumDefinition.E_APPLY_STATUS;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.http.FriendsLogicController;
import com.raldefen.onlinefinance.im.RequestCallback;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.ui.adapter.NewFriendsAdapter;
import com.raldefen.onlinefinance.im.ui.view.swipemenulistview.SwipeMenuListView;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.bean.NewFriendsBean;
import com.raldefen.onlinefinance.new_im.db.NewFriendDb;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.util.Notifer2;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.DepositUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.VerifyUtil;
import com.raldefen.onlinefinance.util.dialog.MyDialog;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友列表
 */
public class NewFriendActivity extends BelvoRiaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ReloadTipsView.OnReloadListener {


    private SwipeMenuListView listView;
    private LinearLayout emptyView;//无数据现实试图
    private ImageView addFriendButton;//添加好友button

    /**
     * Backing list for the screen; the same list is handed to the adapter in initView. showFriends
     * replaces its contents and the delete handler removes from it, so both must be followed by
     * notifyDataSetChanged.
     */
    private List<NewFriendsBean> newFriends = new ArrayList<>();
    private NewFriendsAdapter friendsAdapter;
    private FriendsLogicController friendsLogicController;

    /**
     * -1 until a request is answered; set to 1 when a friend request is agreed in onClick and to 0
     * when one is rejected through delete. onHandBack reads it so the "now friends" toast appears
     * only after an agreement.
     */
    private int lastAcceptState = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        initView();
        // Built after initView but before onReload; the click handlers and the delete path call
        // this controller, so it must exist before rows can be tapped.
        friendsLogicController = new FriendsLogicController(this.mediatorName);
        onReload();
        // Clears notifications of type 300 once the list is opened.
        Notifer2.getInstance().clearNotifyByType(this, 300);
    }

    private void initView() {
        listView = (SwipeMenuListView) findViewById(R.id.listView);
        // The activity itself is passed to the adapter; onClick expects row buttons with id btn
        // that carry their NewFriendsBean as tag.
        friendsAdapter = new NewFriendsAdapter(NewFriendActivity.this, 0, newFriends, this);
        listView.setAdapter(friendsAdapter);
        emptyView = (LinearLayout) findViewById(R.id.layNoData);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        //设置无数据时的视图

        listView.setEmptyView(emptyView);
        // The add button is the title bar's right image, looked up through TitleView; onClick
        // recognises it by the id right_img_1.
        addFriendButton = (ImageView) ((TitleView) findViewById(R.id.titleView)).findViewById(R.id.right_img_1);
        addFriendButton.setImageResource(R.drawable.selector_add_friend);
        addFriendButton.setVisibility(View.VISIBLE);
        addFriendButton.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != friendsAdapter) {
            NewFriendsBean bean = friendsAdapter.getItem(position);

            // Stays -1 for any type outside the five listed cases, and a profile is still opened
            // with -1 in that case. Only an exception while reading the bean (for example a null
            // item) sets the -9999999 sentinel, and that is the only case that skips navigation.
            int userId = -1;
            try {
                switch (bean.getType()) {
                    case 101:
                    case 202:
                    case 303:
                    case 404:
                    case 505:
                        userId = bean.getUserId();
                        break;

                }
            } catch (Exception e) {
                Logs.logE(e);
                userId = -9999999;
            }
            if (userId != -9999999) {
                Intent intent = new Intent(this, UserInfoActivity.class);
                // UserInfoActivity receives the user id under the key "mid".
                intent.putExtra("mid", userId);
                startActivity(intent);
            }
        }

    }

    /**
     * 长按弹出 dialog
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so the normal item click (profile navigation)
        // does not also fire.
        showItemMenu(position);
        return true;
    }

    /**
     * 消息长按菜单
     */
    private void showItemMenu(final int position) {
        // Reuses a shared dialog layout; every entry except the delete text is hidden below, so
        // only "删除" is offered.
        final MyDialog dialog = new MyDialog(this, R.style.MyDialog, R.layout.ui_two_dialog);
        dialog.show();
        View view = dialog.getView();
        TextView tranSend, copy, dialog_title, delteMsg;
        tranSend = (TextView) view.findViewById(R.id.tranSend);
        copy = (TextView) view.findViewById(R.id.copyMsg);
        View divide = view.findViewById(R.id.divide);
        View divide2 = view.findViewById(R.id.divide2);
        dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        delteMsg = (TextView) view.findViewById(R.id.delteMsg);
        dialog_title.setVisibility(View.GONE);
        tranSend.setVisibility(View.GONE);
        copy.setVisibility(View.GONE);
        divide.setVisibility(View.GONE);
        divide2.setVisibility(View.GONE);

        view.findViewById(R.id.jubaoMsg).setVisibility(View.GONE);
        delteMsg.setText("删除");
        delteMsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position was captured at long-press time; if a reload shrank the list while
                // the dialog was open, the index may be out of range, in which case the dialog
                // just closes.
                if (position < newFriends.size()) {
                    NewFriendsBean bean = newFriends.get(position);
                    //设置其他状为处理过的
                    switch (bean.getType()) {
                        case 101:
                            //关注消息
                            NewFriendDb.getDb(OnLineApplication.getContext()).deleteBean(bean.getMsgId());
                            break;
                        case 202:
                            //处理加入圈子申请
                            if (!bean.isInvalid()) {
                                processApply(bean.getMsgId(), bean.getgId(), E_APPLY_STATUS.STATUS_IGNORE_STATUS);
                            }
                            NewFriendDb.getDb(OnLineApplication.getContext()).deleteBean(bean.getMsgId());
                            break;
                        case 303:
                            //处理加入圈子邀请
                            if (!bean.isInvalid()) {
                                processGroupApply(bean.getMsgId(), bean.getgId(), bean.getInviteUserId(), bean.getUserId(), E_APPLY_STATUS.STATUS_IGNORE_STATUS);
                            }
                            // Invitations are deleted by the user id and group id pair rather than
                            // by message id, unlike every other type.
                            NewFriendDb.getDb(OnLineApplication.getContext()).deleteApplyRepeat(bean.getUserId(), bean.getgId());
                            break;
                        case 404:
                            NewFriendDb.getDb(OnLineApplication.getContext()).deleteBean(bean.getMsgId());
                            break;
                        case 505:
                            //未处理的好友申请按不同意提交
                            if (!bean.isInvalid()) {
                                int userId = bean.getUserId();
                                // Rejects with state 0 and empty text. The bean is passed along so
                                // that onHandBack receives it back, and setting lastAcceptState to
                                // 0 keeps that callback from showing the friendship toast.
                                friendsLogicController.acceptFriend(userId, 0, "", bean);
                                lastAcceptState = 0;
                            }
                            NewFriendDb.getDb(OnLineApplication.getContext()).deleteBean(bean.getMsgId());
                            break;
                    }

                    // Removes by message id rather than by position, and only the first match; a
                    // reload between long press and confirm therefore cannot remove the wrong row.
                    for (int i = 0; i < newFriends.size(); i++) {
                        if (newFriends.get(i).getMsgId() == bean.getMsgId()) {
                            newFriends.remove(i);
                            break;
                        }
                    }

                    if (null != friendsAdapter) {
                        friendsAdapter.notifyDataSetChanged();
                    }

                    // Recomputes the summary of the fixed new-friends session from the new first
                    // row: its message, else its extension string, else "暂无消息". With an empty list
                    // the summary is "暂无消息" stamped with the current time. Example: a first row
                    // with empty msg and extension "X" yields "X" with that row's time.
                    String desc = "暂无消息";
                    long time_1 = System.currentTimeMillis();
                    if (null != friendsAdapter && friendsAdapter.getCount() > 0) {
                        desc = friendsAdapter.getItem(0).getMsg();
                        time_1 = friendsAdapter.getItem(0).getTime();

                        if (TextUtils.isEmpty(desc)) {
                            desc = friendsAdapter.getItem(0).getExtensStr();
                            if (TextUtils.isEmpty(desc)) {
                                desc = "暂无消息";
                            }
                        }

                    }

                    // Only updated when the fixed session exists; putSession writes the changed
                    // summary back to the manager.
                    ChatSession session = ChatSessionManager.getInstance().getFixedSession(((MessageContainer.SESSION.FIX_SESSION_NEW_FRIENDS).getSession()));
                    if (session != null) {
                        session.setLastMessage(desc);
                        session.setLastTime(time_1);
                        ChatSessionManager.getInstance().putSession(session);
                    }

                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }


            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right_img_1) {
            Intent intent = new Intent(this, AddFriendsActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.btn) {
            //处理条目按钮操作
            try {
                // The row button carries its bean as tag; a null or wrong tag throws and is caught
                // and printed below, so the tap does nothing.
                NewFriendsBean bean = (NewFriendsBean) v.getTag();
                switch (bean.getType()) {
                    case 101:
                        //关注好友
                        followUser(bean.getMsgId(), bean.getUserId());
                        break;
                    case 202:
                        //申请允许加入圈子
                        processApply(bean.getMsgId(), bean.getgId(), E_APPLY_STATUS.STATUS_AGREE_STATUS);
                        break;
                    case 303:
                        //邀请允许加入圈子
                        processGroupApply(bean.getMsgId(), bean.getgId(), bean.getInviteUserId(), bean.getUserId(), E_APPLY_STATUS.STATUS_AGREE_STATUS);
                        break;
                    case 505:
                        // Refreshes the user's basic and deposit info before VerifyUtil checks
                        // whether the loan deposit account is open. Without it, the
                        // deposit-opening prompt is shown instead of accepting the request.
                        OnLineApplication.getContext().getUserBasicInfo();
                        String userId = AdvancedSP.getInstance().getUserId("key_deposit_info");
                        AdvancedSP.getInstance().getDepositInfo(userId);
                        boolean isOpenedLoadDeposit = VerifyUtil.isOpenLoanDeposit();

                        if (isOpenedLoadDeposit == false) {
                            DepositUtil.showDepositOpenAccount(this);

                        } else {

                            if (null != friendsLogicController) {
                                //同意好友申请
                                friendsLogicController.acceptFriend(bean.getUserId(), 1, "你与" + bean.getNickName() + "已相互添加为好友,可以开始聊天啦!", bean);
                                lastAcceptState = 1;
                                //同时操作界面,button变为 「已添加」

                                v.setEnabled(false);
                                ((Button) v).setText("已添加");
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    @Override
    public int[] registerReceiveCmdId() {
        //收到这些消息时刷新界面
        return new int[]{30010
                , 5004
                , 5047};
    }

    /**
     * 处理加入圈子申请
     */
    private void processApply(final long msgId, int gId, E_APPLY_STATUS status) {

        // The progress dialog is dismissed in both the success and the failure callback.
        showProgress("正在处理...");

        IMessage message = IMRequestBuilder.buildManagerVerifyMessage(gId, msgId, 0, status, "", new RequestCallback() {
            @Override
            public void successFul(Object result) {
                dismissProgress();
                // The result's text is parsed as a long and matched against each row's msgId, so a
                // non-numeric result throws here. The msgId is attached to the request below
                // through setCarryData.
                long pipData = Long.parseLong(result.toString());
                NewFriendDb.getDb(OnLineApplication.getContext()).changeInValid(true, pipData);
                if (null != friendsAdapter && friendsAdapter.getCount() > 0) {
                    for (int i = 0; i < friendsAdapter.getCount(); i++) {
                        NewFriendsBean bean = friendsAdapter.getItem(i);
                        if (bean.getMsgId() == pipData) {
                            bean.setInvalid(true);
                            // Notifies inside the loop, once for every row that matches.
                            friendsAdapter.notifyDataSetChanged();
                        }
                    }
                }


            }

            @Override
            public void fail(int retCode, String methodName, String errorMsg) {
                dismissProgress();
                showToast(errorMsg);
            }
        });

        // Carry data is set after building the message and before sending it.
        message.setCarryData(msgId);
        IMClient.getInstance().sendMessage(message);
    }

    //处理加入圈子邀请
    private void processGroupApply(final long msgId, final int groupId, int attentionId, final int userId, E_APPLY_STATUS status) {
        showProgress("正在处理...");
        // Invitations are matched on success by group id and user id, not by message id, so every
        // row for that pair is marked handled.
        IMessage message = IMRequestBuilder.buildManagerVerifyInviteMessage(groupId, msgId, attentionId, userId, status, "", new RequestCallback() {
            @Override
            public void successFul(Object result) {
                dismissProgress();
                NewFriendDb.getDb(OnLineApplication.getContext()).changeInValid(true, groupId, userId);
                if (null != friendsAdapter && friendsAdapter.getCount() > 0) {
                    for (int i = 0; i < friendsAdapter.getCount(); i++) {
                        NewFriendsBean bean = friendsAdapter.getItem(i);
                        if (bean.getgId() == groupId && bean.getUserId() == userId) {
                            bean.setInvalid(true);
                            friendsAdapter.notifyDataSetChanged();
                        }
                    }
                }


            }

            @Override
            public void fail(int retCode, String methodName, String errorMsg) {
                dismissProgress();
                showToast(errorMsg);
            }
        });
        message.setCarryData(msgId);
        IMClient.getInstance().sendMessage(message);

    }

    //关注好友
    private void followUser(final long msgId, final int userId) {
        showProgress("正在关注");
        // No carry data is set here; the success path uses the msgId captured from the final
        // parameter.
        IMessage message = IMRequestBuilder.buildAttentionMessage(userId, new RequestCallback() {
            @Override
            public void successFul(Object result) {
                dismissProgress();
                NewFriendDb.getDb(OnLineApplication.getContext()).changeInValid(true, msgId);

                if (null != friendsAdapter && friendsAdapter.getCount() > 0) {
                    for (int i = 0; i < friendsAdapter.getCount(); i++) {
                        NewFriendsBean bean = friendsAdapter.getItem(i);
                        if (bean.getMsgId() == msgId) {
                            bean.setInvalid(true);
                            friendsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void fail(int retCode, String methodName, String errorMsg) {
                dismissProgress();
                showToast(errorMsg);
            }
        });
        IMClient.getInstance().sendMessage(message);
    }


    /**
     * 收到消息后刷新列表
     */
    @Override
    public void onHandCommand(int cmdId, Object msg) {
        super.onHandCommand(cmdId, msg);
        switch (cmdId) {
            // Both command groups run the same reload; exceptions are logged so a failed reload
            // does not break command handling.
            case 5004:
            case 30010:
                try {
                    onReload();
                } catch (Exception e) {
                    Logs.logE(e);
                }
                break;
            case 5047: {
                try {
                    onReload();
                } catch (Exception e) {
                    Logs.logE(e);
                }
                break;
            }
        }
    }

    @Override
    public void onHandBack(Object result, int methodId) {
        super.onHandBack(result, methodId);

        switch (methodId) {

            case 8367: {

                // The result is a ResponseInfo whose pipData is cast to NewFriendsBean, the same
                // type that acceptFriend takes as its last argument. A different payload would
                // throw ClassCastException here.
                ResponseInfo responseInfo = (ResponseInfo) result;
                NewFriendsBean bean = (NewFriendsBean) responseInfo.getPipData();

                String msg = "你与" + bean.getNickName() + "已相互添加为好友,可以开始聊天啦!";
                if (null != friendsAdapter && friendsAdapter.getCount() > 0) {
                    for (int i = 0; i < friendsAdapter.getCount(); i++) {
                        NewFriendsBean tempBean = friendsAdapter.getItem(i);
                        if (tempBean.getMsgId() == bean.getMsgId()) {
                            // Only the database row is marked invalid here; the in-memory bean is
                            // not changed, so the list reflects it after the next reload.
                            NewFriendDb.getDb(OnLineApplication.getContext()).changeInValid(true, tempBean.getMsgId());
                        }
                    }
                }

                // Shown only after an agreement. A rejection sent through delete leaves
                // lastAcceptState at 0, so no toast appears.
                if (lastAcceptState == 1) {
                    ToastUtil.showToast(msg);
                }
                break;
            }

        }

    }

    @Override
    public void onException(int methodId, int errorCode, String errorMessage) {
        super.onException(methodId, errorCode, errorMessage);
        dismissProgress();
        // Errors with code -1001 dismiss the progress dialog without a toast; every other code
        // shows its message.
        if (errorCode != -1001) {
            ToastUtil.showToast(errorMessage);
        }
    }

    /**
     * Reads all stored rows on a background thread, then swaps them into newFriends from
     * onPostExecute on the main thread.
     */
    class LoadNewFriendsTask extends AsyncTask<String, Integer, List<NewFriendsBean>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected List<NewFriendsBean> doInBackground(String... params) {
            List<NewFriendsBean> newFriendsBeanList = queryNewFriends(params);
            return newFriendsBeanList;
        }

        @Override
        protected void onPostExecute(List<NewFriendsBean> result) {
            showFriends(result);
        }

        /**
         * The params are ignored; the query always returns every new-friend row.
         */
        protected List<NewFriendsBean> queryNewFriends(String... params) {
            return NewFriendDb.getDb(OnLineApplication.getContext()).getAllNewFriends();
        }

        protected void showFriends(List<NewFriendsBean> result) {
            // Called from onPostExecute, so it already runs on the main thread. runOnUiThread
            // therefore runs the notify at once, right after the list has been replaced.
            super.onPostExecute(result);
            newFriends.clear();
            newFriends.addAll(result);
            NewFriendActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    friendsAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onReload() {
        // A new task is created on each reload because an AsyncTask instance can execute only
        // once. Overlapping reloads each replace the list, and the one that finishes last wins.
        LoadNewFriendsTask loadNewFriendsTask = new LoadNewFriendsTask();
        loadNewFriendsTask.execute();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen resets the unread count of the fixed new-friends session to 0.
        String session = MessageContainer.SESSION.FIX_SESSION_NEW_FRIENDS.getSession();
        ChatSessionManager.getInstance().updateUnreadNum(session, 0);
    }
}
