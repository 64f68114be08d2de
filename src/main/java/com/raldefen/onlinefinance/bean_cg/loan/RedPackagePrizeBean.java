/*
 * Models one voucher for a loan and decides, for a given amount and period count, whether it
 * applies and what it is worth. Type 11 vouchers are limited by an amount range and a minimum
 * period count. Type 12 rate vouchers are limited by a period range, and their value is recomputed
 * from a ParamRate. refreshPrizeValue overwrites the stored prizeValue, so getPrizeValue reflects
 * the last project passed in. The string getters turn stored codes and limits into display labels.
 */
package com.raldefen.onlinefinance.bean_cg.loan;

import com.raldefen.onlinefinance.bean.BaseBean;
import com.raldefen.onlinefinance.loan.fastloan.bean.ParamRate;

public class RedPackagePrizeBean extends BaseBean {
    /**
     * 适用项目最高金额
     */
    private double maxSuitProjectAmount;

    /**
     * 优惠券id
     */
    private String prizeId;

    /**
     * 使用条件说明
     */
    private String prizeDescription;

    /**
     * 适用项目期限
     */
    private int suitProjectLimit;

    /**
     * 是否可用
     */
    private boolean canUse;

    /**
     * 优惠券名称
     */
    private String prizeName;

    /**
     * 最小适用项目金额
     */
    private double minSuitPojectAmount;

    /**
     * 生效开始时间
     */
    private String effectiveStart;

    /**
     * 生效截止时间
     */
    private String effectiveEnd;

    /**
     * 适用项目类型
     */
    private String suitProjectType;

    /**
     * 优惠金额
     */
    private double prizeValue;

    /**
     * 优惠券类型ID
     */
    private int prizeTypeId;

    // 以下为加息券属性
    /**
     * 投资利率
     */
    private double investRate;

    /**
     * 最大优惠金额
     */
    private double maxDiscountAmount;

    /**
     * 最大适用项目期限
     */
    private int maxSuitProjectLimit;

    /**
     * 最小适用项目期限
     */
    private int minSuitProjectLimit;

    /**
     * 优惠月份数，0为不限
     */
    private int numberMount;

    /**
     * Only its own accessors touch this flag; no logic in the class reads it.
     */
    private boolean checked;

    /**
     * Splits on commas without trimming, so "1, 4" gives "1" and " 4". A null field gives null,
     * and an empty string gives one empty element.
     */
    public String[] getSuitTypes() {
        if (null == suitProjectType) {
            return null;
        }

        String[] types = suitProjectType.split(",");

        return types;
    }

    /**
     * Joins a label for each code 1 to 4 with the enumeration comma, appending again for
     * duplicates and skipping unknown codes. A "0" anywhere replaces everything with the
     * unrestricted label and stops the loop. A null or empty field returns "".
     */
    public String getSuitProjectTypeStr() {
        String[] suitTypes = getSuitTypes();
        if (null == suitTypes || suitTypes.length == 0) {
            return "";
        }

        String merge = "";
        for (String type : suitTypes) {
            if ("0".equals(type)) {
                merge = "不限";
                break;
            }

            if ("1".equals(type)) {
                merge += (merge.length() == 0 ? "信用借" : "、信用借");
            }
            if ("2".equals(type)) {
                merge += (merge.length() == 0 ? "悄悄借" : "、悄悄借");
            }
            if ("3".equals(type)) {
                merge += (merge.length() == 0 ? "消费借" : "、消费借");
            }
            if ("4".equals(type)) {
                merge += (merge.length() == 0 ? "极速借" : "、极速借");
            }
        }

        // Exactly types 1 and 4, in either order, collapse to the unrestricted label; "1,4,2" does
        // not match and stays as listed.
        if (merge.equals("信用借、极速借") || merge.equals("极速借、信用借")) {
            merge = "不限";
        }

        return merge;
    }

    /**
     * Zero or negative means no limit; otherwise it is a lower bound, e.g. 6 gives ">=6个月".
     */
    public String getSuitProjectLimitStr() {
        if (suitProjectLimit <= 0) {
            return "不限";
        }

        return ">=" + String.valueOf(suitProjectLimit) + "个月";
    }

