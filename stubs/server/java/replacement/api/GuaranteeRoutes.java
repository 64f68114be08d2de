package replacement.api;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

/**
 * The guarantor's side of a loan (AccountRequest, legacy envelope): the borrower of a guaranteed loan.
 */
final class GuaranteeRoutes {

    private GuaranteeRoutes() {
    }

    static void register(ApiServer server) {
        ApiState state = server.state();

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
    }
}
