package com.raldefen.onlinefinance.bean_cg.loan;

import java.io.Serializable;
import java.util.List;

public class LoanRepayPlanDayBean implements Serializable {

    public String yearMouth;
    public List<LoanPlansBean> loanPlans;

    public static class LoanPlansBean implements Serializable {
        public String refundDate;
        public double amount;
        public String h5Url;
        public long projectId;
    }
}
