/*
 * Hosts a WebView and acts as its JavaScript bridge. Pages call onEvent with a method key and a
 * JSON string, and the activity either answers through sendToJs with a JsResponseBuilder result or
 * starts native work such as login, sharing, calls, dialogs and customer service. Subclasses
 * supply the web view, nav bar, native view visibility and page-specific actions through the
 * abstract hooks. initWebSettings must run once getWebView returns the view; it wires the bridge
 * objects, the link-routing client, the chrome client for alerts, progress and file choosing, and
 * the download listener. The fields needRefresh and hasLoadError carry flags between bridge calls,
 * lifecycle callbacks and the web client. Results of login and sharing screens, and controller
 * replies, come back through onNiWooActivityResult and onHandBack, which then reply to the page.
 */
package com.raldefen.onlinefinance.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.backflow.DeviceInfoCollector;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.CorpInfo;
import com.raldefen.onlinefinance.bean_cg.common.CommonResponse;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.controller_cg.LoanAuthController;
import com.raldefen.onlinefinance.controller_cg.UserBasicController;
import com.raldefen.onlinefinance.im.controller.cache.CacheManager;
import com.raldefen.onlinefinance.im.net.NetUtil;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.activity.BlackListAct;
import com.raldefen.onlinefinance.location.LocationManager2;
import com.raldefen.onlinefinance.loan.contract.sign.SignDialogHandler;
import com.raldefen.onlinefinance.loan.contract.sign.SignHandlerFactory;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.request.GroupChatHelper;
import com.raldefen.onlinefinance.request.GroupChatRequest;
import com.raldefen.onlinefinance.ui.activity_cg.ChangeBankCardActivity;
import com.raldefen.onlinefinance.ui.fragment.loan.FastLoanStarter;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.FennoNoUtil;
import com.raldefen.onlinefinance.util.DepositUtil;
import com.raldefen.onlinefinance.util.DeviceInfoUtil;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.util.dialog.LinkShareDialog;
import com.raldefen.onlinefinance.view.ImageChooserChromeClient;
import com.raldefen.onlinefinance.view.JsWebView;
import com.raldefen.onlinefinance.view.ProgressWebView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.model.command.ICommand;
import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.Information;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * JsWebView reaches this class through onEvent for each bridge message, and TitleView asks
 * interceptBack on a title-bar back press, so both page-driven and title-bar navigation go through
 * onBackPressed.
 */
public abstract class NWWebBaseActivity extends NWSocialShareBaseActivity implements JsWebView.JsCallback, TitleView.BackInterceptor {
    /**
     * Reset to a loading placeholder each time a page starts loading in
     * webViewClient.onPageStarted.
     */
    public String mTitle;
    public String mUrl;
    /**
     * Holds the key of the latest bridge call; it is stored before the switch, so it is set even
     * when parsing that call's JSON throws.
     */
    protected String currentMethod;

    /**
     * Request code for the login screen; onNiWooActivityResult turns its result into a reply to
     * the page's pending login call. It shares a switch with REQUEST_CODE_FRIEND and
     * REQUEST_CODE_CIRCLE, so a clashing value would not compile.
     */
    public final int REQUEST_LOGIN = 999;

    /**
     * Created lazily by the first createGroupChat or corps request and then reused; onHandBack
     * passes the group lookup result to it only if it exists.
     */
    private GroupChatHelper groupChatHelper;

    /**
     * A value of 1 makes the next onResume reload the page, after which it is reset to 0. It is
     * set from isNeedRefresh in showPopop and goToPage, and when speedLoanHome has to send the
     * user to login.
     */
    public int needRefresh = 0;
    /**
     * Set by onReceivedError; cleared whenever a URL is routed in shouldOverrideUrlLoading or a
     * page with a non-empty URL finishes.
     */
    public boolean hasLoadError = false;

    public static final String ACTIVE_BEAN = "active_bean";
    public static final String IS_FROM_ACTIVE = "is_from_activie";

