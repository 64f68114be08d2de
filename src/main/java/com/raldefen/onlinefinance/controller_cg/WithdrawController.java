package com.raldefen.onlinefinance.controller_cg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.bankcard.DepositPostBean;
import com.raldefen.onlinefinance.bean_cg.withdraw.WithdrawCheckResponseBean;
import com.raldefen.onlinefinance.bean_cg.withdraw.WithdrawIndexResponseBean;
import com.raldefen.onlinefinance.bean_cg.withdraw.WithdrawListResponseBean;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;

/**
 * 提现：提现前检查、提现首页、提现记录、提交提现（返回存管银行表单）
 */
public class WithdrawController extends BaseController {

    public static final int withdrawCheckCode = 23001;
    public static final int withdrawIndexCode = 23002;
    public static final int withdrawListCode = 23003;
    public static final int submitWithdrawCode = 23004;

    public WithdrawController(String mediatorName) {
        super(mediatorName);
    }

    @Override
    protected Object analysisBelvoRiaData(String json, int type) {
        switch (type) {
            case withdrawCheckCode:
                return JSON.parseObject(json, WithdrawCheckResponseBean.class);
            case withdrawIndexCode:
                return JSON.parseObject(json, WithdrawIndexResponseBean.class);
            case withdrawListCode:
                return JSON.parseObject(json, WithdrawListResponseBean.class);
            case submitWithdrawCode:
                return DepositPostBean.getDepositPostBean(json);
        }
        return null;
    }

    /**
     * 提现前检查（禁止提现、逾期、当天到期）
     */
    public void checkWithdraw() {
        send(withdrawCheckCode, R.string.url_withdraw_check, new JSONObject());
    }

    /**
     * 提现首页：账户、余额、手续费
     */
    public void requestWithdrawIndex() {
        send(withdrawIndexCode, R.string.url_withdraw_index, new JSONObject());
    }

    /**
     * 提现记录
     */
    public void requestWithdrawList(int pageNumber, int pageSize, int filterType) {
        JSONObject object = new JSONObject();
        object.put("pageNumber", pageNumber);
        object.put("pageSize", pageSize);
        object.put("type", filterType);
        send(withdrawListCode, R.string.url_withdraw_list, object);
    }

    /**
     * 提交提现
     *
     * @param arriveType 1 普通到账，2 快速到账
     */
    public void submitWithdraw(String accountId, double amount, long prizeId, int arriveType) {
        JSONObject object = new JSONObject();
        object.put("accountId", accountId);
        object.put("amount", amount);
        if (prizeId > 0) {
            object.put("prizeId", prizeId);
        }
        object.put("arriveType", arriveType);
        send(submitWithdrawCode, R.string.url_withdraw_submit, object);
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
