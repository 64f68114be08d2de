package com.raldefen.onlinefinance.im.controller.cache.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.raldefen.onlinefinance.base.OnLineApplication;

import java.io.File;

/**
 * 语音文件缓存：记下上传后的语音地址对应的本地文件，播放自己发出的语音时不必再下载
 */
public class FileCacheManager {

    private static final String PREF_NAME = "voice_file_cache";

    private static FileCacheManager instance;

    private FileCacheManager() {
    }

    public static synchronized FileCacheManager getInstance() {
        if (instance == null) {
            instance = new FileCacheManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return OnLineApplication.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveCachePath(String url, String localPath) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localPath)) {
            return;
        }
        prefs().edit().putString(url, localPath).apply();
    }

    /**
     * @return 地址对应的本地文件路径，没有记录或文件已不存在时返回 null
     */
    public String getCachePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = prefs().getString(url, null);
        if (path != null && !new File(path).exists()) {
            prefs().edit().remove(url).apply();
            return null;
        }
        return path;
    }
}
