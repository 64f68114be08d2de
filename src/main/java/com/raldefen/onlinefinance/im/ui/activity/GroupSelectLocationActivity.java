/*
 * Searches points of interest by keyword and returns the chosen one, with the current city, to the
 * caller. Each text change starts a background thread that waits 2.5 seconds and goes on only if
 * no newer change has happened. It then posts the keyword to a main-thread handler that runs a
 * page-0 search, while an emptied box searches at once. Results arrive in onPoiSearchResult and
 * are dropped if the box no longer matches the searched keyword. Page 0 replaces the list, and
 * later pages, requested by scrolling to the bottom, are appended.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BaseLocationActivity;
import com.raldefen.onlinefinance.bean.MyLocationPoiSearchInfo;
import com.raldefen.onlinefinance.im.ui.adapter.LocationSearchAdapter;
import com.raldefen.onlinefinance.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectLocationActivity extends BaseLocationActivity implements TextWatcher, OnScrollListener {
    /**
     * keyWord holds the latest accepted search keyword and is compared with the box text when
     * results arrive. city is set by onLocationSuccess, returned with the selection, and stays
     * null until a location arrives.
     */
    private String keyWord = "", city;
    private EditText keyWordEdit;
    private ListView resultList;
    private LocationSearchAdapter resultAdapter;
    /**
     * Start time of the newest text change; a SearchThread searches only if its own time still
     * equals this.
     */
    private long lastSearchTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowLocationProgress(true);
        setContentView(R.layout.message_group_location);
        initViews();
        initData();
    }

    private void initViews() {
        keyWordEdit = (EditText) findViewById(R.id.keyWord);
        resultList = (ListView) findViewById(R.id.group_location_list);
        keyWordEdit.addTextChangedListener(this);
        resultAdapter = new LocationSearchAdapter(this, new ArrayList<MyLocationPoiSearchInfo>());
        resultList.setAdapter(resultAdapter);
    }

    private void initData() {
        resultList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The result carries the city under "city" and the chosen point under "data".
                MyLocationPoiSearchInfo info = (MyLocationPoiSearchInfo) resultAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("city", city);
                intent.putExtra("data", info);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        resultList.setOnScrollListener(this);
    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String keyWord = s.toString().trim();
        // Clearing the box stores the empty keyword and searches immediately, skipping the delay.
        if ("".equals(keyWord)) {
            this.keyWord = keyWord;
            searchWithKeyWord("");
        } else {
            // 延迟搜索，只执行最后一次输入
            lastSearchTime = System.currentTimeMillis();
            // Example: typing "a" at 0 ms and "ab" at 1000 ms starts two threads. At 2500 ms the
            // first finds its time is not 1000 and stops; at 3500 ms the second sends "ab".
            new SearchThread(lastSearchTime, keyWord).start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // The next page loads only when scrolling stops with the last row visible; the
            // progress shown here is dismissed when results arrive.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                nextSearch();
                showProgress(null);
            }
        }
    }

    @Override
    protected void onPoiSearchResult(List<MyLocationPoiSearchInfo> infos, int page) {
        dismissProgress();
        // 如果搜索的不是最新的关键字，不做处理
        if (!keyWordEdit.getText().toString().trim().equals(keyWord)) {
            return;
        }
        if (infos != null && infos.size() > 0) {
            // Page 0 is a fresh search and replaces the list; any other page appends.
            if (page == 0) {
                resultAdapter.getLocations().clear();
            }
            resultAdapter.getLocations().addAll(infos);
        } else {
            // An empty first page clears the list and shows "无搜索结果"; an empty later page leaves
            // the list as it is.
            if (page == 0) {
                ToastUtil.showToast("无搜索结果");
                resultAdapter.getLocations().clear();
            }
        }
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onLocationSuccess(String city, double latitude, double longitude, float radius) {
        this.city = city;
        showProgress(null);
    }

    private void searchWithKeyWord(String keyWord) {
        // Resetting to page 0 makes the next result replace the list instead of appending to it.
        setCurrentPage(0);
        setKeyWord(keyWord);
        doSearchQuery();
    }

    class SearchThread extends Thread {
        long requestTime;
        String keyWord;

        public SearchThread(long requestTime, String keyWord) {
            this.requestTime = requestTime;
            this.keyWord = keyWord;
        }


        @Override
        public void run() {
            try {
                // The wait happens on this background thread, not the UI thread; an interrupt ends
                // the thread without searching.
                Thread.sleep(2500);
                if (requestTime == lastSearchTime) {
                    Message msg = handler.obtainMessage();
                    msg.obj = keyWord;
                    // The keyword goes through the handler, so the search itself starts on the
                    // handler's main-thread looper.
                    msg.sendToTarget();
                    // Set after posting, from this background thread; onPoiSearchResult uses it to
                    // accept only this keyword's results.
                    GroupSelectLocationActivity.this.keyWord = keyWord;
                }
            } catch (InterruptedException e) {

            }
        }
    }

    /**
     * Created during activity construction without a Looper argument, so it is tied to the main
     * thread's looper and handleMessage runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String keyWord = (String) msg.obj;
            searchWithKeyWord(keyWord);
        }
    };
}
