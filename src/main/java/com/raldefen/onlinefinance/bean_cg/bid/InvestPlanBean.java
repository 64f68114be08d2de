package com.raldefen.onlinefinance.bean_cg.bid;

import java.io.Serializable;
import java.util.List;

public class InvestPlanBean implements Serializable {

    public List<ItemsBean> items;

    public static class ItemsBean implements Serializable {
        public String investorNickName;
        public String investorHeadImage;
        public int investorGender;
        public int investorBelvoriaScore;
        public int channelCode;
        public double amount;
        public long investTime;
    }
}
