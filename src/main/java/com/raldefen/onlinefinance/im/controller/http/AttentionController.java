/*
 * Builds and sends the IM follow-related HTTP requests and turns their responses into ResponseInfo
 * objects. Each public method posts a JSON body, or for the blacklist a bare GET, under a request
 * code: 8006 and 8007 fetch paged follow lists, 8008 and 8009 follow and unfollow, 8021 asks for
 * the relationship, 8035 lists blocked users and 8036 files a complaint. analysisBelvoRiaData maps
 * the same codes back to parsed results. sendCommandByPipData adds handling for studio follows:
 * the CpyPipContainer attached by attentionCpy or removeAttentionCpy is rebroadcast as command
 * 7007, and on unfollow the matching chat session is unpinned on the main thread.
 */
package com.raldefen.onlinefinance.im.controller.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.net.request.ApiRequest;
import com.raldefen.onlinefinance.net.request.ResponseAnalyzer;
import com.raldefen.onlinefinance.bean.guarantee_cpy.CpyPipContainer;
import com.raldefen.onlinefinance.bean.guarantee_cpy.IMGuaranteeCpyMdl;
import com.raldefen.onlinefinance.im.controller.cache.GuaranteeCpyCache;
import com.raldefen.onlinefinance.im.model.AttentionInfo;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * im模块:关注逻辑
 */
public class AttentionController extends ResponseAnalyzer
{

    public static final String PARAM_JSON_STRING = "jsonString";

    // 表格分页要的东西
    public static final String PARAM_PAGE_INDEX = "page_index";
    /**
     * Fixed page size sent with both paged list requests; only the page index comes from the
     * caller.
     */
    public static final int PAGE_SIZE = 20;
    public static final String PARAM_PAGE_SIZE = "page_size";
    public static final String PARAM_TYPE = "type";
    /**
     * Values of the "type" field that separate the follow list (1) from the fans list (2); both
     * lists are parsed the same way.
     */
    public static final int TYPE_MY_ATTENTION = 1;

    public static final int TYPE_ATTENTION_ME = 2;

    public static final String PARAM_OBJECT_USER_ID = "objUserId";
    public static final String PARAM_REPORT_TYPE = "reportType";


    /**
     * 构造函数
     *
     * @param mediatorName
     */
    public AttentionController(String mediatorName)
    {
        super(mediatorName);
    }


    /**
     * Unknown request codes fall through the switch and yield null.
     */
    @Override
    public Object analysisBelvoRiaData(String jsonData, int requestCode, PageInfo object, boolean isCache)
            throws Exception
    {
        ResponseInfo responseInfo = null;
        List<?> lst = null;
        switch (requestCode)
        {
            case 8006:
                // Follow and fans lists (8006, 8007) are parsed by Gson straight into
                // AttentionInfo lists; follow, unfollow, relationship and complaint responses keep
                // the raw JSON string.
                lst = mGson.fromJson(jsonData, new TypeToken<List<AttentionInfo>>()
                {
                }.getType());
                responseInfo = new ResponseInfo(lst, object, isCache);
                Logs.v("获取我的关注-data", jsonData);
                Logs.v("获取我的关注", "获取我的关注成功");
                break;
            case 8007:
                lst = mGson.fromJson(jsonData, new TypeToken<List<AttentionInfo>>()
                {
                }.getType());
                responseInfo = new ResponseInfo(lst, object, isCache);
                break;

            case 8008:
                responseInfo = new ResponseInfo(jsonData, object, isCache);
                break;

            case 8009:
                responseInfo = new ResponseInfo(jsonData, object, isCache);
                break;
            case 8021:
                responseInfo = new ResponseInfo(jsonData, object, isCache);
                break;
            case 8035:
                List<UserInfo> list = new ArrayList<UserInfo>();
                try
                {
                    // If the data is not a JSON array the exception is logged and an empty list is
                    // still returned; a bad element stops the loop but keeps the users already
                    // added.
                    JSONArray allBlackArray = new JSONArray(jsonData);
                    for (int i = 0; i < allBlackArray.length(); i++)
                    {
                        JSONObject jsonObject = allBlackArray.getJSONObject(i);
                        UserInfo userInfo = new UserInfo();
                        // Missing keys do not throw: optString gives "" and optInt gives 0, so an
                        // entry without "objUserId" gets mId 0.
                        userInfo.setAvatar(jsonObject.optString("avatar"));
                        userInfo.setNickName(jsonObject.optString("nickName"));
                        userInfo.setGender(jsonObject.optInt("gender"));
                        userInfo.setmId(jsonObject.optInt("objUserId"));
                        list.add(userInfo);
                    }
                }
                catch (JSONException e)
                {
                    Logs.logE(e);
                }
                responseInfo = new ResponseInfo(list, object, isCache);
                break;
            case 8036:
                responseInfo = new ResponseInfo(jsonData, object, isCache);
                break;
        }
        return responseInfo;
    }


