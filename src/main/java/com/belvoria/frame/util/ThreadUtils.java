package com.belvoria.frame.util;

import com.belvoria.frame.controller.interf.ThreadCallBack;
import com.belvoria.util.log.Logs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 子线程任务：prepareTask 在调用线程执行，doTask 和 endTask 在子线程执行。
 */
public class ThreadUtils {

    private static ThreadUtils instance;
    private final ExecutorService pool;

    private ThreadUtils() {
        final AtomicInteger count = new AtomicInteger();
        pool = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ThreadUtils-pool-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static synchronized ThreadUtils getInstance() {
        if (instance == null) {
            instance = new ThreadUtils();
        }
        return instance;
    }

    /**
     * 新开一个线程执行
     */
    public <T> void runChildThread(final ThreadCallBack<T> callBack, final T t) {
        if (callBack == null) {
            return;
        }
        callBack.prepareTask(t);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                execute(callBack, t);
            }
        }, "ThreadUtils-child");
        thread.start();
    }

    /**
     * 在线程池中执行
     */
    public <T> void runChildThreadInPool(final ThreadCallBack<T> callBack, final T t) {
        if (callBack == null) {
            return;
        }
        callBack.prepareTask(t);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                execute(callBack, t);
            }
        });
    }

    private static <T> void execute(ThreadCallBack<T> callBack, T t) {
        try {
            callBack.doTask(t);
        } catch (Exception e) {
            Logs.logE(e);
        }
        try {
            callBack.endTask(t);
        } catch (Exception e) {
            Logs.logE(e);
        }
    }
}
