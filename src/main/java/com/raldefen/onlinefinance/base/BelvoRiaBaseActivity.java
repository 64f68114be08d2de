/*
 * Base activity that the app's screens extend; it ties window styling, analytics, push, IM chat
 * navigation, customer-service chat and server error handling to the activity lifecycle. onCreate
 * styles the status bar, finds the title view and registers a one-shot unread-count receiver,
 * while onResume and onPause keep the static foreground flag and page-tracking events in step. A
 * flag pair raised during onActivityResult marks screens that leave from inside a result, so their
 * page enter and exit are not tracked. The chat helpers check the IM user, build a Bundle and open
 * ChattingAct, and network replies funnel errors through the five-argument onException.
 */
package com.raldefen.onlinefinance.base;

import EnumDefinition.E_CHAT_TYPE;
import EnumDefinition.E_USER_TYPE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.net.request.ApiRequest;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.data_point.util.CommonUtil;
import com.raldefen.onlinefinance.im.controller.cache.GroupCache;
import com.raldefen.onlinefinance.im.controller.cache.UserSaveUtils;
import com.raldefen.onlinefinance.im.model.QrCodeMd;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.activity.ChattingAct;
import com.raldefen.onlinefinance.im.ui.activity.QrShowAct;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.raldefen.onlinefinance.new_im.util.IMReLogin;
import com.raldefen.onlinefinance.new_im.util.MsgTranSendUtil;
import com.raldefen.onlinefinance.ui.activity.LoginActivity;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.QrUtils;
import com.raldefen.onlinefinance.util.RechargeUtils;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.view.CustToast;
import com.raldefen.onlinefinance.view.ProgressHud;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.dialog.listener.DialogCallback;
import com.belvoria.dialog.CommonDialog;
import com.belvoria.dialog.base.CDialogType;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.interf.ThreadCallBack;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.frame.model.response.SingleHttpListener;
import com.belvoria.frame.util.ThreadUtils;
import com.belvoria.frame.view.base.BaseActivity;
import com.belvoria.frame.view.interf.IMediator;
import com.belvoria.util.log.Logs;
import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.Information;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.net.URL;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class BelvoRiaBaseActivity extends BaseActivity
{
    protected static final String KEY_GESTURE_PWD_OVERTIME = "gesture_pwd_overtime";
    protected static final String KEY_OPERATION_TIMESTAMP = "operation_timestamp";
    public static final String PARAM_PROJECT_STATE = "state";
    public static final String PARAM_PROJECT_DEGREE_OF_COMPLETION = "degree";
    public static boolean isAppForeground;//记录app的前后台状态
    protected Button btnBack;
    protected TitleView mTitleView;
    protected String backTitle = "";
    /**
     * Read through shouldUpdateBackText(); when true, onResume calls the setBackText hook each
     * time the screen resumes.
     */
    protected boolean shouldUpdateBackText = true;
    /**
     * Set to this activity in onCreate, so it is null until then.
     */
    public Context context;
    /**
     * True only while the final onActivityResult runs the subclass hook; jumpActivity reads it to
     * tell a navigation made from inside a result.
     */
    protected boolean isDoingOnActivityResult = false;
    /**
     * Set by jumpActivity when navigation happens during onActivityResult; onResume and onPause
     * skip page tracking while it is set, and onPause clears it afterwards.
     */
    protected boolean isOnActivityResultJump = false;
    /**
     * Only one hud is kept; showProgress reuses the slot and dismissProgress closes whatever it
     * holds.
     */
    private ProgressHud progressDialog;
    /**
     * Created lazily on the UI thread by the first showToast call and reused after that.
     */
    private CustToast toast;
    /**
     * Passed as the flags argument to registerReceiver on Android 13 and later, the versions where
     * that overload is used in onCreate.
     */
    private static final int RECEIVER_NOT_EXPORTED_FLAG = 0x4;


    /**
     * Share callback handed to the Tencent SDK: errors show the SDK's message, a non-null result
     * shows a success toast, and cancel does nothing.
     */
    protected IUiListener listener = new IUiListener()
    {
        @Override
        public void onError(UiError e) {
            if (e != null)
                showToast(e.errorMessage);
        }

        @Override
        public void onComplete(Object response) {
            if (null != response)
                showToast("分享成功");
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Stamps the current title into "back_text" so the next screen can label its back button; an
     * intent that already carries the extra keeps its own value.
     */
    @Override
    public void startActivity(Intent intent)
    {
        if(intent != null && !intent.hasExtra("back_text"))
        {
            intent.putExtra("back_text", getTitleText());
        }
        super.startActivity(intent);
    }


    /**
     * Same back_text stamping as startActivity, for the three-argument result launch; a null
     * intent is passed to super unchanged.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options)
    {
        if(intent != null && !intent.hasExtra("back_text"))
        {
            intent.putExtra("back_text", getTitleText());
        }
        super.startActivityForResult(intent, requestCode, options);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Logs.v("周期","BelvoRiaBaseActivity-onCreate");
        // The default getStatusBarTintResource returns 0, which paints status and navigation bars
        // in the theme green; a subclass returning a resource gets a translucent bar tinted with
        // it instead.
        if (getStatusBarTintResource() == 0) {
            changeStatusBarColor(getResources().getColor(R.color.color_1ECC6E), getResources().getColor(R.color.color_1ECC6E));
        } else {
            setTranslucentStatus();
        }

        // Caches mTitleView and btnBack if the layout is already set, so later calls such as
        // setTitle can use them.
        hasTitleView();
        // The receiver is created once per activity instance but registered on every onCreate; it
        // unregisters itself on its first broadcast.
        if (receiver == null) {
            receiver = new MyReceiver();
        }
        IntentFilter counterActionFilter = new IntentFilter();
        counterActionFilter.addAction("sobot_unreadCountBrocast"); // 只有持有相同的action的接受者才能接收此广播
        // Registers on the application context, so delivery does not depend on this window;
        // onDestroy must unregister it to avoid keeping this activity alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(receiver, counterActionFilter, RECEIVER_NOT_EXPORTED_FLAG);
        } else {
            getApplicationContext().registerReceiver(receiver, counterActionFilter);
        }

        // Initialises the customer-service SDK channel on each create, before any tozhici call can
        // open the chat.
        SobotApi.initSobotChannel(getApplicationContext());
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        Logs.v("周期","BelvoRiaBaseActivity-onResume");
        hasTitleView();
        // Static and shared by all screens; when one screen replaces another, the old one's
        // onPause clears it before the new one's onResume sets it again.
        isAppForeground = true;
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        // Page-enter tracking runs only for screens that return a page number and did not just
        // navigate away from inside onActivityResult.
        if(!isOnActivityResultJump && !CommonUtil.isEmpty(getPointingPageNo())){
            OnLineApplication.getPointingControl().onPageEnter(getPointingPageNo(),getClass());
        }

        // Runs after the title view lookup above, so setBackText overrides can rely on mTitleView
        // being current.
        if(this.shouldUpdateBackText())
        {
            setBackText();
        }
    }

    /**
     * Asks the IM layer to reconnect each time any screen becomes visible, using the application
     * context so the request is not tied to this activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IMReLogin.getmInstance().tryRestartIM(this.getApplicationContext());
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * @Title: tozhici
     * @Description: 直接跳转到智齿聊天
     * @param:
     * @return: void
     */
    public void tozhici() {

        // Opens the customer-service chat for a logged-in user, filled in from the cached basic
        // profile.
        UserBasicInfoResponseBean user = OnLineApplication.getContext().getUserBasicInfo();
        String userName = user.getNickName();
        String headIcon = user.getHeadImage();
        Information infoObj = new Information();
        // A missing mobile number becomes "" instead of null, so the SDK always gets a string uid.
        String mobile = TextUtils.isEmpty(user.getMobileNo()) ? "" : user.getMobileNo();
        infoObj.setUid(mobile);
        infoObj.setAppkey("YOUR_SOBOT_APP_KEY");
        infoObj.setTitleImgId(R.drawable.title_bar_background); // 设置标题背景
        infoObj.setUname(userName); // 用户昵称
        infoObj.setFace(headIcon); // 用户头像地址
        infoObj.setUseVoice(false); // 用户是否使用语音功能
        infoObj.setShowSatisfaction(true); // 转人工消息中，是否显示满意度评价开关
        // The IM account id is added as a remark only when the IM user is valid; otherwise the
        // remark stays unset.
        if (AccountUtil.getInstance().getUser().isValid()) {
            infoObj.setRemark("你我号：" + AccountUtil.getInstance().getUser().getAccountId());
        }

        SobotApi.setEvaluationCompletedExit(getApplicationContext(), true);
        SobotApi.setNotificationFlag(getApplicationContext(), true, R.drawable.icon_noti, R.drawable.icon_noti);
        SobotApi.startSobotChat(getApplicationContext(), infoObj);

        // 进入智齿后 将未读消息清0
        ChatSession session = new ChatSession(MessageContainer.SESSION.FIX_SESSION_QX2.getSession(), MessageContainer.SESSION.FIX_SESSION_QX2);
        // The session built here only yields the id of the fixed customer-service session; the
        // unread reset that persists goes through ChatSessionManager below.
        String sessionId = session.getSessionId();
        session.setUnreadNum(0);
        // Zeroes the stored unread count for that session, since the user is now reading those
        // messages.
        ChatSessionManager.getInstance().updateUnreadNum(sessionId, 0);
        // Command 5006 is broadcast after the reset so listeners can refresh; the meaning of the
        // id is set elsewhere.
        sendCommand(new ICommand(5006));
    }


    // 游客登录 或者未登录直接进入  智齿
    public void tozhiciWithNoLogin() {
        // Guest entry to the customer-service chat without any profile; the uid is "游客" plus the
        // current millisecond time, so each call presents as a new visitor.
        Information infoObj = new Information();
        infoObj.setAppkey("YOUR_SOBOT_APP_KEY");
        // 动态 设置游客Id
        infoObj.setUid("游客" + System.currentTimeMillis());
        infoObj.setUname("游客");
        infoObj.setTitleImgId(R.drawable.title_bar_background); // 设置标题背景
        infoObj.setUseVoice(false); // 用户是否使用语音功能
        infoObj.setShowSatisfaction(true); // 转人工消息中，是否显示满意度评价开关
        SobotApi.setEvaluationCompletedExit(getApplicationContext(), true);
        SobotApi.setNotificationFlag(getApplicationContext(), true, R.drawable.icon_noti, R.drawable.icon_noti);
        SobotApi.startSobotChat(getApplicationContext(), infoObj);
    }

    /**
     * @param statusColor     状态栏的背景颜色
     * @param navigationColor 底部虚拟导航栏的背景的颜色
     */
    public void changeStatusBarColor(int statusColor, int navigationColor)
    {
        // 防止5.0之前调用出错
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            // The window bar color setters exist from API 21, so older devices keep the theme
            // colors.
            Window window = getWindow();
            //设置状态栏颜色
            window.setStatusBarColor(statusColor);
            window.setNavigationBarColor(navigationColor);
        }
    }

    // 设置标题

    protected void setTitle(String title)
    {
        // Quietly does nothing when the layout has no TitleView.
        if(mTitleView != null)
        {
            mTitleView.setTitle(title);
        }
    }

    /**
     * 判断是否有titleView,如果有则初始化mTitleView、btnBack
     *
     * @return true: 有titleView;
     * false:没有
     */
    protected boolean hasTitleView()
    {
        // Looks up R.id.titleView afresh on each call; it is called from onCreate, onResume and
        // getTitleText.
        boolean found = false;
        View v = findViewById(R.id.titleView);
        // No title view found: returns false but leaves any earlier mTitleView and btnBack
        // untouched.
        if(v == null)
        {
            return found;
        }
        // A view with that id that is not a TitleView also counts as not found.
        if(v instanceof TitleView)
        {
            found = true;
            mTitleView = (TitleView)v;
            // btnBack is null if the layout has no R.id.btnBack, so callers of getBackBtn must
            // allow for null.
            btnBack = (Button)findViewById(R.id.btnBack);
        }
        return found;
    }

    protected void setBackCancel()
    {
    }

    /**
     * Supplies the back_text extra: titles longer than four characters are replaced by the generic
     * back string, e.g. a 4-character title is passed on as is while a 6-character one becomes
     * common_back; no title view gives "".
     */
    protected String getTitleText() {
        String backString;
        if (hasTitleView()) {
            if (mTitleView.getTitleString().length() > 4) {
                backString = getString(R.string.common_back);
            } else {
                backString = mTitleView.getTitleString();
            }
        } else {
            backString = "";
        }
        return backString;
    }

    /**
     * Hook that subclasses can override to return false so touches and key presses on that screen
     * stop refreshing the last-operation timestamp.
     */
    protected boolean canUpdateOperationTimestamp(){
        return true;
    }

    /**
     * Stores the wall-clock time of the latest user input under KEY_OPERATION_TIMESTAMP in shared
     * preferences, where other code can read how long the user has been idle.
     */
    private void updateOperationTimestamp(){
        AdvancedSP.getInstance().saveLongPref(KEY_OPERATION_TIMESTAMP, System.currentTimeMillis());
    }

    /**
     * Every touch is recorded before normal dispatch, so the timestamp moves even if no view
     * consumes the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (canUpdateOperationTimestamp()){
            updateOperationTimestamp();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Key presses refresh the same timestamp as touches.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (canUpdateOperationTimestamp()){
            updateOperationTimestamp();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Safe to call from any thread because the work is posted to the UI thread.
     */
    public void showProgress(final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Shows a hud only when none is visible and the activity is not finishing, so
                // repeated calls do not stack dialogs or attach one to a closing window.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    if (!BelvoRiaBaseActivity.this.isFinishing()) {
                        progressDialog = ProgressHud.showHud(BelvoRiaBaseActivity.this, message);
                    }
                }
            }
        });
    }

    /**
     * Same as showProgress except that it passes false as the extra argument to
     * ProgressHud.showHud.
     */
    public void showProgressNoCancle(final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog == null || !progressDialog.isShowing()) {
                    if (!BelvoRiaBaseActivity.this.isFinishing()) {
                        progressDialog = ProgressHud.showHud(BelvoRiaBaseActivity.this, message, false);
                    }
                }
            }
        });
    }

    /**
     * Posted to the UI thread, so it runs after any showProgress posted earlier from the same
     * thread.
     */
    public void dismissProgress() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Exceptions from dismiss are logged and swallowed so a failed dismissal never
                // crashes the caller.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    Logs.logE(e);
                }

            }
        });

    }


    /**
     * Page number used for page tracking; the default null turns off enter and exit events for
     * screens that do not override it.
     */
    protected String getPointingPageNo(){
        return null;
    }

    /**
     * 保存埋点数据，actionValue 或 extraValue 为空时不保存
     *
     * @param pageNo             业务页面编号
     * @param actionNo           点击事件编号
     * @param actionValue        埋点说明
     * @param extraValue         额外补充参数
     * @param actionModel        埋点行为模型
     */
    protected void savePointingData(String pageNo,String actionNo,String actionValue,String extraValue,int actionModel){
        // Both actionValue and extraValue must be non-empty; if either is null or "", nothing is
        // tracked.
        if(TextUtils.isEmpty(extraValue)||TextUtils.isEmpty(actionValue)){
            return;
        }
        OnLineApplication.getPointingControl().trackEvent(pageNo,actionNo,actionValue,extraValue,actionModel);
    }


    /** 判断是否更新标题*/
    protected boolean shouldUpdateBackText()
    {
        // Subclasses can override this to skip setBackText in onResume; by default it returns the
        // field.
        return shouldUpdateBackText;
    }

    protected void setBackText()
    {
    }


    /**
     * Mirrors onResume: analytics and push pause, the foreground flag drops, and page exit is
     * tracked under the same condition as page enter.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
        isAppForeground = false;
        if(!isOnActivityResultJump && !CommonUtil.isEmpty(getPointingPageNo())){
            OnLineApplication.getPointingControl().onPageExit(getPointingPageNo(),getClass());
        }
        // Cleared last so the one skipped enter/exit pair after a result-time jump is the only one
        // lost; the next resume tracks normally.
        isOnActivityResultJump =false;
    }

    /**
     * Clears focus first, then hides the keyboard for that view's window only if the input method
     * manager reports itself active.
     */
    protected void hideSoftInput(View view)
    {
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void showSoftInput(View view)
    {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }

    /**
     * The Handler is made on the calling thread's looper, so this must be called from a thread
     * that has one, normally the UI thread.
     */
    protected void hideSoftInputDelay(final View view, long delayMillis)
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSoftInput(view);
            }
        }, delayMillis);
    }

    /**
     * No command ids are registered by default; subclasses return the ids they want routed to
     * onHandCommand.
     */
    @Override
    public int[] registerReceiveCmdId()
    {
        return null;
    }


    /** 布局文件初始化*/

    @Override
    public void initView(View view, Bundle savedInstanceState)
    {
    }

    /** 更新界面*/

    protected void update()
    {
    }

    /**
     * Only the pay-channel reply is handled here; every other model action is left to subclasses.
     */
    @Override
    public void onHandBack(Object object, int modelAction)
    {
        if (modelAction == AccountRequest.PAY_CHANNEL_TYPE) {
            RechargeUtils.getInstance(this).onPayChannelType();
        }
    }

    @Override
    public void onHandCommand(int commandId, Object receiver)
    {
    }

    @Override
    public void onException(int requestId, int errorCode, String reason)
    {
    }


    @Override
    public void onException(int actionId, int direction, String errorCode, String reason)
    {
    }

    /**
     * Shared error handler for API failures: it dismisses any progress hud first, then acts on the
     * error code. errorCode must not be null, since a switch on a String dereferences it.
     */
    @Override
    public void onException(int actionId, int direction, String errorCode, String reason, String jsonObjResult)
    {
        dismissProgress();
        switch (errorCode) {
            // Clears the stored token and shows the token-invalid dialog from UIHelper.
            case "BSC20001":
                OnLineApplication.getContext().clearToken();
                UIHelper.uiTokenInvalidDialog(this);
                break;
            // Clears the token, brings MainActivity forward with SINGLE_TOP, then opens
            // LoginActivity on top of it.
            case "BSC10005":
                OnLineApplication.getContext().clearToken();
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                changeView(LoginActivity.class);
                break;
            default:
                // Any other code shows the server's reason, but only when it is non-empty.
                if (!StringUtil.isEmpty(reason)) {
                    showToast(reason);
                }
                break;
        }
    }

    /**
     * Opens a group chat by id, using cached group data when present; otherwise a minimal
     * group_info with the id and a default name is built so the chat can still open.
     */
    public void toGroupChat(int groupId) {

        group_info info = GroupCache.getInstance().findGroupById(OnLineApplication.getContext(), groupId);
        if (null != info) {
            toGroupChat(info, false, null);
        } else {
            group_info.Builder chatInfo = new group_info.Builder();
            chatInfo.group_id = groupId;
            chatInfo.group_name = ByteString.encodeUtf8("群组聊天");
            toGroupChat(chatInfo.build(), false, null);
        }
    }


    /* 群聊  */
    public void toGroupChat(group_info group_info,
                            boolean isPush, ChatMessage redInfo)
    {
        // A missing or invalid IM user stops here with a toast and no navigation.
        if (!AccountUtil.getInstance().getUser().isValid()) {
            showToast("IM连接断开，请退出重新登录试试");
            return;
        }
        if (group_info != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("boolean_key", isPush);
            bundle.putInt("chatId", ByteStrUtil.intValue(group_info.group_id));
            bundle.putString("nickName", ByteStrUtil.avoidNull(group_info.group_name));
            bundle.putInt("chatType", MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue());
            bundle.putInt("userSum", ByteStrUtil.intValue(group_info.group_member_num));
            // groupType is put only when the group data carries it, so the chat screen has to cope
            // with the key being absent.
            if (null != group_info.group_type) {
                bundle.putInt("groupType", ByteStrUtil.intValue(group_info.group_type));
            }
            // Opened as single-top, so an existing chat screen on top is reused instead of
            // stacking a new one.
            changeViewSingleTop(ChattingAct.class, bundle);
        }
    }

    /**
     * Opens a one-to-one chat; does nothing after the IM check when userInfo is null.
     */
    public void toSingleChat(UserInfo userInfo, boolean isPush,
                             ChatMessage redInfo, boolean isFrendAdd)
    {
        if (!AccountUtil.getInstance().getUser().isValid()) {
            showToast("IM连接断开，请退出重新登录试试");
            return;
        }
        if (null != userInfo) {
            Bundle bundle = new Bundle();
            bundle.putInt("chatId", userInfo.getmId());
            // The remark name is shown only when it is non-empty and the state is 1; otherwise the
            // nickname is used.
            if (!TextUtils.isEmpty(userInfo.getMarkName())
                    && userInfo.getState() == 1){ // 设置了备注的 显示备注
                    bundle.putString("nickName", userInfo.getMarkName());
            } else {
                bundle.putString("nickName", userInfo.getNickName());
            }
            bundle.putInt("chatType", MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
            bundle.putInt("userType", E_USER_TYPE.TYPE_COMMON_USER.getValue());
            bundle.putBoolean("boolean_key", isPush);
            bundle.putBoolean("boolean_key2", isFrendAdd);
            // Unlike the group and fixed-account chats, this uses plain changeView, so a new chat
            // screen can stack on an existing one.
            changeView(ChattingAct.class, bundle);
        }
    }

    public void toQxwChat() {
        toQxwChat(false);
    }

    /**
     * Opens the fixed customer chat account; no chatId is put, so the chat screen relies on the
     * user type to pick the account.
     */
    private void toQxwChat(boolean withMessage) {
        if (!AccountUtil.getInstance().getUser().isValid()) {
            showToast("IM连接断开，请退出重新登录试试");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("nickName", getString(R.string.qx2));
        bundle.putInt("chatType", MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
        bundle.putInt("userType", E_USER_TYPE.TYPE_QINAN_XIAOER.getValue());
        bundle.putBoolean("boolean_key", false);
        bundle.putBoolean("boolean_key2", false);
        bundle.putBoolean("isHelper", false);
        changeViewSingleTop(ChattingAct.class, bundle);
    }


    public void toHelperChat() {
        if (!AccountUtil.getInstance().getUser().isValid()) {
            showToast("IM连接断开，请退出重新登录试试");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("nickName", getString(R.string.investigation_helper));
        bundle.putInt("chatType", MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
        bundle.putInt("userType", E_USER_TYPE.TYPE_LITTER_HELPER.getValue());
        bundle.putBoolean("boolean_key", false);
        bundle.putBoolean("boolean_key2", false);
        // Differs from the fixed customer chat only in the nickname, the user type and isHelper
        // set to true.
        bundle.putBoolean("isHelper", true);
        changeViewSingleTop(ChattingAct.class, bundle);
    }


    /**
     * 判断业务是否处于登录状态
     */
    protected boolean isLogin() {
        // Logged in means both the business session and a valid IM user; either alone gives false.
        return (isBusinessLogin() && AccountUtil.getInstance().getUser().isValid());
    }

    /**
     * 业务是否登录
     *
     * @return
     */
    public boolean isBusinessLogin() {
        return OnLineApplication.isBusinessLogin();
    }

    protected void onLoginSucceed() {
    }

    /**
     * Final so the flag handling around the subclass hook cannot be bypassed; subclasses override
     * onNiWooActivityResult instead.
     */
    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any navigation started while this is true sets isOnActivityResultJump via jumpActivity.
        isDoingOnActivityResult = true;
        // Request code 111 is the one gotoLoginForResult() uses, so a successful login returns
        // here and calls onLoginSucceed before the subclass hook.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 111:
                    onLoginSucceed();
                    break;
                default:
                    break;
            }
        }
        // The hook receives every result, including 111, so subclasses see the login result too.
        onNiWooActivityResult(requestCode, resultCode, data);
        isDoingOnActivityResult = false;
    }

    /**
     * Called after finish and each start-activity override; it only has an effect while a result
     * is being handled.
     */
    protected void jumpActivity(){
        if(isDoingOnActivityResult){
            isOnActivityResultJump = true;
        }
    }

    /**
     * Finishing from inside onActivityResult also counts as a jump, so the next pause records no
     * page exit.
     */
    @Override
    public void finish() {
        super.finish();
        jumpActivity();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        jumpActivity();
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
        jumpActivity();
    }

    /**
     * The extra-free startActivity(Intent) above also passes through its super call, so jumps
     * raised that way land here.
     */
    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        jumpActivity();
    }

    @Override
    public void startActivities(Intent[] intents) {
        super.startActivities(intents);
        jumpActivity();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        jumpActivity();
    }

    /**
     * Result hook for subclasses, called for every result after the built-in login handling.
     */
    protected void onNiWooActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }


    /**
     * Opens login for a result with request code 111, which onActivityResult turns into
     * onLoginSucceed on RESULT_OK; the animation slides the login screen in from the bottom.
     */
    protected void gotoLoginForResult() {
        changeViewForResult(LoginActivity.class,null ,111, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    /**
     * Custom request codes skip onLoginSucceed (unless 111 is passed) and reach only
     * onNiWooActivityResult.
     */
    protected void gotoLoginForResult(int code) {
        changeViewForResult(LoginActivity.class,null ,code, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    /**
     * Opens login without waiting for a result, reusing an existing login screen on top thanks to
     * SINGLE_TOP.
     */
    public void gotoLogin() {
        changeView(LoginActivity.class, null, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    /**
     * Turns a business id into an IM user id with a server lookup and then opens a one-to-one chat
     * with that user.
     */
    public void businessIdToSingleChat(String businessId){
        // Without a valid IM user the stored IM data is cleared and no request is sent.
        if (!AccountUtil.getInstance().getUser().isValid()) {
            showToast("获取不到有效IM用户数据信息,清除老用户数据");
            Logs.v("--IM--", "  businessIdToSingleChat()  清除用户数据....");
            OnLineApplication.getContext().clearIMData();
            return;
        }
        try {
            // Request id 8024 with a JSON body {"guid": businessId}; errors while building the
            // request are only printed.
            ApiRequest apiRequest = new ApiRequest(mediatorName, 8024, R.string.im_userinfo_detail);
            apiRequest.setMediaType(MediaType.TYPE_JSON);
            RequestBody requestBody = RequestBody.build();
            JSONObject object = new JSONObject();
            object.put("guid", businessId);
            requestBody.addJSONBody(object);
            apiRequest.setRequestBody(requestBody);
            Facede.getInstance().sendHttpRequest(apiRequest, new SingleHttpListener() {
                @Override
                public void onSuccess(String text, int i, PageInfo pageInfo, HttpResponse httpResponse) {
                    try {
                        JSONObject object = new JSONObject(text);
                        int code = object.getInt("code");
                        // Only code 0 with data.userBaseInfo present continues; any other code, a
                        // missing field or a parse error shows the same error_toChat toast.
                        if (code == 0) {
                            JSONObject data = object.getJSONObject("data");
                            JSONObject userBaseInfo = data.getJSONObject("userBaseInfo");
                            int imid = userBaseInfo.getInt("userId");
                            String userName = userBaseInfo.getString("nickName");
                            UserInfo userInfo = new UserInfo();
                            userInfo.setmId(imid);
                            userInfo.setNickName(userName);
                            // A userId of 0 or below is treated as not found, e.g. {"userId":0}
                            // shows the error toast instead of opening a chat.
                            if (imid > 0) {
                                toSingleChat(userInfo, false, null, false);
                            } else {
                                showToast(R.string.error_toChat);
                            }
                        } else {
                            showToast(R.string.error_toChat);
                        }
                    } catch (Exception e) {
                        Logs.logE(e);
                        showToast(R.string.error_toChat);
                    }
                }

                @Override
                public void onProgress(int i, int i1) {

                }

                @Override
                public void onFailure(int i, int i1, String s, HttpResponse httpResponse) {
                    showToast(R.string.error_toChat);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 业务标识转换成IMid  征信授权用
     *
     * @param businessId
     */
    public void businessIdReturnImid(final String businessId) {
        // Same lookup as businessIdToSingleChat, but the resolved IM id receives a
        // credit-authorization message instead of opening a chat; failures are only logged, with
        // no toast.
        if (!AccountUtil.getInstance().getUser().isValid()) {
            showToast("获取不到有效IM用户数据信息,清除老用户数据");
            Logs.v("--IM--", "  businessIdToSingleChat()  清除用户数据....");
            OnLineApplication.getContext().clearIMData();
            return;
        }
        try {
            ApiRequest apiRequest = new ApiRequest(mediatorName, 8024, R.string.im_userinfo_detail);
            apiRequest.setMediaType(MediaType.TYPE_JSON);
            RequestBody requestBody = RequestBody.build();
            JSONObject object = new JSONObject();
            object.put("guid", businessId);
            requestBody.addJSONBody(object);
            apiRequest.setRequestBody(requestBody);
            Facede.getInstance().sendHttpRequest(apiRequest, new SingleHttpListener() {
                @Override
                public void onSuccess(String text, int i, PageInfo pageInfo, HttpResponse httpResponse) {
                    try {
                        JSONObject object = new JSONObject(text);
                        int code = object.getInt("code");
                        if (code == 0) {
                            JSONObject data = object.getJSONObject("data");
                            JSONObject userBaseInfo = data.getJSONObject("userBaseInfo");
                            int imid = userBaseInfo.getInt("userId");
                            Logs.logPrint("征信报告返回_http成功", imid + "");
                            // The original businessId is passed on so the message can name the
                            // person to be authorized.
                            sendMsg(imid, businessId);
                        }
                    } catch (Exception e) {
                        Logs.logE(e);
                    }
                }

                @Override
                public void onProgress(int i, int i1) {

                }

                // Network failures are logged with their code and reason and nothing is shown to
                // the user.
                @Override
                public void onFailure(int requestId, int code, String reason, HttpResponse httpResponse) {
                    Logs.logPrint("征信报告返回_http错误", "errorCode" + code + "--reason" + reason);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assembles and sends the JSON-type authorization message; the content comes from
     * createZhengXinJson and ZhengXinType is set to 2.
     */
    private void sendMsg(int imid, String businessId) {
        ChatMessage message = buildBasicInfo(imid);
        message.setMessageType(E_CHAT_TYPE.TYPE_CHAT_JSON.getValue());
        String zhengxinJson = createZhengXinJson(businessId);
        message.setZhengxinJson(zhengxinJson);
        message.setZhengXinType(2);
        // 发送征信授权消息
        MsgTranSendUtil.tranSendMsg(this, message, imid);
    }

    private String createZhengXinJson(String userId) {
        JSONObject contentObject = new JSONObject();
        try {
            // The content is the authorization URL followed by the current user's id and the
            // target id, e.g. user "u1" and target "b9" give AUTHORIZATION_URL +
            // "u1&toAuthorizerId=b9".
            contentObject.put("content", ChattingAct.AUTHORIZATION_URL + UserSaveUtils.getInstance().getUser().getUserId() + "&toAuthorizerId=" + userId);
        } catch (JSONException e) {
            Logs.logE(e);
        }
        return contentObject.toString();
    }


    /**
     * Fills the fields every outgoing single-chat message needs: session, direction, sending
     * state, times and sender.
     */
    private ChatMessage buildBasicInfo(int chatId) {
        long curTime = System.currentTimeMillis();
        final ChatMessage message = new ChatMessage();

        message.setDirection(MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT); // 发送方向
        message.setSession(MessageContainer.SESSION
                .sessionCreator(chatId,
                        MessageContainer.CHAT_TYPE
                                .SINGLE_CHAT)); // 会话uid
        message.setSendTime(curTime); // 发送时间
        message.setSendState(MessageContainer.MESSAGE_SEND_STATE
                .SENDING
                .getValue()); // 发送状态
        message.setChatId(chatId); // 会话id
        message.setChatType(MessageContainer.CHAT_TYPE.SINGLE_CHAT
                .getValue()); // 聊天类型
        message.setSenderID(AccountUtil.getInstance().getUser().getAccountId());// 发送者id
        message.setDisplayTime(curTime);
        // The id is the send time in milliseconds times 1000, e.g. 1,500 ms gives 1,500,000; two
        // messages built in the same millisecond get the same id.
        message.setMsgId(curTime * 1000L); // 消息id
        return message;
    }


    /**
     * Builds a QR image with the user's avatar as a logo on a worker thread and then opens
     * QrShowAct on the main thread; the hud shown here is dismissed on both success and failure.
     */
    public void toQrAct(final QrCodeMd obj){
        showProgress("正在准备二维码");
        // obj is handed to doTask as t; prepareTask and endTask are empty.
        ThreadUtils.getInstance().runChildThread(new ThreadCallBack<QrCodeMd>() {
            @Override
            public void prepareTask(QrCodeMd qrCodeMd) {

            }

            // Scales the avatar to the size of the default avatar drawable and returns a new
            // bitmap with 5dp rounded corners and a white border.
            private Bitmap toRoundBmp(Bitmap myBitmap){
                Bitmap groundBmp = BitmapFactory.decodeResource(OnLineApplication.getContext().getResources(), R.drawable.avater);
                // Scaling first makes the source and destination rects below the same size, so
                // drawBitmap copies pixels one to one.
                Bitmap bitmap = Bitmap.createScaledBitmap(myBitmap, groundBmp.getWidth(),
                        groundBmp.getHeight(), true);
                Bitmap output = Bitmap.createBitmap(groundBmp.getWidth(),
                        groundBmp.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                // Clears the new bitmap to fully transparent so the corners outside the rounded
                // rect stay see-through.
                canvas.drawARGB(0, 0, 0, 0);
                final Paint paint= new Paint(Paint.ANTI_ALIAS_FLAG);
                final Rect rect = new Rect(0, 0, groundBmp.getWidth(), groundBmp.getHeight());
                final RectF rectf = new RectF(0,0,groundBmp.getWidth(), groundBmp.getHeight());
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                canvas.drawARGB(0, 0, 0, 0);

                // The rounded rect drawn first is the mask; its opaque pixels decide where the
                // avatar may appear.
                canvas.drawRoundRect(rectf, Tools.dip2px(5), Tools.dip2px(5), paint);
                // SRC_IN keeps the avatar only where the mask is already painted, which clips it
                // to the rounded shape; drawing the bitmap before setting this mode would give
                // square corners.
                PorterDuffXfermode spore = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
                paint.setXfermode(spore);
                canvas.drawBitmap(bitmap, rect, rect, paint);

                // A separate stroke paint without the xfermode draws the white border on top of
                // the clipped image.
                Paint strokePaint= new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setAntiAlias(true);
                strokePaint.setFilterBitmap(true);
                strokePaint.setDither(true);
                strokePaint.setColor(Color.WHITE);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(OnLineApplication.getContext().getResources().getDimension(R.dimen.dip2));
                canvas.drawRoundRect(rectf, Tools.dip2px(5), Tools.dip2px(5), strokePaint);
                return output;
            }

            // Avatar source order: memory cache, then a direct HTTP(S) download, then the bundled
            // default avatar.
            @Override
            public void doTask(QrCodeMd t) {
                try {
                    FinalBitmap finalB = FinalBitmap.create(getApplicationContext());
                    Bitmap bitmap = null;
                    // Cache lookup is skipped for a null or empty URL, leaving bitmap null.
                    if(!StringUtil.isEmpty(t.avatorUrl)){
                        bitmap = finalB.getBitmapFromCache(t.avatorUrl);
                    }
                    HttpURLConnection conn = null;
                    try{
                        if (null == bitmap && t.avatorUrl != null
                                && (t.avatorUrl.startsWith("http://") || t.avatorUrl.startsWith("https://"))) {
                            URL url = new URL(t.avatorUrl);
                            conn = (HttpURLConnection) url.openConnection();
                            bitmap = BitmapFactory.decodeStream(conn
                                    .getInputStream());
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    finally
                    {
                        // The connection is closed whether or not decoding succeeded; download
                        // errors are printed and the default avatar is used.
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                    // A recycled cached bitmap cannot be drawn, so it is replaced by the default
                    // avatar just like a missing one.
                    if(bitmap == null || bitmap.isRecycled()){
                        bitmap = BitmapFactory.decodeResource(
                                OnLineApplication.getContext().getResources(), R.drawable.avater);
                    }

                    // bitmap now holds a new rounded copy; the source bitmap is not recycled here.
                    bitmap = toRoundBmp(bitmap);

                    // The QR bitmap is handed to QrShowAct through its static field, so it is
                    // cleared first to keep a stale image from an earlier call out of view if
                    // creation fails.
                    QrShowAct.qrBitmap = null;
                    QrShowAct.qrBitmap = QrUtils
                            .createTwoDsByLogo(
                                    bitmap,
                                    t.createJSONData(),
                                    (int) OnLineApplication.getContext().getResources().getDimension(R.dimen.dip200));
                    // The rounded logo is no longer needed once it is drawn into the QR image, so
                    // it is recycled right away.
                    bitmap.recycle();
                    bitmap = null;
                    // Opening the screen and dismissing the hud must happen on the main thread, so
                    // the result is posted to the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            if(QrShowAct.qrBitmap!=null){
                                try{
                                    Intent intent = new Intent(BelvoRiaBaseActivity.this, QrShowAct.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data", t);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }catch(Exception e){
                                    Logs.logE(e);
                                    showToast(R.string.qr_create_fail);
                                }
                            }else{
                                showToast(R.string.qr_create_fail);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure in loading, rounding or encoding dismisses the hud and shows the
                    // QR failure toast on the main thread.
                    Logs.logE(e);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            showToast(R.string.qr_create_fail);
                        }
                    });
                }
            }

            @Override
            public void endTask(QrCodeMd qrCodeMd) {

            }
        }, obj);

    }

    /**
     * Shows a text dialog with the given tip; the dialog's cancel callback runs prepareToQx2 and
     * then opens the customer-service chat.
     */
    protected void handlePermissionDeny(String tip) {
        CommonDialog.create(this, CDialogType.C_TYPE_TEXT).setDialogWidth(
                getResources().getDimensionPixelSize(R.dimen.dip280)).setListener(new DialogCallback() {

            @Override
            public boolean cancelBtnClick(CommonDialog commonDialog)
            {
                // Subclasses override prepareToQx2 to do their own work before the chat opens.
                prepareToQx2();
                tozhici();
                return super.cancelBtnClick(commonDialog);
            }
        }).showWithText(getString(R.string.common_tip), tip, getString(R.string.coomon_ikown), getString(R.string.qx2));
    }

    /**
     * Empty hook, called from handlePermissionDeny just before tozhici.
     */
    public void prepareToQx2(){

    }


    public Button getBackBtn()
    {
        return btnBack;
    }

    //注册广播未读消息数  每次都要 取消注册
    private MyReceiver receiver;

    /**
     * Receives the customer-service unread-count broadcast and mirrors it into the fixed
     * customer-service chat session.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters itself first, so each registration delivers at most one broadcast, and
            // onDestroy's own unregister then throws IllegalArgumentException, which onDestroy
            // catches.
            getApplicationContext().unregisterReceiver(this);
            // A broadcast without the extra counts as 0 unread, which later skips the session
            // update.
            int noReadCount = intent.getIntExtra("noReadCount", 0);
            String newsContent = intent.getStringExtra("content");

            Logs.v("--IM--", "未读消息数:"
                    + noReadCount);
            Logs.v("--IM--", "新消息内容:"
                    + newsContent);
            // Command 666020 is sent for every broadcast, even when the count is 0; the meaning of
            // the id is set elsewhere.
            ICommand command = new ICommand(666020);
            Facede.getInstance().sendCommand(command);
            ChatSession session = new ChatSession(MessageContainer.SESSION.FIX_SESSION_QX2.getSession(),
                    MessageContainer.SESSION.FIX_SESSION_QX2);
            session.setSessionType(MessageContainer.SESSION_TYPE.SESSION_FIX_QX2);
            session.setLastMessage(newsContent);
            session.setUnreadNum(noReadCount);
            session.setLastTime(System.currentTimeMillis());
            session.setUnreadNumInCrease(true);
            session.setReplaceNum(true);
            // The session is stored only with a positive count, so a zero-count broadcast never
            // overwrites the stored session.
            if(noReadCount>0){
                ChatSessionManager.getInstance().putSession(session);
            }
        }
    }


    /**
     * Unregisters the receiver this instance registered in onCreate.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The receiver may already be unregistered by its own onReceive, which makes this call
        // throw IllegalArgumentException; it is caught and printed.
        try {
            getApplicationContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posted to the UI thread, so it can be called from network callbacks; null or empty messages
     * show nothing.
     */
    @Override
    public void showToast(@NonNull final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(message)) {
                    // One CustToast per activity, created on first use so repeated calls reuse it.
                    if (toast == null) {
                        toast = new CustToast
                                (BelvoRiaBaseActivity.this);
                    }
                    toast.showToast(message);
                }
            }
        });
    }

    /**
     * A resId of 0 shows nothing; the duration argument is not passed on to CustToast.
     */
    @Override
    public void showToast(@StringRes final int resId, int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resId != 0) {
                    if (toast == null) {
                        toast = new CustToast(BelvoRiaBaseActivity.this
                        );
                    }
                    toast.showToastRes(resId);
                }
            }
        });
    }

    protected int getColorByResId(int resId) {
        return getResources().getColor(resId);
    }

    /**
     * Opens the web page screen at the school URL; a logged-in user's token is appended as the
     * userToken query parameter, and WEB_VIEW_TYPE 7 is passed to the web screen.
     */
    protected void goToSchool() {
        String url = OnlineConstant.UrlConstants.URL_SCHOOL_PROJECT;
        boolean isLogin = OnLineApplication.isBusinessLogin();
        if (isLogin) {
            url += "?userToken=" + OnLineApplication.getContext().getToken().getToken();
        }
        Intent intent = new Intent(OnLineApplication.getContext(), NWWebViewActivity.class);
        intent.putExtra("WEB_VIEW_TYPE", 7);
        intent.putExtra("url",url);
        startActivity(intent);
    }

    /**
     * Cache file names are prefixed with the user id when logged in, e.g. user "42" on
     * MainActivity gives "42MainActivity", while logged out it is "MainActivity", so each user's
     * cache is kept apart.
     */
    protected String buildCacheFileName() {
        if (OnLineApplication.isBusinessLogin()) {
            return OnLineApplication.getContext().getLoginUser().getUserId() + getClass().getSimpleName();
        } else {
            return getClass().getSimpleName();
        }
    }


    /**
     * 前台界面做踢下线逻辑
     */
    public void showKickDialog(IMediator mediator)
    {
        // Acts only when this screen is in the foreground, so among several open screens only the
        // visible one clears the others and shows the dialog.
        if (Tools.isForeground(this))
        {
            OnLineApplication.getContext().removeExcept(mediator);
            UIHelper.uiTokenInvalidDialog(this);
        }
    }

    /**
     * Holds the open maintenance dialog so a newer message can replace it and so its confirm
     * button can close it.
     */
    private CommonDialog serviceDialog;   //服务器维护弹窗

    /**
     * Shown only while this screen is in the foreground; any older maintenance dialog is closed
     * first so at most one is open.
     */
    public void showServiceErrorDialog(IMediator mediator, String msg)
    {
        if (Tools.isForeground(this))
        {
            serviceDismissIfShowing();
            serviceDialog = DialogUtil.showServiceDialog(this, "系统维护提示", msg, "确定", new DialogUtil.OnConfirmListener() {
                @Override
                public void confirm(String code) {
                    // The field is cleared after dismissal so the next call does not try to
                    // dismiss a closed dialog.
                    serviceDialog.dismiss();
                    serviceDialog = null;
                }
            });
        }
    }

    /**
     * Dismissal errors, such as a window already gone, are logged and ignored.
     */
    private void serviceDismissIfShowing()
    {
        try
        {
            if (serviceDialog != null && serviceDialog.isShowing())
            {
                serviceDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            Logs.logE(e);
        }
    }

    /**
     * 设置沉浸式状态栏
     */
    private void setTranslucentStatus()
    {
        // The translucent flag needs KitKat; any exception while setting it is ignored and the
        // tint is still applied below.
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                setTranslucentStatus(true);
            }
        }
        catch (Exception e)
        {
        }
        // Applies the subclass's tint resource to the status bar.
        setSystemBarTintResouce(getStatusBarTintResource());
    }

    /**
     * Each call builds a new tint manager, turns on both status and navigation tint, then sets the
     * status bar tint resource.
     */
    protected void setSystemBarTintResouce(int resource)
    {
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        setStatusBarTintResource(tintManager, resource);
    }

    private void setStatusBarTintResource(SystemBarTintManager tintManager, int resource)
    {
        tintManager.setStatusBarTintResource(resource);
    }

    /**
     * Sets or clears only the translucent-status bit, leaving the other window flags as they were;
     * e.g. flags with that bit set and on=false end with just that bit removed.
     */
    private void setTranslucentStatus(boolean on)
    {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on)
        {
            winParams.flags |= bits;
        }
        else
        {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Return a non-zero drawable or color resource to switch the screen to a translucent status
     * bar tinted with it; 0 keeps the solid green bars set in onCreate.
     */
    protected int getStatusBarTintResource()
    {
        return 0; // 非透明状态栏
    }


    }
