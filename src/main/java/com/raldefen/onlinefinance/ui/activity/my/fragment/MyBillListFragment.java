/*
 * Shows the user's bills as a paged list filtered by type, status and an optional date. A month
 * header stays pinned above the rows, and a total bar appears when a total is given. loadData3
 * picks the page and isRefresh, switches among the content, no-data and reload views, and calls
 * BillController.loadBills; results come back in onHandBack or onException under billListCode.
 * showBills advances pageIndex and refills or extends MyBillAdapter. A scroll listener keeps the
 * pinned header's month, its month total and its offset in step with the rows.
 */
package com.raldefen.onlinefinance.ui.activity.my.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.bean.BillInfo;
import com.raldefen.onlinefinance.bean_cg.bill.BillTimeBean;
import com.raldefen.onlinefinance.controller_cg.BillController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.activity.my.activity.MyBillActivity;
import com.raldefen.onlinefinance.ui.activity.my.adapter.MyBillAdapter;
import com.raldefen.onlinefinance.ui.activity.my.bean.BillDateBean;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.view.ReloadTipsView;

import java.util.List;

/**
 * The suppression covers the constructors that take arguments. A fragment recreated by the system
 * uses the no-argument constructor, so type and status fall back to their defaults and dateFilter
 * is null.
 */
@SuppressLint("ValidFragment")
public class MyBillListFragment extends BelvoRiaBaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, ReloadTipsView.OnReloadListener {

	private BillController billController;

	private PullToRefreshListView pullRefreshList;
	private MyBillAdapter billAdapter;

	/**
	 * 当前页码
	 */
	private int pageIndex = 1;

	/**
	 * 总页码
	 */
	private int totalPage;

	/**
	 * 是不是刷新
	 */
	private boolean isRefresh = true;

	private TextView totalText;
	private View totalLayout;
	private TextView monthCountText;
	private View monthLayout;
	private View topLayout;
	private TextView mTitleView;
	//没有数据页面
	private View noDataView;

	private ReloadTipsView reloadTipsView;
	//内容页面
	private View mContentView;


	public MyBillListFragment(){

	}

	private int type = MyBillActivity.TYPE_DEFAULT;

	private int status = MyBillActivity.NO_BILL_TYPE;

	/**
	 * Passed to loadBills unchanged; it is null when either of the other two constructors is used.
	 */
	private String dateFilter;

	public MyBillListFragment(int type,int status){
		this.type = type;
		this.status = status;
	}

	public MyBillListFragment(int type,int status,String dateFilter){
		this.type = type;
		this.status = status;
		this.dateFilter = dateFilter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.my_bill_list_fragment, container, false);

		billController = new BillController(mediatorName);

		init(rootView);

		// Must come after init, because loadData3 uses mContentView, noDataView, reloadTipsView
		// and pullRefreshList.
		loadData3(1,false);

