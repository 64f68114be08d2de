/*
 * Builds signed HTTP requests for the team group-chat and device-info endpoints and parses their
 * replies. Each sender tags its request with a request code, and analysisBelvoRiaData uses that
 * same code to decide what to place in the returned ResponseInfo. The two team-chat requests set
 * their URL explicitly to the activity server base plus the path string. The device-info request
 * leaves the URL as the constructor set it.
 */
package com.raldefen.onlinefinance.request;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.net.base.BaseResponseHandler;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.CorpInfo;
import com.raldefen.onlinefinance.bean.DeviceInfoBean;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.belvoria.frame.model.response.PageInfo;

import org.json.JSONObject;

/**
 * 群聊请求控制器
 * 
 */
public class GroupChatRequest extends BaseResponseHandler {
    public static final int REQUEST_DEVICE_INFO = 9793;

    /**
     * Copies each field of the bean into a request parameter of the same name and sends it with
     * API version 4.2.5. Because every field is read directly, deviceInfoBean must not be null.
     */
    public void uploadDeviceInfo(DeviceInfoBean deviceInfoBean) {
        SignedHttpRequest doRequest = new SignedHttpRequest(mediatorName, REQUEST_DEVICE_INFO,
                R.string.url_get_device_info_trace);
        doRequest.setApiVersion("4.2.5");
        doRequest.addParams("ProjectId", deviceInfoBean.ProjectId);
        doRequest.addParams("DeviceType", deviceInfoBean.DeviceType);
        doRequest.addParams("DeviceId", deviceInfoBean.DeviceId);
        doRequest.addParams("DeviceFirm", deviceInfoBean.DeviceFirm);
        doRequest.addParams("DeviceBrand", deviceInfoBean.DeviceBrand);
        doRequest.addParams("ModelNumber", deviceInfoBean.ModelNumber);
        doRequest.addParams("IMEI", deviceInfoBean.IMEI);
        doRequest.addParams("Os", deviceInfoBean.Os);
        doRequest.addParams("OsVer", deviceInfoBean.OsVer);
        doRequest.addParams("FactoryTime", deviceInfoBean.FactoryTime);
        doRequest.addParams("AccessHistory", deviceInfoBean.AccessHistory);
        doRequest.addParams("AppName", deviceInfoBean.AppName);
        doRequest.addParams("WifiSsid", deviceInfoBean.WifiSsid);
        doRequest.addParams("Ip", deviceInfoBean.Ip);
        doRequest.addParams("Mac", deviceInfoBean.Mac);
        sendRequest(doRequest);
    }

    /**
     * 根据团队编号获取群聊
     */
    public static final int REQUEST_GET_GROUP_CHAT = 9794;
    /**
     * 保存团队群聊编号
     */
    public static final int REQUEST_SAVE_GROUP_CHAT = 9795;

    public GroupChatRequest(String name) {
        super(name);
    }

    @Override
    public Object analysisBelvoRiaData(String json, int requestCode, PageInfo pageInfo, boolean networkSuccess)
            throws Exception {
        // Stays null for request codes without a case, including REQUEST_SAVE_GROUP_CHAT, so a
        // save reply parses to null.
        ResponseInfo info = null;
        switch (requestCode) {
            case REQUEST_GET_GROUP_CHAT:
                info = new ResponseInfo();
                // The reply must be a JSON object; otherwise the JSONException propagates out of
                // this method.
                JSONObject data = new JSONObject(json);
                CorpInfo corpInfo = new CorpInfo(data);
                info.setData(corpInfo);
                break;
            case REQUEST_DEVICE_INFO:
                info = new ResponseInfo();
                // Device-info replies are passed back as the raw string.
                info.setData(json);
                break;
            default:
                break;
        }
        return info;
    }

    /**
     * 根据团队编号请求群聊信息
     * 
     * @param corpsNumber
     */
    public void getGroupChatByCorpsId(String corpsNumber) {
        SignedHttpRequest doRequest = new SignedHttpRequest(mediatorName, REQUEST_GET_GROUP_CHAT,
                R.string.url_GET_GROUP_CHAT_BY_CORPS_ID);
        // The URL is replaced with the activity server base followed by the path string from
        // resources.
        doRequest.setUrl(ServerConfig.getHdActivityUrl()
                + OnLineApplication.getContext().getString(R.string.url_GET_GROUP_CHAT_BY_CORPS_ID));
        doRequest.setApiVersion("4.0");
        doRequest.addParams("CorpsNumber", corpsNumber);
        sendRequest(doRequest);
    }

    /**
     * 保存团队编号对应的群聊信息
     */
    public void saveGroupChatCorpsId(String corpsNumber, String charId) {
        SignedHttpRequest doRequest = new SignedHttpRequest(mediatorName, REQUEST_SAVE_GROUP_CHAT,
                R.string.url_SAVE_GROUP_CHAT_CORPS_ID);
        doRequest.setUrl(ServerConfig.getHdActivityUrl()
                + OnLineApplication.getContext().getString(R.string.url_SAVE_GROUP_CHAT_CORPS_ID));
        doRequest.setApiVersion("4.0");
        doRequest.addParams("CorpsNumber", corpsNumber);
        // Sent under the name CharId. GroupChatHelper passes the new group's ID here as a decimal
        // string.
        doRequest.addParams("CharId", charId);
        sendRequest(doRequest);
    }

}
