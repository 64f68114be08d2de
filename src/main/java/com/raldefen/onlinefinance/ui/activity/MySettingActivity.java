/*
 * Shows a settings page whose widget fields carry @EWidget ids and are used after super.onCreate
 * without any findViewById here. onCreate sets visibility from the login state, shows the external
 * cache size and sends every click to onClick. onClick switches on the view id to open sub-pages,
 * clear the cache, query for updates or log out. onResume clears user data if the user is no
 * longer logged in, keeping only the access token. Fast repeated taps on the title bar reveal a
 * debug entry, using the counter fields.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.excelliance.lbsdk.IQueryUpdateCallback;
import com.excelliance.lbsdk.LebianSdk;
import com.raldefen.onlinefinance.BuildConfig;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.AccessToken;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.im.ui.activity.BlackListAct;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.ui.activity_cg.MessageSettingActivity;
import com.raldefen.onlinefinance.util.AccessTokenHelper;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.FileSizeUtil;
import com.raldefen.onlinefinance.util.FileUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.autoupdate.UpdateChecker;
import com.raldefen.onlinefinance.view.ItemView;
import com.raldefen.onlinefinance.view.dialog_cg.ConfirmClickListener;
import com.raldefen.onlinefinance.view.dialog_cg.BelvoriaCommonDialog;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.interf.ThreadCallBack;
import com.belvoria.frame.util.ThreadUtils;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.sobot.chat.SobotApi;

import java.io.File;

/**
 * 设置
 */
