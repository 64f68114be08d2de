/*
 * Sends friend requests as JSON POSTs: 8366 asks to add a friend, 8367 answers a friend request
 * and 8368 deletes a friend. Only 8367 has a response mapping, which wraps the raw JSON in a
 * ResponseInfo, so 8366 and 8368 parse to null. acceptFriend also attaches the caller's
 * NewFriendsBean as pipe data on the request.
 */
package com.raldefen.onlinefinance.im.controller.http;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.net.request.ApiRequest;
import com.raldefen.onlinefinance.net.request.ResponseAnalyzer;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.new_im.bean.NewFriendsBean;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.util.log.Logs;

import org.json.JSONObject;

/**
 * 添加好友逻辑
 */
public class FriendsLogicController extends ResponseAnalyzer {
    /**
     * 构造函数
     *
     * @param mediatorName
     */
    public FriendsLogicController(String mediatorName) {
        super(mediatorName);
    }

    /**
     * 添加好友
     *
     * @param friendImId
     * @param friendFrom
     * @param friendMsg
     */
    public void addFriend(int friendImId, int friendFrom, String friendMsg) {
        ApiRequest request = new ApiRequest(mediatorName, 8366, R.string.add_friend);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        /* 2.请求参数 */
        RequestBody rqtBody = RequestBody.build();
        JSONObject object = new JSONObject();
        try {
            // friendFrom and friendMsg are sent as given, with no range or empty check; a null
            // message is accepted by JSONObject.put.
            object.put("friend_imid", friendImId);
            Logs.v("添加好友返回的东西--friend_imid", "" + friendImId);
            object.put("friend_from", friendFrom);
            object.put("friend_request", friendMsg);
        } catch (Exception e) {
            Logs.logE(e);
        }

        rqtBody.addJSONBody(object);
        request.setRequestBody(rqtBody);
        sendRequest(request);
    }

    /**
     * 处理好友请求
     *
     * @param friendImId   （请求加好友的用户IMID）
     * @param friendAccept （请求是否被接受）
     * @param friendReply  （回复请求）
     */
    public void acceptFriend(int friendImId, int friendAccept, String friendReply, NewFriendsBean friendsBean) {
        ApiRequest request = new ApiRequest(mediatorName, 8367, R.string.accept_friend);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        /* 2.请求参数 */
        RequestBody rqtBody = RequestBody.build();
        JSONObject object = new JSONObject();
        try {
            object.put("friend_imid", friendImId);
            // friendAccept is passed through unchanged as an int; the accept and reject values are
            // not checked here.
            object.put("friend_accept", friendAccept);
            object.put("friend_reply", friendReply);
        } catch (Exception e) {
            Logs.logE(e);
        }
        // The NewFriendsBean rides on the request as pipe data, next to the JSON body built above.
        request.setPipeData(friendsBean);
        rqtBody.addJSONBody(object);
        request.setRequestBody(rqtBody);
        sendRequest(request);
    }

    /**
     * 删除好友
     *
     * @param friendImId 好友imid
     */
    public void removeFriend(int friendImId) {
        ApiRequest request = new ApiRequest(mediatorName, 8368, R.string.remove_friend);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        /* 2.请求参数 */
        RequestBody rqtBody = RequestBody.build();
        JSONObject object = new JSONObject();
        try {
            object.put("friend_imid", friendImId);
        } catch (Exception e) {
            Logs.logE(e);
        }

        rqtBody.addJSONBody(object);
        request.setRequestBody(rqtBody);
        sendRequest(request);
    }

    @Override
    public Object analysisBelvoRiaData(String jsonData, int requestCode, PageInfo object, boolean isCache)
            throws Exception {
        ResponseInfo responseInfo = null;
        switch (requestCode) {
            // Only the accept or reject result is wrapped; add (8366) and remove (8368) fall
            // through the switch and return null.
            case 8367:
                responseInfo = new ResponseInfo(jsonData, object, isCache);
                break;

        }

        return responseInfo;
    }

}
