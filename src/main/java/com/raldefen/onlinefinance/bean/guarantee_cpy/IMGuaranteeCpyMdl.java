package com.raldefen.onlinefinance.bean.guarantee_cpy;

import java.io.Serializable;

public class IMGuaranteeCpyMdl implements Serializable {

    private int cpyId;
    private String cpyAvatarUrl;
    private String cpyName;
    private String cpyCreatorId;

    public int getCpyId() {
        return cpyId;
    }

    public void setCpyId(int cpyId) {
        this.cpyId = cpyId;
    }

    public String getCpyAvatarUrl() {
        return cpyAvatarUrl;
    }

    public void setCpyAvatarUrl(String cpyAvatarUrl) {
        this.cpyAvatarUrl = cpyAvatarUrl;
    }

    public String getCpyName() {
        return cpyName;
    }

    public void setCpyName(String cpyName) {
        this.cpyName = cpyName;
    }

    public String getCpyCreatorId() {
        return cpyCreatorId;
    }

    public void setCpyCreatorId(String cpyCreatorId) {
        this.cpyCreatorId = cpyCreatorId;
    }
}
