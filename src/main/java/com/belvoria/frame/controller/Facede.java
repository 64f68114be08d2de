package com.belvoria.frame.controller;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.belvoria.frame.controller.http.HttpTask;
import com.belvoria.frame.controller.http.SingleHttpTask;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.model.request.HttpRequest;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.frame.model.response.OnHttpListener;
import com.belvoria.frame.model.response.SingleHttpListener;
import com.belvoria.frame.view.base.BaseApplication;
import com.belvoria.frame.view.interf.IMediator;
import com.belvoria.util.log.Logs;

import java.util.List;

/**
 * 门面：发送命令给已注册的 IMediator，发送 HTTP 请求。
 * 命令在主线程交给 registerReceiveCmdId 里有该命令号的 mediator 的 onHandCommand。
 */
public class Facede {

    private static final String TAG = "Facede";
    private static Facede instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 请求缓存：地址和请求数据 -> 上次解析成功的返回数据 */
    private final LruCache<String, String> responseCache = new LruCache<String, String>(100);

    private Facede() {
    }

    public static synchronized Facede getInstance() {
        if (instance == null) {
            instance = new Facede();
        }
        return instance;
    }

    /**
     * 发送命令；在子线程调用时转到主线程分发
     */
    public void sendCommand(final ICommand command) {
        if (command == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatchCommand(command);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchCommand(command);
                }
            });
        }
    }

    public void sendCommands(ICommand... commands) {
        if (commands == null) {
            return;
        }
        for (ICommand command : commands) {
            sendCommand(command);
        }
    }

    private void dispatchCommand(ICommand command) {
        BaseApplication application = BaseApplication.getInstance();
        if (application == null) {
            return;
        }
        List<IMediator> mediators = application.getMediators();
        for (IMediator mediator : mediators) {
            int[] ids = mediator.registerReceiveCmdId();
            if (ids == null) {
                continue;
            }
            for (int id : ids) {
                if (id == command.getCommandId()) {
                    try {
                        mediator.onHandCommand(command.getCommandId(), command.getData());
                    } catch (Exception e) {
                        Logs.logE(e);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 发送请求，结果经 listener（一般是 HttpController）交回 mediator
     */
    public void sendHttpRequest(final HttpRequest request, final OnHttpListener listener) {
        Logs.logV(TAG, "send:" + request.getUrl());
        OnHttpListener taskListener = listener;
        if (request.isCache() && listener != null) {
            final String key = request.getUrl() + "|" + request.getData();
            final String cached = responseCache.get(key);
            if (cached != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        HttpResponse response = new HttpResponse(request.getMediatorName());
                        response.setRequestId(request.getRequestID());
                        response.setRequestUrl(request.getUrl());
                        response.setPipeData(request.getPipeData());
                        response.setCode(200);
                        response.setData(cached);
                        PageInfo pageInfo = new PageInfo();
                        pageInfo.setCachePage(true);
                        listener.onSuccess(response, pageInfo);
                    }
                });
            }
            taskListener = new CachingListener(listener, key);
        }
        new HttpTask(taskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * 解析成功（onSuccess 返回非 null）后把返回数据存入请求缓存
     */
    private class CachingListener implements OnHttpListener {
        private final OnHttpListener target;
        private final String key;

        CachingListener(OnHttpListener target, String key) {
            this.target = target;
            this.key = key;
        }

        @Override
        public PageInfo onSuccess(HttpResponse response, PageInfo pageInfo) {
            PageInfo result = target.onSuccess(response, pageInfo);
            if (result != null && response.getData() != null) {
                responseCache.put(key, response.getData());
            }
            return result;
        }

        @Override
        public void onFailure(HttpResponse response) {
            target.onFailure(response);
        }

        @Override
        public Object[] analysisData(String data, int requestId, PageInfo pageInfo, HttpResponse response) {
            return target.analysisData(data, requestId, pageInfo, response);
        }

        @Override
        public void onProgress(int fileSize, int downSize) {
            target.onProgress(fileSize, downSize);
        }
    }

    /**
     * 发送单个请求，结果直接回调 listener
     */
    public void sendHttpRequest(HttpRequest request, SingleHttpListener listener) {
        new SingleHttpTask(listener).sendHttpRquest(request);
    }
}
