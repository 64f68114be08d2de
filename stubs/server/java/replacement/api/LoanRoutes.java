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

    /** The loan fields of 703/705, or why they are refused. */
    private static String checkBorrow(ApiCall call) {
        if (call.text("Title").isEmpty()) {
            return "请填写借款标题";
        }
        if (call.decimal("BorrowerAmount", 0) <= 0) {
            return "请填写借款金额";
        }
        int deadline = call.integer("Deadline", 0);
        if (deadline < 1 || deadline > 36) {
            return "借款期限须在1至36个月之间";
        }
        return null;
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

        // 703 发布借款 (UserId, Title, AmountUsedDesc, BorrowerAmount, BorrowerRate, RepaymentTypeId,
        // Deadline months): a new loan in audit (bid status 1); {"ProjectId"}
        server.route("url_post_publish_borrow_money", Style.LEGACY, Auth.REQUIRED, call -> {
            String refused = checkBorrow(call);
            if (refused != null) {
                return Reply.fail("LOAN00703", refused);
            }
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.Loan loan = state.addLoan(call.user, call.text("Title"), call.decimal("BorrowerAmount", 0),
                        call.integer("Deadline", 0), state.now() + 30 * DAY);
                loan.borrowRate = call.decimal("BorrowerRate", 0) / 100;
                ApiState.Bid bid = state.publishBid(loan, loan.borrowRate, call.text("AmountUsedDesc"));
                bid.repaymentWay = call.integer("RepaymentTypeId", 1);
                bid.status = 1;
                data.put("ProjectId", String.valueOf(loan.projectId));
            }
            return Reply.ok(data);
        });

        // 705 修改借款 (ProjectId + the fields of 703): only the borrower's loan still in audit
        server.route("url_modify_loan_info", Style.LEGACY, Auth.REQUIRED, call -> {
            String refused = checkBorrow(call);
            if (refused != null) {
                return Reply.fail("LOAN00705", refused);
            }
            synchronized (state) {
                ApiState.Loan loan = state.loan(call.integer("ProjectId", -1));
                ApiState.Bid bid = loan == null || !loan.userId.equals(call.user.userId) ? null : state.bid(loan.projectId);
                if (bid == null || bid.status != 1) {
                    return Reply.fail("LOAN00705", "该借款已不能修改");
                }
                loan.title = call.text("Title");
                loan.amount = call.decimal("BorrowerAmount", 0);
                loan.borrowRate = call.decimal("BorrowerRate", 0) / 100;
                bid.yearInterestRate = loan.borrowRate;
                bid.loanUsage = call.text("AmountUsedDesc");
                bid.repaymentWay = call.integer("RepaymentTypeId", bid.repaymentWay);
            }
            return Reply.ok();
        });

        // 805 法大大手动签章 (ProjectId, Type, Amount): {"ExtSignUrl"} the signing page
        server.route("url_post_fadada_manual_signature", Style.LEGACY, Auth.REQUIRED, call -> {
            String projectId = call.text("ProjectId");
            if (projectId.isEmpty()) {
                return Reply.fail("FDD00805", "签约项目不存在");
            }
            JSONObject data = new JSONObject(true);
            data.put("ExtSignUrl", call.origin() + "/civet/h5/fadada/sign?userId=" + call.user.userId
                    + "&projectId=" + projectId + "&type=" + call.integer("Type", 0));
            return Reply.ok(data);
        });

        // 804 法大大自动签章 (ProjectId, Type, Amount, PayPwd): AutoResult {status, msg, transactionId}
        server.route("url_post_fadada_auto_signature", Style.LEGACY, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                if (call.user.payPasswordHash == null) {
                    data.put("status", 0);
                    data.put("msg", "请先设置交易密码");
                } else if (!state.checkPayPassword(call.user, call.text("PayPwd"))) {
                    data.put("status", 0);
                    data.put("msg", "交易密码错误");
                } else {
                    String transactionId = "FDD" + state.now() + state.signatures.size();
                    state.signatures.put(call.user.userId + ":" + call.text("ProjectId") + ":" + call.integer("Type", 0), transactionId);
                    data.put("status", 1);
                    data.put("msg", "签章成功");
                    data.put("transactionId", transactionId);
                }
            }
            return Reply.ok(data);
        });

        // 706 借款信息 (LoanInfo) {UserId, ProjectId, Type}: the borrower's loan in audit; with no
        // investigator change the adjusted values are the applied ones
        server.route("url_get_loan_info", Style.LEGACY, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.Loan loan = state.loan(call.integer("ProjectId", -1));
                ApiState.Bid bid = loan == null || !loan.userId.equals(call.user.userId) ? null : state.bid(loan.projectId);
                if (bid == null || bid.status != 1) {
                    return Reply.fail("LOAN00706", "借款不存在或已不在审核中");
                }
                int rate = (int) Math.round(loan.borrowRate * 100);
                data.put("title", loan.title);
                data.put("amountUsedDesc", bid.loanUsage);
                data.put("borrowerAmount", loan.amount);
                data.put("borrowerRate", rate);
                data.put("deadline", loan.plans.size());
                data.put("repaymentTypeId", bid.repaymentWay);
                data.put("beforeInvestigatorAdjustAmount", loan.amount);
                data.put("investigatorAdjustBorrowerAmount", loan.amount);
                data.put("investigatorAdjustBorrowerRate", rate);
                data.put("investigatorAdjustGuaranteeRate", 0);
                data.put("investigatorAdjustDeadline", loan.plans.size());
                data.put("investigatorAdjustRepaymentTypeId", bid.repaymentWay);
                data.put("contractAmount", loan.amount);
                data.put("trafficFee", 0);
                data.put("prizeId", 0);
                data.put("city", "");
                data.put("area", "");
            }
            return Reply.ok(data);
        });

        // 702 借款费率范围 (ProjectManagerRate): the platform's limits for a credit loan
        server.route("url_get_project_manager_rate", Style.LEGACY, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            data.put("loanMinAmount", 1000);
            data.put("loanMaxAmount", 200000);
            data.put("platFormLoanMaxAmount", 200000);
            data.put("borrowMinRate", 6);
            data.put("borrowMaxRate", 24);
            data.put("guarantMinRate", 0);
            data.put("guarantMaxRate", 10);
            data.put("deadLineList", new int[]{1, 3, 6, 12, 24, 36});
            data.put("paramsRateList", new JSONArray());
            data.put("investorRangeList", new JSONArray());
            return Reply.ok(data);
        });

        // 710 借款费用 (BorrowConfirmCostBean): equal monthly principal + interest of the sent loan
        server.route("url_bid_loan_amount_detail", Style.LEGACY, Auth.REQUIRED, call -> {
            double amount = call.decimal("BorrowerAmount", 0);
            int rate = call.integer("BorrowerRate", 0);
            int months = call.integer("Deadline", 0);
            if (amount <= 0 || months <= 0) {
                return Reply.fail("LOAN00710", "请填写借款金额和期限");
            }
            double monthly = rate / 1200.0;
            double each = monthly == 0 ? amount / months
                    : amount * monthly * Math.pow(1 + monthly, months) / (Math.pow(1 + monthly, months) - 1);
            JSONArray plans = new JSONArray();
            double left = amount;
            for (int i = 1; i <= months; i++) {
                double interest = round2(left * monthly);
                double principal = i == months ? round2(left) : round2(each - interest);
                left -= principal;
                JSONObject plan = new JSONObject(true);
                plan.put("planType", i == months ? 1 : 0);
                plan.put("principal", principal);
                plan.put("interest", interest);
                plan.put("principalInterest", round2(principal + interest));
                plan.put("platFormManageFee", 0);
                plan.put("repaymentTotalAmount", round2(principal + interest));
                plans.add(plan);
            }
            JSONObject data = new JSONObject(true);
            data.put("contractAmount", amount);
            data.put("finalAmount", String.valueOf(round2(amount)));
            data.put("borrowerRate", String.valueOf(rate));
            data.put("guaranteeRate", call.integer("GuaranteeRate", 0));
            data.put("deadline", String.valueOf(months));
            data.put("repaymentTypeId", call.integer("RepaymentTypeId", 1));
            data.put("platformServiceFee", "0");
            data.put("commissionGuaranteFee", "0");
            data.put("guaranteeServiceFee", "0");
            data.put("investigateServiceFee", "0");
            data.put("platformDuningServiceRate", 0);
            data.put("platformManagerFee", 0);
            data.put("mRepaymentPlans", plans);
            return Reply.ok(data);
        });

        // 708 借款人不同意调整: the loan in audit is withdrawn (bid status 0)
        server.route("url_borrower_not_agree_adjust_borrow_amount", Style.LEGACY, Auth.REQUIRED, call -> {
            synchronized (state) {
                ApiState.Loan loan = state.loan(call.integer("ProjectId", -1));
                ApiState.Bid bid = loan == null || !loan.userId.equals(call.user.userId) ? null : state.bid(loan.projectId);
                if (bid == null || bid.status != 1) {
                    return Reply.fail("LOAN00708", "借款不存在或已不在审核中");
                }
                bid.status = 0;
            }
            return Reply.ok();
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
