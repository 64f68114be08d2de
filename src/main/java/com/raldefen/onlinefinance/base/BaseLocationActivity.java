/*
 * An abstract activity base that gets a location fix each time it resumes until one succeeds, and
 * can feed that fix into a paged nearby-place search. onCreate resets the flags, turns POI search
 * on, and builds two helpers whose callbacks route results to the overridable hooks
 * onLocationSuccess, onLocationResult, onLocationFailure and onPoiSearchResult. A successful fix
 * stops the location client and stores the city and coordinates, then doSearchQuery starts page
 * currentPage; nextSearch later moves to the next page. Subclasses that want other settings must
 * call the setters after super.onCreate, because onCreate sets the defaults.
 */
package com.raldefen.onlinefinance.base;

import android.os.Bundle;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.poisearch.PoiResult;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.MyLocationPoiSearchInfo;
import com.raldefen.onlinefinance.geo.LocationHelper;
import com.raldefen.onlinefinance.geo.PoiSearchHelper;
import com.raldefen.onlinefinance.location.bean.LocationInfo;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;

import java.util.List;

/**
 * 需要定位或者Poi搜索的Activity继承该类，定位操作在onResume中启动
 *
 */
public abstract class BaseLocationActivity extends BelvoRiaBaseActivity {

	/**
	 * The callbacks below null-check this field because it is assigned only after the
	 * LocationHelper constructor returns.
	 */
	private LocationHelper locationClient;

	/**
	 * Built before locationClient, so doSearchQuery can run as soon as the first fix arrives.
	 */
	private PoiSearchHelper locationPoiSearchClient;


	/**
	 * Last search result, used only by nextSearch for its page count; while it is null nextSearch
	 * returns false without a toast.
	 */
	private PoiResult poiResult;

	/**
	 * Gates showProgress(true) for the location spinner; isShowPoiSearchProgress separately gates
	 * the spinner in doSearchQuery, and onCreate resets both to false.
	 */
	private boolean isShowLocationProgress = false;
	private boolean isShowPoiSearchProgress = false;

	/**
	 * When true, a location fix starts a search, and nextSearch may page; onCreate sets it to
	 * true.
	 */
	private boolean isPoiSearch = false;

	/**
	 * Once true, onResume no longer restarts location; only onCreate resets it, so a failed or
	 * paused fix is retried on the next resume.
	 */
	private boolean isLocationSuccess = false;

	/**
	 * 当前定位到的纬度
	 */
	private double currentLatitude;
	/**
	 * 当前定位到的经度
	 */
	private double currentLongitude;
	/**
	 * 当前定位到的城市
	 */
	private String currentCity;

	/**
	 * 关键字
	 */
	private String keyWord = "";

	/**
	 * Pipe-separated category list passed unchanged to every searchPoi call.
	 */
	private final String searchType = "生活|餐饮|风景|地名|体育休闲";

	/**
	 * Zero-based page index sent with each search; setKeyWord does not reset it, so callers
	 * starting a new query use setCurrentPage.
	 */
	private int currentPage = 0;

