/*
 * Base fragment for the app's screens: it shows and hides a single progress HUD, shows toasts, and
 * routes server errors. It opens the login screen, the customer-service chat SDK, and the in-app
 * chat screens, passing each its chat parameters in a Bundle. Every launch goes through the
 * overridden startActivity methods, which notify a BelvoRiaBaseActivity host through jumpActivity.
 * Results come back through the final onActivityResult, which passes them to the
 * onNiWooActivityResult hook. The chat entry points first check that the IM account is valid; if
 * it is not, they show a toast or clear IM data instead of opening anything.
 */
package com.raldefen.onlinefinance.base;

import EnumDefinition.E_USER_TYPE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.LoginResponse;
import com.raldefen.onlinefinance.im.controller.cache.GroupCache;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.activity.ChattingAct;
import com.raldefen.onlinefinance.net.request.ApiRequest;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.raldefen.onlinefinance.ui.activity.LoginActivity;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.view.CustToast;
import com.raldefen.onlinefinance.view.ProgressHud;
import com.belvoria.dialog.CommonDialog;
import com.belvoria.dialog.listener.DialogCallback;
import com.belvoria.dialog.base.CDialogType;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.frame.model.response.SingleHttpListener;
import com.belvoria.frame.view.base.BaseFragment;
import com.belvoria.util.log.Logs;
import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.Information;

import okio.ByteString;

import org.json.JSONObject;

/**
 * Class Desc:所有Fragment的基类,提供了显示登录界面、显示进度对话框、Toast Message提示等方法。
 */
public abstract class BelvoRiaBaseFragment extends BaseFragment {

    /**
     * Shared by showProgress, showProgressNoCancle and dismissProgress. A new HUD is created only
     * when this is null or the current one is no longer showing, so a second show call while one
     * is visible keeps the visible HUD and drops the new message.
     */
    private ProgressHud progressDialog;

    /**
     * Set in onAttach(Context); nothing in this class clears it when the fragment detaches.
     */
    public Context context;
    /**
     * Created lazily by either showToast overload from the application context, then reused, so
     * repeated messages go through one CustToast instance.
     */
    private CustToast toast;
    protected static final String TAG = "TAG";
    protected BelvoRiaBaseActivity mBaseActivity;


