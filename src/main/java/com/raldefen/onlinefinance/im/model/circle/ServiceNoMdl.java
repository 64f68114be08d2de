package com.raldefen.onlinefinance.im.model.circle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务号（公众号）资料
 */
public class ServiceNoMdl {

    private String name;
    private String avatar;
    private String address;
    private String authInfo;
    private String companyIntro;
    private List<String> historyUrls;

    public void decode(JSONObject json) {
        if (json == null) {
            return;
        }
        name = json.optString("name");
        avatar = json.optString("avatar");
        address = json.optString("address");
        authInfo = json.optString("auth_info");
        companyIntro = json.optString("company_intro");
        JSONArray array = json.optJSONArray("history_urls");
        if (array != null) {
            historyUrls = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                historyUrls.add(array.optString(i));
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAddress() {
        return address;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public String getCompanyIntro() {
        return companyIntro;
    }

    public List<String> getHistoryUrls() {
        return historyUrls;
    }
}
