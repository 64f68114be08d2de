package com.raldefen.onlinefinance.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;

public class ProjectInvestigator implements Serializable {

    public String ApplicationCount;
    public String InvestigationSuccess;
    public String OverDueAndBadCount;
    public String AdvanceOverDue;
    public String UserId;
    public String GuarantorRankCode;
    public String NickName;
    public String AddDate;
    public String BelvoRiaScore;
    public String HeadImg;
    public int Status;
    public String GiveUpReasonDesc;
    public String SuccessCount;
    public String CapabilityIndex;

    public ProjectInvestigator() {
    }

    public ProjectInvestigator(org.json.JSONObject json) {
        UserId = json.optString("UserId");
        NickName = json.optString("NickName");
        HeadImg = json.optString("HeadImg");
        AddDate = json.optString("AddDate");
        Status = json.optInt("Status");
        GiveUpReasonDesc = json.optString("GiveUpReasonDesc");
        GuarantorRankCode = json.optString("GuarantorRankCode");
        BelvoRiaScore = json.optString("BelvoRiaScore");
        CapabilityIndex = json.optString("CapabilityIndex");
        ApplicationCount = json.optString("ApplicationCount");
        InvestigationSuccess = json.optString("InvestigationSuccess");
        SuccessCount = json.optString("SuccessCount");
        OverDueAndBadCount = json.optString("OverDueAndBadCount");
        AdvanceOverDue = json.optString("AdvanceOverDue");
    }

    public static List<ProjectInvestigator> parseList(JSONArray array) {
        List<ProjectInvestigator> list = new ArrayList<ProjectInvestigator>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                list.add(new ProjectInvestigator(array.optJSONObject(i)));
            }
        }
        return list;
    }
}
