/*
 * Static entry points that forward every call to one shared AgentThread, or, for the three
 * switches, to AgentConfig.getInstance(). Several names differ from the methods they reach:
 * onPause calls setApiCode, onLogin calls startPage, uploadLendInfo calls endPage,
 * onEventWithLabel calls flushCache and onStop calls startCrashReport. When choosing which one to
 * call, go by the target method, not the name.
 */
package com.fennono.mobile;

import android.content.Context;

import com.fennono.mobile.model.BaseInfo;
import com.fennono.mobile.util.MessageCallback;

import org.json.JSONArray;

public class BrAgent {

    public static final String TAG = "BrAgent";

    /**
     * Created once when the class loads. All methods share it, so any state it keeps persists
     * across calls and across contexts.
     */
    private static final AgentThread agent = AgentThread.create();

    /**
     * 获取设备唯一指纹信息
     */
    public static String getAgentInfo(Context context) {
        return agent.getDeviceKey(context);
    }

    /**
     * 设置 APICode
     */
    public static void onPause(Context context, String apicode) {
        agent.setApiCode(context, apicode);
    }

    public static void onResume(Context context) {
        agent.onResume(context);
    }

    public static void onEventWithLabel(Context context, String event, String content) {
        agent.flushCache(context, event, content);

    }

    /**
     * 数据上报
     *
     * @param context  上下文
     * @param info     上报数据
     * @param callback 回调
     */
    public static void uploadInfo(Context context, BaseInfo info, MessageCallback callback) {
        // Accepts any BaseInfo subtype. BasicInfo does not extend BaseInfo, so it cannot be passed
        // here.
        agent.reportEvent(context, info, callback);
    }

    /**
     * 连接超时时间设置
     *
     * @param time 连接超时时间
     */
    public static void setConnectTimeout(int time) {
        agent.setConnectTimeout(time);
    }

    /**
     * 自定义事件发送
     */
    public static void onEvent(Context context, String apiCode) {
        // Passes null as the third onEvent argument.
        agent.onEvent(context, apiCode, null);
    }

    public static void onLogin(Context context, String userId) {
        agent.startPage(context, userId);
    }

    /**
     * 借款信息发送
     */
    public static void uploadLendInfo(Context context, String idCard, String realName, String loanId) {
        // The three strings reach endPage in the order given.
        agent.endPage(context, idCard, realName, loanId);
    }

    /**
     * 是否开启调试模式
     */
    public static void setDebugMode(boolean isDebug) {
        AgentConfig.getInstance().setDebugMode(isDebug);
    }

    /**
     * 是否开启统计Activity 的启动时长
     */
    public static void openActivityDurationTrack(boolean enable) {
        AgentConfig.getInstance().setActivityDurationTrack(enable);
    }

    /**
     * 是否开启日志输出
     */
    public static void setLogEnabled(boolean enable) {
        AgentConfig.getInstance().setLogEnabled(enable);
    }

    public static void onStop(Context context) {
        agent.startCrashReport(context);
    }

    public static abstract class ResultCallback {
        public abstract void onResult(String description, JSONArray result);
    }
}
