package com.raldefen.onlinefinance.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldefen.onlinefinance.base.OnLineApplication;

/**
 * 应用的偏好存储：按类型读写、删除单个键。
 * Needs the application context when the instance is first created.
 */
public class AdvancedSP {

    private static final String FILENAME = "advanced_sp";
    private static final String KEY_LAST_USER_ID = "lastuserid";

    private static AdvancedSP instance;

    private final SharedPreferences mSp;
    private final Context mApp;

    private AdvancedSP(Context context) {
        mApp = context;
        mSp = context.getApplicationContext().getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

    public static synchronized AdvancedSP getInstance() {
        // A new application object (a restarted process) gets its own store.
        if (instance == null || instance.mApp != OnLineApplication.getContext()) {
            instance = new AdvancedSP(OnLineApplication.getContext());
        }
        return instance;
    }

    public void saveStringPref(String key, String value) {
        mSp.edit().putString(key, value).commit();
    }

    public String loadStringPref(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public void delStringPref(String key) {
        mSp.edit().remove(key).commit();
    }

    /** The server-address settings are kept as plain strings; this removes one of them. */
    public void delStringArrayPref(String key) {
        mSp.edit().remove(key).commit();
    }

    public void saveBooleanPref(String key, boolean value) {
        mSp.edit().putBoolean(key, value).commit();
    }

    public boolean loadBooleanPref(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public void delBooleanPref(String key) {
        mSp.edit().remove(key).commit();
    }

    public void saveIntegerPref(String key, int value) {
        mSp.edit().putInt(key, value).commit();
    }

    public int loadIntegerPref(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }

    public void delIntegerPref(String key) {
        mSp.edit().remove(key).commit();
    }

    public void saveLongPref(String key, long value) {
        mSp.edit().putLong(key, value).commit();
    }

    public long loadLongPref(String key, long defValue) {
        return mSp.getLong(key, defValue);
    }

    /**
     * The per-user form of a key: the key followed by the last logged-in user id.
     */
    public String getUserId(String key) {
        return key + loadStringPref(KEY_LAST_USER_ID, "");
    }

    /**
     * 存管开户状态（按 getUserId 生成的键保存），未保存时为 0。
     */
    public int getDepositInfo(String userKey) {
        return loadIntegerPref(userKey, 0);
    }
}
