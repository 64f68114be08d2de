/*
 * Queries nearby users and groups for a location. Each request method posts the coordinates with a
 * page index and the fixed page size. analysisBelvoRiaData turns the returned JSON array into a
 * ResponseInfo that carries the items, pageInfo and the next flag, so the caller can page through
 * results.
 */
package com.raldefen.onlinefinance.im.controller.http;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.GroupInfo;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.model.UserDetailInfo;
import com.raldefen.onlinefinance.net.http.request.ApiController;
import com.raldefen.onlinefinance.net.request.ApiRequest;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyController extends ApiController {

    /**
     * Items asked for per page, sent as page_size by both request methods.
     */
    public static final int PAGE_SIZE = 10;

    public NearbyController(String mediatorName) {
        super(mediatorName);
    }

    /**
     * ID 8016 gives one UserDetailInfo per array element, decoded with flag 0. ID 8017 gives
     * GroupInfo entries and drops those whose isEmpty() is true. An empty array still yields a
     * ResponseInfo with an empty list. A malformed array makes the method print the error and
     * return null, and any other ID also returns null.
     */
    @Override
    public Object analysisBelvoRiaData(String json, int requestId, PageInfo pageInfo, boolean next) {
        Object obj = null;
        try {
            switch (requestId) {
                case 8016:
                    List<UserDetailInfo> list = new ArrayList<UserDetailInfo>();
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        UserDetailInfo info = new UserDetailInfo();
                        info.decode(array.getJSONObject(i), 0);
                        list.add(info);
                    }
                    obj = new ResponseInfo(list, pageInfo, next);
                    break;
                case 8017:
                    List<GroupInfo> group = new ArrayList<GroupInfo>();
                    JSONArray groupArray = new JSONArray(json);
                    for (int i = 0; i < groupArray.length(); i++) {
                        GroupInfo info = new GroupInfo();
                        info.decodeBase(groupArray.getJSONObject(i));
                        if (!info.isEmpty()) {
                            group.add(info);
                        }
                    }
                    obj = new ResponseInfo(group, pageInfo, next);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Posts a page request for nearby people under ID 8016. Latitude comes first in the
     * parameters, but the body names each field, so order there does not matter. org.json refuses
     * NaN or infinite doubles, so such a coordinate throws; the error is logged and the body goes
     * out without that field and the fields after it.
     */
    public void requestNearbyUser(double latitude, double longitude, int page) {
        ApiRequest request = new ApiRequest(mediatorName, 8016, R.string.nearby_people);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        RequestBody body = RequestBody.build();
        JSONObject json = new JSONObject();
        try {
            json.put("longitude", longitude);
            json.put("latitude", latitude);
            json.put("page_index", page);
            json.put("page_size", PAGE_SIZE);
        } catch (Exception e) {
            Logs.logE(e);
        }
        body.addJSONBody(json);
        request.setRequestBody(body);
        sendRequest(request);
    }

    /**
     * Builds the same body as requestNearbyUser, including its handling of non-finite coordinates,
     * but under ID 8017 for groups.
     */
    public void requestNearbyGroup(double latitude, double longitude, int page) {
        ApiRequest request = new ApiRequest(mediatorName, 8017, R.string.nearby_group);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        RequestBody body = RequestBody.build();
        JSONObject json = new JSONObject();
        try {
            json.put("longitude", longitude);
            json.put("latitude", latitude);
            json.put("page_index", page);
            json.put("page_size", PAGE_SIZE);
        } catch (Exception e) {
            Logs.logE(e);
        }
        body.addJSONBody(json);
        request.setRequestBody(body);
        sendRequest(request);
    }
}
