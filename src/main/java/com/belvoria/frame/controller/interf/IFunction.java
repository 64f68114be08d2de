package com.belvoria.frame.controller.interf;

/**
 * 把请求结果交给某个 mediator 的处理者
 */
public interface IFunction {

    void excuete(Object data, int taskId);

    void excuteException(int taskId, int code, String errorCode, String reason, String errorData);
}
