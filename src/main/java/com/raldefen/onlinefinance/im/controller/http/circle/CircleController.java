/*
 * Builds and sends the requests behind the circle (blog feed) screens and turns their replies into
 * ResponseInfo objects. Each request method makes an ApiRequest tagged with a numeric request id
 * and a string-resource URL. It gives the request a JSON POST body and passes it to the inherited
 * sendRequest. The reply string comes back through analysisBelvoRiaData with that same id, and the
 * id picks the parser: a msgid, a filtered blog or comment list, a single Blog, a
 * CircleHeaderInfo, or the raw string. Blog and comment paging works by sending the last message
 * id seen plus a count, which defaults to PAGE_SIZE.
 */
package com.raldefen.onlinefinance.im.controller.http.circle;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.net.request.ResponseAnalyzer;
import com.raldefen.onlinefinance.net.request.ApiRequest;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.model.circle.CircleHeaderInfo;
import com.raldefen.onlinefinance.im.model.circle.new30.Blog;
import com.raldefen.onlinefinance.im.model.circle.new30.Comment;
import com.raldefen.onlinefinance.util.StringUtil;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;
import com.belvoria.frame.model.response.PageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：朋友圈
 */
public class CircleController extends ResponseAnalyzer implements CircleInterface {
    /**
     * Sent as msg_status by addPraise. Parsed blogs and comments with status 3 are dropped in
     * analysisBelvoRiaData.
     */
    public final static int ADD_PRAISE = 0; // 赞
    /**
     * Passed as the type argument of addPraise to undo a praise; it has the same value as the
     * status that analysisBelvoRiaData removes from parsed lists.
     */
    public final static int DELETE_PRAISE = 3; // 取消赞

    /**
     * 请求 参数自定义定义
     */
    private static final String LAST_BLOG_MSGID = "last_blog_msgid";// 朋友圈列表中最后一条blog的id（默认为0）
    private static final String BLOG_NUM = "blog_num";// 本次请求blog的数量
    private static final String BLOG_AUTHOR_IMID = "blog_author_imid";// blog作者的ImId
    private static final String BLOG_MSGID = "blog_msgid";// blog的msgId
    private static final String MSG_ID = "msgid";// 消息的msgId
    private static final String IMID = "imid";// 用户的ImId
    private static final String BG_IMAGE = "bg_image";// 封面图片的url地址

    private static final String PMSGID = "pmsgid";// 父消息的msgid
    private static final String PIMID = "pimid";// 父消息所属用户的imId

    private static final String MSG_TYPE = "msg_type";// 根据消息类型确定消息内容的格式
    private static final String MSG_CONTENT = "msg_content";// 消息内容，JSONObject对象
    private static final String MSG_STATUS = "msg_status";// 一条消息的状态标识

    /**
     * Used as blog_num by getNewBlogs(long) and by both queryUserBlogs wrappers, so each of those
     * pages asks for 10 blogs.
     */
    static final int PAGE_SIZE = 10; // 每次请求blog的数量

    /**
     * The name is handed to ResponseAnalyzer; the requests below are built with the inherited
     * mediatorName.
     */
    public CircleController(String name) {
        super(name);
    }

    /**
     * 得到blog：最后一条blog的id
     */
    public void getNewBlogs(long lastMessageId) {
        // Delegates with the default count, so getNewBlogs(0) sends
        // {"last_blog_msgid":0,"blog_num":10}.
        getNewBlogs(lastMessageId, PAGE_SIZE);
    }

