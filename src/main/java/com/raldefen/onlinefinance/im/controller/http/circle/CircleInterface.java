package com.raldefen.onlinefinance.im.controller.http.circle;

/**
 * 你我圈接口：说说、评论、点赞和封面
 */
public interface CircleInterface {

    void getNewBlogs(long lastBlogMsgId, int num);

    void deleteComment(int blogAuthorId, long blogId, long id);

    void addComment(String data, int blogAuthorId, long blogId, int PimId, long Pmsid);

    void deleteMessage(long id);

    void queryMessageForMsfId(int authorId, long blogMsgId);

    void queryMessageForUserId(int userId, long blogId);

    void queryMessageForNewest(int blogId);

    void queryCommentList(int blogAuthorId, long blogId, long last_comment_id, int num);

    void addPraise(int blogAuthorId, long blogId, int type);

    void updateBackGround(String bg_image);

    void queryBackGround(long blogAuthorId);
}
