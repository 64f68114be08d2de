/*
 * Carries the detail view of one bill: amount, title lines, order id, an in/out type code, jump
 * fields and a list of key/value detail rows. Every member is a plain getter/setter pair, and
 * toString lists all fields, including the nested rows. Nothing here validates or derives values,
 * so callers get back exactly what was set.
 */
package com.raldefen.onlinefinance.bean_cg.bill;

import java.util.ArrayList;

public class BillDetailsBean {

    private String amount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Starts as an empty list, so the getter returns a usable list until the setter stores another
     * one. The setter keeps the given reference, so later changes to that list show up here and a
     * null passed in is returned as null.
     */
    private ArrayList<BillDetailItem> billDetailVOs = new ArrayList<>();

    public ArrayList<BillDetailItem> getBillDetailVOs() {
        return billDetailVOs;
    }

    public void setBillDetailVOs(ArrayList<BillDetailItem> billDetailVOs) {
        this.billDetailVOs = billDetailVOs;
    }

    /**
     * Int fields such as this one and needJump read as 0 until they are set.
     */
    private int jumpType;

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    private String jumpTypeId;

    public String getJumpTypeId() {
        return jumpTypeId;
    }

    public void setJumpTypeId(String jumpTypeId) {
        this.jumpTypeId = jumpTypeId;
    }

    private String jumpUrl;

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    private int needJump;

    public int getNeedJump() {
        return needJump;
    }

    public void setNeedJump(int needJump) {
        this.needJump = needJump;
    }

    private String orderId;
    private String title;
    private String titleDown;
    private int inOutType;


    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleDown() {
        return titleDown;
    }

    public void setTitleDown(String titleDown) {
        this.titleDown = titleDown;
    }

    public int getInOutType() {
        return inOutType;
    }

    public void setInOutType(int inOutType) {
        this.inOutType = inOutType;
    }

    @Override
    public String toString() {
        // The row list is printed through ArrayList.toString, which calls each BillDetailItem's
        // own toString, so every row appears as its key and value.
        return "BillDetailsBean{" +
                "amount='" + amount + '\'' +
                ", billDetailVOs=" + billDetailVOs +
                ", jumpType=" + jumpType +
                ", jumpTypeId='" + jumpTypeId + '\'' +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", needJump=" + needJump +
                ", inOutType=" + inOutType +
                ", orderId='" + orderId + '\'' +
                ", title='" + title + '\'' +
                ", titleDown='" + titleDown + '\'' +
                '}';
    }

    /**
     * A non-static inner class, so each instance needs an enclosing BillDetailsBean to be
     * constructed.
     */
    public class BillDetailItem {

        private String detailKey;
        private String detailValue;

        public String getDetailKey() {
            return detailKey;
        }

        public void setDetailKey(String detailKey) {
            this.detailKey = detailKey;
        }

        public String getDetailValue() {
            return detailValue;
        }

        public void setDetailValue(String detailValue) {
            this.detailValue = detailValue;
        }

        @Override
        public String toString() {
            // Both strings are wrapped in quotes, so a null shows as 'null'.
            return "BillDetailItem{" +
                    "detailKey='" + detailKey + '\'' +
                    ", detailValue='" + detailValue + '\'' +
                    '}';
        }
    }

}
