/*
 * Shows one circle post (a Blog) with its likes and comments, and lets the user like or unlike it,
 * comment on it or reply to a comment, delete their own comments or the post, and open its
 * pictures, location, shared link or author profile. initView takes the Blog from saved state or
 * intent extras and binds it at once, then loadData asks CircleController for a fresh copy. Server
 * results come back through onHandBack and failures through onException, both keyed by the same
 * event ids. Each like or comment request first stores its local object in pendingThumbUp or
 * pendingComment, and that object is applied to the blog only when the matching result arrives.
 * The reply target fields and the per-target draft cache are shared by the comment listener, the
 * comment button, sendComment, finish and the keyboard callback.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import EnumDefinition.E_SNS_NTF_TYPE;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.CircleCommonShareBean;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.bean.ShareProjectBean;
import com.raldefen.onlinefinance.im.controller.cache.CircleMsgCache;
import com.raldefen.onlinefinance.im.controller.cache.ICircleMsgCache;
import com.raldefen.onlinefinance.im.controller.http.circle.CircleController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.model.circle.CircleCommentMsg;
import com.raldefen.onlinefinance.im.model.circle.CircleHeaderInfo;
import com.raldefen.onlinefinance.im.model.circle.CircleImageBean;
import com.raldefen.onlinefinance.im.model.circle.CircleLocationInfo;
import com.raldefen.onlinefinance.im.model.circle.new30.Blog;
import com.raldefen.onlinefinance.im.model.circle.new30.Comment;
import com.raldefen.onlinefinance.im.model.circle.new30.ThumbUp;
import com.raldefen.onlinefinance.im.ui.activity.ChatLocationInfoActivity;
import com.raldefen.onlinefinance.im.ui.adapter.circle.CircleImageGridAdapter;
import com.raldefen.onlinefinance.im.ui.view.ChatLinkTv;
import com.raldefen.onlinefinance.im.ui.view.ExpressView;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.CircleCommentCacheUtils;
import com.raldefen.onlinefinance.new_im.util.ExpressionUtil;
import com.raldefen.onlinefinance.ui.activity.MyImageActivity;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.view.LinearySoftListener;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.dialog.CommonDialog;
import com.belvoria.dialog.listener.DialogCallback;
import com.belvoria.dialog.base.CDialogType;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the click, touch, grid-item and soft-keyboard callbacks itself, so every
 * listener registered below with "this" lands in onClick, onTouch, onItemClick or
 * onSoftKeyBoardChange.
 */
