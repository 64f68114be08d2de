package com.raldefen.onlinefinance.bean_cg.invest;

import java.io.Serializable;

public class ContractInfoBean implements Serializable {

    public String riskTipsUrl;
    public String autoInvestContractUrl;
    public String commissionAuthorizeAgreementUrl;
}
