/*
 * Shows a user's profile page. It reads a business id and an IM id from the intent, requests the
 * profile detail, and then binds the avatar, names, phone, introduction, medal, group count and
 * circle thumbnails. Network results arrive in onHandBack, keyed by command id. Each one updates
 * the shared userDetail field and the views built in initView. Follow, blacklist, remark,
 * delete-friend, report and share-card actions go out through the HTTP controllers or as IM
 * messages with inline callbacks, and many of them broadcast ICommand codes so other screens
 * refresh. Which buttons appear depends on three things: whether the viewer is logged in, whether
 * the page shows the viewer's own account, and whether the shown user is a friend or is followed.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import EnumDefinition.E_BLACKLIST_SET_TYPE;
import EnumDefinition.E_CHAT_TYPE;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.im.RequestCallback;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.controller.http.AttentionController;
import com.raldefen.onlinefinance.im.controller.http.FriendsLogicController;
import com.raldefen.onlinefinance.im.controller.http.IMUserBasicController;
import com.raldefen.onlinefinance.im.controller.http.UserController;
import com.raldefen.onlinefinance.im.controller.http.circle.CircleController;
import com.raldefen.onlinefinance.im.model.BasicInfoData;
import com.raldefen.onlinefinance.im.model.NewUserDetailInfo;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.model.circle.CircleHeaderInfo;
import com.raldefen.onlinefinance.im.model.circle.new30.Blog;
import com.raldefen.onlinefinance.im.ui.activity.circle.CircleInformationActivity;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.db.FriendDbHelper;
import com.raldefen.onlinefinance.new_im.db.MessageDb;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.MsgTranSendUtil;
import com.raldefen.onlinefinance.ui.activity.MyImageActivity;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.DepositUtil;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.VerifyUtil;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.MyStatusTextView;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.view.dialog.GravityTextItem;
import com.belvoria.dialog.listener.DialogCallback;
import com.belvoria.dialog.listener.DialogItemClickListener;
import com.belvoria.dialog.CommonDialog;
import com.belvoria.dialog.base.CDialogType;
import com.belvoria.dialog.view.PPView;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.util.log.Logs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles its own clicks through onClick and gets the reload callback from ReloadTipsView. Command
 * results come in through the overridden onHandBack, onException and onHandCommand hooks of the
 * base activity.
 */
public class UserInfoActivity extends BelvoRiaBaseActivity implements View.OnClickListener, ReloadTipsView.OnReloadListener {
    /**
     * onDestroy broadcasts this id whenever a profile was loaded. The command carries the business
     * id only when the user is not followed, and carries no data otherwise.
     */
    public static final int USER_INFO_CMD_ID = 8030;
    /**
     * Null until onHandBack's 8015 branch stores the fetched detail. onNewIntent sets it back to
     * null. Most handlers test it before use, and refreshActionButtons hides the action buttons
     * while it is null.
     */
    public NewUserDetailInfo userDetail;
    /**
     * Request code for the remark editor. onNiWooActivityResult matches it to read the new remark
     * name.
     */
    public static final int REQUEST_EDIT_REMARK = 888;
    private UserController userController;
    private AttentionController attentionController;
    private CircleController circleController;
    private FriendsLogicController friendsLogicController;
    private ReloadTipsView reloadTipsView;
    /**
     * Set only by a successful group query that returns at least one group. While it is null,
     * tapping the group row on someone else's profile does nothing.
     */
    private List<group_info> groups;
    private View contentContainer, phoneNumberLayout;
    /**
     * Holds -1 when the intent has no "mid" extra. queryNewestMessage and confirmAddBlack skip
     * their work in that case. It is overwritten by the server's IM id once the detail arrives.
     */
    private int imId;                                                        // IM id
    private RelativeLayout attentionLayout, groupLayout, circleInLayout;
    private TextView nameView, signView, messageButton, nickView, blackInfoView, attentionText, circleContentView, groupCountView, phoneNumView, belvoriaIdView, scoreView;
    private CircleImageView avatarView;

    private LinearLayout handleContainer;
    private LinearLayout circleImagesLayout;
    private ImageView moreButton, attentionIcon;
    private ImageView medalIcon;
    private FinalBitmap bitmapLoader;
    private BitmapDisplayConfig options;
    private PPView moreMenuDialog;

