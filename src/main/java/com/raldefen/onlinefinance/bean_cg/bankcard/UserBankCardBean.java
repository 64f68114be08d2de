package com.raldefen.onlinefinance.bean_cg.bankcard;

import java.io.Serializable;

public class UserBankCardBean implements Serializable {

    public String bankAccountNo;
    public BankTypeBean bankType;
}
