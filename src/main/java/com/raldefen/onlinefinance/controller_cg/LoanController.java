package com.raldefen.onlinefinance.controller_cg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.bid.BidDetailBean;
import com.raldefen.onlinefinance.bean_cg.bid.InvestPlanBean;
import com.raldefen.onlinefinance.bean_cg.bid.PersonDrawBean;
import com.raldefen.onlinefinance.bean_cg.loan.AuditReportBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanUserDataInfoBean;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;

/**
 * 借款标详情、借款人资料、审核报告、借款人画像和投资记录
 */
public class LoanController extends BaseController {

    public static final int loanUserDataCode = 19001;
    public static final int auditReportCode = 19002;
    public static final int projectInfoDetailCode = 19003;
    public static final int userPortraitCode = 19005;
    public static final int investOrderListCode = 19006;

    public LoanController(String mediatorName) {
        super(mediatorName);
    }

    @Override
    protected Object analysisBelvoRiaData(String json, int type) {
        ResponseInfo info = new ResponseInfo();
        switch (type) {
            case loanUserDataCode:
                info.setData(JSON.parseObject(json, LoanUserDataInfoBean.class));
                break;
            case auditReportCode:
                info.setData(JSON.parseObject(json, AuditReportBean.class));
                break;
            case projectInfoDetailCode:
                info.setData(JSON.parseObject(json, BidDetailBean.class));
                break;
            case userPortraitCode:
                info.setData(JSON.parseObject(json, PersonDrawBean.class));
                break;
            case investOrderListCode:
                info.setData(JSON.parseObject(json, InvestPlanBean.class));
                break;
        }
        return info;
    }

    /**
     * 借款标详情
     */
    public void loadProjectInfoDetail(long projectId) {
        JSONObject object = new JSONObject();
        object.put("projectId", projectId);
        send(projectInfoDetailCode, R.string.url_project_info_detail, object);
    }

    /**
     * 借款人资料
     */
    public void loadLoanUserData(long projectId, String borrowUserId) {
        JSONObject object = new JSONObject();
        object.put("projectId", projectId);
        object.put("borrowUserId", borrowUserId);
        send(loanUserDataCode, R.string.url_loan_user_data, object);
    }

    /**
     * 借款人画像
     */
    public void postUserPortrait(long projectId, String borrowUserId) {
        JSONObject object = new JSONObject();
        object.put("projectId", projectId);
        object.put("borrowUserId", borrowUserId);
        send(userPortraitCode, R.string.url_user_portrait, object);
    }

    /**
     * 审核报告
     */
    public void loadAuditReport(long projectId, String borrowUserId) {
        JSONObject object = new JSONObject();
        object.put("projectId", projectId);
        object.put("borrowUserId", borrowUserId);
        send(auditReportCode, R.string.url_audit_report, object);
    }

    /**
     * 投资记录
     */
    public void loadInvestOrderList(long projectId) {
        JSONObject object = new JSONObject();
        object.put("projectId", projectId);
        send(investOrderListCode, R.string.url_invest_order_list, object);
    }

    private void send(int code, int urlId, JSONObject object) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, code, urlId);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion(VERSION_1_0_0);
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }
}
