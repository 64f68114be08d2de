package com.raldefen.onlinefinance.new_im.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 朋友圈评论草稿：按(说说id, 被回复的评论id)保存输入框中的文字
 */
public class CircleCommentCacheUtils {
    private static final String PREF_NAME = "circle_comment_cache";

    private final SharedPreferences prefs;

    public CircleCommentCacheUtils(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String key(long talkId, long commentId) {
        return AccountUtil.getInstance().getUser().getAccountId() + "_" + talkId + "_" + commentId;
    }

    public String getCache(long talkId, long commentId) {
        return prefs.getString(key(talkId, commentId), "");
    }

    public void saveCache(long talkId, long commentId, String text) {
        prefs.edit().putString(key(talkId, commentId), text).commit();
    }

    public void deleteCache(long talkId, long commentId) {
        prefs.edit().remove(key(talkId, commentId)).commit();
    }
}
