package com.raldefen.onlinefinance.ui.activity.my.bean;

import com.raldefen.onlinefinance.bean.BillInfo;
import java.io.Serializable;
import java.util.List;

public class BillDateBean implements Serializable {

    private List<BillInfo> fundList;
    private String subTotalDesc;

    public List<BillInfo> getFundList() {
        return fundList;
    }

    public void setFundList(List<BillInfo> fundList) {
        this.fundList = fundList;
    }

    public String getSubTotalDesc() {
        return subTotalDesc;
    }

    public void setSubTotalDesc(String subTotalDesc) {
        this.subTotalDesc = subTotalDesc;
    }
}
