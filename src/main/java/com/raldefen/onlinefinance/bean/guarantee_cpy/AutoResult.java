package com.raldefen.onlinefinance.bean.guarantee_cpy;

import java.io.Serializable;

public class AutoResult implements Serializable {

    private int status;
    private String msg;
    private String transactionId;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
