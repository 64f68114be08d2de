package com.raldefen.onlinefinance.business;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.AdvanceGuaranteeBean;
import com.raldefen.onlinefinance.bean.Project;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.request.ResultListener;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * 项目相关的旧接口：担保垫付、项目支付详情、开通免密投资（验证支付密码）
 */
public class ProjectBusiness extends OnlineHttpClient {

    private static ProjectBusiness instance;

    public static synchronized ProjectBusiness getInstance() {
        if (instance == null) {
            instance = new ProjectBusiness();
        }
        return instance;
    }

    /**
     * 担保方立即垫付，成功时 data 为 AdvanceGuaranteeBean
     */
    public void requestImmediateAdvance(final int taskId, List<NameValuePair> params, final ResultListener listener) {
        requestV1_0(taskId, params, listener, R.string.url_guarantee_immediate_advance, new ResultCallback() {
            @Override
            public void onResponse(ResultInfo info, String data) {
                if (checkEmptyAndNotify(taskId, data, info.getMessage(), listener)) {
                    return;
                }
                info.setData(JSON.parseObject(data, AdvanceGuaranteeBean.class));
                listener.onSuccess(taskId, info);
            }
        });
    }

    /**
     * 项目支付详情（信息公示），成功时 data 为 Project
     */
    public void requestProjectDetails(final int taskId, String jsonStr, final ResultListener listener) {
        requestV2_0(taskId, jsonStr, listener, R.string.url_project_payment_details, new ResultCallback() {
            @Override
            public void onResponse(ResultInfo info, String data) {
                if (checkEmptyAndNotify(taskId, data, info.getMessage(), listener)) {
                    return;
                }
                info.setData(JSON.parseObject(data, Project.class));
                listener.onSuccess(taskId, info);
            }
        });
    }

    /**
     * 验证支付密码并开通免密投资，成功时 data 为返回原文
     */
    public void requestOpenFreePwdInvest(final int taskId, String jsonStr, final ResultListener listener) {
        requestV2_0(taskId, jsonStr, listener, R.string.url_open_free_pwd_invest, new ResultCallback() {
            @Override
            public void onResponse(ResultInfo info, String data) {
                info.setData(data);
                listener.onSuccess(taskId, info);
            }
        });
    }
}
