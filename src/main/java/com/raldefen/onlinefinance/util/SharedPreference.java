/*
 * Stores app settings in one private SharedPreferences file through a lazily created singleton
 * built from the application context. Location fields are saved as strings and parsed back into
 * numbers by the getters, with an empty value read as zero. Guide pages already seen are kept as
 * one "|"-separated string. Every setter commits synchronously before returning, so a read right
 * after it sees the new value.
 */
package com.raldefen.onlinefinance.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.location.bean.LocationInfo;
import com.belvoria.util.log.Logs;

public class SharedPreference {

    /**
     * Created on the first getInstance call and then held in this static field.
     */
    private static SharedPreference instance;

    private SharedPreferences mSp;
    /**
     * Editor shared by the put methods; each call replaces it with a fresh edit() and commits it
     * at once.
     */
    private SharedPreferences.Editor mEditor;

    private final static String FILENAME = "SharedPreference.xml";

    private SharedPreference() {
        // Uses the application context, so the instance holds no activity.
        mSp = OnLineApplication.getContext().getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

    public static SharedPreference getInstance() {
        if (instance == null) {
            instance = new SharedPreference();
        }
        return instance;
    }

    public static final String L_IM_LAST_UPDATE_TIME = "l_im_last_update";

    private static final String KEY_ACTIVITY_GUIDE = "key_activity_guide";
    private static final String KEY_SHOW_SIGN_POINT = "key_show_sign_point";
    private static final String KEY_SHOW_MY_GUIDE = "key_show_my_guide";
    private static final String KEY_SHOW_REPORT_GUIDE = "key_show_report_guide";
    private static final String SHOW_IDCARD_DIALOG_SCAN = "showIDCardDialogScan";


    /*******************************************位置信息******************************************************/

    private static final String LOCATION_PROVINCE = "locationProvince";
    private static final String LOCATION_DISTRICT = "locationDistrict";
    private static final String LOCATION_ADDRESS = "locationAddress";
    private static final String LONGITUDE = "longitude";
    private static final String LATITUDE = "latitude";
    private static final String ACCURACY = "accuracy";

    private static final String LOCATION_CITY_NAME = "locationCityName";
    private static final String ADDRESS = "address";


    /** ********************************位置***************************************************/
    /**
     * 获取当前城市
     */

    public String getLocationCityName() {
        return mSp.getString(LOCATION_CITY_NAME, "");
    }


    public void setLocationInfo(String province, String cityName, String district, String address, double latitude, double longitude, float accuracy) {
        Logs.logV("location_debug", "province:" + province + "  cityName:" + cityName + "  district:" + district +
                "  address:  " + address + "  latitude:" + latitude + "  longitude:" + longitude + "  accuracy:" + accuracy);
        // All seven values go into one editor and one commit, so they are written together. The
        // pointing control learns the new coordinates only after the commit.
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(LOCATION_PROVINCE, province);
        editor.putString(LOCATION_CITY_NAME, cityName);
        editor.putString(LOCATION_DISTRICT, district);
        editor.putString(LOCATION_ADDRESS, address);
        // Coordinates are stored as strings, so 31.23 becomes "31.23", and getLatitude and
        // getLongitude parse them back.
        editor.putString(LONGITUDE, String.valueOf(longitude));
        editor.putString(LATITUDE, String.valueOf(latitude));
        editor.putString(ACCURACY, String.valueOf(accuracy));
        editor.commit();
        OnLineApplication.getPointingControl().changeLocation(String.valueOf(longitude), String.valueOf(latitude));
    }


    /**
     * Builds a LocationInfo from the stored fields. The address comes from the ADDRESS key written
     * by saveAddress, not from the LOCATION_ADDRESS key written by setLocationInfo.
     */
    public LocationInfo getLocationInfo() {
        LocationInfo info = new LocationInfo();
        info.setAccuracy(getAccuracy());
        info.setAddress(getAddress());
        info.setDistrict(getLocationDistrict());
        info.setCity(getLocationCityName());
        info.setProvince(getLocationProvince());
        info.setLongitude(getLongitude());
        info.setLatitude(getLatitude());
        return info;
    }

    public double getLatitude() {
        // A missing or empty value gives 0.00; any other non-numeric text makes Double.valueOf
        // throw NumberFormatException.
        return TextUtils.isEmpty(mSp.getString(LATITUDE, "")) ? 0.00 : Double.valueOf(mSp.getString(LATITUDE, ""));
    }


    public double getLongitude() {
        return TextUtils.isEmpty(mSp.getString(LONGITUDE, "")) ? 0.00 : Double.valueOf(mSp.getString(LONGITUDE, ""));
    }

    public String getLocationProvince() {
        return mSp.getString(LOCATION_PROVINCE, "");
    }

    public String getLocationDistrict() {
        return mSp.getString(LOCATION_DISTRICT, "");
    }

    public String getLocationAddress() {
        return mSp.getString(LOCATION_ADDRESS, "");
    }


    public void setLatitude(double locationDouble) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(LATITUDE, String.valueOf(locationDouble));
        editor.commit();
    }

