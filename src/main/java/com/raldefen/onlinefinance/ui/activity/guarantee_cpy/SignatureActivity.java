/*
 * Runs a contract signing flow inside a web view. On start it either loads the user's
 * authorization page, with manual and automatic signing buttons below it, or, when the keyboolean
 * extra is false, hides the buttons and asks the signature controller for a manual signing page at
 * once. Controller replies arrive in onHandBack: command 805 carries a page URL to load and 804
 * carries an AutoResult. The loaded page reports completion through the JsBridge object registered
 * as MyHandler. finish turns a completed signing into a RESULT_OK intent that carries the
 * transaction id.
 */
package com.raldefen.onlinefinance.ui.activity.guarantee_cpy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.guarantee_cpy.AutoResult;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.fadada.FadadaSignatureController;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.ProgressWebView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

@SuppressLint("SetJavaScriptEnabled")
@ELayout(Layout = R.layout.signature_activity)
public class SignatureActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

	@EWidget(id = R.id.webView)
	private ProgressWebView webView;

	@EWidget(id = R.id.titleView)
	private TitleView titleView;

	@EWidget(id = R.id.bottomLay)
	private View bottomLayout;

	@EWidget(id = R.id.btnOne)
	private TextView btnOne;

	@EWidget(id = R.id.btnTwo)
	private TextView btnTwo;

	private String projectId;

	private int type;

	private AutoResult autoResult;

	private boolean keyBoolean = true;

	/**
	 * Values of the type extra. In this class only TYPE_SIGN and TYPE_AUTO_REPAYMENT are compared;
	 * otherwise the value is passed on to the controller.
	 */
	public static final int TYPE_SIGN = 1;

	public static final int TYPE_INVEST = 2;

	public static final int TYPE_GUARANTEE = 3;

	public static final int TYPE_REPAY = 4;

	public static final int TYPE_AUTO_REPAYMENT = 5;

	/**
	 * JsBridge may change type to TYPE_SIGN. This copy keeps the launch value so finish can still
	 * recognize an auto-repayment launch.
	 */
	private int fromType;

	private String amount;

	private String payPwd;

	//仅需要签订代扣协议
	public static final String ONLY_SIGN_WITHHOLD_KEY = "only_sing_withhold";

	/**
	 * When set, an auto-repayment page callback finishes at once instead of requesting the
	 * signature again.
	 */
	private boolean onlySignWithhold = false;

	private FadadaSignatureController contractPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controller is created before init, which may call submitSignature right away.
		contractPresenter = new FadadaSignatureController(mediatorName);
		init();
	}

	private void init() {
		keyBoolean = getIntent().getBooleanExtra("keyboolean", true);
		projectId = getIntent().getStringExtra("projectid");
		type = getIntent().getIntExtra("type", -1);
		// Both fields read the same extra; type can change later, fromType does not.
		fromType = getIntent().getIntExtra("type", -1);
		onlySignWithhold = getIntent().getBooleanExtra(ONLY_SIGN_WITHHOLD_KEY, false);
		amount = getIntent().getStringExtra("amount");
		payPwd = getIntent().getStringExtra("payPwd");
		btnOne.setOnClickListener(this);
		btnTwo.setOnClickListener(this);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setTextZoom(100);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setDefaultTextEncodingName("UTF-8");
		setting.setUseWideViewPort(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 设置 缓存模式
		setting.setLoadWithOverviewMode(true);
		// 缩放
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		setting.setDisplayZoomControls(false);
		// 文件权限
		setting.setAllowFileAccess(true);
		setting.setDomStorageEnabled(true);
		// The page calls JsBridge.onHandler under the name MyHandler when signing completes.
		webView.addJavascriptInterface(new JsBridge(), "MyHandler");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 只在本站与当前签约页的站点内跳转；其他站点的链接交给浏览器打开，拿不到 JS 桥
				if (ServerConfig.isOwnUrl(url) || TextUtils.equals(Uri.parse(url).getAuthority(), Uri.parse(view.getUrl()).getAuthority())) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true stops the web view's own navigation in both branches; an allowed
				// URL is loaded explicitly instead.
				return true;
			}
		});
		// With keyboolean false there is no authorization page. The buttons are hidden, and a
		// manual signing page is requested directly and arrives through command 805.
		if (keyBoolean) {
			String url = ServerConfig.getApiBaseUrl() + "contract/" + OnLineApplication.getUser_2().getUserId() + "/getAuthorization.do";
			webView.loadUrl(url);
		} else {
			showProgress(null);
			bottomLayout.setVisibility(View.GONE);
			submitSignature();
		}
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (keyBoolean) {

				}
				// Each non-empty page title replaces the text in the title bar.
				if (!TextUtils.isEmpty(title)) {
					titleView.setTitle(title);
				}
			}
		});
	}

	private void submitSignature() {
		contractPresenter.requestManualSignature(projectId, type, amount, payPwd);
	}

	@Override
	public void onClick(View v) {
		showProgress(null);
		switch (v.getId()) {
		// Manual signing hides the buttons and waits for a page URL. Automatic signing leaves them
		// visible and waits for an 804 result.
		case R.id.btnOne:
			showProgress(null);
			bottomLayout.setVisibility(View.GONE);
			submitSignature();
			break;
		case R.id.btnTwo:
			contractPresenter.requestAutoSignature(projectId, type, amount, payPwd);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHandBack(Object result, int cmdId) {
		super.onHandBack(result, cmdId);
		// Every reply, whatever the command, first dismisses the progress shown before the
		// request.
		dismissProgress();
		switch (cmdId) {
		case 804:
			autoResult = (AutoResult) result;
			// Status 1 means success. finish then sees autoResult and returns its transaction id
			// to the caller.
			if (autoResult.getStatus() == 1) {
				finish();
			} else {
				showToast(autoResult.getMsg());
			}
			break;
		case 805:
			String url = (String) result;
			// An empty URL leaves no signing page to show, so only a failure toast appears.
			if (StringUtil.isEmpty(url)) {
				ToastUtil.showToast("手动签约失败");
			} else {
				webView.loadUrl(url);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onException(int exceptionCode, int cmdId, String msg, String ex) {
		super.onException(exceptionCode, cmdId, msg, ex);
		dismissProgress();
		showToast(msg);

	}

	@Override
	public void finish() {
		// A result is set only after a signing callback or a successful automatic result;
		// otherwise the caller gets the default result. The launch intent itself is reused as
		// result data, so its extras come back too.
		if (type == TYPE_SIGN || (autoResult != null && autoResult.getStatus() == 1)) {
			Intent data = getIntent();
			// Example: launched with type 5 and only-withhold set, the page callback switches type
			// to TYPE_SIGN, so this branch returns RESULT_OK with auto_repayment true.
			if (fromType == TYPE_AUTO_REPAYMENT) {
				data.putExtra("auto_repayment", true);
				setResult(Activity.RESULT_OK, data);
			}
			if (autoResult != null && autoResult.getStatus() == 1) {
				data.putExtra("keyboolean", true);
				String tradeNo = autoResult.getTransactionId();
				data.putExtra("COMMON_KEY", tradeNo);
				setResult(Activity.RESULT_OK, data);
			}
		}
		super.finish();
	}

	public class JsBridge {

		@JavascriptInterface
		public void onHandler(String data) {
			// Empty data, or any exception thrown inside, falls through to the failure toast at
			// the end.
			try {
				if (!StringUtil.isEmpty(data)) {
					// For an auto-repayment launch the callback data itself is not read. For any
					// other type it becomes the transaction id.
					if (type == TYPE_AUTO_REPAYMENT) {
						if (!onlySignWithhold) {//只签约代扣的时候不用请求签约结果
							// Switching to TYPE_SIGN makes finish return RESULT_OK whenever the
							// activity later closes. The signature is then requested immediately
							// and again after four seconds, while the page shows the success URL.
							type = TYPE_SIGN;
							final String redirectUrl = ServerConfig.getH5Url() + "/h5/static/successfully-signed.html";
							// JS 桥在 JavaBridge 线程回调，WebView 只能在主线程调用
							webView.post(new Runnable() {
								@Override
								public void run() {
									webView.loadUrl(redirectUrl);
								}
							});
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									submitSignature();
								}
							}, 4 * 1000);
							submitSignature();
							return;
						} else {
							type = TYPE_SIGN;
							finish();
							return;
						}

					} else {
						// A synthetic success result lets finish return the data as COMMON_KEY,
						// the same way an 804 success does.
						autoResult = new AutoResult();
						autoResult.setStatus(1);
						autoResult.setTransactionId(data);
						finish();
						return;
					}
				}
			} catch (Exception e) {

			}
			showToast("手动签约失败");
		}
	}

	@Override
	protected void onResume() {
		// Forwarding pause and resume lets the web view suspend and restart its page work along
		// with the activity.
		webView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view is cleared and destroyed after super.onDestroy, so its cache, history and
		// child views are released with the activity.
		if (webView != null) {
			webView.clearCache(true);
			webView.clearHistory();
			webView.freeMemory();
			webView.removeAllViews();
			webView.destroy();
		}
		System.gc();
		System.gc();
	}
}
