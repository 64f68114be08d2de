package replacement.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

/**
 * The calls of controller_cg.BillController: bill types of a bill scope, the bills by month,
 * one bill's detail.
 */
final class BillRoutes {

    /** MyBillActivity scopes (its "type") */
    static final int SCOPE_ALL = 1001;
    static final int SCOPE_GUARANTEE = 1002;
    static final int SCOPE_INVEST = 1003;
    static final int SCOPE_LOAN = 1005;
    /** MyBillActivity.NO_BILL_TYPE: no bill-type filter */
    static final int NO_BILL_TYPE = -112233;
    static final int PAGE_SIZE = 10;

    private BillRoutes() {
    }

    static String typeName(int billType) {
        switch (billType) {
            case ApiState.BILL_RECHARGE:
                return "充值";
            case ApiState.BILL_WITHDRAW:
                return "提现";
            case ApiState.BILL_INVEST:
                return "投资";
            case ApiState.BILL_INVEST_BACK:
                return "回款";
            case ApiState.BILL_LOAN:
                return "借款";
            case ApiState.BILL_REPAY:
                return "还款";
            case ApiState.BILL_GUARANTEE:
                return "担保";
            case ApiState.BILL_INTEREST:
                return "利息";
            case ApiState.BILL_GUARANTEE_INCOME:
                return "担保收益";
            case ApiState.BILL_ADVANCE:
                return "垫付";
            case ApiState.BILL_FEE:
                return "费用";
            case ApiState.BILL_RESEARCH:
                return "尽调费";
            case ApiState.BILL_REWARD:
                return "平台奖励";
            case ApiState.BILL_PLATFORM_PAY:
                return "平台发放";
            case ApiState.BILL_RED_PACKET:
                return "红包";
            default:
                return "其他";
        }
    }

    /** The bill types a scope holds. */
    static int[] typesOf(int scope) {
        switch (scope) {
            case SCOPE_GUARANTEE:
                return new int[]{ApiState.BILL_GUARANTEE, ApiState.BILL_GUARANTEE_INCOME, ApiState.BILL_ADVANCE};
            case SCOPE_INVEST:
                return new int[]{ApiState.BILL_INVEST, ApiState.BILL_INVEST_BACK, ApiState.BILL_INTEREST};
            case SCOPE_LOAN:
                return new int[]{ApiState.BILL_LOAN, ApiState.BILL_REPAY};
            default:
                return new int[]{ApiState.BILL_RECHARGE, ApiState.BILL_WITHDRAW, ApiState.BILL_INVEST,
                        ApiState.BILL_INVEST_BACK, ApiState.BILL_LOAN, ApiState.BILL_REPAY, ApiState.BILL_GUARANTEE,
                        ApiState.BILL_INTEREST, ApiState.BILL_GUARANTEE_INCOME, ApiState.BILL_ADVANCE, ApiState.BILL_FEE,
                        ApiState.BILL_RESEARCH, ApiState.BILL_REWARD, ApiState.BILL_PLATFORM_PAY, ApiState.BILL_RED_PACKET};
        }
    }