    /**
     * A bound of 0 or less is open: min 3 with max 0 gives ">=3个月", min 0 with max 12 gives
     * "<=12个月", and 3 with 12 gives "3-12个月". The order of the two bounds is not checked.
     */
    public String getDiscountSuitProjectLimitStr() {
        if (minSuitProjectLimit <= 0 && maxSuitProjectLimit <= 0) {
            return "不限";
        }
        if (minSuitProjectLimit <= 0 && maxSuitProjectLimit > 0) {
            return "<=" + String.valueOf(maxSuitProjectLimit) + "个月";
        }
        if (minSuitProjectLimit > 0 && maxSuitProjectLimit <= 0) {
            return ">=" + String.valueOf(minSuitProjectLimit) + "个月";
        }
        return String.valueOf(minSuitProjectLimit) + "-"
                + String.valueOf(maxSuitProjectLimit) + "个月";
    }

    /**
     * Zero or negative shows the unlimited-months label; 3 shows "3个月".
     */
    public String getDiscountRateMonths() {
        return numberMount <= 0 ? "不限月份" : numberMount + "个月";
    }

    /**
     * Returns true only for type 11 or 12 when the project meets that type's limits; every other
     * type id returns false. The stored canUse flag is not consulted.
     */
    public boolean isCanUser(double projectAmount, int projectPeriods) {
        boolean canUsed = false;

        switch (prizeTypeId) {
            //优惠券
            case 11:

                //金额超出最小和最大值
                if (projectAmount < minSuitPojectAmount
                        || projectAmount > maxSuitProjectAmount) {
                    // An out-of-range amount leaves canUsed false. Both bounds are inclusive, so
                    // min 1000 and max 5000 accept 5000 but not 5000.01.
                    break;
                }

                // suitProjectLimit acts as a minimum period count, e.g. a limit of 6 accepts 6 or
                // more periods.
                if (projectPeriods >= suitProjectLimit) {
                    canUsed = true;
                }

                break;

            //加息券
            case 12:
                // Inclusive period range; a max of 0 or below leaves the upper end open.
                if (projectPeriods >= minSuitProjectLimit
                        && (maxSuitProjectLimit <= 0 || projectPeriods <= maxSuitProjectLimit)) {
                    // With min 3 and max 12, 12 periods pass and 13 fail.
                    canUsed = true;
                }
                break;
            default:

                break;
        }


        return canUsed;
    }

    /**
     * Type 11 writes its stored value back unchanged. Type 12 replaces it with a value computed
     * for these inputs, so a later call with other inputs overwrites it again. A null loanParams
     * sets a type 12 value to 0.
     */
    public void refreshPrizeValue(double projectAmount, int projectPeriods, ParamRate loanParams) {
        double prizeValue = this.getPrizeValue();
        // 加息券按项目重新计算优惠金额
        if (prizeTypeId == 12) {
            prizeValue = calculateDiscountPrizeValue(projectAmount, projectPeriods, loanParams);
        }

        this.setPrizeValue(prizeValue);
    }

    /**
     * 计算加息券的优惠金额
     */
    private double calculateDiscountPrizeValue(double projectAmount,
                                               int projectPeriods, ParamRate loanParams) {
        // Without loan parameters there is no rate to price against, so the value is 0.
        if (null == loanParams) {
            return 0.0f;
        }

        double discountValue = 0.0f;
        double refundPrincipal = 0.0f;
        // A suitProjectType that is not one integer, such as null or "1,4", goes to default.
        // Every type but 1 leaves refundPrincipal at 0, so the result is 0.
        switch (parseSuitProjectType()) {
            //信用借
            case 1:
                // Grosses the amount up so that, after the platform-fee and guarantee percentages
                // are taken off, the rest equals projectAmount, rounded up. Example: 10000 with 2%
                // and 3% gives ceil(10000 / 0.95) = 10527.
                refundPrincipal = Math.ceil(projectAmount / (1 - loanParams.getPlatformServiceFeeRate() / 100 - loanParams
                        .getCommissionGuaranteRate() / 100));
                break;
            default:

                break;
        }

        double interest = 0.0f;
        // 每月月利率
        double rate = loanParams.getLoanRate() / 12 / 100;

        //计算优惠月份可以大的投资月，取最小值
        int finalPeriods = getNumberMount() < projectPeriods && getNumberMount() != 0 ? getNumberMount() : projectPeriods;

        // The monthly rate is the annual percent divided by 1200, so 12 gives 0.01. finalPeriods
        // is numberMount when it is nonzero and below projectPeriods, else projectPeriods:
        // numberMount 3 over 12 periods counts 3, and numberMount 0 counts 12.
        switch (loanParams.getRepaymentType()) {
            case 1:
            case 3:
                // Flat interest on the full grossed-up principal for each counted period, e.g.
                // 10527 × 0.01 × 3 = 315.81.
                interest = refundPrincipal * rate * finalPeriods;
                break;

            case 2:
                //每月还款本息
                for (int i = 0; i < finalPeriods; i++) {
                    // Under equal instalments, the balance owed after i payments is principal ×
                    // ((1+r)^n − (1+r)^i) / ((1+r)^n − 1). This line takes one month's interest on
                    // that balance. Only the first finalPeriods months are summed, so a month cap
                    // covers the early, larger interest months.
                    double monthIncome = refundPrincipal * rate * (Math.pow((1 + rate), projectPeriods) - Math.pow((1 + rate), i)) / (Math
                            .pow((1 + rate), projectPeriods) - 1);
                    interest += monthIncome;
                }
                break;
            // Other repayment types give zero interest.
            default:
                interest = 0.0f;
                break;
        }
        // Takes investRate tenths off the interest: investRate 2 keeps 80%, so 315.81 becomes
        // 252.648.
        interest = interest - (interest) * getInvestRate() / 10;
        discountValue = interest;

        // maxDiscountAmount caps the result, e.g. 252.648 with a cap of 200 returns 200.
        if (discountValue > getMaxDiscountAmount()) {
            discountValue = getMaxDiscountAmount();
        }

        return discountValue;
    }

