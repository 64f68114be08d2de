package com.raldefen.onlinefinance.util.instance;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务端下发的页面文案（键如 JSJ_AUTH_BASICINFO_BOTTOM）。A key without a text gives "", and the
 * pages then keep the text of their layouts.
 */
public class TextDisplayInstance {

    private static TextDisplayInstance instance;

    private final Map<String, String> values = new HashMap<String, String>();

    private TextDisplayInstance() {
    }

    public static synchronized TextDisplayInstance getInstance() {
        if (instance == null) {
            instance = new TextDisplayInstance();
        }
        return instance;
    }

    public synchronized String getValue(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
