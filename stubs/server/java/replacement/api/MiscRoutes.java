package replacement.api;

import com.alibaba.fastjson.JSONObject;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

/**
 * Settings, feedback and the version check: UserDataController.saveFeedback and
 * HomeController.queryLatestNotice, whose one caller, UpdateChecker, reads an AppVersionInfo;
 * deleting an uploaded picture from the image viewer (AccountRequest.deleteUploadFile).
 */
final class MiscRoutes {

    /** Feedback types of MyFeedBackActivity: 1 问题反馈, 2 功能建议. */
    private static final int FEEDBACK_PROBLEM = 1;
    private static final int FEEDBACK_SUGGESTION = 2;
    private static final int FEEDBACK_MAX = 200;
    /** The device type the version check asks for (2: Android). */
    private static final int DEVICE_ANDROID = 2;

    private MiscRoutes() {
    }

    static void register(ApiServer server) {
        ApiState state = server.state();

        // 17006 意见反馈 (FeedbackBean)
        server.route("url_feed_back_save", Style.CG, Auth.REQUIRED, call -> {
            String content = call.text("content");
            int type = call.integer("type", 0);
            if (content.isEmpty()) {
                return Reply.fail("OPR10001", "反馈内容不能为空");
            }
            if (content.length() > FEEDBACK_MAX) {
                return Reply.fail("OPR10002", "反馈内容不能超过" + FEEDBACK_MAX + "字");
            }
            if (type != FEEDBACK_PROBLEM && type != FEEDBACK_SUGGESTION) {
                return Reply.fail("OPR10003", "反馈类型无效");
            }
            ApiState.Feedback feedback = new ApiState.Feedback();
            feedback.userId = call.user().userId;
            feedback.type = type;
            feedback.content = content;
            feedback.deviceSystem = call.text("deviceSystem");
            feedback.deviceType = call.text("deviceType");
            feedback.appVersion = call.text("appVersion");
            state.addFeedback(feedback);
            return Reply.ok();
        });

        // 719 删除上传的图片 (AccountRequest.deleteUploadFile; the reply is the deleted PictureInfo)
        server.route("url_apply_Del_UpLoadFilee", Style.LEGACY, Auth.REQUIRED, call -> {
            String fileId = call.text("FileId");
            if (fileId.isEmpty()) {
                return Reply.fail("OPR10005", "缺少文件编号");
            }
            ApiState.UploadedFile removed = state.removeUpload(call.user().userId, fileId);
            if (removed == null) {
                return Reply.fail("OPR10006", "文件不存在或已删除");
            }
            JSONObject data = new JSONObject(true);
            data.put("fileID", removed.fileId);
            data.put("assortName", removed.assortName);
            data.put("picServiceUrl", call.origin() + "/civet/files/" + removed.fileName);
            return Reply.ok(data);
        });

        // 18003 最新版本 (AppVersionInfo); no data while no release is published
        server.route("url_get_latest_notice", Style.CG, Auth.NONE, call -> {
            if (call.integer("type", DEVICE_ANDROID) != DEVICE_ANDROID) {
                return Reply.fail("OPR10004", "不支持的设备类型");
            }
            ApiState.AppRelease release = state.appRelease();
            if (release == null) {
                return Reply.ok();
            }
            JSONObject data = new JSONObject(true);
            data.put("version", release.version);
            data.put("versionName", release.versionName);
            data.put("downUrl", release.downUrl);
            data.put("desc", release.desc);
            data.put("md5", release.md5);
            data.put("forceUpdate", release.forceUpdate);
            return Reply.ok(data);
        });
    }
}
