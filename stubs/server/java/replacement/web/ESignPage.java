package replacement.web;

import java.util.LinkedHashMap;
import java.util.Map;

import replacement.api.ApiState;

/**
 * Replacement of the e-sign provider's manual signing page (an outside service that can't be
 * had): the ExtSignUrl that 805 (url_post_fadada_manual_signature) hands to SignatureActivity.
 * The page shows what is signed; once the user agrees it records the signature in the server's
 * state (the same record as the auto signing of 804) and calls MyHandler.onHandler with the
 * signature's transaction id.
 */
final class ESignPage {

    private ESignPage() {
    }

    static void register(WebPages web) {
        ApiState state = web.state;
        web.page("h5/fadada/sign", request -> form(web, request, null));
        web.page("h5/fadada/sign/confirm", request -> {
            ApiState.User user = web.user(request.get("userId"));
            if (user == null || request.get("projectId").isEmpty()) {
                return Html.page("电子签约", Html.error("签约信息无效，请返回重试"));
            }
            if (!"1".equals(request.get("agree"))) {
                return form(web, request, "请阅读并同意签署");
            }
            String transactionId;
            synchronized (state) {
                transactionId = "FDD" + state.now() + state.signatures.size();
                state.signatures.put(user.userId + ":" + request.get("projectId") + ":" + request.get("type"), transactionId);
            }
            return Html.page("签约成功", Html.p("合同已签署"), Html.call("MyHandler", "onHandler", transactionId));
        });
    }

    private static String form(WebPages web, WebPages.Request request, String error) {
        ApiState.User user = web.user(request.get("userId"));
        if (user == null || request.get("projectId").isEmpty()) {
            return Html.page("电子签约", Html.error("签约信息无效，请返回重试"));
        }
        Map<String, String> hidden = new LinkedHashMap<String, String>();
        hidden.put("userId", user.userId);
        hidden.put("projectId", request.get("projectId"));
        hidden.put("type", request.get("type"));
        return Html.page("电子签约", error == null ? "" : Html.error(error),
                Html.p("签署人：" + web.party(user.userId)),
                Html.p("签署项目：" + request.get("projectId")),
                Html.form("/civet/h5/fadada/sign/confirm", hidden, Html.checkbox("我已阅读并同意签署以上合同", "agree"), "确认签署"));
    }
}
