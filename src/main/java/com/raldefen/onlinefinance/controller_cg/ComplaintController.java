package com.raldefen.onlinefinance.controller_cg;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.circle.new30.Blog;
import com.raldefen.onlinefinance.net.request.ApiRequest;
import com.raldefen.onlinefinance.net.request.ResponseAnalyzer;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.util.log.Logs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 举报：用户、群、私聊消息和朋友圈动态。提交成功以 1999 回调
 */
public class ComplaintController extends ResponseAnalyzer {

    public static final int sendComplaintCode = 1999;

    public ComplaintController(String mediatorName) {
        super(mediatorName);
    }

    @Override
    public Object analysisBelvoRiaData(String jsonData, int requestCode, PageInfo pageInfo, boolean isCache) throws Exception {
        return jsonData;
    }

    /**
     * @param reasonId     举报原因
     * @param complainType 举报来源：2、3 为群，4 为朋友圈动态，其余为用户
     * @param remark       补充说明
     * @param beReportedId 被举报人 IM ID（群举报时为群 ID）
     * @param msgIds       作为证据的消息 ID
     * @param picUrls      作为证据的图片地址
     * @param blog         被举报的朋友圈动态，非朋友圈举报为 null
     */
    public void sendComplaint(int reasonId, int complainType, String remark, int beReportedId,
                              long[] msgIds, String[] picUrls, Blog blog) {
        ApiRequest request = new ApiRequest(mediatorName, sendComplaintCode, R.string.im_complain_user);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        RequestBody rqtBody = RequestBody.build();
        JSONObject object = new JSONObject();
        try {
            object.put("report_type", reasonId);
            object.put("report_source", complainType);
            object.put("remark", remark);
            if (beReportedId > 0) {
                if (complainType == 2 || complainType == 3) {
                    object.put("be_reported_group_id", beReportedId);
                } else {
                    object.put("be_reported_imid", beReportedId);
                }
            }
            JSONArray ids = new JSONArray();
            if (msgIds != null) {
                for (long id : msgIds) {
                    ids.put(id);
                }
            }
            object.put("msg_ids", ids);
            JSONArray pics = new JSONArray();
            if (picUrls != null) {
                for (String url : picUrls) {
                    pics.put(url);
                }
            }
            object.put("picture_evidence", pics);
            if (blog != null) {
                object.put("blog_msg_id", blog.getMsgId());
            }
        } catch (Exception e) {
            Logs.logE(e);
        }
        rqtBody.addJSONBody(object);
        request.setRequestBody(rqtBody);
        sendRequest(request);
    }
}
