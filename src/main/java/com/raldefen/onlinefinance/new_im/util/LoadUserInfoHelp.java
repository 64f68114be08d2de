/*
 * Fetches a user's details by IM id over an HTTP POST, stores the result in the friend cache, then
 * refreshes the list adapters that asked for it. loadUserInfo records each adapter under the id
 * and starts a request. The response handler decodes the reply into a UserInfo, adds it to
 * FriendCache and calls notifyAdapter, which removes the id's entry. Adapters are refreshed only
 * after a successful decode. On any failure the entry is dropped without a refresh, so the next
 * loadUserInfo call for that id queries again.
 */
package com.raldefen.onlinefinance.new_im.util;

import android.widget.BaseAdapter;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.model.NewUserDetailInfo;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.net.request.ApiRequest;
import com.belvoria.frame.controller.http.SingleHttpTask;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.frame.model.response.SingleHttpListener;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 类描述：加载用户信息帮助类
 * 
 */
public class LoadUserInfoHelp {
    private final String TAG = LoadUserInfoHelp.class.getSimpleName();
    private static LoadUserInfoHelp mInstance;
    private Object LOCKED_OBJECT = new Object();

    /**
     * Maps an IM id to the adapters waiting on it. An id is present only while a request for it is
     * outstanding, and all access holds LOCKED_OBJECT.
     */
    private HashMap<Integer, List<BaseAdapter>> mLoadUserMap = new HashMap<Integer, List<BaseAdapter>>();

    public static LoadUserInfoHelp getInstance() {
        if (mInstance == null) {
            mInstance = new LoadUserInfoHelp();
        }
        return mInstance;
    }

    /**
     * If the adapter is already listed, a repeat call returns without a request. Otherwise the
     * adapter is appended and a request is sent, even when other adapters already wait on the same
     * id.
     */
    public void loadUserInfo(int imId, BaseAdapter adapter) {
        synchronized (LOCKED_OBJECT) {
            List<BaseAdapter> list = mLoadUserMap.get(imId);
            if (list == null) {
                list = new ArrayList<BaseAdapter>();
            } else {
                if (list.contains(adapter)) {
                    Logs.logV(TAG, "userid:" + imId + "  已经正在查询该联系人，无需再触发");
                    return;
                }
            }
            list.add(adapter);
            mLoadUserMap.put(imId, list);
            requestUserInfo(imId);
        }

    }

    /**
     * With isSuccess false the removed adapters are discarded without a refresh, so no stale
     * waiters remain after a failed lookup.
     */
    private void notifyAdapter(int imId, boolean isSuccess) {
        synchronized (LOCKED_OBJECT) {
            List<BaseAdapter> list = mLoadUserMap.remove(imId);
            if (list != null && isSuccess) {
                for (int i = 0; i < list.size(); i++) {
                    BaseAdapter adapter = list.get(i);
                    Logs.logV(TAG, "userid:" + imId + "  触发重新渲染");
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    private void requestUserInfo(final int imId) {
        ApiRequest request = new ApiRequest("", 8015,
                R.string.im_userinfo_detail);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        // The id rides along as pipe data, so both callbacks read it back from the response
        // instead of capturing imId.
        request.setPipeData(imId);
        RequestBody requestBody = RequestBody.build();
        JSONObject object = new JSONObject();
        try {
            object.put("obj_imid", imId);
        } catch (Exception e) {
            Logs.logE(e);
        }
        Logs.logV(TAG, "userid:" + imId + "  查询联系人请求地址：" + request.getUrl());
        Logs.logV(TAG, "userid:" + imId + "  查询联系人请求参数：" + object);

        requestBody.addJSONBody(object);
        request.setRequestBody(requestBody);
        SingleHttpTask task = new SingleHttpTask(new SingleHttpListener() {
            @Override
            public void onSuccess(String responseJson, int code, PageInfo pageInfo,
                    HttpResponse response) {
                // This is an Integer because setPipeData received the autoboxed int id.
                int id = (Integer) response.getPipeData();
                Logs.logV(TAG, "userid:" + id + "  查询联系人请求返回结果：" + responseJson);
                try {
                    JSONObject object = new JSONObject(responseJson);
                    int pCode = object.optInt("code");
                    // Only a reply whose "code" is 0 is decoded. optInt yields 0 when "code" is
                    // absent, so such a reply also takes this path.
                    if (pCode == 0) {
                        NewUserDetailInfo nDetailInfo = new NewUserDetailInfo();
                        nDetailInfo.decode(object.getString("data"));
                        UserInfo userInfo = new UserInfo();
                        userInfo.setAvatar(nDetailInfo.getAvatar());
                        userInfo.setmId(nDetailInfo.getImId());
                        userInfo.setNickName(nDetailInfo.getNickName());
                        userInfo.setMarkName(nDetailInfo.getMarkName());
                        userInfo.setBusinessId(nDetailInfo.getBusinessId());
                        userInfo.setGender(nDetailInfo.getGender());
                        // The state, black flag and contact-friend flag are copied only when the
                        // attention state is 3. Otherwise state is set to 0 and the two flags keep
                        // UserInfo's defaults.
                        if (nDetailInfo.getAttentionState() == 3) {
                            userInfo.setState(1);
                            userInfo.setBlack(nDetailInfo.isBlack());
                            userInfo.setIsContactFriend(nDetailInfo.isContactFriends());
                        } else {
                            userInfo.setState(0);
                        }
                        FriendCache.getInstance().addUser(OnLineApplication.getContext(), userInfo);
                        notifyAdapter(id, true);
                        // Returning here skips the failure notification below, which runs for a
                        // non-zero code or for any exception while parsing or caching.
                        return;
                    }
                } catch (Exception e) {
                    Logs.logE(e);
                }
                notifyAdapter(id, false);
            }

            @Override
            public void onFailure(int httpCode, int code, String msg, HttpResponse response) {
                int id = (Integer) response.getPipeData();
                Logs.logV(TAG, "userid:" + id + "  查询联系人请求失败");
                notifyAdapter(id, false);
            }

            @Override
            public void onProgress(int progress, int max) {

            }
        });
        task.sendHttpRquest(request);
    }
}
