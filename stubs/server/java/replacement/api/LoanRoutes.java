package replacement.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Loans (LoanController2): the borrower's loan overview, repayment queries and repayment, the
 * guide after a repayment. Repayments are paid from the user's borrower account (loanBalanceAmount).
 */
final class LoanRoutes {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private LoanRoutes() {
    }

    /** Whole days from now to the date: negative once it is past. */
    static int daysUntil(ApiState state, long date) {
        return (int) Math.floor((date - state.now()) / (double) DAY);
    }

    /** The first moment of next month by the server clock. */
    static long endOfMonth(ApiState state) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(state.now());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /** The loan's unpaid period that is due this month or overdue, or null. */
    static ApiState.RefundPlan duePlan(ApiState state, ApiState.Loan loan) {
        ApiState.RefundPlan plan = ApiState.nextPlan(loan);
        return plan != null && plan.refundDate < endOfMonth(state) ? plan : null;
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static double unpaid(ApiState.Loan loan) {
        double total = 0;
        for (ApiState.RefundPlan plan : loan.plans) {
            if (!plan.paid) {
                total += plan.amount;
            }
        }
        return round2(total);
    }

    private static ApiState.Loan ownLoan(ApiState state, ApiCall call) {
        ApiState.Loan loan = state.loan(call.integer("projectId", -1));
        return loan != null && loan.userId.equals(call.user.userId) ? loan : null;
    }

    /** {"items": [...]} of the requested page (pageNumber from 1, pageSize). */
    static JSONObject page(JSONArray all, ApiCall call) {
        int number = Math.max(1, call.integer("pageNumber", 1));
        int size = Math.max(1, call.integer("pageSize", 10));
        JSONArray items = new JSONArray();
        for (int i = (number - 1) * size; i < Math.min(all.size(), number * size); i++) {
            items.add(all.get(i));
        }
        JSONObject data = new JSONObject(true);
        data.put("items", items);
        data.put("totalCount", all.size());
        return data;
    }

    /** The fields the going and ended loan beans share. */
    static JSONObject loanItem(ApiCall call, ApiState.Loan loan) {
        JSONObject item = new JSONObject(true);
        item.put("projectId", loan.projectId);
        item.put("projectTitle", loan.title);
        item.put("borrowType", 1);
        item.put("borrowRate", loan.borrowRate);
        item.put("deadline", loan.plans.size());
        item.put("deadlineUnit", 1);
        item.put("publishTime", loan.publishTime);
        item.put("contractAmount", loan.amount);
        item.put("viewUrl", call.origin() + "/civet/loan/contract.html?projectId=" + loan.projectId);
        item.put("msg", "");
        item.put("channelCode", loan.channelCode);
        item.put("h5Url", call.origin() + "/civet/loan/detail.html?projectId=" + loan.projectId);
        return item;
    }

    static void register(ApiServer server) {
        ApiState state = server.state();

        // 18004 借款首页 (LoanIndexBean)
        server.route("url_loan_index_query", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                double currentMonth = 0;
                double total = 0;
                JSONArray plans = new JSONArray();
                for (ApiState.Loan loan : state.loansOf(user.userId)) {
                    total += unpaid(loan);
                    ApiState.RefundPlan plan = duePlan(state, loan);
                    if (plan == null) {
                        continue;
                    }
                    currentMonth += plan.amount;
                    JSONObject item = new JSONObject(true);
                    item.put("projectId", loan.projectId);
                    item.put("status", 1);
                    item.put("days", daysUntil(state, plan.refundDate));
                    item.put("refundDate", plan.refundDate);
                    item.put("currentPeriod", plan.period);
                    item.put("totalPeriod", loan.plans.size());
                    item.put("webUrl", call.origin() + "/civet/loan/detail.html?projectId=" + loan.projectId);
                    item.put("buyBackFlag", 0);
                    item.put("amount", plan.amount);
                    item.put("subStatus", 0);
                    item.put("canRefund", plan.pending ? 2 : 1);
                    item.put("showEarlyClearance", plan.period < loan.plans.size() ? 1 : 0);
                    item.put("channelCode", loan.channelCode);
                    plans.add(item);
                }
                data.put("hadCredit", user.hasBorrowed ? "1" : "0");
                data.put("toRepayCurrentMonth", round2(currentMonth));
                data.put("toRepayAmountTotal", round2(total));
                data.put("fastLoanRemainAmount", round2(Math.max(0, user.fastLoanLimit - total)));
                data.put("headImage", user.headImage);
                String card = user.bankCardNo;
                data.put("bankAccountLast", card == null || card.length() < 4 ? "" : card.substring(card.length() - 4));
                data.put("currMonthRefundPlans", plans);
            }
            return Reply.ok(data);
        });