    /**
     * 关注/取关工作室后转发结果，取关时处理对应的会话
     */
    @Override
    public void sendCommandByPipData(int requestCode, Object pipData)
    {
        // Normal forwarding through the base class happens first, and the studio-specific handling
        // below is added on top.
        super.sendCommandByPipData(requestCode, pipData);
        // Only studio follow and unfollow carry a CpyPipContainer; attentionFriend attaches an
        // Integer and removeAttentionFriend attaches nothing, so those requests skip this block.
        // The instanceof check already rules out null.
        if ((requestCode == 8008
                || requestCode == 8009)
                && pipData != null && pipData instanceof CpyPipContainer)
        {
            // Command 7007 carries the whole container, so listeners can read actionType,
            // creatorId and the caller's pipData.
            ICommand iCommand = new ICommand(7007);
            iCommand.setData(pipData);
            Facede.getInstance().sendCommand(iCommand);

            CpyPipContainer container = (CpyPipContainer) pipData;
            /**
             * 在这接收到取消关注cpy的请求，那么就删除掉session
             */
            if (container.actionType == 2)
            {
                // If the studio is not in GuaranteeCpyCache, or it has no session, nothing is
                // unpinned.
                IMGuaranteeCpyMdl cpyMdl = GuaranteeCpyCache.getInstance().findByCreatorId(container.creatorId);
                if (null != cpyMdl)
                {
                    final ChatSession session = ChatSessionManager.getInstance().findSession(MessageContainer.SESSION.fewCpySessionCreator(cpyMdl.getCpyId()));
                    if (null != session)
                    {
                        // The unpin is posted to the main looper so that ChatSessionManager is
                        // changed on the UI thread; the session was captured as final for the
                        // Runnable.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ChatSessionManager.getInstance().unpinSession(session.getSessionId());
                            }
                        });

                    }
                }
            }
        }
    }

    /***
     * 获取我关注的列表
     *
     * @param pageIndx
     */
    public void getMyAttention(int pageIndx)
    {

        /* 1.请求 */
        ApiRequest reqst = new ApiRequest(mediatorName, 8006, R.string.im_my_attention);
        // Sends {"type":1,"page_index":n,"page_size":20} with request code 8006; caching is turned
        // off, so each page is fetched fresh.
        reqst.setRequestType(HTTP_TYPE.POST);

        reqst.setMediaType(MediaType.TYPE_JSON);
        /* 2.请求参数 */
        RequestBody rqtBody = RequestBody.build();
        JSONObject object = new JSONObject();
        try
        {
            object.put(PARAM_TYPE, TYPE_MY_ATTENTION);
            object.put(PARAM_PAGE_INDEX, pageIndx);
            object.put(PARAM_PAGE_SIZE, PAGE_SIZE);

        }
        catch (Exception e)
        {
            Logs.logE(e);
        }

        rqtBody.addJSONBody(object);
        reqst.setRequestBody(rqtBody);
        reqst.setCache(false);
        sendRequest(reqst);

    }

    /***
     * 获取我的粉丝列表
     *
     * @param pageIndex
     */
    public void getMyFans(int pageIndex)
    {
        /* 1.请求 */
        ApiRequest reqst = new ApiRequest(mediatorName, 8007, R.string.im_my_attention);
        reqst.setRequestType(HTTP_TYPE.POST);

        reqst.setMediaType(MediaType.TYPE_JSON);
        /* 2.请求参数 */
        RequestBody rqtBody = RequestBody.build();
        JSONObject object = new JSONObject();
        try
        {
            // Same body as getMyAttention except type 2, under request code 8007.
            object.put(PARAM_TYPE, TYPE_ATTENTION_ME);
            object.put(PARAM_PAGE_INDEX, pageIndex);
            object.put(PARAM_PAGE_SIZE, PAGE_SIZE);

        }
        catch (Exception e)
        {
            Logs.logE(e);
        }

        rqtBody.addJSONBody(object);
        reqst.setRequestBody(rqtBody);
        reqst.setCache(false);
        sendRequest(reqst);
    }

    /***
     * 关注好友
     *
     * @param imId
     */
    public void attentionFriend(int imId, int imType)
    {
        ApiRequest reqst = new ApiRequest(mediatorName, 8008, R.string.im_attention_user);
        reqst.setRequestType(HTTP_TYPE.POST);

        reqst.setMediaType(MediaType.TYPE_JSON);
        /* 2.请求参数 */
        RequestBody rqtBody = RequestBody.build();
        JSONObject object = new JSONObject();
        try
        {
            object.put("obj_imid", imId);

        }
        catch (Exception e)
        {
            Logs.logE(e);
        }

        rqtBody.addJSONBody(object);
        reqst.setRequestBody(rqtBody);
        // The plain imId becomes the pipe data, so sendCommandByPipData does no studio handling
        // for this follow.
        reqst.setPipeData(imId);
        sendRequest(reqst);
    }

    public void attentionCpy(int imId, String creatorId, Object imType, int subType)
    {
        ApiRequest reqst = new ApiRequest(mediatorName, 8008, R.string.im_attention_user);
        reqst.setRequestType(HTTP_TYPE.POST);

        reqst.setMediaType(MediaType.TYPE_JSON);
        /* 2.请求参数 */
        RequestBody rqtBody = RequestBody.build();
        JSONObject object = new JSONObject();
        try
        {
            // A non-empty creatorId is sent as "guid" and imId is then ignored; otherwise imId
            // goes as "obj_imid".
            if (!TextUtils.isEmpty(creatorId))
            {
                object.put("guid", creatorId);
            }
            else
            {
                object.put("obj_imid", imId);
            }
        }
        catch (Exception e)
        {
            Logs.logE(e);
        }

        rqtBody.addJSONBody(object);
        reqst.setRequestBody(rqtBody);
        CpyPipContainer container = new CpyPipContainer();
        // actionType 1 marks a follow, so sendCommandByPipData only broadcasts 7007 and leaves
        // sessions alone.
        container.actionType = 1;
        container.creatorId = creatorId;
        container.pipData = imType;
        reqst.setPipeData(container);
        sendRequest(reqst);
    }


    /***
     * 取关 好友
     *
     * @param imId
     */
    public void removeAttentionFriend(int imId)
    {
        ApiRequest reqst = new ApiRequest(mediatorName, 8009,
                R.string.im_remove_attention);
        reqst.setRequestType(HTTP_TYPE.POST);
        reqst.setRequestType(HTTP_TYPE.POST);

        reqst.setMediaType(MediaType.TYPE_JSON);
        /* 2.请求参数 */
        RequestBody rqtBody = RequestBody.build();
        JSONObject object = new JSONObject();
        try
        {
            object.put("obj_imid", imId);

        }
        catch (Exception e)
        {
            Logs.logE(e);
        }

        rqtBody.addJSONBody(object);
        reqst.setRequestBody(rqtBody);
        // No pipe data is attached, so the base class forwards the 8009 result without the studio
        // handling.
        sendRequest(reqst);
    }


    /***
     * 取关 工作室
     *
     * @param imId
     */
    public void removeAttentionCpy(int imId, String creatorId, Object imType)
    {
        ApiRequest reqst = new ApiRequest(mediatorName, 8009,
                R.string.im_remove_attention);
        reqst.setRequestType(HTTP_TYPE.POST);

        reqst.setMediaType(MediaType.TYPE_JSON);
        /* 2.请求参数 */
        RequestBody rqtBody = RequestBody.build();
        JSONObject object = new JSONObject();
        try
        {
            // Same key choice as attentionCpy: "guid" when creatorId is set, otherwise "obj_imid".
            if (!TextUtils.isEmpty(creatorId))
            {
                object.put("guid", creatorId);
            }
            else
            {
                object.put("obj_imid", imId);
            }

        }
        catch (Exception e)
        {
            Logs.logE(e);
        }

        rqtBody.addJSONBody(object);
        reqst.setRequestBody(rqtBody);
        CpyPipContainer container = new CpyPipContainer();
        // actionType 2 makes sendCommandByPipData unpin this studio's chat session once the 8009
        // result arrives.
        container.actionType = 2;
        container.creatorId = creatorId;
        container.pipData = imType;
        reqst.setPipeData(container);
        reqst.setRequestType(HTTP_TYPE.POST);
        sendRequest(reqst);
    }


    public void getAttentionRelationShip(int imId)
    {
        ApiRequest reqst = new ApiRequest(mediatorName, 8021,
                R.string.im_attention_relation);
        reqst.setRequestType(HTTP_TYPE.POST);

        reqst.setMediaType(MediaType.TYPE_JSON);
        /* 2.请求参数 */
        RequestBody rqtBody = RequestBody.build();
        JSONObject object = new JSONObject();
        try
        {
            object.put("obj_imid", imId);

        }
        catch (Exception e)
        {
            Logs.logE(e);
        }

        rqtBody.addJSONBody(object);
        reqst.setRequestBody(rqtBody);
        sendRequest(reqst);

    }

    /**
     * 获得黑名单列表
     */
    public void getBlackList()
    {
        ApiRequest request = new ApiRequest(mediatorName, 8035, R.string.im_get_blacklist);
        // A GET with no body; the 8035 response is parsed by hand into UserInfo entries.
        request.setRequestType(HTTP_TYPE.GET);
        sendRequest(request);
    }

    public void complainUser(int rType, int rSource, String remark, int beReportedId, long[] msgId, String[] picUrls)
    {
        ApiRequest request = new ApiRequest(mediatorName, 8036, R.string.im_complain_user);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        /* 2.请求参数 */
        RequestBody rqtBody = RequestBody.build();
        JSONObject object = new JSONObject();
        try
        {
            object.put("report_type", rType);
            object.put("report_source", rSource);
            object.put("remark", remark);
            // Report sources 2 and 3 send the id as "be_reported_group_id" and every other source
            // as "be_reported_imid". For example, rSource 2 with id 15 sends be_reported_group_id
            // 15. An id of 0 or below leaves both keys out.
            if (rSource == 2 || rSource == 3)
            {
                if (beReportedId > 0)
                {
                    object.put("be_reported_group_id", beReportedId);
                }
            }
            else
            {
                if (beReportedId > 0)
                {
                    object.put("be_reported_imid", beReportedId);
                }

            }
            // "msg_ids" and "picture_evidence" are always present; a null or empty input array
            // sends [].
            JSONArray jsonArray = new JSONArray();
            if (msgId != null && msgId.length > 0)
            {
                for (int i = 0; i < msgId.length; i++)
                {
                    jsonArray.put(msgId[i]);
                }
            }
            object.put("msg_ids", jsonArray);

            JSONArray jsonArray1 = new JSONArray();
            if (picUrls != null && picUrls.length > 0)
            {
                for (int i = 0; i < picUrls.length; i++)
                {
                    jsonArray1.put(picUrls[i]);
                }
            }
            object.put("picture_evidence", jsonArray1);
        }
        catch (Exception e)
        {
            Logs.logE(e);
        }
        rqtBody.addJSONBody(object);
        request.setRequestBody(rqtBody);
        sendRequest(request);
    }

    @Override
    public String codeError (int requestCode, int errorCode, String errorMessage){
        return super.codeError(requestCode, errorCode, errorMessage);
    }
}
