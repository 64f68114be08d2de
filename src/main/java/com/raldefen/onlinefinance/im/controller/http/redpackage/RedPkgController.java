/*
 * Sends signed POST requests for red-packet operations: config, send, received and sent lists,
 * viewing, grabbing and re-sending. Each request uses API version 2.0 and names its parameters
 * with the constants below. Replies come back into analysisBelvoRiaData under the same numeric id
 * and are decoded into config, packet, list or view models. Unlike CircleController, JSON errors
 * are not caught here and are thrown to the caller of analysisBelvoRiaData.
 */
package com.raldefen.onlinefinance.im.controller.http.redpackage;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.net.base.BaseResponseHandler;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.model.redpkg.IMRedPkgMdl;
import com.raldefen.onlinefinance.im.model.redpkg.LookRedPkgMdl;
import com.raldefen.onlinefinance.im.model.redpkg.RedPkgCfg;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.response.PageInfo;

import org.json.JSONObject;

/**
 * 类描述：红包数据请求实体类。
 */
public class RedPkgController extends BaseResponseHandler {
    /**
     * 请求 参数自定义定义
     */
    private static final String PARAM_REDPKG_ID = "RedBagId"; // 红包ID
    private static final String PARAM_REDPKG_TYPE = "Type"; // 红包类型
    private static final String PARAM_TO_ID = "ToUserId"; // 发送给的ID
    private static final String PARAM_PAY_PWD = "PayPwd"; // 交易密码
    private static final String PARAM_MONEY = "Amount"; // 总金额
    private static final String PARAM_COUNT = "Number"; // 总个数
    private static final String PARAM_DESC = "Desc"; // 描述
    private static final String PARAM_GROUP_ID = "GroupId"; // 群标识
    private static final String PARAM_PAGE_INDEX = "PageIndex"; // 当前页
    private static final String PARAM_PAGE_SIZE = "PageSize"; // 每页显示数量
    /**
     * The key of the array read from the 8027 and 8028 list replies.
     */
    private static final String PARAM_RED_BAG_LIST = "RedBagList";
    /**
     * Set on every request this class sends.
     */
    private final static String apiVersion = "2.0";

    public RedPkgController(String name) {
        super(name);
    }

    @Override
    public Object analysisBelvoRiaData(String convert, int type, PageInfo pageInfo, boolean needUb) throws Exception {
        ResponseInfo res = new ResponseInfo();
        // A reply that is not a JSON object makes the JSONObject constructor throw, and the
        // exception leaves this method.
        if (type == 8025) {// 获取红包配置信息
            RedPkgCfg info = new RedPkgCfg();
            info.decode(new JSONObject(convert));
            res.setData(info);
        } else if (type == 8026) {// 发送红包
            res.setData(new IMRedPkgMdl(new JSONObject(convert)));
        } else if (type == 8027) {// 获取红包列表-收到的
            // getJSONArray throws if RedBagList is missing or is not an array, so a list reply
            // without that key fails instead of giving an empty list.
            res.setData(IMRedPkgMdl.getRedPkgList(new JSONObject(convert).getJSONArray(PARAM_RED_BAG_LIST)));
            // Page info is set even when it is null, unlike the null check in CircleController.
            res.setPageInfo(pageInfo);
        } else if (type == 8028) {// 获取红包列表-发送的
            res.setData(IMRedPkgMdl.getRedPkgList(new JSONObject(convert).getJSONArray(PARAM_RED_BAG_LIST)));
            res.setPageInfo(pageInfo);
        } else if (type == 8029) {// 查看红包
            // Viewing (8029) and grabbing (8030) decode their replies into the same LookRedPkgMdl
            // model.
            JSONObject json = new JSONObject(convert);
            res.setData(new LookRedPkgMdl(json));
            res.setPageInfo(pageInfo);
        }  else if (type == 8030) {// 抢红包
            JSONObject json = new JSONObject(convert);
            res.setData(new LookRedPkgMdl(json));
            res.setPageInfo(pageInfo);
        }
        return res;
    }

    /**
     * 8025 获取红包配置信息
     */
    public void getRedPkgCfg() {
        // The config request sends no parameters.
        SignedHttpRequest req = new SignedHttpRequest(mediatorName, 8025, R.string.url_get_redpackage_cfg);
        req.setApiVersion(apiVersion);
        req.setRequestType(HTTP_TYPE.POST);
        sendRequest(req);
    }

