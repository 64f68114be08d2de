package com.belvoria.frame.controller.interf;

/**
 * ThreadUtils 的任务：prepareTask 在调用线程执行，doTask、endTask 依次在子线程执行
 */
public interface ThreadCallBack<T> {

    void prepareTask(T t);

    void doTask(T t);

    void endTask(T t);
}
