/*
 * Holds three platform-wide statistics in a mutable bean with a getter and setter per field, plus
 * a toString that prints all three.
 */
package com.raldefen.onlinefinance.bean_cg.operate;

/**
 * TODO(运营平台统计)
 */
public class PlatformInfoBean {
    /**
     * 累计交易金额
     */
    private Double cumulativeTradeAmount;
    /**
     * 最新一条公告id
     */
    private long newNoticeId;
    /**
     * 注册用户数
     */
    private double registerUserCount;

    /**
     * The amount is a boxed Double, so it stays null until set, and a caller that unboxes it must
     * handle that case.
     */
    public Double getCumulativeTradeAmount() {
        return cumulativeTradeAmount;
    }

    public void setCumulativeTradeAmount(Double cumulativeTradeAmount) {
        this.cumulativeTradeAmount = cumulativeTradeAmount;
    }

    public long getNewNoticeId() {
        return newNoticeId;
    }

    public void setNewNoticeId(long newNoticeId) {
        this.newNoticeId = newNoticeId;
    }

    /**
     * The count is a primitive double, so it reads 0.0 before any set and prints with a decimal
     * part, such as 12.0.
     */
    public double getRegisterUserCount() {
        return registerUserCount;
    }

    public void setRegisterUserCount(double registerUserCount) {
        this.registerUserCount = registerUserCount;
    }

    @Override
    public String toString() {
        return "PlatformInfoBean{" +
                "cumulativeTradeAmount=" + cumulativeTradeAmount +
                ", newNoticeId=" + newNoticeId +
                ", registerUserCount=" + registerUserCount +
                '}';
    }
}
