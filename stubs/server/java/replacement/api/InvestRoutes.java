package replacement.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

/**
 * The calls of controller_cg.InvestController: the user's red packets and coupons, auto and
 * batch invest settings, the invest precondition.
 */
final class InvestRoutes {

    private InvestRoutes() {
    }

    static JSONObject prize(ApiState.Prize prize) {
        JSONObject item = new JSONObject(true);
        item.put("prizeId", prize.prizeId);
        item.put("prizeTypeId", prize.prizeTypeId);
        item.put("prizeName", prize.prizeName);
        item.put("prizeValue", prize.prizeValue);
        item.put("minSuitPojectAmount", prize.minSuitPojectAmount);
        item.put("maxSuitProjectAmount", prize.maxSuitProjectAmount);
        item.put("effectiveStart", prize.effectiveStart);
        item.put("effectiveEnd", prize.effectiveEnd);
        item.put("prizeDescription", prize.prizeDescription);
        return item;
    }

    /** The products a fresh server offers to auto invest. */
    static void seed(ApiState state) {
        state.addInvestConfig(1, "1个月", 0.08, 0.09);
        state.addInvestConfig(1, "3个月", 0.09, 0.10);
        state.addInvestConfig(2, "6个月", 0.10, 0.11);
        state.addInvestConfig(3, "12个月", 0.11, 0.12);
    }

    static final double MIN_SINGLE_INVEST = 100;
    static final double MAX_SINGLE_INVEST = 100000;

    static JSONObject userConfig(ApiState.AutoInvestConfig config) {
        JSONObject item = new JSONObject(true);
        item.put("autoUsePrize", config.autoUsePrize);
        item.put("mustUsePrize", config.mustUsePrize);
        item.put("useCouponMinInvestAmount", config.useCouponMinInvestAmount);
        item.put("singleMaxInvestAmount", config.singleMaxInvestAmount);
        item.put("minKeepBalance", config.minKeepBalance);
        item.put("syncToAutoInvest", config.syncToAutoInvest);
        item.put("configIdSet", new JSONArray(new java.util.ArrayList<Object>(config.configIdSet)));
        item.put("enableAuto", config.enableAuto);
        return item;
    }

    /** AutoInvestBean: the user's setting (null before the first save), the products, the defaults, the contracts. */
    static JSONObject autoInvestInfo(ApiState state, ApiCall call, boolean batch) {
        JSONObject data = new JSONObject(true);
        ApiState.AutoInvestConfig saved = state.autoInvestConfig(call.user.userId, batch);
        data.put("userConfig", saved == null ? null : userConfig(saved));
        JSONArray list = new JSONArray();
        for (ApiState.InvestConfig config : state.investConfigs()) {
            JSONObject item = new JSONObject(true);
            item.put("configId", config.configId);
            item.put("rateBegin", config.rateBegin);
            item.put("rateEnd", config.rateEnd);
            item.put("period", config.period);
            item.put("investType", config.investType);
            list.add(item);
        }
        data.put("sysConfigList", list);
        ApiState.AutoInvestConfig defaults = new ApiState.AutoInvestConfig();
        defaults.singleMaxInvestAmount = 10000;
        defaults.minKeepBalance = 0;
        defaults.autoUsePrize = 1;
        data.put("defaultConfig", userConfig(defaults));
        data.put("contractInfo", contracts(call));
        return data;
    }

    static JSONObject contracts(ApiCall call) {
        JSONObject contract = new JSONObject(true);
        contract.put("riskTipsUrl", call.origin() + "/civet/contract/risk_tips.html");
        contract.put("autoInvestContractUrl", call.origin() + "/civet/contract/auto_invest.html");
        contract.put("commissionAuthorizeAgreementUrl", call.origin() + "/civet/contract/commission.html");
        return contract;
    }

    /** Why the user may not invest yet (the order the app checks), or null. */
    static Reply investRefusal(ApiState.User user) {
        if (!AccountRoutes.hasDeposit(user)) {
            return Reply.fail("CGT10001", "您尚未开通存管账户");
        }
        if (user.evaluationLevel <= 0) {
            return Reply.fail("INV13038", "请先完成风险测评");
        }
        if (!user.noPasswordInvest) {
            return Reply.fail("INV13039", "请先开通免密投资");
        }
        if (user.forbidden || user.forbiddenTypes.contains("invest")) {
            return Reply.fail("INV13040", "您的账户暂不能投资，如有疑问请联系客服");
        }
        return null;
    }