    /**
     * Dispatches one bridge call by key, and unknown keys do nothing. Each case parses its own
     * JSON. Any exception, such as a null object from unparsable text, a missing key unboxed into
     * a primitive, or a failed startActivity, is caught at the end and shown as a toast with its
     * message.
     */
    @Override
    public void onEvent(String key, String jsonObject) {
        currentMethod = key;

        try {
            switch (key) {
                case "login":
                    JSONObject loginJson = JSON.parseObject(jsonObject);
                    // A logged-in user gets the session data back at once. Otherwise the page
                    // either triggers the login screen, whose outcome is replied to from
                    // onNiWooActivityResult, or gets NO_DATA_CODE straight away.
                    if (isBusinessLogin()) { //已登录
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("bindType", 0);
                        params.put("lastLoginTime", System.currentTimeMillis());
                        params.put("loginMobileNo", OnLineApplication.getContext().getUserBasicInfo().getMobileNo());
                        params.put("token", OnLineApplication.getContext().getToken().getToken());
                        params.put("userId", OnLineApplication.getContext().getUserBasicInfo().getUserId());

                        getWebView().sendToJs("login", JsResponseBuilder.buildMessageResult(JsResponseBuilder.SUCCESS_CODE, "success", params));
                    } else {
                        boolean isNeedLogin = false;
                        if (loginJson.containsKey("isNeedLogin")) {
                            // getBoolean returns a Boolean, so a key that is present with a null
                            // value unboxes to a NullPointerException, which the outer catch
                            // reports.
                            isNeedLogin = loginJson.getBoolean("isNeedLogin");
                        }

                        if (isNeedLogin) {
                            // isFastClick drops repeated calls that arrive close together, so a
                            // page asking twice opens only one login screen.
                            if (!Utils.isFastClick()) {
                                gotoLoginForResult(REQUEST_LOGIN);
                            }
                        } else {
                            getWebView().sendToJs("login", JsResponseBuilder.buildMessageResult(JsResponseBuilder.NO_DATA_CODE, "用户未登录", (HashMap<String, Object>) null));

                        }
                    }
                    break;
                case "sendLoginData": { //登录后返回信息
                    JSONObject json = JSON.parseObject(jsonObject);
                    // getInteger returns an Integer, so a missing bindType throws here, and the
                    // case aborts before the token is stored.
                    int bindType = json.getInteger("bindType");
                    String lastLoginTime = json.getString("lastLoginTime");
                    String loginMobileNo = json.getString("loginMobileNo");
                    String token = json.getString("token");

                    // Copies the page's token and mobile number into the app session, then asks
                    // for the user's basic info and index; the REQ_USER_BASIC_INFO reply is stored
                    // and persisted in onHandBack.
                    OnLineApplication.getContext().getToken().setToken(token);
                    OnLineApplication.getContext().getUserBasicInfo().setMobileNo(loginMobileNo);
                    new UserBasicController(mediatorName).getBasicInfo();
                    new UserBasicController(mediatorName).getMyselfIndex();

                    break;
                }
                case "logout":
                    // The logout order is IM client shutdown, cache clearing, leaving the
                    // customer-service chat, setting the welcome flag and clearing user data.
                    // Login opens only at the end, so the page's later login reply reflects the
                    // cleared session.
                    IMClient.getInstance().shutdown();
                    CacheManager.clearAllCache();

                    SobotApi.exitSobotChat(getApplicationContext());

                    AdvancedSP.getInstance().saveBooleanPref("is_welcome", true);

                    OnLineApplication.getContext().clearAllUserData();
                    gotoLoginForResult(REQUEST_LOGIN);
                    break;
                case "createGroupChat":
                    JSONObject groupJson = JSON.parseObject(jsonObject);
                    if (null == groupChatHelper) {
                        groupChatHelper = new GroupChatHelper(this);
                    }
                    groupChatHelper.initFromFastJson(groupJson);
                    break;
                case "setWebView":
                    JSONObject json = JSON.parseObject(jsonObject);
                    int status = -1;
                    if (json.containsKey("status")) {
                        status = json.getInteger("status");
                    }

                    if (status == 1) { //返回
                        getWebView().goBack();
                        finish();
                    } else if (status == 2) {
                        if (json.containsKey("url")) {
                            String url = json.getString("url");
                            getWebView().loadUrl(fixUrl(url));
                        }
                    }

                    break;
                case "getSystemInfo":
                    // The reply carries the device, location and account map from
                    // buildRequestParams under SUCCESS_CODE.
                    getWebView().sendToJs("getSystemInfo", JsResponseBuilder.buildMessageResult(JsResponseBuilder.SUCCESS_CODE, "success", buildRequestParams()));
                    break;
                case "setShare":
                    // shareFromJson is inherited. The friend, group and circle share outcomes
                    // return through onNiWooActivityResult and the share dialogs below, which
                    // reply under the setShare key.
                    shareFromJson(JSON.parseObject(jsonObject));
                    break;
                case "copy":
                    // This inner try keeps clipboard failures out of the outer handler, so they
                    // are only logged and never toasted.
                    try {
                        JSONObject copyJson = JSON.parseObject(jsonObject);
                        String copyString = copyJson.getString("text");
                        // getBooleanValue yields false when isShow is absent, so the confirmation
                        // toast appears only when the page asks for it.
                        boolean isShow = copyJson.getBooleanValue("isShow");
                        ClipboardManager cmb = (ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("text", copyString));
                        if (isShow) {
                            showToast("已复制信息到剪切板");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "showPopop": {
                    JSONObject popUpJson = JSON.parseObject(jsonObject);
                    JSONObject params = popUpJson.getJSONObject("params");
                    String name = popUpJson.getString("name");
                    // needRefresh changes only when the key is present; otherwise it keeps any
                    // earlier value.
                    if (popUpJson.containsKey("isNeedRefresh")) {
                        needRefresh = popUpJson.getBoolean("isNeedRefresh") ? 1 : 0;
                    }
                    showPopup(name, params);
                    break;
                }
                case "setNav":
                    JSONObject setNavJson = JSON.parseObject(jsonObject);
                    // Defaults are shown, type 0 and empty strings; missing keys keep them, and
                    // setNavBar decides how each value is rendered.
                    boolean isShow = true;
                    if (setNavJson.containsKey("isShow")) {
                        isShow = setNavJson.getBoolean("isShow");
                    }
                    String title = "";
                    if (setNavJson.containsKey("title")) {
                        title = setNavJson.getString("title");
                    }
                    String rightText = "";
                    if (setNavJson.containsKey("rightText")) {
                        rightText = setNavJson.getString("rightText");
                    }
                    String rightFnName = "";
                    if (setNavJson.containsKey("rightFnName")) {
                        rightFnName = setNavJson.getString("rightFnName");
                    }
                    String rightImgUrl = "";
                    if (setNavJson.containsKey("src")) {
                        rightImgUrl = setNavJson.getString("src");
                    }

                    int type = 0;
                    if (setNavJson.containsKey("type")) {
                        type = setNavJson.getIntValue("type");
                    }
                    setNavBar(isShow, type, title, rightText, rightImgUrl, rightFnName);
                    break;
                case "goToPage":
                    JSONObject goToPageJson = JSON.parseObject(jsonObject);
                    JSONObject param = goToPageJson.getJSONObject("params");
                    String pageName = goToPageJson.getString("pageName");
                    // As with showPopop, isNeedRefresh schedules a reload for when the user
                    // returns from the opened page.
                    if (goToPageJson.containsKey("isNeedRefresh")) {
                        needRefresh = goToPageJson.getBoolean("isNeedRefresh") ? 1 : 0;
                    }
                    goToPage(pageName, param);
                    break;
                case "getAppData":
                    JSONObject source = JSON.parseObject(jsonObject);
                    String sourceType = "";
                    if (source.containsKey("source")) {
                        sourceType = source.getString("source");
                    }

                    // A missing or empty source sends nothing to fetchAppData, so the page gets no
                    // reply at all.
                    if (!StringUtil.empty(sourceType)) {
                        fetchAppData(sourceType);
                    }

                    break;
                case "getPosition":
                    JSONObject posJson = JSON.parseObject(jsonObject);
                    boolean isNeedPopup = false;
                    if (posJson.containsKey("isNeedPopup")) {
                        isNeedPopup = posJson.getBoolean("isNeedPopup");
                    }

                    // A cached location is returned at once with six fields. Without one,
                    // isNeedPopup decides between calling requestLocation, which sends no reply
                    // from here, and an OTHER_ERRORS_CODE reply.
                    if (LocationManager2.getLocationInfo() != null) {
                        HashMap<String, Object> requestParam = new HashMap<>();
                        requestParam.put("latitude", LocationManager2.getLocationInfo().getLatitude());
                        requestParam.put("longitude", LocationManager2.getLocationInfo().getLongitude());
                        requestParam.put("province", LocationManager2.getLocationInfo().getProvince());
                        requestParam.put("city", LocationManager2.getLocationInfo().getCity());
                        requestParam.put("district", LocationManager2.getLocationInfo().getDistrict());
                        requestParam.put("address", LocationManager2.getLocationInfo().getAddress());
                        getWebView().sendToJs("getPosition", JsResponseBuilder.buildMessageResult(JsResponseBuilder.SUCCESS_CODE, "获取定位信息成功", requestParam));
                    } else {
                        if (isNeedPopup) {
                            //开始请求定位
                            requestLocation();
                        } else {
                            getWebView().sendToJs("getPosition", JsResponseBuilder.buildMessageResult(JsResponseBuilder.OTHER_ERRORS_CODE, "获取定位信息失败", (HashMap<String, Object>) null));
                        }
                    }
                    break;
                case "goBack":
                    // The page's goBack goes through the same history and close-button logic as
                    // the hardware back key.
                    onBackPressed();
                    break;
                case "setNativeView":
                    JSONObject visibleJson = JSON.parseObject(jsonObject);
                    boolean isVisible = true;
                    if (visibleJson.containsKey("isShow")) {
                        isVisible = visibleJson.getBoolean("isShow");
                    }
                    setNativeViewVisible(isVisible);
                    break;
                case "tel":
                    JSONObject telJson = JSON.parseObject(jsonObject);
                    String phoneNum = telJson.getString("num");
                    // ACTION_CALL dials immediately, unlike the ACTION_DIAL used for tel: links in
                    // shouldOverrideUrlLoading. A denied call permission raises a
                    // SecurityException, which the outer catch shows as a toast.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                    startActivity(intent);
                    break;
            }
        } catch (Exception e) {
            ToastUtil.showToast("Html解析数据异常:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public String fixUrl(String url){
        if(StringUtil.notEmpty(url) && url.startsWith("www.")){
            return "http://" + url;
        }
        return  url;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getWebView() != null) {
            // Turns JavaScript back on after onStop switched it off, then resumes the view's
            // timers and callbacks.
            getWebView().getSettings().setJavaScriptEnabled(true);
            getWebView().onResume();
        }

        // Resetting the flag after the reload makes each refresh request cause exactly one reload.
        if (needRefresh == 1) {
            if (getWebView() != null) {
                getWebView().reload();
            }
            needRefresh = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (getWebView() != null) {
            getWebView().onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (getWebView() != null) {
            // JavaScript stays off while the screen is hidden; onResume restores it, so a page
            // cannot run scripts in the background between the two.
            getWebView().getSettings().setJavaScriptEnabled(false);
        }
    }

    @Override
    public boolean interceptBack() {
        // Returning true tells TitleView that the press is fully handled here.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // When the page has history, the view steps back. Simple mode then also closes the
        // activity through super. Otherwise the activity stays open and the title bar gains a
        // close button that finishes it, and the title is narrowed to dip150 to make room. Without
        // history, goBack does nothing and super closes the screen.
        if (getWebView() != null && getWebView().canGoBack()) {
            getWebView().goBack();


            if (isSimpleMode()) {
                super.onBackPressed();
            } else {
                Button btnSecond = (Button) mTitleView.findViewById(R.id.btnSecond);
                btnSecond.setVisibility(View.VISIBLE);

                TextView txtTitle = (TextView) mTitleView.findViewById(R.id.txtTitle);
                txtTitle.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.dip150));

                btnSecond.setText(R.string.common_close);
                btnSecond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        } else {
            if (getWebView() != null) {
                getWebView().goBack();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_FRIEND:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // chatType decides between sharing to a group, which needs groupType and
                    // chatId, and sharing to the selected friends list.
                    int chatType = bundle.getInt("chatType");
                    if (MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue() == chatType) {
                        //群分享
                        int groupType = bundle.getInt("groupType");
                        int chatId = bundle.getInt("chatId");
                        // No friends list is passed for a group share; the dialog is built from
                        // the chat id and group type.
                        shareToGroup(null, chatType, groupType, chatId);
                    } else if (MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue() == chatType) {
                        //选择好友分享
                        final ArrayList<UserInfo> friends = (ArrayList<UserInfo>) bundle.getSerializable("choose_friends");

                        if (friends != null) {
                            shareToFriends(friends, chatType);
                        }

                    }
                }
                break;
            case REQUEST_CODE_CIRCLE:
                if (resultCode == RESULT_OK) {
                    // chatId stays 0 when the circle screen returns no data, and the reply still
                    // reports success with that id.
                    int chatId = 0;
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        chatId = bundle.getInt("chatId");
                    }
                    if (getWebView() != null) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("type", "belvoria_circle");
                        params.put("recommendedUserId", chatId);
                        getWebView().sendToJs("setShare", JsResponseBuilder.buildMessageResult(JsResponseBuilder.SUCCESS_CODE, "分享成功", params));
                    }
                }
                break;
            case REQUEST_LOGIN:
                // Only RESULT_CANCELED counts as a cancelled login, answered with CANCEL_CODE.
                // Every other result code is treated as success and reads the current session from
                // the app context.
                if (resultCode == RESULT_CANCELED) { //用户取消登录
                    getWebView().sendToJs("login", JsResponseBuilder.buildMessageResult(JsResponseBuilder.CANCEL_CODE, "用户未登录", (HashMap<String, Object>) null));

                } else {
                    HashMap<String, Object> loginParams = new HashMap<>();
                    loginParams.put("bindType", 0);
                    loginParams.put("lastLoginTime", System.currentTimeMillis());
                    loginParams.put("loginMobileNo", OnLineApplication.getContext().getUserBasicInfo().getMobileNo());
                    loginParams.put("token", OnLineApplication.getContext().getToken().getToken());
                    loginParams.put("userId", OnLineApplication.getContext().getUserBasicInfo().getUserId());

                    if (getWebView() != null) {
                        getWebView().sendToJs("login", JsResponseBuilder.buildMessageResult(JsResponseBuilder.SUCCESS_CODE, "success", loginParams));
                    }
                }
                break;
            default:
                // file input chooser results (ImageChooserChromeClient) go back to the page
                webChromeClient.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Shows the link-share dialog for a group chat with the shareBean set by the inherited share
     * flow. Only a successful share replies to the page, tagging the group's chat id as
     * recommendedUserId.
     */
    public void shareToGroup(ArrayList<UserInfo> friends, final int chatType, int groupType, final int chatId) {
        // 分享到群
        LinkShareDialog shareDialog = new LinkShareDialog(this, chatType, groupType, chatId);
        shareDialog.setInnerView(R.layout.share_guarantee_cpy_dialog);
        shareDialog.setShareCallback(new LinkShareDialog.LinkShareCallback() {
            @Override
            public void shareSuccess() {
                if (getWebView() != null) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("type", "belvoria_friend");
                    params.put("recommendedUserId", chatId);
                    getWebView().sendToJs("setShare", JsResponseBuilder.buildMessageResult(JsResponseBuilder.SUCCESS_CODE, "分享成功", params));
                }
            }
        });
        shareDialog.showDialog(shareBean);
    }

    /**
     * Same as shareToGroup but for individually picked friends, with groupType -1. Its success
     * reply carries only the type, without recommendedUserId.
     */
    public void shareToFriends(final ArrayList<UserInfo> friends, final int chatType) {
        //自己人分享
        LinkShareDialog shareDialog = new LinkShareDialog(this, chatType, -1, friends);
        shareDialog.setInnerView(R.layout.share_guarantee_cpy_dialog);
        shareDialog.setShareCallback(new LinkShareDialog.LinkShareCallback() {
            @Override
            public void shareSuccess() {
                if (getWebView() != null) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("type", "belvoria_friend");

                    getWebView().sendToJs("setShare", JsResponseBuilder.buildMessageResult(JsResponseBuilder.SUCCESS_CODE, "分享成功", params));
                }
            }
        });
        shareDialog.showDialog(shareBean);
    }

    @Override
    public void onHandBack(Object object, int cmdId) {
        super.onHandBack(object, cmdId);
        switch (cmdId) {
            case GroupChatRequest.REQUEST_GET_GROUP_CHAT:
                CorpInfo corpInfo = (CorpInfo) ((ResponseInfo) object).getData();
                if (null != groupChatHelper) {
                    groupChatHelper.enterGroupChat(corpInfo);
                }
                break;
            case UserBasicController.REQ_USER_BASIC_INFO:
                dismissProgress();
                UserBasicInfoResponseBean userBasicInfo = (UserBasicInfoResponseBean) object;
                if (null != userBasicInfo) {
                    OnLineApplication.getContext().setUserBasicInfo(userBasicInfo);
                    saveUserBasicInfo(userBasicInfo);
                    OnLineApplication.getContext().clearIMData();
                    sendCommand(new ICommand(6666027));
                    // Saves a digest of a fixed string, built with SHA1 and then md5, under a key
                    // suffixed with the user id, so each account has its own entry.
                    String password = Tools.md5(Tools.SHA1("tuandai"));
                    AdvancedSP.getInstance().saveStringPref("niwopassword" + userBasicInfo.getUserId(), password);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int[] registerReceiveCmdId() {
        return new int[]{9100};
    }

    @Override
    public void onHandCommand(int cmd, Object param) {
        super.onHandCommand(cmd, param);
        switch (cmd) {
            case 9100:
                if (getWebView() != null) {
                    getWebView().reload();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends 8699 first and 12345 last, and in between persists the profile. The per-user keys,
     * such as nickname or head image followed by the user id, let data for several accounts
     * coexist, while lastuserid records which one signed in most recently.
     */
    private void saveUserBasicInfo(UserBasicInfoResponseBean userBasicInfo) {
        sendCommand(new ICommand(8699));
        AdvancedSP.getInstance().saveBooleanPref("is_welcome", true);
        AdvancedSP.getInstance().saveIntegerPref("fastLoanShowDialogFromH5" + userBasicInfo.getUserId(), userBasicInfo.getWindowFlag());
        // 百融用户数据上传
        com.fennono.mobile.model.e loginInfo = new com.fennono.mobile.model.e();
        loginInfo.setUser_id(userBasicInfo.getUserId());
        loginInfo.x(userBasicInfo.getNickName());
        FennoNoUtil.onFraud(NWWebBaseActivity.this, loginInfo);
        AdvancedSP.getInstance().saveStringPref("lastuserid", userBasicInfo.getUserId());
        AdvancedSP.getInstance().saveStringPref("nickname" + userBasicInfo.getUserId(), userBasicInfo.getNickName());
        AdvancedSP.getInstance().saveStringPref("headimage" + userBasicInfo.getUserId(), userBasicInfo.getHeadImage());
        AdvancedSP.getInstance().saveStringPref("mobileNo" + userBasicInfo.getUserId(), userBasicInfo.getMobileNo());
        sendCommand(new ICommand(12345));
    }

    /**
     * Ignores an empty name. openAccount shows the deposit account dialog only for accountRole 2
     * or 3; any other or missing role does nothing. Every other name goes to handleExtraAction. A
     * null params object makes containsKey throw, which onEvent catches.
     */
    private void showPopup(String name, JSONObject params) {
        if (StringUtil.empty(name)) {
            return;
        }
        switch (name) {
            case "openAccount":
                if (params.containsKey("accountRole")) {
                    int role = params.getIntValue("accountRole");
                    if (role == 2) {
                        DepositUtil.showDepositOpenAccount(this);
                    } else if (role == 3) {
                        DepositUtil.showDepositOpenAccount(this);
                    }
                }
                break;
            default:
                handleExtraAction(name, params);
                break;
        }
    }

    /**
     * Ignores an empty name. Cases that return are handled fully here, while changeOrBindBankCard
     * and unknown names also reach onNativeAction. Example: "blackList" opens the blacklist screen
     * only, but "changeOrBindBankCard" opens the bank card screen and then calls onNativeAction
     * with the same arguments.
     */
    public void goToPage(String name, JSONObject param) {
        if (StringUtil.empty(name)) {
            return;
        }

        switch (name) {
            case "blackList":
                changeView(BlackListAct.class);
                return;
            case "speedLoanHome":
                if (isBusinessLogin()) {
                    new FastLoanStarter(this).startFastLoan();
                } else {
                    // gotoLogin is not the ForResult variant, so the page gets no login reply;
                    // instead needRefresh reloads the page when the user comes back.
                    needRefresh = 1;
                    gotoLogin();
                }
                return;
            case "corps":
                if (null == groupChatHelper) {
                    groupChatHelper = new GroupChatHelper(this);
                }
                groupChatHelper.initFromFastJson(param);
                return;
            case "contactLoanUser":
                // param must be present here; a missing params object throws and is reported by
                // onEvent.
                String loanUserId = param.getString("loanUserId");
                businessIdToSingleChat(loanUserId);
                return;
            case "qianXiaoEr":
                openCustomerService();
                return;
            case "changeOrBindBankCard":
                changeView(ChangeBankCardActivity.class);
                break;
            default:
                break;
        }
        onNativeAction(name, param);
    }

    /**
     * Opens the customer-service chat with the current user's nickname, avatar and mobile number
     * as uid, using an empty uid when there is no mobile. The account id goes into the remark only
     * when the IM account is valid. The fixed service session's unread count is then cleared.
     */
    private void openCustomerService() {
        UserBasicInfoResponseBean userInfo = OnLineApplication.getContext().getUserBasicInfo();
        String nickName = userInfo.getNickName();
        String face = userInfo.getHeadImage();
        Information information = new Information();
        information.setUid(TextUtils.isEmpty(userInfo.getMobileNo()) ? "" : userInfo.getMobileNo());
        information.setAppkey("YOUR_SOBOT_APP_KEY");
        information.setTitleImgId(R.drawable.title_bar_background);
        information.setUname(nickName);
        information.setFace(face);
        information.setUseVoice(false);
        information.setShowSatisfaction(true);
        if (AccountUtil.getInstance().getUser().isValid()) {
            information.setRemark("你我号：" + String.valueOf(AccountUtil.getInstance().getUser().getAccountId()));
        }
        SobotApi.setEvaluationCompletedExit(getApplicationContext(), true);
        SobotApi.setNotificationFlag(getApplicationContext(), true, R.drawable.icon_noti, R.drawable.icon_noti);
        SobotApi.startSobotChat(getApplicationContext(), information);

        // 清理未处理信息
        ChatSession chatSession = new ChatSession(MessageContainer.SESSION.FIX_SESSION_QX2.getSession(), MessageContainer.SESSION.FIX_SESSION_QX2);
        String sessId = chatSession.getSessionId();
        chatSession.setUnreadNum(0);
        ChatSessionManager.getInstance().updateUnreadNum(sessId, 0);
        sendCommand(new ICommand(5006));
    }

    /**
     * Called by goToPage for names it does not fully handle, including changeOrBindBankCard after
     * its own screen opens.
     */
    public abstract void onNativeAction(String name, JSONObject param);

    /**
     * Called from setNav with the page's values and from onPageStarted with all-empty values,
     * which shows the bar with a blank title.
     */
    public abstract void setNavBar(boolean isShow, int type, String title, String rightText, String rightURL, String rightFnName);

    /**
     * Receives the page's setNativeView flag, which is true when isShow is missing.
     */
    public abstract void setNativeViewVisible(boolean isVisible);

    /**
     * Simple mode changes back handling, skips DOM, database and AppCache storage, and turns off
     * progress-bar updates.
     */
    public abstract boolean isSimpleMode();

    /**
     * Receives popup names that showPopup does not handle, with the page's params object.
     */
    public abstract void handleExtraAction(String name, JSONObject params);

    public abstract View getWebView2();

    /**
     * Receives only non-empty source values from getAppData.
     */
    public abstract void fetchAppData(String source);


    public abstract void onPageReady();

    /**
     * Called by webViewClient on every page finish, before the error flag is reset and the view is
     * invalidated.
     */
    public abstract void onPageFinished(WebView view, String url);

    /**
     * Gathers location, device, push, account and screen data into one map for getSystemInfo.
     * Numeric flags are encoded as 1 or 0, and smsCode and password are always empty strings. It
     * reads LocationManager2 location info without a null check.
     */
    public HashMap<String, Object> buildRequestParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("address", LocationManager2.getLocationInfo().getAddress());
        params.put("appVersion", Tools.getCurrentVersion());
        params.put("areaName", LocationManager2.getLocationInfo().getDistrict());
        params.put("cityName", LocationManager2.getLocationInfo().getCity());
        params.put("provinceName", LocationManager2.getLocationInfo().getProvince());
        params.put("blackBox", DeviceInfoUtil.getInstance(this).getDeviceInfoBean().blackBox);
        params.put("brand", DeviceInfoUtil.getInstance(this).getDeviceInfoBean().DeviceBrand);
        params.put("clientAccessIP", DeviceInfoUtil.getInstance(this).getDeviceInfoBean().Ip);
        params.put("deviceId", DeviceInfoUtil.getInstance(this).getDeviceInfoBean().DeviceId);
        params.put("deviceType", "Android/mobile");
        params.put("downChannel", "belvoria_xm");
        params.put("dualSim", DeviceInfoUtil.getInstance(this).getDeviceInfoBean().isDoubleTelephone ? 1 : 0);
        params.put("equipmentStatus", DeviceInfoUtil.getInstance(this).getDeviceInfoBean().isRoot ? 1 : 0);
        params.put("jiGuangPushId", JPushInterface.getRegistrationID(this));
        params.put("latitude", LocationManager2.getLocationInfo().getLatitude());
        params.put("longitude", LocationManager2.getLocationInfo().getLongitude());
        params.put("loginMobileNo", OnLineApplication.getContext().getUserBasicInfo().getMobileNo());
        params.put("macAddress", DeviceInfoUtil.getInstance(this).getDeviceInfoBean().Mac);
        params.put("mapType", 0);
        params.put("os", "Android");
        params.put("osVersion", DeviceInfoUtil.getInstance(this).getDeviceInfoBean().OsVer);
        params.put("phoneModel", DeviceInfoUtil.getInstance(this).getDeviceInfoBean().ModelNumber);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The size is written as width*height in pixels, e.g. a 1080 by 1920 display gives
        // "1080*1920".
        params.put("resolution", width + "*" + height);
        params.put("simMobilePhone", DeviceInfoCollector.getSimMobilePhone());
        params.put("wifiSSID", DeviceInfoCollector.getWifiSSID());
        params.put("smsCode", "");
        params.put("password", "");
        return params;
    }

    /**
     * Shows the signing dialog; only a submit click acts, showing progress and asking
     * LoanAuthController for authorization, while the other two callbacks do nothing.
     */
    private void requestAuthorization() {
        SignHandlerFactory.createSignHandler().start(this, new SignDialogHandler.SignCallback() {
            @Override
            public void onSubmitClicked() {
                showProgress("授权中...");
                LoanAuthController authController = new LoanAuthController(mediatorName);
                authController.requestFadadaAuth();
            }

            @Override
            public void onNotifyClicked() {
            }

            @Override
            public void onIntroShown() {

            }
        });
    }

    /**
     * Passes each download URL to ACTION_VIEW for another app to handle, so nothing is downloaded
     * inside the web view.
     */
    public class ExternalDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Does nothing until the web view exists. Online, both modes use LOAD_DEFAULT, and offline it
     * prefers the cache. The bridge objects and clients are attached last, after the settings,
     * including JavaScript, are in place.
     */
    public void initWebSettings() {
        if (getWebView() == null) {
            return;
        }

        WebSettings webSettings = getWebView().getSettings();
        // 设置文本缩放百分比
        webSettings.setTextZoom(100);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        if (NetUtil.isNetworkConnected(getApplicationContext())) {
            //有网络时根据cache-control获取数据
            if (!isSimpleMode()) {
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        } else {
            //没网，则从本地获取，即离线加载
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        if (!isSimpleMode()) {
            //开启DOM storage API 功能
            webSettings.setDomStorageEnabled(true);
            //开启database storage API功能
            webSettings.setDatabaseEnabled(true);
            // 设置AppCache功能
            webSettings.setAppCacheEnabled(true);
        }

        // 设置支持缩放
        webSettings.setSupportZoom(true);
        // 设置支持缩放按钮
        webSettings.setBuiltInZoomControls(true);
        // 隐藏原生的缩放控件
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        // 允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 5.0以上开启混合模式加载
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setJavaScriptEnabled(true);

        // Exposes the view's JsBridge to page scripts as callHandler.
        getWebView().addJavascriptInterface(getWebView().new JsBridge(), "callHandler");
        getWebView().setWebViewClient(webViewClient);
        getWebView().setWebChromeClient(webChromeClient);
        getWebView().setDownloadListener(new ExternalDownloadListener());

        // Registers this activity as the view's JsCallback, whose onEvent handles the bridge
        // calls.
        getWebView().setJsCallback(this);

        // 页面回传结果，成功时带数据关闭页面
        getWebView().addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(String message) {
                try {
                    CommonResponse resp = JSON.parseObject(message, CommonResponse.class);

                    if ("0000".equals(resp.getRespCode())) {
                        setResult(RESULT_OK, new Intent().putExtra("data", resp.getData()));
                        finish();
                    }
                } catch (Exception e) {
                }
            }
        }, "CallbackHandler");
    }

    /**
     * Built when the activity object is constructed and attached in initWebSettings, so the
     * callbacks below apply only after that call.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("callHandler:", "onPageStarted：" + url);
            // Each new page starts from a placeholder title and a shown, empty nav bar, so one
            // page's setNav values do not carry over to the next.
            mTitle = "加载中...";
            setNavBar(true, 0, "", "", "", "");
        }

        private void resetLoadError() {
            hasLoadError = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hasLoadError = true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时取消加载
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            hasLoadError = false;
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else if (ServerConfig.isOwnUrl(view.getUrl()) && !ServerConfig.isOwnUrl(url)) {
                // 本站页面里的外站链接交给浏览器打开，不带 JS 桥；服务器给的外站页面（如认证页）仍在页内跳转
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("callHandler:", "onPageFinished:" + view.getTitle() + " url:" + url);
            if (getWebView() != null) {

            }
            // The subclass hook runs first, even for an empty url; the flag reset and invalidate
            // only follow for non-empty URLs.
            NWWebBaseActivity.this.onPageFinished(view, url);
            if (!TextUtils.isEmpty(url)) {
                if (hasLoadError) {
                    resetLoadError();
                }
                if (getWebView() != null) {
                    getWebView().invalidate();
                }
            }
        }
    };

    /**
     * The file-chooser chrome client, extended with native alerts and progress-bar handling; its
     * onActivityResult gets the default branch of onNiWooActivityResult.
     */
    private ImageChooserChromeClient webChromeClient = new ImageChooserChromeClient(this) {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            String confirm = getString(R.string.common_confirm);
            String title = getString(R.string.common_tip);
            DialogUtil.showTipsDialog(NWWebBaseActivity.this, title, message, confirm, null);
            // The alert is confirmed immediately, so the page's script resumes without waiting for
            // the user to close the native dialog.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the progress bar is hidden. Below 100, a hidden web view is shown again and
            // the bar is updated. Both apply only outside simple mode and only to a
            // ProgressWebView.
            if (newProgress == 100) {
                if (!isSimpleMode() && getWebView() != null && getWebView() instanceof ProgressWebView) {
                    ((ProgressWebView) getWebView()).getProgressBar().setVisibility(View.GONE);
                }
            } else {
                if (!isSimpleMode() && getWebView() != null && getWebView() instanceof ProgressWebView) {
                    if (getWebView().getVisibility() == View.GONE) {
                        getWebView().setVisibility(View.VISIBLE);
                    }
                    ((ProgressWebView) getWebView()).progressBar.setProgress(newProgress);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
        System.gc();
        System.gc();
    }
}
