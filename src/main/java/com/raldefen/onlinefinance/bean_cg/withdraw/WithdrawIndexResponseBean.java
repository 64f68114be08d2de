package com.raldefen.onlinefinance.bean_cg.withdraw;

import java.io.Serializable;
import java.util.List;

public class WithdrawIndexResponseBean implements Serializable {

    private List<WithdrawIndexResponseBean.AccountListBean> accountList;
    private double withdrawFeeRate;
    private double minWithdrawAmount;
    private double maxWithdrawAmount;
    private Double maxWithdrawFeeAmount;
    private double fastWithdrawIncreaseFeeRate;
    private int defaultWithdrawAccountRole;
    private WithdrawIndexResponseBean.BankCardBean bankCard;

    public List<WithdrawIndexResponseBean.AccountListBean> getAccountList() {
        return accountList;
    }

    public void setAccountList(List<WithdrawIndexResponseBean.AccountListBean> accountList) {
        this.accountList = accountList;
    }

    public double getWithdrawFeeRate() {
        return withdrawFeeRate;
    }

    public void setWithdrawFeeRate(double withdrawFeeRate) {
        this.withdrawFeeRate = withdrawFeeRate;
    }

    public double getMinWithdrawAmount() {
        return minWithdrawAmount;
    }

    public void setMinWithdrawAmount(double minWithdrawAmount) {
        this.minWithdrawAmount = minWithdrawAmount;
    }

    public double getMaxWithdrawAmount() {
        return maxWithdrawAmount;
    }

    public void setMaxWithdrawAmount(double maxWithdrawAmount) {
        this.maxWithdrawAmount = maxWithdrawAmount;
    }

    public Double getMaxWithdrawFeeAmount() {
        return maxWithdrawFeeAmount;
    }

    public void setMaxWithdrawFeeAmount(Double maxWithdrawFeeAmount) {
        this.maxWithdrawFeeAmount = maxWithdrawFeeAmount;
    }

    public double getFastWithdrawIncreaseFeeRate() {
        return fastWithdrawIncreaseFeeRate;
    }

    public void setFastWithdrawIncreaseFeeRate(double fastWithdrawIncreaseFeeRate) {
        this.fastWithdrawIncreaseFeeRate = fastWithdrawIncreaseFeeRate;
    }

    public int getDefaultWithdrawAccountRole() {
        return defaultWithdrawAccountRole;
    }

    public void setDefaultWithdrawAccountRole(int defaultWithdrawAccountRole) {
        this.defaultWithdrawAccountRole = defaultWithdrawAccountRole;
    }

    public WithdrawIndexResponseBean.BankCardBean getBankCard() {
        return bankCard;
    }

    public void setBankCard(WithdrawIndexResponseBean.BankCardBean bankCard) {
        this.bankCard = bankCard;
    }

    public static class AccountListBean implements Serializable {
        private int accountRole;
        private double availableAmount;
        private String accountId;
        private int activeAccount;

        public int getAccountRole() {
            return accountRole;
        }

        public void setAccountRole(int accountRole) {
            this.accountRole = accountRole;
        }

        public double getAvailableAmount() {
            return availableAmount;
        }

        public void setAvailableAmount(double availableAmount) {
            this.availableAmount = availableAmount;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public int getActiveAccount() {
            return activeAccount;
        }

        public void setActiveAccount(int activeAccount) {
            this.activeAccount = activeAccount;
        }
    }

    /**
     * 提现到账的银行卡
     */
    public static class BankCardBean implements Serializable {
        private String bankAccountNo;
        private BankCardBean.BankTypeBean bankType;

        public String getBankAccountNo() {
            return bankAccountNo;
        }

        public void setBankAccountNo(String bankAccountNo) {
            this.bankAccountNo = bankAccountNo;
        }

        public BankCardBean.BankTypeBean getBankType() {
            return bankType;
        }

        public void setBankType(BankCardBean.BankTypeBean bankType) {
            this.bankType = bankType;
        }

        public static class BankTypeBean implements Serializable {
            private String bankName;

            public String getBankName() {
                return bankName;
            }

            public void setBankName(String bankName) {
                this.bankName = bankName;
            }
        }
    }
}
