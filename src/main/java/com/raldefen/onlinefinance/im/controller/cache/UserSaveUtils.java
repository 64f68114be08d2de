/*
 * Keeps the logged-in LoginResponse both in memory and as a Java-serialized file under the
 * external cache directory. getUser lazily reloads from that file and, when the file is missing or
 * unreadable, returns a placeholder holding only the id stored under "lastuserid". saveUser writes
 * memory and file together, and clearUser deletes the file and drops the in-memory copy. The
 * static saveBasicInfo path writes profile fields to preferences, and that is where the
 * "lastuserid" fallback comes from.
 */
package com.raldefen.onlinefinance.im.controller.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fennono.mobile.model.e;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.LoginResponse;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.FennoNoUtil;
import com.belvoria.util.log.Logs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UserSaveUtils {
    private static UserSaveUtils mInstance;
    private LoginResponse mUser;
    /**
     * Both paths are built once, when the class loads, so the application context must already be
     * available the first time this class is touched.
     */
    private static final String path = OnLineApplication.getContext().getExtenalCachePath() + File.separator + "belvoria" + File.separator + "USERLOG.dat";
    private static final String myResponsePath = OnLineApplication.getContext().getExtenalCachePath() + File.separator + "belvoria" + File.separator + "MYRESPONSE.dat";

    private UserSaveUtils() {

    }

    // singleton
    public static UserSaveUtils getInstance() {
        if (mInstance == null) {
            mInstance = new UserSaveUtils();
        }
        return mInstance;
    }
    public LoginResponse getUser(){
        // Reloads when nothing is cached or the cached user has an empty id; for example, a
        // placeholder built with the default "" id triggers another file read on every call.
        if (mUser == null || TextUtils.isEmpty(mUser.getUserId())) {
            mUser = readUserInfo();
            if (null == mUser) {
                mUser = new LoginResponse();
                // The placeholder carries only a user id, which is "" if saveBasicInfo has never
                // stored one.
                mUser.setUserId(AdvancedSP.getInstance().loadStringPref("lastuserid", ""));
            }
        }
        return mUser;
    }
    /**
     * The in-memory user is replaced even when user is null, but the file is written only for a
     * non-null user, so a null leaves any older file content in place.
     */
    public void saveUser(LoginResponse user){
        mUser = user;

        File mFile = new File(path);
        // Parent directories and the file are created first, and each failure is only logged; the
        // write below is skipped if the file still does not exist.
        if (!mFile.exists()) {
            try {
                mFile.getParentFile().mkdirs();
            } catch (Exception e) {
                Logs.logE(e);
            }
            try {
                mFile.createNewFile();
            } catch (IOException e) {
                Logs.logE(e);
            }
        }

        if (mFile.exists() && user != null) {
            try (FileOutputStream fos = new FileOutputStream(mFile);
                 ObjectOutputStream object = new ObjectOutputStream(fos)) {
                // Serializing needs LoginResponse and all its fields to be Serializable; any
                // failure is logged and leaves the memory copy set anyway.
                object.writeObject(user);
                object.flush();
                object.close();
            } catch (Exception e) {
                Logs.logE(e);
            }
        }
    }

    public LoginResponse readUserInfo() {
        LoginResponse user = null;

        File mFile = new File(path);

        if (null != mFile  && mFile.exists()) {
            try (FileInputStream fis = new FileInputStream(mFile);
                 ObjectInputStream object = new ObjectInputStream(fis)) {

                // Any failure here is logged and yields null, including an empty file created by
                // saveUser(null) or a stored class that no longer matches LoginResponse.
                user = (LoginResponse) object.readObject();
                object.close();
            } catch (Exception e) {
                Logs.logE(e);
            }
        }
        return user;
    }
    public void clearUser(){
        File mFile = new File(path);
        if (null != mFile && mFile.exists()){
            mFile.delete();
        }
        // The next getUser finds no file and falls back to the "lastuserid" preference, which this
        // method does not remove.
        mUser = null;
    }
    public static void saveBasicInfo(UserBasicInfoResponseBean bean) {
        if (bean != null) {
            // The window flag is stored per user: an id of "42" writes the key
            // "fastLoanShowDialogFromH542".
            AdvancedSP.getInstance().saveIntegerPref("fastLoanShowDialogFromH5" + bean.getUserId(), bean.getWindowFlag());
            e loginInfo = new e();
            loginInfo.setUser_id(bean.getUserId());
            loginInfo.x(bean.getNickName());
            FennoNoUtil.onFraud(OnLineApplication.getContext(), loginInfo);
            cacheUserInfoPref(bean.getUserId(), bean.getNickName(), bean.getHeadImage(),
                    bean.getMobileNo());
        }
    }

    /**
     * Per-user keys take the id as a suffix (userId "42" gives "nickname42"), while "lastuserid",
     * "latest_account" and "headimage" are single global keys that the latest call overwrites.
     */
    private static void cacheUserInfoPref(String userId, String nickName, String headImage, String mobileNo) {

        AdvancedSP.getInstance().saveStringPref("lastuserid", userId);
        AdvancedSP.getInstance().saveStringPref("nickname" + userId, nickName);
        AdvancedSP.getInstance().saveStringPref("headimage" + userId, headImage);
        AdvancedSP.getInstance().saveStringPref(("mobileNo" + userId), mobileNo);
        AdvancedSP.getInstance().saveStringPref("latest_account",mobileNo);
        // 增加头像缓存

        AdvancedSP.getInstance().saveStringPref("headimage",headImage);

        // The avatar and account are copied again into a separate "user_headImage" preferences
        // file; apply() writes to disk asynchronously.
        SharedPreferences preferences = OnLineApplication.getContext().getSharedPreferences("user_headImage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("headimage",headImage);
        editor.putString("latest_account",mobileNo);
        editor.apply();
    }
}
