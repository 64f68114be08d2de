/*
 * Carries a bank card application: the account number, mobile number, user description and file
 * URLs.
 */
package com.raldefen.onlinefinance.bean_cg.bankcard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BankCardApplyRequest implements Serializable{

    public String bankAccountNo;
    public String mobileNo;
    public String userDesc;
    public List<String> fileUrls = new ArrayList<>();

    public BankCardApplyRequest(String bankAccountNo, String mobileNo, String userDesc, List<String> fileUrls) {
        this.bankAccountNo = bankAccountNo;
        this.mobileNo = mobileNo;
        this.userDesc = userDesc;
        // Stores the caller's list reference without copying it, so later changes to that list
        // show here, and a null argument replaces the default empty list.
        this.fileUrls = fileUrls;
    }
}
