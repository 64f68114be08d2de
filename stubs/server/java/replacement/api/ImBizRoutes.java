package replacement.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

/**
 * The signed business-API calls of the chat area, from ApiState: the user's letters (站内信,
 * request.LetterRequest) and red packets (RedPkgController: config, send, look, grab).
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
                item.put("sendDate", time(letter.sendDate));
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
    
        // 8025 红包配置 (RedPkgCfg): the sender's balance and the limits
        server.route("url_get_redpackage_cfg", Style.LEGACY, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            data.put("AviMoney", call.user().balanceAmount);
            data.put("TodayRemaingAmount", Math.max(0, DAILY_LIMIT - sentToday(state, call.user().userId)));
            data.put("LimitMinAmount", 0.01);
            data.put("LimitMaxAmount", 200);
            data.put("LimitTotalMaxAmount", DAILY_LIMIT);
            data.put("LimitMaxNumber", 100);
            return Reply.ok(data);
        });

        // 8309 信用档案 (UserCreditInfo): the user's loans and investments
        server.route("url_query_user_loan_info", Style.LEGACY, Auth.REQUIRED, call -> {
            ApiState.User user = state.user(call.text("UserId"));
            if (user == null) {
                return Reply.fail("BSC30020", "用户不存在");
            }
            JSONObject data = new JSONObject(true);
            data.put("validateIdentity", user.realName != null && !user.realName.isEmpty());
            data.put("isGuarantor", 0);
            data.put("microCompany", user.investigator);
            data.put("commentCount", String.valueOf(state.commentsOn(user.userId).size()));
            if (user.investigator) {
                // 调查员: the comments link shows; no investigation is modelled, so no charts
                data.put("investigatorInfo", new JSONObject());
            }
            List<ApiState.Loan> loans = state.loansOf(user.userId);
            if (!loans.isEmpty()) {
                double total = 0;
                double stay = 0;
                int repaying = 0;
                synchronized (state) {
                    for (ApiState.Loan loan : loans) {
                        total += loan.amount;
                        boolean open = false;
                        for (ApiState.RefundPlan plan : loan.plans) {
                            if (!plan.paid) {
                                stay += plan.amount;
                                open = true;
                            }
                        }
                        repaying += open ? 1 : 0;
                    }
                }
                JSONObject borrower = new JSONObject(true);
                borrower.put("creditLevel", "");
                borrower.put("successCount", String.valueOf(loans.size()));
                borrower.put("amountCount", money(total));
                borrower.put("onRePayCount", String.valueOf(repaying));
                borrower.put("stayAmount", money(stay));
                data.put("borrowerInfo", borrower);
            }
            List<ApiState.Investment> investments = state.investmentsBy(user.userId);
            if (!investments.isEmpty()) {
                int dueIn = 0;
                for (ApiState.Investment investment : investments) {
                    ApiState.Loan loan = state.loan(investment.projectId);
                    if (loan != null && ApiState.nextPlan(loan) != null) {
                        dueIn++;
                    }
                }
                JSONObject investor = new JSONObject(true);
                investor.put("investCount", String.valueOf(investments.size()));
                investor.put("dueInCount", String.valueOf(dueIn));
                data.put("investorInfo", investor);
            }
            return Reply.ok(data);
        });

        // 8310 调查员评论 (CommentEntity) {"UserId","PageIndex","PageSize"}: TotalCount is the page count
        server.route("url_post_usercommentlist", Style.LEGACY, Auth.REQUIRED, call -> {
            ApiState.User investigator = state.user(call.text("UserId"));
            if (investigator == null) {
                return Reply.fail("BSC30020", "用户不存在");
            }
            int page = Math.max(1, call.integer("PageIndex", 1));
            int size = Math.max(1, call.integer("PageSize", 10));
            List<ApiState.Comment> all = state.commentsOn(investigator.userId);
            double total = 0;
            java.util.Map<String, Integer> impressions = new java.util.LinkedHashMap<String, Integer>();
            for (ApiState.Comment comment : all) {
                total += comment.score;
                for (String impression : comment.impressions) {
                    Integer count = impressions.get(impression);
                    impressions.put(impression, count == null ? 1 : count + 1);
                }
            }
            JSONArray evaluations = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                ApiState.Comment comment = all.get(i);
                ApiState.User from = state.user(comment.fromUserId);
                JSONObject item = new JSONObject(true);
                item.put("headImage", from == null ? "" : from.headImage);
                item.put("nickName", from == null ? "" : from.nickName);
                item.put("score", String.valueOf(comment.score));
                item.put("addDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(comment.addedAt)));
                item.put("description", comment.description);
                evaluations.add(item);
            }
            // the most given impressions first
            List<java.util.Map.Entry<String, Integer>> ranked = new java.util.ArrayList<java.util.Map.Entry<String, Integer>>(impressions.entrySet());
            ranked.sort((a, b) -> b.getValue() - a.getValue());
            JSONArray impressionList = new JSONArray();
            for (java.util.Map.Entry<String, Integer> entry : ranked) {
                JSONObject item = new JSONObject(true);
                item.put("showName", entry.getKey());
                impressionList.add(item);
            }
            JSONObject data = new JSONObject(true);
            data.put("avgCount", all.isEmpty() ? "0" : money(total / all.size()));
            data.put("totalCount", all.size());
            data.put("evaluationList", evaluations);
            data.put("impressionList", impressionList);
            return Reply.ok(data).total((all.size() + size - 1) / size);
        });

        // IMUserBasicController 50000: 借款次数和信用分 (BasicInfoData) of the profile's user {"userId"}
        server.route("url_im_user_info", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = state.user(call.text("userId"));
            if (user == null) {
                return Reply.fail("BSC30020", "用户不存在");
            }
            JSONObject data = new JSONObject(true);
            data.put("loanTimes", state.loansOf(user.userId).size());
            data.put("belvoriaScore", user.belvoriaScore);
            return Reply.ok(data);
        });

        // GroupChatRequest 9794 (hd-activity host): 团队群聊 {"CorpsNumber"} → {"ChatId"}, "0" before its captain saved one
        server.route("url_GET_GROUP_CHAT_BY_CORPS_ID", Style.LEGACY, Auth.REQUIRED, call -> {
            String corps = call.text("CorpsNumber");
            if (corps.isEmpty()) {
                return Reply.fail(ApiServer.CODE_BAD_PARAMS, "团队编号不能为空");
            }
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                String[] chat = state.corpsChats.get(corps);
                data.put("ChatId", chat == null ? "0" : chat[0]);
            }
            return Reply.ok(data);
        });

        // 9795 保存团队群聊 {"CorpsNumber","CharId"}: the group the captain created; a corps keeps its first one
        server.route("url_SAVE_GROUP_CHAT_CORPS_ID", Style.LEGACY, Auth.REQUIRED, call -> {
            String corps = call.text("CorpsNumber");
            String chatId = call.text("CharId");
            if (corps.isEmpty() || !chatId.matches("[1-9]\\d*")) {
                return Reply.fail(ApiServer.CODE_BAD_PARAMS, "群聊信息无效");
            }
            synchronized (state) {
                String[] chat = state.corpsChats.get(corps);
                if (chat != null && !chat[0].equals(chatId)) {
                    return Reply.fail("BSC30030", "该团队已有群聊");
                }
                state.corpsChats.put(corps, new String[]{chatId, call.user().userId});
            }
            return Reply.okMessage("", "保存成功");
        });

        // 8026 发红包: paid from the balance
        server.route("url_send_repackage", Style.LEGACY, Auth.REQUIRED, call -> {
            ApiState.User me = call.user();
            double amount = call.decimal("Amount", 0);
            int number = Math.max(1, call.integer("Number", 1));
            int type = call.integer("Type", 1);
            if (call.text("PayPwd").isEmpty()) {
                return Reply.fail("BSC30010", "请输入交易密码");
            }
            if (!state.checkPayPassword(me, call.text("PayPwd"))) {
                return Reply.fail("ACC10002", "交易密码错误，请重新输入");
            }
            if (amount < 0.01 * number || amount > DAILY_LIMIT) {
                return Reply.fail("BSC30011", "红包金额不正确");
            }
            if (call.text("ToUserId").isEmpty()) {
                return Reply.fail("BSC30012", "红包接收方不存在");
            }
            ApiState.RedPacket packet = new ApiState.RedPacket();
            synchronized (state) {
                if (me.balanceAmount < amount) {
                    return Reply.fail("BSC30013", "账户余额不足");
                }
                me.balanceAmount -= amount;
            }
            packet.type = type;
            packet.senderId = me.userId;
            packet.toId = call.text("ToUserId");
            packet.amount = amount;
            packet.number = type == 1 ? 1 : number;
            packet.desc = call.text("Desc");
            state.addRedPacket(packet);
            return Reply.ok(packetJson(state, packet, me.userId));
        });

        // 724 邀请码领红包 {"InvitationCode"}: a real-named user without an inviter gets the invite
        // red packet (a prize of the red-packet type); Data "10002" routes to the real-name step
        server.route("url_get_repackage", Style.LEGACY, Auth.REQUIRED, call -> {
            ApiState.User me = call.user();
            String code = call.text("InvitationCode").toUpperCase();
            ApiState.User inviter = null;
            for (ApiState.User each : state.users()) {
                if (code.equals(each.belvoriaCode)) {
                    inviter = each;
                }
            }
            synchronized (state) {
                if (inviter == null) {
                    return Reply.fail("BSC30021", "邀请码不存在，请核对后重新输入");
                }
                if (inviter == me) {
                    return Reply.fail("BSC30022", "不能使用自己的邀请码");
                }
                if (me.realName == null || me.realName.isEmpty()) {
                    return Reply.fail("BSC30023", "请先完成实名认证，再领取红包", "10002");
                }
                if (me.inviterUserId != null) {
                    return Reply.fail("BSC30024", "您已领取过邀请红包");
                }
                me.inviterUserId = inviter.userId;
            }
            ApiState.Prize prize = state.addPrize(me.userId, INVITE_PRIZE_TYPE, "邀请红包", INVITE_PRIZE_VALUE, 0,
                    Double.MAX_VALUE, INVITE_PRIZE_DAYS * 24L * 60 * 60 * 1000);
            JSONObject data = new JSONObject(true);
            data.put("PrizeId", prize.prizeId);
            data.put("PrizeValue", prize.prizeValue);
            return Reply.okMessage(data, "恭喜您获得" + (int) INVITE_PRIZE_VALUE + "元邀请红包，已放入您的红包账户");
        });

        // 8029 查看红包 (LookRedPkgMdl)
        server.route("url_look_redpackage", Style.LEGACY, Auth.REQUIRED, call -> {
            ApiState.RedPacket packet = state.redPacket(call.integer("RedBagId", 0));
            if (packet == null) {
                return Reply.fail("BSC30014", "红包不存在");
            }
            return Reply.ok(lookJson(state, packet, call.user().userId));
        });

        // 8030 抢红包: a p2p packet only by its receiver; the share goes to the balance
        server.route("url_grab_redpackage", Style.LEGACY, Auth.REQUIRED, call -> {
            ApiState.User me = call.user();
            ApiState.RedPacket packet = state.redPacket(call.integer("RedBagId", 0));
            if (packet == null) {
                return Reply.fail("BSC30014", "红包不存在");
            }
            synchronized (state) {
                if (packet.type == 1 ? !packet.toId.equals(me.userId) : packet.senderId.equals(me.userId)) {
                    return Reply.fail("BSC30015", "不能领取该红包");
                }
                if (!packet.grabbed.containsKey(me.userId) && packet.grabbed.size() < packet.number) {
                    double left = packet.amount - sum(packet);
                    int leftCount = packet.number - packet.grabbed.size();
                    double share = leftCount == 1 ? left
                            : packet.type == 2 ? Math.max(0.01, Math.floor(left / leftCount * 2 * Math.random() * 100) / 100)
                            : Math.floor(packet.amount / packet.number * 100) / 100;
                    share = Math.min(share, left - 0.01 * (leftCount - 1));
                    share = Math.round(share * 100) / 100.0;
                    packet.grabbed.put(me.userId, share);
                    packet.grabbedAt.put(me.userId, state.now());
                    me.balanceAmount += share;
                }
            }
            return Reply.ok(lookJson(state, packet, me.userId));
        });
}

    private static final double DAILY_LIMIT = 2000;
    /** The invite red packet: a prize of the red-packet type (1), valid for 30 days. */
    static final int INVITE_PRIZE_TYPE = 1;
    static final double INVITE_PRIZE_VALUE = 10;
    static final int INVITE_PRIZE_DAYS = 30;

    private static double sentToday(ApiState state, String userId) {
        long dayStart = state.now() - state.now() % (24L * 60 * 60 * 1000);
        double total = 0;
        for (ApiState.RedPacket packet : state.redPackets()) {
            if (packet.senderId.equals(userId) && packet.sendTime >= dayStart) {
                total += packet.amount;
            }
        }
        return total;
    }

    private static double sum(ApiState.RedPacket packet) {
        double total = 0;
        for (double share : packet.grabbed.values()) {
            total += share;
        }
        return total;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** IMRedPkgMdl, as seen by the viewer. */
    private static JSONObject packetJson(ApiState state, ApiState.RedPacket packet, String viewerId) {
        ApiState.User sender = state.user(packet.senderId);
        JSONObject json = new JSONObject(true);
        synchronized (state) {
            boolean own = packet.senderId.equals(viewerId);
            int state0;
            if (packet.grabbed.containsKey(viewerId)) {
                state0 = 1;
            } else if (packet.grabbed.size() >= packet.number) {
                state0 = 2;
            } else if (packet.type == 1 ? !packet.toId.equals(viewerId) : own) {
                state0 = 4;
            } else {
                state0 = 0;
            }
            json.put("RedBagId", packet.id);
            json.put("Type", packet.type);
            json.put("Amount", packet.amount);
            json.put("Number", packet.number);
            json.put("ReceivedNumber", packet.grabbed.size());
            Double mine = packet.grabbed.get(viewerId);
            json.put("ReceivedAmount", mine == null ? 0 : mine);
            json.put("ReceivedTotalAmount", sum(packet));
            Long at = packet.grabbedAt.get(viewerId);
            json.put("ReceivedTime", at == null ? "" : time(at));
            json.put("SendTime", time(packet.sendTime));
            json.put("FinishTime", "");
            json.put("HeadImg", sender == null ? "" : sender.headImage);
            json.put("NickName", sender == null ? "" : sender.nickName);
            json.put("Desc", packet.desc);
            json.put("IsOwn", own);
            json.put("IfExpired", false);
            json.put("State", state0);
        }
        return json;
    }

    /** LookRedPkgMdl: the packet and who received how much. */
    private static JSONObject lookJson(ApiState state, ApiState.RedPacket packet, String viewerId) {
        JSONObject json = new JSONObject(true);
        json.put("RedBagInfo", packetJson(state, packet, viewerId));
        JSONArray received = new JSONArray();
        synchronized (state) {
            for (java.util.Map.Entry<String, Double> entry : packet.grabbed.entrySet()) {
                ApiState.User user = state.user(entry.getKey());
                JSONObject item = new JSONObject(true);
                item.put("NickName", user == null ? "" : user.nickName);
                item.put("HeadImg", user == null ? "" : user.headImage);
                item.put("ReceivedAmount", entry.getValue());
                item.put("ReceivedTime", time(packet.grabbedAt.get(entry.getKey())));
                received.add(item);
            }
        }
        json.put("ReceivedList", received);
        return json;
    }

    /** Yuan without trailing zeros: 10000, 3333.34. */
    private static String money(double amount) {
        return java.math.BigDecimal.valueOf(Math.round(amount * 100) / 100.0).stripTrailingZeros().toPlainString();
    }
}