    static boolean inScope(ApiState.Bill bill, int scope, int billType) {
        if (billType != NO_BILL_TYPE) {
            return bill.billType == billType;
        }
        for (int type : typesOf(scope)) {
            if (type == bill.billType) {
                return true;
            }
        }
        return false;
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    static String statusDesc(ApiState.Bill bill) {
        return bill.status == 1 ? "成功" : bill.status == 0 ? "处理中" : "失败";
    }

    /** The successful bills (of one month, yyyy-MM, or all) summed by type and direction. */
    static final class Flows {
        private final double[] in = new double[32];
        private final double[] out = new double[32];
        private final double[] fee = new double[32];

        Flows(List<ApiState.Bill> bills, String month) {
            SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
            for (ApiState.Bill bill : bills) {
                if (bill.status != 1 || bill.billType >= in.length
                        || month != null && !month.equals(monthFormat.format(new Date(bill.createTime)))) {
                    continue;
                }
                if (bill.billType == ApiState.BILL_FEE) {
                    fee[bill.feeOf] += bill.amount;
                } else if (bill.inOutType > 0) {
                    in[bill.billType] += bill.amount;
                } else {
                    out[bill.billType] += bill.amount;
                }
            }
        }

        double in(int billType) {
            return Math.round(in[billType] * 100) / 100.0;
        }

        double out(int billType) {
            return Math.round(out[billType] * 100) / 100.0;
        }

        double fee(int billType) {
            return Math.round(fee[billType] * 100) / 100.0;
        }
    }

    static void register(ApiServer server) {
        ApiState state = server.state();

        // 1102 账单类型 (BillTypeBean list) of the scope {"type"}
        server.route("url_bill_types", Style.CG, Auth.REQUIRED, call -> {
            JSONArray list = new JSONArray();
            for (int type : typesOf(call.integer("type", SCOPE_ALL))) {
                JSONObject item = new JSONObject(true);
                item.put("desc", typeName(type));
                item.put("indexSort", type);
                list.add(item);
            }
            return Reply.ok(list);
        });

        // 1103 账单列表 (BillTimeBean), grouped by month, the newest first
        server.route("url_bill_list", Style.CG, Auth.REQUIRED, call -> {
            int scope = call.integer("type", SCOPE_ALL);
            int billType = call.integer("status", NO_BILL_TYPE);
            int pageNumber = Math.max(1, call.integer("pageNumber", 1));
            int pageSize = Math.max(1, call.integer("pageSize", PAGE_SIZE));
            String dateFilter = call.text("dateFilter");
            SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
            List<ApiState.Bill> matched = new ArrayList<ApiState.Bill>();
            Map<String, Double> monthTotals = new LinkedHashMap<String, Double>();
            for (ApiState.Bill bill : state.bills(call.user.userId)) {
                String month = monthFormat.format(new Date(bill.createTime));
                if (inScope(bill, scope, billType) && (dateFilter.isEmpty() || dateFilter.equals(month))) {
                    matched.add(bill);
                    Double total = monthTotals.get(month);
                    monthTotals.put(month, (total == null ? 0 : total) + bill.inOutType * bill.amount);
                }
            }
            Map<String, JSONObject> months = new LinkedHashMap<String, JSONObject>();
            for (int i = (pageNumber - 1) * pageSize; i < Math.min(matched.size(), pageNumber * pageSize); i++) {
                ApiState.Bill bill = matched.get(i);
                String month = monthFormat.format(new Date(bill.createTime));
                JSONObject group = months.get(month);
                if (group == null) {
                    group = new JSONObject(true);
                    group.put("year", month.substring(0, 4));
                    group.put("month", month.substring(5));
                    group.put("yearMonthTotalAmount", Math.round(monthTotals.get(month) * 100) / 100.0);
                    group.put("reponseDTOList", new JSONArray());
                    months.put(month, group);
                }
                JSONObject item = new JSONObject(true);
                item.put("billId", bill.billId);
                item.put("orderId", bill.orderId);
                item.put("amount", bill.inOutType * bill.amount);
                item.put("inOutType", bill.inOutType);
                item.put("createTime", bill.createTime);
                item.put("relationImgSrc", "");
                item.put("title", bill.title);
                item.put("status", bill.status);
                item.put("statusDesc", statusDesc(bill));
                item.put("bankCode", bill.bankCode);
                group.getJSONArray("reponseDTOList").add(item);
            }
            JSONObject data = new JSONObject(true);
            data.put("totalDesc", matched.isEmpty() ? "" : "共" + matched.size() + "笔");
            data.put("totalCount", matched.size());
            data.put("totalPage", (matched.size() + pageSize - 1) / pageSize);
            data.put("items", new JSONArray(new ArrayList<Object>(months.values())));
            return Reply.ok(data);
        });

        // 1104 按项目的账单 (BillProjectBean): the scope's bills that belong to a project (orderId), per project
        server.route("url_bill_projects", Style.CG, Auth.REQUIRED, call -> {
            int scope = call.integer("type", SCOPE_ALL);
            int pageNumber = Math.max(1, call.integer("pageNumber", 1));
            int pageSize = Math.max(1, call.integer("pageSize", PAGE_SIZE));
            Map<Long, JSONObject> projects = new LinkedHashMap<Long, JSONObject>();
            Map<Long, Map<Integer, Double>> sums = new LinkedHashMap<Long, Map<Integer, Double>>();
            for (ApiState.Bill bill : state.bills(call.user.userId)) {
                if (bill.orderId <= 0 || !inScope(bill, scope, NO_BILL_TYPE)) {
                    continue;
                }
                JSONObject project = projects.get(bill.orderId);
                if (project == null) {
                    project = new JSONObject(true);
                    project.put("billId", bill.billId);
                    project.put("orderId", bill.orderId);
                    project.put("projectId", bill.orderId);
                    project.put("createTime", bill.createTime);
                    project.put("title", bill.title);
                    project.put("relationImgSrc", "");
                    projects.put(bill.orderId, project);
                    sums.put(bill.orderId, new LinkedHashMap<Integer, Double>());
                }
                Map<Integer, Double> byType = sums.get(bill.orderId);
                Double sum = byType.get(bill.billType);
                byType.put(bill.billType, (sum == null ? 0 : sum) + bill.amount);
            }
            List<JSONObject> all = new ArrayList<JSONObject>(projects.values());
            JSONArray items = new JSONArray();
            for (int i = (pageNumber - 1) * pageSize; i < Math.min(all.size(), pageNumber * pageSize); i++) {
                JSONObject project = all.get(i);
                JSONArray totals = new JSONArray();
                for (Map.Entry<Integer, Double> entry : sums.get(project.getLongValue("orderId")).entrySet()) {
                    JSONObject total = new JSONObject(true);
                    total.put("codeDesc", typeName(entry.getKey()));
                    total.put("amount", Math.round(entry.getValue() * 100) / 100.0);
                    totals.add(total);
                }
                project.put("amountTotalDetails", totals);
                items.add(project);
            }
            JSONObject data = new JSONObject(true);
            data.put("totalPage", (all.size() + pageSize - 1) / pageSize);
            data.put("items", items);
            return Reply.ok(data);
        });

        // 11001 资金统计 (FortuneCenterBean): the balance and every figure summed from the user's bills
        server.route("url_fortune_center_info", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            List<ApiState.Bill> bills = state.bills(user.userId);
            Flows all = new Flows(bills, null);
            // 投资中未成标 (the bid still open) and 提现审核中 bills are the "other" money on the way
            double pending = 0;
            double openInvest = 0;
            for (ApiState.Bill bill : bills) {
                ApiState.Bid bid = bill.billType == ApiState.BILL_INVEST ? state.bid(bill.orderId) : null;
                if (bill.status == 1 && bid != null && bid.status <= 2) {
                    openInvest += bill.amount;
                }
                if (bill.status == 0 && bill.billType == ApiState.BILL_WITHDRAW) {
                    pending += bill.amount;
                }
            }
            double dueIn = Math.max(0, all.out(ApiState.BILL_INVEST) - openInvest - all.in(ApiState.BILL_INVEST_BACK));
            double deposit = Math.max(0, all.out(ApiState.BILL_GUARANTEE) - all.in(ApiState.BILL_GUARANTEE));
            double advance = Math.max(0, all.out(ApiState.BILL_ADVANCE) - all.in(ApiState.BILL_ADVANCE));
            double other = openInvest + pending;
            double onWay = dueIn + deposit + advance + other;
            double withdrawFees = 0;
            for (ApiState.Withdrawal withdrawal : state.withdrawals(user.userId)) {
                if (withdrawal.status == 1) {
                    withdrawFees += withdrawal.fee;
                }
            }
            double[] income = {all.in(ApiState.BILL_INTEREST), all.in(ApiState.BILL_RESEARCH),
                    all.in(ApiState.BILL_GUARANTEE_INCOME), all.in(ApiState.BILL_REWARD),
                    all.in(ApiState.BILL_PLATFORM_PAY), all.in(ApiState.BILL_RED_PACKET)};
            double[] fees = {all.fee(ApiState.BILL_INVEST), all.fee(ApiState.BILL_GUARANTEE), all.fee(ApiState.BILL_LOAN),
                    withdrawFees};
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                data.put("isExistMoneyData", !bills.isEmpty() || user.balanceAmount > 0 || user.loanBalanceAmount > 0);
                // the bills move the investing account (balanceAmount); repayments the borrower account
                data.put("amountTotal", money(user.balanceAmount + user.loanBalanceAmount + onWay));
                data.put("borrowerAvailableBalance", money(user.loanBalanceAmount));
                data.put("investorAvailableBalance", money(user.balanceAmount));
                data.put("onWayAmount", money(onWay));
                data.put("dueInCorpusInterest", money(dueIn));
                data.put("guaranteeCashDeposit", money(deposit));
                data.put("advance", money(advance));
                data.put("otherAmount", money(other));
                data.put("incomeTotal", money(income[0] + income[1] + income[2] + income[3] + income[4] + income[5]));
                data.put("investIncome", money(income[0]));
                data.put("researchIncome", money(income[1]));
                data.put("guaranteeIncome", money(income[2]));
                data.put("platformGiven", money(income[3]));
                data.put("platformProvide", money(income[4]));
                data.put("userRedPacket", money(income[5]));
                data.put("payTotal", money(fees[0] + fees[1] + fees[2] + fees[3]));
                data.put("investFee", money(fees[0]));
                data.put("guaranteeIncomeFee", money(fees[1]));
                data.put("borrowFee", money(fees[2]));
                data.put("withdrawFee", money(fees[3]));
                data.put("rechargeTotal", money(all.in(ApiState.BILL_RECHARGE)));
                data.put("withdrawTotal", money(all.out(ApiState.BILL_WITHDRAW)));
                data.put("investTotal", money(all.out(ApiState.BILL_INVEST)));
                data.put("borrowTotal", money(all.in(ApiState.BILL_LOAN)));
                // a millisecond time as text (FundStatisticsActivity parses it with Long.valueOf)
                data.put("registerDate", String.valueOf(user.registeredAt));
                data.put("registerDay", String.valueOf((state.now() - user.registeredAt) / (24L * 60 * 60 * 1000) + 1));
            }
            return Reply.ok(data);
        });

