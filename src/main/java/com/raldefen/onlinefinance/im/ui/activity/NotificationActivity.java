/*
 * Shows a paged list of notifications fetched through LetterRequest, with pull-down to reload from
 * page 1 and pull-up to append the next page. Requests are asynchronous: results come back in
 * onHandBack, keyed 8355 for the list and 8356 for deletion, and failures come back in
 * onException. The fields pageIndex, totalCount, notifications and checkedItems are shared by the
 * loading, paging, edit and delete paths. In edit mode, tapping a row toggles its check, and the
 * right button sends the checked ids for deletion. After a successful delete, the checked rows are
 * removed and the fixed notification chat session gets the first remaining title as its last
 * message.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.Notification;
import com.raldefen.onlinefinance.bean_cg.notification.NotificationListResponseBean;
import com.raldefen.onlinefinance.im.ui.adapter.NotificationAdapter;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.util.Notifer2;
import com.raldefen.onlinefinance.request.LetterRequest;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BelvoRiaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, ReloadTipsView.OnReloadListener {

    /**
     * Passed as the page size on every getLetterList request.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Makes loadNotifications reset pageIndex to 1, so updateNotifications replaces the list
     * instead of appending.
     */
    private static final int MODE_REFRESH = 1;

    /**
     * Keeps the current pageIndex, so the next page is appended.
     */
    private static final int MODE_LOAD_MORE = 2;

    /**
     * pageIndex is the next page to request and only advances after a non-empty page; totalCount
     * is read from the response only when page 1 loads and is compared with pageIndex to detect
     * the last page.
     */
    private int pageIndex = 1, totalCount;

    private PullToRefreshListView listView;

    /**
     * This same instance is handed to the adapter and is changed in place, followed by
     * notifyDataSetChanged, so it must not be reassigned.
     */
    private List<Notification> notifications;

    private NotificationAdapter notificationAdapter;

    private boolean editMode;

    private ReloadTipsView reloadTipsView;

    private Button btnBack, rightButton;

    private String userId;

    private LetterRequest notifyRequestManager;

    private NotificationManager notificationManager;

    /**
     * Stays null until the first delete; deleteNotifications fills it, and it is used both to
     * build the request ids and to remove rows after success.
     */
    private ArrayList<Notification> checkedItems;//被选中要删除的消息序列

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_notification_list);

        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        initWidgets();
        // Created before loadNotifications below, which sends its request through it.
        notifyRequestManager = new LetterRequest(mediatorName);
        // Must be set before loading, because loadNotifications returns without a request when
        // userId is empty.
        userId = OnLineApplication.getContext().getUserBasicInfo().getUserId();
        loadNotifications(MODE_REFRESH);
        Logs.logPrint("通知界面-onCreate", "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (notificationManager!=null){
            // Cancels the status-bar notification with id 1077 each time this screen comes to the
            // front.
            notificationManager.cancel(1077);
        }
        Logs.logPrint("通知界面-onResume", "onResume");
    }

    private void initWidgets() {
        btnBack = (Button) findViewById(R.id.btnBack);
        rightButton = (Button) findViewById(R.id.right_btn);
        rightButton.setVisibility(View.GONE);
        btnBack.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        Notifer2.getInstance().clearNotifyByType(this, 200);

        listView = (PullToRefreshListView) findViewById(R.id.lvNotification);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // BOTH enables pull-down (refresh) and pull-up (load more).
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        reloadTipsView = new ReloadTipsView(OnLineApplication.getContext());
        reloadTipsView.setOnReloadDataListener(this);
        // The tips view appears whenever the list is empty and shows a loading state until the
        // first response arrives.
        listView.setEmptyView(reloadTipsView);
        reloadTipsView.showLoading();

        notifications = new ArrayList<>();
        notificationAdapter = new NotificationAdapter(this, notifications, listView);
        listView.setAdapter(notificationAdapter);

        // Sets the initial button labels; the reload branch in setEditMode is skipped here because
        // pageIndex is still 1.
        setEditMode(false);
        Logs.logPrint("通知界面-initWidgets", "initWidgets");
    }

    /**
     * 设置编辑状态
     *
     * @param isInEdit 是否处于编辑状态
     */
    private void setEditMode(boolean isInEdit) {
        editMode = isInEdit;
        btnBack.setText(isInEdit ? "取消" : "消息");
        // A drawable id of 0 removes the back arrow while editing.
        btnBack.setCompoundDrawablesWithIntrinsicBounds(isInEdit ? 0 : R.drawable.selector_back, 0, 0, 0);
        rightButton.setText(isInEdit ? "删除" : "编辑");

        notificationAdapter.setCheckable(isInEdit);
        // Leaving edit mode unchecks every row and empties checkedItems.
        if (!isInEdit) {
            clearCheckedItems(checkedItems);
        }

        // Handles a delete that empties the list after later pages were loaded. With pageIndex 2
        // and totalCount 3, page 1 is reloaded; with pageIndex 4 and totalCount 3, the no-data
        // tips are shown instead.
        if (notifications.isEmpty() && pageIndex != 1) {
            if (pageIndex <= totalCount) {
                loadNotifications(MODE_REFRESH);
            } else {
                showNoDataTips();
            }
        }
        Logs.logPrint("通知界面-setInEditMode", "setInEditMode");
    }

    /**
     * 清除选中项
     */
    private void clearCheckedItems(ArrayList<Notification> items) {
        // Returns without refreshing the adapter when there is nothing to clear.
        if (items == null || items.size() == 0) {
            return;
        }

        for (Notification checkedItem : checkedItems) {
            checkedItem.setIsChecked(false);
        }
        items.clear();
        notificationAdapter.notifyDataSetChanged();
        Logs.logPrint("通知界面-clearCheckedItems", "clearCheckedItems");
    }

    /**
     * 加载消息
     *
     * @param mode 刷新模式
     */
    private void loadNotifications(int mode) {
        if (StringUtil.isEmpty(userId)) {
            return;
        }

        if (mode == MODE_REFRESH) {
            pageIndex = 1;
        }

        // The progress dialog appears only when rows are already shown; the first load relies on
        // reloadTipsView's loading state.
        if (notificationAdapter != null && notificationAdapter.getCount() > 0) {
            showProgress(null);
        }

        // The result arrives later in onHandBack or onException.
        notifyRequestManager.getLetterList(pageIndex, PAGE_SIZE);
        Logs.logPrint("通知界面-loadNotifications", "loadNotifications");
    }

    /**
     * 刷新数据
     */
    private void updateNotifications(List<Notification> list) {
        if (list == null) {
            return;
        }
        if (!list.isEmpty()) {
            rightButton.setVisibility(View.VISIBLE);
            // Page 1 replaces the existing rows, so a pull-down refresh does not duplicate them.
            if (pageIndex == 1) {
                notifications.clear();
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            notifications.addAll(list);
            notificationAdapter.notifyDataSetChanged();
            pageIndex++;
            // With totalCount 3, loading page 3 moves pageIndex to 4, which triggers the last-page
            // toast; when totalCount is 1 the toast is suppressed.
            if (pageIndex > totalCount && totalCount > 1) {
                ToastUtil.showToast(R.string.common_last_page);
            }
        } else {
            // An empty first page clears the list and shows the no-data tips; an empty later page
            // only hides the edit button.
            if (pageIndex == 1) {
                notifications.clear();
                notificationAdapter.notifyDataSetChanged();
                showNoDataTips();
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }

        // Any message to handler ends the pull-to-refresh animation.
        handler.sendEmptyMessage(1);
        Logs.logPrint("通知界面-updateNotifications", "updateNotifications");
    }

    /**
     * 无数据时显示无数据提示信息
     */
    private void showNoDataTips() {
        findViewById(R.id.layNoData).setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        // Also writes an empty last message into the notification session when no rows remain.
        setLastNotify();
        Logs.logPrint("通知界面-showNoDataTips", "showNoDataTips");
    }

    /**
     * 删除选中项
     */
    private void deleteNotifications() {
        // This local shadows the field, so the paging count is left untouched while all loaded
        // rows are scanned.
        int totalCount = notifications.size();
        StringBuilder notifyIds = new StringBuilder();
        if (checkedItems == null) {
            checkedItems = new ArrayList<>();
        }
        checkedItems.clear();

        //获取选中的记录的ID
        for (int i = 0; i < totalCount; i++) {
            if (notifications.get(i).isChecked()) {
                checkedItems.add(notifications.get(i));
                notifyIds.append(notifications.get(i).getNotifyId()).append(",");
            }
        }
        if (notifyIds.length() > 0) {
            notifyIds.deleteCharAt(notifyIds.length() - 1);
        }
        // With nothing checked, only a toast is shown and no request is sent.
        if (checkedItems.size() == 0) {
            ToastUtil.showToast("您未选中任何项");
        } else {
            // Sends the ids in bracketed form; the progress dialog is dismissed again in
            // onHandBack or onException.
            notifyRequestManager.deleteLetter(getDeleteNotifyIds());
            showProgress("正在删除...");
            Logs.logPrint("通知界面-deleteNotifications", "deleteNotifications");
        }

    }

    /**
     * 获取要删除的选中Ids
     */
    private String getDeleteNotifyIds() {
        Logs.logPrint("通知界面-getDeleteNotifyIds", "getDeleteNotifyIds");
        // Stays empty when nothing is checked. For checked ids 5 and 9, the result is "[5,9]".
        String res = "";
        if(checkedItems==null||checkedItems.size()==0){
            //nothing
        }else{
            StringBuilder bud=new StringBuilder();
            bud.append("[");
            int size=checkedItems.size();
            for(int i=0;i<size;i++){
                bud.append(checkedItems.get(i).getNotifyId());
                if(i!=size-1){
                    bud.append(",");
                }
            }
            bud.append("]");
            res=bud.toString();
        }
        return res;
    }

    @Override
    public void onHandBack(Object msgObj, int msgId) {
        super.onHandBack(msgObj, msgId);
        switch (msgId) {
            case 8355:
                dismissProgress();
                if (msgObj != null && msgObj instanceof NotificationListResponseBean) {
                    if (pageIndex == 1) {
                        // The count is taken only from page 1, so later pages cannot change it.
                        totalCount = ((NotificationListResponseBean) msgObj).getTotalCount();
                    }
                    updateNotifications(toNotifications(((NotificationListResponseBean) msgObj).getItems()));
                    listView.onRefreshComplete();
                }
                break;
            // On delete success, the exact objects collected in checkedItems are removed;
            // setEditMode(false) then unchecks and clears them, refreshes the adapter, and may
            // reload if the list is now empty.
            case 8356:
                ToastUtil.showToast("已删除");
                dismissProgress();
                notifications.removeAll(checkedItems);

                setEditMode(false);
                // Refreshes the session's last message to match the remaining first row.
                setLastNotify();
                break;
        }
    }

    /**
     * 将响应bean转换为Notification集合
     */
    private List<Notification> toNotifications(List<NotificationListResponseBean.ItemsBean> objects) {
        // Copies each response item field by field, keeping the server's order.
        List<Notification> res = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            Notification notify = new Notification();
            NotificationListResponseBean.ItemsBean item = objects.get(i);
            notify.setTitle(item.getTitle());
            notify.setContent(item.getContent());
            notify.setIsRead(item.getIsRead());
            notify.setNotifyId(item.getId());
            notify.setTime(item.getSendDate());
            notify.setButtonsString(item.getButtonList());
            res.add(notify);
        }
        return res;
    }

    @Override
    public void onException(int msgId, int errorType, String message, String messageDetal) {
        super.onException(msgId, errorType, message, messageDetal);
        // The progress dialog is dismissed for any failing request, not only the two handled ids.
        dismissProgress();
        switch (msgId) {
            case 8355:
                listView.onRefreshComplete();
                ToastUtil.showToast(message == null ? "" : message);
                // The error view replaces the list only when no first page has ever delivered a
                // count.
                if (pageIndex == 1 && totalCount == 0) {
                    reloadTipsView.showError();
                }
                Logs.logPrint("通知界面-onException-MESSAGE_GET_NOTIFY_LIST", "MESSAGE_GET_NOTIFY_LIST");
                break;
            // The rows stay checked and edit mode stays on, so the user can retry the delete.
            case 8356:
                Logs.logW("Notification-info","notifications delete fail !!!!");
                ToastUtil.showToast("操作失败");
                Logs.logPrint("通知界面-onException-MESSAGE_DELETE_NOTIFY", "MESSAGE_DELETE_NOTIFY");
                break;
        }
    }

    /**
     * 设置消息会话最后一条消息记录
     */
    private void setLastNotify() {
        Logs.logPrint("通知界面-setLastNotify", "setLastNotify");
        // Uses the fixed notification session; its last message becomes the title at index 0, or
        // an empty string when the list is empty.
        ChatSession session = ChatSessionManager.getInstance().getFixedSession(MessageContainer.SESSION.FIX_SESSION_NOTI.getSession());
        if (notifications == null || notifications.size() == 0) {
            session.setLastMessage("");
        } else {
            int lastPosition = 0;
            session.setLastMessage(notifications.get(lastPosition).getTitle());
        }

        session.setUnreadNumInCrease(true);
        // Stores the updated session back into ChatSessionManager after setting the
        // unread-increase flag.
        ChatSessionManager.getInstance().putSession(session);
    }


    @Override
    public void finish() {
        Logs.logPrint("通知界面-finish", "finish");
        super.finish();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadNotifications(MODE_REFRESH);
        Logs.logPrint("通知界面-onPullDownToRefresh", "onPullDownToRefresh");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Past the last page, no request is sent; the toast shows and the handler ends the pull-up
        // animation.
        if (pageIndex > totalCount) {
            ToastUtil.showToast(R.string.common_last_page);
            handler.sendEmptyMessage(1);
        } else {
            loadNotifications(MODE_LOAD_MORE);
            Logs.logPrint("通知界面-onPullUpToRefresh", "onPullUpToRefresh");
        }
    }

    @Override
    public void onReload() {
        // Reloads only with a network connection; otherwise the error view stays visible.
        if (Tools.isNetWorkAvailable()) {
            loadNotifications(MODE_REFRESH);
        } else {
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            reloadTipsView.showError();
        }
        Logs.logPrint("通知界面-reloadData", "reloadData");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is taken from the parent's adapter by position, not from notifications by index,
        // so the position matches the adapter the list view actually uses.
        Notification notification = (Notification) parent.getAdapter().getItem(position);
        if (notification == null) {
            return;
        }
        // In edit mode a tap only toggles the check; otherwise the row is marked read (1) locally
        // and opened in NotifyDetailActivity under the extra "object".
        if (editMode) {
            notification.setIsChecked(!notification.isChecked());
            notificationAdapter.notifyDataSetChanged();
        } else {
            notification.setIsRead(1);
            if (notificationAdapter != null) {
                notificationAdapter.notifyDataSetChanged();
            }
            startActivity(new Intent(getApplicationContext(), NotifyDetailActivity.class)
                    .putExtra("object", notification));
        }
    }

    @Override
    public void onClick(View v) {
        // The back button cancels edit mode before it will finish the screen; the right button
        // enters edit mode, or deletes when already editing.
        switch (v.getId()) {
            case R.id.btnBack:
                if (editMode) {
                    setEditMode(false);
                } else {
                    finish();
                }
                break;
            case R.id.right_btn:
                if (editMode) {
                    deleteNotifications();
                } else {
                    setEditMode(true);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same rule: leave edit mode first, then close.
        if (editMode) {
            setEditMode(false);
        } else {
            super.onBackPressed();
        }
        Logs.logPrint("通知界面-onBackPressed", "onBackPressed");
    }

    /**
     * Created when the activity is constructed, so it posts to that thread's looper; every
     * message, whatever its what value, just completes the refresh.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            listView.onRefreshComplete();
            Logs.logPrint("通知界面-handler", "handler");
        }
    };
}
