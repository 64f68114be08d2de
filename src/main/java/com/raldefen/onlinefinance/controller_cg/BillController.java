package com.raldefen.onlinefinance.controller_cg;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.AccessToken;
import com.raldefen.onlinefinance.bean_cg.bill.BillDetailsBean;
import com.raldefen.onlinefinance.bean_cg.bill.BillProjectBean;
import com.raldefen.onlinefinance.bean_cg.bill.BillTimeBean;
import com.raldefen.onlinefinance.bean_cg.bill.BillTypeBean;
import com.raldefen.onlinefinance.bean_cg.userdata.FortuneCenterBean;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.HttpRequest;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;

/**
 * 账单：资金统计、账单类型、账单列表、按项目的账单及明细
 */
public class BillController extends BaseController {

    public static final int fortuneCenterCode = 11001;
    public static final int billDetailCode = 11003;
    public static final int billTypesCode = 1102;
    public static final int billListCode = 1103;
    public static final int billProjectsCode = 1104;
    public static final int billProjectDetailCode = 1105;

    public static final int PAGE_SIZE = 10;

    public BillController(String mediatorName) {
        super(mediatorName);
    }

    @Override
    protected Object analysisBelvoRiaData(String json, int type) {
        switch (type) {
            case fortuneCenterCode:
                return JSON.parseObject(json, FortuneCenterBean.class);
            case billDetailCode:
                return JSON.parseObject(json, BillDetailsBean.class);
            case billTypesCode: {
                ResponseInfo info = new ResponseInfo();
                info.setData(JSON.parseArray(json, BillTypeBean.class));
                return info;
            }
            case billListCode: {
                ResponseInfo info = new ResponseInfo();
                info.setData(JSON.parseObject(json, BillTimeBean.class));
                return info;
            }
            case billProjectsCode: {
                ResponseInfo info = new ResponseInfo();
                info.setData(JSON.parseObject(json, BillProjectBean.class));
                return info;
            }
        }
        return null;
    }

    /**
     * 资金统计
     */
    public void loadFortuneCenterInfo() {
        send(fortuneCenterCode, R.string.url_fortune_center_info, new JSONObject());
    }

    /**
     * 账单详情
     */
    public void loadBillDetail(String billId) {
        JSONObject object = new JSONObject();
        object.put("billId", billId);
        send(billDetailCode, R.string.url_bill_detail, object);
    }

    /**
     * 账单类型
     */
    public void loadBillTypes(int type) {
        JSONObject object = new JSONObject();
        object.put("type", type);
        send(billTypesCode, R.string.url_bill_types, object);
    }

    /**
     * 账单列表，dateFilter 为空时不按月份筛选
     */
    public void loadBills(int pageIndex, int type, int status, String dateFilter) {
        JSONObject object = new JSONObject();
        object.put("pageNumber", pageIndex);
        object.put("pageSize", PAGE_SIZE);
        object.put("type", type);
        object.put("status", status);
        if (!TextUtils.isEmpty(dateFilter)) {
            object.put("dateFilter", dateFilter);
        }
        send(billListCode, R.string.url_bill_list, object);
    }

    /**
     * 按项目的账单
     */
    public void loadBillProjects(int type, int pageIndex) {
        JSONObject object = new JSONObject();
        object.put("type", type);
        object.put("pageNumber", pageIndex);
        object.put("pageSize", PAGE_SIZE);
        send(billProjectsCode, R.string.url_bill_projects, object);
    }

    /**
     * 某个项目下的账单明细；返回请求由调用方自行执行，结果为通用返回，data 为明细数组
     */
    public static HttpRequest loadBillProjectDetail(long projectId) {
        JSONObject object = new JSONObject();
        object.put("projectId", projectId);
        SignedHttpRequest request = new SignedHttpRequest(null, billProjectDetailCode, R.string.url_bill_project_detail);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion(VERSION_1_0_0);
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        AccessToken accessToken = OnLineApplication.getContext().getToken();
        if (!TextUtils.isEmpty(accessToken.getToken())) {
            request.addHeader("token", accessToken.getToken());
        }
        return request;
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
