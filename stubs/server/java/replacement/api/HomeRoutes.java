package replacement.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

/**
 * The calls of controller_cg.HomeController: platform figures, business copy, banners, launch
 * image, activity list, notices and the sign-in reminder, all from ApiState.
 */
public final class HomeRoutes {

    private HomeRoutes() {
    }

    /** The content a fresh server starts with; tests change it through ApiServer.state(). */
    static void seed(ApiState state) {
        state.addNotice("平台服务升级公告", "平台将于本周日凌晨进行系统升级，期间部分功能暂停使用。", false);
        state.addNotice("关于防范电信诈骗的提示", "平台工作人员不会以任何理由索要您的密码和验证码。", true);
        state.setBusinessCopy("极速借款", "最快当天到账");
        state.setRegisteredUsersBase(1285000);
        state.setTradeAmountBase(3568000000.0);
        state.putFile("banner_1.png", solidPng(0xFF3F7FD8));
        state.putFile("banner_2.png", solidPng(0xFFE8833A));
        state.addBanner("新手专享", "banner_1.png", "/h5/help/novice.html");
        state.addBanner("安全保障", "banner_2.png", "/h5/insurance.html");
    }

    /** A plain one-colour banner picture (720x300). */
    public static byte[] solidPng(int argb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(720, 300,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 720; x++) {
                image.setRGB(x, y, argb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static void register(ApiServer server) {
        ApiState state = server.state();

        // 18009 首页平台统计 (PlatformInfoBean)
        server.route("url_set_homePageInfo", Style.CG, Auth.NONE, call -> {
            JSONObject data = new JSONObject(true);
            data.put("cumulativeTradeAmount", state.cumulativeTradeAmount());
            data.put("newNoticeId", state.newestNoticeId());
            data.put("registerUserCount", (double) state.registeredUserCount());
            return Reply.ok(data);
        });

        // 18011 首页配置文案 (IndexCopyBean)
        server.route("url_homePage_business_config", Style.CG, Auth.NONE, call -> {
            JSONObject data = new JSONObject(true);
            data.put("borrowTitle", state.borrowTitle());
            data.put("borrowDesc", state.borrowDesc());
            return Reply.ok(data);
        });

        // 18004 首页 banner (HomeItemAndBannerInfoBean; the app caches it whole)
        server.route("url_get_homepage_banner", Style.CG, Auth.NONE, call -> {
            // Each banner is an ActiveBean (MyImgScroll shows activitImgUrl, opens activityLinkUrl);
            // an image name without a scheme is a file this server holds, a link without one a page it serves.
            JSONArray list = new JSONArray();
            int id = 0;
            for (ApiState.Banner banner : state.banners()) {
                JSONObject item = new JSONObject(true);
                item.put("activityId", ++id);
                item.put("title", banner.title);
                item.put("activitImgUrl", banner.imageUrl.contains("://") ? banner.imageUrl
                        : call.origin() + "/civet/files/" + banner.imageUrl);
                item.put("activityLinkUrl", banner.linkUrl.contains("://") ? banner.linkUrl : call.origin() + banner.linkUrl);
                list.add(item);
            }
            JSONObject data = new JSONObject(true);
            data.put("bannerList", list);
            return Reply.ok(data);
        });

        // 18001 启动页/首页弹出图片 (ActiveBean); no data while none is set
        server.route("url_get_frist_page_img", Style.CG, Auth.NONE, call -> {
            ApiState.LaunchImage image = state.launchImage();
            if (image == null) {
                return Reply.ok();
            }
            return Reply.ok(activeBean(image));
        });

        // 18002 活动列表: the launch image is the one activity this server holds
        server.route("url_activityList", Style.CG, Auth.NONE, call -> {
            int pageNumber = Math.max(1, call.integer("pageNumber", 1));
            int pageSize = Math.max(1, call.integer("pageSize", 10));
            JSONArray all = new JSONArray();
            ApiState.LaunchImage image = state.launchImage();
            if (image != null) {
                all.add(activeBean(image));
            }
            JSONObject data = new JSONObject(true);
            data.put("totalCount", all.size());
            data.put("activityList", page(all, pageNumber, pageSize));
            return Reply.ok(data);
        });

        // 18003 (url_get_latest_notice) is the app's version check: MiscRoutes

        // 18005 公告列表 (NoticeListBean), 置顶在前, 新的在前
        server.route("url_get_notice_list", Style.CG, Auth.OPTIONAL, call -> {
            int pageNumber = Math.max(1, call.integer("pageNumber", 1));
            int pageSize = Math.max(1, call.integer("pageSize", 10));
            JSONArray all = new JSONArray();
            for (ApiState.Notice notice : state.notices()) {
                all.add(notice(notice));
            }
            JSONObject data = new JSONObject(true);
            data.put("totalCount", all.size());
            data.put("totalPage", (all.size() + pageSize - 1) / pageSize);
            data.put("messageList", page(all, pageNumber, pageSize));
            return Reply.ok(data);
        });

        // 18007 签到提醒设置 (UserSignWarnBean)
        server.route("url_query_sign_warn_setting", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                data.put("warnStatus", call.user.signWarnStatus);
            }
            return Reply.ok(data);
        });

        // 18008 设置签到提醒
        server.route("url_set_sign_warn", Style.CG, Auth.REQUIRED, call -> {
            int status = call.integer("warnStatus", -1);
            if (status != 0 && status != 1) {
                return Reply.fail("OPR10001", "提醒状态无效");
            }
            synchronized (state) {
                call.user.signWarnStatus = status;
            }
            return Reply.ok();
        });
    }

    static JSONObject activeBean(ApiState.LaunchImage image) {
        JSONObject data = new JSONObject(true);
        data.put("activityId", image.activityId);
        data.put("title", image.title);
        data.put("activitImgUrl", image.activitImgUrl);
        data.put("activityLinkUrl", image.activityLinkUrl);
        data.put("activityDesc", image.activityDesc);
        data.put("showTime", image.showTime);
        data.put("allowShare", image.allowShare);
        data.put("shareTitle", image.shareTitle);
        data.put("shareDescription", image.shareDescription);
        data.put("shareImage", image.shareImage);
        data.put("shareUrl", image.shareUrl);
        return data;
    }

    static JSONObject notice(ApiState.Notice notice) {
        JSONObject item = new JSONObject(true);
        item.put("read", false);
        item.put("noticeTitle", notice.noticeTitle);
        item.put("noticeTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(notice.noticeTime)));
        item.put("isStick", notice.isStick);
        return item;
    }

    static JSONArray page(JSONArray all, int pageNumber, int pageSize) {
        JSONArray page = new JSONArray();
        int from = (pageNumber - 1) * pageSize;
        for (int i = from; i < all.size() && i < from + pageSize; i++) {
            page.add(all.get(i));
        }
        return page;
    }
}
