package com.raldefen.onlinefinance.controller_cg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.bankcard.DepositPostBean;
import com.raldefen.onlinefinance.bean_cg.deposit.DepositStatusResponseBean;
import com.raldefen.onlinefinance.bean_cg.deposit.RegisterPersonPrepareRequestBean;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;

/**
 * 存管开户：开户状态、个人开户、绑卡关联、激活（后三者返回存管银行表单）
 */
public class AccountRegisterController extends BaseController {

    public static final int preparePersonCode = 22001;
    public static final int prepareGroupRelevanceCode = 22002;
    public static final int registerStatusCode = 22003;
    public static final int activateAccountCode = 22004;

    public AccountRegisterController(String mediatorName) {
        super(mediatorName);
    }

    @Override
    protected Object analysisBelvoRiaData(String json, int type) {
        switch (type) {
            case registerStatusCode:
                return JSON.parseObject(json, DepositStatusResponseBean.class);
            case preparePersonCode:
            case prepareGroupRelevanceCode:
            case activateAccountCode:
                return DepositPostBean.getDepositPostBean(json);
        }
        return null;
    }

    /**
     * 查询开户状态，openAccountWay：1 开户，2 绑卡，5 激活
     */
    public void queryRegisterStatus() {
        send(registerStatusCode, R.string.url_register_status, "{}");
    }

    /**
     * 个人开户
     */
    public void preparePerson(RegisterPersonPrepareRequestBean bean) {
        send(preparePersonCode, R.string.url_register_person_prepare, JSON.toJSONString(bean));
    }

    /**
     * 已在存管开户的用户绑卡关联
     */
    public void prepareGroupRelevance() {
        send(prepareGroupRelevanceCode, R.string.url_prepare_group_relevance, "{}");
    }

    /**
     * 激活存管账户
     */
    public void activateAccount() {
        send(activateAccountCode, R.string.url_activate_account, "{}");
    }

    private void send(int code, int urlId, String json) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, code, urlId);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion(VERSION_1_0_0);
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(json));
        sendRequest(request);
    }
}
