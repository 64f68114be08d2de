/*
 * Shows the signed-in user's circle feed: a list of blog posts with their comments and likes, a
 * profile header with a changeable cover image, and a bottom input bar for writing comments.
 * Requests go through CircleController, and their results come back by request code into
 * onHandBack or onException. Those handlers apply the state the UI left behind (currentBlog,
 * pendingComment, pendingThumbUp and the reply target) to mList, then clear it. Commands listed in
 * registerReceiveCmdId arrive in onHandCommand and patch mList for local posts being sent, resent,
 * moved or removed, and for incoming comment and like notices. Paging uses lastBlogId as a cursor,
 * with lastRequestedId blocking a duplicate request, and comment drafts are cached per blog and
 * reply target.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import EnumDefinition.E_SNS_NTF_TYPE;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean;
import com.raldefen.onlinefinance.im.controller.cache.CircleMsgCache;
import com.raldefen.onlinefinance.im.controller.http.circle.CircleController;
import com.raldefen.onlinefinance.im.controller.listener.UploadCallback;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.model.circle.CircleCommentMsg;
import com.raldefen.onlinefinance.im.model.circle.CircleHeaderInfo;
import com.raldefen.onlinefinance.im.model.circle.new30.Blog;
import com.raldefen.onlinefinance.im.model.circle.new30.BlogMsgRequestMdl30;
import com.raldefen.onlinefinance.im.model.circle.new30.Comment;
import com.raldefen.onlinefinance.im.model.circle.new30.ThumbUp;
import com.raldefen.onlinefinance.im.ui.activity.ConfimImageAct;
import com.raldefen.onlinefinance.im.ui.adapter.circle.CircleBlogAdapter2;
import com.raldefen.onlinefinance.im.ui.view.CircleListView;
import com.raldefen.onlinefinance.im.ui.view.ExpressView;
import com.raldefen.onlinefinance.new_im.db.CircleMsgFailDb;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.CircleCommentCacheUtils;
import com.raldefen.onlinefinance.new_im.util.CircleMessageUtil;
import com.raldefen.onlinefinance.new_im.util.ExpressionUtil;
import com.raldefen.onlinefinance.new_im.util.UploadImageUtils;
import com.raldefen.onlinefinance.new_im.util.imgGet.ImageIntentHelper;
import com.raldefen.onlinefinance.new_im.util.imgGet.ImgConfig;
import com.raldefen.onlinefinance.new_im.util.imgGet.OnImageChooseListener;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.AvatarOnTouchListener;
import com.raldefen.onlinefinance.util.DepositUtil;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.FileUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.LinearySoftListener;
import com.raldefen.onlinefinance.view.OptionItemView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.dialog.CommonDialog;
import com.belvoria.dialog.ContentDialog;
import com.belvoria.dialog.base.CDialogType;
import com.belvoria.dialog.listener.ButtonClickListener;
import com.belvoria.dialog.listener.DialogCallback;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.frame.util.BitmapCompressUtil;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.util.log.Logs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity implements every listener interface itself, so views, the adapter, the list, the
 * image helper, the compressor and the uploader all call back into this one instance and share its
 * fields; the layout comes from the ELayout annotation rather than a setContentView call in this
 * class.
 */
