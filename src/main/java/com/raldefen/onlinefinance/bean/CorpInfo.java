package com.raldefen.onlinefinance.bean;

import java.io.Serializable;
import org.json.JSONObject;

public class CorpInfo implements Serializable {

    private String chatId;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public CorpInfo() {
    }

    public CorpInfo(JSONObject json) {
        this.chatId = json.optString("ChatId");
    }
}
