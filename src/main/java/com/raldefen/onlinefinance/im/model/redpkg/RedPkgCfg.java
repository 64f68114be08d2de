package com.raldefen.onlinefinance.im.model.redpkg;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 发红包的限制：可用余额、今日剩余额度（-1 不限）和单个/总额/个数限制
 */
public class RedPkgCfg implements Serializable {
    private static final long serialVersionUID = 1L;

    public double AviMoney;
    public double TodayRemaingAmount;
    public double LimitMinAmount;
    public double LimitMaxAmount;
    public double LimitTotalMaxAmount;
    public int LimitMaxNumber;

    public void decode(JSONObject json) {
        if (json == null) {
            return;
        }
        AviMoney = json.optDouble("AviMoney", 0);
        TodayRemaingAmount = json.optDouble("TodayRemaingAmount", -1);
        LimitMinAmount = json.optDouble("LimitMinAmount", 0);
        LimitMaxAmount = json.optDouble("LimitMaxAmount", 0);
        LimitTotalMaxAmount = json.optDouble("LimitTotalMaxAmount", 0);
        LimitMaxNumber = json.optInt("LimitMaxNumber");
    }
}
