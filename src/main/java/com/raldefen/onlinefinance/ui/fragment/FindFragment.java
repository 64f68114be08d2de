/*
 * Builds the discovery tab, which links to a circle screen, a community web page, a nearby-people
 * screen and a QR scanner, and shows a red dot, the latest alert sender's avatar and an unread
 * comment count for the circle entry. That badge state comes from CircleMsgCache and is reloaded
 * on every resume and whenever a registered command arrives. Pushed command 5019 replaces the
 * stored red alert, and any such command recomputes the unread count when the views exist.
 * sendFindState combines the stored alert with flags restored from the private "findRed"
 * preferences and sends the result as command FIND_COMMAND_ID.
 */
package com.raldefen.onlinefinance.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.im.controller.cache.CircleMsgCache;
import com.raldefen.onlinefinance.im.model.circle.CircleRedAlert;
import com.raldefen.onlinefinance.im.ui.activity.NearbyActivity;
import com.raldefen.onlinefinance.im.ui.activity.circle.CircleMainActivity;
import com.raldefen.onlinefinance.ui.activity.QRScanHandler;
import com.raldefen.onlinefinance.ui.fragment.guide.FindGuidePanel;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.SharedPreference;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.NumberRedView;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.view.dialog_cg.ConfirmClickListener;
import com.raldefen.onlinefinance.view.dialog_cg.BelvoriaCommonDialog;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.model.command.ICommand;

import java.util.Date;

/**
 * 发现
 */
public class FindFragment extends BelvoRiaBaseFragment implements View.OnClickListener {
	/**
	 * Id of the command that sendFindState sends, carrying a Boolean for whether the discovery tab
	 * should show a red dot.
	 */
	public static final int FIND_COMMAND_ID = 8703;

	private FinalBitmap bitmapLoader;
	private BitmapDisplayConfig displayConfig;

