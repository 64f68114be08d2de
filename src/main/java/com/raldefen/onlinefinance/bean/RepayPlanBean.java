package com.raldefen.onlinefinance.bean;

import java.io.Serializable;
import java.util.List;

public class RepayPlanBean implements Serializable {

    private List<RepayPlan> backPlanList;

    public List<RepayPlan> getBackPlanList() {
        return backPlanList;
    }

    public void setBackPlanList(List<RepayPlan> backPlanList) {
        this.backPlanList = backPlanList;
    }
}
