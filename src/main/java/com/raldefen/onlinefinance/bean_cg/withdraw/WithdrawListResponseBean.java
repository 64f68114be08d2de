package com.raldefen.onlinefinance.bean_cg.withdraw;

import java.io.Serializable;
import java.util.List;

public class WithdrawListResponseBean implements Serializable {

    private WithdrawListResponseBean.PageBean page;
    private double totalAmount;

    public WithdrawListResponseBean.PageBean getPage() {
        return page;
    }

    public void setPage(WithdrawListResponseBean.PageBean page) {
        this.page = page;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public static class PageBean implements Serializable {
        private List<PageBean.ItemsBean> items;

        public List<PageBean.ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<PageBean.ItemsBean> items) {
            this.items = items;
        }

        /**
         * 一条提现记录；status 0 处理中，1 成功，2 失败，3 密码未验证
         */
        public static class ItemsBean implements Serializable {
            private double amount;
            private long time;
            private int status;

            public double getAmount() {
                return amount;
            }

            public void setAmount(double amount) {
                this.amount = amount;
            }

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