		return rootView;
	}

	private void init(View view) {

		mContentView = view.findViewById(R.id.content_layout);
		noDataView = view.findViewById(R.id.rlyNoData);

		reloadTipsView = (ReloadTipsView) view.findViewById(R.id.reloadTipsView);
		reloadTipsView.setOnReloadDataListener(this);

		totalText = (TextView) view.findViewById(R.id.tvTotal);
		totalLayout = view.findViewById(R.id.layoutTotal);

		pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullRefreshList.setOnRefreshListener(this);
		pullRefreshList.getRefreshableView().setOnItemClickListener(this);

		billAdapter = new MyBillAdapter(context);
		final ListView refreshableView = pullRefreshList.getRefreshableView();
		refreshableView.setAdapter(billAdapter);

		topLayout = view.findViewById(R.id.top_layout);
		// The total bar starts hidden, so topLayout begins with no top margin.
		setTopMargin(false);

		monthLayout = view.findViewById(R.id.month_layout);
		// The pinned month header stays hidden until showBills receives a first page that has
		// bills.
		monthLayout.setVisibility(View.GONE);

		mTitleView = (TextView) view.findViewById(R.id.tvMonth);
		monthCountText = (TextView) view.findViewById(R.id.tvMonthCount);
		monthLayout.setOnClickListener(this);

		refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				if (billAdapter == null || billAdapter.getList() == null
						|| billAdapter.getList().isEmpty()) {
					return;
				}
				List<BillInfo> list = billAdapter.getList();
				// Maps the first visible row to the item one index lower, with both 0 and 1
				// mapping to item 0; for example, firstVisibleItem 5 reads list item 4.
				int position = firstVisibleItem < 1 ? 0 : (firstVisibleItem - 1);
				BillInfo billMonthBean = list.get(position);
				// 在这里获取月份
				String monthString = billAdapter.formatMonth(billMonthBean.getCreateTime());
				// The header's tag is cleared on every scroll, so tapping the header does nothing
				// unless a BillInfo tag is set afterwards.
				monthCountText.setVisibility(View.GONE);
				monthLayout.setTag(null);
				// A negative month total shows only the month. Zero or more appends the total,
				// formatted with separators.
				if(billMonthBean.getMonthTotalAmount() >= 0){
					mTitleView.setText(monthString + "(合计:￥ " + Tools.formatNumberSplit(billMonthBean.getMonthTotalAmount()) + ")");
				}else{
					mTitleView.setText(monthString);
				}
				// lp is changed in place and then set back on monthLayout so that the new
				// topMargin takes effect.
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) monthLayout
						.getLayoutParams();
				// push the floating month header up when the next header reaches it
				if (billAdapter.getItemViewType(position + 1) == MyBillAdapter.TYPE_MONTH_HEADER) {
					View firstChild = view.getChildAt(0);
					if (firstChild != null) {
						// When the next item is a month header, the pinned header is pushed up by
						// however much the first row's bottom falls short of the header's height.
						// For example, a header 60px high and a row bottom of 40px give a
						// topMargin of -20.
						int headerHeight = monthLayout.getHeight();
						int top = firstChild.getBottom();
						if (top < headerHeight) {
							lp.topMargin = top - headerHeight;
							monthLayout.setLayoutParams(lp);
						} else {
							lp.topMargin = 0;
							monthLayout.setLayoutParams(lp);
						}
					}
				} else {
					// For any other row, the header returns to its normal place.
					lp.topMargin = 0;
					monthLayout.setLayoutParams(lp);
				}
			}
		});
	}

	private void showTotal(String string){
		// Does nothing if the total bar has not been found yet.
		if(totalLayout != null){
			// Empty or null text hides the bar and removes topLayout's margin. Any other text
			// shows the bar and offsets topLayout by bill_top_margin.
			if(TextUtils.isEmpty(string)){
				totalLayout.setVisibility(View.GONE);
				setTopMargin(false);
			}else{
				totalLayout.setVisibility(View.VISIBLE);
				setTopMargin(true);
				totalText.setText(string);
			}
		}
	}
	
	// loadType 1: first page, otherwise: next page
	public void loadData3(int loadType, boolean isPullToRefresh) {
		if (Tools.isNetWorkAvailable()) {
			if (loadType == 1) {
				pageIndex = 1;
				isRefresh = true;
			} else {
				isRefresh = false;
			}
			// A pull-up load keeps the content on screen. Any other load hides the content and the
			// no-data view behind the full-screen loading view.
			if (isPullToRefresh) {
				mContentView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
				reloadTipsView.setVisibility(View.GONE);
			} else {
				mContentView.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				reloadTipsView.showLoading();
			}
			billController.loadBills(pageIndex,type,status,dateFilter);
		}  else {
			ToastUtil.showToast(R.string.common_network_is_not_avaliable);
			if (!isPullToRefresh) {
				mContentView.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				reloadTipsView.showError();
			}
			else {
				// The handler is used so that onRefreshComplete runs after this refresh callback
				// returns.
				mHandler.sendEmptyMessage(-1);
			}
		}
	}
	
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case -1:
                {
                    pullRefreshList.onRefreshComplete();
                    break;
                }
            }
        }
    };

	@Override
	public void onHandBack(Object data, int requestCode) {
		dismissProgress();
		switch (requestCode) {
		case BillController.billListCode:
			pullRefreshList.onRefreshComplete();
			reloadTipsView.hideContent();
			ResponseInfo info = data == null ? null : (ResponseInfo)data;
			if (info != null && info.getData() != null && info.getData() instanceof BillTimeBean) {
				BillTimeBean bean = (BillTimeBean)info.getData();
				totalPage = bean.totalPage;
				showBills(bean.getBillDateBean());
			} else {
				ToastUtil.showToast("请求失败");
				// On an unusable response, a failed first page shows the no-data view, while a
				// failed later page keeps the existing rows on screen; pageIndex is not advanced,
				// so that page is requested again.
				if (isRefresh) {
					mContentView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				} else {
					mContentView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	@Override
	public void onException(int requestCode, int resultCode, String msg,
			String status, String message) {
		super.onException(requestCode, resultCode, msg, status, message);
		if (requestCode == BillController.billListCode) {
			// A failed first-page load switches to the error view and its reload action. A failed
			// later page only stops the indicator.
			if (isRefresh) {
				mContentView.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				reloadTipsView.showError();
			} else {
				pullRefreshList.onRefreshComplete();
			}
		}
	}

	private void showBills(BillDateBean bean) {
		// pageIndex now holds the next page to request; for example, it is 2 after page 1.
		pageIndex ++;
		if (isRefresh) {
			// On a first page, a null or empty fund list shows the no-data view. Otherwise the
			// content, the total bar and the pinned header are shown.
			if(bean.getFundList() != null && bean.getFundList().size() > 0){
				mContentView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
				showTotal(bean.getSubTotalDesc());
				monthLayout.setVisibility(View.VISIBLE);
			}else{
				mContentView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			}
			// The adapter receives the fund list in both branches, even when that list is empty.
			billAdapter.refreshData(bean.getFundList());
		} else {
			billAdapter.setData(bean.getFundList());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read from the list view's own adapter using the raw click position. Only a
		// non-null item opens the detail screen, and its fund id is passed as a string.
		BillInfo billInfo = (BillInfo) pullRefreshList.getRefreshableView().getAdapter().getItem(position);
		if (billInfo != null) {
			UIHelper.uiBillDetails(context,billInfo.getFundId()+"",billInfo.getFundImage(),billInfo.getBankCode());
		}
	}

	@Override
	public void onReload() {
		loadData3(1,false);
	}

	//点击刷新
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		loadData3(1,false);
	}

	//点击加载更多
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example with totalPage 2: after pages 1 and 2 have loaded, pageIndex is 3, so the next
		// pull-up shows the last-page toast and only stops the indicator.
		if(pageIndex <= totalPage){
			loadData3(2,true);
		}else{
			ToastUtil.showToast(R.string.common_last_page);
			mHandler.sendEmptyMessage(-1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.month_layout:
			// Only a BillInfo tag opens the month bill screen. A null tag, which the scroll
			// listener sets, is ignored.
			if(v.getTag() != null && v.getTag() instanceof BillInfo){
				BillInfo billMonthBean = (BillInfo) v.getTag();
				UIHelper.uiMonthBill(context, billMonthBean);
			}
			break;
		}
	}

	private void setTopMargin(boolean flag){
		// The margin is read in pixels on each call. flag true applies it to topLayout, and false
		// sets the margin to zero.
		int topMargin = context.getResources().getDimensionPixelSize(R.dimen.bill_top_margin);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
		if(flag){
			lp.topMargin = topMargin;
			topLayout.setLayoutParams(lp);
		}else{
			lp.topMargin = 0;
			topLayout.setLayoutParams(lp);
		}
	}
}
