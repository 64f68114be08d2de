package com.raldefen.onlinefinance.im.model.redpkg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个红包。type：1 普通红包，2 拼手气红包；redPkgState 取 RedPkgState 的值
 */
public class IMRedPkgMdl implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum RedPkgState {
        STATE_CAN_GRAB(0),          // 可以抢
        STATE_GRABED(1),            // 已抢过
        STATE_GRAB_OVER(2),         // 已抢光
        STATE_PAST_DUE(3),          // 已过期
        STATE_FORBIDEN_GRAB(4);     // 不能抢（如自己发给别人的单聊红包）

        private final int stateNumber;

        RedPkgState(int stateNumber) {
            this.stateNumber = stateNumber;
        }

        public int getStateNumber() {
            return stateNumber;
        }
    }

    public int redPkdId;
    public int type;
    public double amount;
    public int number;
    public int receivedNumber;
    public double receivedAmount;
    public double ReceivedTotalAmount;
    public String receivedTime;
    public String sendTime;
    public String FinishTime;
    public String HeadImg;
    public String nickName;
    public String desc;
    public boolean isOwn;
    public boolean IfExpired;
    public int redPkgState;

    public IMRedPkgMdl() {
    }

    public IMRedPkgMdl(JSONObject json) {
        if (json == null) {
            return;
        }
        redPkdId = json.optInt("RedBagId");
        type = json.optInt("Type");
        amount = json.optDouble("Amount", 0);
        number = json.optInt("Number");
        receivedNumber = json.optInt("ReceivedNumber");
        receivedAmount = json.optDouble("ReceivedAmount", 0);
        ReceivedTotalAmount = json.optDouble("ReceivedTotalAmount", 0);
        receivedTime = json.optString("ReceivedTime");
        sendTime = json.optString("SendTime");
        FinishTime = json.optString("FinishTime");
        HeadImg = json.optString("HeadImg");
        nickName = json.optString("NickName");
        desc = json.optString("Desc");
        isOwn = json.optBoolean("IsOwn");
        IfExpired = json.optBoolean("IfExpired");
        redPkgState = json.optInt("State");
    }

    public static List<IMRedPkgMdl> getRedPkgList(JSONArray array) {
        List<IMRedPkgMdl> list = new ArrayList<IMRedPkgMdl>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new IMRedPkgMdl(item));
                }
            }
        }
        return list;
    }

    /**
     * 红包类型名
     */
    public String getRedPkgName() {
        return type == 2 ? "拼手气红包" : "普通红包";
    }
}
