/*
 * Holds what a QR code carries for a group, a person or a guarantee record. createJSONData turns
 * the fields into a JSON string and decode reads them back. isValid then accepts the result only
 * for one of the three type constants and only when a nonzero id or a non-empty businessId is
 * present.
 */
package com.raldefen.onlinefinance.im.model;

import android.text.TextUtils;

import com.belvoria.util.log.Logs;

import java.io.Serializable;

import org.json.JSONObject;

public class QrCodeMd implements Serializable {

    private static final long serialVersionUID = -1284647701758109730L;

    /**
     * 群组
     */
    public static final int TYPE_GROUP = 1;
    /**
     * 个人
     */
    public static final int TYPE_USERINFO = 2;
    /**
     * 担保人认证
     */
    public static final int TYPE_GUARANTEE =4;
    /**
     * id 个人或群组id
     */
    public int id;

    /**
     * roomType ，{@link #TYPE_GROUP}
     */
    public int type;

    /**
     * 昵称
     */
    public String nickName;

    /**
     * 头像地址
     */
    public String avatorUrl;

    /**
     * businessId 个人或群组的业务id
     */
    public String businessId;

    /**
     * 省
     */
    public String province;

    /**
     * 市
     */
    public String city;

    public String createJSONData() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("type", type);
            // Empty strings are never written, and for type 4 (TYPE_GUARANTEE) only id, type and
            // businessId reach the JSON, so a guarantee code drops the name, avatar, province and
            // city even when they are set.
            if (!TextUtils.isEmpty(nickName)&& type != 4) {
                jsonObject.put("nickName", nickName);
            }
            if (!TextUtils.isEmpty(avatorUrl) && type != 4) {
                jsonObject.put("avatorUrl", avatorUrl);
            }
            if (!TextUtils.isEmpty(businessId)) {
                jsonObject.put("businessId", businessId);
            }
            if (!TextUtils.isEmpty(province) && type !=4) {
                jsonObject.put("province", province);
            }
            if (!TextUtils.isEmpty(city) && type != 4) {
                jsonObject.put("city", city);
            }

        } catch (Exception e) {
            Logs.logE(e);
        }
        return jsonObject.toString();
    }

    public void decode(String str) {
        try {
            // If the string cannot be parsed the exception is logged and every field keeps its
            // earlier value; otherwise absent keys become 0 for the ints and an empty string for
            // the strings, so fields omitted by createJSONData decode as "" rather than null.
            JSONObject jsonObject = new JSONObject(str);
            id = jsonObject.optInt("id");
            type = jsonObject.optInt("type");
            businessId = jsonObject.optString("businessId");
            avatorUrl = jsonObject.optString("avatorUrl");
            nickName = jsonObject.optString("nickName");
            province = jsonObject.optString("province");
            city = jsonObject.optString("city");
        } catch (Exception e) {
            Logs.logE(e);
        }
    }

    public boolean isValid() {
        boolean valid = false;
        if (type == TYPE_GROUP || type == TYPE_USERINFO|| type == TYPE_GUARANTEE) {
            // A zero id is accepted only when businessId is non-empty. For example, type 2 with id
            // 0 and businessId "x" is valid, type 2 with id 0 and no businessId is not, and type 3
            // is never valid.
            if (id==0 && !TextUtils.isEmpty(businessId)){
                valid = true;
            }else if (id!=0){
                valid = true;
            }
        }
        return valid;
    }
}
