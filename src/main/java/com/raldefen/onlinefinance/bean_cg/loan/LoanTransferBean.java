package com.raldefen.onlinefinance.bean_cg.loan;

import java.io.Serializable;

public class LoanTransferBean implements Serializable {

    public boolean transferSuccess;
    public double payAccountBalance;
    public double receiveAccountBalance;
}