    /** Reads and checks a setting sent by the app (AutoUserConfigBean / BatchUserConfigBean). */
    static Object readConfig(ApiState state, ApiCall call) {
        ApiState.AutoInvestConfig config = new ApiState.AutoInvestConfig();
        config.autoUsePrize = call.integer("autoUsePrize", 0);
        config.mustUsePrize = call.integer("mustUsePrize", 0);
        config.useCouponMinInvestAmount = call.decimal("useCouponMinInvestAmount", 0);
        config.singleMaxInvestAmount = call.decimal("singleMaxInvestAmount", 0);
        config.minKeepBalance = call.decimal("minKeepBalance", 0);
        config.syncToAutoInvest = call.integer("syncToAutoInvest", 0);
        if (config.singleMaxInvestAmount < MIN_SINGLE_INVEST || config.singleMaxInvestAmount > MAX_SINGLE_INVEST) {
            return Reply.fail("INV13001", "单笔投资上限金额必须大于等于100元，小于等于100,000元");
        }
        if (config.minKeepBalance < 0) {
            return Reply.fail("INV13002", "最低保留金额不能小于0");
        }
        JSONArray ids = call.array("configIdSet");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            long id = ids.getLongValue(i);
            if (state.investConfig(id) == null) {
                return Reply.fail("INV13003", "投资项目配置不存在");
            }
            if (!config.configIdSet.contains(id)) {
                config.configIdSet.add(id);
            }
        }
        if (config.configIdSet.isEmpty()) {
            return Reply.fail("INV13003", "请选择投资项目");
        }
        return config;
    }

    static void register(ApiServer server) {
        ApiState state = server.state();

        // 13004 / 13005 自动、批量投资设置 (AutoInvestBean)
        server.route("url_get_auto_invest", Style.CG, Auth.REQUIRED, call -> Reply.ok(autoInvestInfo(state, call, false)));
        server.route("url_get_batch_invest", Style.CG, Auth.REQUIRED, call -> Reply.ok(autoInvestInfo(state, call, true)));

        // 19003 借款标详情 (BidDetailBean) {"projectId"}: the published loan and its borrower's record
        server.route("url_project_info_detail", Style.CG, Auth.OPTIONAL, call -> {
            String projectId = call.text("projectId");
            ApiState.Loan loan = projectId.matches("\\d{1,18}") ? state.loan(Long.parseLong(projectId)) : null;
            ApiState.Bid bid = loan == null ? null : state.bid(loan.projectId);
            if (bid == null) {
                return Reply.fail("PRJ19003", "借款标不存在");
            }
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.User borrower = state.user(loan.userId);
                int successCount = 0;
                int finishCount = 0;
                double successAmount = 0;
                for (ApiState.Loan each : state.loansOf(loan.userId)) {
                    ApiState.Bid eachBid = state.bid(each.projectId);
                    if (eachBid == null || eachBid.status == 3 || eachBid.status == 4) {
                        successCount++;
                        successAmount += each.amount;
                        if (ApiState.nextPlan(each) == null) {
                            finishCount++;
                        }
                    }
                }
                int paidPeriods = 0;
                for (ApiState.RefundPlan plan : loan.plans) {
                    if (plan.paid) {
                        paidPeriods++;
                    }
                }
                data.put("projectId", loan.projectId);
                data.put("userId", loan.userId);
                data.put("nickName", borrower == null ? "" : borrower.nickName);
                data.put("headImage", borrower == null ? "" : borrower.headImage);
                data.put("gender", borrower == null ? 0 : borrower.gender);
                data.put("belvoriaScore", borrower == null ? 0 : borrower.belvoriaScore);
                data.put("theBorrower", call.user != null && call.user.userId.equals(loan.userId) ? 1 : 0);
                data.put("publishTime", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA)
                        .format(new java.util.Date(bid.publishedAt)));
                data.put("loanUsage", bid.loanUsage);
                data.put("loanCity", "");
                data.put("loanArea", "");
                data.put("status", bid.status);
                data.put("repaymentWay", bid.repaymentWay);
                data.put("deadline", loan.plans.size());
                data.put("deadlineUnit", 1);
                data.put("contractAmount", loan.amount);
                data.put("remainingAmount", Math.max(0, loan.amount - bid.investedAmount));
                data.put("yearInterestRate", bid.yearInterestRate);
                data.put("investmentRecord", bid.investCount);
                data.put("successCount", successCount);
                data.put("finishCount", finishCount);
                data.put("overdueCount", 0);
                data.put("successAmount", successAmount);
                data.put("repetitionCount", Math.max(0, successCount - 1));
                data.put("currentPeriod", bid.status == 4 ? paidPeriods + 1 : 0);
                data.put("channelCode", loan.channelCode);
                data.put("riskWarning", call.origin() + "/civet/contract/risk_tips.html");
                data.put("commonProblem", call.origin() + "/civet/contract/faq.html");
                data.put("isShowLoanVoucher", call.user != null && call.user.userId.equals(loan.userId));
            }
            return Reply.ok(data);
        });

        // 24009 授权记录 (AuthHistoryListBean) {"pageNumber","pageSize","authType"}
        server.route("url_auth_history", Style.CG, Auth.REQUIRED, call -> {
            int pageNumber = Math.max(1, call.integer("pageNumber", 1));
            int pageSize = Math.max(1, call.integer("pageSize", 10));
            List<ApiState.InvestAuth> auths = state.investAuths(call.user.userId, call.integer("authType", 1));
            JSONArray items = new JSONArray();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            for (int i = (pageNumber - 1) * pageSize; i < Math.min(auths.size(), pageNumber * pageSize); i++) {
                ApiState.InvestAuth auth = auths.get(i);
                JSONObject item = new JSONObject(true);
                item.put("contractNo", auth.contractNo);
                item.put("authorizeTime", format.format(new Date(auth.authorizeTime)));
                item.put("viewUrl", call.origin() + "/civet/contract/" + auth.contractNo + ".html");
                items.add(item);
            }
            JSONObject data = new JSONObject(true);
            data.put("totalPage", (auths.size() + pageSize - 1) / pageSize);
            data.put("items", items);
            return Reply.ok(data);
        });

        // 19006 投资记录 (InvestPlanBean) {"projectId"}
        server.route("url_invest_order_list", Style.CG, Auth.OPTIONAL, call -> {
            String projectId = call.text("projectId");
            ApiState.Bid bid = projectId.matches("\\d{1,18}") ? state.bid(Long.parseLong(projectId)) : null;
            if (bid == null) {
                return Reply.fail("PRJ19003", "借款标不存在");
            }
            JSONArray items = new JSONArray();
            synchronized (state) {
                for (ApiState.Investment investment : state.investmentsOf(bid.projectId)) {
                    ApiState.User investor = state.user(investment.investorUserId);
                    JSONObject item = new JSONObject(true);
                    item.put("investorNickName", investor == null ? "" : !investor.nickName.isEmpty() ? investor.nickName
                            : AccountRoutes.mask(investor.mobileNo, 3, 4));
                    item.put("investorHeadImage", investor == null ? "" : investor.headImage);
                    item.put("investorGender", investor == null ? 0 : investor.gender);
                    item.put("investorBelvoriaScore", investor == null ? 0 : investor.belvoriaScore);
                    item.put("channelCode", 0);
                    item.put("amount", investment.amount);
                    item.put("investTime", investment.investTime);
                    items.add(item);
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("items", items);
            return Reply.ok(data);
        });

        // 13015 我的投资详情 (InvestDetailBean) {"investOrderId"}; orderStatus 1 投标中, 2 满标, 3 还款中, 4 流标
        server.route("url_get_my_invest_detail", Style.CG, Auth.REQUIRED, call -> {
            String orderId = call.text("investOrderId");
            ApiState.Investment investment = orderId.matches("\\d{1,18}") ? state.investment(Long.parseLong(orderId)) : null;
            if (investment == null || !investment.investorUserId.equals(call.user.userId)) {
                return Reply.fail("INV13015", "投资记录不存在");
            }
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.Bid bid = state.bid(investment.projectId);
                ApiState.Loan loan = state.loan(investment.projectId);
                ApiState.User borrower = loan == null ? null : state.user(loan.userId);
                data.put("projectId", investment.projectId);
                data.put("projectTitle", loan == null ? "" : loan.title);
                data.put("borrowerUserId", loan == null ? "" : loan.userId);
                data.put("borrowerHeadImage", borrower == null ? "" : borrower.headImage);
                data.put("publishTime", bid.publishedAt);
                data.put("fullSuccessDate", bid.fullAt);
                data.put("orderStatus", bid.status == 3 ? 2 : bid.status == 4 ? 3 : bid.status == 5 ? 4 : 1);
            }
            return Reply.ok(data);
        });

        // 13038 投资前置条件 (PreconditionBean)
        server.route("url_precondition", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                data.put("investorAccountStatus", AccountRoutes.accountStatus(user));
                data.put("hadEvaluate", user.evaluationLevel > 0 ? 1 : 0);
                data.put("nonePwdInvestStatus", user.noPasswordInvest ? 1 : 0);
                JSONArray forbid = new JSONArray();
                if (user.forbidden || user.forbiddenTypes.contains("invest")) {
                    JSONObject item = new JSONObject(true);
                    item.put("type", "invest");
                    item.put("name", "投资");
                    item.put("desc", "您的账户暂不能投资，如有疑问请联系客服");
                    forbid.add(item);
                }
                data.put("userForbidList", forbid);
                data.put("isPrompt", 0);
                data.put("prompt", "");
            }
            JSONObject contracts = contracts(call);
            data.put("riskTipsUrl", contracts.get("riskTipsUrl"));
            data.put("autoInvestContractUrl", contracts.get("autoInvestContractUrl"));
            data.put("commissionAuthorizeAgreementUrl", contracts.get("commissionAuthorizeAgreementUrl"));
            data.put("contractUrl", call.origin() + "/civet/contract/loan.html");
            return Reply.ok(data);
        });

        // 13001 开启/保存自动投资
        server.route("url_save_auto_invest", Style.CG, Auth.REQUIRED, call -> {
            Object read = readConfig(state, call);
            if (read instanceof Reply) {
                return (Reply) read;
            }
            ApiState.AutoInvestConfig config = (ApiState.AutoInvestConfig) read;
            synchronized (state) {
                Reply refusal = investRefusal(call.user);
                if (refusal != null) {
                    return refusal;
                }
                config.enableAuto = 1;
                state.putAutoInvestConfig(call.user.userId, false, config);
                state.addInvestAuth(call.user.userId, 1);
                call.user.autoInvest = true;
            }
            return Reply.ok();
        });

        // 13002 批量投资: the setting is kept (and copied to auto invest when syncToAutoInvest is 1)
        server.route("url_save_batch_invest", Style.CG, Auth.REQUIRED, call -> {
            Object read = readConfig(state, call);
            if (read instanceof Reply) {
                return (Reply) read;
            }
            ApiState.AutoInvestConfig config = (ApiState.AutoInvestConfig) read;
            synchronized (state) {
                Reply refusal = investRefusal(call.user);
                if (refusal != null) {
                    return refusal;
                }
                if (call.user.balanceAmount - config.minKeepBalance < 1) {
                    return Reply.fail("INV13004", "账户余额不足，请充值后再试");
                }
                state.putAutoInvestConfig(call.user.userId, true, config);
                state.addInvestAuth(call.user.userId, 2);
                if (config.syncToAutoInvest == 1) {
                    ApiState.AutoInvestConfig auto = (ApiState.AutoInvestConfig) readConfig(state, call);
                    auto.enableAuto = 1;
                    state.putAutoInvestConfig(call.user.userId, false, auto);
                    call.user.autoInvest = true;
                }
            }
            return Reply.ok();
        });

        // 13003 关闭自动投资
        server.route("url_close_auto_invest", Style.CG, Auth.REQUIRED, call -> {
            synchronized (state) {
                ApiState.AutoInvestConfig config = state.autoInvestConfig(call.user.userId, false);
                if (config == null || config.enableAuto != 1) {
                    return Reply.fail("INV13005", "您尚未开启自动投资");
                }
                config.enableAuto = 0;
                call.user.autoInvest = false;
            }
            return Reply.ok();
        });

        // 13059 用户的红包/优惠券 {"prizeTypeIds":[..]}: an empty list means every type
        server.route("url_get_user_prize_list", Style.CG, Auth.REQUIRED, call -> {
            JSONArray types = call.array("prizeTypeIds");
            JSONArray list = new JSONArray();
            for (ApiState.Prize prize : state.usablePrizes(call.user.userId)) {
                boolean wanted = types == null || types.isEmpty();
                for (int i = 0; !wanted && i < types.size(); i++) {
                    // 0 asks for every type (MyWithDrawActivityForXW sends getUserPrizeList(0))
                    wanted = types.getIntValue(i) == 0 || types.getIntValue(i) == prize.prizeTypeId;
                }
                if (wanted) {
                    list.add(prize(prize));
                }
            }
            return Reply.ok(list);
        });
    }
}
