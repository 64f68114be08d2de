/*
 * Shows a paged list of notices with pull-down refresh and pull-up load-more, and opens a notice's
 * detail when a row is tapped. onReload puts up the loading view, replays the cached first page
 * from shared preferences if there is one, and then requests page 1. Each reply of type 18005 goes
 * through onHandBack, which caches page 1, appends later pages to noticeList and switches between
 * the empty, reload and list views. currentPage is shared by the pull handlers and the reply
 * handlers: pulls set or advance it before a request, and null replies, failures and pages past
 * the end step it back. When a page-1 request fails, onException falls back to the cached page.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean_cg.operate.NoticeListBean;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.controller_cg.HomeController;
import com.raldefen.onlinefinance.ui.adapter.BelvoriaNoticeAdapter;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.BelvoriaNoticeReadHelper;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

@ELayout(Layout = R.layout.activity_belvoria_notice_list)
public class BelvoriaNoticeListActivity extends BelvoRiaBaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, ReloadTipsView.OnReloadListener {

    public static final int REQUEST_CODE = 1001;

    @EWidget(id = R.id.linearlayout_notice_empty)
    private View emptyView;
    @EWidget(id = R.id.listview)
    private PullToRefreshListView listView;
    @EWidget(id = R.id.reloadview)
    private ReloadTipsView reloadView;

    private BelvoriaNoticeAdapter adapter;
    private Handler mHandler;

    private HomeController noticeController;

    /**
     * Number of notices asked for per request; requestPage sends it with every page number.
     */
    private final int pageSize = 10;
    /**
     * 1-based page of the latest request. Pull-down resets it to 1 and pull-up increments it
     * before sending. It is decremented again when that request brings no new page.
     */
    private int currentPage = 1;

    /**
     * Notices gathered across all loaded pages; it is handed to the adapter after each reply and
     * emptied only when page 1 arrives.
     */
    private List<NoticeListBean.NoticeBean> noticeList = new ArrayList<>();

    private boolean canLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onReload runs, because onReload ends in requestPage, which uses this
        // controller.
        noticeController = new HomeController(mediatorName);
        // Created before onReload because replaying the cached page through onHandBack can post
        // onRefreshComplete on this handler.
        mHandler = new Handler();
        // Must run before onReload, since replaying the cache calls adapter.setData.
        initView();
        onReload();
    }

    private void initView() {
        adapter = new BelvoriaNoticeAdapter(this);
        listView.setAdapter(adapter);

        reloadView.setOnReloadDataListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onHandBack(Object responseObj, int type) {
        super.onHandBack(responseObj, type);
        switch (type) {
            case 18005:
                final NoticeListBean noticeListBean = (NoticeListBean) responseObj;
                // 首先判断是否是空
                if (noticeListBean == null) {
                    // A failed load-more undoes its increment: a pull-up that asked for page 3
                    // goes back to 2, so the next pull-up asks for page 3 again.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    // The error state is shown only while the loading view is still visible, that
                    // is, before any list has been displayed.
                    if (reloadView.getVisibility() == View.VISIBLE) {
                        reloadView.showError();
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 100);
                    return;
                }
                // Only page 1 is cached, and each page-1 reply overwrites the previous entry. A
                // cached replay passes through here too and is saved back unchanged.
                if (currentPage == 1) {
                    noticeList.clear();
                    // 缓存数据
                    String cacheKey = ServerConfig.getActivityUrl() + R.string.act_get_msg_list;
                    AdvancedSP.getInstance().saveStringPref(cacheKey, JSON.toJSONString(noticeListBean));
                }

                // Re-enables both pull directions every time a non-null reply is shown.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A total count of zero or less hides both the list and the loading view,
                        // leaving only the empty view.
                        if (noticeListBean.getTotalCount() <= 0) {// 等于０就显示空的页面
                            emptyView.setVisibility(View.VISIBLE);
                            reloadView.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            reloadView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.onRefreshComplete();
                                }
                            }, 500);

                            // Page 1 replaces the list, so the fresh page-1 reply overwrites what
                            // the cached replay showed. Later pages append, so page 2's items
                            // follow page 1's.
                            if (currentPage == 1) {
                                noticeList.clear();
                                noticeList.addAll(noticeListBean.getMessageList());
                                adapter.setData(noticeList);
                            } else {
                                noticeList.addAll(noticeListBean.getMessageList());
                                adapter.setData(noticeList);
                            }

                            // currentPage is advanced before the request. With 3 pages, the
                            // pull-up asking for page 4 shows this toast. currentPage is then
                            // stepped back, so a later pull-up asks for page 4 again.
                            if (currentPage > noticeListBean.getTotalPage()) {
                                currentPage--;
                                showToast("已经是最后一页了");
                            }
                        }
                    }
                });
                break;
        }

    }

    @Override
    public void onException(int type, int statusCode, String errorCode, String errorMsg) {
        super.onException(type, statusCode, errorCode, errorMsg);
        switch (type) {
            case 18005:
                // For a page-1 request the cached response is replayed as if it were fresh; a
                // failed pull-up steps the page back and ends the pull.
                String cacheKey = ServerConfig.getActivityUrl() + R.string.act_get_msg_list;
                String cacheStringResult = AdvancedSP.getInstance().loadStringPref(cacheKey, "");
                // Checked before the cache, so a failed page-2 request never replays the cached
                // first page; it only steps back and ends the pull.
                if (currentPage > 1) {
                    currentPage--;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 500);
                } else if (StringUtil.notEmpty(cacheStringResult)) {
                    NoticeListBean noticeListBean = JSON.parseObject(cacheStringResult, NoticeListBean.class);
                    // Runs the cached page through the normal reply path with currentPage still at
                    // 1, so it replaces the list exactly as a fresh page 1 would.
                    onHandBack(noticeListBean, type);
                } else {
                    // With no reply and no cache, a visible loading view turns into the error
                    // state, whose reload callback leads back to onReload.
                    if (reloadView.getVisibility() == View.VISIBLE) {
                        reloadView.showError();
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.onRefreshComplete();
                            }
                        }, 500);
                    }
                }
                break;
        }
    }

    @Override
    public void onReload() {
        // Resets to the loading state, hiding the list, before any data is known.
        reloadView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        reloadView.showLoading();
        // 取出缓存数据
        String cacheKey = ServerConfig.getActivityUrl() + R.string.act_get_msg_list;
        String cacheStringResult = AdvancedSP.getInstance().loadStringPref(cacheKey, "");
        // The cached page is shown right away so the screen has content while page 1 loads; the
        // request below is sent whether or not a cache existed.
        if (StringUtil.notEmpty(cacheStringResult)) {
            NoticeListBean noticeListBean = JSON.parseObject(cacheStringResult, NoticeListBean.class);
            onHandBack(noticeListBean, 18005);
        }

        requestPage(1);
    }

    /**
     * The parameter shadows the field; the pull handlers update the field first and then pass it
     * in.
     */
    public void requestPage(int currentPage) {
        noticeController.queryNoticeList(currentPage, pageSize);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 刷新
        if (Tools.isNetWorkAvailable()) {
            // A refresh always restarts from page 1, so the page-1 reply clears the accumulated
            // list.
            currentPage = 1;
            requestPage(currentPage);
        } else {
            // Without network the page number is left alone and only the pull indicator is closed.
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 500);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 加载
        if (Tools.isNetWorkAvailable()) {
            // Advanced before the request; onHandBack or onException steps it back if that page
            // brings nothing new.
            currentPage++;
            requestPage(currentPage);
        } else {
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 500);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row comes from the AdapterView rather than from noticeList; a null item is ignored.
        NoticeListBean.NoticeBean item = (NoticeListBean.NoticeBean) parent.getItemAtPosition(position);
        if (item != null) {
            BelvoriaNoticeReadHelper.getInstace().readNoticeDetail(this, item);
        }
    }
}
