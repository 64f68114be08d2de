/*
 * Shows the stored circle comment and reply messages in pages of 20 read from CircleMsgCache.
 * Reads run on a worker thread, and mHandler applies each page on the UI thread while working out
 * the total page count and the empty-state view. onResume always reloads the first page, and
 * pull-up appends the next page until the last one. Pushed commands either add a new comment at
 * the top or close the screen. A confirmation dialog wipes both the cache and the list.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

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
import com.raldefen.onlinefinance.im.controller.cache.CircleMsgCache;
import com.raldefen.onlinefinance.im.model.circle.CircleCommentMsg;
import com.raldefen.onlinefinance.im.model.circle.new30.Blog;
import com.raldefen.onlinefinance.im.ui.adapter.circle.CircleReplyAdapter;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.belvoria.util.log.Logs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ELayout(Layout = R.layout.activity_circle_reply_message)
public class CircleReplyMessageActivity extends BelvoRiaBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * The refresh code replaces the list contents. The load-more code appends to them.
     */
    private static final int MSG_REFRESH = 1;

    private static final int MSG_LOAD_MORE = 2;
    /**
     * Bundle key under which the displayed comments are saved and restored.
     */
    public static final String SAVE_COMMENT_LIST_KEY = "save_circleCommentmsg";
    @EWidget(id = R.id.circle_replyMessage)
    private PullToRefreshListView listView;

    /**
     * Empty-state layout, shown whenever there are no pages or the list has been cleared.
     */
    @EWidget(id = R.id.layout_noData)
    private View view;

    private CircleReplyAdapter adapter;

    private List<CircleCommentMsg> commentList;

    @EWidget(id = R.id.right_btn, parentId = R.id.titleView)
    private Button clearButton;//清空按钮

    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;

    /**
     * 当前页
     */
    private int currentPage = 1;
    /**
     * 总页数
     */
    private int totalPages = 0;

    private DialogUtil.OnNewConfirmListener confirmListener = new DialogUtil.OnNewConfirmListener() {
        @Override
        public void confirm(String s) {
            // Clears the cache first and then the in-memory list, so a later reload does not bring
            // the comments back.
            CircleMsgCache.getInstance().clearAllCommentMsg(CircleReplyMessageActivity.this);
            if (commentList != null) {
                commentList.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            view.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
        }

        public void cancel() {
        }

        public void dismissed() {
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
            List<CircleCommentMsg> datas;
            if (msg.obj == null) {
                datas = null;
            } else {
                datas = (List<CircleCommentMsg>) msg.obj;
            }
            // Page count from the cached total at 20 per page, rounded up. Examples: 45 gives 2 +
            // 1 = 3 pages, 40 gives exactly 2, and 0 gives 0, which shows the empty view and hides
            // the clear button.
            int size = CircleMsgCache.getInstance().readCommentMsg(OnLineApplication.getContext());
            totalPages = size % 20 == 0 ?
                    size / 20 : (size / 20 + 1);
            if (totalPages == 0) {
                view.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.GONE);
                clearButton.setVisibility(View.VISIBLE);
            }
            // A null page changes only the empty-state view. The list and the refresh indicator
            // stay as they were.
            if (datas != null) {
                if (adapter != null) {
                    switch (msg.what) {
                        case MSG_REFRESH:
                            // A refresh replaces the old rows. Load-more falls through and
                            // appends.
                            commentList.clear();
                            break;
                    }
                    if (datas != null && commentList != null) {
                        commentList.addAll(datas);
                        adapter.notifyDataSetChanged();
                    }
                    // Ends the pull-up spinner once the page has been applied.
                    listView.onRefreshComplete();
                }
            }
        }
    };

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        setupViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page every time the screen comes back to the front, so comments
        // cached while it was away appear.
        showProgress(null);
        loadComments(MSG_REFRESH);
    }

    /**
     * 加载评论列表
     */
    private void loadComments(final int what) {
        // A refresh restarts at page 1. Load-more relies on onPullUpToRefresh having already
        // advanced currentPage.
        if (MSG_REFRESH == what) {
            currentPage = 1;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // currentPage is read when the thread runs. Example: page 3 reads 20 items
                // starting at offset 40.
                List<CircleCommentMsg> datas = CircleMsgCache.
                        getInstance().readCommentList(OnLineApplication.getContext(),
                                (currentPage - 1) * 20, 20);
                Message msg = Message.obtain();
                msg.what = what;
                msg.obj = datas;
                // Sends the result back to the UI thread together with the refresh or load-more
                // code.
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
        clearButton.setOnClickListener(this);
        listView.setOnRefreshListener(this);
    }

    private void setupViews() {
        listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        clearButton.setVisibility(View.VISIBLE);
        clearButton.setText("清空");
        // The same list instance is given to the adapter and is only changed in place afterwards.
        commentList = new ArrayList<>();
        adapter = new CircleReplyAdapter(this, commentList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getApplicationContext(), CircleDetailActivity.class);
        Bundle bundle = new Bundle();
        // The row position is shifted down by one before the adapter lookup.
        CircleCommentMsg msg = (CircleCommentMsg) adapter.getItem(position - 1);
        Blog blog = new Blog();
        // Only the author and message ids are copied. "key_need_request" tells the detail screen
        // to fetch the rest.
        if (msg != null) {
            blog.setAuthorImid(msg.userId);
            blog.setAuthorAvatar(msg.userAvatar);
            blog.setAuthorNick(msg.userNick);
            blog.setMsgId(msg.talkId);
            blog.setMsgType(msg.talkType.getNumber());
        }
        bundle.putSerializable("object", blog);
        bundle.putBoolean("key_need_request", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 获取下一页的数据
        if (currentPage < totalPages) {
            currentPage++;
            loadComments(MSG_LOAD_MORE);
        } else {
            // Posted so the refresh completes after this callback returns. Pull in both directions
            // is then switched off.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    // 不再执行下拉到刷新、上拉到刷新
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            });
            showToast("已经是最后一页");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_btn:
                // Clearing happens only in confirmListener, after the user confirms in the dialog.
                DialogUtil.showTwoButtonDialog(this, null, "你确定要清空消息吗?",
                        "取消", "确定", confirmListener);
                break;
        }
    }

    @Override
    public int[] registerReceiveCmdId() {
        // Command ids this screen subscribes to. onHandCommand handles each of them.
        return new int[]{
                5020,
                5024
        };
    }

    @Override
    public void onHandCommand(int cmdId, Object data) {
        super.onHandCommand(cmdId, data);
        switch (cmdId) {
            case 5024:
                // Command 5024 closes the screen.
                finish();
                break;
            default:
                // Any other subscribed command carries a CircleCommentMsg, which is added at the
                // top of the list.
                CircleCommentMsg msg = (CircleCommentMsg) data;
                if (msg != null) {
                    if (commentList != null) {
                        if (adapter != null) {
                            commentList.add(0, msg);
                            adapter.notifyDataSetChanged();
                            Logs.v("你我圈新的相关评论推送", "你我圈新的相关评论推送");
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // commentList is the ArrayList created in setupViews, so the cast to Serializable holds.
        outState.putSerializable(SAVE_COMMENT_LIST_KEY, (Serializable) commentList);
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Fills the existing list in place so the adapter keeps its reference. onResume runs after
        // this, and its refresh replaces these rows once the cache read finishes.
        List<CircleCommentMsg> restored = (List<CircleCommentMsg>) savedInstanceState.getSerializable(SAVE_COMMENT_LIST_KEY);
        if (restored != null && commentList != null) {
            commentList.clear();
            commentList.addAll(restored);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
