package com.raldefen.onlinefinance.bean_cg.loan;

import java.io.Serializable;

public class AuthStatusBean implements Serializable {

    public int telOperatorAuthStatus;
    public int socialSecurityStatus;
    public int creditCardStatus;
}
