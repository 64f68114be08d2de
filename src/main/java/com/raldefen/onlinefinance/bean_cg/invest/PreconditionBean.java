/*
 * Carries the checks made before investing: agreement URLs, evaluation and account status codes,
 * the no-password setting, an optional prompt, and a list of forbidden items. Its boolean helpers
 * turn the int codes into yes/no answers for callers.
 */
package com.raldefen.onlinefinance.bean_cg.invest;

import com.raldefen.onlinefinance.bean.BaseBean;

import java.util.List;

public class PreconditionBean extends BaseBean {

    public String contractUrl;
    public String commissionAuthorizeAgreementUrl;
    public String riskTipsUrl;
    public int hadEvaluate;
    public int investorAccountStatus;
    public int nonePwdInvestStatus;//非密码投资状态 0: 未开通 1: 开通
    public String autoInvestContractUrl;
    public String prompt;//提示语
    public int isPrompt;//1显示prompt 0不显示prompt

    public List<UserForbidList> userForbidList;

    /**用户是否可以出借 true -- 可以*/
    public boolean isAccountStatusOk() {
        // Only status 2 counts as able to lend. Any other value, including the default 0, gives
        // false.
        return investorAccountStatus == 2;
    }

    /**是否已做风险测评*/
    public boolean isHadEvaluate() {
        // Each of these helpers is true only when its code is exactly 1, so unset fields read as
        // false.
        return hadEvaluate==1;
    }

    public boolean isNonePwdInvestStatus() {
        return nonePwdInvestStatus==1;
    }
    public boolean isPrompt() {
        return isPrompt==1;
    }

    /**
     * A non-static inner class, so each entry needs an enclosing PreconditionBean.
     */
    public class UserForbidList {
        public String type;
        public String name;
        public String desc;
    }

}
