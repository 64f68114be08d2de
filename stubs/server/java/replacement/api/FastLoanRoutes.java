package replacement.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

/**
 * The fast loan (controller_cg.FastLoanController, 12102-12108) and the repayment plan of an amount
 * (RepaymentPlanController, 14002), on the platform's fast-loan terms (ApiState.fastLoanTerms): the
 * borrower names the amount to receive; the contract amount grosses it up by the fees taken at
 * once (platform service and guarantee); periods by the terms' repayment type.
 */
final class FastLoanRoutes {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private FastLoanRoutes() {
    }

    /** The credit the user has left: the limit less what its loans (in audit or repaying) still owe. */
    static double availableCredit(ApiState state, ApiState.User user) {
        double used = 0;
        for (ApiState.Loan loan : state.loansOf(user.userId)) {
            ApiState.Bid bid = state.bid(loan.projectId);
            if (bid == null || bid.status >= 1 && bid.status <= 4) {
                for (ApiState.RefundPlan plan : loan.plans) {
                    used += plan.paid ? 0 : plan.principal;
                }
            }
        }
        return LoanRoutes.round2(Math.max(0, user.fastLoanLimit - used));
    }

    /** Why the amount and term can't be lent, or null. */
    static String checkTerms(ApiState.FastLoanTerms terms, double amount, int months) {
        if (amount < terms.minAmount) {
            return "借款金额不能少于" + (int) terms.minAmount + "元";
        }
        if (months < 1 || months > terms.maxMonths) {
            return "借款期限须在1至" + terms.maxMonths + "个月之间";
        }
        return null;
    }

    /** The fees and interest of receiving handAmount over months (FastLoanBillFee). */
    static JSONObject fee(ApiState.FastLoanTerms terms, double handAmount, int months) {
        double contract = ApiState.grossUp(handAmount, terms.platformServiceFeeRate + terms.commissionGuaranteRate);
        double guarantee = LoanRoutes.round2(contract * terms.commissionGuaranteRate / 100);
        double interest = 0;
        double manage = 0;
        for (ApiState.RefundPlan plan : ApiState.schedule(contract, terms.loanRate, months, terms.repaymentType,
                terms.platformManageFeeRate, 0)) {
            interest += plan.interest;
            manage += plan.manageFee;
        }
        JSONObject data = new JSONObject(true);
        data.put("contractAmount", contract);
        // what is left of the fees after the guarantee fee, so that the three add up
        data.put("platformServiceFee", LoanRoutes.round2(contract - handAmount - guarantee));
        data.put("guaranteServiceFee", guarantee);
        data.put("handAmount", handAmount);
        data.put("loanInterest", LoanRoutes.round2(interest));
        data.put("borrowerRate", String.valueOf(terms.loanRate));
        data.put("loanTerm", String.valueOf(months));
        data.put("repaymentWay", String.valueOf(terms.repaymentType));
        data.put("platformManagerFee", String.valueOf(LoanRoutes.round2(manage)));
        data.put("platformManageFeeRate", String.valueOf(terms.platformManageFeeRate));
        data.put("guaranteeServiceFeeRate", String.valueOf(terms.commissionGuaranteRate));
        data.put("overdueFeeRate", "0.05");
        return data;
    }

    /** The user's loan still in audit, or null: one application at a time. */
    static ApiState.Loan loanInAudit(ApiState state, String userId) {
        for (ApiState.Loan loan : state.loansOf(userId)) {
            ApiState.Bid bid = state.bid(loan.projectId);
            if (bid != null && bid.status == 1) {
                return loan;
            }
        }
        return null;
    }

