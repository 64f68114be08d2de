/*
 * Builds fastjson JSONObject replies that always carry "message" and "respCode", plus "data" when
 * the caller supplies a payload. buildStatusResult picks the message itself, "success" or "fail",
 * by comparing the code with SUCCESS_CODE. buildMessageResult and buildListResult take the message
 * from the caller. The first two wrap a map as a JSON object; buildListResult turns a list into a
 * JSON array. The code constants are static fields shared by every caller.
 */
package com.raldefen.onlinefinance.webview;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 构造返回JSON值
 */

public class JsResponseBuilder {

    /**
     * 标准成功代码
     */
    public static String SUCCESS_CODE = "0000";
    /**
     * 取消 code
     */
    public static String CANCEL_CODE = "AppCancel";

    /**
     * 无数据 code
     */
    public static String NO_DATA_CODE = "AppNoData";

    /**
     * 其它错误 code
     */
    public static String OTHER_ERRORS_CODE = "AppOtherErrors";

    /**
     * 只返回状态 code
     */
    public static JSONObject buildStatusResult(String respCode, HashMap<String, Object> param) {
        // A fresh object is made on each call, so no reply shares state with another.
        JSONObject jsonObject = new JSONObject();

        // Calling equals on the constant means a null respCode goes to the "fail" branch instead
        // of throwing. For example, "0000" gives message "success", and "AppCancel" gives message
        // "fail" with respCode "AppCancel".
        if (SUCCESS_CODE.equals(respCode)) {
            jsonObject.put("message", "success");
            jsonObject.put("respCode", respCode);

        } else {
            jsonObject.put("message", "fail");
            jsonObject.put("respCode", respCode);
        }

        // With a null param the "data" key is left out entirely. An empty map yields "data": {}.
        if (param != null) {
            JSONObject obj = new JSONObject();
            // Entries are put one by one into a new JSONObject, so the reply's own map is separate
            // from param, though the values themselves are placed by reference.
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                obj.put(key, value);
            }
            jsonObject.put("data", obj);
        }

        return jsonObject;
    }

    /**
     * 返回状态 code 以及 message 提示
     */
    public static JSONObject buildMessageResult(String respCode,String message,HashMap<String, Object> param) {
        JSONObject jsonObject = new JSONObject();

        // Both branches write the same two fields, so the caller's message is used whatever the
        // code is, even null, and respCode passes through unchanged.
        if (SUCCESS_CODE.equals(respCode)) {
            jsonObject.put("message", message);
            jsonObject.put("respCode", respCode);

        } else {
            jsonObject.put("message", message);
            jsonObject.put("respCode", respCode);
        }

        // The same "data" rule as buildStatusResult applies: null omits the key, and an empty map
        // gives an empty object.
        if (param != null) {
            JSONObject obj = new JSONObject();
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                obj.put(key, value);
            }
            jsonObject.put("data", obj);
        }

        return jsonObject;
    }

    /**
     * 返回 list
     */
    public static JSONObject buildListResult(String respCode,String message,List<HashMap<String, Object>> list){
        JSONObject jsonObject = new JSONObject();
        if (SUCCESS_CODE.equals(respCode)) {
            jsonObject.put("message", message);
            jsonObject.put("respCode", respCode);

        } else {
            jsonObject.put("message", message);
            jsonObject.put("respCode", respCode);
        }

        // A null list omits "data", and an empty list gives "data": [].
        if (list != null) {
            // The list is written to JSON text and parsed back, so each HashMap arrives as a
            // JSONObject inside a JSONArray rather than as the original map object.
            jsonObject.put("data", JSONArray.parse(JSON.toJSONString(list)));
        }
        return jsonObject;
    }
}
