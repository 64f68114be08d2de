package com.raldefen.onlinefinance.util;

/**
 * 当前打开的聊天会话（聊天页打开时设置，关闭时清空）。
 */
public class ShoutCutUtil {

    public static String mCurrentChatSession = null;
}
