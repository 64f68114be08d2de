package replacement.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

/**
 * The guarantor's side of a loan (legacy envelope): the borrower of a guaranteed loan, advancing
 * its overdue periods (570, 446), the collection records and the borrower's publicity (1012, 449),
 * the data of the guarantee's pages (their routerUrl), the project status a letter asks (8359), the
 * plan of what the guaranteed loans still repay (512).
 */
public final class GuaranteeRoutes {

    private GuaranteeRoutes() {
    }

    /** 罚息: 0.05% of an overdue period a day */
    static final double PENALTY_RATE = 0.0005;
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** The loan's unpaid periods that are past their date. */
    static List<ApiState.RefundPlan> overduePlans(ApiState state, ApiState.Loan loan) {
        List<ApiState.RefundPlan> list = new ArrayList<ApiState.RefundPlan>();
        for (ApiState.RefundPlan plan : loan.plans) {
            if (!plan.paid && plan.refundDate < state.now() && LoanRoutes.repaying(state, loan)) {
                list.add(plan);
            }
        }
        return list;
    }

    static double penalty(ApiState state, ApiState.RefundPlan plan) {
        long days = (state.now() - plan.refundDate) / DAY;
        return LoanRoutes.round2(plan.amount * PENALTY_RATE * days);
    }

    /** What advancing an overdue period still costs: {amount, penalty}, less what a partial advance put toward it. */
    static double[] planDue(ApiState state, ApiState.RefundPlan plan) {
        double toAmount = Math.min(plan.advancedPart, plan.amount);
        return new double[]{plan.amount - toAmount, penalty(state, plan) - (plan.advancedPart - toAmount)};
    }

    /** What advancing the overdue periods costs now: {periods' amount, penalty}. */
    static double[] advanceDue(ApiState state, ApiState.Loan loan) {
        double amount = 0;
        double penalty = 0;
        for (ApiState.RefundPlan plan : overduePlans(state, loan)) {
            double[] due = planDue(state, plan);
            amount += due[0];
            penalty += due[1];
        }
        return new double[]{LoanRoutes.round2(amount), LoanRoutes.round2(penalty)};
    }

