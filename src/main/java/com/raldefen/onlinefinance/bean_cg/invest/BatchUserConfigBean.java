package com.raldefen.onlinefinance.bean_cg.invest;

import java.io.Serializable;
import java.util.List;

/**
 * 提交的投资配置，字段名与 UserConfigBean 相同
 */
public class BatchUserConfigBean implements Serializable {

    public int autoUsePrize;
    public int minKeepBalance;
    public int mustUsePrize;
    public int singleMaxInvestAmount;
    public int useCouponMinInvestAmount;
    public int syncToAutoInvest;
    public List<Long> configIdSet;

    public BatchUserConfigBean() {
    }

    public BatchUserConfigBean(int autoUsePrize, int minKeepBalance, int mustUsePrize, int singleMaxInvestAmount,
              int useCouponMinInvestAmount, int syncToAutoInvest, List<Long> configIdSet) {
        this.autoUsePrize = autoUsePrize;
        this.minKeepBalance = minKeepBalance;
        this.mustUsePrize = mustUsePrize;
        this.singleMaxInvestAmount = singleMaxInvestAmount;
        this.useCouponMinInvestAmount = useCouponMinInvestAmount;
        this.syncToAutoInvest = syncToAutoInvest;
        this.configIdSet = configIdSet;
    }
}
