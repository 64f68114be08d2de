/*
 * Fetches IM user profiles over HTTP, stores them in FriendCache and then sends commands so that
 * listeners can refresh. getUserInfo and getFriendsInfo build JSON POST requests keyed by a
 * pipe-data string, and canSend throttles and counts attempts per key in requestMap. The framework
 * calls back onSuccess or onFailure with this object as listener. onSuccess unwraps the server
 * envelope and passes the payload to analysisData, which removes the key and updates the cache. A
 * nonzero code or a JSON parse error goes to onFailure, which resends the stored request until
 * three attempts have been used.
 */
package com.raldefen.onlinefinance.im.controller.http;

import android.text.TextUtils;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.model.NewUserDetailInfo;
import com.raldefen.onlinefinance.im.model.UserDetailInfo;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.net.request.ApiRequest;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.frame.model.response.SingleHttpListener;
import com.belvoria.util.log.Logs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMSingleHttpTask implements SingleHttpListener {

    public static final String KEY_IS_LASTPAGE = "isLastPage";
    public static final String KEY_IS_FIRSTPAGE = "isFirstPage";
    public static final String KEY_LIST = "list";
    public static final String KEY_DATA = "data";
    public static final String KEY_MSG = "msg";
    public static final String KEY_CODE = "code";
    /**
     * Envelope code that counts as success; a response with no code field also reads as 0 through
     * optInt and is treated as success.
     */
    public static final int CODE_TRUE = 0;


    public static final String KEY_PAGE_INDEX = "pageIndex";
    public static final String KEY_PAGE_SIZE = "pageSize";
    public static final String KEY_ROWCOUNT = "rowCount";

    public static final String UNKOWN_ERROR = "网络访问失败";
    public static final String DATA_PARES_ERROR = "数据解析错误";
    private static final String TAG = "HTTP";
    private static final String IMID = "objUserId";
    /**
     * Lazily created single instance; requestMap lives on it, so attempt counts are shared by
     * every caller.
     */
    private static IMSingleHttpTask task;
    private static final String KEY_USERINFO = "get_user_info";
    private static final String KEY_GETFRIENDS = "get_friends_info";
    /**
     * Pending requests keyed by pipe-data string, e.g. KEY_USERINFO plus 42 gives
     * "get_user_info42". An entry stays until analysisData removes it after a reply, or until
     * clear() empties the map; its test-mode value counts the sends made for that key.
     */
    private Map<String, ApiRequest> requestMap = new HashMap<String, ApiRequest>();
    /**
     * Cap on sends per key: the first send sets the count to 1 and each later allowed send raises
     * it, so canSend refuses a key once it has been sent three times, until its entry is removed.
     */
    private static final int MAX_TIME = 3;
    public static IMSingleHttpTask getInstance() {
        if (task == null) {
            task = new IMSingleHttpTask();
        }
        return task;
    }

    private IMSingleHttpTask() {

    }

    /**
     * Forgets every pending key, so later calls for the same user are sent again with a fresh
     * count.
     */
    public void clear(){
        if (requestMap != null){
            requestMap.clear();
        }else {
            requestMap = new HashMap<String, ApiRequest>();
        }
    }

    /**
     * A new key is stored with count 1 and allowed. A known key is refused when its count has
     * reached MAX_TIME or its stored time stamp is less than 3000 ms old; otherwise its count goes
     * up and it is allowed. The stored object is the one updated, not the argument, so a repeat
     * call keeps the first request in the map.
     */
    private boolean canSend(ApiRequest request){
        if(requestMap == null){
            requestMap = new HashMap<String, ApiRequest>();
        }
        ApiRequest storedRequest = requestMap.get(request.getPipeData().toString());
        if (storedRequest != null){
            // With a time stamp of 0, now minus 0 is far above 3000, so only the count decides;
            // onFailure relies on this.
            if (storedRequest.getTestMode() >= MAX_TIME || System.currentTimeMillis() - storedRequest.getTimeStamp() < 3000) {
                Logs.v(TAG, "超过最大请求次数");
                return false;
            }else {
                storedRequest.setTestMode(storedRequest.getTestMode() + 1);
            }
        }else {
            request.setTestMode(1);
            requestMap.put(request.getPipeData().toString(), request);
        }
        return true;
    }

    /**
     * Requests the detailed profile of one user under ID 8013 with an obj_imid body; analysisData
     * stores the reply in FriendCache as a user with state 1.
     */
    public void getFriendsInfo(int imid){
        ApiRequest request = new ApiRequest("", 8013,
                R.string.im_userinfo_detail);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        RequestBody mBody = RequestBody.build();
        JSONObject data = new JSONObject();
        try {
            data.put("obj_imid", imid);
        } catch (Exception e) {
            Logs.logE(e);
        }
        mBody.addJSONBody(data);
        request.setRequestBody(mBody);
        // The key includes the ID so each user is throttled separately; the response's pipe data
        // must give the same string for analysisData and onFailure to find the entry.
        request.setPipeData(KEY_GETFRIENDS + imid);
        if (canSend(request)){
            Facede.getInstance().sendHttpRequest(request, this);
        }
    }

    /**
     * Requests the basic profile under ID 8014; a second call for the same user within 3000 ms of
     * the send is refused by canSend.
     */
    public void getUserInfo(int imid) {
        ApiRequest request = new ApiRequest("", 8014,
                R.string.im_userinfo_basic);
        request.setPipeData(KEY_USERINFO + imid);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        RequestBody mBody = RequestBody.build();
        JSONObject data = new JSONObject();
        try {
            data.put("imid", imid);
        } catch (Exception e) {
            Logs.logE(e);
        }
        mBody.addJSONBody(data);
        request.setRequestBody(mBody);
        if (canSend(request)){
            Logs.v(TAG, request.toString());
            // Stamped only after canSend has passed, because canSend compares against the stored
            // stamp; the nonzero stamp later makes onFailure restamp each retry.
            request.setTimeStamp(System.currentTimeMillis());
            Facede.getInstance().sendHttpRequest(request, this);
        }
    }

    /**
     * Both branches remove the key first, so later calls for that user are sent anew. Parse errors
     * are logged and swallowed here, so they never reach onFailure and cause no retry. The method
     * always returns null; results leave only through FriendCache and commands.
     */
    public Object analysisData(String data, int requestId, PageInfo pageInfo, HttpResponse response) {
        if (requestId == 8013){
            requestMap.remove(response.getPipeData().toString());
            try {
                NewUserDetailInfo details = new NewUserDetailInfo();
                details.decode(data);
                // Detail results get state 1; a basic result for a user not yet cached gets state
                // 0 below.
                UserInfo info = newInfoToUser(details, 1);
                FriendCache.getInstance().addUser(OnLineApplication.getContext(), info);
                // Command 5003 carries no data and 5006 carries the new user; both go out together
                // as one batch.
                ICommand[] iCommand = new ICommand[2];
                iCommand[0] = new ICommand(5003);
                iCommand[1] = new ICommand(5006);
                iCommand[1].setData(info);
                Facede.getInstance().sendCommands(iCommand);
            } catch (Exception e) {
                Logs.logE(e);
            }
        }else if (requestId == 8014){
            requestMap.remove(response.getPipeData().toString());
            try {
                // Only the first element of the array is read. A data value such as [{"userId":7}]
                // reaches here through the getString branch of onSuccess, because optJSONObject
                // returns null for an array. An empty array throws and is logged.
                JSONArray array = new JSONArray(data);
                JSONObject object = array.getJSONObject(0);
                UserDetailInfo info = new UserDetailInfo();
                info.setIdentity(object.optInt("identity"));
                info.setNickName(object.optString("nickName"));
                info.setBorrwer(object.optInt("borrower"));
                info.setmId(object.optInt("userId"));
                info.setGuarantee(object.optInt("guarantee"));
                info.setGender(object.optInt("gender"));
                info.setBusinessId(object.optString("businessId"));
                info.setAvatar(object.optString("avatar"));
                // A user already in the cache only gets its avatar and nick name refreshed, so its
                // other cached fields are kept; an unknown user is added whole with state 0.
                UserInfo userInfo = FriendCache.getInstance().findUserByMid(OnLineApplication.getContext(), info.getmId());
                if (userInfo != null){
                    userInfo.setAvatar(info.getAvatar());
                    userInfo.setNickName(info.getNickName());
                    FriendCache.getInstance().addUser(OnLineApplication.getContext(), userInfo);
                }else {
                    info.setState(0);
                    FriendCache.getInstance().addUser(OnLineApplication.getContext(), info);
                }
                ICommand command = new ICommand(5006);
                Facede.getInstance().sendCommand(command);
            } catch (Exception e) {
                Logs.logE(e);
            }
        }
        return null;
    }

    /**
     * The IM ID becomes mId, the key findUserByMid searches by, and FormatUtil turns the raw
     * distance into display text.
     */
    private UserInfo newInfoToUser(NewUserDetailInfo info, int state){
        UserDetailInfo userInfo = new UserDetailInfo();
        userInfo.setState(state);
        userInfo.identity = info.getIdentity();
        userInfo.nickName = info.getNickName();
        userInfo.mId = info.getImId();
        userInfo.borrwer = info.getBorrower();
        userInfo.guarantee = info.getGuarantee();
        userInfo.gender = info.getGender();
        userInfo.businessId = info.getBusinessId();
        userInfo.avatar = info.getAvatar();
        userInfo.introlduction = info.getIntroduction();
        userInfo.telephone = info.getPhoneNum();
        userInfo.setIsContactFriend(info.isContactFriends());
        userInfo.distance = FormatUtil.formatDistance(info.getDistance());
        userInfo.setIsMicroCompany(info.isMiroCompany());

        return userInfo;
    }

    /**
     * Unwraps {code, msg, data}. With code 0, a data object holding list, isFirstPage and
     * isLastPage fills pageInfo (created if null) and passes on only the list text. Any other data
     * object passes its own text, and non-object data such as an array passes its text. With no
     * data, a non-empty msg is passed, otherwise the whole JSON. Other codes store a generic
     * message and go to onFailure, as malformed JSON does.
     */
    @Override
    public void onSuccess(String data, int requestId, PageInfo pageInfo, HttpResponse response) {
        try {
            Logs.logV(TAG, "http back: " + "\nrequest url :"+response.getRequestUrl()
                    + "\nresponse data:" + data);
            JSONObject dataJson = new JSONObject(data);
            int code = dataJson.optInt(KEY_CODE);
            String message = dataJson.optString(KEY_MSG);
            if (code == CODE_TRUE) {
                JSONObject body = dataJson.optJSONObject(KEY_DATA);
                if (body != null) {
                    if (body.has(KEY_LIST) && body.has(KEY_IS_FIRSTPAGE) && body.has(KEY_IS_LASTPAGE)) {
                        if (pageInfo == null) {
                            pageInfo = new PageInfo();
                        }
                        pageInfo.setFirstPage(body.optBoolean(KEY_IS_FIRSTPAGE));
                        pageInfo.setLastPage(body.optBoolean(KEY_IS_LASTPAGE));
                        pageInfo.setPageSize(body.optInt(KEY_PAGE_SIZE));
                        pageInfo.setCurrentIndex(body.optInt(KEY_PAGE_INDEX));
                        pageInfo.setCountSize(body.optInt(KEY_ROWCOUNT));
                        String list = body.getString(KEY_LIST);
                        analysisData(list, requestId, pageInfo, response);
                    } else {
                        analysisData(body.toString(), requestId, pageInfo, response);
                    }
                } else if (dataJson.has(KEY_DATA)) {
                    analysisData(dataJson.getString(KEY_DATA), requestId, pageInfo, response);
                } else {
                    if (!TextUtils.isEmpty(message)) {
                        analysisData(message, requestId, pageInfo, response);
                    } else {
                        analysisData(dataJson.toString(), requestId, pageInfo, response);
                    }
                }
            } else {
                response.setData(codeError(requestId, code, message));
                onFailure(response.getRequestId(), response.getCode(), response.getData(), response);
            }
        } catch (JSONException e) {
            Logs.logE(e);
            response.setData(DATA_PARES_ERROR);
            onFailure(response.getRequestId(), response.getCode(), response.getData(), response);
        }
    }


    /**
     * Only keys still in requestMap are retried. The stamp is zeroed before canSend so the 3000 ms
     * check passes and only the count decides. For example, after the first send (count 1), two
     * failures resend at counts 2 and 3, and a third failure is refused. The stamp is then set to
     * now only if it was nonzero before, so requests sent without a stamp keep a zero stamp.
     */
    @Override
    public void onFailure(int requestId, int code, String data,
                          HttpResponse response) {
        ApiRequest request = requestMap.get(response.getPipeData().toString());
        if (request != null) {
            long sentAt = request.getTimeStamp();
            request.setTimeStamp(0);
            if (canSend(request)){
                request.setTimeStamp(sentAt == 0 ? 0 : System.currentTimeMillis());
                Facede.getInstance().sendHttpRequest(request, this);
            }
        }
    }

    /**
     * Progress reports are ignored.
     */
    @Override
    public void onProgress(int process, int total) {

    }

    /**
     * Every failing code maps to the same UNKOWN_ERROR text, which onFailure then receives as
     * data.
     */
    private String codeError(int requestId, int code, String data) {
        return UNKOWN_ERROR;
    }
}