    /** The loan's collection records (CollectionBean), newest first: overdue and advanced periods. */
    static JSONArray collections(ApiState state, ApiState.Loan loan) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.CHINA);
        JSONArray list = new JSONArray();
        for (ApiState.RefundPlan plan : loan.plans) {
            JSONObject item = new JSONObject(true);
            if (plan.advanced) {
                item.put("collectionDate", day.format(new Date(plan.paidAt)));
                item.put("collectionType", "担保垫付");
                item.put("collectionContent", "担保方已垫付第" + plan.period + "期" + money(plan.amount) + "元");
                item.put("collectionTime", time.format(new Date(plan.paidAt)));
            } else if (!plan.paid && plan.refundDate < state.now()) {
                item.put("collectionDate", day.format(new Date(plan.refundDate)));
                item.put("collectionType", "逾期");
                item.put("collectionContent", "第" + plan.period + "期已逾期" + (state.now() - plan.refundDate) / DAY
                        + "天，应还" + money(plan.amount) + "元");
                item.put("collectionTime", time.format(new Date(plan.refundDate)));
            } else {
                continue;
            }
            list.add(0, item);
        }
        return list;
    }

    /** The loan's status as the lists show it (LoanStatusHelper): 12 审核中, 4 投资中, 5 还款中, 6 逾期, 7 流标, 8 已结束, 9 严重逾期. */
    static int projectStatus(ApiState state, ApiState.Loan loan) {
        ApiState.Bid bid = state.bid(loan.projectId);
        if (bid != null && bid.status != 4) {
            return bid.status == 1 ? 12 : bid.status == 2 || bid.status == 3 ? 4 : 7;
        }
        ApiState.RefundPlan next = ApiState.nextPlan(loan);
        if (next == null) {
            return 8;
        }
        long late = state.now() - next.refundDate;
        return late > 30 * DAY ? 9 : late > 0 ? 6 : 5;
    }

    /** The caller's guarantee by the id the app sends (the order id, or the project id from a bill). */
    static ApiState.Guarantee ownGuarantee(ApiState state, ApiCall call, String key) {
        String id = call.text(key);
        return id.matches("\\d{1,18}") ? state.guaranteeById(call.user.userId, Long.parseLong(id)) : null;
    }

    static void register(ApiServer server) {
        ApiState state = server.state();
        state.origin = () -> "http://" + server.hostAndPort();

        // 580 担保项目的借款人信息 {"projectId"}: only for the loan's guarantor
        server.route("url_fetch_borrower_inforeq", Style.LEGACY, Auth.REQUIRED, call -> {
            String projectId = call.text("projectId");
            ApiState.Loan loan = projectId.matches("\\d{1,18}") ? state.loan(Long.parseLong(projectId)) : null;
            if (loan == null || state.guaranteeOf(call.user.userId, loan.projectId) == null) {
                return Reply.fail("GUA00580", "未找到您担保的该借款");
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.User borrower = state.user(loan.userId);
                ApiState.Bid bid = state.bid(loan.projectId);
                String name = borrower == null ? "" : !borrower.nickName.isEmpty() ? borrower.nickName
                        : AccountRoutes.mask(borrower.mobileNo, 3, 4);
                data.put("BorrowerUserId", loan.userId);
                data.put("BorrowerUserName", name);
                data.put("BorrowerHeadImage", borrower == null ? "" : borrower.headImage);
                long published = bid != null ? bid.publishedAt : loan.plans.isEmpty() ? state.now() : loan.plans.get(0).refundDate;
                data.put("BidPublishTime", format.format(new Date(published)));
                data.put("BidFullTime", bid != null && (bid.status == 3 || bid.status == 4) ? format.format(new Date(published)) : "");
            }
            return Reply.ok(data);
        });

        // 570 垫付信息 (GurateeRepaymentInfo) {GuaranteeOrderId}: the overdue periods to advance now
        server.route("url_post_guarantor_AdvanceInfo", Style.LEGACY, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.Guarantee guarantee = ownGuarantee(state, call, "GuaranteeOrderId");
                ApiState.Loan loan = guarantee == null ? null : state.loan(guarantee.projectId);
                if (loan == null) {
                    return Reply.fail("GUA00570", "未找到您担保的该借款");
                }
                List<ApiState.RefundPlan> overdue = overduePlans(state, loan);
                if (overdue.isEmpty()) {
                    return Reply.fail("GUA00570", "该借款暂无需要垫付的逾期款项");
                }
                double[] due = advanceDue(state, loan);
                ApiState.RefundPlan first = overdue.get(0);
                data.put("overdueInfo", "第" + first.period + "期已逾期" + (state.now() - first.refundDate) / DAY + "天");
                data.put("overdueMoney", money(due[0]));
                data.put("mustAdvanceAmount", money(due[0] + guarantee.advancedAmount));
                data.put("alreadyAdvanceAmount", money(guarantee.advancedAmount));
                data.put("needAdvanceAmount", money(due[0]));
                data.put("penaltyAmount", money(due[1]));
                data.put("aviAmount", money(call.user.balanceAmount));
                data.put("advancedAmount", money(due[0] + due[1]));
            }
            return Reply.ok(data);
        });

        // 446 立即垫付 {UserId, ProjectId, GuaranteeOrderId, PayPwd} (AdvanceGuaranteeBean): the
        // guarantor pays the overdue periods with their penalty from its balance; short of them but
        // with at least 10 (the dialog's 部分垫付), the whole balance goes to them, oldest first
        server.route("url_guarantee_immediate_advance", Style.LEGACY, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.User user = call.user;
                ApiState.Guarantee guarantee = ownGuarantee(state, call, "GuaranteeOrderId");
                ApiState.Loan loan = guarantee == null ? null : state.loan(guarantee.projectId);
                if (loan == null || !user.userId.equals(call.text("UserId"))) {
                    return Reply.fail("GUA00446", "未找到您担保的该借款");
                }
                if (!state.checkPayPassword(user, call.text("PayPwd"))) {
                    return Reply.fail("GUA00447", user.payPasswordHash == null ? "请先设置交易密码" : "交易密码错误");
                }
                List<ApiState.RefundPlan> overdue = overduePlans(state, loan);
                if (overdue.isEmpty()) {
                    return Reply.fail("GUA00446", "该借款暂无需要垫付的逾期款项");
                }
                double[] due = advanceDue(state, loan);
                double pay = LoanRoutes.round2(due[0] + due[1]);
                boolean partial = user.balanceAmount + 0.0001 < pay;
                if (partial) {
                    if (user.balanceAmount < 10) {
                        return Reply.fail("GUA00448", "账户可用余额不足，请先充值");
                    }
                    pay = LoanRoutes.round2(user.balanceAmount);
                }
                StringBuilder periods = new StringBuilder();
                double left = pay;
                for (ApiState.RefundPlan plan : overdue) {
                    if (partial && left < 0.005) {
                        break;
                    }
                    double[] cost = planDue(state, plan);
                    double whole = LoanRoutes.round2(cost[0] + cost[1]);
                    if (!partial || left + 0.0001 >= whole) {
                        plan.paid = true;
                        plan.advanced = true;
                        plan.paidAt = state.now();
                    } else {
                        plan.advancedPart = LoanRoutes.round2(plan.advancedPart + left);
                    }
                    left = LoanRoutes.round2(left - whole);
                    periods.append(periods.length() == 0 ? "第" : "、").append(plan.period);
                }
                periods.append("期");
                guarantee.advancedAmount = LoanRoutes.round2(guarantee.advancedAmount + pay);
                ApiState.Bill bill = state.addBill(user, ApiState.BILL_GUARANTEE, "担保垫付-" + loan.title, pay, -1, state.now());
                bill.orderId = loan.projectId;
                data.put("hasAdvanceAmount", money(pay));
                double[] rest = advanceDue(state, loan);
                data.put("surplusAdvanceAmount", money(rest[0] + rest[1]));
                data.put("title", loan.title);
                data.put("period", periods.toString());
                data.put("hasRepaymentAmount", money(0));
                data.put("surplusRepaymentAmount", money(LoanRoutes.unpaid(loan)));
            }
            return Reply.ok(data);
        });

        // 1012 回款信息可否查看 {ProjectId}: {"IsDisplay"} 1 while the guaranteed loan has collection records
        server.route("url_CHECK_DISPLAY_COLLENCTION", Style.LEGACY, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                String projectId = call.text("ProjectId");
                ApiState.Loan loan = projectId.matches("\\d{1,18}") ? state.loan(Long.parseLong(projectId)) : null;
                boolean shown = loan != null && state.guaranteeOf(call.user.userId, loan.projectId) != null
                        && !collections(state, loan).isEmpty();
                data.put("IsDisplay", shown ? 1 : 0);
            }
            return Reply.ok(data);
        });

        // 449 信息公示 (Project) {UserId: the borrower, ProjectId}: for the loan's guarantor
        server.route("url_project_payment_details", Style.LEGACY, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                String projectId = call.text("ProjectId");
                ApiState.Loan loan = projectId.matches("\\d{1,18}") ? state.loan(Long.parseLong(projectId)) : null;
                if (loan == null || !loan.userId.equals(call.text("UserId"))
                        || state.guaranteeOf(call.user.userId, loan.projectId) == null) {
                    return Reply.fail("GUA00449", "该信息已不存在");
                }
                ApiState.User borrower = state.user(loan.userId);
                JSONObject personal = state.personalInfos.get(borrower.userId);
                JSONObject work = state.professionInfos.get(borrower.userId);
                data.put("borrowerHeadImage", borrower.headImage);
                data.put("borrowerUserName", !borrower.nickName.isEmpty() ? borrower.nickName
                        : AccountRoutes.mask(borrower.mobileNo, 3, 4));
                data.put("borrowerSex", borrower.gender);
                data.put("realUserName", borrower.realName == null ? "" : borrower.realName);
                data.put("idCard", AccountRoutes.mask(borrower.idCardNo, 6, 4));
                data.put("mobileNo", borrower.mobileNo);
                data.put("workOrganization", work == null ? "" : work.getString("companyName"));
                data.put("workSite", work == null ? "" : join(work, "companyProvince", "companyCity", "companyArea", "companyAddress"));
                data.put("workPhone", work == null ? "" : work.getString("companyPhone"));
                data.put("homeAddress", personal == null ? "" : join(personal, "livingProvince", "livingCity", "livingArea", "livingAddress"));
                StringBuilder contacts = new StringBuilder();
                JSONArray linkMen = personal == null ? null : personal.getJSONArray("linkManInfoList");
                for (int i = 0; linkMen != null && i < linkMen.size(); i++) {
                    contacts.append(i == 0 ? "" : "；").append(linkMen.getJSONObject(i).getString("name"))
                            .append(" ").append(linkMen.getJSONObject(i).getString("mobileNo"));
                }
                data.put("homeContactInfo", contacts.toString());
                data.put("collectionList", collections(state, loan));
                data.put("borrowerAlbumList", new JSONArray());
            }
            return Reply.ok(data);
        });

        // 8359 项目状态 {ProjectId} (ShareProjectBean): the letter's guarantee button opens the detail with it
        server.route("url_query_project_status", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                String projectId = call.text("ProjectId");
                ApiState.Loan loan = projectId.matches("\\d{1,18}") ? state.loan(Long.parseLong(projectId)) : null;
                if (loan == null) {
                    return Reply.fail("PRJ08359", "项目信息获取失败");
                }
                ApiState.Bid bid = state.bid(loan.projectId);
                data.put("projectStatusId", projectStatus(state, loan));
                data.put("projectId", String.valueOf(loan.projectId));
                data.put("projectTitle", loan.title);
                data.put("borrowAmount", loan.amount);
                data.put("interestRate", bid == null ? loan.borrowRate : bid.yearInterestRate);
                data.put("deadline", loan.months);
                data.put("deadlineUnit", 1);
                data.put("projectType", loan.projectType);
            }
            return Reply.ok(data);
        });

        // 512 担保待收款 (RepayPlanBean) {PageIndex, PageSize, DisplayType}: the unpaid periods of the
        // loans the caller guarantees, a row each by day (DisplayType 0, backDate yyyy-MM-dd) or a
        // total each month (1, backDate yyyy-MM), by date; TotalCount is the page count
        server.route("url_post_guarantee_back_plan", Style.LEGACY, Auth.REQUIRED, call -> {
            boolean byMonth = call.integer("DisplayType", 0) == 1;
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            SimpleDateFormat dateFormat = byMonth ? new SimpleDateFormat("yyyy-MM", Locale.CHINA) : day;
            java.util.TreeMap<String, Double> amounts = new java.util.TreeMap<String, Double>();
            java.util.Map<String, JSONObject> rows = new java.util.HashMap<String, JSONObject>();
            synchronized (state) {
                for (ApiState.Guarantee guarantee : state.guaranteesBy(call.user.userId)) {
                    ApiState.Loan loan = state.loan(guarantee.projectId);
                    if (guarantee.status != 1 || loan == null || !LoanRoutes.repaying(state, loan)) {
                        continue;
                    }
                    for (ApiState.RefundPlan plan : loan.plans) {
                        if (plan.paid) {
                            continue;
                        }
                        String date = dateFormat.format(new Date(plan.refundDate));
                        String key = byMonth ? date : date + " " + guarantee.guaranteeOrderId + " " + plan.period;
                        amounts.merge(key, plan.amount, Double::sum);
                        JSONObject row = new JSONObject(true);
                        row.put("backDate", date);
                        if (!byMonth) {
                            row.put("projectId", String.valueOf(loan.projectId));
                            row.put("guaranteeOrderId", String.valueOf(guarantee.guaranteeOrderId));
                            row.put("projectStatus", projectStatus(state, loan));
                            row.put("projectAddDate", day.format(new Date(loan.publishTime)));
                            row.put("loadServerUrl", state.origin.get() + ApiState.GUARANTEE_PAGE);
                        }
                        rows.put(key, row);
                    }
                }
            }
            int page = Math.max(1, call.integer("PageIndex", 1));
            int size = Math.max(1, call.integer("PageSize", 10));
            List<String> keys = new ArrayList<String>(amounts.keySet());
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(keys.size(), page * size); i++) {
                JSONObject row = rows.get(keys.get(i));
                row.put("backAmount", money(amounts.get(keys.get(i))));
                list.add(row);
            }
            JSONObject data = new JSONObject(true);
            data.put("backPlanList", list);
            return Reply.ok(data).total((keys.size() + size - 1) / size);
        });

        // routerUrl of WebHtml5SecondActivity's borrower page (method PostLoanDetail) {ProjectId}
        server.route("url_get_my_loan_detail", Style.LEGACY, Auth.REQUIRED, call -> {
            synchronized (state) {
                ApiState.Loan loan = InvestRoutes.shownLoan(state, call, "ProjectId");
                if (loan == null) {
                    return Reply.fail("GUA00581", "借款标不存在");
                }
                return Reply.ok(pageDetail(state, loan));
            }
        });

        // routerUrl of the guarantee pages (method PostCommProjectInfoById) {ProjectId, GuaranteeOrderId}
        server.route("url_get_my_guarantee_detail", Style.LEGACY, Auth.REQUIRED, call -> {
            synchronized (state) {
                ApiState.Guarantee guarantee = ownGuarantee(state, call, "GuaranteeOrderId");
                if (guarantee == null) {
                    guarantee = ownGuarantee(state, call, "ProjectId");
                }
                ApiState.Loan loan = guarantee == null ? null : state.loan(guarantee.projectId);
                if (loan == null) {
                    return Reply.fail("GUA00582", "未找到您担保的该借款");
                }
                return Reply.ok(guaranteeDetail(state, guarantee));
            }
        });
    }

    /** A guarantee as its H5 pages show it: its loan, the guarantee, whether an advance is due. */
    public static JSONObject guaranteeDetail(ApiState state, ApiState.Guarantee guarantee) {
        synchronized (state) {
            ApiState.Loan loan = state.loan(guarantee.projectId);
            JSONObject data = pageDetail(state, loan);
            data.put("GuaranteeOrderId", String.valueOf(guarantee.guaranteeOrderId));
            data.put("GuaranteeAmount", guarantee.amount);
            data.put("GuaranteeStatusId", guarantee.status);
            data.put("AdvancedAmount", guarantee.advancedAmount);
            // 1: overdue periods to advance (the page's 立即垫付 calls 10030 with it)
            data.put("IsShowIAButton", overduePlans(state, loan).isEmpty() ? 0 : 1);
            return data;
        }
    }

    /** A loan as the H5 detail pages show it: the borrower, the terms, the periods. */
    public static JSONObject pageDetail(ApiState state, ApiState.Loan loan) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        ApiState.User borrower = state.user(loan.userId);
        JSONObject data = new JSONObject(true);
        data.put("ProjectId", String.valueOf(loan.projectId));
        data.put("Title", loan.title);
        data.put("BorrowerUserId", loan.userId);
        data.put("BorrowerUserName", borrower == null ? "" : !borrower.nickName.isEmpty() ? borrower.nickName
                : AccountRoutes.mask(borrower.mobileNo, 3, 4));
        data.put("ContractAmount", loan.amount);
        data.put("YearRate", LoanRoutes.round2(loan.borrowRate * 100));
        data.put("Deadline", loan.months);
        data.put("RepaymentType", loan.repaymentType);
        data.put("StatusId", projectStatus(state, loan));
        JSONArray plans = new JSONArray();
        for (ApiState.RefundPlan plan : loan.plans) {
            JSONObject item = new JSONObject(true);
            item.put("Period", plan.period);
            item.put("RefundDate", day.format(new Date(plan.refundDate)));
            item.put("Amount", plan.amount);
            item.put("Status", plan.advanced ? "担保垫付" : plan.paid ? "已还" : plan.refundDate < state.now() ? "逾期" : "待还");
            plans.add(item);
        }
        data.put("Plans", plans);
        return data;
    }

    private static String join(JSONObject info, String... keys) {
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            String value = info.getString(key);
            builder.append(value == null ? "" : value);
        }
        return builder.toString();
    }
}