package replacement.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

/**
 * The calls of controller_cg.InvestController: the user's red packets and coupons, auto and
 * batch invest settings, the invest precondition.
 */
final class InvestRoutes {

    private InvestRoutes() {
    }

    static JSONObject prize(ApiState.Prize prize) {
        JSONObject item = new JSONObject(true);
        item.put("prizeId", prize.prizeId);
        item.put("prizeTypeId", prize.prizeTypeId);
        item.put("prizeName", prize.prizeName);
        item.put("prizeValue", prize.prizeValue);
        item.put("minSuitPojectAmount", prize.minSuitPojectAmount);
        item.put("maxSuitProjectAmount", prize.maxSuitProjectAmount);
        item.put("effectiveStart", prize.effectiveStart);
        item.put("effectiveEnd", prize.effectiveEnd);
        item.put("prizeDescription", prize.prizeDescription);
        return item;
    }

    static void register(ApiServer server) {
        ApiState state = server.state();

        // 13059 用户的红包/优惠券 {"prizeTypeIds":[..]}: an empty list means every type
        server.route("url_get_user_prize_list", Style.CG, Auth.REQUIRED, call -> {
            JSONArray types = call.array("prizeTypeIds");
            JSONArray list = new JSONArray();
            for (ApiState.Prize prize : state.usablePrizes(call.user.userId)) {
                boolean wanted = types == null || types.isEmpty();
                for (int i = 0; !wanted && i < types.size(); i++) {
                    // 0 asks for every type (MyWithDrawActivityForXW sends getUserPrizeList(0))
                    wanted = types.getIntValue(i) == 0 || types.getIntValue(i) == prize.prizeTypeId;
                }
                if (wanted) {
                    list.add(prize(prize));
                }
            }
            return Reply.ok(list);
        });
    }
}
