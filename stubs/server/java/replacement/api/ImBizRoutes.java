package replacement.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

/**
 * The signed business-API calls of the chat area (request.LetterRequest: the user's letters,
 * 站内信), from ApiState.
 */
final class ImBizRoutes {

    private ImBizRoutes() {
    }

    static void register(ApiServer server) {
        ApiState state = server.state();

        // 8355 通知列表 (NotificationListResponseBean)
        server.route("url_get_letter_list", Style.CG, Auth.REQUIRED, call -> {
            int page = Math.max(1, call.integer("pageNumber", 1));
            int size = Math.max(1, call.integer("pageSize", 10));
            List<ApiState.Letter> all = state.lettersOf(call.user().userId);
            JSONArray items = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                ApiState.Letter letter = all.get(i);
                JSONObject item = new JSONObject(true);
                item.put("id", String.valueOf(letter.id));
                item.put("title", letter.title);
                item.put("content", letter.content);
                item.put("isRead", letter.isRead);
                item.put("sendDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(letter.sendDate)));
                item.put("buttonList", letter.buttonList);
                items.add(item);
            }
            JSONObject data = new JSONObject(true);
            data.put("totalCount", all.size());
            data.put("items", items);
            return Reply.ok(data);
        });

        // 8357 详情: marks the letter read
        server.route("url_read_letter", Style.CG, Auth.REQUIRED, call -> {
            ApiState.Letter letter = state.letter(call.user().userId, call.integer("userLetterId", 0));
            if (letter == null) {
                return Reply.fail("BSC30001", "通知不存在");
            }
            synchronized (state) {
                letter.isRead = 1;
            }
            return Reply.ok();
        });

        // 8356 删除通知 (userLetterIdList)
        server.route("url_delete_letter", Style.CG, Auth.REQUIRED, call -> {
            JSONArray ids = call.array("userLetterIdList");
            if (ids == null || ids.isEmpty()) {
                return Reply.fail("BSC30002", "请选择要删除的通知");
            }
            for (int i = 0; i < ids.size(); i++) {
                state.removeLetter(call.user().userId, ids.getLongValue(i));
            }
            return Reply.ok();
        });
    }
}