        // 1100 月度资金汇总 (MonthFundSummaryResponse, legacy envelope) {"Month":"yyyy-MM"}: money that
        // left the account is negative (MonthlyBillActivity colours the rows by sign), fees positive
        server.route("url_month_fund_summary", Style.LEGACY, Auth.REQUIRED, call -> {
            String month = call.text("Month");
            if (!month.matches("\\d{4}-\\d{2}")) {
                return Reply.fail(ApiServer.CODE_BAD_PARAMS, "月份格式错误");
            }
            SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
            List<ApiState.Bill> bills = state.bills(call.user.userId);
            Flows flows = new Flows(bills, month);
            double withdrawFee = 0;
            for (ApiState.Withdrawal withdrawal : state.withdrawals(call.user.userId)) {
                if (withdrawal.status == 1 && monthFormat.format(new Date(withdrawal.time)).equals(month)) {
                    withdrawFee += withdrawal.fee;
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("interestIncome", flows.in(ApiState.BILL_INTEREST));
            data.put("guaranteeIncome", flows.in(ApiState.BILL_GUARANTEE_INCOME));
            data.put("investigationIncome", flows.in(ApiState.BILL_RESEARCH));
            data.put("platformPayIncome", flows.in(ApiState.BILL_PLATFORM_PAY) + flows.in(ApiState.BILL_REWARD));
            data.put("investmentFee", flows.fee(ApiState.BILL_INVEST));
            data.put("guaranteeFee", flows.fee(ApiState.BILL_GUARANTEE));
            data.put("borrowFee", flows.fee(ApiState.BILL_LOAN));
            data.put("withdrawFee", withdrawFee);
            data.put("monthInvestmentPayout", -flows.out(ApiState.BILL_INVEST));
            data.put("monthInvestmentPayback", flows.in(ApiState.BILL_INVEST_BACK));
            data.put("monthGuaranteePayout", -flows.out(ApiState.BILL_GUARANTEE));
            data.put("monthGuaranteePayback", flows.in(ApiState.BILL_GUARANTEE));
            data.put("monthGuaranteeAdvancePayout", -flows.out(ApiState.BILL_ADVANCE));
            data.put("monthGuaranteeAdvancePayback", flows.in(ApiState.BILL_ADVANCE));
            data.put("monthGuaranteeIncome", flows.in(ApiState.BILL_GUARANTEE_INCOME));
            data.put("monthRecharge", flows.in(ApiState.BILL_RECHARGE));
            data.put("monthWithdraw", -flows.out(ApiState.BILL_WITHDRAW));
            data.put("monthBorrow", flows.in(ApiState.BILL_LOAN));
            data.put("monthRepayment", -flows.out(ApiState.BILL_REPAY));
            // the month and the three before it, for the income trend
            JSONArray trend = new JSONArray();
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.set(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(5)) - 1, 1);
            for (int i = 0; i < 4; i++) {
                Flows of = new Flows(bills, monthFormat.format(calendar.getTime()));
                JSONObject item = new JSONObject(true);
                item.put("month", monthFormat.format(calendar.getTime()));
                item.put("income", money(of.in(ApiState.BILL_INTEREST) + of.in(ApiState.BILL_GUARANTEE_INCOME)
                        + of.in(ApiState.BILL_RESEARCH) + of.in(ApiState.BILL_PLATFORM_PAY) + of.in(ApiState.BILL_REWARD)));
                trend.add(item);
                calendar.add(java.util.Calendar.MONTH, -1);
            }
            data.put("incomeSummaryList", trend);
            return Reply.ok(data);
        });

        // 11003 账单详情 (BillDetailsBean) {"billId"}
        server.route("url_bill_detail", Style.CG, Auth.REQUIRED, call -> {
            String billId = call.text("billId");
            ApiState.Bill bill = billId.matches("\\d{1,18}") ? state.bill(Long.parseLong(billId)) : null;
            if (bill == null || !bill.userId.equals(call.user.userId)) {
                return Reply.fail("BIL11003", "账单不存在");
            }
            JSONObject data = new JSONObject(true);
            data.put("amount", String.format(Locale.US, "%.2f", bill.amount));
            data.put("inOutType", bill.inOutType);
            data.put("title", bill.title);
            data.put("titleDown", bill.titleDown.isEmpty() ? typeName(bill.billType) + statusDesc(bill) : bill.titleDown);
            data.put("orderId", String.valueOf(bill.orderId));
            JSONArray rows = new JSONArray();
            JSONObject type = new JSONObject(true);
            type.put("detailKey", "交易类型");
            type.put("detailValue", typeName(bill.billType));
            rows.add(type);
            JSONObject time = new JSONObject(true);
            time.put("detailKey", "交易时间");
            time.put("detailValue", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(bill.createTime)));
            rows.add(time);
            for (String[] row : bill.details) {
                JSONObject item = new JSONObject(true);
                item.put("detailKey", row[0]);
                item.put("detailValue", row[1]);
                rows.add(item);
            }
            data.put("billDetailVOs", rows);
            if (bill.investOrderId > 0) {
                // 投资: opens my investment's detail page
                data.put("needJump", 1);
                data.put("jumpType", 2);
                data.put("jumpTypeId", String.valueOf(bill.investOrderId));
                data.put("jumpUrl", call.origin() + "/civet/h5/invest/detail?investOrderId=" + bill.investOrderId);
            } else if (bill.billType == ApiState.BILL_GUARANTEE && bill.orderId > 0) {
                // 担保: opens the guarantee's detail (the app hands jumpTypeId on as the project id)
                data.put("needJump", 1);
                data.put("jumpType", 3);
                data.put("jumpTypeId", String.valueOf(bill.orderId));
                data.put("jumpUrl", call.origin() + ApiState.GUARANTEE_PAGE);
            } else if (bill.billType == ApiState.BILL_REPAY && bill.orderId > 0) {
                // 还款: opens the loan's detail page, as 我的借款 does
                data.put("needJump", 1);
                data.put("jumpType", 1);
                data.put("jumpTypeId", String.valueOf(bill.orderId));
                data.put("jumpUrl", call.origin() + "/civet/loan/detail.html?projectId=" + bill.orderId);
            } else {
                data.put("needJump", 0);
                data.put("jumpType", 0);
            }
            return Reply.ok(data);
        });
    }
}
