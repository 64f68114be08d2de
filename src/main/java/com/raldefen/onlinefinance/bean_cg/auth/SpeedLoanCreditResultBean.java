/*
 * Holds credit and authorisation results for a quick loan as plain int fields with no logic of its
 * own; an unpopulated field stays 0.
 */
package com.raldefen.onlinefinance.bean_cg.auth;

import com.raldefen.onlinefinance.bean.BaseBean;

public class SpeedLoanCreditResultBean extends BaseBean {
    /**
     * bankCardStatus : 0
     * personalInfoStatus : 0
     * identityInfoStatus : 0
     * socialSecurityStatus : 0
     * zhimaAuthStatus : 0
     * telOperatorAuthStatus : 0
     * authStatus : 0
     * creditStatus : 0
     * creditCardStatus : 0
     * creditAviAmount : 0
     * creditTotalAmount : 0
     */
    public int bankCardStatus;
    public int personalInfoStatus;
    public int identityInfoStatus;
    public int socialSecurityStatus;
    public int zhimaAuthStatus;
    public int telOperatorAuthStatus;
    public int authStatus;
    public int creditStatus;
    public int creditCardStatus;
    /**
     * The amounts are ints, so they cannot hold fractional values.
     */
    public int creditAviAmount;
    public int creditTotalAmount;

}
