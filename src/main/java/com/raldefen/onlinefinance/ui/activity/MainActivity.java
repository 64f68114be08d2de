package com.raldefen.onlinefinance.ui.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.BusinessPushBean;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.im.controller.http.IMConfigController;
import com.raldefen.onlinefinance.im.model.IMConfigMdl;
import com.raldefen.onlinefinance.im.ui.activity.ChattingAct;
import com.raldefen.onlinefinance.im.ui.activity.NewFriendActivity;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.startup.ImStarter;
import com.raldefen.onlinefinance.new_im.util.Notifer2;
import com.raldefen.onlinefinance.receiver.NewMessageBroadcastReceiver;
import com.raldefen.onlinefinance.receiver.PushMessageReceiver;
import com.raldefen.onlinefinance.request.DeviceRequest;
import com.raldefen.onlinefinance.ui.fragment.FindFragment;
import com.raldefen.onlinefinance.ui.fragment.IndexFragmentV2;
import com.raldefen.onlinefinance.ui.fragment.MyFragment;
import com.raldefen.onlinefinance.ui.fragment.loan.FastLoanStarter;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * 主界面：首页、消息、发现、我的 四个标签页
 */
@ELayout(Layout = R.layout.main_activity_tabs)
public class MainActivity extends BelvoRiaBaseActivity implements View.OnClickListener,
        NewMessageBroadcastReceiver.MessageListener, IMConfigController.preLoginCallback {

    public static final String KEY_FRAGMENT_INDEX = "main_fragment_index";
    public static final int TAB_INDEX = 0;
    public static final int TAB_MESSAGE = 1;
    public static final int TAB_FIND = 2;
    public static final int TAB_MY = 3;
    /** 与平台的 Context.RECEIVER_NOT_EXPORTED 相同 */
    private static final int RECEIVER_NOT_EXPORTED_FLAG = 0x4;

    public static MainActivity instance;

    @EWidget(id = R.id.main_tab_pager)
    private ViewPager viewPager;
    @EWidget(id = R.id.main_tab_index)
    private TextView tabIndex;
    @EWidget(id = R.id.main_tab_message)
    private TextView tabMessage;
    @EWidget(id = R.id.main_tab_find)
    private TextView tabFind;
    @EWidget(id = R.id.main_tab_my)
    private TextView tabMy;
    @EWidget(id = R.id.main_tab_message_dot)
    private View messageDot;
    @EWidget(id = R.id.main_tab_my_dot)
    private View myDot;

    private TextView[] tabs;
    private final List<Fragment> fragments = new ArrayList<>();
    private int currentTab = -1;
    private NewMessageBroadcastReceiver messageReceiver;
    private IMConfigController imConfigController;
    private boolean imLoginRequested = false;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        instance = this;
        tabs = new TextView[]{tabIndex, tabMessage, tabFind, tabMy};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        fragments.add(new IndexFragmentV2());
        fragments.add(new MainMessageFragment());
        fragments.add(new FindFragment());
        fragments.add(new MyFragment());
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabState(position);
            }
        });
        selectTab(TAB_INDEX);
        registerMessageReceiver();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startIMIfLogin();
    }

    @Override
    protected void onDestroy() {
        if (messageReceiver != null) {
            try {
                getApplicationContext().unregisterReceiver(messageReceiver);
            } catch (Exception e) {
                Logs.logE(e);
            }
            messageReceiver = null;
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 切换到第 index 个标签页
     */
    public void selectTab(int index) {
        if (index < 0 || index >= fragments.size()) {
            return;
        }
        viewPager.setCurrentItem(index, false);
        updateTabState(index);
    }

    private void updateTabState(int index) {
        currentTab = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * 我的页已显示（登录状态下）：界面停在“我的”
     */
    public void onMyTabShown() {
        if (currentTab != TAB_MY) {
            updateTabState(TAB_MY);
        }
    }

    public void showMyTabDot(boolean show) {
        myDot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showMessageTabDot(boolean show) {
        messageDot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_index:
                selectTab(TAB_INDEX);
                break;
            case R.id.main_tab_message:
                selectTab(TAB_MESSAGE);
                break;
            case R.id.main_tab_find:
                selectTab(TAB_FIND);
                break;
            case R.id.main_tab_my:
                selectTab(TAB_MY);
                break;
            default:
                break;
        }
    }

    /**
     * 处理启动参数：标签页、重新登录、通知跳转
     */
    private void handleIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras.containsKey(KEY_FRAGMENT_INDEX)) {
            selectTab(extras.getInt(KEY_FRAGMENT_INDEX, TAB_INDEX));
        }
        // 手势密码错误过多后回到主页，并用账号登录
        if (extras.getInt("flag", 0) == 1) {
            gotoLogin();
        }
        int taskId = extras.getInt("taskId", 0);
        switch (taskId) {
            case 100: {
                // 聊天消息通知
                Intent chat = new Intent(this, ChattingAct.class);
                chat.putExtras(extras);
                chat.removeExtra("taskId");
                startActivity(chat);
                break;
            }
            case 200:
                openPushPage(extras.getString(PushMessageReceiver.KEY_PUSH_MESSAGE_TYPE));
                break;
            case 300:
                // 新朋友通知
                startActivity(new Intent(this, NewFriendActivity.class));
                break;
            default:
                break;
        }
        // 只处理一次
        intent.removeExtra("taskId");
        intent.removeExtra("flag");
        intent.removeExtra(KEY_FRAGMENT_INDEX);
    }

    /**
     * 极光推送自定义消息的页面跳转
     */
    private void openPushPage(String page) {
        if (TextUtils.isEmpty(page)) {
            return;
        }
        boolean login = OnLineApplication.isBusinessLogin();
        switch (page) {
            case PushMessageReceiver.PushExtra.SPEED_LOAN_HOME_PAGE:
                selectTab(TAB_INDEX);
                new FastLoanStarter(this).startFastLoan();
                break;
            case PushMessageReceiver.PushExtra.NOTICE_LIST_PAGE:
                startActivity(new Intent(this, BelvoriaNoticeListActivity.class));
                break;
            case PushMessageReceiver.PushExtra.SIGN_GIFT_PAGE:
                openWeb(OnlineConstant.H5Urls.URL_SIGN_ACTIVITY, login);
                break;
            case PushMessageReceiver.PushExtra.MY_LOAN_PAGE:
                selectTab(TAB_MY);
                if (login) {
                    startActivity(new Intent(this, MyLoanListActivity.class));
                } else {
                    gotoLogin();
                }
                break;
            case PushMessageReceiver.PushExtra.INVESTMENT_LIST_PAGE:
            case PushMessageReceiver.PushExtra.ACTIVITY_LIST_PAGE:
                selectTab(TAB_INDEX);
                break;
            case PushMessageReceiver.PushExtra.MY_GIFT_PAGE:
            case PushMessageReceiver.PushExtra.MY_INVEST_PAGE:
            case PushMessageReceiver.PushExtra.FORTUNE_CENTER_PAGE:
                selectTab(TAB_MY);
                if (!login) {
                    gotoLogin();
                }
                break;
            default:
                break;
        }
    }

    private void openWeb(String url, boolean login) {
        if (login) {
            url += (url.contains("?") ? "&" : "?") + "userToken=" + OnLineApplication.getContext().getToken().getToken();
        }
        Intent intent = new Intent(this, NWWebViewActivity.class);
        intent.putExtra("WEB_VIEW_TYPE", 7);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void registerMessageReceiver() {
        messageReceiver = new NewMessageBroadcastReceiver();
        messageReceiver.setListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(NewMessageBroadcastReceiver.ACTION_USER_LOGIN_ELSEWHERE);
        filter.addAction(NewMessageBroadcastReceiver.ACTION_USER_LOGIN_INVALID);
        filter.addAction(NewMessageBroadcastReceiver.ACTION_GET_NEW_NOTIFICATION);
        filter.addAction(NewMessageBroadcastReceiver.ACTION_USER_LOGOUT_JPUSH);
        filter.addAction(NewMessageBroadcastReceiver.ACTION_SERVICE_ERROR);
        if (Build.VERSION.SDK_INT >= 33) {
            getApplicationContext().registerReceiver(messageReceiver, filter, RECEIVER_NOT_EXPORTED_FLAG);
        } else {
            getApplicationContext().registerReceiver(messageReceiver, filter);
        }
    }

    /**
     * 已业务登录而IM未运行时，取IM登录配置并启动IM
     */
    private void startIMIfLogin() {
        if (!OnLineApplication.isBusinessLogin() || IMClient.getInstance().isRunning() || imLoginRequested) {
            return;
        }
        String guid = OnLineApplication.getCurrentUser().getUserId();
        String token = OnLineApplication.getContext().getToken().getToken();
        if (TextUtils.isEmpty(guid) || TextUtils.isEmpty(token)) {
            return;
        }
        if (imConfigController == null) {
            imConfigController = new IMConfigController(mediatorName);
            imConfigController.addCallback(this);
        }
        imLoginRequested = true;
        imConfigController.getImLoginConfig(guid, token);
    }

    @Override
    public void getConfigSuccess(IMConfigMdl mdl) {
        imLoginRequested = false;
        new ImStarter(mediatorName).initUserAndStart(getApplicationContext(), mdl);
    }

    @Override
    public void onException(int actionId, int direction, String errorCode, String reason, String jsonObjResult) {
        if (actionId == 8004) {
            // IM登录配置取失败，下次回到主页再试
            imLoginRequested = false;
            return;
        }
        super.onException(actionId, direction, errorCode, reason, jsonObjResult);
    }

    @Override
    public int[] registerReceiveCmdId() {
        return new int[]{9000, 9006};
    }

    @Override
    public void onHandCommand(int commandId, Object data) {
        switch (commandId) {
            case 9000:
                // IM业务通知推送：通知栏提示，点开回到主页
                if (data instanceof BusinessPushBean) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("taskId", 200);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 200, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Notifer2.getInstance().sendNotification(this, getString(R.string.app_name), 200,
                            ((BusinessPushBean) data).getMsg(), pendingIntent);
                }
                break;
            case 9006:
                // IM在别处登录，被强制下线
                showKickDialog(this);
                break;
            default:
                break;
        }
    }

    // ---------------- NewMessageBroadcastReceiver.MessageListener ----------------

    @Override
    public void onLoginElsewhere() {
        showKickDialog(this);
    }

    @Override
    public void onLoginInvalid() {
        UIHelper.uiTokenInvalidDialog(this);
    }

    @Override
    public void onNewNotification() {
        if (fragments.size() > TAB_MESSAGE) {
            ((MainMessageFragment) fragments.get(TAB_MESSAGE)).dataChanged();
        }
    }

    @Override
    public void onUserLogout(String clientId) {
        // 解除推送设备与该用户的绑定
        if (!TextUtils.isEmpty(clientId)) {
            new DeviceRequest(mediatorName).saveDeviceInfo(clientId, JPushInterface.getRegistrationID(this), false);
        }
        imLoginRequested = false;
    }

    @Override
    public void onServiceError(String errorReason) {
        showServiceErrorDialog(this, errorReason);
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
