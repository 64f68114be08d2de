package com.raldefen.onlinefinance.bean_cg.invest;

import java.io.Serializable;
import java.util.List;

/**
 * 提交的投资配置，字段名与 UserConfigBean 相同
 */
public class AutoUserConfigBean implements Serializable {

    public int autoUsePrize;
    public int minKeepBalance;
    public int mustUsePrize;
    public int singleMaxInvestAmount;
    public int useCouponMinInvestAmount;
    public List<Long> configIdSet;

    public AutoUserConfigBean() {
    }

    public AutoUserConfigBean(int autoUsePrize, int minKeepBalance, int mustUsePrize, int singleMaxInvestAmount,
              int useCouponMinInvestAmount, List<Long> configIdSet) {
        this.autoUsePrize = autoUsePrize;
        this.minKeepBalance = minKeepBalance;
        this.mustUsePrize = mustUsePrize;
        this.singleMaxInvestAmount = singleMaxInvestAmount;
        this.useCouponMinInvestAmount = useCouponMinInvestAmount;
        this.configIdSet = configIdSet;
    }
}