    private int parseSuitProjectType() {
        try {
            return Integer.parseInt(suitProjectType);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getEffectiveEnd() {
        return effectiveEnd;
    }

    public void setEffectiveEnd(String effectiveEnd) {
        this.effectiveEnd = effectiveEnd;
    }

    public void setEffectiveStart(String effectiveStart) {
        this.effectiveStart = effectiveStart;
    }

    public String getEffectiveStart() {
        return effectiveStart;
    }

    public double getInvestRate() {
        return investRate;
    }

    public void setInvestRate(double investRate) {
        this.investRate = investRate;
    }

    public double getMaxDiscountAmount() {
        return maxDiscountAmount;
    }

    public void setMaxDiscountAmount(double maxDiscountAmount) {
        this.maxDiscountAmount = maxDiscountAmount;
    }

    public double getMaxSuitProjectAmount() {
        return maxSuitProjectAmount;
    }

    public void setMaxSuitProjectAmount(double maxSuitProjectAmount) {
        this.maxSuitProjectAmount = maxSuitProjectAmount;
    }

    public int getMaxSuitProjectLimit() {
        return maxSuitProjectLimit;
    }

    public void setMaxSuitProjectLimit(int maxSuitProjectLimit) {
        this.maxSuitProjectLimit = maxSuitProjectLimit;
    }

    /**
     * The spelling "Poject" is kept in the field and in both accessor names, which together name
     * the bean property.
     */
    public double getMinSuitPojectAmount() {
        return minSuitPojectAmount;
    }

    public void setMinSuitPojectAmount(double minSuitPojectAmount) {
        this.minSuitPojectAmount = minSuitPojectAmount;
    }

    public int getMinSuitProjectLimit() {
        return minSuitProjectLimit;
    }

    public void setMinSuitProjectLimit(int minSuitProjectLimit) {
        this.minSuitProjectLimit = minSuitProjectLimit;
    }

    public int getNumberMount() {
        return numberMount;
    }

    public void setNumberMount(int numberMount) {
        this.numberMount = numberMount;
    }


    public String getPrizeDescription() {
        return prizeDescription;
    }

    public void setPrizeDescription(String prizeDescription) {
        this.prizeDescription = prizeDescription;
    }

    public String getPrizeId() {
        return prizeId;
    }

    public void setPrizeId(String prizeId) {
        this.prizeId = prizeId;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public int getPrizeTypeId() {
        return prizeTypeId;
    }

    public void setPrizeTypeId(int prizeTypeId) {
        this.prizeTypeId = prizeTypeId;
    }

    public double getPrizeValue() {
        return prizeValue;
    }

    /**
     * For type 12 vouchers, refreshPrizeValue overwrites this value with the project-specific
     * figure.
     */
    public void setPrizeValue(double prizeValue) {
        this.prizeValue = prizeValue;
    }

    public int getSuitProjectLimit() {
        return suitProjectLimit;
    }

    public void setSuitProjectLimit(int suitProjectLimit) {
        this.suitProjectLimit = suitProjectLimit;
    }

    public String getSuitProjectType() {
        return suitProjectType;
    }

    public void setSuitProjectType(String suitProjectType) {
        this.suitProjectType = suitProjectType;
    }

    /**
     * Only stored and returned; isCanUser computes usability on its own.
     */
    public boolean isCanUse() {
        return canUse;
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
