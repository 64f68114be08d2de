package com.raldefen.onlinefinance.im.model.circle;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 你我圈个人页头部：用户、昵称、头像、签名和封面图
 */
public class CircleHeaderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int userId;
    private String nickname;
    private String avatar;
    private String signiture;
    private String bgImage;

    public CircleHeaderInfo() {
    }

    public CircleHeaderInfo(JSONObject json) {
        if (json != null) {
            userId = json.optInt("imid");
            nickname = json.optString("nickname");
            avatar = json.optString("avatar");
            signiture = json.optString("signature");
            bgImage = json.optString("bg_image");
        }
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSigniture() {
        return signiture;
    }

    public void setSigniture(String signiture) {
        this.signiture = signiture;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    @Override
    public String toString() {
        return "CircleHeaderInfo{userId=" + userId + ", nickname=" + nickname + "}";
    }
}
