package com.belvoria.frame.view.base;

import com.belvoria.frame.controller.function.HttpFunction;
import com.belvoria.frame.controller.interf.IFunction;
import com.belvoria.frame.view.interf.IMediator;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 框架的 Application：按名称登记 IMediator，把请求结果和异常交给对应 mediator。
 */
public abstract class BaseApplication extends AbsSuperAppLication {

    private static final String TAG = "BaseApplication";
    private static BaseApplication instance;

    /** mediatorName -> mediator，按登记顺序 */
    private final Map<String, IMediator> mediators = new LinkedHashMap<String, IMediator>();
    /** mediatorName -> 结果处理者 */
    private final Map<String, IFunction> functions = new LinkedHashMap<String, IFunction>();

    public BaseApplication() {
        instance = this;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * 登记 mediator；没有名字的先让它生成名字。同名的后登记者替换先登记者。
     */
    public void registIMeditor(IMediator mediator) {
        if (mediator == null) {
            return;
        }
        String name = mediator.getMediatorName();
        if (name == null) {
            mediator.createMediatorName();
            name = mediator.getMediatorName();
        }
        if (name == null) {
            return;
        }
        synchronized (mediators) {
            mediators.put(name, mediator);
            functions.put(name, new HttpFunction(mediator));
        }
    }

    /**
     * 注销 mediator（只有登记的正是这个对象时才移除）
     */
    public void unRegistIMeditor(IMediator mediator) {
        if (mediator == null || mediator.getMediatorName() == null) {
            return;
        }
        String name = mediator.getMediatorName();
        synchronized (mediators) {
            if (mediators.get(name) == mediator) {
                mediators.remove(name);
                functions.remove(name);
            }
        }
    }

    public IMediator getMediator(String mediatorName) {
        if (mediatorName == null) {
            return null;
        }
        synchronized (mediators) {
            return mediators.get(mediatorName);
        }
    }

    /**
     * 当前登记的 mediator 的副本
     */
    public List<IMediator> getMediators() {
        synchronized (mediators) {
            return new ArrayList<IMediator>(mediators.values());
        }
    }

    private IFunction getFunction(String mediatorName) {
        if (mediatorName == null) {
            return null;
        }
        synchronized (mediators) {
            return functions.get(mediatorName);
        }
    }

    /**
     * 请求成功：交给 mediator 的 onHandBack(data, taskId)
     */
    public void excuteDataFunction(String mediatorName, Object data, int taskId) {
        IFunction function = getFunction(mediatorName);
        if (function != null) {
            function.excuete(data, taskId);
        } else {
            Logs.logD(TAG, "no mediator for " + mediatorName + " task " + taskId);
        }
    }

    /**
     * 请求失败：交给 mediator 的 onException
     */
    public void excuteDataException(String mediatorName, int taskId, int code, String errorCode,
                                    String reason, String errorData) {
        IFunction function = getFunction(mediatorName);
        if (function != null) {
            function.excuteException(taskId, code, errorCode == null ? "" : errorCode, reason, errorData);
        } else {
            Logs.logD(TAG, "no mediator for " + mediatorName + " task " + taskId + " error " + errorCode);
        }
    }
}
