/*
 * Represents one filter option for the investment list, either a period range with a unit or a
 * rate range. getDesc picks the period or rate label by the PERIOD or RATE code. The isSame*
 * methods match ranges exactly, and compareTo orders options by starting rate alone.
 */
package com.raldefen.onlinefinance.bean_cg.invest;

import android.support.annotation.NonNull;

import com.raldefen.onlinefinance.bean.BaseBean;

/**
 * 投资筛选的数据类
 */

public class InvestingSelectorBean extends BaseBean implements Comparable<InvestingSelectorBean> {
    /**
     * The only type codes that getDesc recognises. Any other code yields an empty string.
     */
    public final static int PERIOD = 2;
    public final static int RATE = 3;

    public int periodBegin;
    public int periodEnd;
    public int periodUnit;
    public double rateBegin;
    public double rateEnd;

    public boolean isSamePeriod(InvestingSelectorBean selectorInfo) {
        return this.periodBegin == selectorInfo.periodBegin && this.periodEnd == selectorInfo.periodEnd
                && this.periodUnit == selectorInfo.periodUnit;
    }

    public boolean isSameRate(InvestingSelectorBean selectorInfo) {
        // Rates are compared with exact double equality, so both bounds must be the very same
        // values.
        return this.rateBegin == selectorInfo.rateBegin && this.rateEnd == selectorInfo.rateEnd;
    }

    public String getPeriodDesc() {
        String desc;
        // A unit of 2 means days; any other unit means months. For example, 3 to 6 with unit 1
        // gives "3—6个月", and 30 to 30 with unit 2 gives "30天".
        boolean isDay = periodUnit == 2;
        if (periodBegin == periodEnd)
            desc = periodBegin + (isDay ? "天" : "个月");
        else
            desc = periodBegin + "—" + periodEnd + (isDay ? "天" : "个月");
        return desc;
    }

    public String getRateDesc() {
        String desc;
        // Rates are fractions, scaled by 100 and truncated, not rounded; a tiny epsilon absorbs
        // floating-point error, so 0.29 gives 29. Example: 0.12 and 0.15 give "12%—15%".
        desc = (int) (rateBegin * 100 + 1e-6) + "%";
        String end = (int) (rateEnd * 100 + 1e-6) + "%";
        // A bound below 0.1 replaces the whole label, whatever the other bound is. For example,
        // 0.08 and 0.12 give "10%及以下". Equal bounds show a single percentage.
        if (rateBegin < 0.1 || rateEnd < 0.1) {
            desc = "10%及以下";
        } else if (rateBegin != rateEnd) {
            desc += "—" + end;
        }
        return desc;
    }

    public String getDesc(int type) {
        String desc = "";
        switch (type) {
            case PERIOD:
                desc = getPeriodDesc();
                break;
            case RATE:
                desc = getRateDesc();
                break;
        }
        return desc;
    }

    @Override
    public int compareTo(@NonNull InvestingSelectorBean selectorInfo) {
        if (this.rateBegin < selectorInfo.rateBegin)
            return -1;
        if (this.rateBegin == selectorInfo.rateBegin)
            return 0;
        return 1;
    }
}