    @Override
    public void getNewBlogs(long lastBlogMsgId, int num) {
        // The request id 8606 must match the 8606 case in analysisBelvoRiaData, or the response is
        // not parsed into a blog list.
        ApiRequest req = new ApiRequest(mediatorName, 8606, R.string.im_circle_get_new_blog, true);
        // Only the first page, requested with last id 0, is marked cacheable; pages fetched with a
        // nonzero last id are not.
        if (lastBlogMsgId == 0) {
            //第一页使用缓存
            req.setCache(true);
        }

        req.setMediaType(MediaType.TYPE_JSON);
        req.setRequestType(HTTP_TYPE.POST);
        JSONObject json = new JSONObject();
        try {
            json.put(LAST_BLOG_MSGID, lastBlogMsgId);
            json.put(BLOG_NUM, num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.setRequestBody(RequestBody.build().addJSONBody(json));
        // This feed request is the only one in the class that adds the gzip header.
        req.addGzipHeader();
        sendRequest(req);
    }

    /**
     * 删除评论
     */
    @Override
    public void deleteComment(int blogAuthorId, long blogId, long id) {
        // The reply to 8603 is stored unparsed as the raw string in analysisBelvoRiaData.
        ApiRequest req = new ApiRequest(mediatorName, 8603, R.string.im_circle_delete_comment, true);
        req.setMediaType(MediaType.TYPE_JSON);
        JSONObject json = new JSONObject();
        try {
            json.put(BLOG_AUTHOR_IMID, blogAuthorId);
            json.put(BLOG_MSGID, blogId);
            json.put(MSG_ID, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.setRequestBody(RequestBody.build().addJSONBody(json));
        req.setRequestType(HTTP_TYPE.POST);
        sendRequest(req);
    }

    /**
     * 评论被评对象
     */
    @Override
    public void addComment(String data, int blogAuthorId, long blogId, int PimId, long Pmsid) {
        // The reply to 8602 is parsed for its msgid, which becomes the result data, or 0 if it is
        // absent.
        ApiRequest req = new ApiRequest(mediatorName, 8602, R.string.im_circle_add_comment, true);
        req.setMediaType(MediaType.TYPE_JSON);
        JSONObject json = new JSONObject();
        JSONObject jsonData = new JSONObject();// 发送的评论
        try {
            // Every comment is sent with msg_type 1 and msg_status 1; only the text, blog and
            // parent ids vary between calls.
            json.put(MSG_TYPE, 1);
            // The text is nested one level down, giving a body like
            // {"msg_content":{"custom_data":"hi"},"blog_msgid":55,...}.
            jsonData.put("custom_data", data);
            json.put(MSG_CONTENT, jsonData);
            json.put(MSG_STATUS, 1);
            json.put(BLOG_AUTHOR_IMID, blogAuthorId);
            json.put(BLOG_MSGID, blogId);
            json.put(PIMID, PimId);// 父消息所属用户
            json.put(PMSGID, Pmsid);// 父消息的id
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.setRequestBody(RequestBody.build().addJSONBody(json));
        req.setRequestType(HTTP_TYPE.POST);
        sendRequest(req);
    }

    /**
     * 删除自己发布的blog
     */
    @Override
    public void deleteMessage(long id) {
        // Sends only the message id; the 8605 reply is returned as the raw string.
        ApiRequest req = new ApiRequest(mediatorName, 8605, R.string.im_circle_delete_message, true);
        req.setMediaType(MediaType.TYPE_JSON);
        JSONObject json = new JSONObject();
        try {
            json.put(MSG_ID, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.setRequestBody(RequestBody.build().addJSONBody(json));
        req.setRequestType(HTTP_TYPE.POST);
        sendRequest(req);
    }

    /**
     * 根据MsgId和ImId获取数据
     */
    @Override
    public void queryMessageForMsfId(int authorId, long blogMsgId) {
        ApiRequest req = new ApiRequest(mediatorName, 8610, R.string.im_circle_search_message_msgId, true);
        req.setMediaType(MediaType.TYPE_JSON);
        JSONObject json = new JSONObject();
        try {
            // The single author and blog ids are wrapped in one-element arrays, giving
            // {"blog_author_imid":[7],"blog_msgid":[55]}; the reply is parsed as a blog list by
            // the shared 8610/8609/8606 case.
            JSONArray authorIds = new JSONArray();
            // put(0, value) on an empty JSONArray fills index 0, so the array holds exactly one
            // element.
            authorIds.put(0, authorId);
            json.put(BLOG_AUTHOR_IMID, authorIds);

            JSONArray bags = new JSONArray();
            bags.put(0, blogMsgId);
            json.put(BLOG_MSGID, bags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.setRequestBody(RequestBody.build().addJSONBody(json));
        req.setRequestType(HTTP_TYPE.POST);
        sendRequest(req);
    }

    /**
     * 根据UserId获取历史blog数据
     */
    @Override
    public void queryMessageForUserId(int userId, long blogId) {
        // msgType -1 keeps msg_type out of the body, so blogs of every type are asked for,
        // starting after blogId.
        queryUserBlogs(userId, blogId, -1, PAGE_SIZE);
    }

    /**
     * 获取最新的blog
     */
    @Override
    public void queryMessageForNewest(int blogId) {
        // The argument named blogId is sent as blog_author_imid, with last id 0 and msg_type 2, to
        // fetch the newest page of type-2 blogs.
        queryUserBlogs(blogId, 0, 2, PAGE_SIZE);
    }

    /**
     * 拉取历史blog数据
     *
     * @param userId  用户id
     * @param blogId  上一次获取blog的Id
     * @param msgType 消息类型，小于0时不传
     * @param num     获取blog的数量
     */
    private void queryUserBlogs(int userId, long blogId, int msgType, int num) {
        ApiRequest req = new ApiRequest(mediatorName, 8609, R.string.im_circle_search_message_userId, true);
        req.setMediaType(MediaType.TYPE_JSON);
        req.setRequestType(HTTP_TYPE.POST);
        JSONObject json = new JSONObject();
        try {
            json.put(BLOG_AUTHOR_IMID, userId);
            json.put(LAST_BLOG_MSGID, blogId);
            // Only a non-negative msgType is sent; for example, -1 yields
            // {"blog_author_imid":7,"last_blog_msgid":0,"blog_num":10}.
            if (msgType >= 0) {
                json.put(MSG_TYPE, msgType);
            }
            json.put(BLOG_NUM, num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.setRequestBody(RequestBody.build().addJSONBody(json));
        sendRequest(req);
    }

    /**
     * 查询评论列表
     */
    @Override
    public void queryCommentList(int blogAuthorId, long blogId, long last_comment_id, int num) {
        ApiRequest req = new ApiRequest(mediatorName, 8613, R.string.im_circle_get_comment_list, true);
        req.setMediaType(MediaType.TYPE_JSON);
        req.setRequestType(HTTP_TYPE.POST);
        JSONObject json = new JSONObject();
        try {
            json.put(BLOG_AUTHOR_IMID, blogAuthorId);
            json.put(BLOG_MSGID, blogId);
            // A last comment id of 0 or less leaves last_comment_msgid out, so the first page is
            // asked for; a positive id pages onward from it.
            if (last_comment_id > 0)
                json.put("last_comment_msgid", last_comment_id);
            json.put("comment_num", num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.setRequestBody(RequestBody.build().addJSONBody(json));
        sendRequest(req);
    }

    @Override
    public void addPraise(int blogAuthorId, long blogId, int type) {
        // The 8600 reply is parsed for its msgid in the same way as a new comment.
        ApiRequest req = new ApiRequest(mediatorName, 8600, R.string.im_circle_add_parise, true);
        req.setMediaType(MediaType.TYPE_JSON);
        JSONObject json = new JSONObject();
        try {
            // The type goes straight into msg_status, for example 0 to add a praise or 3 to remove
            // one.
            json.put(MSG_STATUS, type);
            json.put(BLOG_AUTHOR_IMID, blogAuthorId);
            json.put(BLOG_MSGID, blogId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.setRequestBody(RequestBody.build().addJSONBody(json));
        req.setRequestType(HTTP_TYPE.POST);
        sendRequest(req);
    }

    /**
     * 更新背景图片
     *
     * @param bg_image 封面背景图片
     */
    @Override
    public void updateBackGround(String bg_image) {
        // The 8607 reply is kept as the raw string.
        ApiRequest req = new ApiRequest(mediatorName, 8607, R.string.im_circle_upload_background, true);
        req.setRequestType(HTTP_TYPE.POST);
        req.setMediaType(MediaType.TYPE_JSON);
        JSONObject json = new JSONObject();
        try {
            json.put(BG_IMAGE, bg_image);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.setRequestBody(RequestBody.build().addJSONBody(json));
        sendRequest(req);
    }

    /**
     * 查询朋友圈主页头部信息
     */
    @Override
    public void queryBackGround(long blogAuthorId) {
        // The author id is sent under the imid key, and the 8608 reply is decoded into a
        // CircleHeaderInfo.
        ApiRequest req = new ApiRequest(mediatorName, 8608, R.string.im_circle_home_page, true);
        req.setMediaType(MediaType.TYPE_JSON);
        JSONObject json = new JSONObject();
        try {
            json.put(IMID, blogAuthorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.setRequestBody(RequestBody.build().addJSONBody(json));
        req.setRequestType(HTTP_TYPE.POST);
        sendRequest(req);
    }

    /**
     * 统一对返回数据进行收集
     */
    @Override
    public Object analysisBelvoRiaData(String convert, int type, PageInfo pageInfo, boolean needUb) {
        // A ResponseInfo is returned for every type, including unknown ids and parse failures; in
        // those cases its data stays unset or is 0.
        ResponseInfo res = new ResponseInfo();
        JSONObject json;
        // Starts at 0, so a body that fails to parse or has no msgid (optLong then gives 0) yields
        // data 0.
        long msgId = 0L;
        switch (type) {
            case 8602:// 发布评论
                try {
                    json = new JSONObject(convert);
                    msgId = json.optLong("msgid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                res.setData(msgId);
                break;
            case 8610:// 根据MsgId和ImId获取数据
            case 8609: // 根据UserId获取历史blog数据
            case 8606: {// 最新的blog
                List<Blog> mBlogs = new ArrayList<>();
                JSONArray blogArray;// blog 数组
                JSONObject blogItem;// blog
                try {
                    // An empty reply string skips parsing and leaves an empty list, not null, as
                    // the data.
                    if (!StringUtil.isEmpty(convert)) {
                        blogArray = new JSONArray(convert);
                        if (blogArray.length() > 0) {
                            for (int i = 0; i < blogArray.length(); i++) {
                                blogItem = blogArray.getJSONObject(i);
                                Blog blog = new Blog(blogItem);
                                // For example, three blogs with statuses 0, 3 and 1 produce a list
                                // of two.
                                if (blog.getStatus() != 3) {
                                    mBlogs.add(blog);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Page info is attached only when it was supplied; otherwise the result has no
                // page info.
                if (pageInfo != null) {
                    res.setPageInfo(pageInfo);
                }
                res.setData(mBlogs);
            }
            break;
            case 8612:
                try {
                    // A single blog object is parsed here; if parsing fails, no data is set.
                    JSONObject singleBlog = new JSONObject(convert);
                    res.setData(new Blog(singleBlog));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 8613:// 评论列表
                // Comments are filtered with the same status rule as blogs: entries with status 3
                // are dropped.
                List<Comment> commentList = new ArrayList<>();
                JSONArray array;// 评论数组
                JSONObject blogItem;// 评论
                try {
                    if (!StringUtil.isEmpty(convert)) {
                        array = new JSONArray(convert);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                blogItem = array.getJSONObject(i);
                                Comment blog = new Comment(blogItem);
                                if (blog.getStatus() != 3) {
                                    commentList.add(blog);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (pageInfo != null) {
                    res.setPageInfo(pageInfo);
                }
                res.setData(commentList);
                break;
            case 8600:// 点赞
            // 8604 shares the 8600 parsing and yields the reply's msgid.
            case 8604:
                try {
                    json = new JSONObject(convert);
                    msgId = json.optLong("msgid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                res.setData(msgId);
                break;
            case 8605:// 删除blog
            case 8603:// 删除评论
            case 8607:// 封面
                // These replies are passed through unparsed as the raw string.
                res.setData(convert);
                break;
            case 8608:
                try {
                    // If the header JSON fails to parse, the result carries no data.
                    JSONObject tmpZone = new JSONObject(convert);
                    CircleHeaderInfo mInfo = new CircleHeaderInfo(tmpZone);
                    res.setData(mInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Unrecognised ids fall through to an empty ResponseInfo.
            default:
                break;
        }
        return res;
    }
}
