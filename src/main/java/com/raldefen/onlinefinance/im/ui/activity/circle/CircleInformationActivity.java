/*
 * Shows one user's circle page: a header with cover, avatar, nickname and signature, then a paged
 * list of that user's blog posts, with menus to follow, message or change the cover. Requests go
 * out through CircleController and AttentionController, and their replies come back by action ID
 * into onHandBack. Commands arrive in onHandCommand and edit the shared blogs list in place.
 * Paging keeps lastMsgId as a cursor: a first-page load resets it to 0, and each non-empty page
 * moves it to the last post's msgId. Changing the cover runs a chain of callbacks: image choice,
 * compression, upload, the server update, then a cache write and command 5023, which redraws the
 * header.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.CircleCommonShareBean;
import com.raldefen.onlinefinance.bean.ShareProjectBean;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.controller.http.AttentionController;
import com.raldefen.onlinefinance.im.controller.http.circle.CircleController;
import com.raldefen.onlinefinance.im.controller.listener.UploadCallback;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.model.circle.CircleHeaderInfo;
import com.raldefen.onlinefinance.im.model.circle.new30.Blog;
import com.raldefen.onlinefinance.im.model.circle.new30.BlogMsgRequestMdl30;
import com.raldefen.onlinefinance.im.ui.activity.ConfimImageAct;
import com.raldefen.onlinefinance.im.ui.activity.UserInfoActivity;
import com.raldefen.onlinefinance.im.ui.adapter.circle.CircleBlogAdapter;
import com.raldefen.onlinefinance.im.ui.view.CircleListView;
import com.raldefen.onlinefinance.new_im.bean.IMUser;
import com.raldefen.onlinefinance.new_im.db.CircleMsgFailDb;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.UploadImageUtils;
import com.raldefen.onlinefinance.new_im.util.imgGet.ImageIntentHelper;
import com.raldefen.onlinefinance.new_im.util.imgGet.ImgConfig;
import com.raldefen.onlinefinance.new_im.util.imgGet.OnImageChooseListener;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.AvatarOnTouchListener;
import com.raldefen.onlinefinance.util.FileUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.view.OptionItemView;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.dialog.ContentDialog;
import com.belvoria.dialog.listener.ButtonClickListener;
import com.belvoria.dialog.view.ViewItem;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.util.BitmapCompressUtil;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.belvoria.util.log.Logs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ELayout names this screen's layout. The EWidget fields are never assigned in this class but are
 * used from initView on, so they are expected to be filled before initView is called.
 */
@ELayout(Layout = R.layout.activity_circle_informaton_main)
public class CircleInformationActivity extends BelvoRiaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, UploadCallback, CircleListView.RefreshListener, OnImageChooseListener,BitmapCompressUtil.BitmapCompressListener {
    /**
     * Bundle key under which onSaveInstanceState stores circleHeaderInfo.
     */
    public static final String KEY_HEAD_BG = "head_bg";
    public static final String KEY_CIRCLE_USER_ID = "circle_userId";
    public static final String KEY_LOAN_PHOTO = "loanphoto";
    /**
     * Request code used when onItemClick opens CircleDetailActivity.
     */
    public static final int REQUEST_CIRCLE_DETAIL = 10000;
    /**
     * Arguments to loadMessages: PAGE_FIRST resets the cursor lastMsgId to 0, while any other
     * value keeps it so the query continues after the last post shown.
     */
    private static final int PAGE_FIRST = 1;
    private static final int PAGE_NEXT = 2;
    @EWidget(id = R.id.mCircleListView)
    private CircleListView circleListView;
    private CircleBlogAdapter adapter;
    /**
     * Backing list shared with the adapter; replies, commands and updateBlog all change it in
     * place and then refresh the adapter.
     */
    private List<Blog> blogs;
    /**
     * Profile owner's account ID, taken from circleHeaderInfo. It stays 0 when none was passed,
     * and loads, the attention check and avatar clicks are skipped then.
     */
    private int userId;
    private CircleController circleController;

    private FinalBitmap finalBitmap;
    private BitmapDisplayConfig bgDisplayConfig, avatarDisplayConfig;

