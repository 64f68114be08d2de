package com.raldefen.onlinefinance.im.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM 用户基础信息：借款次数和信用分
 */
public class BasicInfoData {

    private int loanTimes;
    private int belvoriaScore;

    public void decodeByJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            loanTimes = object.optInt("loanTimes");
            belvoriaScore = object.optInt("belvoriaScore");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getLoanTimes() {
        return loanTimes;
    }

    public int getBelvoriaScore() {
        return belvoriaScore;
    }

    @Override
    public String toString() {
        return "BasicInfoData{loanTimes=" + loanTimes + ", belvoriaScore=" + belvoriaScore + "}";
    }
}
