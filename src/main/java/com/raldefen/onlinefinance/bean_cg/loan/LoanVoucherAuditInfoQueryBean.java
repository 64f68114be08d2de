package com.raldefen.onlinefinance.bean_cg.loan;

import java.io.Serializable;
import java.util.List;

public class LoanVoucherAuditInfoQueryBean implements Serializable {

    private int auditStatus;
    private List<LoanVoucherImgUploadBean> loanVoucherImgList;
    private String auditDesc;
    private String loanDesc;

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public List<LoanVoucherImgUploadBean> getLoanVoucherImgList() {
        return loanVoucherImgList;
    }

    public void setLoanVoucherImgList(List<LoanVoucherImgUploadBean> loanVoucherImgList) {
        this.loanVoucherImgList = loanVoucherImgList;
    }

    public String getAuditDesc() {
        return auditDesc;
    }

    public void setAuditDesc(String auditDesc) {
        this.auditDesc = auditDesc;
    }

    public String getLoanDesc() {
        return loanDesc;
    }

    public void setLoanDesc(String loanDesc) {
        this.loanDesc = loanDesc;
    }
}
