/*
 * Builds signed requests that report a user's push registration and the device's location, both
 * using the push device-data URL resource but under different tags. Nothing is parsed from the
 * responses here.
 */
package com.raldefen.onlinefinance.request;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.net.base.BaseResponseHandler;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.belvoria.frame.model.response.PageInfo;

/**
 * Reports device and location data. analysisBelvoRiaData always returns null, so no tag ever yields
 * parsed data.
 */
public class DeviceRequest extends BaseResponseHandler {
    public static final int DEVICE_TYPE = 2;
    public static final int LOCATION_TYPE = 3;
    public static final int PUSH_TYPE = 4;
    public static final int SUBMIT_TYPE = 5;
    public static final int CANCEL_TYPE = 6;
    private static final int DEFAULT_TYPE = 1;

    public DeviceRequest(String mediatorName) {
        super(mediatorName);
    }

    @Override
    public Object analysisBelvoRiaData(String content, int tag, PageInfo pageInfo, boolean isRefreshRequst) throws Exception {
        return null;
    }

    /**
     * 用户注册信息
     *
     * @param userId
     */
    public void saveDeviceInfo(String userId, String registionId, boolean isonline) {
        // Skips the request when either ID is empty; both must be non-null, since calling isEmpty
        // on null throws NullPointerException.
        if (userId.isEmpty() || registionId.isEmpty()) {
            return;
        }
        SignedHttpRequest request = new SignedHttpRequest(mediatorName,
                PUSH_TYPE,
                R.string.url_push_save_user_device_data);
        // Uses API version 2.0, while the location report below uses 1.0.
        request.setApiVersion("2.0");
        request.addParams("UserId", userId);
        request.addParams("RegistrationId", registionId);
        request.addParams("DeviceType", "Android");
        // The flag is sent as the text True or False, not as a boolean value, and DeviceType is
        // fixed to Android.
        request.addParams("IsOnline", isonline ? "True" : "False");
        sendRequest(request);
    }

    /**
     * 上传用户位置信息
     *
     * @param longitude
     * @param latitude
     * @param province
     * @param city
     * @param area
     * @param address
     */
    public void saveLocationInfo(double longitude, double latitude, String province, String city, String area, String address) {
        // Sent under LOCATION_TYPE; coordinates go as doubles and the place names as given, with
        // no empty check, unlike saveDeviceInfo.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName,
                LOCATION_TYPE,
                R.string.url_push_save_user_device_data);
        request.setApiVersion("1.0");
        request.addParams("longitude", longitude);
        request.addParams("latitude", latitude);
        request.addParams("province", province);
        request.addParams("city", city);
        request.addParams("area", area);
        request.addParams("address", address);
        sendRequest(request);
    }
}
