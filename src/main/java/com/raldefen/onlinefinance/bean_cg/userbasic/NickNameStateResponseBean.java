package com.raldefen.onlinefinance.bean_cg.userbasic;

import java.io.Serializable;

public class NickNameStateResponseBean implements Serializable {

    private int isModify;
    private long updateDate;

    public int getIsModify() {
        return isModify;
    }

    public void setIsModify(int isModify) {
        this.isModify = isModify;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }
}