	/**
	 * Package-private switch read only in onResume; false means location is never started
	 * automatically.
	 */
	boolean location = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLocationSuccess = false;
		setShowLocationProgress(false);
		setShowPoiSearchProgress(false);
		// POI search defaults to on; a subclass must call setPoiSearch(false) after super.onCreate
		// to turn it off.
		setPoiSearch(true);
		initLocation();
	}

	/**
	 * 初始化定位相关 实例化定位的Helper
	 */
	private void initLocation() {
		locationPoiSearchClient = new PoiSearchHelper(
				new PoiSearchHelper.PoiSearchCallback() {

					@Override
					public void onPoiSearchResult(PoiResult searchResult) {
						// 通过回调父类方法将PoiSearchInfo传出
						BaseLocationActivity.this.showProgress(false);
						// Stored before the hook runs, so nextSearch called from inside
						// onPoiSearchResult already sees the new page count.
						poiResult = searchResult;
						List<MyLocationPoiSearchInfo> infos = PoiSearchHelper.toMyLocationPoiSearchInfos(searchResult);
						BaseLocationActivity.this.onPoiSearchResult(infos,
								currentPage);
					}

					@Override
					public void onPoiSearchFinish(int searchResultCode) {
						// Only clears the spinner; nothing is passed on to subclasses here.
						BaseLocationActivity.this.showProgress(false);
					}
				});
		// 实例化定位的Helper并回调结果
		locationClient = new LocationHelper(new LocationHelper.LocationCallback() {

			@Override
			public void setCurrLocationInfo(String city, double lat,
					double lon, float radius) {
				// 将具体定位信息传出
				isLocationSuccess = true;
				if (locationClient != null) {
					locationClient.stop();
				}
				BaseLocationActivity.this.showProgress(false);
				// Coordinates are kept only when searching, so with search off, values from
				// setLatLng stay in place.
				if (isPoiSearch) {
					currentCity = city;
					currentLatitude = lat;
					currentLongitude = lon;
					doSearchQuery();
				}
				// Runs after doSearchQuery has been started, not after its result arrives.
				onLocationSuccess(city, lat, lon, radius);
			}

			@Override
			public void onLocationResult(LocationInfo location) {
				// 将定位结果传出
				BaseLocationActivity.this.onLocationResult(location);
			}

			@Override
			public void onLocationFailure() {
				// 定位失败时回调
				if (locationClient != null) {
					locationClient.stop();
				}
				BaseLocationActivity.this.showProgress(false);
				BaseLocationActivity.this.onLocationFailure();
			}
		});
	}

	/**
	 * 未定位成功时启动定位
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Both a missing fix and the location flag are required; after one success this skips for
		// the life of the activity.
		if (!isLocationSuccess && location) {
			startLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here without setting isLocationSuccess means an unfinished fix is retried on
		// the next onResume.
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.destory();
		}
	}

	protected boolean nextSearch(){
		if (poiResult != null) {

			// With getPageCount() 3 and currentPage 0, 2 > 0 so page 1 is fetched; at currentPage
			// 2, 2 > 2 fails and the toast shows. With search off it toasts even when pages
			// remain.
			if (poiResult.getPageCount() - 1 > currentPage && isPoiSearch) {
				currentPage++;
				doSearchQuery();
				return true;
			}
			ToastUtil.showToast("没有更多了");
		}
		return false;
	}

	/**
	 * 是否显示定位成功的与关闭的progress
	 * 
	 * @param shown
	 */
	protected void setShowLocationProgress(boolean shown) {
		isShowLocationProgress = shown;
	}
	
	protected void setShowPoiSearchProgress(boolean shown) {
		isShowPoiSearchProgress = shown;
	}
	/**
	 * 是否进行Poi搜索
	 * 
	 * @param shown
	 */
	protected void setPoiSearch(boolean shown) {
		isPoiSearch = shown;
	}
	
	/**
	 * 是否进行Location
	 * @param shown
	 */
	protected void setLocation(boolean shown){
		location = shown;
	}

	/**
	 * 设置需要搜索的关键字
	 */
	protected void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
	
	/**
	 * Clears currentCity and replaces the coordinates, but starts no search; the next
	 * doSearchQuery uses these values.
	 */
	protected void setLatLng(LatLng latLng){
		currentLatitude = latLng.latitude;
		currentLongitude = latLng.longitude;
		currentCity = "";
	}
	
	protected void setCurrentPage(int page){
		this.currentPage = page;
	}
	
	/**
	 * 根据用户输入的关键字进行搜索
	 */
	protected void doSearchQuery() {
		// Reads keyword, city, coordinates and page as they are at call time, so setters must run
		// before this.
		if (isShowPoiSearchProgress) {
			showProgress(null);
		}
		locationPoiSearchClient.searchPoi(keyWord, searchType, currentCity,
				currentLatitude, currentLongitude, currentPage);
	}

	/**
	 * 通过定位结果回调此方法
	 * 
	 * @param city
	 *            city定位成功后的城市
	 * @param Latitude
	 *            Latitude定位成功后的纬度
	 * @param Longitude
	 *            Longitude定位成功后的经度
	 * @param radius
	 *            radius定位的精度
	 * 
	 * 
	 */
	protected abstract void onLocationSuccess(String city, double Latitude,
			double Longitude, float radius);

	/**
	 * 将Poi搜索结果传出
	 * 
	 * @param searchInfo
	 *            PoiSearch中Poi搜索的内容
	 * @param page
	 *            当前搜索的页码
	 */
	protected void onPoiSearchResult(List<MyLocationPoiSearchInfo> searchInfo,
			int page) {
	}

	/**
	 * 将Location的结果传出
	 * 
	 * @param locationInfo
	 *            定位的结果
	 */
	protected void onLocationResult(LocationInfo locationInfo) {
		
	}

	/**
	 * 定位失败时调用,显示失败
	 */
	protected void onLocationFailure() {
	}

	/**
	 * 无网络时调用
	 */
	protected void onNetWorkUnable() {
	}

	/**
	 * 启动定位
	 */
	public void startLocation() {
		// Offline, neither the spinner nor the client starts; isLocationSuccess stays false, so
		// onResume tries again.
		if (Tools.isNetWorkAvailable()) {
			showProgress(true);
			locationClient.start();
		} else {
			ToastUtil.showToast(R.string.common_network_is_not_avaliable);
			// 无网络时调用
			onNetWorkUnable();
		}
	}

	/**
	 * 动态显示或隐藏圆圈
	 * 
	 * @param isShow
	 *            是否显示
	 */
	protected void showProgress(boolean isShow) {
		// true shows the inherited spinner only when the location flag allows it; any other case
		// dismisses it, including one opened by doSearchQuery.
		if (isShow && isShowLocationProgress) {
			showProgress(null);
		} else {
			dismissProgress();
		}
	}

}
