package com.raldefen.onlinefinance.im.model;

import com.raldefen.onlinefinance.new_im.bean.ChatMessage;

import java.io.Serializable;

/**
 * 搜索结果项：type 为分类（101 联系人、202 聊天记录等，0 为空结果），
 * 联系人项带 user，聊天记录项带 message，model 记下点击后的打开方式
 */
public class SearchMdl implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;
    private int model;
    private UserInfo user;
    private ChatMessage message;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }
}
