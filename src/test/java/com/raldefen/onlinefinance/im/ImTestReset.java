package com.raldefen.onlinefinance.im;

import com.raldefen.onlinefinance.im.connection.ImConnection;
import com.raldefen.onlinefinance.new_im.IMClient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Between tests: stops the app's IM engine and forgets the IM singletons, whose caches and
 * database handles belong to the previous test's Application (Robolectric keeps statics).
 */
final class ImTestReset {

    private static final String[] SINGLETONS = {
            "com.raldefen.onlinefinance.new_im.IMClient",
            "com.raldefen.onlinefinance.im.connection.ImConnection",
            "com.raldefen.onlinefinance.new_im.c.ConnectionManager",
            "com.raldefen.onlinefinance.new_im.util.AccountUtil",
            "com.raldefen.onlinefinance.new_im.session.ChatSessionManager",
            "com.raldefen.onlinefinance.new_im.session.SyncInfoManager",
            "com.raldefen.onlinefinance.new_im.sync.SyncCore",
            "com.raldefen.onlinefinance.new_im.db.MessageDb",
            "com.raldefen.onlinefinance.new_im.db.ISessionDb",
            "com.raldefen.onlinefinance.new_im.db.SyncDb",
            "com.raldefen.onlinefinance.new_im.db.CircleMsgFailDb",
            "com.raldefen.onlinefinance.new_im.db.GroupDbHelper",
            "com.raldefen.onlinefinance.new_im.db.NewFriendDb",
            "com.raldefen.onlinefinance.new_im.db.FriendDbHelper",
            "com.raldefen.onlinefinance.new_im.db.core.DBManager",
            "com.raldefen.onlinefinance.im.controller.cache.FriendCache",
            "com.raldefen.onlinefinance.im.controller.cache.GroupCache",
            "com.raldefen.onlinefinance.im.controller.cache.GroupUserCache",
            "com.raldefen.onlinefinance.im.controller.cache.UserSaveUtils",
    };

    private ImTestReset() {
    }

    static void reset() {
        try {
            ImConnection.getInstance().stopEngine();
        } catch (Exception e) {
            // nothing started
        }
        IMClient.getInstance().stopQueue();
        IMClient.getInstance().setRunning(false);
        for (String name : SINGLETONS) {
            try {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && !field.getType().isPrimitive() && field.getType().isAssignableFrom(Class.forName(name))) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot reset " + name, e);
            }
        }
    }
}