@ELayout(Layout = R.layout.activity_my_setting)
public class MySettingActivity extends BelvoRiaBaseActivity implements
		View.OnClickListener, UpdateChecker.CheckerCallback {

	@EWidget(id = R.id.item_debug)
	ItemView debugItem;
	@EWidget(id = R.id.item_message_setting)
	ItemView messageSettingItem;
	@EWidget(id = R.id.item_blacklist)
	ItemView blacklistItem;
	@EWidget(id = R.id.item_cache)
	ItemView cacheItem;
	@EWidget(id = R.id.item_use_help)
	ItemView useHelpItem;
	@EWidget(id = R.id.item_auto_check)
	ItemView autoCheckItem;
	@EWidget(id = R.id.rl_update)
	RelativeLayout updateRow;
	@EWidget(id = R.id.tv_update)
	TextView updateTipView;
	@EWidget(id = R.id.item_about)
	ItemView aboutItem;
	@EWidget(id = R.id.btn_logout)
	Button logoutButton;

	/**
	 * Number of quick title taps needed to show the debug item.
	 */
	private static final int secretClickCount = 5;
	/**
	 * mCount counts consecutive title taps that were each less than 300 ms after the one before;
	 * the two times hold the previous and current tap times.
	 */
	private int mCount;
	private long lastClickTime;
	private long currentClickTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The blacklist item and the logout button only make sense when logged in, so both follow
		// the login state.
		if (!OnLineApplication.isBusinessLogin()) {
			blacklistItem.setVisibility(View.GONE);
			logoutButton.setVisibility(View.GONE);
		} else {
			blacklistItem.setVisibility(View.VISIBLE);
			logoutButton.setVisibility(View.VISIBLE);
		}

		// getExternalCacheDir returns null when shared storage is unavailable; the size label is
		// then left as the layout sets it.
		File cacheFile = getExternalCacheDir();
		if (cacheFile != null) {
			File cacheDir = cacheFile.getAbsoluteFile();
			String cacheSize = FileSizeUtil.getAutoFileOrFilesSize(cacheDir);
			cacheItem.setRightText(cacheSize);
		}

		debugItem.setOnClickListener(this);
		messageSettingItem.setOnClickListener(this);
		blacklistItem.setOnClickListener(this);
		cacheItem.setOnClickListener(this);
		useHelpItem.setOnClickListener(this);
		autoCheckItem.setOnClickListener(this);
		updateRow.setOnClickListener(this);
		aboutItem.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		// mTitleView comes from the base class; its clicks feed the hidden debug counter in
		// onClick.
		mTitleView.setOnClickListener(this);
		aboutItem.setCenterText(ServerConfig.appendEnvSuffix("关于我们"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		aboutItem.setCenterText(ServerConfig.appendEnvSuffix("关于我们"));
		// Runs on each resume while logged out. The user id and token are read before
		// clearAllUserData wipes them; the token is then saved again, so it is the only user data
		// kept. The broadcast carries the old user id.
		if (!OnLineApplication.isBusinessLogin() && logoutButton != null) {
			logoutButton.setVisibility(View.GONE);
			String userId = OnLineApplication.getCurrentUser().getUserId();
			AccessToken token = new AccessToken();
			token.setToken(OnLineApplication.getContext().getToken().getToken());
			OnLineApplication.getContext().clearAllUserData();
			AccessTokenHelper.saveToken(token);

			Intent marketIntent = new Intent("user_logout_jpush");
			marketIntent.putExtra("userId", userId);
			sendBroadcast(marketIntent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titleView:
				// The debug entry can only be revealed when stats or crash reporting is enabled in
				// the build.
				if (!BuildConfig.ENABLE_STATS && !BuildConfig.ENABLE_CRASH_REPORT) {
					return;
				}

				// 连续快速点击标题栏后显示调试入口
				currentClickTime = System.currentTimeMillis();
				// Example: five taps, each less than 300 ms after the one before, count 1, 2, 3,
				// 4, 5; a longer gap resets the count to 1.
				if (currentClickTime - lastClickTime < 300) {
					mCount++;
				} else {
					mCount = 1;
				}
				lastClickTime = currentClickTime;
				// The time is read again right after lastClickTime is set, so the 500 ms test
				// below compares two reads of the same tap.
				currentClickTime = System.currentTimeMillis();

				if (mCount >= secretClickCount
						&& currentClickTime - lastClickTime < 500) {
					if (debugItem.getVisibility() == View.GONE) {
						debugItem.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.item_debug:
				changeView(DebugTestActivity.class);
				break;

			case R.id.item_message_setting:
				savePointingData("", "", getString(R.string.pd_click_settings_message), getPointingPageNo(), 0);
				// Message settings need a login; otherwise the user is sent to log in.
				if (isBusinessLogin()) {
					changeView(MessageSettingActivity.class);
				} else {
					gotoLogin();
				}
				break;
			case R.id.item_blacklist:
				savePointingData("", "", getString(R.string.pd_click_settings_black_list), getPointingPageNo(), 0);
				changeView(BlackListAct.class);
				break;
			case R.id.item_cache:
				savePointingData("", "", getString(R.string.pd_click_settings_clear_cache), getPointingPageNo(), 0);
				// Nothing is deleted until the user confirms in the dialog.
				BelvoriaCommonDialog.Builder builder =
						new BelvoriaCommonDialog.Builder(this)
								.setTitle("清除缓存")
								.setContent("确定删除缓存文件？")
								.setContentGravity(Gravity.CENTER)
								.setCancelText(getString(R.string.common_cancel))
								.setConfirmText(getString(R.string.common_confirm))
								.setListener(new ConfirmClickListener() {
									@Override
									public void onConfirmBtnClick() {
										clearCache3();
									}
								});
				builder.create().show();
				break;
			case R.id.item_use_help:
				savePointingData("", "", getString(R.string.pd_click_settings_help), getPointingPageNo(), 0);
				Intent intent = new Intent(OnLineApplication.getContext(), NWWebViewActivity.class);
				intent.putExtra("url", OnlineConstant.H5Urls.URL_NOVICE_HELP);
				startActivity(intent);
				break;
			case R.id.item_auto_check:
				changeView(AutoCheckContactActivity.class);
				break;
			case R.id.rl_update:
				savePointingData("", "", getString(R.string.pd_click_settings_update), getPointingPageNo(), 0);
				showProgress("正在查询....");
				// Results -1, 1 and 2 hand over to UpdateChecker's dialog; 3 and 4 only show a
				// toast. For any other result code neither branch runs, and the progress shown
				// before the query stays up.
				LebianSdk.queryUpdate(MySettingActivity.this, new IQueryUpdateCallback() {

					@Override
					public void onUpdateResult(int result) {
						if (result == -1) {
							UpdateChecker.checkForDialog(MySettingActivity.this);
							dismissProgress();
						} else if (result == 1) {
							UpdateChecker.checkForDialog(MySettingActivity.this);
							dismissProgress();
						} else if (result == 2) {
							UpdateChecker.checkForDialog(MySettingActivity.this);
							dismissProgress();
						} else if (result == 3 || result == 4) {
							showToast(getString(R.string.newUpdateAvailable));
							dismissProgress();
						}

					}
				}, "");
				break;
			case R.id.item_about:
				savePointingData("", "", getString(R.string.pd_click_settings_about_us), getPointingPageNo(), 0);
				Intent aboutIntent = new Intent(this, AboutActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", OnlineConstant.H5Urls.URL_ABOUT_US);
				bundle.putString("title", "关于我们");
				aboutIntent.putExtras(bundle);
				startActivity(aboutIntent);
				break;
			case R.id.btn_logout:
				showProgress("正在退出");
				// logout finishes this activity, which ends the progress shown just before.
				logout();
				break;
		}
	}

	private void clearCache3() {
		File cacheDir = getExternalCacheDir();
		// A missing cache directory counts as already cleared, so the success toast is shown
		// without doing any work.
		if (cacheDir == null || cacheDir.exists() == false) {
			ToastUtil.showToast("缓存清除成功");
			return;
		}
		// FinalBitmap's caches are cleared on the calling thread before the file deletion is
		// handed to a background thread.
		FinalBitmap.create(getApplicationContext()).clearDiskCache();
		FinalBitmap.create(getApplicationContext()).clearCache();

		String path = cacheDir.getAbsolutePath();
		// The cache path goes in as the task argument; each callback casts it back to a String.
		ThreadUtils.getInstance().runChildThread(new ThreadCallBack() {
			@Override
			public void prepareTask(Object o) {
				String path = (String) o;
				prepareCacheTask(path);
			}

			@Override
			public void doTask(Object o) {
				String path = (String) o;
				deleteCacheFiles(path);
			}

			@Override
			public void endTask(Object o) {
				String path = (String) o;
				onCacheCleared(path);
			}

			public void prepareCacheTask(String path) {
			}

			public void deleteCacheFiles(String path) {
				File file = new File(path);
				if (file.exists()) {
					// Only the direct children of the cache directory are examined; each kept name
					// is skipped at this level only.
					File[] childFile = file.listFiles();
					for (int i = 0; i < childFile.length; i++) {
						// Only top-level entries named "db" or "belvoria" are kept. Everything else
						// in the cache directory is deleted, whether it is a file or a folder.
						if (childFile[i].isDirectory() && !isKeptFile(childFile[i])) {
							Tools.deleteFoder(childFile[i]);
						} else if (!childFile[i].isDirectory() && !isKeptFile(childFile[i])) {
							childFile[i].delete();
						}
					}
				}

				// After the file loop, the FinalBitmap caches are cleared again and the
				// FileUtil.IMAGE_FILE_PATH folder is deleted.
				FinalBitmap.create(getApplicationContext()).clearCache();
				FinalBitmap.create(getApplicationContext()).clearDiskCache();
				File cacheDir = new File(FileUtil.IMAGE_FILE_PATH);
				Tools.deleteFoder(cacheDir);
			}

			public void onCacheCleared(String path) {
				// This posts to the main looper because the toast and the cacheItem update must
				// run on the UI thread, not the worker thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast("缓存清除成功");
						// Shows "0 KB" without measuring, so the kept "db"/"belvoria" entries are
						// not counted.
						cacheItem.setRightText("0 KB");
					}
				});
			}

		}, path);
		// WebView cache clearing runs right away on the calling thread and does not wait for the
		// background deletion.
		Tools.clearWebViewCache(this);
	}

	private boolean isKeptFile(File dir) {
		// Matches are exact and case-sensitive: "DB" or "belvoria2" would be deleted.
		return dir.getName().equals("db") || dir.getName().equals("belvoria");
	}


	@Override
	public void onNewVersionFounded(UpdateChecker checker, int newVersionCode,
									String newVersionName, String updateNote,
									boolean forceUpdate, int packageSize, String url,
									String md5) {
		// Only shows the update tip; the version details passed in are not used here.
		updateTipView.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike the logged-out path in onResume, the token is not saved again before all user data is
	 * cleared. The "is_welcome" preference is also set to true.
	 */
	private void logout() {
		IMClient.getInstance().stopServices(this);
		SobotApi.exitSobotChat(getApplicationContext());
		logoutButton.setVisibility(View.GONE);
		AdvancedSP.getInstance().saveBooleanPref("is_welcome", true);
		OnLineApplication.getContext().clearAllUserData();
		finish();
	}

	@Override
	protected String getPointingPageNo() {
		// Page id passed with each savePointingData call in onClick.
		return getString(R.string.pd_page_settings);//设置中心
	}
}
