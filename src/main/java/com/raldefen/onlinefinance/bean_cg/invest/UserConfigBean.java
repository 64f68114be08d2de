package com.raldefen.onlinefinance.bean_cg.invest;

import java.io.Serializable;
import java.util.List;

public class UserConfigBean implements Serializable {

    public int autoUsePrize;
    public int mustUsePrize;
    public double useCouponMinInvestAmount;
    public double singleMaxInvestAmount;
    public double minKeepBalance;
    public int syncToAutoInvest;
    public List<Long> configIdSet;
    public int enableAuto;
}
