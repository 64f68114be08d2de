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
            default:
                return "其他";
        }
    }

    /** The bill types a scope holds. */
    static int[] typesOf(int scope) {
        switch (scope) {
            case SCOPE_GUARANTEE:
                return new int[]{ApiState.BILL_GUARANTEE};
            case SCOPE_INVEST:
                return new int[]{ApiState.BILL_INVEST, ApiState.BILL_INVEST_BACK};
            case SCOPE_LOAN:
                return new int[]{ApiState.BILL_LOAN, ApiState.BILL_REPAY};
            default:
                return new int[]{ApiState.BILL_RECHARGE, ApiState.BILL_WITHDRAW, ApiState.BILL_INVEST,
                        ApiState.BILL_INVEST_BACK, ApiState.BILL_LOAN, ApiState.BILL_REPAY, ApiState.BILL_GUARANTEE};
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

        // 11001 资金统计 (FortuneCenterBean): balances and totals computed from the user's bills
        server.route("url_fortune_center_info", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            double[] totals = new double[8];
            List<ApiState.Bill> bills = state.bills(user.userId);
            for (ApiState.Bill bill : bills) {
                if (bill.status == 1 && bill.billType < totals.length) {
                    totals[bill.billType] += bill.amount;
                }
            }
            double withdrawFees = 0;
            for (ApiState.Withdrawal withdrawal : state.withdrawals(user.userId)) {
                if (withdrawal.status == 1) {
                    withdrawFees += withdrawal.fee;
                }
            }
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                data.put("isExistMoneyData", !bills.isEmpty() || user.balanceAmount > 0 || user.frozenAmount > 0);
                data.put("amountTotal", money(user.balanceAmount + user.frozenAmount));
                data.put("borrowerAvailableBalance", money(user.balanceAmount));
                data.put("investorAvailableBalance", money(0));
                data.put("onWayAmount", money(user.frozenAmount));
                data.put("dueInCorpusInterest", money(0));
                data.put("guaranteeCashDeposit", money(0));
                data.put("advance", money(0));
                data.put("otherAmount", money(0));
                data.put("incomeTotal", money(totals[ApiState.BILL_INVEST_BACK] + totals[ApiState.BILL_GUARANTEE]));
                data.put("investIncome", money(totals[ApiState.BILL_INVEST_BACK]));
                data.put("researchIncome", money(0));
                data.put("guaranteeIncome", money(totals[ApiState.BILL_GUARANTEE]));
                data.put("platformGiven", money(0));
                data.put("platformProvide", money(0));
                data.put("userRedPacket", money(0));
                data.put("payTotal", money(withdrawFees));
                data.put("investFee", money(0));
                data.put("guaranteeIncomeFee", money(0));
                data.put("borrowFee", money(0));
                data.put("withdrawFee", money(withdrawFees));
                data.put("rechargeTotal", money(totals[ApiState.BILL_RECHARGE]));
                data.put("withdrawTotal", money(totals[ApiState.BILL_WITHDRAW]));
                data.put("investTotal", money(totals[ApiState.BILL_INVEST]));
                data.put("borrowTotal", money(totals[ApiState.BILL_LOAN]));
                // a millisecond time as text (FundStatisticsActivity parses it with Long.valueOf)
                data.put("registerDate", String.valueOf(user.registeredAt));
                data.put("registerDay", String.valueOf((state.now() - user.registeredAt) / (24L * 60 * 60 * 1000) + 1));
            }
            return Reply.ok(data);
        });

        // 1100 月度资金汇总 (MonthFundSummaryResponse, legacy envelope) {"Month":"yyyy-MM"}
        server.route("url_month_fund_summary", Style.LEGACY, Auth.REQUIRED, call -> {
            String month = call.text("Month");
            if (!month.matches("\\d{4}-\\d{2}")) {
                return Reply.fail(ApiServer.CODE_BAD_PARAMS, "月份格式错误");
            }
            SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
            // the month and the three before it, for the income trend
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.set(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(5)) - 1, 1);
            Map<String, Double> incomes = new LinkedHashMap<String, Double>();
            for (int i = 0; i < 4; i++) {
                incomes.put(monthFormat.format(calendar.getTime()), 0.0);
                calendar.add(java.util.Calendar.MONTH, -1);
            }
            double[] totals = new double[8];
            for (ApiState.Bill bill : state.bills(call.user.userId)) {
                String billMonth = monthFormat.format(new Date(bill.createTime));
                if (bill.status != 1) {
                    continue;
                }
                if (bill.billType == ApiState.BILL_INVEST_BACK || bill.billType == ApiState.BILL_GUARANTEE) {
                    Double income = incomes.get(billMonth);
                    if (income != null) {
                        incomes.put(billMonth, income + bill.amount);
                    }
                }
                if (billMonth.equals(month) && bill.billType < totals.length) {
                    totals[bill.billType] += bill.amount;
                }
            }
            double withdrawFee = 0;
            for (ApiState.Withdrawal withdrawal : state.withdrawals(call.user.userId)) {
                if (withdrawal.status == 1 && monthFormat.format(new Date(withdrawal.time)).equals(month)) {
                    withdrawFee += withdrawal.fee;
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("interestIncome", totals[ApiState.BILL_INVEST_BACK]);
            data.put("guaranteeIncome", totals[ApiState.BILL_GUARANTEE]);
            data.put("investigationIncome", 0);
            data.put("platformPayIncome", 0);
            data.put("investmentFee", 0);
            data.put("guaranteeFee", 0);
            data.put("borrowFee", 0);
            data.put("withdrawFee", withdrawFee);
            data.put("monthInvestmentPayout", totals[ApiState.BILL_INVEST]);
            data.put("monthInvestmentPayback", totals[ApiState.BILL_INVEST_BACK]);
            data.put("monthGuaranteePayout", 0);
            data.put("monthGuaranteePayback", 0);
            data.put("monthGuaranteeAdvancePayout", 0);
            data.put("monthGuaranteeAdvancePayback", 0);
            data.put("monthGuaranteeIncome", totals[ApiState.BILL_GUARANTEE]);
            data.put("monthRecharge", totals[ApiState.BILL_RECHARGE]);
            data.put("monthWithdraw", totals[ApiState.BILL_WITHDRAW]);
            data.put("monthBorrow", totals[ApiState.BILL_LOAN]);
            data.put("monthRepayment", totals[ApiState.BILL_REPAY]);
            JSONArray trend = new JSONArray();
            for (Map.Entry<String, Double> entry : incomes.entrySet()) {
                JSONObject item = new JSONObject(true);
                item.put("month", entry.getKey());
                item.put("income", money(entry.getValue()));
                trend.add(item);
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
            } else {
                data.put("needJump", 0);
                data.put("jumpType", 0);
            }
            return Reply.ok(data);
        });
    }
}
