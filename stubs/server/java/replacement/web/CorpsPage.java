package replacement.web;

import java.util.LinkedHashMap;
import java.util.Map;

import replacement.api.ApiState;

/**
 * 团队出借 (an activity page, h5/activity/corps.html?userToken=): the user's team is the captain's
 * invitees, numbered by the captain's invite code; the captain's own is his. Its button hands the
 * team to NWWebBaseActivity's createGroupChat (GroupChatHelper.initFromFastJson: corpsName,
 * corpsNumber, type, and userId for the captain, who creates the group chat the members join).
 */
final class CorpsPage {

    private CorpsPage() {
    }

    static void register(WebPages web) {
        web.page("h5/activity/corps.html", request -> render(web, request));
    }

    private static String render(WebPages web, WebPages.Request request) {
        ApiState state = web.state;
        ApiState.User me = web.userOfToken(request.get("userToken"));
        if (me == null) {
            return Html.page("团队出借", Html.p("组队出借，与队友在团队群聊中交流。"), Html.p("登录后可查看您的团队。"));
        }
        ApiState.User captain = me.inviterUserId == null ? me : web.user(me.inviterUserId);
        if (captain == null) {
            captain = me;
        }
        int members = 1;
        for (ApiState.User user : state.users()) {
            if (captain.userId.equals(user.inviterUserId)) {
                members++;
            }
        }
        String name = (captain.nickName == null || captain.nickName.isEmpty() ? web.party(captain.userId) : captain.nickName) + "的团队";
        boolean hasChat;
        synchronized (state) {
            hasChat = state.corpsChats.containsKey(captain.belvoriaCode);
        }
        Map<String, Object> corps = new LinkedHashMap<String, Object>();
        corps.put("corpsName", name);
        corps.put("corpsNumber", captain.belvoriaCode);
        corps.put("type", "invest");
        if (captain == me) {
            corps.put("userId", me.userId);
        }
        return Html.page("团队出借",
                Html.p(name + "（团队编号 " + captain.belvoriaCode + "，" + members + "人）"),
                Html.p(captain == me ? "您是队长" : "队长：" + web.party(captain.userId)),
                Html.p(hasChat ? "团队群聊已创建" : "团队群聊尚未创建"),
                Html.command("团队群聊", "createGroupChat", corps));
    }
}
