/*
 * Lets the user pick a place on an AMap 2D map and send it with a map snapshot. The place can come
 * from the device location, a drag of the map, or a delayed keyword search whose results page into
 * the list. selectedPoi is the shared choice: location results, list taps and the first search
 * result set it, while typing and map drags clear it. A list tap recenters the map, then 200 ms
 * later requests a screenshot. onMapScreenShot draws a marker in its center, saves it as a PNG and
 * calls setResultData, which sends the place as a command and finishes.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BaseLocationActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.MyLocationPoiSearchInfo;
import com.raldefen.onlinefinance.im.ui.adapter.LocationPoiAdapter;
import com.raldefen.onlinefinance.location.bean.LocationInfo;
import com.raldefen.onlinefinance.util.BitmapUtil;
import com.raldefen.onlinefinance.util.FileUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.UIUtil;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.util.log.Logs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChattingLocationSendActivity extends BaseLocationActivity implements
        TextWatcher, OnScrollListener, AMap.OnCameraChangeListener,
        AMap.OnMapScreenShotListener, AMap.OnMapTouchListener, LocationSource {
    /**
     * setResultData sends response code 5040 only for TYPE_SEND; any other value, including
     * TYPE_NONE, gives 5010.
     */
    public final static int TYPE_SEND = 1;
    public static final int TYPE_NONE = -1;
    private InputMethodManager inputMethodManager;
    private EditText searchEdit;
    private ListView listView;
    private MapView mapView;
    private AMap aMap;
    private List<MyLocationPoiSearchInfo> poiList;
    private LocationPoiAdapter poiAdapter;
    private MyLocationPoiSearchInfo selectedPoi;
    /**
     * Stamp of the latest text change; each SearchDelayThread compares its own stamp with it from
     * a background thread to drop stale searches.
     */
    private long lastInputTime;
    /**
     * Passed to LocationPoiAdapter and keyed by list position; it is always cleared before one
     * entry is put, so at most one row is marked.
     */
    private Map<Integer, Integer> selectionMap = new HashMap<Integer, Integer>();
    /**
     * listTopOffset and firstVisibleItem are captured while scrolling so setSelectionFromTop can
     * restore the scroll position after a later page is appended.
     */
    private int listTopOffset;
    private int firstVisibleItem;
    /**
     * Starts true, so the first camera settle at the initial zoom counts as a drag and triggers a
     * nearby search.
     */
    private boolean mapTouched = true;
    private int sourceType = TYPE_NONE;
    /**
     * Last known zoom; onCameraChangeFinish uses a change in it to tell zoom gestures from pans.
     */
    private float zoom = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting_location_send);
        // Saved state wins over intent extras; with neither, sourceType stays TYPE_NONE.
        if (savedInstanceState != null) {
            sourceType = savedInstanceState.getInt("type", TYPE_NONE);
        } else if (getIntent().getExtras() != null) {
            sourceType = getIntent().getExtras().getInt("type", TYPE_NONE);
        }
        mapView = (MapView) findViewById(R.id.map);
        // The MapView gets each lifecycle call forwarded here and in onResume, onPause,
        // onSaveInstanceState and onDestroy, as the AMap MapView requires.
        mapView.onCreate(savedInstanceState);
        initView();
        initMap();
        initListeners();
        setShowLocationProgress(true);
        setShowPoiSearchProgress(true);
        inputMethodManager = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        if (savedInstanceState != null) {
            sourceType = savedInstanceState.getInt("type", TYPE_NONE);
        }
    }

    private void initView() {
        searchEdit = (EditText) findViewById(R.id.keyWord);
        listView = (ListView) findViewById(R.id.listview_location);
        poiList = new ArrayList<MyLocationPoiSearchInfo>();
        setLoadingState(true, false);
    }

    /**
     * isLoading shows or hides the overlay; isFailed switches between the loading text and a "load
     * failed" text whose "重新加载" link resets to loading and restarts location.
     */
    private void setLoadingState(boolean isLoading, boolean isFailed) {
        final View reLoadView = findViewById(R.id.reLoadView);
        final TextView loadText = (TextView) findViewById(R.id.tvLoad);
        reLoadView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (isFailed) {
            UIUtil.setRoundDrawable(loadText, 0, R.drawable.icon_send_failure, 0, 0);
            UIUtil.doTextViewClickEvent(loadText, "加载失败\n点击重新加载", "重新加载", getColorByResId(R.color.color_13ABE8), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   setLoadingState(true, false);
                   startLocation();
                }
            });
        } else {
            loadText.setText("玩命加载中，\n稍安勿躁...");
            UIUtil.setRoundDrawable(loadText, 0, R.drawable.xsearch_msg_pull_arrow_down, 0, 0);
        }
    }

    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // With this activity as location source, enabling my-location makes AMap call activate(),
        // which starts location.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        // 不显示默认放大缩小的按钮。
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapTouchListener(this);
        // Starts at the same value as the zoom field, so onCameraChangeFinish does not treat it as
        // a zoom change.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    private void initListeners() {
        searchEdit.addTextChangedListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Skips taps while the list is empty.
                if (poiList != null && poiList.size() > 0) {
                    selectedPoi = poiList.get(position);
                    selectionMap.clear();
                    // The tapped row becomes the only marked one.
                    selectionMap.put(position, 100);
                    moveToLocation(selectedPoi.getLatitude(), selectedPoi.getLongitude());
                    poiAdapter.notifyDataSetChanged();
                    // The screenshot is requested after a pause, so the recentred camera has time
                    // to draw first.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestMapScreenShot();
                        }
                    }, 200);
                }
            }
        });

    }


    private void moveToLocation(double locationLat,
                                double locationLng) {

        // Removes all overlays before recentring.
        aMap.clear();// 清理地图上的所有覆盖物
        LatLng latlng = new LatLng(locationLat, locationLng);
        // changeLatLng keeps the current zoom, so the following onCameraChangeFinish sees no zoom
        // change.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }


    @Override
    protected void onPause() {
        /*隐藏输入法*/
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        super.onPause();
        mapView.onPause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored under "type", the key that onCreate and both restore overloads read back.
            outState.putInt("type", sourceType);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            sourceType = savedInstanceState.getInt("type", TYPE_NONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 延迟搜索：输入停止一段时间后才按关键字搜索
     */
    class SearchDelayThread extends Thread {
        /**
         * searchTime is the lastInputTime value at the moment this thread was created.
         */
        long searchTime;
        String keyWord;

        public SearchDelayThread(long time, String keyWord) {
            this.searchTime = time;
            this.keyWord = keyWord;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(2200);
                // Only a thread whose stamp still equals lastInputTime after 2.2 s searches. For
                // example, edits at t=0 and t=1000 ms start two threads. At t=2200 the first sees
                // 1000 and quits, and at t=3200 the second searches.
                if (this.searchTime == lastInputTime) {
                    // Posted to the UI thread because searchKeyword starts the query and its
                    // results update views.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            searchKeyword(keyWord);
                        }
                    });
                }
            } catch (InterruptedException e) {
            }
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String key = s.toString().trim();
        // Typing drops the current choice, so page 0 of the coming result selects its own first
        // entry.
        selectedPoi = null;
        lastInputTime = System.currentTimeMillis();
        // An empty key searches at once, without the delay.
        if ("".equals(key)) {
            searchKeyword(key);
        } else {
            SearchDelayThread searchThread = new SearchDelayThread(lastInputTime, key);
            searchThread.start();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    protected void onLocationSuccess(String address, double latitude, double longitude, float accuracy) {

    }

    @Override
    protected void onPoiSearchResult(List<MyLocationPoiSearchInfo> poi_result, int currentPag) {
        super.onPoiSearchResult(poi_result, currentPag);
        // With no results only a toast shows, and the list keeps its current rows.
        if (poi_result == null || poi_result.size() == 0) {
            ToastUtil.showToast("未搜索到相关地点");
        } else {
            setLoadingState(false, false);
            listView.setVisibility(View.VISIBLE);
            // Page 0 rebuilds the list. A kept selectedPoi, from the device location or the last
            // choice, goes first, ahead of the results; otherwise the first result is selected.
            // Either way row 0 is marked and the map is centred on it.
            if (currentPag == 0) {
                poiList.clear();
                if (selectedPoi != null) {
                    poiList.add(selectedPoi);
                } else {
                    selectedPoi = poi_result.get(0);
                }
                moveToLocation(selectedPoi.getLatitude(), selectedPoi.getLongitude());
                selectionMap.clear();
                selectionMap.put(0, 100);
            }
            poiList.addAll(poi_result);
            if (poiList != null && poiList.size() > 0) {
                if (currentPag == 0) {
                    // A new adapter is set for page 0; later pages only notify it and restore the
                    // scroll position.
                    poiAdapter = new LocationPoiAdapter(this, poiList, selectionMap);
                    listView.setAdapter(poiAdapter);
                } else {
                    poiAdapter.notifyDataSetChanged();
                    listView.setSelectionFromTop(firstVisibleItem, listTopOffset);
                }
            } else {
                listView.setAdapter(null);
            }
        }
    }

    @Override
    protected void onLocationFailure() {
        super.onLocationFailure();
        // Shows the overlay with its reload link and hides the list.
        setLoadingState(true, true);
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void onLocationResult(LocationInfo locationInfo) {
        super.onLocationResult(locationInfo);
        // The device location becomes the choice, so the next page-0 result puts it first with the
        // title "[位置]".
        selectedPoi = new MyLocationPoiSearchInfo(locationInfo.getLatitude(), locationInfo.getLongitude(), locationInfo.getAccuracy(), "[位置]", locationInfo.getAddress());
    }

    /**
     * 搜索
     *
     * @param key
     */
    private void searchKeyword(String key) {
        // Page 0 makes onPoiSearchResult rebuild rather than append.
        setCurrentPage(0);
        setKeyWord(key);
        doSearchQuery();
    }


    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem,
                         int arg2, int arg3) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING:// 2
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:// 0
                // Records the first child's top offset for restoring scroll after the next page.
                ViewGroup itemLayout = (ViewGroup) listView.getChildAt(0);
                if (itemLayout != null) {
                    listTopOffset = itemLayout.getTop();
                }
                int position = view.getLastVisiblePosition();
                // Reaching the last row asks the base class for the next page; results of any page
                // other than 0 are appended.
                if (position == (view.getCount() - 1)) {
                    nextSearch();
                }
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 1
                break;
        }
    }

    private void setResultData(String path) {
        // The saved snapshot path travels with the place in the command data.
        selectedPoi.setPicPath(path);
        int responseCode = sourceType == TYPE_SEND ? 5040 : 5010;
        ICommand cmd = new ICommand(responseCode);
        cmd.setData(selectedPoi);
        sendCommand(cmd);
        finish();
    }


    @Override
    public void onCameraChange(CameraPosition arg0) {
    }


    @Override
    public void onCameraChangeFinish(CameraPosition cameraPos) {
        // A zoom change is only recorded. A search runs only when the zoom is unchanged and a
        // touch has happened since the last search.
        if (zoom != cameraPos.zoom) {
            zoom = cameraPos.zoom;
        } else if (mapTouched){//地图手势滑动
            // Cleared so camera moves made in code, such as after a list tap, search again only
            // after a new touch.
            mapTouched = false;
            selectedPoi = null;
            // The map centre becomes the search centre for an empty-keyword search.
            setLatLng(cameraPos.target);
            searchKeyword("");
        }
    }

    @Override
    public void onTouch(MotionEvent arg0) {
        mapTouched = true;
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // Resets to page 0 and an empty keyword before starting location.
        setCurrentPage(0);
        setKeyWord("");
        Logs.logD("devuser", "startLocation");
        startLocation();
    }

    @Override
    public void deactivate() {

    }

    /**
     * 截取地图画面，结果回调到 onMapScreenShot
     */
    public void requestMapScreenShot() {
        // A screenshot is only useful with a place to send.
        if (selectedPoi == null) {
            ToastUtil.showToast("请先选择地点");
            return;
        }

        // Asynchronous; the bitmap arrives in onMapScreenShot.
        aMap.getMapScreenShot(this);

        aMap.invalidate();
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        // The marker is drawn onto the screenshot bitmap itself. If that throws, the exception is
        // ignored and the screenshot is saved without the marker.
        Bitmap markerBitmap = bitmap;
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_chat_location);
            int iWidth = markerBitmap.getWidth();
            int iHeight = markerBitmap.getHeight();
            int bmpWidth = bmp.getWidth();
            int bmpHeight = bmp.getHeight();
            Canvas canvas = new Canvas(markerBitmap);
            // Centres the icon. For example, a 720×400 shot and a 40×60 icon put it at (340, 170),
            // the map centre that moveToLocation set to the place.
            canvas.drawBitmap(bmp, (iWidth - bmpWidth) / 2,
                    (iHeight - bmpHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
        }
        // Saves only while external storage is mounted; otherwise a toast shows and the activity
        // stays open.
        if (Environment.getExternalStorageState().
                equals(Environment.MEDIA_MOUNTED)) {
            String rootAbsolutePath = FileUtil.IMAGE_FILE_PATH;
            File file = new File(rootAbsolutePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // If the image path is not a directory, falls back to an "appLocation" folder in
            // internal storage.
            if (!file.isDirectory()) {
                File locationPath = new File(OnLineApplication.getContext().getFilesDir(), "appLocation");
                locationPath.mkdirs();
                rootAbsolutePath = locationPath.getAbsolutePath();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date(System.currentTimeMillis());
            // Names the file from the current time to the second, e.g. "shot_" plus yyyyMMddHHmmss
            // plus ".png".
            String fileName = "shot_" + sdf.format(date) + ".png";
            // Only a successful save sends the result and finishes; a failure shows a toast and
            // keeps the activity open.
            if (BitmapUtil.saveBitmap2File(markerBitmap, rootAbsolutePath, fileName)) {
                setResultData(rootAbsolutePath + "/" + fileName);
            } else {
                ToastUtil.showToast("保存失败");
            }
        } else {
            ToastUtil.showToast("SD卡不存在");
        }
    }
}
