package com.belvoria.frame.view.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.util.intef.ViewInjector;
import com.belvoria.frame.view.interf.IMediator;

/**
 * Fragment 基类：作为 IMediator 登记到 BaseApplication；有 @ELayout 时在 onCreateView 中加载它，
 * 绑定 @EWidget 字段，然后调用 initView。
 */
public class BaseFragment extends Fragment implements IMediator {

    public String mediatorName;

    public BaseFragment() {
        createMediatorName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().registIMeditor(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = ViewInjector.getLayoutId(getClass());
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View view = inflater.inflate(layoutId, container, false);
        ViewInjector.injectWidgets(this, view, BaseFragment.class);
        initView(view, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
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
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (flags != 0) {
            intent.addFlags(flags);
        }
        return intent;
    }

    /* ---------------- 提示 ---------------- */

    private Context toastContext() {
        Context context = getActivity();
        return context != null ? context : BaseApplication.getContext();
    }

    public void showToast(String message) {
        Context context = toastContext();
        if (!TextUtils.isEmpty(message) && context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public void showToast(int resId, int duration) {
        Context context = toastContext();
        if (resId != 0 && context != null) {
            Toast.makeText(context, resId, duration).show();
        }
    }
}
