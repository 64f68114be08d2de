/*
 * Shows the user's blacklist as a letter-grouped list with a search box and a side letter index,
 * and lets an entry be unblocked or opened. On each resume a blacklist query is sent through
 * IMClient. Its success callback, or onHandBack for handler type 8035, replaces userList with the
 * grouped result and rebuilds the screen through refreshList. Typing filters userList and rebuilds
 * the screen with the matches. Adapter events either confirm and send a blacklist-delete request
 * or open the user's profile. A successful delete takes the entry out of the adapter's list and
 * userList, drops its letter header if no members are left, updates FriendCache and sends command
 * 5003.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import EnumDefinition.E_BLACKLIST_SET_TYPE;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.RequestCallback;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.controller.http.AttentionController;
import com.raldefen.onlinefinance.im.controller.listener.ResultCallback;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.adapter.BlackListAdapter;
import com.raldefen.onlinefinance.im.ui.view.MyFriendIndex;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.util.ContactSearchUtils;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.UIUtil;
import com.raldefen.onlinefinance.util.Utils;
import com.belvoria.dialog.CommonDialog;
import com.belvoria.dialog.listener.DialogCallback;
import com.belvoria.dialog.base.CDialogType;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

@ELayout(Layout = R.layout.activity_black_list)
public class BlackListAct extends BelvoRiaBaseActivity implements ResultCallback {

    @EWidget(id = R.id.blackList)
    private ListView blackListView;
    @EWidget(id = R.id.index)
    private MyFriendIndex friendIndex;
    @EWidget(id = R.id.etSearch)
    private EditText searchEdit;
    @EWidget(id = R.id.nodataView)
    private TextView noDataView;
    @EWidget(id = R.id.searchCont)
    private RelativeLayout searchContainer;

    /**
     * Replaced by a new adapter on every refreshList call, so removal code that reads
     * adapter.getUserList() sees whatever list was last shown, which may be a search result.
     */
    private BlackListAdapter adapter;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Full grouped blacklist from the last successful load; search results are computed from it
     * but never stored in it.
     */
    private List<UserInfo> userList;
    private LinearLayout footerView;
    private AttentionController attentionController;
    /**
     * Limits the progress indicator to the first resume; later resumes reload the list without it.
     */
    private boolean firstLoad = true;
    /**
     * Current trimmed search text. After a removal the screen is redrawn with it, so an active
     * filter is kept.
     */
    private String keyword;
    private View popupView;

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        init();
        initPopupWindow();
        // Runs before any data arrives; the null list becomes an empty one, which normally shows
        // the empty-state layout until loadBlackList answers.
        refreshList(null, keyword, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting defers the load to a later main-thread message, so onResume returns before the
        // request is built and sent.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (firstLoad) {
                    showProgress(null);
                }
                loadBlackList();
                firstLoad = false;
            }
        });
    }

    private void init() {
        userList = new ArrayList<UserInfo>();
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.friend_footer_view, null);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Read from the EditText rather than from s and trimmed, so whitespace-only input
                // counts as an empty search.
                keyword = searchEdit.getText().toString().trim();
                if (StringUtil.isEmpty(keyword)) {
                    // Clearing the search restores the full list, but only when there is something
                    // to show; with an empty userList the current screen is left as it is.
                    if (userList != null && userList.size() > 0) {
                        refreshList(userList, keyword, false);
                    }
                } else {
                    // Each keystroke searches the full userList and builds a fresh adapter with
                    // the keyword, marked as a search so an empty result keeps the search box
                    // visible.
                    List<UserInfo> searchResult = ContactSearchUtils.searchKeyword(keyword, userList);
                    refreshList(searchResult, keyword, true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onHandBack(Object object, int handlerType) {
        super.onHandBack(object, handlerType);
        // A null response returns before dismissProgress, so the progress indicator is left as it
        // is for that call.
        if (object == null) {
            return;
        }
        dismissProgress();
        switch (handlerType) {
            case 8035:
                // Handled the same way as loadBlackList's success: the data is passed through
                // Utils.getDataByGroup and shown without a keyword.
                userList = (List<UserInfo>) ((ResponseInfo) object).getData();
                userList = Utils.getDataByGroup(userList);
                refreshList(userList, null, false);
                break;
        }
    }

    //---------------------------------------------------------------------------------------------------------------
    // 功  能：该字母下已无成员时删除其分组
    // =--------------------------------------------------------------------------------------------------------------
    private void removeLetterUser(UserInfo info) {
        // Scans userList for entries sharing the removed user's letter. Any remaining non-group
        // entry keeps the header; otherwise the last group entry found is removed from both lists.
        // Example: "A" holds a header and one member; once that member is removed only the header
        // matches, so it goes too.
        boolean canRemoveGroup = true;
        String letter = info.getLetter();
        // Users without a letter belong to no header, so there is nothing to remove.
        if (StringUtil.isEmpty(letter)) {
            return;
        }
        UserInfo tempInfo = null;
        for (int i = 0; i < userList.size(); i++) {
            UserInfo user = userList.get(i);
            if (letter.equals(user.getLetter())) {
                if (!user.isGroup()) {
                    canRemoveGroup = false;
                } else {
                    tempInfo = user;
                }
            }
        }
        if (canRemoveGroup && tempInfo != null) {
            adapter.getUserList().remove(tempInfo);
            userList.remove(tempInfo);
        }
    }

    //---------------------------------------------------------------------------------------------------------------
    // 功  能：黑名单列表
    // =--------------------------------------------------------------------------------------------------------------
    private void refreshList(List<UserInfo> userList, String keyword, boolean isSearch) {
        // A null list is swapped for an empty one so the adapter, the count and the empty-state
        // branch below all work on a real list.
        if (userList == null) {
            userList = new ArrayList<UserInfo>();
        }
        adapter = new BlackListAdapter(this, userList, this, keyword);

        // The total from Utils.getFriendCount feeds the footer's R.id.count view through
        // UIUtil.updateFootView.
        int totalFriend = Utils.getFriendCount(userList, new int[]{0});
        UIUtil.updateFootView(totalFriend, blackListView, footerView, R.id.count);
        blackListView.setAdapter(adapter);

        // The index is rebound to the same ListView on every refresh because the adapter behind it
        // has just been replaced.
        friendIndex.setListView(blackListView);
        friendIndex.setArrayList(null);
        friendIndex.setCallBack(indexCallback);
        friendIndex.postInvalidate();

        // With no rows, a search keeps the index and search box visible so the keyword can still
        // be edited. Outside a search both are hidden and the "not yet added" text is shown
        // instead.
        if (adapter.getCount() < 1) {
            noDataView.setVisibility(View.VISIBLE);
            if (isSearch) {
                noDataView.setText("没有结果");
                friendIndex.setVisibility(View.VISIBLE);
                searchContainer.setVisibility(View.VISIBLE);
            } else {
                friendIndex.setVisibility(View.GONE);
                searchContainer.setVisibility(View.GONE);
                noDataView.setText("尚未添加黑名单");
            }
            blackListView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            blackListView.setVisibility(View.VISIBLE);
            friendIndex.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While the index is touched, the selected letter is shown in a centred overlay added through
     * WindowManager, and the overlay is removed on release. Adding a view that is already
     * attached, or removing one that is not, throws; both cases are swallowed.
     */
    MyFriendIndex.IndexCallback indexCallback = new MyFriendIndex.IndexCallback() {
        @Override
        public void onTouchReleased() {
            try {
                windowManager.removeView(popupView);
            } catch (Exception e) {
            }
        }

        @Override
        public void onLetterSelected(String letter) {
            ((TextView) popupView.findViewById(R.id.textView)).setText(letter);
            try {
                windowManager.addView(popupView, layoutParams);
            } catch (Exception ex) {
            }
        }
    };

    private void initPopupWindow() {
        // Inflated once and reused for every letter shown; only its text changes.
        popupView = getLayoutInflater().inflate(R.layout.im_index_middle_view, null);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // The overlay neither takes touches nor focus, so finger movement keeps reaching the index
        // underneath. Its size is a fixed 200 by 200 pixels, centred.
        layoutParams.flags
                = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = 200;
        layoutParams.height = 200;
        layoutParams.format = PixelFormat.RGBA_8888;
    }

    @Override
    public void onException(int handlerType, int errorCode, String errorMessage) {
        // Only type 8035 gets a toast; other failures just dismiss the progress indicator.
        super.onException(handlerType, errorCode, errorMessage);
        dismissProgress();
        switch (handlerType) {
            case 8035:
                showToast("黑名单获取失败");
                break;
        }
    }

    //---------------------------------------------------------------------------------------------------------------
    // 功  能：获取黑名单列表
    // =--------------------------------------------------------------------------------------------------------------
    private void loadBlackList() {
        // The list arrives through the RequestCallback rather than onHandBack. Progress is
        // dismissed only after the list has been redrawn.
        IMessage message = IMRequestBuilder.buildQueryBlackListMessage(new RequestCallback() {
            @Override
            public void successFul(Object object) {
                userList = (List<UserInfo>) object;
                userList = Utils.getDataByGroup(userList);
                refreshList(userList, null, false);
                dismissProgress();
            }

            @Override
            public void fail(int errorCode, String procedure, String errorDesc) {
                showToast(errorDesc);
                dismissProgress();
            }
        });
        IMClient.getInstance().sendMessage(message);
    }

    @Override
    public void onEvent(int opt, Object data) {
        // Tracked for every adapter event before opt is checked, whichever branch runs.
        recordPointing(R.string.pd_click_mscp_contact_clear);
        // opt 0 asks for confirmation before unblocking; opt 1 opens the user's profile. Other
        // values do nothing beyond tracking.
        if (opt == 0) {
            if (attentionController == null) {
                attentionController = new AttentionController(mediatorName);
            }
            final UserInfo user = (UserInfo) data;
            CommonDialog.create(this, CDialogType.C_TYPE_TEXT).
                    setDialogWidth(getResources().getDimensionPixelSize(R.dimen.dip300)).
                    setListener(new DialogCallback() {
                        @Override
                        public boolean okBtnClick(CommonDialog mDialog) {
                            // Progress and the delete request start only after OK is pressed;
                            // cancelling sends nothing.
                            showProgress(null);
                            removeFromBlackList(user.getmId(), user);
                            return super.okBtnClick(mDialog);
                        }
                    }).showWithText(null, "您确定将" + user.getNickName() + "解除黑名单吗？", "确定", "取消");
        } else if (opt == 1) {
            openUserInfo((UserInfo) data);
        }
    }

    //---------------------------------------------------------------------------------------------------------------
    // 功  能：接口调用：将好友移出黑名单
    // =--------------------------------------------------------------------------------------------------------------
    private void removeFromBlackList(int mid, UserInfo user) {
        // Sends a delete-type blacklist request for mid. The callback acts on the UserInfo it
        // receives, not on the user passed in here.
        IMessage message = IMRequestBuilder.buildBlacklistSetMessage(mid, E_BLACKLIST_SET_TYPE.TYPE_SET_BLACKLIST_DEL, new RequestCallback() {
            @Override
            public void successFul(Object object) {
                dismissProgress();
                UserInfo user = (UserInfo) object;
                // Removal uses UserInfo's own equality on both lists, then checks the letter
                // header so the removed member no longer counts.
                if (adapter != null && user != null) {
                    adapter.getUserList().remove(user);
                    userList.remove(user);
                    removeLetterUser(user);
                    FriendCache.getInstance().removeBackList(user.getmId());

                    // Command 5003 is sent once per successful removal, after the cache is
                    // updated.
                    ICommand command = new ICommand(5003);
                    sendCommand(command);
                }
                // Redraws from the adapter's list with the current keyword. isSearch follows the
                // keyword, so emptying the list shows the not-yet-added message only without a search.
                refreshList(adapter.getUserList(), keyword, !StringUtil.isEmpty(keyword));
            }

            @Override
            public void fail(int errorCode, String procedure, String errorDesc) {
                dismissProgress();
                showToast(errorDesc);
            }
        });
        // The user travels with the request as carry data.
        message.setCarryData(user);
        IMClient.getInstance().sendMessage(message);
    }

    //---------------------------------------------------------------------------------------------------------------
    // 功  能：查看好友的信息
    // =--------------------------------------------------------------------------------------------------------------
    private void openUserInfo(UserInfo user) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        // The profile screen receives only the user's id, under the key "mid".
        intent.putExtra("mid", user.getmId());
        startActivity(intent);
    }

    @Override
    protected String getPointingPageNo() {
        return getString(R.string.pd_page_mine_settingt_contact);
    }

    /**
     * 记录埋点
     */
    private void recordPointing(int controlNumber) {
        // Events are filed under this page's category and page number, with an empty second field
        // and a value of 0.
        OnLineApplication.getPointingControl().trackEvent(getString(R.string.pd_category_4_5_4_new), "",
                getString(controlNumber), getString(R.string.pd_page_mine_settingt_contact), 0);
    }
}