    @EWidget(id = R.id.circle_headbg, parentId = R.id.mCircleListView)
    private ImageView headBgView;
    @EWidget(id = R.id.circle_roateLoading, parentId = R.id.mCircleListView)
    private ImageView loadingView;
    @EWidget(id = R.id.titleView)
    private TitleView titleView;
    @EWidget(id = R.id.right_img_1, parentId = R.id.titleView)
    private ImageView moreButton;
    @EWidget(id = R.id.circle_head_Image, parentId = R.id.mCircleListView)
    private ImageView headImage;
    @EWidget(id = R.id.circle_nickName, parentId = R.id.mCircleListView)
    private TextView nickNameView;

    /**
     * Whether the current user follows this profile. It is set by follow replies and the
     * relationship check, and it picks the first menu label and its colour.
     */
    private boolean isAttention;
    private AttentionController attentionController;
    private CircleHeaderInfo circleHeaderInfo;
    /**
     * Server URL of the uploaded cover, set in onUploadResult and later used as the image disk
     * cache key.
     */
    private String coverUrl;
    private ImageIntentHelper imageIntentHelper;
    private ImgConfig imgConfig;
    /**
     * Request code for CircleGalleryActivity, handled in onNiWooActivityResult.
     */
    private final int REQUEST_CODE_GALLERY = 912;
    /**
     * Local file chosen for the cover, kept so its bytes can be written to the image cache once
     * the server accepts the new cover.
     */
    private File tempFile;
    /**
     * Read from the intent; 1 hides the more button and sends avatar taps to
     * ServiceNoInfoActivity.
     */
    private int isMember;
    private boolean isSelf;
    /**
     * Paging cursor: 0 for the first page, otherwise the msgId of the last post received.
     */
    private long lastMsgId;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        initViews();
        initEvent();
        showProgress(null);
        loadMessages(PAGE_FIRST);
        loadBackground();
        checkAttention();

        imageIntentHelper = new ImageIntentHelper(this);
        imageIntentHelper.setOnImageChooseListener(this);
        imageIntentHelper.setConfimActivity(ConfimImageAct.class);

