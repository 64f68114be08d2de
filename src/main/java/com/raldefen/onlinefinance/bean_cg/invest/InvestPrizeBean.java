/*
 * Describes one investment reward: its value, its amount limits, its validity window, the projects
 * it suits and its type. It also keeps screen state in private fields (usable, chosen, view type)
 * behind accessors. isAvailabel decides usability from the invest amount alone.
 */
package com.raldefen.onlinefinance.bean_cg.invest;

import com.raldefen.onlinefinance.bean.BaseBean;

public class InvestPrizeBean extends BaseBean {
    /**
     * 奖励ID
     */
    public long prizeId;
    /**
     * 奖励名称
     */
    public String prizeName;
    /**
     * 奖励值
     */
    public double prizeValue;

    /**
     * 最小投资金额
     */
    public double minSuitPojectAmount;

    /**
     * 最大投资金额
     */
    public double maxSuitProjectAmount;


    /**
     * 标记是否可用
     */
    public boolean isAvailabel(double invest) {
        // Only the lower bound is checked. With a minimum of 1000, an amount of 1000 gives true
        // and 999.99 gives false, and maxSuitProjectAmount is not consulted.
        return invest >= minSuitPojectAmount;
    }


    /**
     * 生效开始时间
     */
    public long effectiveStart;
    /**
     * 生效结束时间
     */
    public long effectiveEnd;
    /**
     * 申请时间
     */
    public long applyDate;
    /**
     * 奖励描述
     */
    public String prizeDescription;
    /**
     * 适用项目类型
     */
    public String suitProjectType;
    /**
     * 适用项目期限
     */
    public int suitProjectLimit;
    /**
     * 投资奖励类别编号
     */
    public int prizeTypeId;
    /**
     * 理财金额最小限制，金额
     */
    public int minSuitProjectLimit;
    /**
     * ID
     */
    public String Id;
    /**
     * 预期收益率
     */
    public double investRate;
    /**
     * 奖励个数
     */
    public int numberMount;

    /**
     * 是否能使用
     */
    private boolean isCanUse;

    public boolean isCanUse() {
        return isCanUse;
    }

    public void setCanUse(boolean canUse) {
        isCanUse = canUse;
    }

    private int viewType;

    public int getViewType() {
        return viewType;
    }



    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * A new reward starts unchosen.
     */
    private boolean isChoice = false;


    public boolean isChoice() {
        return isChoice;
    }

    public void setChoice(boolean choice) {
        isChoice = choice;
    }

    /**
     * Sets only Id, so every other field keeps its default of 0, false or null.
     */
    public InvestPrizeBean(String ID) {
        this.Id = ID;
    }

    public InvestPrizeBean() {


    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }
}
