package com.raldefen.onlinefinance.bean_cg.withdraw;

import java.io.Serializable;

public class WithdrawListResponseBean implements Serializable {

    private String page;
    private String totalAmount;

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public static class PageBean implements Serializable {

        public static class ItemsBean implements Serializable {
        }
    }
}
