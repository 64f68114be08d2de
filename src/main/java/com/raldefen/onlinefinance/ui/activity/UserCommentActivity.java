/*
 * Shows a paged list of comments about the user whose id comes in the launching intent, along with
 * an average score, a comment count and up to six impression labels. onCreate runs initView and
 * then initData, which requests page 1. Replies arrive through onHandBack as request type 8310 and
 * go to renderComments, which records the page index and page count. Pull-down reloads page 1, and
 * pull-up asks for the next page until totalPages is reached. While ReloadTipsView is visible the
 * screen treats itself as in its first load: only then is the score animated and errors shown in
 * that view, and its reload action reruns initData.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.CommentEntity;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.request.CreditRequest;
import com.raldefen.onlinefinance.ui.adapter.CommentListAdapter;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.MSeeker;
import com.raldefen.onlinefinance.view.ReloadTipsView;

import java.util.ArrayList;
import java.util.List;

public class UserCommentActivity extends BelvoRiaBaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, ReloadTipsView.OnReloadListener {
	private MSeeker scoreSeeker;
	private View contentLayout;
	private ReloadTipsView reloadTipsView;

	private PullToRefreshListView pullRefreshList;
	private View emptyLayout;
	private CommentListAdapter commentAdapter;

	private String userId;

	private CreditRequest presenter;

	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged instead of being replaced.
	 */
	private List<CommentEntity.Evaluation> list = new ArrayList<CommentEntity.Evaluation>();

	private static int PAGE_SIZE = 10;
	private int mCurrentPage = 1;
	/**
	 * Stays 0 until the first reply, so an early pull-up compares 1 < 0 and just shows the
	 * last-page toast.
	 */
	private int totalPages;

	private TextView tvImpressionOne;
	private TextView tvImpressionTwo;
	private TextView tvImpressionThree;
	private TextView tvImpressionFour;
	private TextView tvImpressionFive;
	private TextView tvImpressionSix;

	private View impressionLayout;

	private TextView tvCommentCount;

	public static class ExtraKeys {
		/**
		 * Callers must put the user id under this exact key, spelling included, or userId stays
		 * null.
		 */
		public static final String USER_ID = "usertId";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bid_user_comment);
		presenter = new CreditRequest(mediatorName);
		Bundle bundle = getIntent().getExtras();
		// Without extras, userId remains null and is still passed to the comment request.
		if (bundle != null) {
			userId = bundle.getString(ExtraKeys.USER_ID);
		}

		initView();
		initData();
	}

	private void initView() {
		scoreSeeker = (MSeeker) findViewById(R.id.progressbar_comments_mark);
		reloadTipsView = (ReloadTipsView) findViewById(R.id.reloadTipsView);
		contentLayout = findViewById(R.id.linearlayout_content);
		emptyLayout = findViewById(R.id.framelayout_comment_empty);

		tvImpressionOne = (TextView) findViewById(R.id.tv_impression_one);
		tvImpressionTwo = (TextView) findViewById(R.id.tv_impression_two);
		tvImpressionThree = (TextView) findViewById(R.id.tv_impression_three);
		tvImpressionFour = (TextView) findViewById(R.id.tv_impression_four);
		tvImpressionFive = (TextView) findViewById(R.id.tv_impression_five);
		tvImpressionSix = (TextView) findViewById(R.id.tv_impression_six);

		tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);

		impressionLayout = findViewById(R.id.layout_impression);

		reloadTipsView.setOnReloadDataListener(this);
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Both pull directions are enabled from the start; renderComments later disables pulling
		// when the list is empty.
		pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshList.setOnRefreshListener( this);
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setText("暂无评价！");
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The list shows this text view whenever the adapter has no rows.
		pullRefreshList.setEmptyView(textView);
		commentAdapter = new CommentListAdapter(this, list);
		pullRefreshList.setAdapter(commentAdapter);
	}

	@Override
	public void onHandBack(Object data, int requestType) {
		super.onHandBack(data, requestType);
		// The progress indicator is dismissed for every reply type before dispatching.
		dismissProgress();
		switch (requestType) {
		// Only request type 8310 is handled; other types fall through with no effect.
		case 8310:
			ResponseInfo resultInfo = (ResponseInfo) data;
			if (resultInfo != null && resultInfo.getData() instanceof CommentEntity) {
				CommentEntity entity = (CommentEntity) resultInfo.getData();
				// The page index is taken from the reply's pip data and the page count from its
				// page info. Both are stored by renderComments for later paging.
				renderComments(entity, (Integer) resultInfo.getPipData(),
								resultInfo.getPageInfo().getTotolPages());
			} else {
				// A bad reply is shown in the reload view only during the first load; after that,
				// only the toast appears.
				if (reloadTipsView.getVisibility() == View.VISIBLE) {
					reloadTipsView.showError();
				}
				ToastUtil.showToast(R.string.no_network);
			}

			// The pull-to-refresh indicator is finished 500 ms later on both success and failure.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					pullRefreshList.onRefreshComplete();
				}
			}, 500);
			break;
		}

	}

	@Override
	public void onException(int requestType, int errorLevel,
			String errorMessage, String methodName) {
		dismissProgress();
		if (TextUtils.isEmpty(errorMessage))
			ToastUtil.showToast(R.string.no_network);
		else
			ToastUtil.showToast(errorMessage);
		switch (requestType) {
		case 8310:
			// During the first load the error goes to the reload view. Otherwise the pull
			// indicator is ended after 500 ms, and these two paths are exclusive here.
			if (reloadTipsView.getVisibility() == View.VISIBLE) {
				reloadTipsView.showError();
			} else {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						pullRefreshList.onRefreshComplete();
					}
				}, 500);
			}

			break;

		default:
			break;
		}
	}

	Handler handler = new Handler();

	private String formatScore(String str) {
		// Whole-number scores get ".0" appended, so "5" becomes "5.0", while "4.5" and empty or
		// null input are returned as they are.
		return StringUtil.isEmpty(str) || str.contains(".") ? str : str + ".0"; // 整数需要补上.0
	}

	private void renderComments(CommentEntity entity, int pageIndex,
			int totalPages) {
		UserCommentActivity.this.totalPages = totalPages;
		// mCurrentPage follows the page the server reported, which onPullUpToRefresh uses to pick
		// the next page.
		mCurrentPage = pageIndex;
		if (reloadTipsView.getVisibility() == View.VISIBLE) {
			scoreSeeker.setMaxScore(5.0f);
				// The score animates only on the first load, and the average must be a numeric
				// string or parseFloat throws.
				scoreSeeker.setScoreWithAnimation(Float.parseFloat(entity.getAvgCount()));
		}
		List<CommentEntity.Evaluation> listCom = entity.getEvaluationList();
		// Page 1 replaces the list contents, whether from the first load or a pull-down; any other
		// page is appended.
		if (pageIndex == 1) {
			list.clear();
		}
		list.addAll(listCom);
		commentAdapter.notifyDataSetChanged();
		if (list.size() > 0) {
			pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			// With no comments at all, pulling is turned off in both directions.
			pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		tvCommentCount.setText(this.getString(R.string.investigator_comments_count, entity.getTotalCount()));

		showImpressions(entity.getImpressionList());

		// Hiding the reload view ends the first-load state, so later pages skip the score
		// animation and send errors only as toasts.
		reloadTipsView.setVisibility(View.GONE);
		if (list.size() <= 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showImpressions(List<CommentEntity.Impression> result) {
		// The whole impression area is hidden when the list is empty.
		if (result.size() <= 0) {
			impressionLayout.setVisibility(View.GONE);
		} else {
			impressionLayout.setVisibility(View.VISIBLE);
		}
		// Labels are filled in order for as many impressions as exist, up to six. Labels past that
		// count keep whatever text and visibility they already had.
		if (result.size() >= 1) {
			tvImpressionOne.setText(result.get(0).getShowName());
			tvImpressionOne.setVisibility(View.VISIBLE);
		}
		if (result.size() >= 2) {
			tvImpressionTwo.setText(result.get(1).getShowName());
			tvImpressionTwo.setVisibility(View.VISIBLE);
		}
		if (result.size() >= 3) {
			tvImpressionThree.setText(result.get(2).getShowName());
			tvImpressionThree.setVisibility(View.VISIBLE);
		}
		if (result.size() >= 4) {
			tvImpressionFour.setText(result.get(3).getShowName());
			tvImpressionFour.setVisibility(View.VISIBLE);
		}
		if (result.size() >= 5) {
			tvImpressionFive.setText(result.get(4).getShowName());
			tvImpressionFive.setVisibility(View.VISIBLE);
		}
		if (result.size() >= 6) {
			tvImpressionSix.setText(result.get(5).getShowName());
			tvImpressionSix.setVisibility(View.VISIBLE);
		}
	}

	public void initData() {
		// The first load always starts at page 1. Offline, the reload view shows an error so the
		// user can retry through onReload.
		if (Tools.isNetWorkAvailable()) {
			reloadTipsView.showLoading();
			reloadTipsView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			presenter.getUserCommentList(userId, 1, PAGE_SIZE);
		} else {
			reloadTipsView.showError();
			reloadTipsView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onReload() {
		initData();
	}

	private void loadPage(int pageIndex) {
		if (Tools.isNetWorkAvailable()) {
			presenter.getUserCommentList(userId, pageIndex, PAGE_SIZE);
		} else {
			// Offline, the pull indicator is still ended after 500 ms so it does not keep
			// spinning.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					pullRefreshList.onRefreshComplete();
				}
			}, 500);
			ToastUtil.showToast(R.string.common_network_is_not_avaliable);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadPage(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// For example, at page 2 of 3 this loads page 3, and at page 3 of 3 it ends the pull after
		// 200 ms with a last-page toast.
		if (mCurrentPage < totalPages) {
			loadPage(mCurrentPage + 1);
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					pullRefreshList.onRefreshComplete();
				}
			}, 200);
			ToastUtil.showToast(R.string.common_last_page);
		}
	}

	

}