	/**
	 * Last known circle alert, set on resume or by command 5019; null means no alert, which hides
	 * the dot and avatar.
	 */
	private CircleRedAlert redAlert;
	private int unreadCommentCount = 0;
	private ImageView redDotView;
	private CircleImageView circleAvatar;
	private View communityLayout;
	private NumberRedView circleCountView;
	private Finddynamic findDynamic;
	private SharedPreferences sharedPreferences;
	public String fileName = "findRed";
	private TitleView mTitleView;
	/**
	 * 发现红点状态命令
	 */
	private ICommand command = new ICommand(FIND_COMMAND_ID);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find, container, false);
		bitmapLoader = FinalBitmap.create(OnLineApplication.getContext());
		displayConfig = bitmapLoader.loadDefautConfig();
		displayConfig.setLoadfailBitmapRes(R.drawable.avater);
		displayConfig.setLoadingBitmapRes(R.drawable.avater);
		initView(view);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// setUserVisibleHint can be called before the view is created or after the fragment
		// detaches, so the guide panel is only built when both the activity and the root view
		// exist.
		if (isVisibleToUser && getActivity() != null && getView() != null) {
			FindGuidePanel findGuidePanel = new FindGuidePanel(getActivity(), this.getView());
			findGuidePanel.onShow();
		}
	}

	@Override
	public int[] registerReceiveCmdId() {
		// Both ids are delivered to onHandCommand; only 5019 changes the stored alert, but 5020
		// still triggers a badge refresh there.
		return new int[] { 5019, 5020 };
	}

	private void initView(View v) {

		mTitleView = (TitleView) v.findViewById(R.id.titleView);
		circleCountView = (NumberRedView) v.findViewById(R.id.find_circle_count);
		redDotView = (ImageView) v.findViewById(R.id.ivRed);
		circleAvatar = (CircleImageView) v.findViewById(R.id.find_circle_avatar);
		communityLayout = v.findViewById(R.id.layBelvoriaCommunity);
		v.findViewById(R.id.rlNiwo).setOnClickListener(this);
		// 扫一扫
		v.findViewById(R.id.rlScan).setOnClickListener(this);
		v.findViewById(R.id.rlNearBy).setOnClickListener(this);
		communityLayout.setOnClickListener(this);

		findDynamic = new Finddynamic();
		// Must run after findDynamic is created on the previous line, since restoreFindPrefs
		// writes into it without a null check.
		restoreFindPrefs();
		mTitleView.hideBackButton();
		checkNetwork();// 检测手机网络
	}

	// 检测手机网络
	private void checkNetwork() {

		if (!Tools.isNetWorkAvailable()) {
			ToastUtil.showToast(R.string.common_network_is_not_avaliable);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rlNiwo:
			trackClick(R.string.pd_click_belvoria_circle);
			if (OnLineApplication.isBusinessLogin()) {
				// The cache is cleared on a background thread while the dot is hidden at once, so
				// the badge disappears without waiting for the clear to finish.
				new ClearRedAlertTask().execute();
				redDotView.setVisibility(View.GONE);
				startActivity(new Intent(OnLineApplication.getContext(), CircleMainActivity.class));
			} else {
				gotoLogin();
			}
			break;
		case R.id.layBelvoriaCommunity:
			trackClick(R.string.pd_click_belvoria_bbs);
			Intent it = new Intent(OnLineApplication.getContext(), NWWebViewActivity.class);
			it.putExtra("url", ServerConfig.getBbsUrl());
			it.putExtra("WEB_VIEW_TYPE", 8);
			it.putExtra("title", "青禾社区");
			startActivity(it);
			break;
		case R.id.rlNearBy:
			trackClick(R.string.pd_click_belvoria_near_people);
			// A user counts as logged in here only when getUser_2 returns an object with a
			// non-empty user id; the circle entry uses isBusinessLogin instead.
			if (OnLineApplication.getUser_2() != null && !TextUtils.isEmpty(OnLineApplication.getUser_2().getUserId())) {
				startActivity(new Intent(OnLineApplication.getContext(), NearbyActivity.class));
			} else {
				gotoLogin();
			}
			break;
		case R.id.rlScan:
			// 判断相机权限是否被允许，如果未被允许，不允许进入
			boolean isCameraCanUse = Utils.cameraIsCanUse();
			if (isCameraCanUse) {
				startActivity(new Intent(OnLineApplication.getContext(), QRScanHandler.class));
			} else {
				BelvoriaCommonDialog.Builder builder = new BelvoriaCommonDialog.Builder(getActivity());
				BelvoriaCommonDialog dialog = builder.setTitle("无权限访问相机权限").setContent("请到“设置页面”，允许“青禾”访问您的相机。")
						.setConfirmText(getString(R.string.known_it)).setListener(new ConfirmClickListener() {

							@Override
							public void onConfirmBtnClick() {
								Intent settingsIntent = new Intent();
								// This action opens the general system settings screen, not the
								// app's own permission page, so the user still has to find the
								// camera permission.
								settingsIntent.setAction("android.settings.SETTINGS");
								FindFragment.this.context.startActivity(settingsIntent);
							}

						}).create();
				dialog.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// The cache is read again on every resume so that alerts cleared or received while another
		// screen was open show up here.
		redAlert = CircleMsgCache.getInstance().getLatestCircleRedAlert(OnLineApplication.getContext());
		unreadCommentCount = CircleMsgCache.getInstance().getUnreadCommentMsgCount(OnLineApplication.getContext());
		updateRedView(redAlert, unreadCommentCount);
		super.onResume();
	}

	@Override
	public void loadData() {
		// Formatting today to year-month-day and converting it back drops the time of day, so
		// every call on the same day stores the same value.
		SharedPreference.getInstance().setSignPointValue(DateUtil.getCurStringToDateLong(DateUtil.formtYMD(new Date())));
	}

	private void updateRedView(CircleRedAlert redAlert, int unreadMessage) {
		// A null alert hides both the dot and the avatar; otherwise both show, and the avatar uses
		// the default avatar drawable while loading and if loading fails.
		if (null == redAlert) {
			redDotView.setVisibility(View.GONE);
			circleAvatar.setVisibility(View.GONE);
		} else {
			redDotView.setVisibility(View.VISIBLE);
			circleAvatar.setVisibility(View.VISIBLE);
			bitmapLoader.display(circleAvatar, redAlert.userAvatar, displayConfig);
		}
		// The comment count is set whatever the alert state, so a count can show with no red dot
		// or avatar.
		circleCountView.setNumberAndDot(unreadMessage, false);
	}

	class ClearRedAlertTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			return clearRedAlerts(params);
		}

		protected Integer clearRedAlerts(Object[] params) {
			CircleMsgCache.getInstance().clearAllCircleRedAlert(OnLineApplication.getContext());
			return null;
		}
	}

	@Override
	public void onHandCommand(int commandId, Object data) {
		super.onHandCommand(commandId, data);
		switch (commandId) {
		case 5019:
			redAlert = (CircleRedAlert) data;
			break;
		default:
			break;
		}
		// 如果界面还未初始化成功就不做任何处理
		if (redDotView == null || circleAvatar == null || circleCountView == null) {
			return;
		}
		int unreadMessage = CircleMsgCache.getInstance().getUnreadCommentMsgCount(OnLineApplication.getContext());
		updateRedView(redAlert, unreadMessage);
	}

	@Override
	public void onHandBack(Object data, int respDefineId) {
		super.onHandBack(data, respDefineId);
		// Any response ends both the page progress and the title bar progress indicator.
		dismissProgress();
		mTitleView.hideProgress();
	}

	/**
	 * 发送发现红点状态：有活动或有圈子提醒时为true，否则为false。
	 */
	public void sendFindState() {
		if (findDynamic != null) {
			// The dot is on when the restored activity flag is set or a circle alert is stored; if
			// findDynamic is null nothing is sent at all.
			boolean isRed = findDynamic.isActivityID() || hasRedAlert(redAlert);
			command.setData(isRed);
			sendCommand(command);
		}
	}

	@Override
	public void onException(int requestId, int errorcode, String message) {
		super.onException(requestId, errorcode, message);
		mTitleView.hideProgress();
		// 请求失败时发送红点状态
		sendFindState();
	}

	/**
	 * 是否有圈子红点提醒
	 */
	public boolean hasRedAlert(CircleRedAlert redAlert) {
		return redAlert != null;
	}

	public void restoreFindPrefs() {
		// Missing keys fall back to empty strings and false, so a first launch restores an
		// inactive state.
		sharedPreferences = OnLineApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			findDynamic.setActivityId((sharedPreferences.getString("activityId", "")));
			findDynamic.setBlackListId(sharedPreferences.getString("blackListId", ""));
			findDynamic.setIsActivityID(sharedPreferences.getBoolean("isActivityID", false));
			findDynamic.setIsBlackListId(sharedPreferences.getBoolean("isBlackListId", false));
		}
	}

	/**
	 * 统计点击事件
	 */
	private void trackClick(int event) {
		// Every click is logged under the same category and home page label; only the event name
		// taken from the given string resource differs.
		OnLineApplication.getPointingControl().trackEvent(OnLineApplication.getContext().getString(R.string.pd_category_4_5_4_new), "",
				OnLineApplication.getContext().getString(event), OnLineApplication.getContext().getString(R.string.pd_page_home), 0);
	}
}