    static void register(ApiServer server) {
        ApiState state = server.state();

        // 12102 借款配置 (FastLoanConfigResponse + ParamRate): withhold where the user's bank supports it
        server.route("url_get_fast_loan_config", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                if (call.user.fastLoanLimit <= 0) {
                    return Reply.fail("LOAN12102", "您尚未获得借款额度");
                }
                ApiState.FastLoanTerms terms = state.fastLoanTerms;
                ApiState.BankType bank = call.user.bankCode == null ? null : state.bankType(call.user.bankCode);
                data.put("isSupportWithhold", bank != null && bank.isSupportWithhold ? 1 : 0);
                data.put("pushProjectToTuandaiSwitch", 0);
                data.put("isWithhold", 0);
                data.put("withholdContractUrl", "");
                data.put("platformServiceFeeRate", terms.platformServiceFeeRate);
                data.put("commissionGuaranteRate", terms.commissionGuaranteRate);
                data.put("loanRate", terms.loanRate);
                data.put("repaymentType", terms.repaymentType);
                data.put("platformManageFeeRate", terms.platformManageFeeRate);
                data.put("arbitrationServiceFeeRate", terms.arbitrationServiceFeeRate);
            }
            return Reply.ok(data);
        });

        // 12103 被退回借款的原信息 (bean.LoanInfo)
        server.route("url_get_fast_loan_info", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.Loan loan = LoanRoutes.returnedLoan(state, call.user.userId);
                if (loan == null) {
                    return Reply.fail("LOAN12103", "没有需要补充资料的借款");
                }
                data.put("title", loan.title);
                data.put("amountUsedDesc", state.bid(loan.projectId).loanUsage);
                data.put("borrowerAmount", loan.handAmount);
                data.put("borrowerRate", loan.borrowRate * 100);
                data.put("deadline", loan.months);
                data.put("repaymentTypeId", loan.repaymentType);
                data.put("contractAmount", loan.amount);
                data.put("prizeId", 0);
            }
            return Reply.ok(data);
        });

        // 12104 费用计算 {latitude, longitude, loanAmount, loanTerm, loanUsage}
        server.route("url_get_fast_loan_cost_calculation", Style.CG, Auth.REQUIRED, call -> {
            double amount = call.decimal("loanAmount", 0);
            int months = call.integer("loanTerm", 0);
            String refused = checkTerms(state.fastLoanTerms, amount, months);
            if (refused != null) {
                return Reply.fail("LOAN12104", refused);
            }
            synchronized (state) {
                return Reply.ok(fee(state.fastLoanTerms, amount, months));
            }
        });

        // 12108 提交前检查 {checkType: repayment type, deadline}
        server.route("url_limit_check", Style.CG, Auth.REQUIRED, call -> {
            synchronized (state) {
                ApiState.FastLoanTerms terms = state.fastLoanTerms;
                if (call.integer("checkType", 0) != terms.repaymentType) {
                    return Reply.fail("LOAN12108", "暂不支持该还款方式");
                }
                if (checkTerms(terms, terms.minAmount, call.integer("deadline", 0)) != null) {
                    return Reply.fail("LOAN12108", "借款期限须在1至" + terms.maxMonths + "个月之间");
                }
                for (ApiState.Loan loan : LoanRoutes.repayingLoans(state, call.user.userId)) {
                    ApiState.RefundPlan plan = ApiState.nextPlan(loan);
                    if (plan != null && plan.refundDate < state.now()) {
                        return Reply.fail("LOAN12108", "您有逾期未还的借款，请先还款");
                    }
                }
                ApiState.Loan audit = loanInAudit(state, call.user.userId);
                if (audit != null && audit.returnReason == null) {
                    return Reply.fail("LOAN12108", "您有一笔借款正在审核中，请勿重复申请");
                }
            }
            return Reply.ok(new JSONObject());
        });

        // 12105 确认借款 (…_for_back: the returned loan, projectId): a loan in audit; FastLoanApplyResult
        ApiServer.Handler confirm = call -> {
            double amount = call.decimal("loanAmount", 0);
            int months = call.integer("deadline", 0);
            ApiState.FastLoanTerms terms = state.fastLoanTerms;
            String refused = checkTerms(terms, amount, months);
            if (refused != null) {
                return Reply.fail("LOAN12105", refused);
            }
            String title = call.text(call.has("loanTitle") ? "loanTitle" : "loanTilte");
            if (title.isEmpty()) {
                return Reply.fail("LOAN12105", "请填写借款用途");
            }
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.User user = call.user;
                ApiState.Loan returned = null;
                if (call.resource.equals("url_confirm_fast_loan_for_back")) {
                    returned = LoanRoutes.returnedLoan(state, user.userId);
                    if (returned == null || !call.text("projectId").equals(String.valueOf(returned.projectId))) {
                        return Reply.fail("LOAN12105", "该借款不能重新提交");
                    }
                } else if (loanInAudit(state, user.userId) != null) {
                    return Reply.fail("LOAN12105", "您有一笔借款正在审核中，请勿重复申请");
                }
                double contract = ApiState.grossUp(amount, terms.platformServiceFeeRate + terms.commissionGuaranteRate);
                double available = availableCredit(state, user) + (returned == null ? 0 : returned.amount);
                if (contract > available) {
                    return Reply.fail("LOAN12105", "借款金额超过可用额度" + (long) available + "元");
                }
                ApiState.Prize prize = null;
                if (!call.text("prizeId").isEmpty()) {
                    for (ApiState.Prize each : state.usablePrizes(user.userId)) {
                        if (call.text("prizeId").equals(String.valueOf(each.prizeId))) {
                            prize = each;
                        }
                    }
                    if (prize == null) {
                        return Reply.fail("LOAN12105", "红包不可用");
                    }
                    prize.used = true;
                }
                ApiState.Loan loan = returned;
                if (loan == null) {
                    loan = state.addLoan(user, title, contract, months, state.now() + 30 * DAY,
                            terms.loanRate, terms.repaymentType, terms.platformManageFeeRate);
                } else {
                    // the returned loan, applied for again with the new figures
                    loan.title = title;
                    loan.amount = contract;
                    loan.months = months;
                    loan.returnReason = null;
                    loan.plans.clear();
                    loan.plans.addAll(ApiState.schedule(contract, terms.loanRate, months, terms.repaymentType,
                            terms.platformManageFeeRate, state.now() + 30 * DAY));
                }
                loan.handAmount = amount;
                loan.guaranteeFee = LoanRoutes.round2(contract * terms.commissionGuaranteRate / 100);
                loan.platformServiceFee = LoanRoutes.round2(contract - amount - loan.guaranteeFee);
                loan.province = call.text("province");
                loan.city = call.text("city");
                loan.area = call.text("area");
                ApiState.Bid bid = state.bid(loan.projectId);
                bid.status = 1;
                bid.investedAmount = 0;
                bid.fullAt = 0;
                JSONArray contacts = call.array("addressInfoVOList");
                state.loanContacts.put(loan.projectId, contacts == null ? new JSONArray() : contacts);
                data.put("projectId", String.valueOf(loan.projectId));
                data.put("contractAmount", contract);
                data.put("handAmount", amount);
            }
            return Reply.ok(data);
        };
        server.route("url_confirm_fast_loan", Style.CG, Auth.REQUIRED, confirm);
        server.route("url_confirm_fast_loan_for_back", Style.CG, Auth.REQUIRED, confirm);

        // 12106 借款相关协议 [{contractName, contractUrl}]: paths on the API base (ContractListDialog)
        server.route("url_get_loan_contract_url", Style.CG, Auth.REQUIRED, call -> {
            String userId = call.user.userId;
            JSONArray list = new JSONArray();
            synchronized (state) {
                ApiState.BankType bank = call.user.bankCode == null ? null : state.bankType(call.user.bankCode);
                if (bank != null && bank.isSupportWithhold) {
                    list.add(contract("还款服务委托书", "loan/weituo?userId=" + userId));
                }
            }
            list.add(contract("居间借款合同", "loan/contract2?userId=" + userId));
            list.add(contract("反担保保证合同", "contract/previewGuaranteeServiceAgreement.do?projectType=0&userId=" + userId));
            list.add(contract("仲裁补充协议", "contract/previewArbitrationMediationAgreement.do?userId=" + userId));
            return Reply.ok(list);
        });

        // 14002 还款计划 {loanAmount (to receive), loanTerm}: RepaymentPlanBean[]
        server.route("url_get_repayment_plan", Style.CG, Auth.OPTIONAL, call -> {
            double amount = call.decimal("loanAmount", 0);
            int months = call.integer("loanTerm", 0);
            ApiState.FastLoanTerms terms = state.fastLoanTerms;
            String refused = checkTerms(terms, amount, months);
            if (refused != null) {
                return Reply.fail("LOAN14002", refused);
            }
            double contract = ApiState.grossUp(amount, terms.platformServiceFeeRate + terms.commissionGuaranteRate);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            JSONArray list = new JSONArray();
            java.util.List<ApiState.RefundPlan> plans = ApiState.schedule(contract, terms.loanRate, months,
                    terms.repaymentType, terms.platformManageFeeRate, state.now() + 30 * DAY);
            for (ApiState.RefundPlan plan : plans) {
                JSONObject item = new JSONObject(true);
                item.put("currentPeriod", plan.period);
                item.put("totalPeriod", plans.size());
                item.put("planType", plan.period == plans.size() ? 1 : 0);
                item.put("principal", plan.principal);
                item.put("interest", plan.interest);
                item.put("principalInterest", LoanRoutes.round2(plan.principal + plan.interest));
                item.put("platformManageFee", plan.manageFee);
                item.put("guaranteeServiceFee", 0);
                item.put("refundDate", format.format(new Date(plan.refundDate)));
                item.put("repaymentTotalAmount", plan.amount);
                list.add(item);
            }
            return Reply.ok(list);
        });
    }

    private static JSONObject contract(String name, String url) {
        JSONObject item = new JSONObject(true);
        item.put("contractName", name);
        item.put("contractUrl", url);
        return item;
    }
}
