package replacement.web;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

import replacement.api.ApiState;
import replacement.api.GuaranteeRoutes;

/**
 * The guarantor's pages (MyguaranteeDitailHtml5Activity, WebHtml5SecondActivity): the guarantee's
 * detail with its loan (the data of url_get_my_guarantee_detail) and the borrower's loan (that of
 * url_get_my_loan_detail). Their buttons call the app: 10030 立即垫付, 10031 信息公示 (the
 * WebViewJavascriptBridge commands the detail screen handles), jsInterface.showActivity for the
 * loan's sub-page.
 */
final class GuaranteePages {

    private GuaranteePages() {
    }

    static void register(WebPages web) {
        ApiState state = web.state;

        // ApiState.GUARANTEE_PAGE ?ProjectId=&GuaranteeOrderId= (the order id, or the project id a bill hands on)
        web.page("h5/guarantee/detail", request -> {
            ApiState.Guarantee guarantee = guarantee(state, request.get("ProjectId"), request.get("GuaranteeOrderId"));
            if (guarantee == null) {
                return Html.page("担保详情", Html.error("未找到该担保"));
            }
            JSONObject data = GuaranteeRoutes.guaranteeDetail(state, guarantee);
            String loanPage = request.origin + "/civet/h5/guarantee/loan?ProjectId=" + data.getString("ProjectId");
            JSONObject advance = new JSONObject(true);
            advance.put("IsShowIAButton", data.getIntValue("IsShowIAButton"));
            JSONObject borrower = new JSONObject(true);
            borrower.put("BorrowerUserId", data.getString("BorrowerUserId"));
            return Html.page("担保详情", loan(data),
                    Html.p("担保金额：" + money(data.getDoubleValue("GuaranteeAmount")) + "元，已垫付"
                            + money(data.getDoubleValue("AdvancedAmount")) + "元，"
                            + (data.getIntValue("GuaranteeStatusId") == 2 ? "已放弃担保" : "担保中")),
                    data.getIntValue("IsShowIAButton") == 0 ? ""
                            : Html.button("立即垫付", "WebViewJavascriptBridge", "callHandler", "10030", advance.toJSONString(), ""),
                    Html.button("信息公示", "WebViewJavascriptBridge", "callHandler", "10031", borrower.toJSONString(), ""),
                    Html.button("借款详情", "jsInterface", "showActivity", loanPage, "借款详情"));
        });

        // the borrower's loan (WebHtml5SecondActivity, opened from the guarantee's detail)
        web.page("h5/guarantee/loan", request -> {
            String projectId = request.get("ProjectId");
            ApiState.Loan loan = projectId.matches("\\d{1,18}") ? state.loan(Long.parseLong(projectId)) : null;
            if (loan == null || state.guaranteesOf(loan.projectId).isEmpty()) {
                return Html.page("借款详情", Html.error("借款标不存在"));
            }
            synchronized (state) {
                return Html.page("借款详情", loan(GuaranteeRoutes.pageDetail(state, loan)));
            }
        });
    }

    /** The loan's guarantee that the ids name, or null. */
    private static ApiState.Guarantee guarantee(ApiState state, String projectId, String orderId) {
        if (!projectId.matches("\\d{1,18}") || !orderId.matches("\\d{1,18}")) {
            return null;
        }
        long id = Long.parseLong(orderId);
        for (ApiState.Guarantee guarantee : state.guaranteesOf(Long.parseLong(projectId))) {
            if (guarantee.guaranteeOrderId == id || guarantee.projectId == id) {
                return guarantee;
            }
        }
        return null;
    }

    /** The loan's part of a page: title, borrower, terms, periods. */
    private static String loan(JSONObject data) {
        StringBuilder plans = new StringBuilder("<ul>\n");
        JSONArray list = data.getJSONArray("Plans");
        for (int i = 0; i < list.size(); i++) {
            JSONObject plan = list.getJSONObject(i);
            plans.append("<li>").append(Html.esc("第" + plan.getIntValue("Period") + "期 " + plan.getString("RefundDate") + " "
                    + money(plan.getDoubleValue("Amount")) + "元 " + plan.getString("Status"))).append("</li>\n");
        }
        int type = data.getIntValue("RepaymentType");
        String way = type == 1 ? "到期还本息" : type == 3 ? "每月付息" : "等额本息";
        return Html.p(data.getString("Title")) + "\n"
                + Html.p("借款人：" + data.getString("BorrowerUserName")) + "\n"
                + Html.p("借款金额：" + money(data.getDoubleValue("ContractAmount")) + "元，年利率" + data.getString("YearRate")
                        + "%，期限" + data.getIntValue("Deadline") + "个月，" + way) + "\n"
                + plans.append("</ul>");
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
