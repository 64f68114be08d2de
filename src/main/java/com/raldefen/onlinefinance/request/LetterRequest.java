/*
 * Sends the message-centre calls as signed POST requests, most with a JSON body built by string
 * concatenation, and parses responses by the tag each request carries. A new request that needs
 * data back must add a case for its tag, since unknown tags parse to null.
 */
package com.raldefen.onlinefinance.request;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.ShareProjectBean;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.controller_cg.BaseController;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.raldefen.onlinefinance.bean_cg.notification.NewNotificationResponseBean;
import com.raldefen.onlinefinance.bean_cg.notification.NotificationListResponseBean;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.RequestBody;

/**
 * 消息中心
 */
public class LetterRequest extends BaseController{

    /**
     * Tag carried by clearRedPoint's request; the other tags in this class are literals.
     */
    public static int CLEAR_RED_POINT_ID = 21001;

    public LetterRequest(String className) {
        super(className);
    }

    /**
     * Tags 8354 and 8355 are parsed with fastjson, and the project status (8359) as a ResponseInfo
     * holding a ShareProjectBean, as NotificationHelper reads it. Delete, read and clear responses
     * return null.
     */
    @Override
    protected Object analysisBelvoRiaData(String content, int tag) {
        Object object;
        // A malformed body makes fastjson throw out of this method, since nothing here catches the
        // exception.
        switch (tag){
            case 8354:
                object = JSON.parseObject(content, NewNotificationResponseBean.class);
                break;
            case 8355:
                object = JSON.parseObject(content, NotificationListResponseBean.class);
                break;
            case 8359:
                ResponseInfo info = new ResponseInfo();
                info.setData(JSON.parseObject(content, ShareProjectBean.class));
                object = info;
                break;
            default:
                object = null;
                break;
            }
        return object;
    }

    /**
     * 获取最新一条通知
     */
    public void getNewestLetter(){
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, 8354, R.string.url_get_newest_letter);
        request.setRequestType(HTTP_TYPE.POST);
        // The value is the device's current time in milliseconds, inserted as a bare JSON number.
        request.setRequestBody(RequestBody.build().addJSONBody(
                "{\"lastRedPointDate\":" + System.currentTimeMillis() + "}"
        ));
        sendRequest(request);
    }

    /**
     * 通知列表
     * @param pageNumber
     * @param pageSize
     */
    public void getLetterList(int pageNumber,int pageSize){
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, 8355, R.string.url_get_letter_list);
        request.setRequestType(HTTP_TYPE.POST);
        // Page values are numbers, so with pageNumber 2 and pageSize 10 the body is
        // {"pageNumber":2,"pageSize":10}.
        request.setRequestBody(RequestBody.build().addJSONBody(
                "{\"pageNumber\":" + pageNumber + ",\"pageSize\":" + pageSize + "}"
        ));
        sendRequest(request);
    }

    /**
     * 删除通知
     * @param userLetterId
     */
    public void deleteLetter(String userLetterId){
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, 8356, R.string.url_delete_letter);
        request.setRequestType(HTTP_TYPE.POST);
        // userLetterId is inserted without quotes, so it must already be JSON, such as [12,15] for
        // a list of IDs; a plain word would give invalid JSON.
        request.setRequestBody(RequestBody.build().addJSONBody(
                "{\"userLetterIdList\":" + userLetterId + "}"
        ));
        sendRequest(request);
    }

    /**
     * 详情
     * @param userLetterId
     */
    public void readLetter(String userLetterId){
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, 8357, R.string.url_read_letter);
        request.setRequestType(HTTP_TYPE.POST);
        // Also unquoted: a numeric ID like 12 yields {"userLetterId":12}, while a non-numeric one
        // would need its own quotes.
        request.setRequestBody(RequestBody.build().addJSONBody(
                "{\"userLetterId\":" + userLetterId + "}"
        ));
        sendRequest(request);
    }

    /***
     * 清除红点
     */
    public void clearRedPoint(){
        // Sent with no body and no parameters.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, CLEAR_RED_POINT_ID, R.string.url_clear_red_point);
        request.setRequestType(HTTP_TYPE.POST);
        sendRequest(request);
    }

    /**
     * 获取项目状态接口
     */
    public void queryProjectStatus(String projectId){
        // Unlike the other calls, this sends form-style parameters through addParams, with an API
        // version, instead of a JSON body.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName,
                8359, R.string.url_query_project_status);
        request.setRequestType(HTTP_TYPE.POST);
        request.addParams("ProjectId", projectId);
        request.setApiVersion("2.8");
        sendRequest(request);
    }
}
