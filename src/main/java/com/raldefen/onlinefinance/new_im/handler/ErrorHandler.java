package com.raldefen.onlinefinance.new_im.handler;

/**
 * 命令无法分组(cmd=1000，系统异常)时由 MessageDispatcher 取用，只通过 notifyError 向请求方报告错误
 */
public class ErrorHandler extends BaseMessageHandler {
}