        imgConfig = ImgConfig.initImgCfg();
        // Config for album picks, re-applied in onNiWooActivityResult: compression on, max length
        // 512 * 1024 = 524288, confirm step, crop to 900 by 600, capped at 1136 by 800.
        imgConfig.setCompress(true).setMaxLength(512 * 1024).setNeedConfim(true).IsCrop(true).setCropSize(900, 600).setMaxWidth(1136).setMaxHeight(800);
        if (savedInstanceState != null)
            imageIntentHelper.setData(savedInstanceState);
    }
    /**
     * Routes list refresh and item clicks, and clicks on the avatar, cover and more button, to
     * this activity's handlers.
     */
    private void initEvent() {

        circleListView.setOnRefreshListener(this);
        circleListView.setOnItemClickListener(this);
        headImage.setOnClickListener(this);
        headBgView.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        //头像处理事件
        headImage.setOnTouchListener(new AvatarOnTouchListener());
    }

    /**
     * Reads the header info passed under "object" and the isMember flag. It then sets up image
     * configs, the cover size, the more button, the controllers and the adapter.
     */
    private void initViews() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            circleHeaderInfo = (CircleHeaderInfo) data.getSerializable("object");
            isMember = data.getInt("isMember");
            if (circleHeaderInfo != null) {
                userId = circleHeaderInfo.getUserId();
                // The header is filled at once from intent data and from the cover URL cached
                // under getBgCacheKey; the 8608 reply rebinds it later.
                circleListView.bindUserInfo(AdvancedSP.getInstance().loadStringPref(getBgCacheKey(), ""), StringUtil.doEmpty(StringUtil.getThumbPicturUrls(circleHeaderInfo.getAvatar()), ""), StringUtil.doEmpty(circleHeaderInfo.getNickname(), ""), circleHeaderInfo.getSigniture());
            }
            circleListView.setHeaderMode(0);
        }
        // With no header info, userId is still 0 here, so isSelf only holds if the account ID is
        // also 0.
        isSelf = AccountUtil.getInstance().getUser().getAccountId() == userId;
        finalBitmap = FinalBitmap.create(OnLineApplication.getContext());

        //配置背景
        bgDisplayConfig = finalBitmap.loadDefautConfig();
        bgDisplayConfig.setLoadfailBitmapRes(R.drawable.circle_headimage_default);
        bgDisplayConfig.setLoadingBitmapRes(R.drawable.circle_headimage_default);

        //配置头像
        avatarDisplayConfig = finalBitmap.loadDefautConfig();
        avatarDisplayConfig.setLoadfailBitmapRes(R.drawable.avater);
        avatarDisplayConfig.setLoadingBitmapRes(R.drawable.avater);

        //背景高度
        ViewGroup.LayoutParams lp = headBgView.getLayoutParams();
        lp.width = Tools.getScreenPixelsWidth(OnLineApplication.getContext());
        // Cover height follows the screen width: on a 1080 px wide screen, 1080 * 0.53333334 =
        // 576, plus 25 dp converted to pixels.
        lp.height = (int) (lp.width * 0.53333334f + Tools.dip2px(25));
        headBgView.setLayoutParams(lp);

        loadingView.setVisibility(View.GONE);
        // Member pages get no more menu; other pages show the more button with the selector
        // background.
        if (isMember == 1) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setBackgroundResource(R.drawable.selector_more);
            moreButton.setVisibility(View.VISIBLE);
        }

        // Both controllers are created with this activity's mediatorName.
        circleController = new CircleController(mediatorName);
        attentionController = new AttentionController(mediatorName);
        blogs = new ArrayList<>();
        // The adapter is given the same blogs list instance, so later changes to the list show
        // after notifyDataSetChanged.
        adapter = new CircleBlogAdapter(CircleInformationActivity.this, blogs, isSelf);
        circleListView.setAdapter(adapter);
    }

    /**
     * With PAGE_FIRST the cursor goes back to 0, which also tells the 8609 handler to clear the
     * list and add cached unsent posts. Nothing is requested when userId is 0.
     */
    private void loadMessages(int type) {
        if (PAGE_FIRST == type)
            lastMsgId = 0;
        if (userId != 0)
            circleController.queryMessageForUserId(userId, lastMsgId);
    }

    /**
     * Asks for the profile header; the 8608 case rebinds the header from the reply and caches the
     * cover URL.
     */
    private void loadBackground() {
        if (userId != 0) {
            circleController.queryBackGround(userId);
        }
    }

    @Override
    public int[] registerReceiveCmdId() {
        return new int[]{
                5022,
                5024,
                5025,
                5023,
                5039,
                5043,
                5044,
                5026,

        };
    }

    @Override
    public void onHandBack(Object data, int actionID) {
        super.onHandBack(data, actionID);
        dismissProgress();
        ResponseInfo responseInfo = data == null ? null : (ResponseInfo) data;
        switch (actionID) {
            // A non-null payload marks the user as followed and sends command 5021 with userId; a
            // null payload shows a failure toast.
            case 8008:
                if (responseInfo.getData() != null) {
                    isAttention = true;
                    ICommand cmd = new ICommand(5021);
                    cmd.setData(userId);
                    Facede.getInstance().sendCommand(cmd);
                } else {
                    showToast("关注失败");
                }
                break;
            // A non-null payload clears isAttention; nothing else changes.
            case 8009:
                if (responseInfo.getData() != null) {
                    isAttention = false;
                }
                break;
            // Cover update accepted: a background thread copies tempFile's bytes into the image
            // disk cache under coverUrl, stores coverUrl in preferences and sends 5023. The 5023
            // case then applies that stored URL to the header. Nothing happens when tempFile is
            // null.
            case 8607:
                responseInfo = data == null ? null : (ResponseInfo) data;
                if (responseInfo != null) {
                    new Thread() {
                        public void run() {
                            super.run();
                            if (tempFile != null) {
                                try {
                                    FinalBitmap.create(OnLineApplication.getContext()).getmImageCache().addToDiskCache(coverUrl, FileUtil.getBytesFromFile(tempFile));
                                    //保存封面路径.供切换封页时用.
                                    AdvancedSP.getInstance().saveStringPref(getBgCacheKey(), coverUrl);
                                    Facede.getInstance().sendCommand(new ICommand(5023));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();
                }
                break;
            // Header reply: replaces circleHeaderInfo, rebinds cover, avatar thumbnail, nickname
            // and signature, and caches the cover URL under this user's key so the next start
            // shows it at once.
            case 8608:
                responseInfo = data == null ? null : (ResponseInfo) data;
                if (responseInfo != null && responseInfo.getData() != null) {
                    circleHeaderInfo = (CircleHeaderInfo) responseInfo.getData();
                    if (circleHeaderInfo != null) {
                        circleListView.bindUserInfo(StringUtil.doEmpty(circleHeaderInfo.getBgImage(), ""), StringUtil.doEmpty(StringUtil.getThumbPicturUrls(circleHeaderInfo.getAvatar())), StringUtil.doEmpty(circleHeaderInfo.getNickname()), circleHeaderInfo.getSigniture());
                        AdvancedSP.getInstance().saveStringPref(getBgCacheKey(), circleHeaderInfo.getBgImage());
                    }
                }
                break;
            // Page of posts. state starts true, so a reply without data still reports true; it
            // turns false when the returned page is empty.
            case 8609:
                boolean state = true;
                if (responseInfo != null && responseInfo.getData() != null) {
                    // 首页加载需要附加本地未发送的数据
                    if (lastMsgId == 0) {
                        blogs.clear();
                        IMUser currentUser = AccountUtil.getInstance().getUser();
                        if (currentUser != null && currentUser.getAccountId() == userId) {
                            List<BlogMsgRequestMdl30> mCacheList = CircleMsgFailDb.getInstance(CircleInformationActivity.this).readAllCache();
                            if (mCacheList != null) {
                                List<Blog> forumList = convertCachedBlogs(mCacheList);
                                blogs.addAll(forumList);
                            }
                        }
                    }

                    List<Blog> bs = (List<Blog>) responseInfo.getData();
                    state = bs != null & bs.size() > 0;
                    if (state) {
                        blogs.addAll(bs);
                        // Advances the cursor: if the page's last post has msgId 41, the next
                        // loadMessages(PAGE_NEXT) queries from 41.
                        lastMsgId = bs.get(bs.size() - 1).getMsgId();
                    }
                }

                // The adapter is refreshed and load-more ended even when the reply had no data, so
                // the list settles after every page request.
                adapter.setData(blogs);
                adapter.notifyDataSetChanged();
                circleListView.finishLoadMore(true, state);
                break;
            // Relationship reply: the payload text is parsed as an int, and status 3 or 1 sets
            // isAttention. Other values leave it unchanged, and text that fails to parse is only
            // printed.
            case 8021:
                if (responseInfo != null && responseInfo.getData() != null) {
                    try {
                        int status = Integer.parseInt(responseInfo.getData().toString());
                        if (status == 3 || status == 1)
                            isAttention = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        } // end switch
    }

    /**
     * 把本地缓存的数据转换为blog,以便显示出来,并没做具体的持久化
     */
    private List<Blog> convertCachedBlogs(List<BlogMsgRequestMdl30> mCacheList) {
        // Duplicates are dropped by Blog.equals through contains, keeping the first one; order
        // follows the cache. A null or empty input gives an empty list.
        List<Blog> forumList = new ArrayList<>();

        if (mCacheList != null && !mCacheList.isEmpty()) {
            int size = mCacheList.size();
            for (int i = 0; i < size; i++) {
                BlogMsgRequestMdl30 postData = mCacheList.get(i);
                Blog forum = Blog.getCircleMessageByPostData(postData);
                if (!forumList.contains(forum))
                    forumList.add(forum);
            }
        }
        return forumList;
    }

    @Override
    public void onHandCommand(int actionID, Object data) {
        // Commands may also come from this activity itself, as 5023 does after a cover upload;
        // each case changes blogs or the header directly.
        super.onHandCommand(actionID, data);
        switch (actionID) {
            case 5022:
                loadMessages(PAGE_FIRST);
                break;
            case 5024:
                // 5024 closes this screen.
                finish();
                break;
            case 5025:
                // Removal goes by Blog.equals, so the passed object need not be the same instance
                // as the listed one.
                Blog blog = (Blog) data;
                if (blog != null && blogs.contains(blog)) {
                    blogs.remove(blog);
                    adapter.setData(blogs);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 5023:
                // An empty cached cover URL triggers a fresh header request; otherwise the cached
                // URL is applied to the header directly.
                if (TextUtils.isEmpty(AdvancedSP.getInstance().loadStringPref(getBgCacheKey(), "")))
                    loadBackground();
                else
                    circleListView.setHeadBackground(AdvancedSP.getInstance().loadStringPref(getBgCacheKey(), ""));
                break;
            case 5026:
                // Replaces the equal entry in place, keeping its position in the list.
                Blog blogModify = (Blog) data;
                if (blogModify != null && blogs.contains(blogModify)) {
                    int index = blogs.indexOf(blogModify);
                    if (index >= 0) {
                        blogs.set(index, blogModify);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            //新添加的Blog
            case 5039:
                if (data != null) {
                    Blog newBlog = (Blog) data;
                    // New blogs go in at index 1, so the entry at index 0 stays first. On an
                    // empty list the blog goes in at index 0.
                    blogs.add(Math.min(1, blogs.size()), newBlog);
                    adapter.setData(blogs);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 5043:
                // Re-reads the unsent-post cache and adds the posts that are not shown yet; a null
                // cache counts as zero entries.
                List<BlogMsgRequestMdl30> blogMsgRequestMdl30s = CircleMsgFailDb.getInstance(CircleInformationActivity.this).readAllCache();
                int cacheCount = blogMsgRequestMdl30s == null ? 0 : blogMsgRequestMdl30s.size();
                for (int i = 0; i < cacheCount; i++) {
                    Blog cachedBlog = Blog.getCircleMessageByPostData(blogMsgRequestMdl30s.get(i));
                    if (blogs == null)
                        blogs = new ArrayList<>();
                    if (!blogs.contains(cachedBlog)) {
                        // Each cached post not already listed (by Blog.equals) is inserted at
                        // index 1, or at 0 when the list is empty. The last cache entry therefore
                        // ends up nearest the top.
                        blogs.add(Math.min(1, blogs.size()), cachedBlog);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case 5044:
                updateBlog((Blog) data);
                break;
        }
    }

    /**
     * Handles 5044. A null blog, a null list or an empty list is ignored. localIds are compared
     * with equals on the updated blog, so its localId must not be null. Without a match the list
     * stays as it was, but the adapter is still refreshed.
     */
    private void updateBlog(Blog updatedBlog) {
        if (updatedBlog == null || blogs == null) return;
        if (blogs.size() == 0) return;

        for (int i = 0; i < blogs.size(); i++) {
            Blog listedBlog = blogs.get(i);
            if (listedBlog == null) continue;
            // Entries are matched by localId. The first match is removed and the new copy is
            // reinserted at index 1 (or 0 if the list is then empty), so an updated post moves to the top.
            if (updatedBlog.getLocalId().equals(listedBlog.getLocalId())) {
                blogs.remove(i);
                blogs.add(Math.min(1, blogs.size()), updatedBlog);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onException(int actionID, int errCode, String errMsg) {
        super.onException(actionID, errCode, errMsg);
        dismissProgress();
        switch (actionID) {
            case 8609:
                if (!StringUtil.isEmpty(errMsg)) {
                    ToastUtil.showToast(errMsg);
                } else {
                    blogs.clear();
                    circleListView.finishLoadMore(false, false);
                    adapter.setData(blogs);
                    adapter.notifyDataSetChanged();

                }
                break;

            // For these actions the server's message is shown, or a generic failure toast when
            // there is none.
            case 8608:
            case 8008:
            case 8009:
                if (!StringUtil.isEmpty(errMsg)) {
                    ToastUtil.showToast(errMsg);
                } else {
                    showToast("操作失败了");
                }
                break;
            // Relationship failures are only logged, so isAttention keeps its value.
            case 8021:
                if (!StringUtil.isEmpty(errMsg)) {
                    Logs.logW("CircleInformationActivity", errMsg);
                }
                break;
        }
    }

    @Override
    public void onLoadMoreStart() {
        loadMessages(PAGE_NEXT);
    }

    @Override
    public void toLoadMore(View mFootView) {
        TextView footer = (TextView) mFootView.findViewById(R.id.footTxt);
        footer.setTextColor(getResources().getColor(R.color.color_808080));
        footer.setText("努力加载中...");
        mFootView.findViewById(R.id.imageView).setVisibility(View.VISIBLE);

    }

    @Override
    public void updateFooter(View mFootView, boolean hasData, boolean hasMoreData) {
        TextView footer = (TextView) mFootView.findViewById(R.id.footTxt);
        mFootView.findViewById(R.id.imageView).setVisibility(View.INVISIBLE);

        if (!hasMoreData) {
            footer.setText("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u00b7\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
            footer.setTextColor(getResources().getColor(R.color.color_EFEFEF));
        } else {
            footer.setText("");
        }


    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.circle_head_Image:
                if (userId != 0) {
                    intent = null;
                    // Members go to ServiceNoInfoActivity with the header info and a "from" extra
                    // of 1; everyone else goes to UserInfoActivity.
                    if (isMember == 1) {
                        if (circleHeaderInfo != null) {
                            intent = new Intent(CircleInformationActivity.this, ServiceNoInfoActivity.class);
                            intent.putExtra("object", circleHeaderInfo);
                            intent.putExtra("from", 1);
                        }
                    } else {
                        intent = new Intent(CircleInformationActivity.this, UserInfoActivity.class);
                    }
                    intent.putExtra("mid", userId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.right_img_1:
                showMoreMenu();
                break;
            case R.id.circle_headbg:
                //更换背景
                if (!AccountUtil.getInstance().getCfgBean().isValid()) return;
                if (AccountUtil.getInstance().getUser() != null && AccountUtil.getInstance().getUser().getAccountId() == userId) {
                    showBackgroundMenu();
                }
                break;
        }
    }

    /**
     * isSelf is fixed in initViews, so the kind of menu stays the same while the screen is open.
     */
    private void showMoreMenu() {
        if (isSelf)
            showSelfMenu();
        else
            showOtherUserMenu();
    }

    /**
     * 其他用户菜单
     */
    private void showOtherUserMenu() {
        // Item IDs drive onButtonClick: 1 follows or unfollows depending on isAttention, 2 opens a
        // chat, -2 is a blank spacer and -1 only closes the dialog. The follow reply arrives later
        // in onHandBack, which updates isAttention for the next time the menu opens.
        ContentDialog.create(this)
                .addItem(new MenuItem(1, R.layout.view_item_single_textview, isAttention ? "取消关注" : "加关注"))
                .addItem(new MenuItem(2, R.layout.view_item_single_textview, "发消息"))
                .addItem(new MenuItem(-2, R.layout.pitem_blank, ""))
                .addItem(new MenuItem(-1, R.layout.view_item_single_textview, "取消"))
                .setClickListener(new ButtonClickListener() {
                    @Override
                    public void onButtonClick(ContentDialog dialog, int which) {
                        switch (which) {
                            case 1: {
                                showProgress(null);
                                if (!isAttention) {
                                    attentionController.attentionFriend(userId, 0);
                                } else {
                                    attentionController.removeAttentionFriend(userId);
                                }
                                break;
                            }
                            case 2: {
                                // With no userId the method returns before dismissing, so the
                                // dialog stays open.
                                if (userId == 0)
                                    return;
                                // A nickname is required because it seeds the UserInfo created
                                // when the friend cache has no entry.
                                if (circleHeaderInfo == null || TextUtils.isEmpty(circleHeaderInfo.getNickname())) {
                                    showToast("进入聊天失败，请稍后");
                                    break;
                                }
                                // A cached friend entry is reused if found; otherwise a stub built
                                // from the header info, with state 0, is added to the cache before
                                // the chat opens.
                                UserInfo userInfo = FriendCache.getInstance().findUserByMid(CircleInformationActivity.this, userId);
                                if (userInfo == null) {
                                    userInfo = new UserInfo();
                                    userInfo.setAvatar(circleHeaderInfo.getAvatar());
                                    userInfo.setNickName(circleHeaderInfo.getNickname());
                                    userInfo.setmId(userId);
                                    userInfo.setState(0);

                                    FriendCache.getInstance().addUser(OnLineApplication.getContext(), userInfo);
                                }
                                toSingleChat(userInfo, false, null, false);
                                break;
                            }
                        }
                        // Reached after the follow and chat paths and for any other item, such as
                        // -1.
                        dialog.dismiss();
                    }
                }).showFromBottom();
    }

    /**
     * 自己在圈子信息页的菜单
     */
    private void showSelfMenu() {
        // Only item 1 does anything, opening CircleReplyMessageActivity; every click ends with the
        // dialog dismissed.
        ContentDialog.create(CircleInformationActivity.this)
                .addItem(new MenuItem(1, R.layout.view_item_single_textview, "消息列表"))
                .addItem(new MenuItem(-2, R.layout.pitem_blank, ""))
                .addItem(new MenuItem(-1, R.layout.view_item_single_textview, "取消"))
                .setClickListener(new ButtonClickListener() {
                    @Override
                    public void onButtonClick(ContentDialog dialog, int which) {
                        switch (which) {
                            case 1:
                                Intent intent = new Intent(CircleInformationActivity.this, CircleReplyMessageActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                                break;
                            case -1:
                                dialog.dismiss();
                                break;
                        }
                        dialog.dismiss();
                    }
                }).showFromBottom();
    }

    /**
     * Click IDs: 1 opens CircleGalleryActivity for a result, 2 picks from the album with the
     * activity's config, and 3 takes a photo with its own config (800 * 1024 length, 1080 by 576
     * crop). Text styles are set after showFromBottom, on the item objects already added.
     */
    private void showBackgroundMenu() {
        OptionItemView systembg = new OptionItemView(0, R.layout.view_item_single_textview, "更换背景");//0
        OptionItemView customebg = new OptionItemView(1, R.layout.view_item_single_textview, "系统封面");//1
        OptionItemView album = new OptionItemView(2, R.layout.view_item_single_textview, "相册");//2
        OptionItemView photo = new OptionItemView(3, R.layout.view_item_single_textview, "拍照");//3
        OptionItemView del = new OptionItemView(-1, R.layout.view_item_single_textview, "取消");//-1
        ContentDialog.create(CircleInformationActivity.this)
                .addItem(systembg)
                .addItem(customebg)
                .addItem(album)
                .addItem(photo)
                .addItem(new OptionItemView(-2, R.layout.pitem_blank, ""))
                .addItem(del)
                .setClickListener(new ButtonClickListener() {
                    @Override
                    public void onButtonClick(ContentDialog dialog, int which) {
                        switch (which) {
                            case 1:
                                Intent intent = new Intent(getApplicationContext(), CircleGalleryActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_GALLERY);
                                break;
                            case 2:
                               imageIntentHelper.selectPhoto(true);
                                break;
                            case 3: {
                                ImgConfig imgConfig = ImgConfig.initImgCfg();
                                imgConfig.setCompress(true).setMaxLength(800 * 1024).setNeedConfim(true).IsCrop(true).setCropSize(1080, 576).setMaxWidth(1080).setMaxHeight(576);
                                imageIntentHelper.takePhoto(imgConfig);
                            }
                            break;
                        }
                        dialog.dismiss();
                    }
                })
                .showFromBottom();
        // The first item gets grey text at size 16; the rest get dark text at size 18.
        systembg.setTextStyle(getColorByResId(R.color.color_ABABAB), 16);
        customebg.setTextStyle(getColorByResId(R.color.color_4A4E52), 18);
        album.setTextStyle(getColorByResId(R.color.color_4A4E52), 18);
        photo.setTextStyle(getColorByResId(R.color.color_4A4E52), 18);
        del.setTextStyle(getColorByResId(R.color.color_4A4E52), 18);
    }

    /**
     * Sends the uploaded URL to the server as the new cover, with a progress dialog while it runs.
     */
    private void updateBackground(String url) {
        showProgress("设置中...");
        circleController.updateBackGround(url);
    }

    /**
     * Dialog row for both menus: shows param as text and gives every row except the -2 spacer a
     * pressed background. Row -1 is black. Rows on the user's own page are green; on other pages
     * item 1 is red while followed, and the other rows are green.
     */
    class MenuItem extends ViewItem {

        public MenuItem(int id, int layoutId, Object param) {
            super(id, layoutId, param);
        }

        @Override
        public void initView(View contentView, Object param) {
            ((TextView) contentView).setText(String.valueOf(param));
            if (id != -2)
                contentView.setBackgroundResource(R.drawable.bg_no_stroke_selector);
            if (id == -1)
                ((TextView) contentView).setTextColor(getResources().getColor(R.color.color_000000));
            else if (isSelf)
                ((TextView) contentView).setTextColor(getResources().getColor(R.color.color_1FBA66));
            else if (id == 1 && isAttention) {
                ((TextView) contentView).setTextColor(getResources().getColor(R.color.color_F04F2E));
            } else
                ((TextView) contentView).setTextColor(getResources().getColor(R.color.color_1FBA66));
        }
    }

    /**
     * Starts the cover upload chain. It stops without a message on an empty path, with no network,
     * or while the activity is finishing. Otherwise it remembers the file in tempFile and
     * compresses it into the external cache's circle folder. Since this activity is the listener,
     * the result comes to compressOver.
     */
    private void compressCover(String filepath) {
        if(StringUtil.isEmpty(filepath)){
            return;
        }
        if (!Tools.isNetWorkAvailable()) {
            Logs.logI("ChangeCoverAct", "无网络，取消任务");
            return;
        }

        if(isFinishing()){
            return;
        }
        //记录下压缩用的文件, 用以后续的保存.
        tempFile = new File(filepath);

        showProgress("设置中...");
        Logs.logI("ChangeCoverAct", "开始压缩图片 " + filepath);

        List<String> paths = new ArrayList<String>();
        paths.add(filepath);
        new BitmapCompressUtil(this).compressImgList(paths, 800L, getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/circle/");
    }

    @Override
    public void imageChoosed(ImgConfig imgConfig, File file, Object o) {
        if (file != null) {
            compressCover(file.getAbsolutePath());
        }
    }

    @Override
    public Object prepareImg(ImgConfig imgConfig, File file) {
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_HEAD_BG, circleHeaderInfo);
        if (imageIntentHelper != null)
            outState.putAll(imageIntentHelper.getData());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void compressOver(ArrayList<String> fileNames) {
        if (fileNames == null || fileNames.size() == 0) {
            Logs.logI("ChangeCoverAct", "压缩图片失败 ");
            dismissProgress();
            return;
        }
        String imageUrl = fileNames.get(0);
        // The compressed file is read as Base64 text, which is what UploadImageUtils.execute
        // receives; this activity is the callback, so the reply comes to onUploadResult.
        String image64 = FileUtil.getBase64ByImageUrl(imageUrl);
        final UploadImageUtils upload = new UploadImageUtils(OnLineApplication.getContext(), this);
        upload.setCallBack(this);
        Logs.logI("ChangeCoverAct", "开始上传图片 " + imageUrl);
        upload.execute(image64);
    }


    @Override
    public void onUploadResult(int type, String file, String result, int typeId, int id, Object obj) {
        dismissProgress();
        if (StringUtil.isEmpty(result)) {
            ToastUtil.showToast("设置失败");
        } else {
            //记下上传后的图片路径.
            coverUrl = result;
            updateBackground(result);
        }
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        if(imageIntentHelper != null){
            if(imgConfig != null)
                imageIntentHelper.setConfig(imgConfig);
            imageIntentHelper.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery screen returns the chosen image path in the file_path extra.
                    String imagePath = data.getStringExtra("file_path");
                    compressCover(imagePath);
                }
                break;
            default:
                if (resultCode == Activity.RESULT_OK && 11 == requestCode) {
                    loadMessages(PAGE_FIRST);
                }
                break;

        }
    }


    @Override
    public void onRefresh() {

    }


    private void checkAttention() {
        // Skipped for userId 0 and for the user's own page.
        if (userId == 0) return;
        if (userId != AccountUtil.getInstance().getUser().getAccountId()) {
            attentionController.getAttentionRelationShip(userId);
        }
    }

    private String getBgCacheKey() {
        // Per-user preference key, such as 42_circle_bg_cache for userId 42, so each profile keeps
        // its own cached cover URL.
        return userId + "_circle_bg_cache";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Blog msg = (Blog) parent.getAdapter().getItem(position);
        if (msg.getMsgType() == -1) {
            Intent intent = new Intent(this, CirclePostBaseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (msg.getMsgId() > 0) {
            if (3 == msg.getMsgType()) {
                // customId 4 parses project data and opens its detail by projectId; customId 5
                // opens the shared link in NWWebViewActivity with its title. Bad JSON is only
                // printed, and other customIds do nothing.
                if (msg.getMsgContent().getCustomId() == 4) {
                    try {
                        ShareProjectBean bean = new ShareProjectBean(new JSONObject(msg.getMsgContent().getCustomData()));

                        long markId = Long.parseLong(bean.getProjectId());
                        UIHelper.uiMarkDetail(this, markId);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.getMsgContent().getCustomId() == 5) {
                    try {
                        CircleCommonShareBean bean = new CircleCommonShareBean(new JSONObject(msg.getMsgContent().getCustomData()));
                        Intent intent = new Intent(this, NWWebViewActivity.class);
                        intent.putExtra("url", bean.linkUrl);
                        intent.putExtra("title", bean.shareTitle);
                        startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                Intent intent = new Intent(this, CircleDetailActivity.class);
                Bundle bundle = new Bundle();
                // 刚从列表跳转过来,详情页不重复请求
                bundle.putSerializable("object", msg);
                bundle.putBoolean("key_need_request", false);
                bundle.putInt("isMember", isMember);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CIRCLE_DETAIL);
            }
        }

    }
}
