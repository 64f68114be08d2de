package com.raldefen.onlinefinance.bean_cg.deposit;

import java.io.Serializable;

public class DepositStatusResponseBean implements Serializable {

    private int openAccountWay;

    public int getOpenAccountWay() {
        return openAccountWay;
    }

    public void setOpenAccountWay(int openAccountWay) {
        this.openAccountWay = openAccountWay;
    }
}