@ELayout(Layout = R.layout.activity_circle_detail)
public class CircleDetailActivity extends BelvoRiaBaseActivity
        implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, LinearySoftListener.SoftKeyBoardListener {

    @EWidget(id = R.id.editText)
    private EditText editText;
    @EWidget(id = R.id.liearLayout)
    private LinearLayout liearLayout;
    @EWidget(id = R.id.expressView)
    private ExpressView expressView;
    @EWidget(id = R.id.btn_send)
    private TextView sendBtn;
    @EWidget(id = R.id.biaoqing)
    private TextView biaoqing;
    @EWidget(id = R.id.ivAvatar)
    private ImageView ivAvatar;
    @EWidget(id = R.id.tvName)
    private TextView tvName;
    @EWidget(id = R.id.tvContent)
    private ChatLinkTv tvContent;
    @EWidget(id = R.id.tvLocation)
    private TextView tvLocation;
    @EWidget(id = R.id.tvTime)
    private TextView tvTime;
    @EWidget(id = R.id.tvLike)
    private TextView tvLike;
    @EWidget(id = R.id.tvComment)
    private TextView tvComment;
    @EWidget(id = R.id.commentView)
    private CircleCommentViewList commentView;
    @EWidget(id = R.id.scrollView)
    private ScrollView scrollView;
    @EWidget(id = R.id.viewStub_picture)
    private ViewStub viewStubPicture;
    @EWidget(id = R.id.viewStub_share_cpy)
    private ViewStub viewStubShareCpy;
    @EWidget(id = R.id.viewStub_share_project)
    private ViewStub viewStubShareProject;
    @EWidget(id = R.id.tvMentionedUser)
    private TextView tvMention;
    /**
     * Found inside titleView rather than the content layout; bindBlog shows it and gives it a
     * click listener only when the post belongs to the current user.
     */
    @EWidget(id = R.id.right_img_1, parentId = R.id.titleView)
    private ImageView ivDelete;

    /**
     * Shared by the avatar and the project share panel, so both use the same config, whose loading
     * and failure images are both the avater drawable.
     */
    private FinalBitmap finalBitmap;
    private BitmapDisplayConfig displayConfig;
    private InputMethodManager inputMethodManager;
    private ExpressionUtil expressionUtil;
    /**
     * Set when the emoji panel is opened from the emoji button and cleared whenever the soft
     * keyboard opens or the back key closes the panel.
     */
    private boolean showExpression = false;
    private ICircleMsgCache msgCache;
    private ProjectInfoPanel panelProject;
    private CircleController circleController;
    /**
     * The post on screen; replaced by the first result of the 8610 query and written to the saved
     * state so a recreated activity shows the same post.
     */
    private Blog blog;
    private ShareLinkView panelCpy;
    private CircleCommentCacheUtils commentCacheUtils;
    /**
     * Reply target: the id of the comment being answered, or the post's own id when commenting on
     * the post; it is sent with addComment and is the second key of the draft cache.
     */
    private long replyMsgId = 0;
    private int replyUserImid = 0;
    /**
     * Null when the target is the post itself; it is copied into the pending Comment so the local
     * copy can show whom it answers.
     */
    private String replyNick;
    private Handler handler = new Handler();
    /**
     * 1 while the soft keyboard is open and 0 while it is closed, as reported through
     * onSoftKeyBoardChange; the emoji button uses it to decide whether to hide the keyboard first.
     */
    private int softKeyboardState = 0;
    /**
     * The comment waiting for an add or delete result; success cases 8602 and 8603 apply it to the
     * blog, and onException sets it to null so a failed request leaves nothing behind.
     */
    private Comment pendingComment;
    /**
     * Built in onClick for tvLike before the result arrives; case 8600 either removes it from the
     * blog or adds it with the id the server returned.
     */
    private ThumbUp pendingThumbUp;
    /**
     * Not used on this screen except to be passed on to the author profile screen and kept across
     * recreation.
     */
    private int isMember;
    /**
     * Stays null until the picture stub is inflated for a picture post; bindPictures checks it
     * before use.
     */
    private CirclePictureGrid gvPicture;

    /**
     * Tapping a comment either offers to delete it, when the current user wrote it, or makes it
     * the reply target and restores that target's draft.
     */
    private CircleCommentTextView.CommentActionListener commentClickListener = new CircleCommentTextView.CommentActionListener() {
        @Override
        public void onAction(final Blog blog, final Comment comment) {
            if (comment.getAuthorImid() == AccountUtil.getInstance().getUser().getAccountId()) {
                DialogUtil.showTwoButtonDialog(CircleDetailActivity.this, null, getString(R.string.confirm_delete),
                        "取消", getString(R.string.common_confirm), new DialogUtil.OnNewConfirmListener() {
                            @Override
                            public void confirm(String s) {
                                // The delete result comes back as 8603, where pendingComment is
                                // removed from the blog; the dialog's other callbacks do nothing.
                                circleController.deleteComment(blog.getAuthorImid(), blog.getMsgId(), comment.getMsgId());
                                pendingComment = comment;
                            }

                            @Override
                            public void cancel() {
                            }

                            @Override
                            public void dismissed() {

                            }
                        });
            } else {
                editText.requestFocus();
                // The keyboard is forced open 200 ms after focus is requested, posted on the
                // activity's handler, rather than in the same step.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(editText,
                                InputMethodManager.SHOW_FORCED);
                    }
                }, 200);
                editText.setHint("回复" + comment.getAuthorNick() + ":");
                replyMsgId = comment.getMsgId();
                replyUserImid = comment.getAuthorImid();
                replyNick = comment.getAuthorNick();
                // Drafts are stored per post and per target comment, so switching targets swaps
                // the text in the field instead of carrying it over.
                loadReplyCache(blog.getMsgId(), comment.getMsgId());
            }
        }
    };

    /**
     * Restores the unsent text for one reply target: an empty or missing draft clears the field,
     * otherwise the text goes through ExpressionUtil as other displayed text does, and the cursor
     * is then put at the end.
     */
    private void loadReplyCache(long moodId, long commentId) {
        String text = commentCacheUtils.getCache(moodId, commentId);
        if (StringUtil.isEmpty(text)) {
            editText.setText("");
        } else {
            expressionUtil.setText(editText, text);
        }
        editText.setSelection(editText.getText().toString().length());
    }

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {

        // Saved state wins over the intent, so after recreation the screen keeps the post last
        // bound, including one refreshed by the query; both sources use the keys "object" and
        // "isMember".
        if (savedInstanceState != null) {
            this.blog = (Blog) savedInstanceState.getSerializable("object");
            this.isMember = savedInstanceState.getInt("isMember");
        } else {
            Bundle bundle = getIntent().getExtras();
            // With no extras the blog stays null; bindBlog and loadData both skip a null blog, so
            // the screen then stays empty.
            if (bundle != null) {
                this.blog = (Blog) bundle.getSerializable("object");
                this.isMember = bundle.getInt("isMember");
            }
        }

        // These helpers must exist before bindBlog runs, because binding uses finalBitmap,
        // displayConfig, expressionUtil and commentCacheUtils through loadReplyCache's neighbours.
        expressionUtil = new ExpressionUtil(this);
        finalBitmap = FinalBitmap.create(this);
        displayConfig = finalBitmap.loadDefautConfig();
        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        displayConfig.setLoadingBitmapRes(R.drawable.avater);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        commentCacheUtils = new CircleCommentCacheUtils(this);
        msgCache = CircleMsgCache.getInstance();
        circleController = new CircleController(mediatorName);
        // The copy passed in is shown at once, and loadData then fetches the current state, which
        // rebinds everything when result 8610 arrives.
        bindBlog(blog);
        loadData();
    }

    /**
     * Picks the detail views for the message type: type 1 hides the picture and project stubs,
     * type 2 inflates the picture grid and single-image view, and type 3 inflates the project
     * panel for customId 4 or the link panel for customId 3 or 5.
     */
    private void setupMessageViews() {
        switch (blog.getMsgType()) {
            case 1:
                viewStubShareProject.setVisibility(View.GONE);
                viewStubPicture.setVisibility(View.GONE);
                break;
            case 2:
                // A ViewStub can be inflated only once, and bindBlog runs again after the query,
                // so each stub is inflated only while its field is still null and the field is
                // then looked up again.
                if (gvPicture == null) {
                    viewStubPicture.inflate();
                }
                gvPicture = (CirclePictureGrid) findViewById(R.id.gvPicture);

                ImageView imageView = (ImageView) findViewById(R.id.ivPicture);
                // Both limits use the screen width; on a screen 1080 px wide the image is limited
                // to 648 by 648 px.
                imageView.setMaxWidth((int) (Tools.getScreenPixelsWidth(this) * 0.6));
                imageView.setMaxHeight((int) (Tools.getScreenPixelsWidth(this) * 0.6));
                imageView.setOnClickListener(this);
                break;
            case 3:
                // A custom message with a customId other than 3, 4 or 5 inflates no panel, and its
                // content text stays null in bindBlog.
                if (blog.getMsgContent() != null) {
                    switch (blog.getMsgContent().getCustomId()) {
                        case 4: // 标的分享
                            if (panelProject == null) {
                                viewStubShareProject.inflate();
                            }
                            panelProject = (ProjectInfoPanel) findViewById(R.id.panelProject);
                            break;
                        case 3:
                        case 5:// 普通h5分享
                            if (panelCpy == null) {
                                viewStubShareCpy.inflate();
                            }
                            panelCpy = (ShareLinkView) findViewById(R.id.panelCpy);
                            break;
                    }
                }
                break;
        }

        ((LinearySoftListener) findViewById(R.id.rootView)).setOnSoftKeyBoardListener(this);
        // Send starts disabled on every bind; mTextWatcher enables it once the field holds
        // non-blank text.
        sendBtn.setEnabled(false);
        expressView.setEt(editText);
        scrollView.setOnTouchListener(this);
        biaoqing.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        tvLike.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        tvName.setOnClickListener(this);
        // Comments are limited to 1000 characters at input time, so sendComment never sees longer
        // text.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        editText.addTextChangedListener(mTextWatcher);
    }

    /**
     * Queries the post by author and message id; the list of posts comes back as result 8610,
     * where the progress shown here is dismissed.
     */
    private void loadData() {
        if (blog != null) {
            circleController.queryMessageForMsfId(blog.getAuthorImid(), blog.getMsgId());
            showProgress(null);
        }
    }

    /**
     * Only these two pushed command ids are delivered to onHandCommand.
     */
    @Override
    public int[] registerReceiveCmdId() {
        return new int[]{
                5020, // 新的评论或点赞消息
                5024  // 说说已删除
        };
    }

    /**
     * A push for a new comment or like goes to handleCommentMsg; a push for a deleted post closes
     * the screen through the overridden finish, which also saves the draft.
     */
    @Override
    public void onHandCommand(int eventId, Object obj) {
        super.onHandCommand(eventId, obj);
        switch (eventId) {
            case 5020:
                handleCommentMsg(obj);
                break;
            case 5024:
                finish();
                break;
        }
    }

    /**
     * Receives the result of each CircleController request by event id; every handled case ends by
     * dismissing the progress indicator, except 8605, which closes the screen.
     */
    @Override
    public void onHandBack(Object data, int eventId) {
        super.onHandBack(data, eventId);
        switch (eventId) {
            case 8600:   // 点赞或取消
                // A null pendingThumbUp means no like request from this screen is waiting, so a
                // stray result changes nothing.
                if (blog != null && pendingThumbUp != null) {
                    long msgId = (Long) ((ResponseInfo) data).getData();
                    // isThumbUp still holds the state from before the request, so true means the
                    // request was an unlike; the returned id is read in both branches but only a
                    // new like takes it.
                    if (blog.isThumbUp()) {
                        // 取消赞
                        blog.deletePraise(pendingThumbUp);
                    } else {
                        //添加赞
                        pendingThumbUp.setMsgId(msgId);
                        blog.addPraise(pendingThumbUp, true);
                    }
                    updateActionButtons(blog);
                    sendRefreshEvent();
                }
                dismissProgress();
                break;
            case 8602:  //添加评论
                if (blog != null && pendingComment != null) {
                    // Stays 0 when the result carries no data, and the comment is then added with
                    // id 0.
                    long msgId = 0;
                    if (data != null) {
                        try {
                            msgId = (Long) ((ResponseInfo) data).getData();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // The server id is stored on the local comment so a later delete of it sends
                    // the real comment id.
                    pendingComment.setMsgId(msgId);
                    blog.addComment(pendingComment);
                    updateActionButtons(blog);
                    // Scrolling to the view's height moves down toward the new comment; ScrollView
                    // clamps the offset to its content.
                    scrollView.scrollTo(0, scrollView.getHeight());
                    sendRefreshEvent();
                }
                dismissProgress();
                break;
            case 8603:// 删除评论
                if (blog != null && pendingComment != null) {
                    blog.deleteComment(pendingComment);
                    updateActionButtons(blog);
                    sendRefreshEvent();
                }
                dismissProgress();
                break;
            case 8610: //获取消息
                if (data != null) {
                    // Only the first post in the result is used; a null or empty list leaves the
                    // current post and views as they are.
                    List<Blog> msgs = (List<Blog>) (((ResponseInfo) data)
                            .getData());
                    if (msgs != null && msgs.size() > 0) {
                        this.blog = msgs.get(0);
                        bindBlog(blog);
                    }
                }
                dismissProgress();
                break;
            case 8605: //删除消息
                // Drops the cached comment notifications for this post, tells other screens the
                // post is gone with 5025, then closes.
                if (blog != null) {
                    msgCache.deleteCommentMsg(blog.getMsgId(), this);
                }
                sendDeleteEvent();
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the keyboard whenever the screen comes back to the front.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    // 发表评论
    private void sendComment() {
        // Blank text after trimming does nothing; otherwise the field is cleared first, which
        // makes the watcher disable the send button again.
        String commentContent = editText.getText().toString().trim();
        if (!StringUtil.isEmpty(commentContent)) {
            editText.setText("");
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
                    0);
            if (expressView != null) {
                expressView.setVisibility(View.GONE);
            }
            // The draft for the current target is removed before the request, so a sent comment
            // does not come back as a draft.
            commentCacheUtils.deleteCache(blog.getMsgId(), replyMsgId); // 清除草稿
            // The local comment carries id 0 and the current user as author; case 8602 fills in
            // the server id before adding it to the blog.
            pendingComment = new Comment(
                    0,
                    commentContent,
                    AccountUtil.getInstance().getUser().getNickName(),
                    AccountUtil.getInstance().getUser().getAccountId(),
                    replyMsgId, replyNick, replyUserImid);
            showProgress(null);
            circleController.addComment(commentContent, blog.getAuthorImid(), blog.getMsgId(), replyUserImid,
                    replyMsgId);
        }
    }

    /**
     * Applies a pushed like or comment only when it belongs to the post on screen; pushes of other
     * types or for other posts are ignored.
     */
    private void handleCommentMsg(Object msg) {
        if (msg != null) {
            CircleCommentMsg commentMsg = (CircleCommentMsg) msg;
            if (commentMsg.talkId == blog.getMsgId()) {// 当前说说收到新消息，实时更新该说说
                if (E_SNS_NTF_TYPE.TYPE_SNS_LOVE_TYPE == commentMsg.commentType) {
                    // Pushed likes are added with isPopular false, while the user's own like in
                    // case 8600 uses true.
                    addPraiseLocal(new ThumbUp(commentMsg.talkId,
                            commentMsg.commentUserId, commentMsg.commentUserNick), false);
                } else if (E_SNS_NTF_TYPE.TYPE_SNS_COMMENTS_TYPE == commentMsg.commentType) {
                    addComment(new Comment(commentMsg.talkId,
                            commentMsg.commentTxt, commentMsg.commentUserNick,
                            commentMsg.commentUserId, commentMsg.parentMsgId,
                            commentMsg.beCommentUserNick, commentMsg.beCommentUserId));
                }
            }
        }
    }

    /**
     * Adds to the blog and redraws the counters and comment list, without a server call, because
     * the push already reflects server state.
     */
    private void addComment(Comment comment) {
        blog.addComment(comment);
        updateActionButtons(blog);
    }

    private void addPraiseLocal(ThumbUp praise, boolean isPopular) {
        blog.addPraise(praise, isPopular);
        updateActionButtons(blog);
    }

    /**
     * Error path for each request: -1001 stops after the base class handling, and the other codes
     * are sorted by the request that failed.
     */
    @Override
    public void onException(int destCmdID, int errorCode, String Msg,
                            String Reason, String ErrorId) {
        super.onException(destCmdID, errorCode, Msg, Reason, ErrorId);
        if (-1001 == errorCode) {
            return;
        }
        switch (destCmdID) {
            case 8602:
                // A failed comment with 26004 closes the screen as a missing post; any other code
                // shows the friends-only comment toast.
                if (errorCode == 26004) { //说说已删除
                    handleNotExist();
                } else {
                    ToastUtil.showScreenWidthToast(this, "相互添加好友后才可评论！");
                }
                // Clearing the pending object keeps a later success result for another request
                // from applying this failed one.
                pendingComment = null;
                break;
            case 8603: //删除自己评论
                if (errorCode == 26004) { //说说已删除
                    handleNotExist();
                } else {
                    ToastUtil.showToast(StringUtil
                            .doEmpty(Reason, "操作失败"));
                }
                pendingComment = null;
                break;
            case 8600:
                // The like request reports a missing post with 26003, not the 26004 used by the
                // comment requests.
                if (errorCode == 26003) {    //说说已删除
                    handleNotExist();
                } else {
                    ToastUtil.showToast(StringUtil
                            .doEmpty(Reason, "操作失败"));
                }
                pendingThumbUp = null;
                break;
            case 8610: //获取消息
                // -16777215 gets a network connection toast; other codes show the server reason,
                // or a default text when it is empty.
                if (errorCode == -16777215) {
                    ToastUtil.showToast("网络连接失败");
                } else {
                    ToastUtil.showToast(StringUtil.doEmpty(Reason, "获取数据失败"));
                }
                break;
            case 8605: //删除
                // A failed post delete leaves the screen open and only shows the reason.
                ToastUtil.showToast(StringUtil.doEmpty(Reason, "操作失败"));
                break;

        }
    }

    /**
     * Shared by all three "post gone" error paths: it tells other screens through 5025 so they can
     * drop the post, then closes.
     */
    private void handleNotExist() {
        ToastUtil.showToast("说说不存在");
        sendDeleteEvent();
        finish();
    }

    /**
     * Draws the whole post. Both callers pass the field itself, so this.blog and blog are the same
     * object here; status 3 is treated as a deleted post and closes the screen.
     */
    private void bindBlog(Blog blog) {
        if (blog != null) {
            if (this.blog.getStatus() == 3) {// 说说已删除
                ToastUtil.showToast("说说不存在");
                sendDeleteEvent();
                finish();
            } else {
                setupMessageViews();
                // The delete icon and its click handler are set up only when the post's author is
                // the logged-in account.
                if (this.blog.getAuthorImid() == AccountUtil.getInstance().getUser().getAccountId()) {
                    ivDelete.setOnClickListener(this);
                    ivDelete.setImageResource(R.drawable.head_icon_delete_sel);
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    ivDelete.setVisibility(View.GONE);
                }
                if (blog.getAtUser() != null && !blog.getAtUser().isAtUserEmpty()) {
                    tvMention.setVisibility(View.VISIBLE);
                    tvMention.setText("提到了 " + blog.getAtUser().getAtUserString());
                } else {
                    tvMention.setVisibility(View.GONE);
                }
                // Avatar and name carry the blog as their tag, which onClick reads to open the
                // author profile.
                finalBitmap.display(ivAvatar, StringUtil.getThumbPicturUrls(blog.getAuthorAvatar()), displayConfig);
                ivAvatar.setTag(blog);
                tvName.setText(StringUtil.doEmpty(blog.getAuthorNick(), ""));
                tvName.setTag(blog);
                updateActionButtons(blog);
                tvTime.setText(DateUtil.getStandardDate(blog.getCreateTime()));
                // Location, content text and the reply target are set only when the post has
                // message content; without it those views keep their previous state.
                if (blog.getMsgContent() != null) {
                    if (StringUtil.isEmpty(blog.getMsgContent().getLocation())) {
                        tvLocation.setVisibility(View.GONE);
                    } else {
                        tvLocation.setVisibility(View.VISIBLE);
                        tvLocation.setText(blog.getMsgContent().getLocation());
                        // The tag keeps both address and coordinates so onClick can open the map
                        // without going back to the blog.
                        tvLocation.setTag(new CircleLocationInfo(blog.getMsgContent().getLocation(), blog.getMsgContent().getCoordinate()));
                    }

                    String content = null;
                    // Types 1 and 2 take their text from bindPictures, which returns customData;
                    // type 3 takes the share remark; anything else leaves content null and hides
                    // the text view.
                    switch (blog.getMsgType()) {
                        case 1:
                        case 2:
                            content = bindPictures(blog);
                            break;
                        case 3:
                            if (blog.getMsgContent().getCustomId() == 4) // 标的分享
                            {
                                content = bindProjectShare(blog);
                            } else if (blog.getMsgContent().getCustomId() == 3) {
                                content = bindShareLink(blog);
                            } else if (blog.getMsgContent().getCustomId() == 5) {// 普通h5分享
                                content = bindCommonShare(blog);
                            }
                            break;
                    }
                    if (!StringUtil.isEmpty(content)) {

                        tvContent.setVisibility(View.VISIBLE);
                        expressionUtil.setText(tvContent, content, true);
                    } else {
                        tvContent.setVisibility(View.GONE);
                    }

                    // After each bind the reply target is the post itself, so a plain comment goes
                    // to the post until a comment is tapped.
                    replyMsgId = this.blog.getMsgId();
                    replyUserImid = this.blog.getAuthorImid();
                    replyNick = null;
                }
            }
        }
    }

    /**
     * Redraws the like and comment list and both counters from the blog; for example 0 likes shows
     * "赞" and 5 likes "赞（5）", with the green icon and colour only when the current user has liked
     * it.
     */
    private void updateActionButtons(Blog blog) {
        if (blog != null) {
            commentView.bind(blog, blog.getThumbUp(), blog.getComment(), commentClickListener, true);
            tvLike.setText("赞" + (blog.getThumbUpNum() == 0 ? "" : "（" + blog.getThumbUpNum() + "）"));
            tvLike.setCompoundDrawablesWithIntrinsicBounds(
                    blog.isThumbUp() ? R.drawable.circle_praise02
                            : R.drawable.circle_praise01, 0, 0, 0);
            tvLike.setTextColor(getResources().getColor(
                    blog.isThumbUp() ? R.color.color_1FBA66
                            : R.color.color_898989));
            // The tags are set to the blog on each redraw.
            tvLike.setTag(blog);
            tvComment.setText("评论" + (blog.getCommentNum() == 0 ? "" : "（" + blog.getCommentNum() + "）"));
            tvComment.setTag(blog);
        }
    }

    /**
     * Parses customData as JSON into a ShareProjectBean and shows it in the link panel in mode 1
     * with an empty link, so onClick does not open a web page for it; malformed JSON leaves the
     * text null and hidden.
     */
    private String bindShareLink(Blog blog) {
        String content = null;
        try {
            ShareProjectBean shareBean = new ShareProjectBean(new JSONObject(blog.getMsgContent().getCustomData()));
            if (panelCpy != null) {
                panelCpy.bindLink(1, 0, "", StringUtil.getThumbPicturUrls(shareBean.getHeadImage()), shareBean.getProjectTitle());
                panelCpy.setOnClickListener(this);
                panelCpy.setTag(shareBean);
            }
            content = shareBean.getRemark();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Shows the grid only for a post with images whose grid was inflated, otherwise hides it; the
     * caption returned is customData itself, not JSON.
     */
    private String bindPictures(Blog blog) {
        if (blog.hasImages() && gvPicture != null) {
            gvPicture.setVisibility(View.VISIBLE);
            gvPicture.setImageData(blog.getMsgContent().getFiles(), blog.getMsgId());
            gvPicture.setOnItemClickListener(new CirclePictureGrid.OnImageClickListener() {
                @Override
                public void onImageClick(int position, List<CircleImageBean> data) {
                    ArrayList<PictureInfo> pictures = buildPictureInfos(data, blog.getMsgId());
                    Intent intent = new Intent(CircleDetailActivity.this,
                            MyImageActivity.class);
                    intent.putExtra("object", pictures);
                    // A position of -1 from the grid opens the viewer at the first picture.
                    intent.putExtra("position", position == -1 ? 0 : position);
                    startActivity(intent);
                }
            });
        } else {
            if (gvPicture != null) {
                gvPicture.setVisibility(View.GONE);
            }
        }
        return blog.getMsgContent().getCustomData();
    }

    /**
     * Fills the project panel from the JSON in customData; the project id becomes the panel's tag,
     * which onClick parses into a long to open the detail screen.
     */
    private String bindProjectShare(Blog blog) {
        String content = null;
        panelProject.setVisibility(View.VISIBLE);
        try {
            ShareProjectBean shareBean = new ShareProjectBean(new JSONObject(blog.getMsgContent().getCustomData()));
            if (panelProject != null) {
                panelProject.bindProjectCompact(shareBean, finalBitmap, displayConfig);
                panelProject.setOnClickListener(this);
                panelProject.updateTag(true, shareBean.getProjectType());
                panelProject.setTag(shareBean.getProjectId());
            }
            content = shareBean.getRemark();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Fills the link panel in mode 0 with the URL, image and title from the JSON, and tags it with
     * the bean, which onClick reads to open the page.
     */
    private String bindCommonShare(Blog blog) {
        String content = null;
        try {
            CircleCommonShareBean shareBean = new CircleCommonShareBean(new JSONObject(blog.getMsgContent().getCustomData()));
            if (panelCpy != null) {
                panelCpy.bindLink(0, 0, shareBean.linkUrl, shareBean.imageUrl, shareBean.shareTitle);
                panelCpy.setOnClickListener(this);
                panelCpy.setTag(shareBean);
            }
            content = shareBean.remark;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the emoji panel open, Back only closes the panel; super is not called, so the
        // screen stays.
        if (keyCode == KeyEvent.KEYCODE_BACK && expressView.getVisibility() == View.VISIBLE) {
            this.expressView.setVisibility(View.GONE);
            showExpression = false;
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch going down on the scroll view closes the emoji panel and keyboard; returning
        // true consumes that event, so the scroll view itself does not receive the press.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (expressView != null && editText != null) {
                    expressView.setVisibility(View.GONE);
                    inputMethodManager.hideSoftInputFromWindow(
                            editText.getWindowToken(), 0);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each case here relies on the tag set while binding: the blog for name and avatar,
        // location info for tvLocation, a project id for panelProject and a share bean for
        // panelCpy.
        switch (v.getId()) {
            case R.id.tvName:
            case R.id.ivAvatar:
                Blog blogTag = (Blog) v.getTag();
                CircleHeaderInfo circleHeaderInfoTag = new CircleHeaderInfo();
                circleHeaderInfoTag.setNickname(blogTag.getAuthorNick());
                circleHeaderInfoTag.setAvatar(blogTag.getAuthorAvatar());
                circleHeaderInfoTag.setUserId(blogTag.getAuthorImid());
                Intent intent = new Intent(getApplicationContext(), CircleInformationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("object", circleHeaderInfoTag);
                bundle.putInt("isMember", isMember);
                intent.putExtras(bundle);
                // With both flags an existing profile screen on top is reused rather than stacked
                // again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//如果当前的activity在栈顶，则不重新启动
                startActivity(intent);
                break;
            case R.id.biaoqing:
                // Closing the panel brings the keyboard back only if it is closed; opening it
                // while the keyboard is up first hides the keyboard and shows the panel in the
                // hide callback.
                if (expressView.getVisibility() == View.VISIBLE) { // 表情开着
                    expressView.setVisibility(View.GONE);
                    showExpression = false;
                    if (softKeyboardState == 0) { // 键盘也没开
                        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(editText, 0);
                    }
                } else { // 表情没开
                    if (softKeyboardState == 1) { // 键盘开着,先关闭键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0, new ResultReceiver(handler) {
                            @Override
                            protected void onReceiveResult(int resultCode,
                                                           Bundle resultData) {
                                expressView.setVisibility(View.VISIBLE); // 显示表情
                            }
                        }); // 隐藏键盘
                        // Set before the hide callback runs, so the keyboard change that follows
                        // already sees the panel as requested.
                        showExpression = true;
                    } else {
                        expressView.setVisibility(View.VISIBLE); // 直接显示表情
                        showExpression = true;
                    }
                }
                break;

            case R.id.tvLocation:
                CircleLocationInfo locationInfo = (CircleLocationInfo) v.getTag();
                // A latitude or longitude of exactly 0.0 counts as no position, and the tap is
                // ignored.
                if (locationInfo != null && locationInfo.getLatitude() != 0.0d && locationInfo.getLongitude() != 0.0d) {
                    Intent locationIntent = new Intent(getApplicationContext(),
                            ChatLocationInfoActivity.class);
                    Bundle b = new Bundle();
                    b.putDouble("latitude", locationInfo.getLatitude());
                    b.putDouble("longitude", locationInfo.getLongitude());
                    b.putString("data", locationInfo.getAddress());
                    locationIntent.putExtras(b);
                    startActivity(locationIntent);
                }
                break;
            case R.id.tvLike:
                // Sends 3 when the user has already liked the post and 0 otherwise; case 8600
                // reads isThumbUp again to decide how to apply the result.
                circleController.addPraise(blog.getAuthorImid(), blog.getMsgId(),
                        blog.isThumbUp() ? 3 : 0);
                // The local like has id 0 and the current user's id and nickname until the server
                // id arrives.
                pendingThumbUp = new ThumbUp(0, AccountUtil.getInstance().getUser().getAccountId(),
                        AccountUtil.getInstance().getUser().getNickName());
                break;
            case R.id.tvComment:
                editText.requestFocus();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(editText,
                                InputMethodManager.SHOW_FORCED);
                    }
                }, 200);
                editText.setHint("");
                // Commenting on the post itself sets the target to the post id and author with no
                // nickname, matching what bindBlog sets.
                replyMsgId = blog.getMsgId();
                replyUserImid = blog.getAuthorImid();
                replyNick = null;
                // The post's own msgId is the draft key for a reply to the post itself.
                loadReplyCache(blog.getMsgId(), replyMsgId);
                break;
            case R.id.btn_send:
                sendComment();
                break;
            case R.id.ivPicture:
                // The single image view holds its image list as its tag, and the viewer opens at
                // the first picture.
                ArrayList<CircleImageBean> list = (ArrayList<CircleImageBean>) v.getTag();
                ArrayList<PictureInfo> pictures = buildPictureInfos(list, blog.getMsgId());
                Intent imageIntent = new Intent(getApplicationContext(), MyImageActivity.class);
                imageIntent.putExtra("object", pictures);
                imageIntent.putExtra("position", 0);
                startActivity(imageIntent);
                break;
            case R.id.panelProject:
                // The tag is a String, so the project id is parsed here; a non-numeric tag would
                // throw NumberFormatException.
                UIHelper.uiMarkDetail(CircleDetailActivity.this, Long.parseLong((String) v.getTag()));
                break;
            case R.id.right_img_1: // 删除说说
                // On OK the post delete request is sent with progress shown; the result comes back
                // as 8605, or as an 8605 error.
                CommonDialog dialog = CommonDialog.create(this, CDialogType.C_TYPE_TEXT)
                        .setDialogWidth(getResources().getDimensionPixelSize(R.dimen.dip280))
                        .setListener(new DialogCallback() {
                            @Override
                            public boolean okBtnClick(CommonDialog dialog) {
                                circleController.deleteMessage(blog.getMsgId());
                                showProgress(null);
                                return super.okBtnClick(dialog);
                            }
                        });
                dialog.showWithText("", getString(R.string.confirm_delete), getString(R.string.common_confirm), "取消");
                break;
            case R.id.panelCpy:
                // Mode 1 is the project link from bindShareLink, which does nothing here; other
                // modes open the shared URL in the web view with its title.
                if (panelCpy.getmType() != 1) {
                    CircleCommonShareBean bean = (CircleCommonShareBean) v.getTag();
                    Intent webIntent = new Intent(getApplicationContext(),
                            NWWebViewActivity.class);
                    webIntent.putExtra("url", bean.linkUrl);
                    webIntent.putExtra("title", bean.shareTitle);
                    startActivity(webIntent);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the images held by the grid's adapter, so the viewer gets the same order the grid
        // shows.
        CircleImageGridAdapter adapter = (CircleImageGridAdapter) parent.getAdapter();
        List<CircleImageBean> list = adapter.getData();
        ArrayList<PictureInfo> pictures = buildPictureInfos(list, blog.getMsgId());
        Intent intent = new Intent(getApplicationContext(), MyImageActivity.class);
        intent.putExtra("object", pictures);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * Turns each image into a PictureInfo with the full URL for this post and its thumbnail URL,
     * keeping the order; three images give three entries, and a null list gives an empty one.
     */
    public ArrayList<PictureInfo> buildPictureInfos(List<CircleImageBean> list, long moodId) {
        ArrayList<PictureInfo> pictures = new ArrayList<PictureInfo>();
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                PictureInfo info = new PictureInfo();
                info.setPicServiceUrl(list.get(i).getUrl(moodId));
                info.setPicServiceThumbnailUrl(StringUtil.getThumbPicturUrls(list.get(i).getUrl(moodId)));
                pictures.add(info);
            }
        }
        return pictures;
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only text counts as empty, so "  " keeps send disabled.
            sendBtn.setEnabled(!StringUtil.isEmpty(editText.getText().toString().trim()));
        }
    };

    /**
     * Closing by any path saves the field as the draft for the current reply target and hides the
     * keyboard; the null check skips this if the views were never bound.
     */
    @Override
    public void finish() {
        if (expressView != null && editText != null) {
            expressView.setVisibility(View.GONE);
            saveReplyCache();
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        super.finish();
    }

    /**
     * Sends the updated blog as command 5026 after a like or comment change so other screens can
     * redraw it.
     */
    private void sendRefreshEvent() {
        ICommand cmd = new ICommand(5026);
        cmd.setData(blog);
        Facede.getInstance().sendCommand(cmd);
    }

    /**
     * Sends the blog as command 5025 when it was deleted or found missing.
     */
    private void sendDeleteEvent() {
        ICommand cmd = new ICommand(5025);
        cmd.setData(blog);
        Facede.getInstance().sendCommand(cmd);
    }

    /**
     * 保存到本地
     */
    private void saveReplyCache() {
        if (blog != null) {
            commentCacheUtils.saveCache(blog.getMsgId(), replyMsgId, editText.getText().toString());
        }
    }

    /**
     * The state from the previous callback, so a draft is saved once per change to a non-open
     * state and not on repeated reports of the same state.
     */
    int lastKeyboardState = 0;

    /**
     * Called with the new keyboard state and height; it sizes the emoji panel, hides the panel
     * when the keyboard opens, and saves the draft when the keyboard closes.
     */
    @Override
    public void onSoftKeyBoardChange(int state, int softKeyboardHeight) {
        softKeyboardState = state;

        // Heights of 50 px or less are ignored; a keyboard 800 px high makes the emoji panel 800
        // px high, the same height as the keyboard.
        if (softKeyboardHeight != 0 && softKeyboardHeight > 50
                && softKeyboardState == 1
                && expressView != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, softKeyboardHeight);
            expressView.setLayoutParams(layoutParams);
        }

        // When the keyboard opens while the panel was requested, the input row is laid out again
        // before the panel is hidden below.
        if (showExpression == true && softKeyboardState == 1) {
            liearLayout.requestLayout();
        }

        if (softKeyboardState == 1) {
            showExpression = false;
            if (expressView != null) {
                expressView.setVisibility(View.GONE);
            }
        } else {
            if (lastKeyboardState != state) {
                saveReplyCache();
            }
        }
        lastKeyboardState = state;

    }

    // initView reads these back first after a recreation.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("object", blog);
        outState.putInt("isMember", isMember);
        super.onSaveInstanceState(outState);
    }

    public static final String NEED_REQUEST_KEY = "key_need_request";
}
