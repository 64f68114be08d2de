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
