package com.raldefen.onlinefinance.im.model;

import java.io.Serializable;

/**
 * 公众号（推送来源）信息
 */
public class PublicAccountMdl implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String nickName;
    private String headerImgUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeaderImgUrl() {
        return headerImgUrl;
    }

    public void setHeaderImgUrl(String headerImgUrl) {
        this.headerImgUrl = headerImgUrl;
    }
}
