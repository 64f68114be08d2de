package replacement.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import replacement.common.HttpBodies;
import replacement.common.ResourceStrings;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The IM-HTTP calls of the app (ApiRequest to ServerConfig.getImUrl / getImUrlPlain + an im_* or
 * friend/nearby resource, and ImFileUploadUtil to url_im_upl_file), routed by resource name from
 * src/main/res/values. The caller is the IM user of the "imid" cookie, checked with its
 * "im_token" cookie. Replies are ResponseAnalyzer's {"code":0,"msg":..,"data":..} (paged data
 * with is_first_page/is_last_page/list), the upload's {"respCode":"0000","data":{..}}.
 */
final class ImHttp {

    private static final String[] PREFIXES = {"im", "civet"};
    private static final String FILES = "files";
    private static final String POINTING_UPLOAD = "pointing/upload";
    private static final int CODE_FAIL = 1;
    private static final int CODE_LOGIN = 2;

    interface Route {
        Object handle(Call call) throws Exception;
    }

    /** A refused call: code and text. */
    static final class Refused extends Exception {
        final int code;

        Refused(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    /** Paged data for ResponseAnalyzer. */
    static final class Page {
        final List<?> list;
        final int index;
        final int size;
        final int total;

        Page(List<?> all, int index, int size) {
            this.size = size <= 0 ? 20 : size;
            this.index = Math.max(index, 1);
            this.total = all.size();
            int from = Math.min(all.size(), (this.index - 1) * this.size);
            this.list = new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + this.size)));
        }
    }

    static final class Call {
        final String name;
        final JSONObject params;
        final Map<String, String> cookies;
        final String host;
        ImState.User user;

        Call(String name, JSONObject params, Map<String, String> cookies, String host) {
            this.name = name;
            this.params = params;
            this.cookies = cookies;
            this.host = host;
        }
    }

    private final ImServer server;
    private final ImState state;
    private final ResourceStrings resources;
    private final Map<String, String> namesByPath = new LinkedHashMap<String, String>();
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    private final Map<String, Boolean> needsUser = new LinkedHashMap<String, Boolean>();
    private long nextFile = 1;

    ImHttp(ImServer server, ImState state, ResourceStrings resources) {
        this.server = server;
        this.state = state;
        this.resources = resources;
        register();
    }

    private void route(String name, boolean user, Route route) {
        String path = resources.get(name);
        if (path == null) {
            server.log("no string resource " + name + ", route not served");
            return;
        }
        namesByPath.put(normalize(path), name);
        routes.put(name, route);
        needsUser.put(name, user);
    }

    int routeCount() {
        return routes.size();
    }

    List<String> routeNames() {
        return new ArrayList<String>(routes.keySet());
    }

    static String normalize(String path) {
        String value = path;
        int scheme = value.indexOf("://");
        if (scheme >= 0) {
            int slash = value.indexOf('/', scheme + 3);
            value = slash < 0 ? "" : value.substring(slash);
        }
        int query = value.indexOf('?');
        if (query >= 0) {
            value = value.substring(0, query);
        }
        StringBuilder builder = new StringBuilder();
        for (String segment : value.split("/")) {
            if (!segment.isEmpty()) {
                if (builder.length() > 0) {
                    builder.append('/');
                }
                builder.append(segment);
            }
        }
        return builder.toString();
    }

    private static String local(String key) {
        for (String prefix : PREFIXES) {
            if (key.startsWith(prefix + "/")) {
                return key.substring(prefix.length() + 1);
            }
        }
        return key;
    }

    private String routeName(String requestPath) {
        String key = normalize(requestPath);
        String name = namesByPath.get(key);
        return name != null ? name : namesByPath.get(local(key));
    }

    void serve(HttpExchange exchange) throws IOException {
        try {
            if (!handle(exchange)) {
                String path = exchange.getRequestURI().getPath();
                server.log(exchange.getRequestMethod() + " " + path + " -> 404");
                send(exchange, 404, "text/plain; charset=utf-8", ("not served: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    boolean handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String key = local(normalize(path));
        if (key.startsWith(FILES + "/")) {
            byte[] data = state.file(key.substring(FILES.length() + 1));
            if (data == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, contentType(key), data);
            }
            return true;
        }
        if (POINTING_UPLOAD.equals(key)) {
            // the app's behaviour batches (ServerConfig.getCollectUrl() + pointing/upload)
            String batch = new String(HttpBodies.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (!batch.startsWith("{")) {
                send(exchange, 400, "text/plain", new byte[0]);
                return true;
            }
            state.pointingUploads.add(JSON.parseObject(batch));
            send(exchange, 200, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        String name = routeName(path);
        if (name == null) {
            return false;
        }
        byte[] raw = HttpBodies.readAll(exchange.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8).trim();
        JSONObject params = new JSONObject();
        if (body.startsWith("{")) {
            params = JSON.parseObject(body);
        } else if (!body.isEmpty()) {
            params.putAll(HttpBodies.parseForm(body, false));
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (Map.Entry<String, String> entry : HttpBodies.parseForm(query, true).entrySet()) {
                if (!params.containsKey(entry.getKey())) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        Call call = new Call(name, params, cookies(exchange.getRequestHeaders().getFirst("Cookie")), host);
        String text;
        try {
            if (needsUser.get(name)) {
                call.user = caller(call);
            }
            Object data = routes.get(name).handle(call);
            text = render(name, 0, null, data);
            server.log(exchange.getRequestMethod() + " " + name + (call.user != null ? " user " + call.user.imid : "") + " -> ok");
        } catch (Refused refused) {
            text = render(name, refused.code, refused.getMessage(), null);
            server.log(exchange.getRequestMethod() + " " + name + " -> " + refused.code + " " + refused.getMessage());
        } catch (Exception e) {
            server.log(name + " failed: " + e);
            e.printStackTrace(System.out);
            text = render(name, CODE_FAIL, "系统繁忙，请稍后再试", null);
        }
        send(exchange, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    private static Map<String, String> cookies(String header) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (header != null) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return map;
    }

    private ImState.User caller(Call call) throws Refused {
        String imid = call.cookies.get("imid");
        String token = call.cookies.get("im_token");
        ImState.User user = null;
        try {
            user = imid == null ? null : state.user(Integer.parseInt(imid));
        } catch (NumberFormatException e) {
            // refused below
        }
        if (user == null || token == null || !state.tokenValid(user, token)) {
            throw new Refused(CODE_LOGIN, "登录已失效，请重新登录");
        }
        return user;
    }

    private String render(String name, int code, String msg, Object data) {
        JSONObject envelope = new JSONObject(true);
        if ("url_im_upl_file".equals(name)) {
            envelope.put("respCode", code == 0 ? "0000" : String.valueOf(code));
            envelope.put("message", msg == null ? "成功" : msg);
            if (data != null) {
                envelope.put("data", data);
            }
            return HttpBodies.toAsciiJson(envelope);
        }
        envelope.put("code", code);
        envelope.put("msg", msg == null ? "成功" : msg);
        if (data instanceof Page) {
            Page page = (Page) data;
            JSONObject paged = new JSONObject(true);
            paged.put("is_first_page", page.index == 1 ? 1 : 0);
            paged.put("is_last_page", page.index * page.size >= page.total ? 1 : 0);
            paged.put("page_size", page.size);
            paged.put("page_index", page.index);
            paged.put("row_count", page.total);
            paged.put("list", page.list);
            envelope.put("data", paged);
        } else if (data != null) {
            envelope.put("data", data);
        }
        return HttpBodies.toAsciiJson(envelope);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ---- routes ----

    private ImState.User target(Call call) throws Refused {
        ImState.User user = null;
        String guid = call.params.getString("guid");
        if (guid != null && !guid.isEmpty()) {
            user = state.userOfGuid(guid);
            if (state.api != null && state.api.user(guid) == null) {
                user = null;
            }
        } else if (call.params.containsKey("obj_imid") || call.params.containsKey("imid")) {
            Integer imid = call.params.containsKey("obj_imid") ? call.params.getInteger("obj_imid") : call.params.getInteger("imid");
            user = imid == null ? null : state.user(imid);
        } else if (call.params.containsKey("friend_imid")) {
            user = state.user(call.params.getIntValue("friend_imid"));
        }
        if (user == null) {
            throw new Refused(CODE_FAIL, "用户不存在");
        }
        return user;
    }

    private static void check(String refusal) throws Refused {
        if (refusal != null) {
            throw new Refused(CODE_FAIL, refusal);
        }
    }

    /** NewUserDetailInfo / UserDetailInfo fields, plus userBaseInfo {userId, nickName}. */
    private JSONObject detail(ImState.User me, ImState.User user) {
        JSONObject json = new JSONObject(true);
        json.put("imId", user.imid);
        json.put("userId", user.imid);
        json.put("businessId", user.guid);
        json.put("nickName", user.nickName);
        String remark = me == null ? null : me.remarks.get(user.imid);
        json.put("markName", remark == null ? "" : remark);
        json.put("avatar", user.avatar);
        json.put("gender", user.gender);
        json.put("identity", 0);
        json.put("borrower", 0);
        json.put("guarantee", 0);
        json.put("introduction", user.introduction);
        json.put("isMicroCompany", 0);
        json.put("isContactFriends", me != null && (me.relationTo(user.imid) & ImState.REL_ABOOK) != 0 ? 1 : 0);
        json.put("isBlack", me != null && (me.relationTo(user.imid) & ImState.REL_BLACKLIST) != 0 ? 1 : 0);
        json.put("attentionState", state.attentionState(me, user));
        if (me != null && me.hasLocation && user.hasLocation) {
            json.put("distance", Math.round(distance(me.latitude, me.longitude, user.latitude, user.longitude)));
        }
        JSONObject base = new JSONObject(true);
        base.put("userId", user.imid);
        base.put("nickName", user.nickName);
        base.put("avatar", user.avatar);
        json.put("userBaseInfo", base);
        return json;
    }

    /** AttentionInfo fields. */
    private JSONObject attentionInfo(ImState.User me, ImState.User user) {
        JSONObject json = new JSONObject(true);
        json.put("objUserId", user.imid);
        json.put("nickName", user.nickName);
        json.put("avatar", user.avatar);
        json.put("gender", user.gender);
        json.put("identity", 0);
        json.put("borrower", 0);
        json.put("underwriter", 0);
        json.put("isMicroCompany", 0);
        json.put("attentionStatus", state.attentionState(me, user));
        return json;
    }

    private JSONObject groupJson(ImState.Group group, ImState.User me) {
        JSONObject json = new JSONObject(true);
        json.put("group_id", group.groupId);
        json.put("group_name", group.name);
        json.put("group_avatar", group.avatar);
        json.put("group_loc", group.location);
        json.put("group_intro", group.intro);
        json.put("group_member_num", group.members.size());
        if (me != null && me.hasLocation && group.hasLocation) {
            json.put("distance", String.valueOf(Math.round(distance(me.latitude, me.longitude, group.latitude, group.longitude))));
        }
        return json;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private void register() {
        ImCommands commands = server.commands;
        registerCircle();

        route("im_login_config", false, call -> {
            String guid = call.params.getString("guid");
            String token = call.params.getString("business_token");
            if (guid == null || guid.isEmpty() || token == null || token.isEmpty()) {
                throw new Refused(CODE_FAIL, "参数错误");
            }
            if (state.api != null && state.api.user(guid) == null) {
                throw new Refused(CODE_LOGIN, "用户不存在");
            }
            ImState.User user = state.userOfGuid(guid);
            if (state.api != null) {
                if (!state.tokenValid(user, token)) {
                    throw new Refused(CODE_LOGIN, "登录已失效，请重新登录");
                }
            } else {
                synchronized (state) {
                    user.token = token;
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("imid", user.imid);
            data.put("account", user.guid);
            data.put("ip", "127.0.0.1");
            data.put("port", server.port());
            data.put("public_key", server.publicKey());
            return data;
        });

        route("url_im_upl_file", false, call -> {
            String file = call.params.getString("file");
            if (file == null || file.isEmpty()) {
                throw new Refused(CODE_FAIL, "文件为空");
            }
            byte[] data;
            try {
                data = Base64.getMimeDecoder().decode(file);
            } catch (IllegalArgumentException e) {
                throw new Refused(CODE_FAIL, "文件格式错误");
            }
            String ext = isPng(data) ? ".png" : isJpeg(data) ? ".jpg" : ".dat";
            String name;
            synchronized (this) {
                name = "f" + (nextFile++) + "_" + Long.toHexString(state.now());
            }
            state.putFile(name + ext, data);
            String base = "http://" + call.host + "/im/" + FILES + "/";
            JSONObject result = new JSONObject(true);
            result.put("fileUrl", base + name + ext);
            String small = base + name + ext;
            byte[] thumb = ext.equals(".dat") ? null : thumbnail(data);
            if (thumb != null) {
                state.putFile(name + "_s.jpg", thumb);
                small = base + name + "_s.jpg";
            }
            result.put("smallImageUrl", small);
            return result;
        });

        route("im_userinfo_detail", true, call -> detail(call.user, target(call)));
        route("im_userinfo_basic", true, call -> detail(call.user, target(call)));

        route("im_userinfo_by_mobile", true, call -> {
            JSONArray mobiles = call.params.getJSONArray("mobile_list");
            JSONArray list = new JSONArray();
            if (mobiles != null) {
                for (int i = 0; i < mobiles.size(); i++) {
                    String mobile = mobiles.getString(i);
                    ImState.User user = state.userByMobile(mobile);
                    JSONObject item = user == null ? new JSONObject(true) : detail(call.user, user);
                    item.put("mobile", mobile);
                    item.put("telephone", mobile);
                    if (user == null) {
                        item.put("attentionState", -1);
                    }
                    list.add(item);
                }
            }
            return list;
        });

        route("im_search_user", true, call -> {
            String value = call.params.getString("qry_value");
            value = value == null ? "" : value.trim();
            JSONArray users = new JSONArray();
            JSONArray groups = new JSONArray();
            if (!value.isEmpty()) {
                for (ImState.User user : state.users()) {
                    if (value.equals(user.mobile) || value.equals(String.valueOf(user.imid)) || value.equals(user.nickName)) {
                        users.add(detail(call.user, user));
                    }
                }
                for (ImState.Group group : state.groups()) {
                    if (value.equals(String.valueOf(group.groupId)) || group.name.contains(value)) {
                        groups.add(groupJson(group, call.user));
                    }
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("user", users);
            data.put("group", groups);
            return data;
        });

        route("add_friend", true, call -> {
            check(commands.requestFriend(call.user, target(call), call.params.getString("friend_request")));
            return "";
        });
        route("accept_friend", true, call -> {
            check(commands.answerFriend(call.user, target(call), call.params.getIntValue("friend_accept") == 1,
                    call.params.getString("friend_reply")));
            return "";
        });
        route("remove_friend", true, call -> {
            check(commands.removeFriend(call.user, target(call)));
            return "";
        });

        route("im_my_attention", true, call -> {
            List<Integer> ids = call.params.getIntValue("type") == 2
                    ? state.followersOf(call.user.imid) : new ArrayList<Integer>(call.user.follows);
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (Integer id : ids) {
                ImState.User user = state.user(id);
                if (user != null) {
                    list.add(attentionInfo(call.user, user));
                }
            }
            return new Page(list, call.params.getIntValue("page_index"), call.params.getIntValue("page_size"));
        });
        route("im_attention_user", true, call -> {
            if (!commands.follow(call.user, target(call))) {
                throw new Refused(CODE_FAIL, "不能关注自己");
            }
            return "";
        });
        route("im_remove_attention", true, call -> {
            commands.unfollow(call.user, target(call));
            return "";
        });
        // 8003 分配钱小二 (Qx2Info {userId}): the earlier agent when asked for, else one of the 钱小二 accounts
        route("im_get_qx2info", true, call -> {
            ImState.User agent = commands.agentFor(call.user, ImState.SERVICE_QX2, call.params.getIntValue("customer_service_id"));
            if (agent == null) {
                throw new Refused(CODE_FAIL, "暂无钱小二服务");
            }
            JSONObject data = new JSONObject(true);
            data.put("userId", agent.imid);
            return data;
        });
        // 8021: the attention state as a number (CircleInformationActivity: 1 or 3 = followed)
        route("im_attention_relation", true, call -> state.attentionState(call.user, target(call)));
        route("im_get_blacklist", true, call -> {
            JSONArray list = new JSONArray();
            for (Integer id : state.withBit(call.user, ImState.REL_BLACKLIST)) {
                ImState.User user = state.user(id);
                if (user != null) {
                    JSONObject item = new JSONObject(true);
                    item.put("objUserId", user.imid);
                    item.put("nickName", user.nickName);
                    item.put("avatar", user.avatar);
                    item.put("gender", user.gender);
                    list.add(item);
                }
            }
            return list;
        });
        route("im_complain_user", true, call -> {
            state.addComplaint(call.user.imid, call.params.toJSONString());
            return "";
        });

        route("upload_location", true, call -> {
            double longitude = call.params.getDoubleValue("longitude");
            double latitude = call.params.getDoubleValue("latitude");
            int groupId = call.params.getIntValue("group_id");
            synchronized (state) {
                if (groupId != 0) {
                    ImState.Group group = state.group(groupId);
                    if (group == null || group.ownerId != call.user.imid) {
                        throw new Refused(CODE_FAIL, "只有群主可以设置群位置");
                    }
                    group.longitude = longitude;
                    group.latitude = latitude;
                    group.hasLocation = true;
                } else {
                    call.user.longitude = longitude;
                    call.user.latitude = latitude;
                    call.user.hasLocation = true;
                }
            }
            return "";
        });
        route("nearby_people", true, call -> {
            ImState.User me = call.user;
            applyLocation(call);
            List<ImState.User> near = new ArrayList<ImState.User>();
            for (ImState.User user : state.users()) {
                if (user.imid != me.imid && user.hasLocation) {
                    near.add(user);
                }
            }
            near.sort((a, b) -> Double.compare(distance(me.latitude, me.longitude, a.latitude, a.longitude),
                    distance(me.latitude, me.longitude, b.latitude, b.longitude)));
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (ImState.User user : near) {
                JSONObject item = detail(me, user);
                item.put("distance", String.valueOf(Math.round(distance(me.latitude, me.longitude, user.latitude, user.longitude))));
                list.add(item);
            }
            return new Page(list, call.params.getIntValue("page_index"), call.params.getIntValue("page_size"));
        });
        route("nearby_group", true, call -> {
            ImState.User me = call.user;
            applyLocation(call);
            List<ImState.Group> near = new ArrayList<ImState.Group>();
            for (ImState.Group group : state.groups()) {
                if (group.hasLocation) {
                    near.add(group);
                }
            }
            near.sort((a, b) -> Double.compare(distance(me.latitude, me.longitude, a.latitude, a.longitude),
                    distance(me.latitude, me.longitude, b.latitude, b.longitude)));
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (ImState.Group group : near) {
                list.add(groupJson(group, me));
            }
            return new Page(list, call.params.getIntValue("page_index"), call.params.getIntValue("page_size"));
        });
    }

    // ---- circle (你我圈): replies read by im.model.circle.new30.Blog / Comment / ThumbUp and CircleHeaderInfo ----

    private static final int CODE_NOT_FOUND = 400;
    private static final int CODE_NOT_FRIENDS = 22001;

    private JSONObject blogJson(ImState.User me, ImState.Blog blog) {
        ImState.User author = state.user(blog.authorImid);
        JSONObject json = new JSONObject(true);
        json.put("msgid", blog.msgId);
        json.put("imid", blog.authorImid);
        json.put("nickname", author == null ? "" : author.nickName);
        json.put("avatar", author == null ? "" : author.avatar);
        json.put("msg_type", blog.msgType);
        json.put("msg_content", blog.content);
        if (blog.targetUser != null) {
            json.put("target_user", blog.targetUser);
        }
        json.put("create_time", blog.createTime);
        json.put("status", blog.status);
        json.put("is_member", state.serviceNo(blog.authorImid) != null ? 1 : 0);
        json.put("is_thumb_up", blog.thumbUps.containsKey(me.imid) ? 1 : 0);
        JSONArray comments = new JSONArray();
        for (ImState.BlogComment comment : blog.comments) {
            if (comment.status != ImState.BLOG_DELETED) {
                comments.add(commentJson(comment));
            }
        }
        json.put("comment", comments);
        JSONArray thumbUps = new JSONArray();
        for (Map.Entry<Integer, Long> entry : blog.thumbUps.entrySet()) {
            ImState.User user = state.user(entry.getKey());
            JSONObject item = new JSONObject(true);
            item.put("msgid", entry.getValue());
            item.put("imid", entry.getKey());
            item.put("nickname", user == null ? "" : user.nickName);
            thumbUps.add(item);
        }
        json.put("thumb_up", thumbUps);
        json.put("comment_num", comments.size());
        json.put("thumb_up_num", thumbUps.size());
        return json;
    }

    private JSONObject commentJson(ImState.BlogComment comment) {
        ImState.User user = state.user(comment.imid);
        ImState.User parent = comment.pImid == 0 ? null : state.user(comment.pImid);
        JSONObject json = new JSONObject(true);
        json.put("msgid", comment.msgId);
        json.put("content", comment.content);
        json.put("nickname", user == null ? "" : user.nickName);
        json.put("imid", comment.imid);
        json.put("pmsgid", comment.pMsgId);
        json.put("pnickname", parent == null ? "" : parent.nickName);
        json.put("pimid", comment.pImid);
        json.put("status", comment.status);
        return json;
    }

    /** The blog named by blog_msgid (or msgid), which the caller may see. */
    private ImState.Blog visibleBlog(Call call, String key) throws Refused {
        ImState.Blog blog = state.blog(call.params.getLongValue(key));
        if (blog == null || !state.canSee(call.user, blog)) {
            throw new Refused(CODE_NOT_FOUND, "");
        }
        return blog;
    }

    private JSONArray blogArray(ImState.User me, List<ImState.Blog> blogs) {
        JSONArray array = new JSONArray();
        synchronized (state) {
            for (ImState.Blog blog : blogs) {
                array.add(blogJson(me, blog));
            }
        }
        return array;
    }

    private void registerCircle() {
        route("im_circle_write_blog", true, call -> {
            JSONObject content = call.params.getJSONObject("msg_content");
            boolean empty = content == null || ((content.getString("custom_data") == null || content.getString("custom_data").trim().isEmpty())
                    && (content.getJSONArray("url") == null || content.getJSONArray("url").isEmpty()));
            if (empty) {
                throw new Refused(CODE_FAIL, "说说内容不能为空");
            }
            ImState.Blog blog = state.addBlog(call.user.imid, call.params.getIntValue("msg_type"), content,
                    call.params.getJSONObject("target_user"), call.params.getIntValue("msg_status"));
            JSONObject data = new JSONObject(true);
            data.put("msgid", blog.msgId);
            return data;
        });
        route("im_circle_get_new_blog", true, call -> blogArray(call.user,
                state.blogsFor(call.user, 0, call.params.getLongValue("last_blog_msgid"), call.params.getIntValue("blog_num"))));
        route("im_circle_search_message_userId", true, call -> {
            int author = call.params.getIntValue("blog_author_imid");
            if (state.user(author) == null) {
                throw new Refused(CODE_FAIL, "用户不存在");
            }
            List<ImState.Blog> blogs = state.blogsFor(call.user, author, call.params.getLongValue("last_blog_msgid"),
                    call.params.getIntValue("blog_num"));
            if (call.params.containsKey("msg_type")) {
                int type = call.params.getIntValue("msg_type");
                blogs.removeIf(blog -> blog.msgType != type);
            }
            return blogArray(call.user, blogs);
        });
        route("im_circle_search_message_msgId", true, call -> {
            JSONArray ids = call.params.getJSONArray("blog_msgid");
            List<ImState.Blog> blogs = new ArrayList<ImState.Blog>();
            if (ids != null) {
                for (int i = 0; i < ids.size(); i++) {
                    ImState.Blog blog = state.blog(ids.getLongValue(i));
                    if (blog != null && (blog.visibility == 0 || state.canSee(call.user, blog))) {
                        blogs.add(blog);
                    }
                }
            }
            return blogArray(call.user, blogs);
        });
        route("im_circle_get_comment_list", true, call -> {
            ImState.Blog blog = visibleBlog(call, "blog_msgid");
            long last = call.params.getLongValue("last_comment_msgid");
            int num = Math.max(1, call.params.containsKey("comment_num") ? call.params.getIntValue("comment_num") : 20);
            JSONArray list = new JSONArray();
            synchronized (state) {
                for (ImState.BlogComment comment : blog.comments) {
                    if (comment.status != ImState.BLOG_DELETED && comment.msgId > last && list.size() < num) {
                        list.add(commentJson(comment));
                    }
                }
            }
            return list;
        });
        route("im_circle_add_parise", true, call -> {
            ImState.Blog blog = visibleBlog(call, "blog_msgid");
            long msgId;
            synchronized (state) {
                if (call.params.getIntValue("msg_status") == ImState.BLOG_DELETED) {
                    Long removed = blog.thumbUps.remove(call.user.imid);
                    msgId = removed == null ? 0 : removed;
                } else {
                    Long given = blog.thumbUps.get(call.user.imid);
                    msgId = given != null ? given : state.nextMsgId();
                    blog.thumbUps.put(call.user.imid, msgId);
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("msgid", msgId);
            return data;
        });
        route("im_circle_add_comment", true, call -> {
            ImState.Blog blog = visibleBlog(call, "blog_msgid");
            if (blog.authorImid != call.user.imid && !call.user.isFriend(blog.authorImid)) {
                throw new Refused(CODE_NOT_FRIENDS, "");
            }
            JSONObject content = call.params.getJSONObject("msg_content");
            String text = content == null ? null : content.getString("custom_data");
            if (text == null || text.trim().isEmpty()) {
                throw new Refused(CODE_FAIL, "评论内容不能为空");
            }
            ImState.BlogComment comment = new ImState.BlogComment();
            comment.msgId = state.nextMsgId();
            comment.imid = call.user.imid;
            comment.content = text;
            comment.pMsgId = call.params.getLongValue("pmsgid");
            comment.pImid = call.params.getIntValue("pimid");
            if (comment.pMsgId == blog.msgId) {
                // a comment on the blog itself has no parent comment
                comment.pMsgId = 0;
                comment.pImid = 0;
            }
            synchronized (state) {
                blog.comments.add(comment);
            }
            JSONObject data = new JSONObject(true);
            data.put("msgid", comment.msgId);
            return data;
        });
        route("im_circle_delete_comment", true, call -> {
            ImState.Blog blog = visibleBlog(call, "blog_msgid");
            long msgId = call.params.getLongValue("msgid");
            synchronized (state) {
                for (ImState.BlogComment comment : blog.comments) {
                    if (comment.msgId == msgId && comment.status != ImState.BLOG_DELETED) {
                        if (comment.imid != call.user.imid && blog.authorImid != call.user.imid) {
                            throw new Refused(CODE_FAIL, "只能删除自己的评论");
                        }
                        comment.status = ImState.BLOG_DELETED;
                        return "";
                    }
                }
            }
            throw new Refused(CODE_NOT_FOUND, "");
        });
        route("im_circle_delete_message", true, call -> {
            ImState.Blog blog = visibleBlog(call, "msgid");
            if (blog.authorImid != call.user.imid) {
                throw new Refused(CODE_FAIL, "只能删除自己的说说");
            }
            synchronized (state) {
                blog.status = ImState.BLOG_DELETED;
            }
            return "";
        });
        route("im_circle_home_page", true, call -> {
            ImState.User user = state.user(call.params.getIntValue("imid"));
            if (user == null) {
                throw new Refused(CODE_FAIL, "用户不存在");
            }
            JSONObject data = new JSONObject(true);
            data.put("imid", user.imid);
            data.put("nickname", user.nickName);
            data.put("avatar", user.avatar);
            data.put("signature", user.introduction);
            data.put("bg_image", state.circleCover(user.imid));
            return data;
        });
        // ServiceNoMdl: a service account's profile and the images of its public posts
        route("service_no_info", true, call -> {
            ImState.User user = state.user(call.params.getIntValue("userId"));
            ImState.ServiceNo profile = user == null ? null : state.serviceNo(user.imid);
            if (profile == null) {
                throw new Refused(CODE_FAIL, "该用户不是公众号");
            }
            JSONArray history = new JSONArray();
            for (ImState.Blog blog : state.blogsFor(call.user, user.imid, 0, 50)) {
                JSONArray urls = blog.content.getJSONArray("url");
                if (blog.visibility == 0 && urls != null) {
                    history.addAll(urls);
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("name", profile.name);
            data.put("avatar", user.avatar);
            data.put("address", profile.address);
            data.put("auth_info", profile.authInfo);
            data.put("company_intro", profile.companyIntro);
            data.put("history_urls", history);
            return data;
        });
        route("im_circle_upload_background", true, call -> {
            String url = call.params.getString("bg_image");
            if (url == null || url.trim().isEmpty()) {
                throw new Refused(CODE_FAIL, "封面图片不能为空");
            }
            state.setCircleCover(call.user.imid, url);
            return "";
        });
    }

    private void applyLocation(Call call) {
        if (call.params.containsKey("latitude") && call.params.containsKey("longitude")) {
            synchronized (state) {
                call.user.latitude = call.params.getDoubleValue("latitude");
                call.user.longitude = call.params.getDoubleValue("longitude");
                call.user.hasLocation = true;
            }
        }
    }

    private static boolean isPng(byte[] data) {
        return data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
    }

    private static boolean isJpeg(byte[] data) {
        return data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
    }

    /** A JPEG at most 200 px wide or high, or null when the image can't be read. */
    private static byte[] thumbnail(byte[] data) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null) {
                return null;
            }
            double scale = Math.min(1.0, 200.0 / Math.max(image.getWidth(), image.getHeight()));
            int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
            int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
            BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = small.createGraphics();
            g.drawImage(image, 0, 0, width, height, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