    /**
     * mBaseActivity is set only when the host is a BelvoRiaBaseActivity; otherwise it stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BelvoRiaBaseActivity) {
            mBaseActivity = (BelvoRiaBaseActivity) activity;
        }
    }

    /** fragment 登陆界面,有回掉*/
    protected void gotoLoginForResult() {
        // Uses request code 111; the result arrives in onNiWooActivityResult through the final
        // onActivityResult. SINGLE_TOP reuses the login activity if it is already on top, and the
        // transition override runs after the start so the bottom-in animation applies to this
        // launch, with no exit animation.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 111);
        getActivity().overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    /** fragment 登陆界面,没有回掉*/
    public void gotoLogin() {
        // Same launch as gotoLoginForResult, but no result comes back to this fragment.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_bottom_in, 0);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Called alongside the Activity overload on platforms that dispatch both, so context is
        // set whatever the host type.
        this.context = context;

    }

    /**
     * 显示进度等等
     * @param msg
     */
    protected void showProgress(final String msg) {
        // The activity is captured once and checked twice: once before posting, and again inside
        // the runnable, because it may start finishing before the UI thread runs the task. Posting
        // to runOnUiThread lets HTTP callbacks and other background code call this.
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((progressDialog == null || !progressDialog.isShowing()) && !activity.isFinishing()) {
                        progressDialog = ProgressHud.showHud(activity, msg);
                    }
                }
            });
        }
    }

    /**
     * 显示界面 没有 点击外围取消的功能
     * @param msg
     */
    protected void showProgressNoCancle(String msg) {
        // Unlike showProgress, this runs on the calling thread and does not check the activity.
        // Passing false turns off cancel-on-outside-touch, as the description above says.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressHud.showHud(getActivity(), msg, false);
        }
    }

    /**
     * 关闭显示界面
     */
    protected void dismissProgress() {
        // The field is kept after dismiss; the next show call sees isShowing() false and creates a
        // fresh HUD.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 是否登录
     * @return
     */
    protected boolean isLogin() {
        // Needs both the application's business-login flag and a valid IM account; the chat
        // methods below check only the IM half.
        return isBusinessLogin() && AccountUtil.getInstance().getUser().isValid();
    }

    /**
     * 是否登录
     * @return
     */
    protected boolean isBusinessLogin() {
        return OnLineApplication.isBusinessLogin();
    }



    @Override
    public int[] registerReceiveCmdId() {
        return null;
    }

    @Override
    public void onHandBack(Object arg0, int arg1) {

    }

    @Override
    public void onHandCommand(int cmdId, Object data) {

    }

    /**
     * This and the four-argument overload ignore errors; only the five-argument overload reacts to
     * them.
     */
    @Deprecated
    @Override
    public void onException(int cmdId, int errorCode, String message) {
    }

    @Override
    public void onException(int cmdId, int errorCode, String errorType, String message) {
    }

    @Override
    public void onException(int cmdId, int errorCode, String errorType, String message, String invalidArgument) {
        // Hides any HUD from showProgress first, so the error never leaves a spinner covering the
        // screen.
        dismissProgress();

        // errorType must be non-null, since a switch on a null String throws NullPointerException;
        // the cases match exact server codes.
        switch(errorType) {
            // token失效 退出app重新登录
            case "BSC10005":
                // 重新登录
                OnLineApplication.getContext().clearToken();
                // MainActivity is started first and changeView then opens login, so after logging
                // in the user returns to the main screen rather than the failed one.
                startActivity(new Intent(getActivity(), MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                changeView(LoginActivity.class);
                break;
            case "BSC20001":
                // Clears the token like the case above, but shows the shared token-invalid dialog
                // instead of navigating.
                OnLineApplication.getContext().clearToken();
                UIHelper.uiTokenInvalidDialog(getActivity());

                break;
            default:
                // Falls back to the server message; an empty or null message shows nothing,
                // because showToast skips empty text.
                showToast(message);
                break;
        }
    }

    /**
     * 处理无权限
     */
    protected void handlePermissionDeny(String msg) {
        // The dialog width comes from the dip280 dimension. Only the cancel callback is
        // overridden: it opens the support chat through tozhici and then returns the default
        // result of DialogCallback, so the other button only dismisses the dialog.
        CommonDialog.create(getActivity(),
                CDialogType.C_TYPE_TEXT).setDialogWidth(
                getResources().getDimensionPixelSize(R.dimen.dip280)).setListener(new DialogCallback(){
            @Override
            public boolean cancelBtnClick(CommonDialog dialog) {
                /**联系客服*/
                tozhici();
                return super.cancelBtnClick(dialog);
            }
        }).showWithText(getString(R.string.common_tip), msg, getString(R.string.coomon_ikown),
                getString(R.string.qx2));
    }


    public void tozhici() {
        // Profile fields come from the business user returned by OnLineApplication.getUser_2().
        // The uid falls back to an empty string when the mobile number is empty, and the
        // account-id remark is added only while the IM account is valid.
        LoginResponse user = OnLineApplication.getUser_2();
        String nickName = user.getNickName();
        String head = user.getHeadImage();
        Information information = new Information();
        information.setUid(TextUtils.isEmpty(user.getMobileNo()) ? "" : user.getMobileNo());
        information.setAppkey("YOUR_SOBOT_APPKEY");
        information.setTitleImgId(R.drawable.title_bar_background);
        information.setUname(nickName);
        information.setFace(head);
        information.setUseVoice(false);
        information.setShowSatisfaction(true);
        if (AccountUtil.getInstance().getUser().isValid())
            information.setRemark("你我号：" + AccountUtil.getInstance().getUser().getAccountId());
        //获取会话结束后是否退出sdk标识
        SobotApi.setEvaluationCompletedExit(getActivity().getApplicationContext(), true);
        //设置转到会话列表右上方的红点
        SobotApi.setNotificationFlag(getActivity().getApplicationContext(), true, R.drawable.icon_noti, R.drawable.icon_noti);
        // Both SDK flags are set before this start call so that they apply to the session it
        // opens; each call uses the application context, so the SDK does not hold this fragment's
        // activity.
        SobotApi.startSobotChat(getActivity().getApplicationContext(), information);

        // After the SDK chat opens, the fixed session's unread count is zeroed both on this local
        // object and in ChatSessionManager. Command 5006 is then sent so that registered listeners
        // refresh their badges.
        ChatSession chatSession = new ChatSession(MessageContainer.SESSION.FIX_SESSION_QX2.getSession(),
                MessageContainer.SESSION.FIX_SESSION_QX2);
        String id = chatSession.getSessionId();
        //清除未读消息
        chatSession.setUnreadNum(0);
        ChatSessionManager.getInstance().updateUnreadNum(id, 0);
        //通知更新
        sendCommand(new ICommand(5006));
    }

    public void toGroupChat(int chatId) {
        // A cache miss still opens the chat, using a group_info that carries only the id and an
        // empty UTF-8 name; member count and type stay unset.
        group_info groupinfo = GroupCache.getInstance().findGroupById(OnLineApplication.getContext(), chatId);
        if (groupinfo != null) {
            toGroupChat(groupinfo, false, null);
        } else {
            group_info.Builder builder = new group_info.Builder();
            builder.group_id = chatId;
            builder.group_name = ByteString.encodeUtf8( "");
            toGroupChat(builder.build(), false, null);
        }
    }

    /**
     * 去聊天
     */
    public void toGroupChat(group_info groupInfo, boolean showActivition, ChatMessage message) {
        // A null groupInfo does nothing and gives no toast. groupType is put only when present, so
        // ChattingAct sees the key as absent rather than as 0.
        if (!AccountUtil.getInstance().getUser().isValid()) {
            showToast("IM连接断开，请退出重新登录试试");
        } else {
            if (null != groupInfo) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("boolean_key", showActivition);
                bundle.putInt("chatId", ByteStrUtil.intValue(groupInfo.group_id));
                bundle.putString("nickName", ByteStrUtil.avoidNull(groupInfo.group_name));
                bundle.putInt("chatType", MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue());
                bundle.putInt("userSum", ByteStrUtil.intValue(groupInfo.group_member_num));
                if (groupInfo.group_type != null) {
                    bundle.putInt("groupType", ByteStrUtil.intValue(groupInfo.group_type));
                }
                changeViewSingleTop(ChattingAct.class, bundle);
            }
        }
    }

    /**
     * Same as the four-argument overload except for two things: touxiang is put exactly as given,
     * even when null, and boolean_key3 is always true.
     */
    public void toSingleChat(UserInfo userinfo, boolean showActivition, ChatMessage message, boolean isHelper, String touxiang) {
        if (!AccountUtil.getInstance().getUser().isValid()) {
            showToast("IM连接断开，请退出重新登录试试");
        } else {
            if (null != userinfo) {
                Bundle bundle = new Bundle();
                bundle.putInt("chatId", userinfo.getmId());
                // The mark name is used only when it is non-empty and the state is 1. For example,
                // markName "Ann" with state 1 gives "Ann"; with state 0 the nick name is used.
                if (!TextUtils.isEmpty(userinfo.getMarkName()) && userinfo.getState() == 1) {
                    bundle.putString("nickName", userinfo.getMarkName());
                } else {
                    bundle.putString("nickName", userinfo.getNickName());
                }

                bundle.putInt("chatType", MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
                bundle.putInt("userType", E_USER_TYPE.TYPE_COMMON_USER.getValue());
                bundle.putBoolean("boolean_key", showActivition);
                bundle.putBoolean("boolean_key2", isHelper);
                bundle.putBoolean("boolean_key3", true);
                bundle.putString("touxiang", touxiang);
                changeViewSingleTop(ChattingAct.class, bundle);
            }
        }
    }

    /**
     * 去单聊
     *
     * @param userinfo         用户对象
     * @param showActivition
     * @param message
     * @param isHelper
     */
    public void toSingleChat(UserInfo userinfo, boolean showActivition, ChatMessage message, boolean isHelper) {
        // The avatar goes in as touxiang only when it is non-empty, and boolean_key3 is not set,
        // so ChattingAct sees it as absent.
        if (!AccountUtil.getInstance().getUser().isValid()) {
            showToast("IM连接断开，请退出重新登录试试");
        } else {
            if (null != userinfo) {
                Bundle bundle = new Bundle();
                bundle.putInt("chatId", userinfo.getmId());
                if (!TextUtils.isEmpty(userinfo.getMarkName()) && userinfo.getState() == 1) {
                    bundle.putString("nickName", userinfo.getMarkName());
                } else {
                    bundle.putString("nickName", userinfo.getNickName());
                }

                bundle.putInt("chatType", MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
                bundle.putInt("userType", E_USER_TYPE.TYPE_COMMON_USER.getValue());
                bundle.putBoolean("boolean_key", showActivition);
                bundle.putBoolean("boolean_key2", isHelper);
                if (!TextUtils.isEmpty(userinfo.getAvatar())) {
                    bundle.putString("touxiang", userinfo.getAvatar());
                }
                changeViewSingleTop(ChattingAct.class, bundle);
            }
        }
    }

    /**
     * No chatId is put: the fixed-contact user type picks the conversation. The isHelper key is
     * added only when isHelper is true.
     */
    private void toQxwChat(boolean isHelper) {
        if (!AccountUtil.getInstance().getUser().isValid()) {
            showToast("IM连接断开，请退出重新登录试试");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("nickName", getString(R.string.qx2));
            bundle.putInt("chatType", MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
            bundle.putInt("userType", E_USER_TYPE.TYPE_QINAN_XIAOER.getValue());
            bundle.putBoolean("boolean_key", false);
            bundle.putBoolean("boolean_key2", false);
            if (isHelper) {
                bundle.putBoolean("isHelper", true);
            }
            changeViewSingleTop(ChattingAct.class, bundle);
        }
    }

    /**
     * 去 亲安小二 聊天界面
     */
    public void toQxwChat() {
        // Opens the fixed-contact chat without the helper flag.
        toQxwChat(false);
    }

    /**
     * 去 投资小助手 聊天界面
     */
    public void toHelperChat() {
        // Same shape as toQxwChat, but with the helper user type and isHelper always true.
        if (!AccountUtil.getInstance().getUser().isValid()) {
            showToast("IM连接断开，请退出重新登录试试");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("nickName", getString(R.string.investigation_helper));
            bundle.putInt("chatType", MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
            bundle.putInt("userType", E_USER_TYPE.TYPE_LITTER_HELPER.getValue());
            bundle.putBoolean("boolean_key", false);
            bundle.putBoolean("boolean_key2", false);
            bundle.putBoolean("isHelper", true);
            changeViewSingleTop(ChattingAct.class, bundle);
        }
    }

    /**
     * 根据用户guid拉取IM用户信息后进入单聊
     */
    public void businessIdToSingleChat(String guid) {
        // With no valid IM account, this clears the stored IM data rather than sending the
        // request, so no chat opens.
        if (!AccountUtil.getInstance().getUser().isValid()) {
            showToast("获取不到有效IM用户数据信息,清除老用户数据");
            Logs.v("--IM--", "  businessIdToSingleChat()  清除用户数据....");
            OnLineApplication.getContext().clearIMData();
        } else {
            try {
                // Request 8024 posts the JSON body {"guid": guid}; the result arrives
                // asynchronously in the listener below.
                ApiRequest request = new ApiRequest(mediatorName, 8024, R.string.im_userinfo_detail);
                request.setMediaType(MediaType.TYPE_JSON);
                RequestBody body = RequestBody.build();
                JSONObject subJson = new JSONObject();
                subJson.put("guid", guid);
                body.addJSONBody(subJson);
                request.setRequestBody(body);
                Facede.getInstance().sendHttpRequest(request, new SingleHttpListener() {

                    @Override
                    public void onSuccess(String text, int arg1, PageInfo pageInfo, HttpResponse response) {
                        // Any exception in this method, including a missing code, data,
                        // userBaseInfo, userId or nickName key, is logged and shown as the same
                        // error toast.
                        try {
                            JSONObject json = new JSONObject(text);
                            int code = json.getInt("code");
                            if (code == 0) {
                                JSONObject jsonRes = json.getJSONObject("data")
                                        .getJSONObject("userBaseInfo");
                                int userId = jsonRes.getInt("userId");
                                String nickname = jsonRes.getString("nickName");
                                UserInfo userInfo = new UserInfo();
                                userInfo.setmId(userId);
                                userInfo.setNickName(nickname);
                                //头像
                                userInfo.setAvatar(jsonRes.optString("avatar"));
                                // A chat opens only when code is 0 and userId is positive; a
                                // response with userId 0 shows the error toast.
                                if (userId > 0) {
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
                    public void onProgress(int arg0, int arg1) {
                    }

                    @Override
                    public void onFailure(int arg0, int arg1, String arg2,
                                          HttpResponse response) {
                        // Transport failures give the same toast as a bad response, so the user
                        // cannot tell the two apart.
                        showToast(R.string.error_toChat);
                    }
                });
            } catch (Exception e) {
                // Exceptions while building or sending the request are only printed; no toast
                // reaches the user on this path.
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据用户guid拉取IM用户信息后进入单聊
     */
    public void businessIdToSingleChat(String guid, String touxiang) {
        // Same request and checks as the single-argument overload, but the avatar in the response
        // is not read. The caller's touxiang is passed on to the five-argument toSingleChat
        // instead.
        if (!AccountUtil.getInstance().getUser().isValid()) {
            showToast("获取不到有效IM用户数据信息,清除老用户数据");
            Logs.v("--IM--", "  businessIdToSingleChat()  清除用户数据....");
            OnLineApplication.getContext().clearIMData();
        } else {
            try {
                ApiRequest request = new ApiRequest(mediatorName, 8024, R.string.im_userinfo_detail);
                request.setMediaType(MediaType.TYPE_JSON);
                RequestBody body = RequestBody.build();
                JSONObject subJson = new JSONObject();
                subJson.put("guid", guid);
                body.addJSONBody(subJson);
                request.setRequestBody(body);
                Facede.getInstance().sendHttpRequest(request, new SingleHttpListener() {

                    @Override
                    public void onSuccess(String text, int arg1, PageInfo pageInfo, HttpResponse response) {
                        try {
                            JSONObject json = new JSONObject(text);
                            int code = json.getInt("code");
                            if (code == 0) {
                                JSONObject jsonRes = json.getJSONObject("data")
                                        .getJSONObject("userBaseInfo");
                                int userId = jsonRes.getInt("userId");
                                String nickname = jsonRes.getString("nickName");
                                UserInfo userInfo = new UserInfo();
                                userInfo.setmId(userId);
                                userInfo.setNickName(nickname);
                                if (userId > 0) {
                                    toSingleChat(userInfo, false, null, false, touxiang);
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
                    public void onProgress(int arg0, int arg1) {
                    }

                    @Override
                    public void onFailure(int arg0, int arg1, String arg2,
                                          HttpResponse response) {
                        showToast(R.string.error_toChat);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This is final so every result passes through the flag handling below. Subclasses take
     * results through onNiWooActivityResult instead. While that callback runs, the host
     * BelvoRiaBaseActivity has isDoingOnActivityResult set to true. The set, the call and the reset
     * must stay in this order.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() instanceof BelvoRiaBaseActivity) {
            ((BelvoRiaBaseActivity) getActivity()).isDoingOnActivityResult = true;
        }
        onNiWooActivityResult(requestCode, resultCode, data);
        if (getActivity() instanceof BelvoRiaBaseActivity) {
            ((BelvoRiaBaseActivity) getActivity()).isDoingOnActivityResult = false;
        }
    }


    /**
     * Every start made from this fragment calls jumpActivity on a BelvoRiaBaseActivity host after
     * the launch. gotoLoginForResult uses this path too.
     */
    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (getActivity() instanceof BelvoRiaBaseActivity) {
            ((BelvoRiaBaseActivity) getActivity()).jumpActivity();
        }
    }

    @Override
    public void startActivity(final Intent intent) {
        // gotoLogin and the MainActivity launch in onException go through this override, so the
        // host hears about them through jumpActivity.
        super.startActivity(intent);
        if (getActivity() instanceof BelvoRiaBaseActivity) {
            ((BelvoRiaBaseActivity) getActivity()).jumpActivity();
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
    }

    /**
     * Empty hook; subclasses fill it in to load their own data.
     */
    public void loadData() {

    }

    /**
     * Empty by default, so the 111 result from gotoLoginForResult is ignored unless a subclass
     * overrides this.
     */
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Keys are per subclass and, when logged in, per user. For example, user id 42 in HomeFragment
     * gives "42HomeFragment", and logged out it gives "HomeFragment".
     */
    protected String buildCacheFileName() {
        String cacheKey = "";
        if (OnLineApplication.isBusinessLogin()) {
            cacheKey = OnLineApplication.getContext().getUser_2().getUserId() + getClass().getSimpleName();
        } else {
            cacheKey = getClass().getSimpleName();
        }
        return cacheKey;
    }

    /**
     * 显示toast
     * @param msg
     */
    @Override
    public void showToast(@NonNull String msg) {
        // Null or empty text is skipped. The toast is built on the application context, so it can
        // still be shown after the fragment detaches.
        if (!TextUtils.isEmpty(msg)) {
            if ((toast == null)) {
                toast = new CustToast(OnLineApplication.getContext());
            }
            toast.showToast(msg);
        }
    }

    /**
     * 显示Toast
     * @param msg
     * @param duration
     */
    @Override
    public void showToast(@StringRes int msg, int duration) {
        // Resource id 0 is treated as no message and ignored.
        if (msg != 0) {
            if (toast == null) {
                toast = new CustToast(OnLineApplication.getContext());
            }
            toast.showToastRes(msg);
        }
    }

    protected int getColorByResId(int resId) {
        // Returns -1 when the fragment has no activity, because getResources() on a detached
        // support Fragment throws IllegalStateException.
        return getActivity() != null ? getResources().getColor(resId) : -1;
    }

}
