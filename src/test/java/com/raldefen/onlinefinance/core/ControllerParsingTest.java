package com.raldefen.onlinefinance.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.model.response.PageInfo;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.bankcard.UserBankInfoBean;
import com.raldefen.onlinefinance.bean_cg.deposit.DepositStatusResponseBean;
import com.raldefen.onlinefinance.bean_cg.invest.AuthHistoryListBean;
import com.raldefen.onlinefinance.bean_cg.invest.AutoInvestBean;
import com.raldefen.onlinefinance.bean_cg.auth.IntoSpeedLoanCheckBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanUserDataInfoBean;
import com.raldefen.onlinefinance.bean_cg.loan.MyLoanGoingBean;
import com.raldefen.onlinefinance.bean_cg.loan.RepaymentPlanBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean;
import com.raldefen.onlinefinance.bean_cg.userdata.FortuneCenterBean;
import com.raldefen.onlinefinance.bean_cg.userdata.UserDataInfoBean;
import com.raldefen.onlinefinance.bean_cg.withdraw.WithdrawCheckResponseBean;
import com.raldefen.onlinefinance.controller_cg.AccountRegisterController;
import com.raldefen.onlinefinance.controller_cg.BankCardController;
import com.raldefen.onlinefinance.controller_cg.BaseController;
import com.raldefen.onlinefinance.controller_cg.BillController;
import com.raldefen.onlinefinance.controller_cg.CreditController;
import com.raldefen.onlinefinance.controller_cg.FastLoanController;
import com.raldefen.onlinefinance.controller_cg.InvestController;
import com.raldefen.onlinefinance.controller_cg.LoanAuthController;
import com.raldefen.onlinefinance.controller_cg.LoanController;
import com.raldefen.onlinefinance.controller_cg.LoanController2;
import com.raldefen.onlinefinance.controller_cg.RepaymentPlanController;
import com.raldefen.onlinefinance.controller_cg.UserBasicController;
import com.raldefen.onlinefinance.controller_cg.UserDataController;
import com.raldefen.onlinefinance.controller_cg.WithdrawController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.loan.fastloan.bean.SpeedLoanConfigResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Each controller turns a reply of the server's envelope into the beans its screens read,
 * for one request code a job uses; a refused reply is flagged as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerParsingTest {

    private static final String M = "parsing";

    /** The controller's analysisData over {"respCode","message","data":"<json>"}. */
    private static Object[] reply(BaseController controller, int code, String respCode, Object data) {
        JSONObject envelope = new JSONObject(true);
        envelope.put("respCode", respCode);
        envelope.put("message", "0000".equals(respCode) ? "成功" : "操作失败");
        if (data != null) {
            envelope.put("data", data instanceof String ? data : JSON.toJSONString(data));
        }
        return controller.analysisData(envelope.toJSONString(), code, new PageInfo(), new HttpResponse(M));
    }

    /** The parsed data of a successful reply (a ResponseInfo's data when the controller wraps it). */
    private static Object ok(BaseController controller, int code, String json) {
        Object[] result = reply(controller, code, "0000", json);
        assertEquals(Boolean.TRUE, result[0]);
        return result[1] instanceof ResponseInfo ? ((ResponseInfo) result[1]).getData() : result[1];
    }

    @Test
    public void accountAndUserControllers() {
        UserBasicInfoResponseBean basic = (UserBasicInfoResponseBean) ok(new UserBasicController(M),
                UserBasicController.REQ_USER_BASIC_INFO,
                "{\"userId\":\"100001\",\"nickName\":\"小张\",\"mobileNo\":\"13800138000\",\"depositInfo\":1}");
        assertEquals("小张", basic.getNickName());
        // the basic info is what the app keeps for the signed-in user
        assertSame(basic, OnLineApplication.getContext().getUserBasicInfo());

        UserDataInfoBean data = (UserDataInfoBean) ok(new UserDataController(M), UserDataController.REQ_USER_DATA_INFO,
                "{\"userPersonalInfo\":{\"educationLevelDesc\":\"本科\",\"limitMonth\":24}}");
        assertEquals("本科", data.getUserPersonalInfo().getEducationLevelDesc());
        assertEquals(24, data.getUserPersonalInfo().getLimitMonth());

        DepositStatusResponseBean deposit = (DepositStatusResponseBean) ok(new AccountRegisterController(M),
                AccountRegisterController.registerStatusCode, "{\"openAccountWay\":2}");
        assertEquals(2, deposit.getOpenAccountWay());

        UserBankInfoBean bank = (UserBankInfoBean) ok(new BankCardController(M), BankCardController.USER_BANK_INFO_CODE,
                "{\"bankCard\":{\"bankAccountNo\":\"6222****1234\"},\"hasRebindApply\":true}");
        assertEquals("6222****1234", bank.bankCard.bankAccountNo);
        assertTrue(bank.hasRebindApply);

        AuthHistoryListBean history = (AuthHistoryListBean) ok(new CreditController(M), CreditController.authHistoryCode,
                "{\"totalPage\":3,\"items\":[{},{}]}");
        assertEquals(3, history.totalPage);
        assertEquals(2, history.items.size());

    }

    @Test
    @SuppressWarnings("unchecked")
    public void loanControllers() {
        LoanUserDataInfoBean userData = (LoanUserDataInfoBean) ok(new LoanController(M), LoanController.loanUserDataCode,
                "{\"userPersonalInfo\":{\"educationLevelDesc\":\"硕士\"}}");
        assertEquals("硕士", userData.getUserPersonalInfo().getEducationLevelDesc());

        List<MyLoanGoingBean> going = (List<MyLoanGoingBean>) ok(new LoanController2(M), LoanController2.myLoanGoingCode,
                "{\"items\":[{\"projectId\":88,\"projectTitle\":\"周转借款\",\"borrowRate\":0.12}]}");
        assertEquals(1, going.size());
        assertEquals(88, going.get(0).projectId);
        assertEquals("周转借款", going.get(0).projectTitle);

        List<RepaymentPlanBean> plan = (List<RepaymentPlanBean>) ok(new RepaymentPlanController(M),
                RepaymentPlanController.repaymentPlanRequestId,
                "[{\"currentPeriod\":1,\"principal\":1000.5},{\"currentPeriod\":2,\"principal\":999.5}]");
        assertEquals(2, plan.size());
        assertEquals(2, plan.get(1).getCurrentPeriod());
        assertEquals(1000.5, plan.get(0).getPrincipal(), 1e-9);

        IntoSpeedLoanCheckBean check = (IntoSpeedLoanCheckBean) ok(new LoanAuthController(M),
                LoanAuthController.speedLoanCheckRequestId, "{\"checkStatus\":3,\"alertTitle\":\"额度已用完\"}");
        assertEquals(3, check.checkStatus);
        assertEquals("额度已用完", check.alertTitle);

        SpeedLoanConfigResponse config = (SpeedLoanConfigResponse) ok(new FastLoanController(M), 12102,
                "{\"maxAmount\":5000}");
        assertEquals(5000, config.data.getIntValue("maxAmount"));
    }

    @Test
    public void moneyControllers() {
        FortuneCenterBean fortune = (FortuneCenterBean) ok(new BillController(M), BillController.fortuneCenterCode,
                "{\"amountTotal\":\"12,345.67\"}");
        assertEquals("12,345.67", fortune.getAmountTotal());

        WithdrawCheckResponseBean withdraw = (WithdrawCheckResponseBean) ok(new WithdrawController(M),
                WithdrawController.withdrawCheckCode, "{\"forbidWithdraw\":true,\"forbidWithdrawMsg\":\"今日有待还款\"}");
        assertTrue(withdraw.isForbidWithdraw());
        assertEquals("今日有待还款", withdraw.getForbidWithdrawMsg());

        AutoInvestBean auto = (AutoInvestBean) ok(new InvestController(M), InvestController.GET_AUTO_INVEST,
                "{\"userConfig\":{\"singleMaxInvestAmount\":20000,\"minKeepBalance\":100}}");
        assertEquals(20000, auto.userConfig.singleMaxInvestAmount, 1e-9);
        assertEquals(100, auto.userConfig.minKeepBalance, 1e-9);
    }

    @Test
    public void aRefusedReplyIsAFailureAndEmptyDataPassesThrough() {
        Object[] refused = reply(new WithdrawController(M), WithdrawController.withdrawCheckCode, "WDR10001", null);
        assertEquals(Boolean.FALSE, refused[0]);
        assertNull(refused[1]);

        // a refused reply that still carries data is parsed but stays a failure
        Object[] withData = reply(new WithdrawController(M), WithdrawController.withdrawCheckCode, "WDR10002",
                "{\"forbidWithdraw\":true}");
        assertFalse((Boolean) withData[0]);
        assertTrue(((WithdrawCheckResponseBean) withData[1]).isForbidWithdraw());

        // a code the controller does not parse gets the data text
        Object[] unparsed = reply(new WithdrawController(M), 1, "0000", "{\"x\":1}");
        assertEquals("{\"x\":1}", unparsed[1]);
    }
}