    /**
     * Read from the "friend_source_type" extra in onCreate only. It is passed along when the user
     * is followed.
     */
    private int friendSourceType = 0;// 好友来源类型
    /**
     * Written by onNiWooActivityResult just before setRemark runs. The success callback in
     * setRemark reads this field, not its own parameter, so the two must stay the same value.
     */
    private String remarkText;// 备注内容
    /**
     * Starts empty, then takes the intent's "userId", then the server's business id. isSelfUser
     * compares it with the logged-in user id.
     */
    private String businessId = "";
    private IMUserBasicController userBasicController;
    /**
     * Zero until basic data arrives. It is shown in the loan dialog and decides whether the loan
     * status badge is visible.
     */
    private int loanTimes = 0;
    private MyStatusTextView loanMoreStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_info_layout);
        // A visitor who is not logged in is sent to login, and this screen closes before any
        // controller or view field is set up.
        if (!isBusinessLogin()) {
            gotoLogin();
            finish();
        } else {
            businessId = getIntent().getStringExtra("userId");
            imId = getIntent().getIntExtra("mid", -1);
            friendSourceType = getIntent().getIntExtra("friend_source_type", 0);
            // Each controller is built with this activity's mediatorName, and their results are
            // handled in onHandBack and onException.
            userController = new UserController(mediatorName);
            userBasicController = new IMUserBasicController(mediatorName);
            attentionController = new AttentionController(mediatorName);
            circleController = new CircleController(mediatorName);
            friendsLogicController = new FriendsLogicController(mediatorName);
            // Order matters. initView assigns the view fields that initListener and initData use.
            // refreshActionButtons then runs while userDetail is still null, so the action bar
            // starts hidden.
            initView();
            initListener();
            initData();
            refreshActionButtons();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The same instance is reused for a new profile. Only userId and mid are read again.
        // friendSourceType, userBasicController and friendsLogicController keep their earlier
        // values.
        super.onNewIntent(intent);
        userController = new UserController(mediatorName);
        attentionController = new AttentionController(mediatorName);
        circleController = new CircleController(mediatorName);
        businessId = intent.getStringExtra("userId");
        imId = intent.getIntExtra("mid", -1);
        // Clearing the old detail keeps the previous user's buttons hidden until the new profile
        // loads. It also makes a failed 8015 request show the error view.
        userDetail = null;
        initData();
        refreshActionButtons();
    }

    private void queryNewestMessage() {
        // The circle lookup is made only once an IM id is known. In practice it runs after the
        // detail has set imId.
        if (imId != -1) {
            circleController.queryMessageForNewest(imId);
        }
    }

    private void initView() {
        scoreView = (TextView) findViewById(R.id.tv_belvoria_fenshu);
        groupLayout = (RelativeLayout) findViewById(R.id.group_lay);
        groupLayout.setOnClickListener(this);
        belvoriaIdView = (TextView) findViewById(R.id.belvoriaHao);
        attentionLayout = (RelativeLayout) findViewById(R.id.attention);
        attentionIcon = (ImageView) findViewById(R.id.attention_icon);
        attentionText = (TextView) findViewById(R.id.tv_attention);
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle("用户资料");
        // While the more-menu is open, the title bar's back button only closes the menu and
        // reports the back press as consumed.
        titleView.setOnBackCall(new TitleView.BackInterceptor() {

            @Override
            public boolean interceptBack() {
                if (moreMenuDialog != null && moreMenuDialog.isShowing()) {
                    moreMenuDialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // 异步请求提示
        reloadTipsView = (ReloadTipsView) findViewById(R.id.viewReload);
        // The reload view calls onReload, which repeats initData.
        reloadTipsView.setOnReloadDataListener(this);
        groupCountView = (TextView) findViewById(R.id.group_count);

        // 更多操作
        moreButton = (ImageView) titleView.findViewById(R.id.right_img_1);
        moreButton.setImageResource(R.drawable.selector_more);
        moreButton.setOnClickListener(this);
        moreButton.setVisibility(View.VISIBLE);

        avatarView = (CircleImageView) findViewById(R.id.ivAvater);
        medalIcon = (ImageView) findViewById(R.id.medal_identify);//勋章
        loanMoreStatus = (MyStatusTextView) findViewById(R.id.iv_loan_more);
        contentContainer = findViewById(R.id.sfContainer);
        nameView = (TextView) findViewById(R.id.tvName);
        signView = (TextView) findViewById(R.id.tvSign);
        messageButton = (TextView) findViewById(R.id.btnMessage);
        nickView = (TextView) findViewById(R.id.vNickTv);
        blackInfoView = (TextView) findViewById(R.id.blackInfoTv);
        handleContainer = (LinearLayout) findViewById(R.id.handleContainer);
        moreMenuDialog = (PPView) findViewById(R.id.ppview);
        circleInLayout = (RelativeLayout) findViewById(R.id.circle_in);
        // The circle entry row and its spacer appear only after a successful login.
        if (OnLineApplication.isLoginSuccess()) {
            circleInLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.spc_circle).setVisibility(View.VISIBLE);
        } else {
            circleInLayout.setVisibility(View.GONE);
            findViewById(R.id.spc_circle).setVisibility(View.GONE);
        }
        circleInLayout.setOnClickListener(this);
        circleImagesLayout = (LinearLayout) findViewById(R.id.circle_images);
        circleContentView = (TextView) findViewById(R.id.circle_content);
        circleContentView.setGravity(Gravity.CENTER_VERTICAL);
        circleContentView.setVisibility(View.GONE);
        phoneNumberLayout = findViewById(R.id.phoneNumber);
        phoneNumView = (TextView) findViewById(R.id.tv_phoneNum);
        phoneNumberLayout.setOnClickListener(this);
        circleImagesLayout.setOnClickListener(this);
        circleContentView.setOnClickListener(this);
        medalIcon.setOnClickListener(this);
        loanMoreStatus.setOnClickListener(this);
        // This shared loader draws the circle thumbnails. Its loading and failure placeholders are
        // set to the default avatar image.
        bitmapLoader = FinalBitmap.create(OnLineApplication.getContext());
        options = bitmapLoader.loadDefautConfig();
        options.setLoadfailBitmapRes(R.drawable.avater);
        options.setLoadingBitmapRes(R.drawable.avater);
    }

    /**
     * 判断当前用户是否是自己
     *
     * @return 是否是自己
     */
    private boolean isSelfUser() {
        // Either match counts as "self". A profile opened with only an IM id, or only a business
        // id, is still recognised as the viewer's own account.
        return OnLineApplication.getContext().getUserBasicInfo().getUserId().equals(businessId) ||
                imId == AccountUtil.getInstance().getUser().getAccountId();
    }

    private void refreshAttentionView() {
        // The caller must make sure userDetail is set. It is only called from
        // refreshActionButtons, which checks for that. The text reads "Followed" in grey, or
        // "Follow" in green.
        if (userDetail.isAttention()) {
            attentionIcon.setBackgroundResource(R.drawable.yes_attention);
            attentionText.setText("已关注");
            attentionText.setTextColor(getResources().getColor(R.color.color_828282));
        } else {
            attentionText.setText("关注");
            attentionText.setTextColor(Color.parseColor("#1FBA66"));
            attentionIcon.setBackgroundResource(R.drawable.no_attention);
        }
    }

    /**
     * 刷新底部操作按钮的显示
     */
    private void refreshActionButtons() {
        // Three cases. Without login or detail, the whole container is hidden. On one's own
        // profile, the message, more and follow controls are hidden. On anyone else's profile,
        // they are shown and the follow state is redrawn.
        if (isLogin() && userDetail != null) {
            findViewById(R.id.cctainer).setVisibility(View.VISIBLE);
            if (isSelfUser()) {
                moreButton.setVisibility(View.GONE);
                messageButton.setVisibility(View.GONE);
                attentionLayout.setVisibility(View.GONE);
            } else {
                messageButton.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.VISIBLE);
                attentionLayout.setVisibility(View.VISIBLE);
                refreshAttentionView();
            }
        } else {
            moreButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
            findViewById(R.id.cctainer).setVisibility(View.GONE);
        }

    }

    private void initListener() {
        messageButton.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
    }

    private void initData() {
        // When offline, no request is sent. The error view offers reload, and onReload calls this
        // method again.
        if (Tools.isNetWorkAvailable()) {
            findViewById(R.id.layoutContent).setVisibility(View.GONE);
            reloadTipsView.showLoading();
            if (userController != null) {
                // Sends both ids. Either may be a default value (an empty business id or an IM id
                // of -1), depending on what the intent carried.
                userController.getUserInfoByBusinessId(businessId, imId);
            }
        } else {
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            reloadTipsView.showError();
        }
    }

    /**
     * 同步用户信息，对IM用户缓存、数据库进行更新
     *
     * @param userInfo
     */
    private void syncUserCache(NewUserDetailInfo userInfo) {
        // The first update finds the cached user by this screen's imId. Because onHandBack copies
        // imId from the detail before binding, this matches the detail's IM id used in the loop
        // below. The changed avatar and nickname are saved to the friend database.
        UserInfo user = FriendCache.getInstance().findUserByMid(this, imId);
        if (user != null) {
            user.setAvatar(userInfo.getAvatar());
            user.setNickName(userInfo.getNickName());
            FriendDbHelper.getInstance(OnLineApplication.getContext()).updateUser(user);
        }

        List<UserInfo> friendInfos = FriendCache.getInstance().getFriendsList(this);
        // With no cached friend list, only the single cached user above is updated, and no refresh
        // command goes out.
        if (friendInfos == null) {
            return;
        }

        for (int i = 0; i < friendInfos.size(); i++) {
            UserInfo fs = friendInfos.get(i);
            if (fs.getmId() == userInfo.getImId()) {
                // A stored null avatar or nickname never counts as changed. For example, stored
                // avatar "a" and new "b" triggers the update, but stored null and new "b" does
                // not, unless the nickname differs.
                if ((fs.getAvatar() != null && !fs.getAvatar().equals(userInfo.getAvatar())) ||
                        (fs.getNickName() != null && !fs.getNickName().equals(userInfo.getNickName()))) {

                    fs.setAvatar(userInfo.getAvatar());
                    fs.setNickName(userInfo.getNickName());

                    //下发命令通知列表刷新
                    ICommand commandRefresh = new ICommand(5003);
                    // Sent at most once per call, because the loop stops at the first friend whose
                    // IM id matches.
                    Facede.getInstance().sendCommands(commandRefresh);
                }
                break;
            }
        }

    }

    private void bindUserInfo() {
        boolean hasExtra = false;

        // The caches are synced before any view is drawn, so other lists receive the fresh avatar
        // and nickname even if binding later fails.
        syncUserCache(this.userDetail);

        // The tap-to-enlarge listener is attached only when an avatar URL exists, so an empty
        // avatar opens no viewer.
        if (!StringUtil.empty(userDetail.getAvatar())) {
            FinalBitmap fb = FinalBitmap.create(this);
            BitmapDisplayConfig defaultDisplayConfig = fb.loadDefautConfig();
            defaultDisplayConfig.setLoadfailBitmapRes(R.drawable.avater);
            defaultDisplayConfig.setLoadingBitmapRes(R.drawable.avater);
            // The avatar uses its own FinalBitmap instance, built on each bind, with the default
            // avatar as both the loading and the failure image.
            fb.displayThumbnail(avatarView, userDetail.getAvatar(), defaultDisplayConfig);
            avatarView.setOnClickListener(this);
        }
        belvoriaIdView.setText("你我号：" + userDetail.getImId());
        // The phone row and its two divider lines are shown only for a contact friend who has a
        // non-empty number. Otherwise the old number is cleared.
        if (userDetail.isContactFriends() && !TextUtils.isEmpty(userDetail.getPhoneNum())) {
            phoneNumberLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.phone_topLine).setVisibility(View.VISIBLE);
            findViewById(R.id.phone_bottomLine).setVisibility(View.VISIBLE);
            phoneNumView.setText(userDetail.getPhoneNum());
        } else {
            phoneNumberLayout.setVisibility(View.GONE);
            findViewById(R.id.phone_topLine).setVisibility(View.GONE);
            findViewById(R.id.phone_bottomLine).setVisibility(View.GONE);
            phoneNumView.setText("");
        }
        // Gender 1 puts the boy icon to the right of the name, gender 2 the girl icon, and any
        // other value removes the icon.
        if (userDetail.getGender() == 1) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_boy, 0);
        } else if (userDetail.getGender() == 2) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_girl, 0);
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (!StringUtil.isEmpty(userDetail.getNickName())) {
            nameView.setText(userDetail.getNickName());
        }
        // bindName then replaces the nickname just set with the remark name, when one exists.
        bindName();

        // hasExtra is set only here, so contentContainer is visible exactly when the medal icon
        // is.
        if (userDetail.getIdentity() == 1) {// 是出借人
            hasExtra = true;
            medalIcon.setVisibility(View.VISIBLE);
        } else {
            medalIcon.setVisibility(View.GONE);
        }

        if (hasExtra) {
            contentContainer.setVisibility(View.VISIBLE);
        } else {
            contentContainer.setVisibility(View.GONE);
        }
        // 显示简介
        bindSign();
        // The loading or error state is replaced by the real content only after every field above
        // has been bound.
        reloadTipsView.hideContent();
        findViewById(R.id.layoutContent).setVisibility(View.VISIBLE);
        // This has to run after userDetail is set. Otherwise the not-loaded branch would hide the
        // buttons again.
        refreshActionButtons();
        // A friend gets a "Send message" button and the group row. Anyone else gets "Add friend",
        // and the group row is hidden.
        if (userDetail.isFriendStatus()) {
            messageButton.setText("发消息");
            groupLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.spc_group).setVisibility(View.VISIBLE);
        } else {
            messageButton.setText("加好友");
            groupLayout.setVisibility(View.GONE);
            findViewById(R.id.spc_group).setVisibility(View.GONE);
        }

        // One's own profile always shows the group row, whatever the friend flag says.
        if (isSelfUser()) {
            groupLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.spc_group).setVisibility(View.VISIBLE);
            findViewById(R.id.spc_group).setVisibility(View.VISIBLE);
        }

        if (null != userDetail) {
            // The basic-info reply is handled by the HTTS_IM_USERINFO_BASIC case in onHandBack,
            // which fills the score and the loan badge.
            userBasicController.getUserBasicData(userDetail.getBusinessId());
        }
    }

    private void bindSign() {
        // With no introduction, both the sign row and its divider line are hidden.
        if (!StringUtil.empty(userDetail.getIntroduction())) {
            signView.setText(userDetail.getIntroduction());
            signView.setVisibility(View.VISIBLE);
            findViewById(R.id.laySign).setVisibility(View.VISIBLE);
            findViewById(R.id.laySign_line).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.laySign).setVisibility(View.GONE);
            findViewById(R.id.laySign_line).setVisibility(View.GONE);
        }
    }

    public void bindName() {
        // When a remark name exists, it becomes the title and the nickname moves to a secondary
        // "Nickname:" line. Otherwise the title is the nickname and the secondary line is hidden.
        if (!StringUtil.isEmpty(userDetail.getMarkName())) {
            nameView.setText(userDetail.getMarkName());
            nickView.setText("昵称：" + userDetail.getNickName());
            nickView.setVisibility(View.VISIBLE);
        } else {
            nameView.setText(userDetail.getNickName());
            nickView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAvater:
                if (userDetail != null) {
                    // The avatar viewer receives a one-item list. It is passed as Serializable,
                    // which works because ArrayList is serializable.
                    List<PictureInfo> pictureInfoList = new ArrayList<PictureInfo>();
                    PictureInfo pictureInfo = new PictureInfo();
                    pictureInfo.setPicServiceUrl(userDetail.getAvatar());
                    pictureInfoList.add(pictureInfo);
                    Intent intent = new Intent(this, MyImageActivity.class);
                    intent.putExtra("object", (Serializable) pictureInfoList);
                    startActivity(intent);
                    // 页面点击事件打点
                    trackClick(R.string.pd_click_udp_click_user_photo);
                }
                break;
            case R.id.circle_in:
            case R.id.circle_images:
            case R.id.circle_content:
                // Opening the circle needs both a loaded profile and a valid IM account. Each
                // failure gets its own toast.
                if (userDetail == null) {
                    showToast("个人资料获取失败,不能进入你我圈");
                    return;
                }
                if (AccountUtil.getInstance().getUser().isValid()) {
                    CircleHeaderInfo circleHeaderInfo = new CircleHeaderInfo();
                    circleHeaderInfo.setAvatar(userDetail.getAvatar());
                    circleHeaderInfo.setNickname(userDetail.getNickName());
                    circleHeaderInfo.setUserId(userDetail.getImId());
                    Bundle extras = new Bundle();
                    extras.putSerializable("object", circleHeaderInfo);
                    changeView(CircleInformationActivity.class, extras);
                } else {
                    showToast("你当前的IM登录失败，请重新登录试试!");
                }

                break;
            case R.id.group_lay:
                // The same self test as isSelfUser, but also requiring login. One's own group list
                // opens with the flag set and no group data. Another user's list needs the groups
                // loaded earlier.
                if (isLogin() && (OnLineApplication.getLoginUser().getUserId().equals(businessId) ||
                        imId == AccountUtil.getInstance().getUser().getAccountId())) {
                    Bundle extras = new Bundle();
                    extras.putBoolean("keyboolean", true);
                    changeView(GroupListActivity.class, extras);
                } else {
                    if (groups != null) {
                        Intent intent = new Intent(this, GroupListActivity.class);
                        ArrayList<group_info> arrayList = new ArrayList<group_info>();
                        // Copied into an ArrayList because the declared List type cannot be put as
                        // an intent extra directly.
                        arrayList.addAll(groups);
                        intent.putExtra("groups", arrayList);
                        if (null != userDetail) {
                            // True only when the shown IM id is the viewer's own IM account id.
                            intent.putExtra("keyboolean", userDetail.getImId() == (AccountUtil.getInstance().getUser().getAccountId()));
                        }
                        startActivity(intent);
                    }
                }
                break;
            case R.id.phoneNumber:
                if (userDetail != null) {
                    // A confirmation dialog showing the number appears first. The number is
                    // dialled only from its OK button.
                    CommonDialog.create(this, CDialogType.C_TYPE_TEXT).setDialogWidth(getResources().getDimensionPixelSize(R.dimen.dip260)).setListener(new DialogCallback() {
                        @Override
                        public boolean okBtnClick(CommonDialog commonDialog) {
                            Tools.dialNumber(UserInfoActivity.this, userDetail.getPhoneNum());
                            return super.okBtnClick(commonDialog);
                        }
                    }).showWithText(null, userDetail.getPhoneNum(), "呼叫", "取消");
                }
                break;
            case R.id.btnMessage:
                // 发信息或加好友
                if (userDetail.isFriendStatus()) {
                    /**弹出发消息的窗口*/
                    if (null != userDetail) {
                        UserInfo user = FriendCache.getInstance().findUserByMid(this, userDetail.getImId());
                        if (user == null) {
                            user = new UserInfo();
                            user.setAvatar(userDetail.getAvatar());
                            user.setNickName(userDetail.getNickName());
                            user.setGender(userDetail.getGender());
                            user.setBusinessId(userDetail.getBusinessId());
                            user.setmId(userDetail.getImId());
                            user.setState(0);
                            FriendCache.getInstance().addUser(OnLineApplication.getContext(), user);
                        }
                        toSingleChat(user, false, null, false);
                    }
                } else {
                    // Non-friends start the add-friend flow, which depends on the deposit account
                    // state.
                    requestAddFriend();
                    // 点击事件打点
                    trackClick(R.string.pd_click_udp_click_button_add_friend);
                }
                break;
            case R.id.medal_identify:
                DialogUtil.showTipsDialog(this, getString(R.string.my_investors_identity), getString(R.string.realname_identify_exp), null, null);
                break;
            case R.id.iv_loan_more:
                // Shows the loan dialog with the count from the basic data, or 0 if that reply has
                // not arrived.
                DialogUtil.showTipsLoanMoreDialog(v.getContext(), loanTimes);
                break;
            case R.id.right_img_1:
                // The menu is withheld while the profile is still loading or failed to load,
                // because every menu item needs userDetail.
                if (!reloadTipsView.isLoadingShown() && !reloadTipsView.isErrorShown())
                    showMoreMenu();
                break;
            case R.id.attention:
                // Sends follow or unfollow depending on the current state. The spinner stays up
                // until onHandBack or onException dismisses it, and those handlers flip the state.
                if (null != userDetail) {
                    if (userDetail.isAttention()) {
                        attentionController.removeAttentionFriend(userDetail.getImId());
                    } else {
                        attentionController.attentionFriend(userDetail.getImId(), friendSourceType);
                    }
                    showProgress(null);
                }
                break;
            default:
                break;
        }
    }


    private void requestAddFriend() {
        OnLineApplication.getContext().getUserBasicInfo();
        String businessId = AdvancedSP.getInstance().getUserId("key_deposit_info");
        AdvancedSP.getInstance().getDepositInfo(businessId);

        // The verification screen is opened with the other user's IM id only if the loan deposit
        // account is open. Otherwise the deposit account-opening prompt is shown.
        if (VerifyUtil.isOpenLoanDeposit()) {
            Intent intent = new Intent(this, FriendVerificationActivity.class);
            intent.putExtra("duifangimid", userDetail.getImId());
            intent.putExtra("from", 1);
            startActivity(intent);
        } else {
            DepositUtil.showDepositOpenAccount(this);
        }
    }

    private void showMoreMenu() {
        // The menu is rebuilt from empty on every opening, so its items always reflect the current
        // blacklist, friend and follow flags. Each item is identified by a negative tag that the
        // click listener switches on.
        moreMenuDialog.reset();
        if (null != userDetail) {
            if (userDetail.isBlack()) {
                moreMenuDialog.addItem(new GravityTextItem(-60007, R.layout.dialog_userinfo_act_item, getResources().getString(R.string.remove_black_list), R.drawable.profile_more_icon_blacklist));
            } else {
                moreMenuDialog.addItem(new GravityTextItem(-60006, R.layout.dialog_userinfo_act_item, getResources().getString(R.string.add_black_list), R.drawable.profile_more_icon_blacklist));
            }
            moreMenuDialog.addItem(new GravityTextItem(-60004, R.layout.dialog_userinfo_act_item, getResources().getString(R.string.bid_to_report), R.drawable.profile_more_icon_report));
            moreMenuDialog.prependItem(new GravityTextItem(-60005, R.layout.dialog_userinfo_act_item, getResources().getString(R.string.recommend_to_friends), R.drawable.profile_more_icon_like));
            if (userDetail.isFriendStatus()) {
                moreMenuDialog.prependItem(new GravityTextItem(-60001, R.layout.dialog_userinfo_act_item, getResources().getString(R.string.remove_friends), R.drawable.userinfo_remove_friends));
            } else {
                moreMenuDialog.prependItem(new GravityTextItem(-60000, R.layout.dialog_userinfo_act_item, getResources().getString(R.string.add_friends), R.drawable.userinfo_add_friends));
            }
            // The remark item appears only for a followed user or a friend. It reads "change
            // remark" when a remark exists and "set remark" otherwise, but uses the same tag
            // either way.
            if (userDetail.isAttention() || userDetail.isFriendStatus()) {
                if (!TextUtils.isEmpty(userDetail.getMarkName())) {
                    moreMenuDialog.prependItem(new GravityTextItem(-60002, R.layout.dialog_userinfo_act_item, getResources().getString(R.string.label_remark_change), R.drawable.profile_more_icon_tag));
                } else {
                    moreMenuDialog.prependItem(new GravityTextItem(-60002, R.layout.dialog_userinfo_act_item, getResources().getString(R.string.label_remark), R.drawable.profile_more_icon_tag));
                }
            }

            moreMenuDialog.setItemClickListener(new DialogItemClickListener() {

                @Override
                public void onItemClick(View dialog, View item, int tag) {
                    // The menu closes before any action runs, so the dialogs that follow are not
                    // covered by it.
                    moreMenuDialog.dismiss();
                    switch (tag) {
                        case -60007:// 取消黑名单
                            confirmRemoveBlack();

                            break;
                        case -60006:// 加入黑名单
                            confirmAddBlack();
                            // 点击事件打点
                            trackClick(R.string.pd_click_udp_click_add_black_list);
                            break;
                        case -60005:// 推荐给朋友
                            if (null != userDetail) {
                                // The card is built only from fields of the loaded detail. The
                                // friend cache is not touched.
                                UserInfo user = new UserInfo();
                                user.setAvatar(userDetail.getAvatar());
                                user.setNickName(userDetail.getNickName());
                                user.setmId(userDetail.getImId());
                                user.setGender(userDetail.getGender());
                                user.setBusinessId(userDetail.getBusinessId());
                                shareContactCard(user);
                            }
                            break;
                        case -60004:// 举报
                            Bundle bundle = new Bundle();
                            // The report screen gets the current imId, the nickname when it is
                            // known, and a fixed complaint type of 5.
                            bundle.putInt("mid", imId);
                            if (null != userDetail) {
                                bundle.putString("nickName", userDetail.getNickName());
                            }
                            bundle.putInt("complain_type", 5);
                            changeView(ComplainActivity.class, bundle);
                            break;
                        case -60002:// 备注
                            // The editor is preset with the current remark and limited to 1 to 14
                            // characters. Its result returns under REQUEST_EDIT_REMARK with the
                            // text under "COMMON_KEY".
                            Intent mIntent = new Intent(UserInfoActivity.this, SingleEditActivity.class);
                            mIntent.putExtra("title", "设置好友备注名");// 显示标题
                            mIntent.putExtra("default", userDetail.getMarkName());// 显示默认值
                            mIntent.putExtra("minLength", 1);
                            mIntent.putExtra("max", 14);// 设置最大长度
                            mIntent.putExtra("isCanCancle", true);
                            startActivityForResult(mIntent, REQUEST_EDIT_REMARK);
                            break;
                        case -60001:// 删除好友

                            // The confirmation text warns that the chat history is deleted too.
                            // The follow-up in onHandBack's 8368 branch removes that session's
                            // messages and shows the "Friend deleted" toast.
                            String content = "将联系人" + "\"" + "【" + userDetail.getNickName() + "】" + "\"删除，同时删除与该联系人的聊天记录";
                            String cancelText = getResources().getString(R.string.cancelBtn);
                            CommonDialog.create(UserInfoActivity.this, CDialogType.C_TYPE_TEXT).setDialogWidth(getResources().getDimensionPixelSize(R.dimen.dip280)).setListener(new DialogCallback() {
                                @Override
                                public boolean okBtnClick(CommonDialog commonDialog) {
                                    if (null != friendsLogicController) {
                                        friendsLogicController.removeFriend(userDetail.getImId());
                                    }
                                    showProgress(null);
                                    return super.okBtnClick(commonDialog);
                                }
                            }).showWithText("", content, "删除好友", cancelText);
                            // 点击事件打点
                            trackClick(R.string.pd_click_udp_click_del_friend);
                            break;
                        case -60000:// 加好友
                            requestAddFriend();
                            break;
                        default:
                            break;
                    }
                }
            });
            moreMenuDialog.toggleFromTop();
        }
    }

    /**
     * Sent as an IM message, not through a controller. On success, the cache gets a UserInfo that
     * carries only the remark and IM id. userDetail is updated, commands 5003 and 5006 are
     * broadcast together, and the title is rebound.
     */
    private void setRemark(final String remark) {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void successFul(Object result) {
                try {
                    UserInfo dbFriends = new UserInfo();
                    dbFriends.markName = remarkText;
                    dbFriends.mId = imId;
                    FriendCache.getInstance().updateRemark(OnLineApplication.getContext(), dbFriends);

                    /**进行缓存数据更新和命令的下发*/
                    userDetail.setMarkName(remarkText);
                    ICommand commandRefresh = new ICommand(5003);
                    ICommand commandViewFriendInList = new ICommand(5006);
                    ICommand[] commands = {commandRefresh, commandViewFriendInList};
                    sendCommands(commands);

                    bindName();
                } catch (Exception e) {
                    Logs.logE(e);
                }
            }

            @Override
            public void fail(int errorcode, String msg, String responseString) {
                showToast(responseString);
            }
        };
        IMessage imBase = IMRequestBuilder.buildUpdateFriendRemarkMessage(imId, remark, callback);
        IMClient.getInstance().sendMessage(imBase);
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for both request codes.
        if (resultCode == RESULT_OK && null != data) {

            if (requestCode == REQUEST_EDIT_REMARK) {// 备注
                remarkText = data.getStringExtra("COMMON_KEY");
                setRemark(remarkText);
            } else if (requestCode == RecentChatMsg.REQUEST_CODE_SELECT && resultCode == RESULT_OK && null != data) {
                Bundle extras = data.getExtras();
                int chatType = extras.getInt("chatType");
                ChatMessage rtChatMessage = (ChatMessage) extras.getSerializable("data");

                if (null != rtChatMessage) {
                    if (MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue() == chatType) {
                        int groupType = extras.getInt("groupType");
                        int tarGetId = extras.getInt("chatId");
                        MsgTranSendUtil.tranSendMsg(this, rtChatMessage, tarGetId, true, groupType);
                    } else if (MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue() == chatType) {
                        ArrayList<UserInfo> choose_friends = (ArrayList<UserInfo>) extras.getSerializable("choose_friends");
                        if (null != choose_friends) {
                            for (int i = 0; i < choose_friends.size(); i++) {
                                UserInfo userInfo = choose_friends.get(i);
                                if (null != userInfo) {
                                    ChatMessage msg = new ChatMessage(rtChatMessage);
                                    MsgTranSendUtil.tranSendMsg(this, msg, userInfo.getmId(), false, -1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 添加到黑名单提示框
     */
    private void confirmAddBlack() {
        // The dialog appears only when an IM id is known. The request is sent only from its OK
        // button.
        if (imId != -1) {
            CommonDialog.create(UserInfoActivity.this, CDialogType.C_TYPE_TEXT).setDialogWidth(getResources().getDimensionPixelSize(R.dimen.dip280)).setTitleNoBottom(true).setListener(new DialogCallback() {
                @Override
                public boolean okBtnClick(CommonDialog commonDialog) {
                    addToBlackList(imId);
                    return super.okBtnClick(commonDialog);
                }
            }).showWithText(getResources().getString(R.string.add_black_list), getResources().getString(R.string.black_add_alert), "确定", "取消");
        }
    }

    private void addToBlackList(int mid) {
        // The id returned on success is parsed with Integer.parseInt. A non-numeric result throws,
        // is caught and logged, and leaves the flag, banner and cache unchanged.
        RequestCallback callback = new RequestCallback() {
            @Override
            public void successFul(Object result) {
                try {
                    int uid = Integer.parseInt(result.toString());
                    if (userDetail != null) {
                        userDetail.setBlack(true);
                        blackInfoView.setVisibility(View.VISIBLE);
                    }
                    // The cache is updated and command 5003 is broadcast even when userDetail is
                    // null, so lists reflect the change regardless of this page's state.
                    FriendCache.getInstance().addInBackList(uid);
                    ICommand cmd = new ICommand(5003);
                    sendCommand(cmd);
                } catch (Exception e) {
                    Logs.logE(e);
                }
            }

            @Override
            public void fail(int errorcode, String msg, String responseString) {
                showToast(responseString);
            }
        };
        IMessage imBase = IMRequestBuilder.buildBlacklistSetMessage(mid, E_BLACKLIST_SET_TYPE.TYPE_SET_BLACKLIST_ADD, callback);
        IMClient.getInstance().sendMessage(imBase);
    }

    /**
     * 取消黑名单提示框
     */
    private void confirmRemoveBlack() {
        // Both checks are needed because the confirmation text includes the user's nickname.
        if (imId != -1 && userDetail != null) {
            CommonDialog.create(UserInfoActivity.this, CDialogType.C_TYPE_TEXT).setDialogWidth(getResources().getDimensionPixelSize(R.dimen.dip300)).setTitleNoBottom(true).setListener(new DialogCallback() {
                @Override
                public boolean okBtnClick(CommonDialog commonDialog) {
                    removeFromBlackList(imId);
                    return super.okBtnClick(commonDialog);
                }
            }).showWithText(getResources().getString(R.string.remove_black_list), "您确定将" + userDetail.getNickName() + "解除黑名单吗？", "确定", "取消");
        }
    }

    private void removeFromBlackList(int mid) {
        // Mirrors addToBlackList: it clears the flag, hides the banner, removes the parsed id from
        // the cached blacklist and broadcasts 5003.
        RequestCallback callback = new RequestCallback() {
            @Override
            public void successFul(Object result) {
                try {
                    int uid = Integer.parseInt(result.toString());
                    if (userDetail != null) {
                        userDetail.setBlack(false);
                        blackInfoView.setVisibility(View.GONE);
                    }
                    FriendCache.getInstance().removeBackList(uid);
                    ICommand cmd = new ICommand(5003);
                    sendCommand(cmd);
                } catch (Exception e) {
                    Logs.logE(e);
                }
            }

            @Override
            public void fail(int errorcode, String msg, String responseString) {
                showToast(responseString);
            }
        };
        IMessage imBase = IMRequestBuilder.buildBlacklistSetMessage(mid, E_BLACKLIST_SET_TYPE.TYPE_SET_BLACKLIST_DEL, callback);
        IMClient.getInstance().sendMessage(imBase);
    }


    @Override
    public void onReload() {
        // Retry from the error view. It takes the same path as the first load, including the
        // offline check.
        initData();
    }

    @Override
    public void onHandBack(Object result, int cmdId) {
        // Any arriving result clears the progress spinner before its branch runs, so every branch
        // starts without the spinner.
        dismissProgress();
        super.onHandBack(result, cmdId);

        switch (cmdId) {
            // This case carries the user detail. The server's IM id and business id replace the
            // values taken from the intent, so every later request uses them. The blacklist banner
            // is switched on or off here to match the detail. Binding must come before the follow-up
            // requests, because bindUserInfo is what sets the views they update.
            case 8015:
                if (null != result) {
                    userDetail = (NewUserDetailInfo) result;
                    imId = userDetail.getImId();
                    businessId = userDetail.getBusinessId();
                    if (userDetail.isBlack()) {
                        blackInfoView.setVisibility(View.VISIBLE);
                    } else {
                        blackInfoView.setVisibility(View.GONE);
                    }
                    // 绑定主体内容
                    bindUserInfo();
                    // Both follow-up lookups use the imId just taken from the detail, not the one
                    // from the intent.
                    queryNewestMessage();
                    if (AccountUtil.getInstance().getUser().isValid()) {
                        // 查询所在的群组
                        IMessage imBase = IMRequestBuilder.buildQueryUserGroupsMessage(4, imId, 0, new RequestCallback() {
                            @Override
                            public void successFul(Object result) {
                                List<group_info> list = (List<group_info>) result;
                                if (null != list && list.size() > 0) {
                                    groupCountView.setText(String.valueOf(list.size()));
                                    groups = list;
                                } else {
                                    groupLayout.setVisibility(View.GONE);
                                    findViewById(R.id.spc_group).setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void fail(int errorcode, String msg, String responseString) {
                                showToast(responseString);
                            }
                        });
                        IMClient.getInstance().sendMessage(imBase);
                    }
                    // The handle container becomes visible only after a successful detail load.
                    // onException hides it when the first load fails.
                    handleContainer.setVisibility(View.VISIBLE);
                }
                break;
            case 8008:
                // Follow succeeded. The detail is marked as followed and the buttons are redrawn.
                // Command 5035 is broadcast with imId, and 5005 with the pair {imId, true}.
                userDetail.addAttention();
                dismissProgress();
                refreshActionButtons();
                moreButton.setVisibility(View.VISIBLE);
                ICommand cmd = new ICommand(5035);
                cmd.setData(imId);
                sendCommand(cmd);
                ToastUtil.ShowAlphaToast(R.drawable.icon_success, "关注成功");
                ICommand commandRefresh = new ICommand(5005);
                commandRefresh.setData(new Object[]{imId, true});
                sendCommand(commandRefresh);
                break;
            case 8009:
                // Unfollow succeeded. It mirrors the follow branch, broadcasting 5036 and the pair
                // {imId, false}, and it also rebinds the name.
                userDetail.cancelAttention();
                dismissProgress();
                refreshActionButtons();
                moreButton.setVisibility(View.VISIBLE);
                ToastUtil.ShowAlphaToast(R.drawable.icon_success, "取消关注成功");
                bindName();
                ICommand commandUnfollowed = new ICommand(5036);
                commandUnfollowed.setData(imId);
                sendCommand(commandUnfollowed);
                ICommand commandRefresh2 = new ICommand(5005);
                commandRefresh2.setData(new Object[]{imId, false});
                sendCommand(commandRefresh2);
                break;
            case 8368:
                // The friend was removed. The profile is fetched again, so the friend flag and
                // buttons update. The local chat for session key "single_chat_" + IM id is
                // cleared; IM id 1234, for example, gives "single_chat_1234".
                if (userController != null) {
                    userController.getUserInfoByBusinessId(businessId, imId);
                }
                //有关联的消息记录一并删除掉
                MessageDb.getDb(OnLineApplication.getContext()).deleteBySession("single_chat_" + String.valueOf(userDetail.getImId()));
                ChatSession chatSession = ChatSessionManager.getInstance().getSession("single_chat_" + String.valueOf(userDetail.getImId()));
                if (null != chatSession) {
                    // The session is kept but its preview text is emptied and saved. Command 5028
                    // then tells other screens to refresh their data.
                    chatSession.setLastMessage("");
                    chatSession.setUnreadNumInCrease(true);
                    ChatSessionManager.getInstance().saveSession(chatSession);
                }

                ICommand commandClearData = new ICommand(5028);
                Facede.getInstance().sendCommand(commandClearData);
                ToastUtil.ShowScreenAlphaToast(this, 0, "已删除好友");
                break;
            case 8609:
                dismissProgress();
                // The circle reply is passed on even when null, and bindCircle handles that case.
                bindCircle(result == null ? null : (ResponseInfo) result);
                break;
            case IMUserBasicController.HTTS_IM_USERINFO_BASIC:
                // An empty BasicInfoData stands in when the result is missing or of another type,
                // so bindBasicData always receives an object.
                BasicInfoData info = new BasicInfoData();
                if (null != result && result instanceof BasicInfoData) {
                    info = (BasicInfoData) result;
                }
                bindBasicData(info);
                break;
        }
    }

    private void bindBasicData(BasicInfoData info) {
        if (null != info) {
            loanTimes = info.getLoanTimes();
            // The loan badge appears only for a positive count. For example, 3 loans shows the
            // badge with status 3, and 0 hides it.
            if (loanTimes > 0) {
                loanMoreStatus.setVisibility(View.VISIBLE);
                loanMoreStatus.setUserInfoStatus(loanTimes);
            } else {
                loanMoreStatus.setVisibility(View.GONE);
            }

            scoreView.setText(String.valueOf(info.getBelvoriaScore()));
        }
    }

    @Override
    public void onException(int cmdId, int type, String exception) {
        super.onException(cmdId, type, exception);
        dismissProgress();
        // Errors of type -1001 get no message at all. For the detail request, the error view
        // appears only when nothing has loaded yet, so a failed refresh keeps the old content on
        // screen.
        if (type != -1001) {
            if (cmdId == 8015) {
                if (userDetail == null) {
                    reloadTipsView.showError();
                    if (!TextUtils.isEmpty(exception)) {
                        showToast(exception);
                    } else {
                        showToast("用户资料获取失败");
                    }
                    handleContainer.setVisibility(View.GONE);
                }
            } else if (cmdId == 8008) {
                // A failed follow with type -1 stays silent. Other types show the server's text or
                // a default "Follow failed" message.
                if (type != -1) {
                    if (!TextUtils.isEmpty(exception)) {
                        showToast(exception);
                    } else {
                        showToast("关注失败，请重试");
                    }
                }

            } else if (cmdId == 8009) {
                if (!TextUtils.isEmpty(exception)) {
                    showToast(exception);
                } else {
                    showToast("取消关注失败，请重试");
                }
            } else if (cmdId != 8612 && cmdId == IMUserBasicController.HTTS_IM_USERINFO_BASIC) {
                showToast(exception);
            }
        }
    }

    @Override
    public int[] registerReceiveCmdId() {
        // These command ids are delivered to onHandCommand. Of them, 5021, 666002, 666003 and
        // -5032 have handlers there.
        return new int[]{
                5021,
                5032,
                -5032,
                666002,
                666003
        };
    }

    @Override
    public void onHandCommand(int cmdId, Object datas) {
        super.onHandCommand(cmdId, datas);
        switch (cmdId) {
            case 5021:
                // 5021 marks the user as followed only when its data parses to this page's IM id.
                // An IM id of 0 never matches.
                if (null != datas && userDetail != null && imId != 0 && imId == Integer.parseInt(datas.toString())) {
                    userDetail.addAttention();
                    bindName();
                }
                break;
            case 666002:
            case 666003:
                // Both commands trigger a fresh detail request with the current ids, which rebinds
                // the whole page through the 8015 branch.
                if (userController != null) {
                    userController.getUserInfoByBusinessId(businessId, imId);
                }
                break;
            case -5032:
                showToast("保存超时");
                break;
        }
    }

    //=========================
    /*---- 圈子 start----*/
    //=========================

    private void bindCircle(ResponseInfo info) {
        // A missing response only adjusts the text gravity, so thumbnails drawn earlier stay on
        // screen.
        circleContentView.setVisibility(View.VISIBLE);
        if (info == null || info.getData() == null) {
            circleContentView.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            List<Blog> data = (List<Blog>) info.getData();
            // Old thumbnails are cleared first. The layout is shown again only when at least one
            // image URL is found.
            circleImagesLayout.removeAllViews();
            circleImagesLayout.setVisibility(View.GONE);
            List<String> urls = extractImageUrls(data);
            if (urls.size() > 0) {
                circleImagesLayout.setVisibility(View.VISIBLE);
                showCircleImages(urls);
                circleContentView.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                circleImagesLayout.setVisibility(View.GONE);
                // With no images, the "no updates yet" text is set, but the text view is then
                // hidden as well.
                circleContentView.setText("主人暂无空间动态...");
                circleContentView.setVisibility(View.GONE);
                circleContentView.setGravity(Gravity.CENTER_VERTICAL);
            }
        }
    }

    /**
     * 获取图片，最多取到4张
     */
    private List<String> extractImageUrls(List<Blog> blogs) {
        // All URLs of a blog are added before the limit is checked, so the list can exceed 4. Two
        // blogs with 3 URLs each give 6 after the loop stops. showCircleImages then draws only 4
        // of them.
        List<String> urls = new ArrayList<String>();

        if (blogs == null || blogs.size() == 0) {
            return urls;
        }

        for (int i = 0; i < blogs.size(); i++) {
            Blog blog = blogs.get(i);
            if (blog.getMsgContent() != null && blog.getMsgContent().getUrl() != null) {
                urls.addAll(Arrays.asList(blog.getMsgContent().getUrl()));
            }
            if (urls.size() >= 4) {
                break;
            }
        }

        return urls;
    }

    /**
     * 显示图片
     */
    private void showCircleImages(List<String> urls) {
        circleImagesLayout.removeAllViews();
        if (urls == null || urls.size() == 0) {
            circleContentView.setGravity(Gravity.CENTER_VERTICAL);
            return;
        }

        for (int i = 0; i < urls.size(); i++) {
            // Caps the drawn thumbnails at 4, whatever the length of the list.
            if (i >= 4)
                break;

            // 控件
            CircleImageView imageview = new CircleImageView(this);
            // Each thumbnail is a 50dp square. All but the fourth (index 3) get a 10dp right
            // margin, so the last one sits flush with the row's end.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Tools.dip2px(50), Tools.dip2px(50));
            if (i != 3) {
                layoutParams.setMargins(0, 0, Tools.dip2px(10), 0);
            }
            imageview.setLayoutParams(layoutParams);
            imageview.setScaleType(ImageView.ScaleType.FIT_XY);

            // 图片
            bitmapLoader.display(imageview, urls.get(i), R.drawable.ic_default, R.drawable.ic_default);
            circleImagesLayout.addView(imageview);
        }
    }

    @Override
    protected void onDestroy() {
        // Nothing is broadcast if the profile never loaded.
        if (userDetail != null) {
            ICommand cmd = new ICommand(USER_INFO_CMD_ID);
            if (!userDetail.isAttention()) {
                cmd.setData(businessId);
            }
            sendCommand(cmd);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same rule as the title bar: an open menu is closed
        // first.
        if (moreMenuDialog != null && moreMenuDialog.isShowing()) {
            moreMenuDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }
    //=========================
    /*---- 圈子 end----*/
    //=========================

    /**
     * 分享用户名片
     *
     * @param friendsInfo
     */
    private void shareContactCard(UserInfo friendsInfo) {
        // Builds an outgoing card message in the sending state from the given user's IM id,
        // nickname and avatar. RecentChatMsg picks the recipients, and onNiWooActivityResult
        // forwards the card.
        ChatMessage message = new ChatMessage();
        message.setDirection(MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT);
        message.setSendState(MessageContainer.MESSAGE_SEND_STATE.SENDING.getValue());
        message.setMessageType(E_CHAT_TYPE.TYPE_CHAT_CARD.getValue());
        message.setCardUID(friendsInfo.getmId());
        message.setCardName(friendsInfo.getNickName());
        message.setCardAvatarUrl(friendsInfo.getAvatar());
        Bundle extras = new Bundle();
        extras.putSerializable("data", message);
        changeViewForResult(RecentChatMsg.class, extras, RecentChatMsg.REQUEST_CODE_SELECT);
    }

    @Override
    protected String getPointingPageNo() {
        // Page identifier reported with tracked events. trackClick uses the same string.
        return getString(R.string.pd_page_user_info_data_page);
    }

    //统一封装自定义点击事件的打点
    private void trackClick(int viewId) {
        // Every click event is reported with the same category and page, with an empty second
        // argument, a value of 0, and the string for the given resource id as the event name.
        OnLineApplication.getPointingControl().trackEvent(getString(R.string.pd_category_4_5_4_new), "",
                getString(viewId), getString(R.string.pd_page_user_info_data_page), 0);
    }
}
