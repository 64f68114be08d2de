package com.belvoria.frame.view.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.util.intef.ViewInjector;
import com.belvoria.frame.view.interf.IMediator;

/**
 * 界面基类：作为 IMediator 按 mediatorName 登记到 BaseApplication，接收请求结果和命令；
 * 有 @ELayout 时以它为 content view，绑定 @EWidget 字段，然后调用 initView。
 */
public class BaseActivity extends FragmentActivity implements IMediator {

    public String mediatorName;

    public BaseActivity() {
        createMediatorName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!hasTitle()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().registIMeditor(this);
        }
        int layoutId = ViewInjector.getLayoutId(getClass());
        if (layoutId != 0) {
            setContentView(layoutId);
            View contentView = getContentView();
            ViewInjector.injectWidgets(this, contentView, BaseActivity.class);
            initView(contentView, savedInstanceState);
        }
    }

    /**
     * setContentView 设置的根 View
     */
    protected View getContentView() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            return content.getChildAt(0);
        }
        return content;
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNotify();
    }

    /**
     * 是否全屏（无状态栏），在 onCreate 中应用
     */
    public boolean isFullScreen() {
        return false;
    }

    /**
     * 是否带窗口标题栏，false 时在 onCreate 中去掉
     */
    public boolean hasTitle() {
        return true;
    }

    /**
     * 界面回到前台时刷新显示（onResume 中调用），子类覆写
     */
    public void showNotify() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().unRegistIMeditor(this);
        }
    }

    @Override
    public void createMediatorName() {
        mediatorName = getClass().getName() + "_" + System.identityHashCode(this) + "_" + System.nanoTime();
    }

    @Override
    public String getMediatorName() {
        return mediatorName;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onHandCommand(int cmdId, Object params) {
    }

    @Override
    public int[] registerReceiveCmdId() {
        return null;
    }

    @Override
    public void onException(int code, int commandId, String message) {
    }

    @Override
    public void onException(int code, int commandId, String message, String dataName) {
    }

    @Override
    public void onException(int commandId, int code, String message, String dataName, String subCode) {
    }

    @Override
    public void onHandBack(Object o, int backCode) {
    }

    @Override
    public void sendCommand(ICommand command) {
        Facede.getInstance().sendCommand(command);
    }

    @Override
    public void sendCommands(ICommand... command) {
        Facede.getInstance().sendCommands(command);
    }

    @Override
    public void doWithAction(int[] actions, Object view) {
    }

    /* ---------------- 界面跳转 ---------------- */

    public void changeView(Class<?> cls) {
        changeView(cls, null, 0);
    }

    public void changeView(Class<?> cls, Bundle bundle) {
        changeView(cls, bundle, 0);
    }

    public void changeView(Class<?> cls, Bundle bundle, int flags) {
        startActivity(buildIntent(cls, bundle, flags));
    }

    public void changeViewSingleTop(Class<?> cls, Bundle bundle) {
        changeView(cls, bundle, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    public void changeViewForResult(Class<?> cls, int requestCode) {
        changeViewForResult(cls, null, requestCode, 0);
    }

    public void changeViewForResult(Class<?> cls, Bundle bundle, int requestCode) {
        changeViewForResult(cls, bundle, requestCode, 0);
    }

    public void changeViewForResult(Class<?> cls, Bundle bundle, int requestCode, int flags) {
        startActivityForResult(buildIntent(cls, bundle, flags), requestCode);
    }

    private Intent buildIntent(Class<?> cls, Bundle bundle, int flags) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (flags != 0) {
            intent.addFlags(flags);
        }
        return intent;
    }

    /* ---------------- 提示 ---------------- */

    public void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public void showToast(int resId, int duration) {
        if (resId != 0) {
            Toast.makeText(this, resId, duration).show();
        }
    }
}