    /**
     * 8026 发送红包
     *
     * @param type   红包类型
     * @param toId   接收用户ID
     * @param money  总金额
     * @param count  总红包数
     * @param desc   描述
     * @param paypwd 交易密码
     */
    public void sendRedPkg(int type, String toId, double money, int count, String desc, String paypwd) {
        SignedHttpRequest req = new SignedHttpRequest(mediatorName, 8026, R.string.url_send_repackage);
        req.setApiVersion(apiVersion);
        // The six values are sent under Type, ToUserId, Amount, Number, Desc and PayPwd; the
        // amount is added as a double.
        req.addParams(PARAM_REDPKG_TYPE, type);
        req.addParams(PARAM_TO_ID, toId);
        req.addParams(PARAM_MONEY, money);
        req.addParams(PARAM_COUNT, count);
        req.addParams(PARAM_DESC, desc);
        req.addParams(PARAM_PAY_PWD, paypwd);
        req.setRequestType(HTTP_TYPE.POST);
        sendRequest(req);
    }

    /**
     * 8029 查看红包详情
     *
     * @param redPkgId
     *            红包id
     */
    public void lookRedPkg(int redPkgId, Object o) {
        // Viewing always asks for page 1 with up to 100 entries, whatever the packet's size.
        SignedHttpRequest req = new SignedHttpRequest(mediatorName, 8029,R.string.url_look_redpackage);
        req.setRequestType(HTTP_TYPE.POST);
        req.setApiVersion(apiVersion);
        req.addParams(PARAM_REDPKG_ID, redPkgId);
        req.addParams(PARAM_PAGE_INDEX, 1);
        req.addParams(PARAM_PAGE_SIZE, 100);
        // The extra object o is handed to setPipeData unchanged.
        req.setPipeData(o);
        sendRequest(req);
    }

    /**
     * 8027 获取红包列表，收到的
     *
     * @param index
     *            当前页
     * @param size
     *            每页显示数量
     */
    public void getRedPkgListReceived(int index, int size) {
        SignedHttpRequest req = new SignedHttpRequest(mediatorName, 8027,R.string.url_recv_repackage_list);
        req.setApiVersion(apiVersion);
        // The received and sent lists differ only in request id and URL; both send PageIndex and
        // PageSize.
        req.addParams(PARAM_PAGE_INDEX, index);
        req.addParams(PARAM_PAGE_SIZE, size);
        req.setRequestType(HTTP_TYPE.POST);
        sendRequest(req);

    }

    /**
     * 8028 获取红包列表，发送的
     *
     * @param index
     *            当前页
     * @param size
     *            每页显示数量
     */
    public void getRedPkgListSent(int index, int size) {
        SignedHttpRequest req = new SignedHttpRequest(mediatorName, 8028, R.string.url_sent_repackage_list);
        req.setApiVersion(apiVersion);
        req.addParams(PARAM_PAGE_INDEX, index);
        req.addParams(PARAM_PAGE_SIZE, size);
        req.setRequestType(HTTP_TYPE.POST);
        sendRequest(req);
    }

    /**
     * 8030 .抢红包
     *
     * @param id
     *            红包ID
     * @param groupid
     *            群ID
     */
    public void grabRedPkg(int id, int groupid) {
        SignedHttpRequest req = new SignedHttpRequest(mediatorName, 8030, R.string.url_grab_redpackage);
        req.setApiVersion(apiVersion);
        // A grab sends the packet id together with the group id under GroupId.
        req.addParams(PARAM_REDPKG_ID, id);
        req.addParams(PARAM_GROUP_ID, groupid);
        req.setRequestType(HTTP_TYPE.POST);
        sendRequest(req);
    }



    /**8032.续发红包
     * @param touid 收红包的人
     * @param redPkgId 红包的id
     */
    public void continueSendRedPkg(String touid, int redPkgId) {
        // analysisBelvoRiaData has no branch for 8032, so its result carries no data.
        SignedHttpRequest req = new SignedHttpRequest(mediatorName, 8032, R.string.url_continue_sendRedpkg);
        // Re-sending reuses the RedBagId and ToUserId keys that are also used by grab and send.
        req.setApiVersion(apiVersion);
        req.addParams(PARAM_REDPKG_ID, redPkgId);
        req.addParams(PARAM_TO_ID, touid);
        req.setRequestType(HTTP_TYPE.POST);
        sendRequest(req);
    }

}