@ELayout(Layout = R.layout.activity_circle_main)
public class CircleMainActivity extends BelvoRiaBaseActivity implements
        View.OnClickListener,
        View.OnTouchListener,
        UploadCallback,
        CircleBlogAdapter2.BlogActionListener,
        CircleListView.RefreshListener,
        OnImageChooseListener,
        LinearySoftListener.SoftKeyBoardListener,
        BitmapCompressUtil.BitmapCompressListener{

    private TextView emoticonButton;
    private InputMethodManager inputMethodManager;
    private EditText inputEditText;
    /**
     * 表情
     */
    private ExpressView expressView;
    /**
     * Sized in bindViews to the full screen width with a height derived from that width; a click
     * opens the cover picker.
     */
    private ImageView headBgView;

    private CircleListView circleList;
    /**
     * Header data for the profile area: restored from saved state, built from local user info in
     * showHeaderInfo, or replaced by the 8608 response.
     */
    private CircleHeaderInfo headerInfo;
    private CircleController controller;

    private TextView sendButton;
    /**
     * Shared with blogAdapter and shown in this order: local pending or failed posts are put at
     * the front, and server pages are appended in response order.
     */
    private List<Blog> mList;

    /**
     * Bundle key for headerInfo in onSaveInstanceState; initView reads the same key back.
     */
    public static final String HEAD_BG_KEY = "head_bg";

    /**
     * Passed to loadBlogs: REFRESH_FIRST resets the cursor to 0 so the first page is fetched,
     * while REFRESH_MORE keeps lastBlogId and continues from it.
     */
    private static final int REFRESH_FIRST = 1;
    private static final int REFRESH_MORE = 2;

    /**
     * The blog the latest comment, like or delete targets; response and error handlers read it and
     * then set it to null, so only one pending action is tracked at a time.
     */
    private Blog currentBlog;
    /**
     * Built locally with id 0 before the comment request and given the returned id on success; it
     * also holds the comment picked for deletion, so the 8603 branch knows what to remove.
     */
    private Comment pendingComment;
    /**
     * Created by onLike with id 0; the 8600 branch either removes it or stamps it with the
     * returned id and adds it.
     */
    private ThumbUp pendingThumbUp;
    /**
     * Null when commenting on the blog itself, and set to the author's nick when replying to a
     * comment.
     */
    private String replyNick;

    private TitleView mTitleView;
    private LinearLayout inputLayout;
    private ExpressionUtil expressionUtil;

    private ImageView writeButton;

    private ImageIntentHelper imageIntentHelper;
    private ImgConfig imgConfig;
    /**
     * The picked cover image, kept after compression so the 8607 branch can write its bytes into
     * the image disk cache.
     */
    private File coverFile;
    private ImageView avatarView;

    /**
     * Request code for CircleGalleryActivity; onNiWooActivityResult reads a "file_path" extra from
     * that result.
     */
    private final int REQUEST_CODE_GALLERY = 911;
    /**
     * Guards the like update and the adapter notify in addPraiseToBlog, on top of that method's
     * own synchronized modifier.
     */
    private final Object lock = new Object();

    /**
     * Paging cursor: the msgId of the last server blog appended; 0 marks the first page, which
     * clears mList and prepends locally cached posts.
     */
    private long lastBlogId = 0;

    private CircleBlogAdapter2 blogAdapter;

    /**
     * Target of the next comment: the blog's own msgId for a comment on the blog, or the comment's
     * msgId for a reply; 0 after a send completes.
     */
    private long replyToMsgId = 0;
    private int replyToImid = 0;
    /**
     * Tracks whether the emoji panel is meant to be shown, so the keyboard callback knows to
     * relayout the input bar.
     */
    private boolean expressVisible = false;

    /**
     * Obtained from the same system service as inputMethodManager; both fields are used to show
     * and hide the keyboard.
     */
    private InputMethodManager softInputManager;

    /**
     * URL returned by the cover upload; the 8607 branch uses it as the disk cache key and as the
     * saved background preference.
     */
    private String uploadedBgUrl;
    /**
     * The cursor of the request in flight, or -1 when none is in flight; loadBlogs skips a request
     * whose cursor equals this value.
     */
    long lastRequestedId = -1;

    private int softKeyboardState = 0;//1：软键盘打开
    /**
     * The previous keyboard state, compared in onSoftKeyBoardChange so a draft is saved once per
     * close and not on every callback.
     */
    private int lastKeyboardState = 0;
    private CircleCommentCacheUtils commentCacheUtils;

    /**
     * Runs on the main thread; it is also the target of the delayed keyboard-show runnables and
     * the ResultReceiver used when the emoji panel opens.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // arg1 carries the count shown in the list's new-message tip.
                    circleList.showNewMessageTips(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initView(View root, Bundle state) {
        super.initView(root, state);

        // Activity-level setup order: image helper, views, listeners, first page request, then the
        // header after a short delay.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // mediatorName comes from the base activity, so that results for this controller's calls
        // are delivered back to this screen's onHandBack and onException.
        controller = new CircleController(mediatorName);

        //相机相关实例化
        imageIntentHelper = new ImageIntentHelper(this);
        // The helper reports picked photos to imageChoosed and routes them through ConfimImageAct
        // first.
        imageIntentHelper.setOnImageChooseListener(this);
        imageIntentHelper.setConfimActivity(ConfimImageAct.class);
        imgConfig = ImgConfig.initImgCfg();
        //压缩图片需要的配置项
        imgConfig.setCompress(true).setMaxLength(1024 * 512).setNeedConfim(true).IsCrop(true).setCropSize(900, 600).setMaxWidth(1136).
                setMaxHeight(800);
        if (state != null) {
            //添加之前保存的配置信息
            imageIntentHelper.setData(state);
        }

        // bindViews must run before initEvent, because initEvent attaches listeners to the views
        // that bindViews looks up.
        bindViews();
        initEvent();

        // The progress indicator is dismissed by onHandBack when any result arrives.
        showProgress(null);
        loadBlogs(REFRESH_FIRST);
        if (state != null) {
            // A restored headerInfo is used as is by showHeaderInfo, which only builds a new one
            // when this is still null.
            headerInfo = (CircleHeaderInfo) state.getSerializable(HEAD_BG_KEY);
        }

        // The header is bound 150 ms later so that it runs after the list and its header views
        // have been laid out; requestBackground then asks the server for the current cover.
        circleList.postDelayed(new Runnable() {
            @Override
            public void run() {
                showHeaderInfo();
                requestBackground();
            }
        }, 150);

        // Checking and starting the circle service runs off the main thread.
        new StartServiceTask().execute();
    }

    private void bindViews() {
        headBgView = (ImageView) findViewById(R.id.circle_headbg);
        sendButton = (TextView) findViewById(R.id.btn_send);
        emoticonButton = (TextView) findViewById(R.id.biaoqing);
        circleList = (CircleListView) findViewById(R.id.mCircleListView);
        inputEditText = (EditText) findViewById(R.id.editText);
        expressView = (ExpressView) findViewById(R.id.expressView);
        inputLayout = (LinearLayout) findViewById(R.id.layoutInput);
        avatarView = (ImageView) findViewById(R.id.circle_head_Image);
        writeButton = (ImageView) findViewById(R.id.right_img_1);
        mTitleView = (TitleView) findViewById(R.id.titleView);
        softInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Worked example: on a 1080-pixel-wide screen the height is about 1080 * 0.5333 = 576 plus
        // dip2px(25); 576/1080 matches the 1080x576 crop used when taking a cover photo.
        ViewGroup.LayoutParams params = headBgView.getLayoutParams();
        params.width = Tools.getScreenPixelsWidth(OnLineApplication.getContext());
        params.height = (int) (params.width * 0.533333333f + Tools.dip2px(25));
        headBgView.setLayoutParams(params);

        // Emoji taps in the panel are written into inputEditText.
        expressView.setEt(inputEditText);
        expressionUtil = new ExpressionUtil(this);
        // The root layout reports keyboard open and close events to onSoftKeyBoardChange.
        LinearySoftListener mRootView = (LinearySoftListener) findViewById(R.id.rootView);
        mRootView.setOnSoftKeyBoardListener(this);

        writeButton.setImageResource(com.raldefen.onlinefinance.R.drawable.icon_write_sel);
        writeButton.setVisibility(View.VISIBLE);
        // Input is capped at 1000 characters; the watcher then keeps the send button enabled only
        // while trimmed text is non-empty.
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        inputEditText.addTextChangedListener(mTextWatcher);

        // Starts disabled because the input starts empty; mTextWatcher turns it on once there is
        // text.
        sendButton.setEnabled(false);
        // mList is still null here. Whichever path first creates it later hands the adapter a real
        // list through setData.
        blogAdapter = new CircleBlogAdapter2(this, mList, this, commentClickListener);
        circleList.setAdapter(blogAdapter);
        circleList.setOnRefreshListener(this);
        avatarView.setOnTouchListener(new AvatarOnTouchListener());

        // Stores comment drafts keyed by blog id and reply target; see restoreCommentDraft and
        // saveCommentCache.
        commentCacheUtils = new CircleCommentCacheUtils(getApplicationContext());
    }

    /**
     * The null check lets the method be called safely from an AsyncTask callback, whatever state
     * the views are in.
     */
    private void setUnreadBadge(int count) {
        if (circleList != null) {
            circleList.showNewMessageTips(count);
        }
    }

    /**
     * Counts unread comment messages off the main thread, then shows the count as the list's
     * new-message tip.
     */
    class UnreadCountTask extends AsyncTask< Object, Object, Integer > {
        @Override
        protected Integer doInBackground(Object... params) {
            int size = CircleMsgCache.getInstance().getUnreadCommentMsgCount(getApplicationContext());
            return size;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            setUnreadBadge(integer);
        }
    }

    /**
     * Resets all unread comment messages, then sends command 5020, which this activity handles by
     * counting again, so the tip ends up showing the reset count.
     */
    class ClearCacheTask extends AsyncTask< Object, Object, Void > {

        @Override
        protected Void doInBackground(Object... params) {
            CircleMsgCache.getInstance().reserAllUnreadCommentMsg(getApplicationContext());
            Facede.getInstance().sendCommand(new ICommand(5020));
            return null;
        }
    }

    class StartServiceTask extends AsyncTask< Object, Object, Void > {

        @Override
        protected Void doInBackground(Object... params) {
            CircleMessageUtil.startCircleServiceIfHasCache(OnLineApplication.getContext());
            return null;
        }
    }

    /**
     * The unread count is recomputed on every resume, so returning from the reply screen updates
     * the tip.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new UnreadCountTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard when leaving, so it is not still up when the user returns.
        if (softInputManager != null && inputEditText != null) {
            softInputManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing while the user's basic info is missing; the later 8608 response can still bind
     * the header.
     */
    private void showHeaderInfo() {
        UserBasicInfoResponseBean userInfo = OnLineApplication.getContext().getUserBasicInfo();
        if (userInfo != null) {
            if (headerInfo == null) {
                headerInfo = new CircleHeaderInfo();
                // The cover comes from the per-account preference written after a background query
                // or an upload, and is empty if none was saved yet.
                headerInfo.setBgImage(AdvancedSP.getInstance().loadStringPref(getBgCacheKey(), ""));
                headerInfo.setNickname(userInfo.getNickName());
                headerInfo.setAvatar(userInfo.getHeadImage());
                headerInfo.setUserId(AccountUtil.getInstance().getUser().getAccountId());
                headerInfo.setSigniture(userInfo.getPersonalSign());
            }
            // The avatar is passed through getThumbPicturUrls before binding; the 8608 branch
            // binds the header the same way.
            circleList.bindUserInfo(headerInfo.getBgImage(), StringUtil.getThumbPicturUrls(headerInfo.getAvatar()), headerInfo.getNickname(), headerInfo.getSigniture());
        }
    }

    /**
     * Drafts are keyed by blog id and the replied comment id, with the blog id used for a comment
     * on the blog itself. The cursor is placed at the end of the restored text.
     */
    private void restoreCommentDraft(long talkId, long commentId) {
        // An empty draft clears the field, so the previous blog's text does not carry over to the
        // new target.
        String cache = commentCacheUtils.getCache(talkId, commentId);
        if (StringUtil.isEmpty(cache)) {
            inputEditText.setText("");
        } else {
            expressionUtil.setText(inputEditText, cache);
        }
        inputEditText.setSelection(inputEditText.getText().toString().length());
    }

    @Override
    public void onComment(Blog msg) {
        if (!DepositUtil.isDepositOpenAccount(this)) {
            return;
        }
        // Only blogs with a server msgId can take comments; a local post still sending has none,
        // so a toast is shown instead.
        if (msg.getMsgId() > 0) {
            inputEditText.setHint("");
            this.inputLayout.setVisibility(View.VISIBLE);
            currentBlog = msg;
            // Using the blog's own msgId as the reply target marks this as a comment on the blog;
            // sendComment and the draft cache both use that pair.
            replyToMsgId = msg.getMsgId();
            replyToImid = msg.getAuthorImid();
            replyNick = null;
            inputEditText.requestFocus();
            // The keyboard is shown after 200 ms, which gives the input bar, just made visible,
            // time to take focus first.
            handler.postDelayed(new Runnable() {
                public void run() {
                    softInputManager.showSoftInput(inputEditText, InputMethodManager.RESULT_SHOWN);
                }
            }, 200);

            restoreCommentDraft(msg.getMsgId(), replyToMsgId);
        } else {
            showToast("正在发布中，请稍候");
        }
    }

    @Override
    public void onDelete(Blog msg, View double_back_parent_button) {
        currentBlog = msg;
        confirmDeleteBlog(msg);
    }

    @Override
    public void onLike(Blog msg) {
        if (!DepositUtil.isDepositOpenAccount(this)) {
            return;
        }
        if (msg.getMsgId() > 0) {
            currentBlog = msg;
            // The last argument is 3 when the blog is already liked and 0 otherwise; the 8600
            // handler uses isThumbUp the same way to choose between removing and adding.
            controller.addPraise(msg.getAuthorImid(), msg.getMsgId(), msg.isThumbUp() ? 3 : 0);
            pendingThumbUp = new ThumbUp(0, AccountUtil.getInstance().getUser().getAccountId(), OnLineApplication.getMyselfIndexBean().nickName);
        } else {
            showToast("正在发布中，请稍候");
        }
    }

    @Override
    public void onResend(Blog msg) {
        CommonDialog.create(this, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(getResources().getDimensionPixelSize(R.dimen.dip280))
                .setListener(new DialogCallback() {
                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {
                        CircleMessageUtil.setCircleMessageSendStatus(CircleMainActivity.this, 0, msg.getLocalId());
                        CircleMessageUtil.startCircleSendService(CircleMainActivity.this);
                        msg.setSendStatus(0);
                        return super.okBtnClick(dialog);
                    }
                })
                .showWithText("", "重新发送该说说？", "确定", "取消");
    }

    /**
     * Two delete paths: a posted blog is deleted on the server and removed when its result
     * arrives, while a local post is removed at once.
     */
    private void confirmDeleteBlog(final Blog blog) {
        CommonDialog.create(this, CDialogType.C_TYPE_TEXT)
                .setDialogWidth(getResources().getDimensionPixelSize(R.dimen.dip280))
                .setListener(new DialogCallback() {

                    @Override
                    public boolean okBtnClick(CommonDialog dialog) {

                        // A msgId above 0 means the blog exists on the server; progress stays up
                        // until onHandBack or onException handles the delete result.
                        if (blog.getMsgId() > 0) {
                            controller.deleteMessage(blog.getMsgId());
                            showProgress(null);
                        } else if (!StringUtil.isEmpty(blog.getLocalId())) {
                            // A local-only post is passed to CirclePostService with type 11 and
                            // its local id, then removed from the list without waiting for any
                            // reply.
                            Intent intent = new Intent(CircleMainActivity.this, CirclePostService.class);
                            intent.putExtra("type", 11);
                            intent.putExtra("object", blog.getLocalId());
                            startService(intent);
                            mList.remove(blog);
                            blogAdapter.notifyDataSetChanged();
                        }
                        return super.okBtnClick(dialog);
                    }
                })
                .showWithText("", getString(R.string.confirm_delete), getString(R.string.common_confirm), "取消");
    }

    /**
     * The comment is added to the blog only in the 8602 branch, using pendingComment; the draft is
     * deleted as soon as the request is made, so a later keyboard close does not restore
     * already-sent text.
     */
    private void sendComment() {
        String content = inputEditText.getText().toString().trim();
        // Whitespace-only text or a missing target blog sends nothing; the text watcher already
        // keeps the button disabled for blank input.
        if (!StringUtil.isEmpty(content) && currentBlog != null) {
            // Id 0 is a placeholder until the server returns the real one; replyNick and
            // replyToImid tell a reply to a comment apart from a comment on the blog.
            pendingComment = new Comment(0, content, OnLineApplication.getMyselfIndexBean().nickName, AccountUtil.getInstance().getUser().getAccountId(), replyToMsgId, replyNick, replyToImid);
            controller.addComment(content, currentBlog.getAuthorImid(), currentBlog.getMsgId(), replyToImid, replyToMsgId);
            commentCacheUtils.deleteCache(currentBlog.getMsgId(), replyToMsgId);
        }
    }

    private void initEvent() {
        circleList.setOnRefreshListener(this);
        avatarView.setOnClickListener(this);
        headBgView.setOnClickListener(this);
        circleList.setOnTouchListener(this);
        emoticonButton.setOnClickListener(this);
        writeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Tapping the new-message tip clears the unread state in the background, opens the reply
        // list, and hides the tip at once.
        circleList.setOnTipsClickListener(new CircleListView.TipsClickListener() {

            @Override
            public void onClick(View view) {
                new ClearCacheTask().execute();
                startActivity(new Intent(getApplicationContext(), CircleReplyMessageActivity.class));
                view.setVisibility(View.GONE);
            }
        });

        // A double tap on the title scrolls the feed back to the top.
        mTitleView.setOnDoubleTapListener(new TitleView.DoubleTapListener() {
            @Override
            public void onDoubleTap() {
                if (circleList != null) {
                    circleList.smoothScrollToPosition(0);
                }
            }
        });
    }

    /**
     * Worked example: lastRequestedId starts at -1, so a first load sets it to 0 and sends the
     * request; a second refresh before the answer finds 0 == 0 and is skipped; the 8606 result or
     * error resets it to -1.
     */
    private void loadBlogs(int mode) {
        if (mode == REFRESH_FIRST) {
            lastBlogId = 0;
        }
        if (lastBlogId != lastRequestedId) {
            lastRequestedId = lastBlogId;
            controller.getNewBlogs(lastBlogId);
        }
    }

    /**
     * The background is only requested for an account id of 0 or more.
     */
    private void requestBackground() {
        if (AccountUtil.getInstance().getUser().getAccountId() >= 0) {
            controller.queryBackGround(AccountUtil.getInstance().getUser().getAccountId());
        }
    }

    @Override
    public void onHandBack(Object data, int code) {
        super.onHandBack(data, code);
        dismissProgress();
        switch (code) {
            case 8600:
                // Both fields must still be set; they are cleared by the 8600 error branch, so a
                // result arriving after that is ignored.
                if (currentBlog != null && pendingThumbUp != null) {

                    // The response data is cast straight to Long and used as the new like id.
                    long praiseId = (Long) ((ResponseInfo) data).getData();

                    // Still liked means the request removed the like, so the local entry is taken
                    // out; otherwise it is stamped with the server id and added.
                    if (currentBlog.isThumbUp()) {
                        currentBlog.deletePraise(pendingThumbUp);
                    } else {
                        pendingThumbUp.setMsgId(praiseId);
                        currentBlog.addPraise(pendingThumbUp, true);
                    }
                    blogAdapter.notifyDataSetChanged();
                }
                currentBlog = null;
                break;

            case 8608:
                // A non-empty cover is saved under the per-account key before binding, so
                // showHeaderInfo and command 5023 can reuse it later.
                if (data != null) {
                    headerInfo = (CircleHeaderInfo) ((ResponseInfo) data).getData();
                    if (headerInfo != null && !TextUtils.isEmpty(headerInfo.getBgImage())) {
                        AdvancedSP.getInstance().saveStringPref(getBgCacheKey(), headerInfo.getBgImage());
                        circleList.bindUserInfo(headerInfo.getBgImage(), StringUtil.getThumbPicturUrls(headerInfo.getAvatar()), headerInfo.getNickname(), headerInfo.getSigniture());
                    }
                }
                break;

            case 8602:
                if (currentBlog != null && pendingComment != null) {

                    // If the id cannot be read, the comment is still added locally with id 0.
                    long commentId = 0;
                    if (data != null) {
                        try {
                            commentId = (Long) ((ResponseInfo)data).getData();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    pendingComment.setMsgId(commentId);
                    currentBlog.addComment(pendingComment);
                    blogAdapter.notifyDataSetChanged();
                }
                // Whether or not the comment was added, the input bar is reset: text, hint, emoji
                // panel, reply target and keyboard are all cleared.
                currentBlog = null;
                inputEditText.setText("");
                inputEditText.setHint("");
                inputLayout.setVisibility(View.GONE);
                if (expressView != null) {
                    expressView.setVisibility(View.GONE);
                }
                replyToMsgId = 0;
                replyNick = null;
                softInputManager.hideSoftInputFromWindow(
                        inputEditText.getWindowToken(), 0);
                break;

            case 8606:
                // A null response still ends loading: the footer is marked as failed and showing
                // more.
                if (data != null) {
                    handleBlogList((ResponseInfo) data);
                } else {
                    circleList.finishLoadMore(false, true);
                }
                // Clearing the in-flight marker lets the next refresh or load-more go out, even
                // with the same cursor.
                lastRequestedId = -1;
                break;

            case 8603:
                if (currentBlog != null && pendingComment != null) {
                    currentBlog.deleteComment(pendingComment);
                    blogAdapter.notifyDataSetChanged();
                }
                currentBlog = null;
                break;

            case 8607:
                // A successful background update writes the compressed file's bytes into the image
                // disk cache under the uploaded URL, then saves the URL and sends 5023. This runs
                // on a new thread because it reads a file.
                ResponseInfo rspInfo = data == null ? null : (ResponseInfo) data;
                if (rspInfo != null) {

                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            if (coverFile != null) {
                                try {
                                    FinalBitmap.create(OnLineApplication.getContext()).getmImageCache().addToDiskCache(uploadedBgUrl, FileUtil.getBytesFromFile(coverFile));
                                    AdvancedSP.getInstance().saveStringPref(getBgCacheKey(), uploadedBgUrl);
                                    Facede.getInstance().sendCommand(new ICommand(5023));
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }.start();


                }
                break;
            case 8605:
                // The delete result removes currentBlog from the list and from the comment-message
                // cache.
                removeCurrentBlog();
                currentBlog = null;
                break;
            default:
                // Any other code also collapses the list header, so a pull-to-refresh indicator
                // does not stay open.
                currentBlog = null;
                circleList.collapseHeader();
                break;
        }
    }

    @Override
    public void onException(int code, int errCode, String result, String errMessage, String url) {
        super.onException(code, errCode, result, errMessage, url);
        switch (code) {
            case 8608:
                break;

            case 8602:
                // Code 22001 with no message from the server gets a fixed local toast.
                if (22001 == errCode && StringUtil.isEmpty(errMessage)) {
                    ToastUtil.showScreenWidthToast(this, "相互添加好友后才可评论！");
                }

                // For error 26007 the input bar, the text and the reply target are left as they
                // are, so the user can try again; every other error closes the input.
                if (26007 != errCode) {
                    this.inputEditText.setText("");
                    this.inputEditText.setHint("");
                    softInputManager
                            .hideSoftInputFromWindow(
                                    this.inputEditText.getWindowToken(), 0);
                    this.inputLayout.setVisibility(View.GONE);
                    if (expressView != null) {
                        expressView.setVisibility(View.GONE);
                    }
                    currentBlog = null;

                    replyToMsgId = 0;
                    replyNick = null;
                }

                // The pending comment is always dropped, so a later 8602 success cannot attach
                // stale text.
                pendingComment = null;
                break;

            case 8606:
                // A failed page request ends the refresh and load-more states, toasts only when
                // the server gave no message, and clears the in-flight marker.
                circleList.collapseHeader();
                circleList.finishLoadMore(false, true);
                if (StringUtil.isEmpty(errMessage)) {
                    ToastUtil.showToast("获取新说说失败");
                }
                lastRequestedId = -1;
                break;

            case 8600:
                // showRequestError runs before currentBlog is cleared, because its 400 path calls
                // removeCurrentBlog, which needs that field.
                showRequestError(errCode, errMessage);
                currentBlog = null;
                pendingThumbUp = null;
                break;

            case 8603:
                showRequestError(errCode, errMessage);
                currentBlog = null;
                pendingComment = null;
                break;

            case 8605:
                showRequestError(errCode, errMessage);
                currentBlog = null;
                break;
            case 8607:
                // doEmpty gives the fixed failure text when the server message is empty.
                ToastUtil.showToast(StringUtil.doEmpty(errMessage, "设置失败"));
                break;
            default:
                // Unknown failures reset the target blog and end both refresh and load-more
                // states.
                currentBlog = null;
                circleList.collapseHeader();
                circleList.finishLoadMore(false, true);
                break;
        }
    }

    /**
     * A server message is shown in a dialog; with no message, 400 means the item no longer exists,
     * so the current blog is removed, and any other code gets a generic toast.
     */
    private void showRequestError(int errCode, String errMessage) {

        if (!TextUtils.isEmpty(errMessage)) {
            DialogUtil.showTipsDialog(this, "", errMessage, null, null);
        } else {
            if (errCode == 400) {
                ToastUtil.showToast("该条信息已不存在");
                removeCurrentBlog();
            } else {
                ToastUtil.showToast("操作失败啦");
            }
        }
    }

    /**
     * Clears the blog's cached comment messages as well as its list entry; the adapter is notified
     * even when currentBlog is null.
     */
    private void removeCurrentBlog() {
        if (currentBlog != null) {
            CircleMsgCache.getInstance().deleteCommentMsg(currentBlog.getMsgId(),this);
            mList.remove(currentBlog);
        }
        blogAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the visible list from one page: the first page (cursor 0) replaces everything and
     * puts locally cached posts first, while later pages are appended.
     */
    private void handleBlogList(ResponseInfo rspInfo) {

        @SuppressWarnings("unchecked")
        List<Blog> blogs = (ArrayList<Blog>) rspInfo.getData();

        // mList stays null until the first list response or command 5039 or 5043, and the adapter
        // receives the list wherever it is created.
        if (mList == null) {
            mList = new ArrayList<Blog>();
            blogAdapter.setData(mList);
        }


        // Reading the failed-post database here keeps posts that are not yet on the server at the
        // front after every refresh.
        if (lastBlogId == 0) {
            mList.clear();

            List<BlogMsgRequestMdl30> cacheBlogList = CircleMsgFailDb.getInstance(CircleMainActivity.this).readAllCache();
            if (cacheBlogList != null) {
                mList.addAll(convertCachedBlogs(cacheBlogList));
            }
        }
        if (blogs != null) {
            mList.addAll(blogs);
            PageInfo pageInfo = rspInfo.getPageInfo();
            // A page marked as cached adds its blogs but does not move the cursor, so the next
            // load-more starts from the same point as before.
            boolean isPageCache = pageInfo != null ? pageInfo.isCachePage() : false;
            if (blogs.size() > 0) {
                if (!isPageCache) {
                    // The cursor becomes the msgId of the last blog in the page, for example 123
                    // after a page ending at 123, and the next REFRESH_MORE requests from it.
                    lastBlogId = blogs.get(blogs.size() - 1).getMsgId();
                }
            }

        }
        blogAdapter.notifyDataSetChanged();

        circleList.collapseHeader();
        // Loading counts as successful when the page list is non-null; there is more to load only
        // when the page had at least one blog.
        circleList.finishLoadMore(blogs != null, blogs != null && blogs.size() > 0);
    }

    /**
     * Converts stored post data into Blog items in database order, skipping any that equal one
     * already converted.
     */
    private List<Blog> convertCachedBlogs(List<BlogMsgRequestMdl30> blogs) {
        List<Blog> items = new ArrayList<Blog>();
        if (blogs != null && !blogs.isEmpty()) {

            int size = blogs.size();
            for (int i = 0; i < size; i++) {
                Blog MsgBlog = Blog.getCircleMessageByPostData(blogs.get(i));
                if (!items.contains(MsgBlog)) {
                    items.add(MsgBlog);
                }
            }
        }

        return items;
    }

    @Override
    public void onHandCommand(int cmd, Object data) {
        super.onHandCommand(cmd, data);
        switch (cmd) {

            case 5023:
                // With no saved cover it asks the server; otherwise it shows the saved one, which
                // the 8607 branch has just written for a new upload.
                if (TextUtils.isEmpty(AdvancedSP.getInstance().loadStringPref(getBgCacheKey(), ""))) {
                    requestBackground();
                } else {
                    circleList.setHeadBackground(AdvancedSP.getInstance().loadStringPref(getBgCacheKey(), ""));
                }
                break;

            case 5025:
                Blog tempMsg = (Blog) data;
                // Removes a blog matched by equals, for example a local post that was dropped
                // elsewhere.
                if (tempMsg != null && mList.contains(tempMsg)) {
                    mList.remove(tempMsg);
                    blogAdapter.notifyDataSetChanged();
                }
                break;

            case 5020:
                new UnreadCountTask().execute();
                // After recounting unread messages, the notice data, if any, is applied to the
                // matching blog in the list.
                handleCommentNotify(data);
                break;

            case 5039:

                Blog newBlog = (Blog) data;
                if (newBlog != null) {
                    if (mList == null) {
                        mList = new ArrayList<Blog>();
                        blogAdapter.setData(mList);
                    }
                    // A newly posted blog goes to the top of the list.
                    mList.add(0, newBlog);
                    blogAdapter.notifyDataSetChanged();
                }

                break;
            case 5022:
                // The list is scrolled to the top only when it has child views, then the first
                // page is requested again.
                if (circleList != null && circleList.getChildCount() > 0) {
                    circleList.smoothScrollToPosition(0);
                }
                loadBlogs(REFRESH_FIRST);
                break;

            case 5026:
                Blog postBlog = (Blog) data;
                // Replaces the list entry equal to the given blog with this instance, so the
                // adapter shows its updated fields.
                if (postBlog != null && mList.contains(postBlog)) {
                    int index = mList.indexOf(postBlog);
                    if (index >= 0) {
                        mList.set(index, postBlog);
                        blogAdapter.notifyDataSetChanged();
                    }
                }

                break;
            case 5044:
                Blog mBlog = (Blog) data;
                // The matching local post is replaced by the given blog and moved to the top.
                moveBlogToTop(mBlog);
                break;
            case 5045:
                String localId = (String) data;
                // The probe blog carries only the local id, and indexOf compares with equals; a
                // found entry gets send status 1 and a redraw.
                Blog blog = new Blog();
                blog.setLocalId(localId);
                int index = mList.indexOf(blog);
                if (index >= 0) {
                    Blog listedBlog = mList.get(index);
                    listedBlog.setSendStatus(1);
                    blogAdapter.notifyDataSetChanged();
                }
                break;
            case 5043:
                // Each cached post not already listed is inserted at index 0, so with cache
                // entries [A, B], both new, the list starts B, A.
                List<BlogMsgRequestMdl30> currentBlogs = CircleMsgFailDb.getInstance(CircleMainActivity.this).readAllCache();
                int blogCount = currentBlogs == null ? 0 : currentBlogs.size();
                for (int i = 0; i < blogCount; i++) {
                    Blog tempMsgBlog = Blog.getCircleMessageByPostData(currentBlogs.get(i));
                    if (mList == null) {
                        mList = new ArrayList<Blog>();
                        blogAdapter.setData(mList);
                    }
                    if (!mList.contains(tempMsgBlog)) {
                        mList.add(0, tempMsgBlog);
                    }
                }
                blogAdapter.notifyDataSetChanged();
                break;
            case 9002:
                if (mList != null) {
                    // Removes the first entry whose local id equals the string form of the data;
                    // the loop stops after one removal, so indexes are not shifted mid-scan.
                    Blog needDeleteBlog = new Blog();
                    needDeleteBlog.setLocalId(String.valueOf(data));
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i) != null) {
                            if (mList.get(i).getLocalId().equals(needDeleteBlog.getLocalId())) {
                                mList.remove(i);
                                break;
                            }
                        }
                    }
                }

                if (blogAdapter != null) {
                    blogAdapter.notifyDataSetChanged();
                }
                break;
            case 5024:
                // The screen closes on this command; finish also saves the draft and hides the
                // keyboard.
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * Matching is by local id, not msgId; when nothing matches, the list is unchanged but the
     * adapter is still notified.
     */
    private void moveBlogToTop(Blog mblog) {
        if (mblog == null || mList == null) {
            return;
        }
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            Blog blog = mList.get(i);
            if (blog != null) {
                // The found entry is removed and the passed instance is inserted at index 0, so
                // the new object replaces the old one.
                if (mblog.getLocalId().equals(blog.getLocalId())) {
                    mList.remove(i);
                    mList.add(0, mblog);
                    break;
                }
            }
        }

        blogAdapter.notifyDataSetChanged();
    }

    /**
     * Turns a comment notice into a like or a comment on the blog with that talkId; other notice
     * types, and blogs not in the list, are ignored.
     */
    private void handleCommentNotify(Object data) {
        if (data != null) {
            CircleCommentMsg msg = (CircleCommentMsg) data;
            if (E_SNS_NTF_TYPE.TYPE_SNS_LOVE_TYPE == msg.commentType) {
                // The like notice keeps the server comment id and sender, and is added with false
                // as the second argument, unlike the true used for the user's own like in the 8600
                // branch.
                addPraiseToBlog(msg.talkId, new ThumbUp(msg.commentId, msg.commentUserId, msg.commentUserNick));
            } else if (E_SNS_NTF_TYPE.TYPE_SNS_COMMENTS_TYPE == msg.commentType) {
                addCommentToBlog(
                        msg.talkId,
                        new Comment(
                                msg.commentId,
                                msg.commentTxt,
                                msg.commentUserNick,
                                msg.commentUserId,
                                msg.parentMsgId,
                                msg.beCommentUserNick,
                                msg.beCommentUserId)
                );
            }
        }
    }

    /**
     * A probe blog with only the msgId is built to look up the real list entry; the comment is
     * attached to that entry so the shown object changes.
     */
    private void addCommentToBlog(long blogId, Comment comment) {
        if (mList != null) {
            Blog blog = new Blog();
            blog.setMsgId(blogId);

            blog = findBlog(blog);
            if (blog != null) {
                blog.addComment(comment);
                if (blogAdapter != null) {
                    blogAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 寻找一条博客
     */
    private Blog findBlog(Blog blog) {

        // Linear scan comparing msgId only, which returns the first match; the result is null for
        // a null probe, a missing or empty list, or no match.
        Blog foundBlog = null;
        if (blog != null && mList != null && mList.size() != 0) {
            for (Blog _blog : mList) {
                if (_blog.getMsgId() == blog.getMsgId()) {
                    foundBlog = _blog;
                    break;
                }
            }
        }

        return foundBlog;
    }

    /**
     * Finds the blog by msgId and adds the like under both the instance monitor and lock.
     */
    private synchronized void addPraiseToBlog(long blogId, ThumbUp themup) {
        if (mList != null) {
            Blog blog = new Blog();
            blog.setMsgId(blogId);

            blog = findBlog(blog);
            if (blog != null) {
                synchronized (lock) {
                    blog.addPraise(themup, false);
                    if (blogAdapter != null) {
                        blogAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // headerInfo and the image helper's state are both put in the bundle; initView restores
        // them, so a camera or crop flow can finish after the activity is recreated.
        outState.putSerializable(HEAD_BG_KEY, headerInfo);
        if (imageIntentHelper != null) {
            outState.putAll(imageIntentHelper.getData());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRefresh() {
        loadBlogs(REFRESH_FIRST);
    }

    @Override
    public void onLoadMoreStart() {
        loadBlogs(REFRESH_MORE);
    }

    @Override
    public void toLoadMore(View loadMoreView) {
        final TextView loadMoreText = (TextView) loadMoreView
                .findViewById(R.id.footTxt);
        loadMoreText.setTextColor(getResources().getColor(R.color.color_808080));
        loadMoreText.setText("努力加载中...");

        loadMoreView.findViewById(R.id.imageView).setVisibility(View.VISIBLE);
    }

    @Override
    public void updateFooter(View loadMoreView, boolean isLoadSuccess, boolean isHasMore) {
        final TextView loadMoreText = (TextView) loadMoreView
                .findViewById(R.id.footTxt);

        loadMoreView.findViewById(R.id.imageView).setVisibility(View.INVISIBLE);

        if (!isHasMore) {
            loadMoreText.setText("——————————·——————————");
            loadMoreText.setTextColor(getResources().getColor(R.color.color_EFEFEF));
        } else {
            loadMoreText.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.right_img_1:
                // Like commenting and liking, posting first requires isDepositOpenAccount to
                // return true.
                if (!DepositUtil.isDepositOpenAccount(this)) {
                    return;
                }
                intent = new Intent(this, CirclePostBaseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.circle_headbg:
                // The cover picker opens only with a valid config bean and a current user.
                if(AccountUtil.getInstance().getCfgBean().isValid() && AccountUtil.getInstance().getUser()!= null){
                    showCoverPicker();
                }
                break;
            case R.id.btn_send:
                sendComment();
                break;
            case R.id.biaoqing:
                // When the panel is closing, the keyboard is brought back only if it is not
                // already open (state 0).
                if (expressView.getVisibility() == View.VISIBLE) {
                    expressView.setVisibility(View.GONE);
                    expressVisible = false;
                    if (softKeyboardState == 0 && inputMethodManager != null) {
                        inputMethodManager.showSoftInput(inputEditText, 0);
                    }
                } else {
                    // With the keyboard open, the panel is shown only in the hide callback, so the
                    // panel and the keyboard are never both on screen.
                    if (softKeyboardState == 1 && inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(
                                inputEditText.getWindowToken(), 0, new ResultReceiver(handler) {
                                    @Override
                                    protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                                        expressView.setVisibility(View.VISIBLE);
                                    }
                                });
                        expressVisible = true;
                    } else {
                        expressView.setVisibility(View.VISIBLE);
                        expressVisible = true;
                    }
                }
                break;
            case R.id.circle_head_Image:
                intent = new Intent(this, CircleInformationActivity.class);
                Bundle mbundle = new Bundle();
                // The profile screen always receives a header object; when there is a valid user,
                // its id, avatar and nickname are refreshed first.
                if (headerInfo == null) {
                    headerInfo = new CircleHeaderInfo();

                }
                AccountUtil account = AccountUtil.getInstance();

                if (account.getCfgBean().isValid() && account.getUser() != null) {
                    headerInfo.setUserId(account.getUser().getAccountId());
                    UserBasicInfoResponseBean userInfo = OnLineApplication.getContext().getUserBasicInfo();

                    if (userInfo != null) {
                        headerInfo.setAvatar(userInfo.getHeadImage());
                        headerInfo.setNickname(userInfo.getNickName());

                    }
                }
                mbundle.putSerializable("object", headerInfo);
                intent.putExtras(mbundle);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && expressView.getVisibility() == View.VISIBLE) {
            expressView.setVisibility(View.GONE);
            expressVisible = false;
        } else {
            isHandle = super.onKeyDown(keyCode, event);
        }
        return isHandle;
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        if (imageIntentHelper != null) {
            if (imgConfig != null) {
                imageIntentHelper.setConfig(imgConfig);

            }
            imageIntentHelper.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                if (resultCode == RESULT_OK) {
                    // The gallery returns a file path, which goes into the same compress and
                    // upload flow as album and camera picks.
                    compressCover(data.getStringExtra("file_path"));
                }
                break;
            default:
                // Request code 11 with RESULT_OK refreshes the feed from the first page.
                if (resultCode == RESULT_OK && 11 == requestCode) {
                    loadBlogs(REFRESH_FIRST);
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && expressView != null && inputEditText != null) {
            expressView.setVisibility(View.GONE);
            softInputManager.hideSoftInputFromWindow(
                    inputEditText.getWindowToken(), 0);
            this.inputLayout.setVisibility(View.GONE);
        }else{
            if(blogAdapter.getMenuView() != null) {
                View child = (View) blogAdapter.getMenuView().getTag();
                if(child.getVisibility() == View.VISIBLE){
                    blogAdapter.getMenuView().performClick();
                }
            }
        }
        // Returns false so the list still handles scrolling and clicks itself.
        return false;
    }

    @Override
    public int[] registerReceiveCmdId() {
        return new int[]{
                5020,
                5022,
                5023,
                5024,
                5025,
                5026,
                5039,
                5043,
                5044,
                5045,
                9002
        };
    }

    /**
     * 软键盘收起/打开回调
     */
    @Override
    public void onSoftKeyBoardChange(int softKeyboardState, int softKeybardHeight) {
        // The height is only applied above 50 pixels and while the keyboard is open, so the emoji
        // panel takes exactly the keyboard's space.
        this.softKeyboardState = softKeyboardState;
        if (softKeybardHeight != 0 && softKeybardHeight > 50
                && this.softKeyboardState == 1 && expressView != null) {
            // 表情面板高度与软键盘一致
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, softKeybardHeight);
            expressView.setLayoutParams(mLayoutParams);
        }

        // If the panel was meant to be shown when the keyboard opened, the input bar is laid out
        // again for the new space.
        if (expressVisible
                && this.softKeyboardState == 1) {
            inputLayout.requestLayout();
        }

        // Opening the keyboard always hides the emoji panel; a change to closed saves the draft
        // once.
        if (this.softKeyboardState == 1) {
            expressVisible = false;
            if (expressView != null) {
                expressView.setVisibility(View.GONE);
            }
        } else if (lastKeyboardState != softKeyboardState) {
            // 保存草稿
            saveCommentCache();
        }

        lastKeyboardState = softKeyboardState;
    }

    @Override
    public void finish() {
        saveCommentCache();
        softInputManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        super.finish();
    }

    /**
     * 展示封面选择器
     */
    private void showCoverPicker() {
        // Ids: 0 is a grey title row with no action, 1 the built-in cover gallery, 2 the album, 3
        // the camera, -2 a blank spacer and -1 cancel.
        final OptionItemView albumItemView, photoItemView;
        OptionItemView gifItem = new OptionItemView(0, R.layout.view_item_single_textview, "更换背景");
        OptionItemView defaultCoverItem = new OptionItemView(1, R.layout.view_item_single_textview, "系统封面");
        albumItemView = new OptionItemView(2, R.layout.view_item_single_textview, "相册");
        photoItemView = new OptionItemView(3, R.layout.view_item_single_textview, "拍照");
        OptionItemView cancelItemView = new OptionItemView(-1, R.layout.view_item_single_textview, "取消");

        ContentDialog.create(this)
                .addItem(gifItem)
                .addItem(defaultCoverItem)
                .addItem(albumItemView)
                .addItem(photoItemView)
                .addItem(new OptionItemView(-2, R.layout.pitem_blank, ""))
                .addItem(cancelItemView)
                .setClickListener(new ButtonClickListener() {
                    @Override
                    public void onItemClick(ContentDialog dialog, int id) {
                        // Every item, including the title and cancel, dismisses the dialog after
                        // its action.
                        switch (id) {
                            case 1:
                                Intent intent = new Intent(getApplicationContext(), CircleGalleryActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_GALLERY);
                                break;
                            case 2:
                                imageIntentHelper.selectPhoto(true);
                                break;
                            case 3:
                                // Photos from the camera use a 1080x576 crop and cap and an 800 KB
                                // (1024 * 800 = 819200 bytes) limit, the same 15:8 shape as the
                                // header view.
                                ImgConfig config = ImgConfig.initImgCfg();
                                //压缩图片需要的配置项
                                config.setCompress(true).setMaxLength(1024 * 800).setNeedConfim(true).IsCrop(true).
                                        setCropSize(1080, 576).setMaxWidth(1080).
                                        setMaxHeight(576);
                                imageIntentHelper.takePhoto(config);
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                }).showFromBottom();

        // Text styles are set after the dialog is shown; the title row is smaller and grey.
        gifItem.setTextStyle(getColorByResId(R.color.color_ABABAB), 16);
        defaultCoverItem.setTextStyle(getColorByResId(R.color.color_4A4E52), 18);
        albumItemView.setTextStyle(getColorByResId(R.color.color_4A4E52), 18);
        photoItemView.setTextStyle(getColorByResId(R.color.color_4A4E52), 18);
        cancelItemView.setTextStyle(getColorByResId(R.color.color_4A4E52), 18);
    }

    private void updateBackground(String url) {
        // The progress shown here stays up until the 8607 result or error is handled.
        showProgress("设置中...");
        controller.updateBackGround(url);
    }

    private final static String TAG = "ChangeCoverAct";

    /**
     * The first step of the cover change: compress, then compressOver uploads, then onUploadResult
     * sends the URL, then the 8607 branch caches it.
     */
    private void compressCover(String path) {
        if (StringUtil.isEmpty(path)) {
            return;
        }

        // Without a network the task is dropped with only a log line and no message to the user.
        if (!Tools.isNetWorkAvailable()) {
            Logs.logI(TAG, "无网络，取消任务");
            return;
        }

        if (!isFinishing()) {
            // The original file is kept in coverFile for the 8607 disk-cache write, not the
            // compressed copy.
            coverFile = new File(path);
            showProgress("设置中...");
            Logs.logI(TAG, "开始压缩图片 " + path);
            List<String> list = new ArrayList<String>();
            list.add(path);
            BitmapCompressUtil compressUtil = new BitmapCompressUtil(this);
            // The compressed copy is written under circle/ in the external cache directory, and
            // the result arrives in compressOver.
            compressUtil.compressImgList(list,800L,getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/circle/");
        }
    }


    @Override
    public void imageChoosed(ImgConfig config, File file, Object prepareObj) {
        if (file != null) {
            compressCover(file.getAbsolutePath());
        }
    }

    @Override
    public Object prepareImg(ImgConfig config, File file) {
        return null;
    }

    /**
     * Per-account preference key, for example account 42 gives "42_circle_bg_cache", so covers
     * saved for one account are not shown for another.
     */
    private String getBgCacheKey() {
        return AccountUtil.getInstance().getUser().getAccountId() + "_circle_bg_cache";
    }

    @Override
    public void compressOver(ArrayList<String> images) {
        if (images != null && images.size() != 0) {
            String path = images.get(0);
            String imgBase64 = FileUtil.getBase64ByImageUrl(path);

            UploadImageUtils mUploadTask = new UploadImageUtils(OnLineApplication.getContext(),this);
            mUploadTask.setCallBack(this);
            Logs.logI(TAG, "开始上传图片 " + path);
            mUploadTask.execute(imgBase64);

        } else {
            Logs.logI(TAG, "压缩图片失败 ");
            dismissProgress();
        }
    }

    @Override
    public void onUploadResult(int blogType, String errorMsg, String photoUrl, int height, int width, Object videoInfo) {
        dismissProgress();
        if (StringUtil.isEmpty(photoUrl)) {
            ToastUtil.showToast("设置失败");
        } else {
            uploadedBgUrl = photoUrl;
            updateBackground(photoUrl);
        }
    }

    /**
     * 暂时将当前信息缓存到本地
     */
    private void saveCommentCache() {
        // Saved only while a target blog is set; the key pair matches the one restoreCommentDraft
        // reads.
        if (currentBlog != null) {
            commentCacheUtils.saveCache(currentBlog.getMsgId(), replyToMsgId, inputEditText.getText().toString());
        }
    }

    /**
     * 点击输入框以外的位置时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, the keyboard is hidden when the touch is outside the focused input, and the
        // event still goes through normal dispatch.
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideInput(v, ev)) {
                if (softInputManager != null) {
                    softInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            // Other actions go to the window first and then to onTouchEvent, the same order that
            // Activity.dispatchTouchEvent uses for them.
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }

    /**
     *  点击位置是否不在输入框内
     */
    public boolean isTouchOutsideInput(View pView, MotionEvent ev) {
        boolean ret = false;
        // True only when the focused view is an EditText, inputMethodManager reports it active,
        // and the press falls outside its band. The band spans the full screen width and the
        // field's height. Points on an edge count as outside.
        if (pView != null && pView instanceof EditText) {
            // An inactive input means the keyboard is not attached to this field, so the touch is
            // not treated as outside.
            if (inputMethodManager.isActive(pView)) {

                int[] loc = new int[2];
                pView.getLocationInWindow(loc);
                int left = 0;
                // The band's left edge is fixed at 0 and its width is the screen width; only the
                // vertical position comes from the field.
                int top = loc[1];
                int right = Tools.getScreenPixelsWidth(this);
                int bottom = top + pView.getHeight();
                boolean withinX = ev.getX() > left && ev.getX() < right;
                // Worked example: a field at top 500 with height 100 accepts y 550, while y 500 or
                // y 600 are on an edge and count as outside.
                boolean withinY = ev.getY() > top && ev.getY() < bottom;
                if (withinX && withinY) {
                    ret = false;
                } else {
                    ret = true;
                }
            }
        }
        return ret;
    }

    @Override
    protected String getPointingPageNo() {
        return getString(R.string.pd_click_belvoria_circle_page);
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is checked after each edit, so spaces alone never enable sending.
            sendButton.setEnabled(!StringUtil.isEmpty(inputEditText.getText().toString().trim()));
        }
    };

    /**
     * Tapping your own comment offers to delete it; tapping anyone else's comment opens a reply to
     * that comment.
     */
    private CircleCommentTextView.CommentActionListener commentClickListener = new CircleCommentTextView.CommentActionListener() {

        @Override
        public void onAction(final Blog blog, final Comment comment) {
            if (!DepositUtil.isDepositOpenAccount(CircleMainActivity.this)) {
                return;
            }
            // Ownership is decided by comparing the comment author's id with the current account
            // id.
            if (comment.getAuthorImid() == AccountUtil.getInstance().getUser().getAccountId()) {
                currentBlog = blog;
                DialogUtil.showTwoButtonDialog(CircleMainActivity.this, null, getString(R.string.confirm_delete),
                        "取消", getString(R.string.common_confirm),
                        new DialogUtil.OnNewConfirmListener() {
                            @Override
                            public void cancel() {

                            }

                            @Override
                            public void confirm(String str) {

                                // The comment is stored as pending so that the 8603 branch can
                                // remove it once deletion succeeds.
                                controller.deleteComment(blog.getAuthorImid(), blog.getMsgId(), comment.getMsgId());
                                pendingComment = comment;
                            }

                            @Override
                            public void dismissed() {

                            }
                        });
            } else {
                inputLayout.setVisibility(View.VISIBLE);
                inputEditText.requestFocus();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        softInputManager.showSoftInput(inputEditText, InputMethodManager.RESULT_SHOWN);
                    }
                }, 200);

                // The hint names the person being replied to; replyToMsgId becomes the comment's
                // id, which sendComment passes as the parent.
                inputEditText.setHint("回复" + comment.getAuthorNick() + ":");
                replyToMsgId = comment.getMsgId();
                replyToImid = comment.getAuthorImid();
                currentBlog = blog;
                replyNick = comment.getAuthorNick();

                // The draft key pairs the blog with the comment being replied to, so each reply
                // target keeps its own draft.
                restoreCommentDraft(blog.getMsgId(), comment.getMsgId());
            }
        }
    };
}