    public float getAccuracy() {
        // Uses the same parsing as the coordinates, giving 0.0f when nothing is stored.
        return TextUtils.isEmpty(mSp.getString(ACCURACY, "")) ? 0.0f : Float.valueOf(mSp.getString(ACCURACY, ""));
    }

    public void setLongitude(double locationDouble) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(LONGITUDE, String.valueOf(locationDouble));
        editor.commit();
    }

    public String getAddress() {
        // The empty check returns "" for an empty or missing value, which matches the stored
        // value, so the result is the stored string or "".
        return TextUtils.isEmpty(mSp.getString(ADDRESS, "")) ? "" : mSp.getString(ADDRESS, "");
    }

    public void saveAddress(String address) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(ADDRESS, address);
        editor.commit();
    }


    /*****************************************************同步读取******************************************************/

    public boolean getBoolean(String key) {
        // Unset keys read as false.
        return mSp.getBoolean(key, false);
    }

    public void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


    /*****************************************************Guide******************************************************/
    public boolean isGuided(String name) {
        // Matches each "|"-separated entry, ignoring case. With "|home|loan" stored, the split
        // gives "", "home" and "loan", so "LOAN" returns true.
        boolean isGuide = false;
        String reslut = mSp.getString(KEY_ACTIVITY_GUIDE, "");
        String[] names = reslut.split("\\|");
        for (String item : names) {
            if (name.equalsIgnoreCase(item)) {
                isGuide = true;
                break;
            }
        }
        return isGuide;
    }

    public void setIsGuided(String name) {
        String result = mSp.getString(KEY_ACTIVITY_GUIDE, "");
        // Appends "|" plus the name without checking for duplicates, so "" becomes "|home" and a
        // second call for "home" gives "|home|home".
        StringBuilder sb = new StringBuilder(result).append("|").append(name);
        mSp.edit().putString(KEY_ACTIVITY_GUIDE, sb.toString()).commit();
    }

    public void setIsCanShowMyGuided(boolean isCanShow) {
        mSp.edit().putBoolean(KEY_SHOW_MY_GUIDE, isCanShow).commit();
    }

    public void setIsCanShowReportGuided(boolean isCanShow) {
        mSp.edit().putBoolean(KEY_SHOW_REPORT_GUIDE, isCanShow).commit();
    }


    /*****************************************************ShowIDCardDialogScan(是否弹出隐藏身份证扫描引导)******************************************************/

    public void setShowIDCardDialogScan(boolean isShow) {
        mSp.edit().putBoolean(SHOW_IDCARD_DIALOG_SCAN, isShow).commit();
    }

    public boolean getShowIDCardDialogScan() {
        return mSp.getBoolean(SHOW_IDCARD_DIALOG_SCAN, false);
    }


    public boolean isCanShowReportGuided() {
        // Unlike the other boolean getters, this one defaults to true, so the report guide shows
        // until it is set to false.
        return mSp.getBoolean(KEY_SHOW_REPORT_GUIDE, true);
    }

    public void setSignPointValue(long signPointValue) {
        mEditor = mSp.edit();
        // The key is the current user's id followed by the suffix, which keeps one value per user;
        // the user is read from OnLineApplication at call time.
        mEditor.putLong(OnLineApplication.getUser_2().getUserId() + KEY_SHOW_SIGN_POINT, signPointValue);
        mEditor.commit();
    }

    public void putLongValue(String signPointValue, long value) {
        mEditor = mSp.edit();
        mEditor.putLong(signPointValue, value);
        mEditor.commit();
    }

    public long getLongValue(String signPointValue) {
        // Unset keys read as 0, and getIntValue behaves the same way.
        return mSp.getLong(signPointValue, 0);
    }

    public void putIntValue(String signPointValue, int value) {
        mEditor = mSp.edit();
        mEditor.putInt(signPointValue, value);
        mEditor.commit();
    }

    public void putStringValue(String key, String value) {
        mEditor = mSp.edit();
        mEditor.putString(key, value);
        mEditor.commit();
    }

    public String getStringValue(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public int getIntValue(String signPointValue) {
        return mSp.getInt(signPointValue, 0);
    }

}
