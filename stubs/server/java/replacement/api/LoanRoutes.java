package replacement.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Loans (LoanController2): the borrower's loan overview, repayment queries and repayment, the
 * guide after a repayment. Repayments are paid from the user's borrower account (loanBalanceAmount).
 */
final class LoanRoutes {

    private static final long DAY = 24L * 60 * 60 * 1000;
    /** channelCode of the loans made through Kaola (考拉), repaid by card deduction */
    static final String KAOLA = "kaolalicai";
    /** 尽调服务费率 (percent of the contract amount) of a credit loan */
    static final double INVESTIGATE_RATE = 1;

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
        ApiState.RefundPlan plan = repaying(state, loan) ? ApiState.nextPlan(loan) : null;
        return plan != null && plan.refundDate < endOfMonth(state) ? plan : null;
    }

    /** A loan being repaid: its project is 还款中 (4); a loan still in audit or bidding is not. */
    static boolean repaying(ApiState state, ApiState.Loan loan) {
        ApiState.Bid bid = state.bid(loan.projectId);
        return bid == null || bid.status == 4;
    }

    /** The user's loans that are being repaid or were repaid. */
    static List<ApiState.Loan> repayingLoans(ApiState state, String userId) {
        List<ApiState.Loan> list = new java.util.ArrayList<ApiState.Loan>();
        for (ApiState.Loan loan : state.loansOf(userId)) {
            if (repaying(state, loan)) {
                list.add(loan);
            }
        }
        return list;
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /**
     * 提前还款: the unpaid principal, the current period's interest and platform fee, their sum,
     * and what the later periods' interest and fees come to (saved by repaying now).
     */
    static double[] prepayment(ApiState.Loan loan) {
        ApiState.RefundPlan next = ApiState.nextPlan(loan);
        double principal = 0;
        double later = 0;
        for (ApiState.RefundPlan plan : loan.plans) {
            if (!plan.paid) {
                principal += plan.principal;
                if (plan != next) {
                    later += plan.interest + plan.manageFee;
                }
            }
        }
        double interest = next == null ? 0 : next.interest;
        double fee = next == null ? 0 : next.manageFee;
        return new double[]{round2(principal), interest, fee, round2(principal + interest + fee), round2(later)};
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

    /** The user's newest loan in audit that the platform returned for more data, or null. */
    static ApiState.Loan returnedLoan(ApiState state, String userId) {
        ApiState.Loan found = null;
        for (ApiState.Loan loan : state.loansOf(userId)) {
            ApiState.Bid bid = state.bid(loan.projectId);
            if (loan.returnReason != null && bid != null && bid.status == 1) {
                found = loan;
            }
        }
        return found;
    }

    /** Whether fast loans are open in the city (one of ApiState.fastLoanCities). */
    static boolean openCity(ApiState state, String city) {
        for (List<String> cities : state.fastLoanCities.values()) {
            if (cities.contains(city)) {
                return true;
            }
        }
        return false;
    }

    static ApiState.Loan ownLoan(ApiState state, ApiCall call) {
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
        item.put("deadline", loan.months);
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
                for (ApiState.Loan loan : repayingLoans(state, user.userId)) {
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
                data.put("projectTitle", loan.title);
                data.put("projectTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(loan.publishTime)));
                data.put("headImage", call.user.headImage);
                data.put("contractAmount", loan.amount);
                // the list code the header maps to its text (LoanStatusHelper.getStatusText): 13 借款退回
                data.put("displayStatus", String.valueOf(loan.returnReason != null ? 13 : GuaranteeRoutes.projectStatus(state, loan)));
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
                ApiState.RefundPlan first = type != 1 ? duePlan(state, loan)
                        : repaying(state, loan) ? ApiState.nextPlan(loan) : null;
                if (first == null) {
                    return Reply.fail("TRD21003", "当前没有需要还款的账单");
                }
                List<ApiState.RefundPlan> plans = loan.plans;
                double due = type == 1 ? prepayment(loan)[3] : first.amount;
                if (user.loanBalanceAmount + 0.0001 < due) {
                    return Reply.fail("TRD21004", "借款账户可用余额不足，请先充值");
                }
                for (ApiState.RefundPlan plan : plans) {
                    if (!plan.paid && (type == 1 || plan == first)) {
                        plan.paid = true;
                        plan.paidAt = state.now();
                    }
                }
                ApiState.Bill bill = state.addBill(user, ApiState.BILL_REPAY, (type == 1 ? "提前还款-" : "还款-") + loan.title,
                        round2(due), -1, state.now());
                bill.orderId = loan.projectId;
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
                for (ApiState.Loan loan : repayingLoans(state, user.userId)) {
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
                } else if (!state.fastLoanCities.isEmpty() && !openCity(state, call.text("city"))) {
                    // the city the app located is not one the platform lists as open
                    data.put("checkStatus", 9);
                    data.put("alertTitle", "所在城市暂未开通");
                    data.put("alertDesc", "快速借款仅在已开通的城市办理，请查看已开通城市列表");
                } else {
                    data.put("checkStatus", 0);
                }
                // a loan the platform returned for more data is applied for again (FastLoanStarter)
                ApiState.Loan returned = returnedLoan(state, user.userId);
                data.put("projectId", returned == null ? "0" : String.valueOf(returned.projectId));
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
                        call.integer("Deadline", 0), state.now() + 30 * DAY, call.decimal("BorrowerRate", 0),
                        call.integer("RepaymentTypeId", 1), state.fastLoanTerms.platformManageFeeRate);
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

        // 804 法大大自动签章 (ProjectId, Type, Amount, PayPwd): AutoResult {status, msg, transactionId};
        // a loan's signature (Type 1) is the borrower's on its own loan in audit, with no pay password
        server.route("url_post_fadada_auto_signature", Style.LEGACY, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                boolean loanSign = call.integer("Type", 0) == 1;
                ApiState.Loan loan = loanSign && call.text("ProjectId").matches("\\d{1,18}")
                        ? state.loan(Long.parseLong(call.text("ProjectId"))) : null;
                ApiState.Bid bid = loan == null ? null : state.bid(loan.projectId);
                if (loanSign && (bid == null || bid.status != 1 || !loan.userId.equals(call.user.userId))) {
                    data.put("status", 0);
                    data.put("msg", "借款不存在或已不在审核中");
                } else if (loanSign) {
                    data.put("status", 1);
                } else if (call.user.payPasswordHash == null) {
                    data.put("status", 0);
                    data.put("msg", "请先设置交易密码");
                } else if (!state.checkPayPassword(call.user, call.text("PayPwd"))) {
                    data.put("status", 0);
                    data.put("msg", "交易密码错误");
                } else {
                    data.put("status", 1);
                }
                if (data.getIntValue("status") == 1) {
                    String transactionId = "FDD" + state.now() + state.signatures.size();
                    state.signatures.put(call.user.userId + ":" + call.text("ProjectId") + ":" + call.integer("Type", 0), transactionId);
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
                data.put("deadline", loan.months);
                data.put("repaymentTypeId", bid.repaymentWay);
                data.put("beforeInvestigatorAdjustAmount", loan.amount);
                data.put("investigatorAdjustBorrowerAmount", loan.amount);
                data.put("investigatorAdjustBorrowerRate", rate);
                data.put("investigatorAdjustGuaranteeRate", 0);
                data.put("investigatorAdjustDeadline", loan.months);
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

        // 710 借款费用 (BorrowConfirmCostBean) of receiving BorrowerAmount: the contract amount grosses
        // it up by the fees taken at once (platform service, guarantee commission, the guarantee
        // service of GuaranteeRate and the investigation); periods by RepaymentTypeId
        server.route("url_bid_loan_amount_detail", Style.LEGACY, Auth.REQUIRED, call -> {
            double amount = call.decimal("BorrowerAmount", 0);
            int rate = call.integer("BorrowerRate", 0);
            int months = call.integer("Deadline", 0);
            int repaymentType = call.integer("RepaymentTypeId", 0);
            if (amount <= 0 || months <= 0) {
                return Reply.fail("LOAN00710", "请填写借款金额和期限");
            }
            if (repaymentType < 1 || repaymentType > 3) {
                return Reply.fail("LOAN00710", "请选择还款方式");
            }
            ApiState.FastLoanTerms terms = state.fastLoanTerms;
            double serviceRate = terms.platformServiceFeeRate;
            double commissionRate = terms.commissionGuaranteRate;
            int guaranteeRate = call.integer("GuaranteeRate", 0);
            double contract = ApiState.grossUp(amount, serviceRate + commissionRate + guaranteeRate + INVESTIGATE_RATE);
            double commission = round2(contract * commissionRate / 100);
            double guarantee = round2(contract * guaranteeRate / 100);
            double investigate = round2(contract * INVESTIGATE_RATE / 100);
            JSONArray plans = new JSONArray();
            for (ApiState.RefundPlan each : ApiState.schedule(contract, rate, months, repaymentType,
                    terms.platformManageFeeRate, state.now())) {
                JSONObject plan = new JSONObject(true);
                plan.put("planType", each.period == (repaymentType == 1 ? 1 : months) ? 1 : 0);
                plan.put("principal", each.principal);
                plan.put("interest", each.interest);
                plan.put("principalInterest", round2(each.principal + each.interest));
                plan.put("platFormManageFee", each.manageFee);
                plan.put("repaymentTotalAmount", each.amount);
                plans.add(plan);
            }
            JSONObject data = new JSONObject(true);
            data.put("contractAmount", contract);
            data.put("finalAmount", String.valueOf(round2(amount)));
            data.put("borrowerRate", String.valueOf(rate));
            data.put("guaranteeRate", guaranteeRate);
            data.put("deadline", String.valueOf(months));
            data.put("repaymentTypeId", repaymentType);
            data.put("platformServiceFee", round2(contract - amount - commission - guarantee - investigate));
            data.put("commissionGuaranteFee", commission);
            data.put("guaranteeServiceFee", guarantee);
            data.put("investigateServiceFee", investigate);
            data.put("platformDuningServiceRate", 0.05);
            data.put("platformManagerFee", round2(contract * terms.platformManageFeeRate / 100));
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
                    ApiState.Bid bid = state.bid(loan.projectId);
                    if (bid != null && bid.status >= 1 && bid.status <= 3) {
                        // 1 审核中 (subStatus 101 退回), 2 投标中
                        JSONObject item = loanItem(call, loan);
                        item.put("status", bid.status == 1 ? 1 : 2);
                        item.put("subStatus", loan.returnReason != null ? 101 : bid.status == 1 ? 100 : 200);
                        item.put("investedAmount", bid.investedAmount);
                        item.put("totalPeriod", loan.plans.size());
                        item.put("canRefund", 1);
                        item.put("fromSource", 1);
                        all.add(item);
                        continue;
                    }
                    ApiState.RefundPlan plan = repaying(state, loan) ? ApiState.nextPlan(loan) : null;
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
                for (ApiState.Loan loan : repayingLoans(state, call.user.userId)) {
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
                for (ApiState.Loan loan : repayingLoans(state, call.user.userId)) {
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
                for (ApiState.Loan loan : repayingLoans(state, call.user.userId)) {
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

        FastLoanRoutes.register(server);

        // 18006 / 18106 全额提前还款 (FullAmountRepaymentBean / KaolaFullAmountRepaymentBean)
        ApiServer.Handler fullAmount = call -> {
            ApiState.User user = call.user;
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.Loan loan = ownLoan(state, call);
                boolean kaola = call.resource.endsWith("_for_kaola");
                if (loan == null || kaola != KAOLA.equals(loan.channelCode)) {
                    return Reply.fail("TRD21001", "借款项目不存在");
                }
                ApiState.RefundPlan next = repaying(state, loan) ? ApiState.nextPlan(loan) : null;
                if (next == null) {
                    return Reply.fail("TRD21003", "当前没有需要还款的账单");
                }
                double[] pay = prepayment(loan);
                data.put("canRefund", next.pending ? 2 : 1);
                data.put("repaymentTotalAmount", pay[3]);
                data.put("repaymentCapitalTotal", pay[0]);
                data.put("currentPeriodInterest", pay[1]);
                data.put("repaymentManagementFeeTotal", Math.round(pay[2]));
                data.put("repaymentGuaranteeFeeTotal", 0);
                data.put("economizeAmount", pay[4]);
                if (!kaola) {
                    int days = daysUntil(state, next.refundDate);
                    data.put("overDueInfo", days < 0 ? "第" + next.period + "期已逾期" + -days + "天" : "");
                    data.put("balanceAmountBorrower", round2(user.loanBalanceAmount));
                    data.put("balanceAmountInvestor", round2(user.balanceAmount));
                    data.put("needRecharge", user.loanBalanceAmount + 0.0001 < pay[3]);
                    data.put("needAmount", round2(Math.max(0, pay[3] - user.loanBalanceAmount)));
                }
            }
            return Reply.ok(data);
        };
        server.route("url_query_full_amount_repayment", Style.CG, Auth.REQUIRED, fullAmount);
        server.route("url_query_full_amount_repayment_for_kaola", Style.CG, Auth.REQUIRED, fullAmount);

        // 18105 考拉立即还款信息 (KaolaImmediateRepaymentBean): paid by deduction from the bank card;
        // overdueDays is negative while the period is not yet due
        server.route("url_immediate_repayment_for_kaola", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.Loan loan = ownLoan(state, call);
                if (loan == null || !KAOLA.equals(loan.channelCode)) {
                    return Reply.fail("TRD21001", "借款项目不存在");
                }
                ApiState.RefundPlan plan = duePlan(state, loan);
                data.put("canRefund", plan != null && plan.pending ? 2 : 1);
                data.put("refundStatus", plan == null ? 0 : 1);
                data.put("projectId", String.valueOf(loan.projectId));
                String card = call.user.bankCardNo;
                data.put("bankCard", card == null || card.length() < 4 ? "" : card.substring(card.length() - 4));
                if (plan != null) {
                    data.put("overdueDays", -daysUntil(state, plan.refundDate));
                    data.put("amount", String.format(Locale.US, "%.2f", plan.amount));
                    data.put("currentPeriod", String.valueOf(plan.period));
                    data.put("totalPeriod", String.valueOf(loan.plans.size()));
                    data.put("refundDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(plan.refundDate)));
                }
            }
            return Reply.ok(data);
        });

        // 18024 考拉还款 {projectId, type 0 本期 / 2 逾期 / 1 全额}: the bank deducts the periods from the
        // card (pending until it does); a full repayment waits a day after a period was repaid
        server.route("url_app_repayment_for_kaola", Style.CG, Auth.REQUIRED, call -> {
            int type = call.integer("type", 0);
            synchronized (state) {
                ApiState.Loan loan = ownLoan(state, call);
                if (loan == null || !KAOLA.equals(loan.channelCode)) {
                    return Reply.fail("TRD21001", "借款项目不存在");
                }
                ApiState.RefundPlan first = type == 1 ? (repaying(state, loan) ? ApiState.nextPlan(loan) : null)
                        : duePlan(state, loan);
                if (first == null) {
                    return Reply.fail("TRD21003", "当前没有需要还款的账单");
                }
                if (first.pending) {
                    return Reply.fail("TRD21005", "您好，您的还款银行正在处理，请勿重复提交");
                }
                for (ApiState.RefundPlan plan : loan.plans) {
                    if (type == 1 && plan.paid && state.now() - plan.paidAt < DAY) {
                        return Reply.fail("TRD21002", "您已还本期，请次日再操作全额还款");
                    }
                }
                for (ApiState.RefundPlan plan : loan.plans) {
                    if (!plan.paid && (type == 1 || plan == first)) {
                        plan.pending = true;
                    }
                }
            }
            return Reply.ok();
        });

        // 18022 账户间划拨 {amount, payAccountUserRole, receiveAccountUserRole}: 2 投资账户, 3 借款账户
        server.route("url_amount_transfer", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            double amount = round2(call.decimal("amount", 0));
            int from = call.integer("payAccountUserRole", 0);
            int to = call.integer("receiveAccountUserRole", 0);
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                if (from == to || (from != 2 && from != 3) || (to != 2 && to != 3)) {
                    return Reply.fail("TRD21022", "不支持的账户划拨");
                }
                double balance = from == 2 ? user.balanceAmount : user.loanBalanceAmount;
                boolean done = amount > 0 && amount <= balance + 0.0001;
                if (done) {
                    if (from == 2) {
                        user.balanceAmount = round2(user.balanceAmount - amount);
                        user.loanBalanceAmount = round2(user.loanBalanceAmount + amount);
                    } else {
                        user.loanBalanceAmount = round2(user.loanBalanceAmount - amount);
                        user.balanceAmount = round2(user.balanceAmount + amount);
                    }
                }
                data.put("transferSuccess", done);
                data.put("payAccountBalance", from == 2 ? user.balanceAmount : user.loanBalanceAmount);
                data.put("receiveAccountBalance", to == 2 ? user.balanceAmount : user.loanBalanceAmount);
            }
            return Reply.ok(data);
        });

        // 18001 取消借款 {projectId, cancerReason}: the borrower's loan before anyone invested in it
        server.route("url_loan_cancel_project", Style.CG, Auth.REQUIRED, call -> {
            synchronized (state) {
                ApiState.Loan loan = ownLoan(state, call);
                ApiState.Bid bid = loan == null ? null : state.bid(loan.projectId);
                if (bid == null || (bid.status != 1 && bid.status != 2)) {
                    return Reply.fail("TRD18001", "该借款已不能取消");
                }
                if (bid.investedAmount > 0) {
                    return Reply.fail("TRD18001", "已有投资人投资，不能取消借款");
                }
                bid.status = 0;
            }
            return Reply.ok();
        });

        // 18001 签章后发布借款 {projectId}: the borrower's loan in audit, signed (Type 1), opens for investing
        server.route("url_loan_publish_project", Style.CG, Auth.REQUIRED, call -> {
            synchronized (state) {
                ApiState.Loan loan = ownLoan(state, call);
                ApiState.Bid bid = loan == null ? null : state.bid(loan.projectId);
                if (bid == null || bid.status != 1) {
                    return Reply.fail("TRD18002", "借款不存在或已不在审核中");
                }
                if (!state.signatures.containsKey(call.user.userId + ":" + loan.projectId + ":1")) {
                    return Reply.fail("TRD18003", "请先完成电子签章");
                }
                bid.status = 2;
                bid.publishedAt = state.now();
            }
            return Reply.ok();
        });

        // 709 借款人确认调整 {ProjectId, LoanAmount, InvestmentRate, GuaranteeRate, TransactionId,
        // InvestigatorId}: with the loan's signature (804 Type 1) the confirmed loan opens for investing
        server.route("url_investigator_modify_loan", Style.LEGACY, Auth.REQUIRED, call -> {
            synchronized (state) {
                ApiState.Loan loan = state.loan(call.integer("ProjectId", -1));
                ApiState.Bid bid = loan == null || !loan.userId.equals(call.user.userId) ? null : state.bid(loan.projectId);
                if (bid == null || bid.status != 1) {
                    return Reply.fail("LOAN00709", "借款不存在或已不在审核中");
                }
                String signed = state.signatures.get(call.user.userId + ":" + loan.projectId + ":1");
                if (signed == null || !signed.equals(call.text("TransactionId"))) {
                    return Reply.fail("LOAN00709", "请先完成电子签章");
                }
                double amount = call.decimal("LoanAmount", 0);
                if (amount <= 0) {
                    return Reply.fail("LOAN00709", "请填写借款金额");
                }
                loan.amount = amount;
                loan.borrowRate = call.decimal("InvestmentRate", loan.borrowRate * 100) / 100;
                bid.yearInterestRate = loan.borrowRate;
                long firstRefund = loan.plans.get(0).refundDate;
                loan.plans.clear();
                loan.plans.addAll(ApiState.schedule(amount, loan.borrowRate * 100, loan.months, bid.repaymentWay,
                        state.fastLoanTerms.platformManageFeeRate, firstRefund));
                bid.status = 2;
                bid.publishedAt = state.now();
            }
            return Reply.ok();
        });

        // 18023 还款后引导 (RefundGuideBean): a user with no unpaid loan may update the limit
        server.route("url_refund_guide", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                double total = 0;
                for (ApiState.Loan loan : repayingLoans(state, call.user.userId)) {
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
