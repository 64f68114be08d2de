/*
 * Lets the user pick a location to attach to a circle post, or choose to show none. The inherited
 * location and search machinery supplies the city through onLocationSuccess and pages of search
 * results through onPoiSearchResult. Results fill one list shared with the adapter: a fixed "no
 * position" row first, then the city row, then the results. Typing starts a debounced keyword
 * search, and pulling up asks for the next page. Tapping any row returns the city and the chosen
 * entry to the caller.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BaseLocationActivity;
import com.raldefen.onlinefinance.bean.MyLocationPoiSearchInfo;
import com.raldefen.onlinefinance.im.ui.adapter.circle.CircleSelectedPositionAdapter;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

@ELayout(Layout = R.layout.activity_circle_selected_position)
public class CirclePostionActivity extends BaseLocationActivity implements TextWatcher, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * What-code of the message that SearchDelayThread posts once the typing delay has passed.
     * onTextChanged removes pending ones when the keyword becomes empty.
     */
    public static final int MSG_SEARCH = 1;
    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;
    @EWidget(id = R.id.circle_location_list)
    private PullToRefreshListView listView;
    @EWidget(id = R.id.keyWord)
    private EditText mEditText;
    private CircleSelectedPositionAdapter adapter;
    /**
     * Set by onLocationSuccess and null until then. It becomes the second row of a first page and
     * is returned with every selection.
     */
    private String city;
    /**
     * Created once in loadData and handed to the adapter. After that it is only cleared and
     * refilled in place, so notifyDataSetChanged is enough to redraw it.
     */
    private List<MyLocationPoiSearchInfo> poiList;
    /**
     * Time of the latest text change. A SearchDelayThread fires only if its own stamp still equals
     * this value when it wakes up.
     */
    private long lastQueryTime;
    /**
     * Created on the thread that builds the activity, so searches posted from delay threads run on
     * the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SEARCH) {
                searchWithKeyword(msg.obj.toString());
            }
        }
    };
    private String keyWord;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        initViews();
        bindListeners();
        // Runs last because it needs the views already set up, and it creates poiList before any
        // search result can arrive.
        loadData();
    }

    @Override
    protected void setBackText() {
        // Turns the back button into a plain "cancel" text button by removing its icons.
        mTitleView.getBackBtn().setText(getString(R.string.common_cancel));
        mTitleView.getBackBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void loadData() {
        setShowLocationProgress(true);
        adapter = new CircleSelectedPositionAdapter(this);
        poiList = new ArrayList<MyLocationPoiSearchInfo>();
        // Gives the list its placeholder row before any search has returned.
        addNoPositionItem();
        adapter.setPositions(poiList);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        mEditText.addTextChangedListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    private void initViews() {
        listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
    }

    @Override
    protected void onLocationSuccess(String city, double latitude, double longitude, float radius) {
        this.city = city;
        // Keeps a progress indicator on screen until onPoiSearchResult dismisses it.
        showProgress(null);
    }

    @Override
    protected void onPoiSearchResult(List<MyLocationPoiSearchInfo> poiResults, int pageNum) {
        super.onPoiSearchResult(poiResults, pageNum);
        dismissProgress();
        listView.onRefreshComplete();
        // With no results, only the first page resets the list, down to the single "no position"
        // row. An empty later page leaves the loaded rows as they are.
        if (poiResults == null || poiResults.size() <= 0) {
            if (pageNum == 0) {
                ToastUtil.showToast("无搜索结果");
                addNoPositionItem();
            }
        } else {
            // A non-empty first page rebuilds the list: the placeholder first, then the city row
            // if the city is known, then the results. Later pages only append.
            if (pageNum == 0) {
                addNoPositionItem();
                if (!TextUtils.isEmpty(city)) {
                    MyLocationPoiSearchInfo info = new MyLocationPoiSearchInfo();
                    info.setTitle(city);
                    poiList.add(info);
                }
            }
            poiList.addAll(poiResults);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        keyWord = charSequence.toString().trim();
        // An empty keyword searches at once. Updating lastQueryTime here also makes any delay
        // thread that is still sleeping find a mismatch and drop its search.
        if ("".equals(keyWord)) {
            lastQueryTime = System.currentTimeMillis();
            mHandler.removeMessages(MSG_SEARCH);
            searchWithKeyword("");
        } else {
            // Each keystroke starts its own delay thread stamped with this time. Only the thread
            // for the last change made within the delay goes on to search.
            lastQueryTime = System.currentTimeMillis();
            new SearchDelayThread(lastQueryTime, keyWord).start();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private void searchWithKeyword(String s) {
        // Resetting to page 0 makes onPoiSearchResult treat the answer as a fresh list, not an
        // appended page.
        setCurrentPage(0);
        setKeyWord(s);
        doSearchQuery();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row is read through the view's own adapter. The placeholder row comes back as an
        // entry with only a title set.
        MyLocationPoiSearchInfo info = (MyLocationPoiSearchInfo) adapterView.getAdapter().getItem(position);
        Intent intent = new Intent();
        intent.putExtra("city", city);
        intent.putExtra("data", info);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Clears the shared list in place and leaves only the "no position" entry. Every first-page
     * result starts from this state.
     */
    public void addNoPositionItem() {
        poiList.clear();
        MyLocationPoiSearchInfo info = new MyLocationPoiSearchInfo();
        info.setTitle("不显示位置");
        poiList.add(info);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up asks the inherited search for the next page, and onPoiSearchResult appends it.
        nextSearch();
    }

    /**
     * Debounce worker that waits off the UI thread and then hands the keyword to mHandler.
     */
    class SearchDelayThread extends Thread {
        long timestamp;
        String keyWord;

        public SearchDelayThread(long timestamp, String keyWord) {
            this.timestamp = timestamp;
            this.keyWord = keyWord;
        }

        @Override
        public void run() {
            try {
                // Example: changes at t=0 ms and t=1000 ms. The first thread wakes at 3000 ms,
                // sees lastQueryTime=1000 instead of 0, and sends nothing. The second wakes at
                // 4000 ms and sends its keyword.
                Thread.sleep(3000);
                if (timestamp == lastQueryTime) {
                    Message message = Message.obtain();
                    message.obj = keyWord;
                    message.what = MSG_SEARCH;
                    mHandler.sendMessage(message);
                }
            } catch (InterruptedException e) {
            }
        }
    }
}
