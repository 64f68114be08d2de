package replacement.api;

import com.alibaba.fastjson.JSONObject;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

/**
 * The security center's calls (MySafeCenterActivity): the trade password and the auto-repayment
 * authorisation are set on the deposit bank's own page, so these answer with that page's form
 * (DepositPostBean {"url","params"}) for an opened deposit account.
 */
final class SecurityRoutes {

    private SecurityRoutes() {
    }

    static void register(ApiServer server) {
        ApiState state = server.state();

        // 16019 修改交易密码: the bank's password page
        server.route("url_modify_trade_password", Style.CG, Auth.REQUIRED, call -> {
            JSONObject params = new JSONObject(true);
            synchronized (state) {
                if (!AccountRoutes.hasDeposit(call.user)) {
                    return Reply.fail("CGT10001", "您尚未开通存管账户");
                }
                params.put("userId", call.user.userId);
                params.put("accountId", AccountRoutes.loanAccountId(call.user));
                params.put("requestNo", "MTP" + call.user.userId + "-" + state.now());
            }
            return Reply.ok(bankForm(call, "bank/modifyTradePassword", params));
        });

        // 16025 开通自动还款: the bank's authorisation page
        server.route("url_enable_auto_repayment", Style.CG, Auth.REQUIRED, call -> {
            JSONObject params = new JSONObject(true);
            synchronized (state) {
                if (!AccountRoutes.hasDeposit(call.user)) {
                    return Reply.fail("CGT10001", "您尚未开通存管账户");
                }
                if (call.user.autoRepayment) {
                    return Reply.fail("CGT10004", "您已开通自动还款");
                }
                params.put("userId", call.user.userId);
                params.put("accountId", AccountRoutes.loanAccountId(call.user));
                params.put("requestNo", "EAR" + call.user.userId + "-" + state.now());
            }
            return Reply.ok(bankForm(call, "bank/autoRepayment", params));
        });
    }

    private static JSONObject bankForm(ApiCall call, String page, JSONObject params) {
        JSONObject data = new JSONObject(true);
        data.put("url", call.origin() + "/civet/" + page);
        data.put("params", params);
        return data;
    }
}