        // 18003 借款详情头部 (LoanDetailBean)
        server.route("url_loan_detail", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.Loan loan = ownLoan(state, call);
                if (loan == null) {
                    return Reply.fail("TRD21001", "借款项目不存在");
                }
                ApiState.RefundPlan plan = ApiState.nextPlan(loan);
                data.put("projectTitle", loan.title);
                data.put("projectTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(loan.publishTime)));
                data.put("headImage", call.user.headImage);
                data.put("contractAmount", loan.amount);
                data.put("displayStatus", plan == null ? "已结清"
                        : daysUntil(state, plan.refundDate) < 0 ? "已逾期" : "还款中");
            }
            return Reply.ok(data);
        });

        // 18005 立即还款信息 (ImmediateRepaymentBean)
        server.route("url_immediate_repayment", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.Loan loan = ownLoan(state, call);
                if (loan == null) {
                    return Reply.fail("TRD21001", "借款项目不存在");
                }
                ApiState.RefundPlan plan = duePlan(state, loan);
                data.put("canRefund", plan != null && plan.pending ? 2 : 1);
                // 1: a period is due now; 0: nothing to repay this month
                data.put("refundStatus", plan == null ? 0 : 1);
                if (plan != null) {
                    int days = daysUntil(state, plan.refundDate);
                    data.put("overdueDays", days < 0 ? -days : 0);
                    data.put("needRecharge", user.loanBalanceAmount < plan.amount);
                    data.put("needAmount", round2(Math.max(0, plan.amount - user.loanBalanceAmount)));
                    data.put("amount", plan.amount);
                    data.put("currentPeriod", String.valueOf(plan.period));
                    data.put("totalPeriod", String.valueOf(loan.plans.size()));
                    data.put("refundDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(plan.refundDate)));
                }
                data.put("balanceAmountBorrower", round2(user.loanBalanceAmount));
                data.put("balanceAmountInvestor", round2(user.balanceAmount));
            }
            return Reply.ok(data);
        });

        // 18021 还款: type 0 本期, 2 逾期, 1 全额提前还款 (RepaymentSuccessBean)
        server.route("url_app_repayment", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            int type = call.integer("type", 0);
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.Loan loan = ownLoan(state, call);
                if (loan == null) {
                    return Reply.fail("TRD21001", "借款项目不存在");
                }
                ApiState.RefundPlan first = type == 1 ? ApiState.nextPlan(loan) : duePlan(state, loan);
                if (first == null) {
                    return Reply.fail("TRD21003", "当前没有需要还款的账单");
                }
                List<ApiState.RefundPlan> plans = loan.plans;
                double due = type == 1 ? unpaid(loan) : first.amount;
                if (user.loanBalanceAmount + 0.0001 < due) {
                    return Reply.fail("TRD21004", "借款账户可用余额不足，请先充值");
                }
                for (ApiState.RefundPlan plan : plans) {
                    if (!plan.paid && (type == 1 || plan == first)) {
                        plan.paid = true;
                    }
                }
                user.loanBalanceAmount = round2(user.loanBalanceAmount - due);
                data.put("title", loan.title);
                data.put("toRefundAmount", 0);
                data.put("currentPeriod", first.period);
                data.put("totalPeriod", plans.size());
                data.put("repaymentAmount", round2(due));
            }
            return Reply.ok(data);
        });

        // 12010 一键借款准入检查 (IntoSpeedLoanCheckBean.checkStatus: LoanLimitCheckingResult.LimitReason)
        server.route("url_into_speed_loan_check", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                boolean overdue = false;
                for (ApiState.Loan loan : state.loansOf(user.userId)) {
                    ApiState.RefundPlan plan = ApiState.nextPlan(loan);
                    overdue |= plan != null && daysUntil(state, plan.refundDate) < 0;
                }
                if (overdue) {
                    data.put("checkStatus", 3);
                    data.put("alertTitle", "您有逾期未还的借款");
                    data.put("alertDesc", "请先还清逾期借款，再申请新的借款");
                } else if (user.forbidden || user.forbiddenTypes.contains("loan")) {
                    data.put("checkStatus", 11);
                    data.put("alertTitle", "暂时无法借款");
                    data.put("alertDesc", "您的账户暂不能借款，如有疑问请联系客服");
                } else {
                    data.put("checkStatus", 0);
                }
                data.put("projectId", "0");
            }
            return Reply.ok(data);
        });

        // 12016 导流渠道列表 (ChannelQueryListBean[]), on the activity host
        server.route("url_query_out_drainge_channel_list", Style.CG, Auth.OPTIONAL, call -> {
            JSONArray list = new JSONArray();
            synchronized (state) {
                for (ApiState.PartnerChannel channel : state.partnerChannels) {
                    JSONObject item = new JSONObject(true);
                    item.put("channelId", channel.channelId);
                    item.put("channelName", channel.channelName);
                    item.put("channelLogo", "");
                    item.put("isShowHot", channel.isShowHot);
                    item.put("rateType", channel.rateType);
                    item.put("adWord", channel.adWord);
                    item.put("insterestRate", channel.insterestRate);
                    item.put("linkWay", channel.linkWay);
                    item.put("linkUrl", channel.linkUrl);
                    list.add(item);
                }
            }
            return Reply.ok(list);
        });

        // 12017 记录导流用户: the body the app sends (channelId, rejectReason, mobileNo, userId)
        server.route("url_add_out_drainge_user", Style.CG, Auth.OPTIONAL, call -> {
            String channelId = call.str("channelId");
            if (channelId == null || channelId.isEmpty()) {
                return Reply.fail("9001", "渠道标识不能为空");
            }
            ApiState.DrainageUser record = new ApiState.DrainageUser();
            record.channelId = channelId;
            record.userId = call.str("userId");
            record.mobileNo = call.str("mobileNo");
            record.rejectReason = call.str("rejectReason");
            record.createTime = call.str("createTime");
            synchronized (state) {
                state.drainageUsers.add(record);
            }
            return Reply.ok();
        });

        // 12024 快速借款已开通城市 (FastBorrowAccreditCity[]: provinceName, citys[].city)
        server.route("url_fast_borrow_accredit_city", Style.CG, Auth.OPTIONAL, call -> {
            JSONArray list = new JSONArray();
            synchronized (state) {
                for (java.util.Map.Entry<String, List<String>> province : state.fastLoanCities.entrySet()) {
                    JSONObject item = new JSONObject(true);
                    item.put("provinceName", province.getKey());
                    JSONArray citys = new JSONArray();
                    for (String name : province.getValue()) {
                        JSONObject city = new JSONObject(true);
                        city.put("isProvince", false);
                        city.put("city", name);
                        citys.add(city);
                    }
                    item.put("citys", citys);
                    list.add(item);
                }
            }
            return Reply.ok(list);
        });

        // 12011 授信资料状态 (SpeedLoanCreditResultBean): 1 = done; creditStatus 2 = credited
        server.route("url_speed_loan_credit_result", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                int bank = user.bankCardNo != null ? 1 : 0;
                int personal = AuthRoutes.status(user, AuthRoutes.PERSONAL_INFO, 0);
                int identity = user.realName != null ? 1 : 0;
                int operator = AuthRoutes.status(user, AuthRoutes.OPERATOR, 0);
                int auth = operator == 2 ? 1 : 0;
                boolean complete = bank == 1 && personal == 1 && identity == 1 && auth == 1;
                double outstanding = 0;
                for (ApiState.Loan loan : state.loansOf(user.userId)) {
                    outstanding += unpaid(loan);
                }
                data.put("bankCardStatus", bank);
                data.put("personalInfoStatus", personal);
                data.put("identityInfoStatus", identity);
                data.put("socialSecurityStatus", AuthRoutes.status(user, AuthRoutes.SOCIAL, 0));
                data.put("zhimaAuthStatus", AuthRoutes.status(user, AuthRoutes.SESAME, 0));
                data.put("telOperatorAuthStatus", operator);
                data.put("authStatus", auth);
                data.put("creditStatus", complete && user.fastLoanLimit > 0 ? 2 : 0);
                data.put("creditCardStatus", AuthRoutes.status(user, AuthRoutes.CREDIT_CARD, 0));
                data.put("creditTotalAmount", complete ? (int) user.fastLoanLimit : 0);
                data.put("creditAviAmount", complete ? (int) Math.max(0, user.fastLoanLimit - outstanding) : 0);
            }
            return Reply.ok(data);
        });

        // 18007 进行中的借款 (MyLoanGoingBean): status 3 还款中, subStatus 300 正常 / 301 逾期
        server.route("url_my_loan_going_query", Style.CG, Auth.REQUIRED, call -> {
            JSONArray all = new JSONArray();
            synchronized (state) {
                for (ApiState.Loan loan : state.loansOf(call.user.userId)) {
                    ApiState.RefundPlan plan = ApiState.nextPlan(loan);
                    if (plan == null) {
                        continue;
                    }
                    int days = daysUntil(state, plan.refundDate);
                    JSONObject item = loanItem(call, loan);
                    item.put("status", 3);
                    item.put("subStatus", days < 0 ? 301 : 300);
                    item.put("refundDate", plan.refundDate);
                    item.put("days", days);
                    item.put("totalAmount", plan.amount);
                    item.put("totalPeriod", loan.plans.size());
                    item.put("currentPeriod", plan.period - 1);
                    item.put("canRefund", plan.pending ? 2 : 1);
                    item.put("refundStatus", 1);
                    item.put("investedAmount", loan.amount);
                    String card = call.user.bankCardNo;
                    item.put("bankCard", card == null || card.length() < 4 ? "" : card.substring(card.length() - 4));
                    item.put("fromSource", 1);
                    all.add(item);
                }
            }
            return Reply.ok(page(all, call));
        });

        // 18008 已结束的借款 (MyLoanEndedBean): status 4 已还清
        server.route("url_my_loan_ended_query", Style.CG, Auth.REQUIRED, call -> {
            JSONArray all = new JSONArray();
            synchronized (state) {
                for (ApiState.Loan loan : state.loansOf(call.user.userId)) {
                    if (ApiState.nextPlan(loan) == null) {
                        JSONObject item = loanItem(call, loan);
                        item.put("status", 4);
                        item.put("subStatus", 400);
                        all.add(item);
                    }
                }
            }
            return Reply.ok(page(all, call));
        });

        // 18009 还款计划按日: unpaid periods grouped by month (LoanRepayPlanDayBean), paged by group
        server.route("url_loan_plan_day_query", Style.CG, Auth.REQUIRED, call -> {
            java.util.Map<String, JSONArray> byMonth = new java.util.TreeMap<String, JSONArray>();
            synchronized (state) {
                for (ApiState.Loan loan : state.loansOf(call.user.userId)) {
                    for (ApiState.RefundPlan plan : loan.plans) {
                        if (plan.paid) {
                            continue;
                        }
                        String month = new SimpleDateFormat("yyyy-MM").format(new Date(plan.refundDate));
                        JSONObject item = new JSONObject(true);
                        item.put("refundDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(plan.refundDate)));
                        item.put("amount", plan.amount);
                        item.put("h5Url", call.origin() + "/civet/loan/detail.html?projectId=" + loan.projectId);
                        item.put("projectId", loan.projectId);
                        byMonth.computeIfAbsent(month, k -> new JSONArray()).add(item);
                    }
                }
            }
            JSONArray groups = new JSONArray();
            for (java.util.Map.Entry<String, JSONArray> entry : byMonth.entrySet()) {
                entry.getValue().sort((a, b) -> ((JSONObject) a).getString("refundDate").compareTo(((JSONObject) b).getString("refundDate")));
                JSONObject group = new JSONObject(true);
                group.put("yearMouth", entry.getKey());
                group.put("loanPlans", entry.getValue());
                groups.add(group);
            }
            return Reply.ok(page(groups, call));
        });

        // 18010 还款计划按月: unpaid totals per month, grouped by year (LoanRepayPlanMonthBean)
        server.route("url_loan_plan_month_query", Style.CG, Auth.REQUIRED, call -> {
            java.util.Map<String, java.util.Map<String, Double>> byYear = new java.util.TreeMap<String, java.util.Map<String, Double>>();
            synchronized (state) {
                for (ApiState.Loan loan : state.loansOf(call.user.userId)) {
                    for (ApiState.RefundPlan plan : loan.plans) {
                        if (!plan.paid) {
                            Calendar date = Calendar.getInstance();
                            date.setTimeInMillis(plan.refundDate);
                            byYear.computeIfAbsent(String.valueOf(date.get(Calendar.YEAR)), k -> new java.util.TreeMap<String, Double>(
                                    (a, b) -> Integer.parseInt(a) - Integer.parseInt(b)))
                                    .merge(String.valueOf(date.get(Calendar.MONTH) + 1), plan.amount, Double::sum);
                        }
                    }
                }
            }
            JSONArray groups = new JSONArray();
            for (java.util.Map.Entry<String, java.util.Map<String, Double>> year : byYear.entrySet()) {
                JSONArray months = new JSONArray();
                for (java.util.Map.Entry<String, Double> month : year.getValue().entrySet()) {
                    JSONObject item = new JSONObject(true);
                    item.put("month", month.getKey());
                    item.put("totalAmount", round2(month.getValue()));
                    months.add(item);
                }
                JSONObject group = new JSONObject(true);
                group.put("year", year.getKey());
                group.put("monthRefundAmounts", months);
                groups.add(group);
            }
            return Reply.ok(page(groups, call));
        });

        // 18023 还款后引导 (RefundGuideBean): a user with no unpaid loan may update the limit
        server.route("url_refund_guide", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                double total = 0;
                for (ApiState.Loan loan : state.loansOf(call.user.userId)) {
                    total += unpaid(loan);
                }
                data.put("isRepaymentActivity", 0);
                data.put("isUpdateLimit", total <= 0 ? 1 : 0);
                data.put("title", total <= 0 ? "借款已全部还清" : "按时还款，信用更好");
                data.put("imgUrl", "");
                data.put("addressUrl", total <= 0 ? "" : call.origin() + "/civet/invite.html");
            }
            return Reply.ok(data);
        });
    }
}
