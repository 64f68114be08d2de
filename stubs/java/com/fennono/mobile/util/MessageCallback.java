// Stand-in for the fennono agent's missing callback (com.fennono.mobile.util.MessageCallback): receives the answer to an upload.
package com.fennono.mobile.util;

import org.json.JSONObject;

public interface MessageCallback {
    void message(JSONObject jsonObject);
}
