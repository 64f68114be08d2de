package replacement.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

/**
 * The cost voucher of a loan (LoanController2 18025-18027): image upload, submit for review,
 * and the review state.
 */
final class VoucherRoutes {

    static final int MAX_IMAGES = 5;

    private VoucherRoutes() {
    }

    /** The user's own loan of that projectId, or null. */
    static ApiState.Loan ownLoan(ApiState state, ApiCall call) {
        String projectId = call.text("projectId");
        if (!projectId.matches("\\d{1,18}")) {
            return null;
        }
        ApiState.Loan loan = state.loan(Long.parseLong(projectId));
        return loan != null && loan.userId.equals(call.user.userId) ? loan : null;
    }

    static void register(ApiServer server) {
        ApiState state = server.state();

        // 18027 凭证信息 (LoanVoucherAuditInfoQueryBean)
        server.route("url_query_cost_voucher_info", Style.CG, Auth.REQUIRED, call -> {
            ApiState.Loan loan = ownLoan(state, call);
            if (loan == null) {
                return Reply.fail("LON18027", "借款项目不存在");
            }
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                ApiState.CostVoucher voucher = state.costVoucher(loan.projectId);
                data.put("auditStatus", voucher == null ? 0 : voucher.auditStatus);
                JSONArray images = new JSONArray();
                if (voucher != null) {
                    for (String[] image : voucher.images) {
                        JSONObject item = new JSONObject(true);
                        item.put("imgUrl", image[0]);
                        item.put("imgThumbnailUrl", image[1]);
                        images.add(item);
                    }
                    data.put("loanDesc", voucher.loanDesc);
                    data.put("auditDesc", voucher.auditDesc);
                }
                data.put("loanVoucherImgList", images);
            }
            return Reply.ok(data);
        });

        // 18025 上传凭证图片 {"imgContent": base64 JPEG} → LoanVoucherImgUploadBean
        server.route("url_upload_cost_voucher", Style.CG, Auth.REQUIRED, call -> {
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(call.text("imgContent"));
            } catch (IllegalArgumentException e) {
                return Reply.fail(ApiServer.CODE_BAD_PARAMS, "图片格式错误");
            }
            if (bytes.length < 3 || (bytes[0] & 0xff) != 0xFF || (bytes[1] & 0xff) != 0xD8) {
                return Reply.fail(ApiServer.CODE_BAD_PARAMS, "图片格式错误");
            }
            String url = call.origin() + "/civet/files/" + state.putVoucherImage(bytes);
            JSONObject data = new JSONObject(true);
            data.put("imgUrl", url);
            data.put("imgThumbnailUrl", url);
            return Reply.ok(data);
        });

        // 18026 提交凭证 {"projectId","loanDesc","loanVoucherImgList":[{imgUrl,imgThumbnailUrl}]}
        server.route("url_submit_cost_voucher", Style.CG, Auth.REQUIRED, call -> {
            ApiState.Loan loan = ownLoan(state, call);
            if (loan == null) {
                return Reply.fail("LON18027", "借款项目不存在");
            }
            JSONArray list = call.array("loanVoucherImgList");
            List<String[]> images = new ArrayList<String[]>();
            String filesPrefix = call.origin() + "/civet/files/";
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject item = list.getJSONObject(i);
                String url = item == null ? null : item.getString("imgUrl");
                if (url == null || !url.startsWith(filesPrefix) || state.file(url.substring(filesPrefix.length())) == null) {
                    return Reply.fail("LON18026", "凭证图片无效，请重新上传");
                }
                images.add(new String[]{url, item.getString("imgThumbnailUrl")});
            }
            if (images.isEmpty() || images.size() > MAX_IMAGES) {
                return Reply.fail("LON18026", "请上传1至" + MAX_IMAGES + "张凭证图片");
            }
            synchronized (state) {
                ApiState.CostVoucher old = state.costVoucher(loan.projectId);
                if (old != null && (old.auditStatus == 1 || old.auditStatus == 2)) {
                    return Reply.fail("LON18028", "凭证已提交，请勿重复提交");
                }
                state.submitCostVoucher(loan, call.text("loanDesc"), images);
            }
            return Reply.ok();
        });
    }
}
