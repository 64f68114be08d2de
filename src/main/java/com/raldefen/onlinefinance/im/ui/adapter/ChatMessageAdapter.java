/*
 * Turns a list of ChatMessage objects into the rows of a chat ListView, with a separate row layout
 * for each message kind and outgoing messages drawn on the right, incoming ones on the left.
 * getView asks getItemViewType for a row kind, hands the recycled row to the matching bind method,
 * which inflates or reuses a layout and fills in the content, then calls bindSenderInfo for
 * avatar, sender name, send state and an optional time header. Each row keeps its ViewHolder as
 * its tag, and the content views keep their ChatMessage as tag. onClick and onLongClick read that
 * tag back and forward it to the ResultCallback as a ChattingAct action code, or to
 * ChatItemListener for image and voice taps. The imageConfig object and the playback state of
 * PlayChatAudioHelper are shared by every row.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import EnumDefinition.E_CHAT_TYPE;
import EnumDefinition.E_MSG_SHARE_TYPE;
import EnumDefinition.E_PROJECT_ROLE_TYPE;
import EnumDefinition.E_USER_TYPE;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.ShareProjectBean;
import com.raldefen.onlinefinance.bean.share.BaseShareBean;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.controller.cache.GroupUserCache;
import com.raldefen.onlinefinance.im.controller.cache.bean.GroupUserMaping;
import com.raldefen.onlinefinance.im.controller.listener.ResultCallback;
import com.raldefen.onlinefinance.im.model.AudioPlayMod;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.activity.ChattingAct;
import com.raldefen.onlinefinance.im.ui.activity.circle.ProjectInfoPanel;
import com.raldefen.onlinefinance.im.ui.view.ChatLinkTv;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.db.FriendDbHelper;
import com.raldefen.onlinefinance.new_im.util.ExpressionUtil;
import com.raldefen.onlinefinance.new_im.util.LoadUserInfoHelp;
import com.raldefen.onlinefinance.new_im.util.MyLinkMovementMethod;
import com.raldefen.onlinefinance.new_im.util.MyLinkSpan;
import com.raldefen.onlinefinance.new_im.util.MyLinkifyUtil;
import com.raldefen.onlinefinance.new_im.util.PlayChatAudioHelper;
import com.raldefen.onlinefinance.new_im.util.TimeUtils;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.util.log.Logs;

import java.util.List;

import org.json.JSONObject;

/**
 * The adapter registers itself as the click and long-click listener on every interactive child it
 * creates, so all tap handling funnels through onClick and onLongClick below, which tell the views
 * apart only by view id.
 */
public class ChatMessageAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    // region 声明变量
    private int chatType;
    /**
     * Compared against E_USER_TYPE values in bindSenderInfo; the constructor always overwrites
     * this default with the value it is given.
     */
    private int userType = E_USER_TYPE.TYPE_COMMON_USER.getValue();
    /**
     * Group id used only as the key for GroupUserCache lookups when a group member's alias and
     * role are resolved.
     */
    private int chatGroupId;


    /**
     * Used for inflating the image span of warning rows and, in the warning link's tap handler,
     * cast to the hosting activity.
     */
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied: the caller's list is what getCount and getView read, so
     * changes to it show only after notifyDataSetChanged, which updateData triggers.
     */
    private List<ChatMessage> dataList;

    /**
     * Receives ChattingAct action codes with the tapped view's tag, normally the row's
     * ChatMessage; may stay null, and every dispatch checks for that.
     */
    private ResultCallback clickListener;

    /**
     * Receives image taps and voice-play requests; may be null, in which case those taps do
     * nothing beyond the animation refresh.
     */
    private ChatItemListener contentListener;

    // 图片加载
    private FinalBitmap bitmapLoader;
    /**
     * Shared by every avatar in every row, including name-card avatars and project panels: 12 px
     * corners with the default avatar shown while loading and on failure.
     */
    private BitmapDisplayConfig avatarConfig;
    /**
     * A single config shared by all content images; getView resets its maximum width for every row
     * and bindImageMessage raises it again, so the cap applies only to picture messages.
     */
    private BitmapDisplayConfig imageConfig;
    private int horizontalMargin = 10;
    /**
     * Width cap in pixels for picture thumbnails, read from the dip90 dimension in the
     * constructor.
     */
    private int maxWidth;
    /**
     * Written by getView with the current row's kind before dispatching; it is state of the last
     * row bound, not of any particular row.
     */
    private int viewType;
    /**
     * Display time of the current row's header, or 0 for no header; reset for each row in getView
     * before being passed to bindSenderInfo.
     */
    private long timeHeader;

    private ExpressionUtil expressionUtil;

    /**
     * Row kinds reported to the ListView. They must stay within 0 to 13, because getViewTypeCount
     * returns 14 and the ListView keeps one recycling bin per kind.
     */
    private static final int VIEW_TYPE_NOTICE = 0;
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_IMG = 2;
    private static final int TYPE_VOICE = 3;
    private static final int VIEW_TYPE_RED_PACKET = 4;
    private static final int VIEW_TYPE_CARD = 5;
    private static final int TYPE_LOCATION = 6;
    private static final int VIEW_TYPE_PROJECT_SHARE = 7;
    private static final int VIEW_TYPE_SHARE_BORROW = 8;
    private static final int VIEW_TYPE_SHARE_GUARANTEE = 9;
    private static final int VIEW_TYPE_WARNING = 10;
    private static final int VIEW_TYPE_LINK_SHARE = 11;
    private static final int VIEW_TYPE_GROUP_CARD = 12;
    private static final int VIEW_TYPE_ZHENGXIN = 13;

    // 时间间隔:6分钟
    private static final long TIME_SEPARATOR_GAP_MS = 6 * 60 * 1000;
    // endregion

    private GroupUserMaping bean = null;

    /**
     * userType must not be null, since its value is read at once; contentListener may be null. All
     * loaders and configs are built here once and reused for every row.
     */
    public ChatMessageAdapter(List<ChatMessage> data, Context context,
                              int chatType, int groupId, E_USER_TYPE userType,
                              ChatItemListener contentListener) {
        dataList = data;
        // The inflater comes from the given context, so rows are styled by that context's theme.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.chatGroupId = groupId;
        this.userType = userType.getValue();
        expressionUtil = new ExpressionUtil(context);
        this.context = context;
        this.chatType = chatType;

        // One bitmap loader per adapter; both configs below start from its defaults and are then
        // tailored.
        bitmapLoader = FinalBitmap.create(context);
        avatarConfig = bitmapLoader.loadDefautConfig();
        avatarConfig.setCornerPx(12);
        avatarConfig.setLoadfailBitmapRes(R.drawable.avater);
        avatarConfig.setLoadingBitmapRes(R.drawable.avater);
        // getDimension returns pixels for the current screen density, truncated to an int here.
        maxWidth = (int) context.getResources().getDimension(R.dimen.dip90);
        imageConfig = bitmapLoader.loadDefautConfig();
        imageConfig.setLoadfailBitmapRes(R.drawable.ic_default);
        imageConfig.setLoadingBitmapRes(R.drawable.ic_default);
        this.contentListener = contentListener;
        // Replaces the field's 10 with the dip15 dimension converted to pixels.
        horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.dip15);
    }

    /**
     * Swaps the backing list and redraws; the list is stored as is, so later edits to it by the
     * caller are seen on the next redraw.
     */
    public void updateData(List<ChatMessage> messages) {
        dataList = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the ListView shows nothing instead of failing before
        // updateData supplies data.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * No bounds check: an index outside the list throws from List.get, so callers must use
     * positions below getCount.
     */
    public ChatMessage getMessage(int position) {
        return dataList.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }


    /**
     * The position doubles as the id, so ids are not stable when messages are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setClickListener(ResultCallback listener) {
        clickListener = listener;
    }

    /**
     * Maps the message type, and for shares also the share type, to a row kind. Any unknown
     * message type or share subtype falls back to the text row, so such a message is shown as
     * plain text of whatever getText holds.
     */
    @Override
    public int getItemViewType(int position) {
        int msgType = getMessageTypeAt(position);

        int viewType;

        if (msgType == E_CHAT_TYPE.TYPE_CHAT_TEXT.getValue()) {
            viewType = TYPE_TEXT;
        } else if (msgType == E_CHAT_TYPE.TYPE_CHAT_PIC.getValue()) { // 图片
            viewType = TYPE_IMG;
        } else if (msgType == E_CHAT_TYPE.TYPE_CHAT_VOICE.getValue()) { //声音
            viewType = TYPE_VOICE;
        } else if (msgType == E_CHAT_TYPE.TYPE_CHAT_RED_PACKET.getValue()) { //红包
            viewType = VIEW_TYPE_RED_PACKET;
        } else if (msgType == E_CHAT_TYPE.TYPE_CHAT_MAP_LOCATION.getValue()) { //地图
            viewType = TYPE_LOCATION;
        } else if (msgType == E_CHAT_TYPE.TYPE_CHAT_CARD.getValue()) { //个人名片
            viewType = VIEW_TYPE_CARD;
        } else if (msgType == E_CHAT_TYPE.TYPE_CHAT_JSON.getValue()) { //授权征信
            viewType = VIEW_TYPE_ZHENGXIN;
        } else if (msgType == E_CHAT_TYPE.TYPE_CHAT_SHARE.getValue()) { //分享
            // Share messages are split further by their share subtype; borrow and guarantee shares
            // get their own kinds here but are drawn with the link-share layout by getView.
            int shareType = getShareTypeAt(position);
            if (shareType == E_MSG_SHARE_TYPE.TYPE_MSG_SHARE_QUIETLY_BORROW.getValue()) {
                viewType = VIEW_TYPE_SHARE_BORROW;
            } else if (shareType == E_MSG_SHARE_TYPE.TYPE_MSG_SHARE_MICRO_GUARANTE_COMPANY.getValue()) {
                viewType = VIEW_TYPE_SHARE_GUARANTEE;
            } else if (shareType == E_MSG_SHARE_TYPE.TYPE_MSG_SHARE_PROJECT.getValue()) {
                viewType = VIEW_TYPE_PROJECT_SHARE;
            } else if (shareType == E_MSG_SHARE_TYPE.TYPE_MSG_SHARE_LINK_URL.getValue()) {
                viewType = VIEW_TYPE_LINK_SHARE;
            } else {
                viewType = TYPE_TEXT;
            }
        } else if (msgType == E_CHAT_TYPE.TYPE_CHAT_NOTI.getValue()) { //系统通知
            viewType = VIEW_TYPE_NOTICE;
        } else if (msgType == E_CHAT_TYPE.TYPE_CHAT_RISK_WARNING.getValue()) { //风险提示
            viewType = VIEW_TYPE_WARNING;
        } else if (msgType == E_CHAT_TYPE.TYPE_CHAT_GROUP_CARD.getValue()) { //群名片
            viewType = VIEW_TYPE_GROUP_CARD;
        } else {
            viewType = TYPE_TEXT;
        }

        return viewType;
    }

    /**
     * Must be greater than the largest row kind constant (13); lowering it or adding a kind
     * without raising it makes the ListView reject the returned view type.
     */
    @Override
    public int getViewTypeCount() {
        return 14;
    }

    private int getMessageTypeAt(int position) {
        return getMessage(position).getMessageType();
    }

    private int getShareTypeAt(int position) {
        return getMessage(position).getShareType();
    }

    /**
     * Picks the row kind, lets the matching bind method reuse or inflate convertView, then adds
     * sender info and the time header. Every bind method stores its ViewHolder as the row tag,
     * which both the recycling check here and the bindSenderInfo call rely on.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = dataList.get(position);
        // Stores the current list index on the message itself, so code holding only the message
        // can find its row.
        message.setPosition(position);
        View rowView;
        ViewHolder viewHolder;

        // A recycled row normally carries the ViewHolder its bind method stored; each bind method
        // compares that holder's viewType with its own and inflates a fresh layout when they
        // differ.
        if (convertView != null) {
            try {
                viewHolder = (ViewHolder) convertView.getTag();
            } catch (Exception ex) {
                // A tag of another class is replaced by an empty holder marked as a text row.
                viewHolder = new ViewHolder();
                viewHolder.viewType = TYPE_TEXT;
            }

        } else {
            // No recycled row: every bind method checks convertView for null first, so the null
            // holder is never dereferenced.
            viewHolder = null;
        }
        // imageConfig is shared by all rows, and bindImageMessage raises its maximum width;
        // resetting it here keeps a location or link-share row bound after a picture row from
        // inheriting that cap.
        imageConfig.setMaxWidth(0);
        // Stored in the field as well as used for dispatch below.
        viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_NOTICE) {
            rowView = bindNoticeMessage(viewHolder, message, convertView, message);
        } else if (viewType == TYPE_TEXT) {
            // The last argument is the message itself, stored by the bind methods as the tag of
            // the clickable views so tap handlers can recover it.
            rowView = bindTextMessage(viewHolder, message, convertView, message.getDirection() == MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message);
        } else if (viewType == TYPE_IMG) {
            rowView = bindImageMessage(viewHolder, message, convertView, message.getDirection() == MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message);
        } else if (viewType == TYPE_VOICE) {
            rowView = bindVoiceMessage(viewHolder, message, convertView, message.getDirection() == MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message, position);
        } else if (viewType == VIEW_TYPE_RED_PACKET) {
            rowView = bindRedPacketMessage(viewHolder, message, convertView, message.getDirection() == MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message);
        } else if (viewType == TYPE_LOCATION) {
            rowView = bindLocationMessage(viewHolder, message, convertView, message.getDirection() == MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message);
        } else if (viewType == VIEW_TYPE_CARD) {
            rowView = bindCardMessage(viewHolder, message, convertView, message.getDirection() == MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message);
        } else if (viewType == VIEW_TYPE_PROJECT_SHARE) {
            rowView = bindProjectShareMessage(viewHolder, message, convertView, message.getDirection() == MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message);
        } else if (viewType == VIEW_TYPE_WARNING) {
            rowView = bindWarningMessage(viewHolder, message, convertView);
        } else if (viewType == VIEW_TYPE_LINK_SHARE || viewType == VIEW_TYPE_SHARE_BORROW || viewType == VIEW_TYPE_SHARE_GUARANTEE) {
            // quietly-borrow and guarantee-company shares have no own card here; they use the link card
            rowView = bindLinkShareMessage(viewHolder, message, convertView, message.getDirection() == MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message);
        } else if (viewType == VIEW_TYPE_GROUP_CARD) {
            rowView = bindGroupCardMessage(viewHolder, message, convertView, message.getDirection() == MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message);
        } else if (viewType == VIEW_TYPE_ZHENGXIN) {
            rowView = bindZhengxinMessage(viewHolder, message, convertView, message.getDirection() == MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message);
        } else {
            // Only reached for a row kind not handled above; every kind that getItemViewType
            // currently returns has a branch.
            rowView = convertView;
        }


        // Reset before the check so a row with no header never keeps the previous row's time.
        timeHeader = 0;

        // A header is shown on the first row and wherever the gap to the previous message exceeds
        // 360000 ms. Example: previous at 10:00:00 and this one at 10:06:01 is a gap of 361000 ms,
        // so a header appears; exactly 10:06:00 is not more than the gap, so none.
        if (position == 0 || message.getDisplayTime() - getMessage(position - 1).getDisplayTime() > (TIME_SEPARATOR_GAP_MS)) {
            timeHeader = message.getDisplayTime();
        }

        // Reads the holder from the row's tag rather than the local variable, because the bind
        // method may have replaced the holder when it inflated a new layout.
        bindSenderInfo((ViewHolder) rowView.getTag(), message, message.getDirection() == MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT,
                message.getSenderID(), message.getSendState(), chatType, userType, timeHeader, message);

        ((ViewGroup) rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // The returned view may be convertView itself or a newly inflated layout, depending on
        // whether the recycled holder matched the row kind.
        return rowView;
    }

    /**
     * Fills the shared parts of a row: avatars, sender name, send-state icons, the unread dot of
     * voice rows and the time header. Notice and warning rows skip all but the header, since their
     * layouts do not bind the common views.
     */
    private void bindSenderInfo(ViewHolder viewHolder, ChatMessage message, boolean isSendOut, int senderId,
                                int msgState, int chatType, int userType, long timeHeader, Object data) {
        // Notice and warning holders never get avatars, names or send icons, so those fields would
        // be null for them.
        if (viewHolder.viewType != VIEW_TYPE_NOTICE && viewHolder.viewType != VIEW_TYPE_WARNING) {
            // Sent messages show the logged-in user's own avatar on the right and hide the left
            // avatar and name, which a recycled row may still show.
            if (isSendOut) {
                //设置用户头像
                viewHolder.leftUserAvatar.setVisibility(View.GONE);
                viewHolder.leftUserName.setVisibility(View.GONE);

                viewHolder.rightUserAvatar.setTag(data);
                viewHolder.rightUserAvatar.setVisibility(View.VISIBLE);
                //设置头像
                bitmapLoader.displayThumbnail(viewHolder.rightUserAvatar, OnLineApplication.getContext().getUserBasicInfo().getHeadImage(), avatarConfig);
                //设置发送状态
                if (msgState == MessageContainer.MESSAGE_SEND_STATE.SEND_FAIL.getValue()) {
                    // Failed sends show the retry icon; a sending message shows the spinner; every
                    // other state hides both.
                    viewHolder.sendFailedIcon.setVisibility(View.VISIBLE);
                    viewHolder.sendingProgress.setVisibility(View.GONE);
                } else if (msgState == MessageContainer.MESSAGE_SEND_STATE.SENDING.getValue()) {
                    viewHolder.sendFailedIcon.setVisibility(View.GONE);
                    viewHolder.sendingProgress.setVisibility(View.VISIBLE);
                } else if (msgState == MessageContainer.MESSAGE_SEND_STATE.SEND_FAIL.getValue()) {
                    viewHolder.sendFailedIcon.setVisibility(View.VISIBLE);
                    viewHolder.sendingProgress.setVisibility(View.GONE);
                } else {
                    viewHolder.sendFailedIcon.setVisibility(View.GONE);
                    viewHolder.sendingProgress.setVisibility(View.GONE);
                }
                // The retry icon carries the message so a tap on it can send ACTION_RESEND with
                // the message to resend.
                viewHolder.sendFailedIcon.setTag(data); // 发送重发的回调bean
            } else {
                // Incoming messages never show send-state icons; they are hidden in case the
                // recycled row showed them for an outgoing message.
                viewHolder.sendFailedIcon.setVisibility(View.GONE);
                viewHolder.sendingProgress.setVisibility(View.GONE);

                //处理左侧用户头像
                UserInfo user;
                // Set before the user lookup so a tap on the avatar always carries this row's
                // message, whichever branch below resolves the user.
                viewHolder.leftUserAvatar.setTag(data); // 绑定bean对象
                //特殊处理钱小二和尽调小助手
                if (userType == E_USER_TYPE.TYPE_QINAN_XIAOER.getValue()) {
                    user = new UserInfo();
                    user.setAvatar("assets://images/header_qx.png");
                    user.setNickName("钱小二");
                } else if (userType == E_USER_TYPE.TYPE_LITTER_HELPER.getValue()) {
                    user = new UserInfo();
                    user.setAvatar("assets://images/icon_investe_helper.png");
                    user.setNickName("尽调小助手");
                } else {
                    //其他用户需要通过cache获取信息了
                    if (chatType == MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue()) {
                        // In a one-to-one chat the sender is looked up in the local friend cache
                        // first.
                        user = FriendCache.getInstance().findUserByMid(OnLineApplication.getContext(), senderId);
                        // A sender not in the cache is drawn from the name and avatar carried in
                        // the message, and a background load of that user is started with this
                        // adapter passed along.
                        if (user == null) {
                            //本地没有这个用户
                            user = new UserInfo();
                            user.setAvatar(message.getSenderAvatar());
                            user.setNickName(message.getSenderName());
                            user.setmId(senderId);
                            //这种情况需要后台再拉取这个用户信息，显示在界面上
                            LoadUserInfoHelp.getInstance().loadUserInfo(senderId, this);
                        }
                    } else {
                        // In group chats the sender is always built from the fields carried in the
                        // message; the group member cache is consulted below for the displayed
                        // name.
                        user = new UserInfo();
                        user.setAvatar(message.getSenderAvatar());
                        user.setNickName(message.getSenderName());
                        user.setmId(senderId);
                    }
                }


                //设置头像
                viewHolder.leftUserAvatar.setVisibility(View.VISIBLE);
                //设置左侧用户名字
                if (chatType == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
                    // Only group chats show a sender name above incoming messages; single chats
                    // hide it in the branch further down.
                    viewHolder.leftUserName.setVisibility(View.VISIBLE);
                    viewHolder.leftUserAvatar.setTag(data);

                    // The result is kept in the bean field, overwritten on every group row, so its
                    // value always reflects the last row bound.
                    bean = GroupUserCache.getInstance().getBean(chatGroupId, user.getmId());
                    // Clears any role icon left by the recycled row before a new one may be set.
                    viewHolder.leftUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    // A cached member with an alias shows the alias; its role decides the small
                    // icon drawn before the name.
                    if (bean != null && !TextUtils.isEmpty(bean.getAliasName())) {
                        // Known roles get the alias with a leading " - " after the role icon; a
                        // role matching none of the cases below falls to the last branch, which
                        // shows the bare alias with no icon.
                        viewHolder.leftUserName.setText(" - " + bean.getAliasName());
                        if (bean.getBizType() == E_PROJECT_ROLE_TYPE.TYPE_BORROWER_BIZ_TYPE) {
                            viewHolder.leftUserName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.jie_icon_flag, 0, 0, 0);
                        } else if (bean.getBizType() == E_PROJECT_ROLE_TYPE.TYPE_OORDINATOR_BIZ_TYPE || bean.getBizType() == E_PROJECT_ROLE_TYPE.TYPE_OORDINATOR_INVESTMENT_BIZ_TYPE) {
                            viewHolder.leftUserName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.jin_icon_flag, 0, 0, 0);
                        } else if (bean.getBizType() == E_PROJECT_ROLE_TYPE.TYPE_INVESTMENT_BIZ_TYPE) {
                            viewHolder.leftUserName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tou_icon_flag, 0, 0, 0);
                        } else if (bean.getBizType() == E_PROJECT_ROLE_TYPE.TYPE_GUARANTOR_BIZ_TYPE || bean.getBizType() == E_PROJECT_ROLE_TYPE.TYPE_GUARANTOR_INVESTMENT_BIZ_TYPE) {
                            viewHolder.leftUserName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dan_flag_icon, 0, 0, 0);
                        } else {
                            viewHolder.leftUserName.setText(bean.getAliasName());
                        }
                        // The avatar of a cached group member comes from the group cache, not from
                        // the message.
                        bitmapLoader.displayThumbnail(viewHolder.leftUserAvatar, bean.getAvator(), avatarConfig);
                    } else {
                        //特殊处理未登陆用户的信息识别
                        UserInfo cacheUser = FriendCache.getInstance().findUserByMid(OnLineApplication.getContext(), senderId);
                        // The name and avatar carried by the message are preferred; the friend
                        // cache is used only when the message has no avatar, and failing both the
                        // message's name and possibly empty avatar are shown.
                        if (!TextUtils.isEmpty(user.getAvatar())) {
                            // A user whose state is 1 and who has a remark name is shown by that
                            // remark name instead of the nickname.
                            if (user.state == 1 && !TextUtils.isEmpty(user.getMarkName())) {
                                // 备注信息不为空时显示备注信息
                                viewHolder.leftUserName.setText(user.getMarkName());
                            } else {
                                viewHolder.leftUserName.setText(user.getNickName());
                            }
                            bitmapLoader.displayThumbnail(viewHolder.leftUserAvatar, user.getAvatar(), avatarConfig);
                        } else if (cacheUser != null) {
                            viewHolder.leftUserName.setText(cacheUser.getNickName());
                            bitmapLoader.displayThumbnail(viewHolder.leftUserAvatar, cacheUser.getAvatar(), avatarConfig);
                        } else {
                            // With nothing better found, the values from the message are shown
                            // even when the avatar is empty, leaving the loader's default avatar
                            // drawable.
                            viewHolder.leftUserName.setText(user.getNickName());
                            bitmapLoader.displayThumbnail(viewHolder.leftUserAvatar, user.getAvatar(), avatarConfig);
                        }
                    }
                } else {
                    // Single chats show no sender name, only the avatar of the resolved user.
                    viewHolder.leftUserName.setVisibility(View.GONE);
                    bitmapLoader.displayThumbnail(viewHolder.leftUserAvatar, user.getAvatar(), avatarConfig);
                }
                // Hidden in case the recycled row was an outgoing message.
                viewHolder.rightUserAvatar.setVisibility(View.GONE);

                // The unread dot exists only in the voice layout, so both branches are limited to
                // voice rows; other row kinds have no such view in their holder.
                if (msgState == MessageContainer.MESSAGE_SEND_STATE.MSG_UNREAD.getValue() && viewHolder.viewType == TYPE_VOICE) {
                    viewHolder.redPointImage.setVisibility(View.VISIBLE);
                } else if (viewHolder.viewType == TYPE_VOICE) {
                    viewHolder.redPointImage.setVisibility(View.GONE);
                }
            }
        }

        // A header time of 0 counts as no header, which is also what getView passes when the gap
        // to the previous message is within six minutes.
        if (timeHeader > 0) {
            viewHolder.timeText.setVisibility(View.VISIBLE);
            viewHolder.timeText.setText(TimeUtils.formatTimeDetail(timeHeader));
        } else {
            viewHolder.timeText.setVisibility(View.GONE);
        }
    }

    /**
     * Text row: reuses the recycled layout when its holder is already a text holder, otherwise
     * inflates ct_type_txt and looks up its views. The text is handed to ExpressionUtil with true,
     * so it is drawn through that helper's rich-text path rather than set directly.
     */
    private View bindTextMessage(ViewHolder viewHolder, ChatMessage message, View convertView, boolean isSendOut, Object data) {
        // The convertView check comes first, which is what makes the null holder from getView
        // harmless for a row with nothing to recycle.
        if ((convertView == null) || (viewHolder.viewType != TYPE_TEXT)) {
            convertView = mInflater.inflate(R.layout.ct_type_txt, null);
            viewHolder = new ViewHolder();

            viewHolder.viewType = TYPE_TEXT;
            viewHolder.leftTxtContainer = (LinearLayout) convertView.findViewById(R.id.leftTxtContainer);
            viewHolder.leftContentText = (ChatLinkTv) convertView.findViewById(R.id.tv_left_content);
            viewHolder.rightContentText = (ChatLinkTv) convertView.findViewById(R.id.tv_right_content);
            viewHolder.leftContentText.setOnLongClickListener(this);
            viewHolder.rightContentText.setOnLongClickListener(this);
            bindCommonViews(viewHolder, convertView);
        }

        if (isSendOut) {
            viewHolder.rightContentText.setTag(data);
            viewHolder.leftTxtContainer.setVisibility(View.GONE);
            viewHolder.rightContentText.setVisibility(View.VISIBLE);
            expressionUtil.setText(viewHolder.rightContentText, message.getText(), true); // 用富文本显示
        } else {
            viewHolder.leftContentText.setTag(data);
            viewHolder.leftTxtContainer.setVisibility(View.VISIBLE);
            viewHolder.rightContentText.setVisibility(View.GONE);
            expressionUtil.setText(viewHolder.leftContentText, message.getText(), true); // 用富文本显示
        }

        // Stored even when the holder was reused, so the tag always matches the layout this method
        // filled.
        convertView.setTag(viewHolder);

        return convertView;
    }

    /**
     * Picture row: shows the thumbnail URL when present, otherwise the full picture URL, on the
     * side that matches the direction; both image views open the picture via ChatItemListener and
     * long-press for the message menu.
     */
    private View bindImageMessage(ViewHolder viewHolder, ChatMessage message, View convertView, boolean isSendOut, Object data) {
        if ((convertView == null) || (viewHolder.viewType != TYPE_IMG)) {
            convertView = mInflater.inflate(R.layout.ct_type_img, null);
            viewHolder = new ViewHolder();

            viewHolder.viewType = TYPE_IMG;
            viewHolder.leftImgContainer = (LinearLayout) convertView.findViewById(R.id.leftImgContainer);
            viewHolder.leftImage = (PorterShapeImageView) convertView.findViewById(R.id.tv_left_image);
            viewHolder.rightImage = (PorterShapeImageView) convertView.findViewById(R.id.tv_right_image);
            viewHolder.leftImage.setOnLongClickListener(this);
            viewHolder.rightImage.setOnLongClickListener(this);
            viewHolder.leftImage.setOnClickListener(this);
            viewHolder.rightImage.setOnClickListener(this);

            bindCommonViews(viewHolder, convertView);
        }

        // Only picture rows cap the image width; getView sets the cap back to 0 before the next
        // row is bound.
        imageConfig.setMaxWidth(maxWidth);
        if (isSendOut) {
            viewHolder.rightImage.setTag(data);
            viewHolder.leftImgContainer.setVisibility(View.GONE);
            viewHolder.rightImage.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(message.getPicThumbUrl())) {
                bitmapLoader.display(viewHolder.rightImage, message.getPicThumbUrl(), imageConfig);
            } else {
                bitmapLoader.display(viewHolder.rightImage, message.getPicUrl(), imageConfig);
            }
        } else {
            viewHolder.leftImage.setTag(data);
            viewHolder.leftImgContainer.setVisibility(View.VISIBLE);
            viewHolder.rightImage.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(message.getPicThumbUrl())) {
                bitmapLoader.display(viewHolder.leftImage, message.getPicThumbUrl(), imageConfig);
            } else {
                bitmapLoader.display(viewHolder.leftImage, message.getPicUrl(), imageConfig);
            }
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Voice row: shows the voice length followed by two apostrophes, syncs the play animation with
     * whatever the audio helper is playing, and leaves an AudioPlayMod on the message for
     * playVoice to use later.
     */
    private View bindVoiceMessage(ViewHolder viewHolder, ChatMessage message, View convertView, boolean isSendOut, Object data, int position) {
        if ((convertView == null) || (viewHolder.viewType != TYPE_VOICE)) {
            convertView = mInflater.inflate(R.layout.ct_type_voice, null);
            viewHolder = new ViewHolder();

            viewHolder.viewType = TYPE_VOICE;
            viewHolder.leftVoiceContainer = (RelativeLayout) convertView
                    .findViewById(R.id.leftVoiceContainer);
            viewHolder.rightVoiceContainer = (RelativeLayout) convertView
                    .findViewById(R.id.rightVoiceContainer);
            viewHolder.leftVoiceLen = (TextView) convertView.findViewById(R.id.tv_left_voiceLen);
            viewHolder.leftVoiceAnimImage = (ImageView) convertView.findViewById(R.id.tv_left_anim_image);
            viewHolder.rightVoiceLen = (TextView) convertView.findViewById(R.id.tv_right_voiceLen);
            viewHolder.rightVoiceAnimImage = (ImageView) convertView.findViewById(R.id.tv_right_anim_image);
            viewHolder.redPointImage = (ImageView) convertView.findViewById(R.id.iv_redpoint);

            viewHolder.leftVoiceContainer.setOnLongClickListener(this);
            viewHolder.rightVoiceContainer.setOnLongClickListener(this);
            viewHolder.leftVoiceContainer.setOnClickListener(this);
            viewHolder.rightVoiceContainer.setOnClickListener(this);

            bindCommonViews(viewHolder, convertView);
        }

        // A fresh AudioPlayMod for every bind, holding the list position and the animation view of
        // the side in use, so a later tap finds the ImageView this row currently shows.
        AudioPlayMod playMod = new AudioPlayMod();

        if (isSendOut) {
            viewHolder.rightVoiceContainer.setTag(data);
            viewHolder.leftVoiceContainer.setVisibility(View.GONE);
            viewHolder.rightVoiceContainer.setVisibility(View.VISIBLE);
            // The suffix is appended as text; the number is whatever getVoiceLen returns.
            viewHolder.rightVoiceLen.setText(message.getVoiceLen() + "''");
            // A recycled row may still be animating for another message, so the animation is
            // started or stopped here from the helper's current playback URL.
            refreshVoiceAnimationByUrl(viewHolder.rightVoiceAnimImage, message.getVoiceUrl());
            playMod.setIndex(position);
            playMod.setIv(viewHolder.rightVoiceAnimImage);
            ((ChatMessage) data).setTag(playMod);
        } else {
            viewHolder.leftVoiceContainer.setTag(data);
            viewHolder.leftVoiceContainer.setVisibility(View.VISIBLE);
            viewHolder.rightVoiceContainer.setVisibility(View.GONE);
            viewHolder.leftVoiceLen.setText(message.getVoiceLen() + "''");
            refreshVoiceAnimationByUrl(viewHolder.leftVoiceAnimImage, message.getVoiceUrl());
            playMod.setIndex(position);
            playMod.setIv(viewHolder.leftVoiceAnimImage);
            ((ChatMessage) data).setTag(playMod);
        }
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Red-packet row: shows only the packet message text on the matching side; a tap sends
     * ACTION_LOOK_RED_PKG with the message.
     */
    private View bindRedPacketMessage(ViewHolder viewHolder, ChatMessage message, View convertView, boolean isSendOut, Object data) {
        if ((convertView == null) || (viewHolder.viewType != VIEW_TYPE_RED_PACKET)) {
            convertView = mInflater.inflate(R.layout.ct_type_rdpkg, null);
            viewHolder = new ViewHolder();

            viewHolder.viewType = VIEW_TYPE_RED_PACKET;
            viewHolder.leftRedPkgContainer = (LinearLayout) convertView
                    .findViewById(R.id.leftRepkgContainer);
            viewHolder.rightRedContainer = (RelativeLayout) convertView
                    .findViewById(R.id.rightRedContainer);
            viewHolder.leftRedMsg = (TextView) convertView.findViewById(R.id.leftRedMsgTv);
            viewHolder.rightRedMsg = (TextView) convertView.findViewById(R.id.rightRedMsgTv);
            viewHolder.leftRedPkgContainer.setOnLongClickListener(this);
            viewHolder.rightRedContainer.setOnLongClickListener(this);
            viewHolder.leftRedPkgContainer.setOnClickListener(this);
            viewHolder.rightRedContainer.setOnClickListener(this);

            bindCommonViews(viewHolder, convertView);
        }

        if (isSendOut) {
            viewHolder.rightRedContainer.setTag(data);
            viewHolder.leftRedPkgContainer.setVisibility(View.GONE);
            viewHolder.rightRedContainer.setVisibility(View.VISIBLE);
            viewHolder.rightRedMsg.setText(message.getRedPkgMsg());

        } else {
            viewHolder.leftRedPkgContainer.setTag(data);
            viewHolder.leftRedPkgContainer.setVisibility(View.VISIBLE);
            viewHolder.rightRedContainer.setVisibility(View.GONE);
            viewHolder.leftRedMsg.setText(message.getRedPkgMsg());

        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Location row: a map picture loaded through imageConfig (whose width cap was reset by
     * getView) plus the address text. The right side has no container field, so its image and
     * address are shown or hidden one by one.
     */
    private View bindLocationMessage(ViewHolder viewHolder, ChatMessage message, View convertView, boolean isSendOut, Object data) {
        if ((convertView == null) || (viewHolder.viewType != TYPE_LOCATION)) {
            convertView = mInflater.inflate(R.layout.ct_type_location, null);
            viewHolder = new ViewHolder();

            viewHolder.viewType = TYPE_LOCATION;
            viewHolder.leftLocationContainer = (RelativeLayout) convertView.findViewById(R.id.leftLocationContainer);
            viewHolder.leftLocationImage = (PorterShapeImageView) convertView.findViewById(R.id.tv_left_location_image);
            viewHolder.leftLocationAddr = (TextView) convertView.findViewById(R.id.addr_left);
            viewHolder.rightLocationImage = (PorterShapeImageView) convertView.findViewById(R.id.tv_right_location_image);
            viewHolder.rightLocationAddr = (TextView) convertView.findViewById(R.id.addr_right);
            viewHolder.leftLocationImage.setOnLongClickListener(this);
            viewHolder.rightLocationImage.setOnLongClickListener(this);
            viewHolder.leftLocationImage.setOnClickListener(this);
            viewHolder.rightLocationImage.setOnClickListener(this);

            bindCommonViews(viewHolder, convertView);
        }

        if (isSendOut) {
            viewHolder.rightLocationImage.setTag(data);
            viewHolder.leftLocationContainer.setVisibility(View.GONE);
            viewHolder.rightLocationImage.setVisibility(View.VISIBLE);
            viewHolder.rightLocationAddr.setVisibility(View.VISIBLE);
            bitmapLoader.display(viewHolder.rightLocationImage, message.getMapPicUrl(), imageConfig);
            viewHolder.rightLocationAddr.setText(message.getMapAddress());
        } else {
            // For incoming messages the whole left container is shown, while the right image and
            // address are hidden separately.
            viewHolder.leftLocationImage.setTag(data);
            viewHolder.leftLocationContainer.setVisibility(View.VISIBLE);
            viewHolder.rightLocationImage.setVisibility(View.GONE);
            viewHolder.rightLocationAddr.setVisibility(View.GONE);
            bitmapLoader.display(viewHolder.leftLocationImage, message.getMapPicUrl(), imageConfig);
            viewHolder.leftLocationAddr.setText(message.getMapAddress());
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Personal name card row: card name and card avatar on the side that matches the direction; a
     * tap opens the card owner's info through ACTION_OPEN_CARD_USER_INFO.
     */
    private View bindCardMessage(ViewHolder viewHolder, ChatMessage message, View convertView, boolean isSendOut, Object data) {
        if ((convertView == null) || (viewHolder.viewType != VIEW_TYPE_CARD)) {
            convertView = mInflater.inflate(R.layout.ct_type_vcard, null);
            viewHolder = new ViewHolder();

            viewHolder.viewType = VIEW_TYPE_CARD;
            viewHolder.leftCardContainer = (RelativeLayout) convertView.findViewById(R.id.leftVcardContainer);
            viewHolder.rightCardContainer = (RelativeLayout) convertView.findViewById(R.id.rightVcardContainer);
            viewHolder.leftCardAvatar = (CircleImageView) convertView.findViewById(R.id.iv_lvcard_head);
            viewHolder.rightCardAvatar = (CircleImageView) convertView.findViewById(R.id.iv_rvcard_head);
            viewHolder.leftCardName = (TextView) convertView.findViewById(R.id.tv_lvcard_name);
            viewHolder.rightCardName = (TextView) convertView.findViewById(R.id.tv_rvcard_name);
            viewHolder.leftCardContainer.setOnLongClickListener(this);
            viewHolder.rightCardContainer.setOnLongClickListener(this);
            viewHolder.leftCardContainer.setOnClickListener(this);
            viewHolder.rightCardContainer.setOnClickListener(this);

            bindCommonViews(viewHolder, convertView);
        }

        if (isSendOut) {
            viewHolder.rightCardContainer.setTag(data);
            viewHolder.leftCardContainer.setVisibility(View.GONE);
            viewHolder.rightCardContainer.setVisibility(View.VISIBLE);
            viewHolder.rightCardName.setText(message.getCardName());
            bitmapLoader.display(viewHolder.rightCardAvatar, message.getCardAvatarUrl(), avatarConfig);
        } else {
            viewHolder.leftCardContainer.setTag(data);
            viewHolder.leftCardContainer.setVisibility(View.VISIBLE);
            viewHolder.rightCardContainer.setVisibility(View.GONE);
            viewHolder.leftCardName.setText(message.getCardName());
            bitmapLoader.display(viewHolder.leftCardAvatar, message.getCardAvatarUrl(), avatarConfig);
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Credit-authorization row built for the JSON message type. Its text names the chat partner,
     * looked up by the message's chat id in the friend database, so that partner must be stored
     * there for the row to draw.
     */
    private View bindZhengxinMessage(ViewHolder viewHolder, ChatMessage message, View convertView, boolean isSendOut, Object data) {
        if ((convertView == null) || (viewHolder.viewType != VIEW_TYPE_ZHENGXIN)) {
            convertView = mInflater.inflate(R.layout.ct_type_zhengxin, null);
            viewHolder = new ViewHolder();

            viewHolder.viewType = VIEW_TYPE_ZHENGXIN;
            viewHolder.leftZhengxinContainer = (RelativeLayout) convertView.findViewById(R.id.leftZhengXinContainer);
            viewHolder.rightZhengxinContainer = (RelativeLayout) convertView.findViewById(R.id.rightZhengxinContainer);
            viewHolder.zhengxinLeftHead = (ImageView) convertView.findViewById(R.id.iv_rzhenxin_head_1);
            viewHolder.zhengxinRightHead = (ImageView) convertView.findViewById(R.id.iv_rzhenxin_head);
            viewHolder.leftZhengxinText = (TextView) convertView.findViewById(R.id.left_zhengxin_text);
            viewHolder.rightZhengxinText = (TextView) convertView.findViewById(R.id.right_zhengxin_text);
            viewHolder.friendZhengxinText = (TextView) convertView.findViewById(R.id.left_zhengxin_text);
            viewHolder.topZhengxinText = (TextView) convertView.findViewById(R.id.top_text_zhengxin);
            viewHolder.leftZhengxinContainer.setOnLongClickListener(this);
            viewHolder.rightZhengxinContainer.setOnLongClickListener(this);
            viewHolder.leftZhengxinContainer.setOnClickListener(this);
            viewHolder.rightZhengxinContainer.setOnClickListener(this);

            bindCommonViews(viewHolder, convertView);
        }

        // Looked up by chat id rather than sender id, so both directions name the other party of
        // the conversation.
        UserInfo userInfo = FriendDbHelper.getInstance(OnLineApplication.getContext()).getUserInfoById(message.getChatId());

        if (isSendOut) {
            viewHolder.rightZhengxinContainer.setTag(data);
            viewHolder.leftZhengxinContainer.setVisibility(View.GONE);
            viewHolder.rightZhengxinContainer.setVisibility(View.VISIBLE);
            // Outgoing: the top text says you have authorized that user to view your report; a tap
            // sends ACTION_OPEN_AUTH_SELF.
            viewHolder.topZhengxinText.setText("您已授权" + userInfo.getNickName() + "查看您的报告");
        } else {
            viewHolder.leftZhengxinContainer.setTag(data);
            viewHolder.leftZhengxinContainer.setVisibility(View.VISIBLE);
            viewHolder.rightZhengxinContainer.setVisibility(View.GONE);
            // Incoming: the text says your friend has authorized you to query their credit report
            // and invites a tap, which sends ACTION_OPEN_AUTH_OTHER. friendZhengxinText and
            // leftZhengxinText point at the same view.
            viewHolder.friendZhengxinText.setText("您的好友" + userInfo.getNickName() + "已授权您查询他的个人征信报告，点击查看详情。");
        }

        convertView.setTag(viewHolder);
        return convertView;
    }


    /**
     * Group name card row: same holder fields and filling as the personal card, but a different
     * layout and container ids, so taps are routed to ACTION_OPEN_GROUP_DETAIL instead.
     */
    private View bindGroupCardMessage(ViewHolder viewHolder, ChatMessage message, View convertView, boolean isSendOut, Object data) {
        if ((convertView == null) || (viewHolder.viewType != VIEW_TYPE_GROUP_CARD)) {
            convertView = mInflater.inflate(R.layout.ct_type_group_vcard, null);
            viewHolder = new ViewHolder();

            viewHolder.viewType = VIEW_TYPE_GROUP_CARD;
            viewHolder.leftCardContainer = (RelativeLayout) convertView.findViewById(R.id.leftGroupVcardContainer);
            viewHolder.rightCardContainer = (RelativeLayout) convertView.findViewById(R.id.rightGroupVcardContainer);
            viewHolder.leftCardAvatar = (CircleImageView) convertView.findViewById(R.id.iv_lvcard_head);
            viewHolder.rightCardAvatar = (CircleImageView) convertView.findViewById(R.id.iv_rvcard_head);
            viewHolder.leftCardName = (TextView) convertView.findViewById(R.id.tv_lvcard_name);
            viewHolder.rightCardName = (TextView) convertView.findViewById(R.id.tv_rvcard_name);
            viewHolder.leftCardContainer.setOnLongClickListener(this);
            viewHolder.rightCardContainer.setOnLongClickListener(this);
            viewHolder.leftCardContainer.setOnClickListener(this);
            viewHolder.rightCardContainer.setOnClickListener(this);

            bindCommonViews(viewHolder, convertView);
        }

        if (isSendOut) {
            viewHolder.rightCardContainer.setTag(data);
            viewHolder.leftCardContainer.setVisibility(View.GONE);
            viewHolder.rightCardContainer.setVisibility(View.VISIBLE);
            viewHolder.rightCardName.setText(message.getCardName());
            bitmapLoader.display(viewHolder.rightCardAvatar, message.getCardAvatarUrl(), avatarConfig);
        } else {
            viewHolder.leftCardContainer.setTag(data);
            viewHolder.leftCardContainer.setVisibility(View.VISIBLE);
            viewHolder.rightCardContainer.setVisibility(View.GONE);
            viewHolder.leftCardName.setText(message.getCardName());
            bitmapLoader.display(viewHolder.leftCardAvatar, message.getCardAvatarUrl(), avatarConfig);
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Project-share row: the share JSON is decoded into a ShareProjectBean and drawn by a
     * ProjectInfoPanel on the side that matches the direction. The panels get a white background
     * once when the layout is inflated.
     */
    private View bindProjectShareMessage(ViewHolder viewHolder, ChatMessage message, View convertView, boolean isSendOut, Object data) {
        if ((convertView == null) || (viewHolder.viewType != VIEW_TYPE_PROJECT_SHARE)) {
            convertView = mInflater.inflate(R.layout.ct_type_projshare, null);
            viewHolder = new ViewHolder();

            viewHolder.viewType = VIEW_TYPE_PROJECT_SHARE;
            viewHolder.leftProjectPanel = (ProjectInfoPanel) convertView.findViewById(R.id.leftShareProj);
            viewHolder.rightProjectPanel = (ProjectInfoPanel) convertView.findViewById(R.id.rightShareProj);
            viewHolder.leftShareContainer = (RelativeLayout) convertView.findViewById(R.id.leftShareContainer);
            viewHolder.rightShareContainer = (RelativeLayout) convertView.findViewById(R.id.rightShareContainer);
            viewHolder.leftProjectPanel.setBackgroundColor(Color.WHITE);
            viewHolder.rightProjectPanel.setBackgroundColor(Color.WHITE);
            viewHolder.leftShareContainer.setOnLongClickListener(this);
            viewHolder.rightShareContainer.setOnLongClickListener(this);
            viewHolder.leftShareContainer.setOnClickListener(this);
            viewHolder.rightShareContainer.setOnClickListener(this);

            bindCommonViews(viewHolder, convertView);
        }

        // A new bean is decoded for every bind, so the panel always shows this message's project
        // and never a recycled one.
        ShareProjectBean projectBean = new ShareProjectBean();
        projectBean.decodeByJson(message.getShareJson());

        if (isSendOut) {
            viewHolder.leftShareContainer.setVisibility(View.GONE);
            viewHolder.rightShareContainer.setVisibility(View.VISIBLE);

            viewHolder.rightProjectPanel.bindProject(projectBean, bitmapLoader, avatarConfig);

            // The hidden side's tag is cleared so the recycled container does not keep a reference
            // to an earlier row's message.
            viewHolder.leftShareContainer.setTag(null);
            viewHolder.rightShareContainer.setTag(data);
        } else {
            viewHolder.leftShareContainer.setVisibility(View.VISIBLE);
            viewHolder.rightShareContainer.setVisibility(View.GONE);

            viewHolder.leftProjectPanel.bindProject(projectBean, bitmapLoader, avatarConfig);

            viewHolder.leftShareContainer.setTag(data);
            viewHolder.rightShareContainer.setTag(null);
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Warning row: the text gets a warning icon in front and, if it contains the name 钱小二, a
     * tappable link on those three characters. This layout has no avatars, so bindCommonViews is
     * not called and only the notice and time views are kept.
     */
    private View bindWarningMessage(ViewHolder viewHolder, ChatMessage message, View convertView) {
        // The time view of this layout is found under tv_time, unlike the tv_left_time id that
        // bindCommonViews uses.
        if ((convertView == null) || (viewHolder.viewType != VIEW_TYPE_WARNING)) {
            convertView = mInflater.inflate(R.layout.ct_type_warning, null);
            viewHolder = new ViewHolder();

            viewHolder.noticeText = (TextView) convertView.findViewById(R.id.tv_warning);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.viewType = VIEW_TYPE_WARNING;
        }

        // 前缀占位文字用于放置警告图标
        SpannableStringBuilder builder = new SpannableStringBuilder("belvoria" + message.getText());

        // qxxPos is the index of the first "钱小二" in the text, shifted by the 8-character prefix.
        // For example, if the name starts at index 4 of the text, qxxPos is 12, and the link span
        // below covers characters 12 to 15, the three characters of the name.
        int qxxPos = message.getText().indexOf("钱小二") + "belvoria".length();
        // Runs on the full prefixed text, before the icon and name spans are added on top.
        MyLinkifyUtil.addLinks(builder);

        // The eight prefix characters are covered by this image span, so the placeholder word
        // itself is never seen, only the icon.
        ImageSpan span = new ImageSpan(context, R.drawable.icon_warning);
        builder.setSpan(span, 0, "belvoria".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Tapping the name finishes the hosting activity and then calls tozhici on it. The context
        // given to the constructor must therefore be a BelvoRiaBaseActivity, or this tap throws
        // ClassCastException.
        MyLinkSpan qxxSpan = new MyLinkSpan("", 1) {

            @Override
            public void onClick(View widget) {
                //处理点击事件
                ((BelvoRiaBaseActivity) ChatMessageAdapter.this.context).finish();
                ((BelvoRiaBaseActivity) ChatMessageAdapter.this.context).tozhici();
            }
        };
        // When the name is missing, indexOf returns -1 and qxxPos is 7, below the prefix length of
        // 8, so no link span is added.
        if (qxxPos >= "belvoria".length()) {
            builder.setSpan(qxxSpan, qxxPos, qxxPos + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without this movement method the TextView would not route taps to the link spans.
        viewHolder.noticeText.setMovementMethod(MyLinkMovementMethod.getInstance());
        viewHolder.noticeText.setText(builder);
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Link-share row, also used for borrow and guarantee shares: title, content and icon read from
     * the share JSON. A holder built here is marked as a link-share holder, so those three row
     * kinds can reuse each other's layouts.
     */
    private View bindLinkShareMessage(ViewHolder viewHolder, ChatMessage message, View convertView, boolean isSendOut, Object data) {
        // Compares with VIEW_TYPE_LINK_SHARE even for borrow and guarantee rows, because every
        // holder this method builds carries that type.
        if ((convertView == null) || (viewHolder.viewType != VIEW_TYPE_LINK_SHARE)) {
            convertView = mInflater.inflate(R.layout.ct_link_share, null);
            viewHolder = new ViewHolder();

            viewHolder.viewType = VIEW_TYPE_LINK_SHARE;
            viewHolder.leftLinkShareContainer = (RelativeLayout) convertView.findViewById(R.id.leftLinkShareContainer);
            viewHolder.rightLinkShareContainer = (RelativeLayout) convertView.findViewById(R.id.rightLinkShareContainer);
            viewHolder.leftLinkTitle = (TextView) convertView.findViewById(R.id.leftTitleTv);
            viewHolder.rightLinkTitle = (TextView) convertView.findViewById(R.id.rightTitleTv);
            viewHolder.leftLinkContent = (TextView) convertView.findViewById(R.id.leftContentTv);
            viewHolder.rightLinkContent = (TextView) convertView.findViewById(R.id.rightContentTv);
            viewHolder.leftLinkIcon = (ImageView) convertView.findViewById(R.id.leftIcon);
            viewHolder.rightLinkIcon = (ImageView) convertView.findViewById(R.id.rightIcon);

            viewHolder.leftLinkShareContainer.setOnClickListener(this);
            viewHolder.leftLinkShareContainer.setOnLongClickListener(this);
            viewHolder.rightLinkShareContainer.setOnClickListener(this);
            viewHolder.rightLinkShareContainer.setOnLongClickListener(this);

            bindCommonViews(viewHolder, convertView);
        }

        // Filled from the message's share JSON on every bind; no field of the bean is reused from
        // a recycled row.
        BaseShareBean share = new BaseShareBean();
        try {
            JSONObject json = new JSONObject(message.getShareJson());
            // optString returns an empty string for a missing key, so absent fields show as empty
            // text instead of failing.
            share.shareTitle = json.optString("title");
            share.shareContent = json.optString("content");
            share.shareIconUrl = json.optString("imageUrl");
            share.shareUrl = json.optString("shareUrl");

        } catch (Exception e) {
            // Unparseable JSON is logged and shown with the fixed title 分享 and the text 内容获取失败 in
            // place of the share.
            Logs.logE(e);
            share.shareTitle = "分享";
            share.shareContent = "内容获取失败";
        }

        if (isSendOut) {
            viewHolder.leftLinkShareContainer.setVisibility(View.GONE);
            viewHolder.rightLinkShareContainer.setVisibility(View.VISIBLE);
            viewHolder.rightLinkTitle.setText(share.shareTitle);
            viewHolder.rightLinkContent.setText(share.shareContent);
            bitmapLoader.display(viewHolder.rightLinkIcon, share.shareIconUrl, imageConfig);

            // The hidden side's tag is cleared, as in the project-share row, so it holds no
            // earlier message.
            viewHolder.leftLinkShareContainer.setTag(null);
            viewHolder.rightLinkShareContainer.setTag(data);
        } else {
            viewHolder.leftLinkShareContainer.setVisibility(View.VISIBLE);
            viewHolder.rightLinkShareContainer.setVisibility(View.GONE);

            viewHolder.leftLinkShareContainer.setTag(data);
            viewHolder.rightLinkShareContainer.setTag(null);
            bitmapLoader.display(viewHolder.leftLinkIcon, share.shareIconUrl, imageConfig);
            viewHolder.leftLinkTitle.setText(share.shareTitle);
            viewHolder.leftLinkContent.setText(share.shareContent);
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Looks up the views every non-notice layout shares and wires their taps. Called only when a
     * layout is newly inflated, so listeners are set once per row view and survive recycling.
     */
    private void bindCommonViews(ViewHolder viewHolder, View convertView) {
        viewHolder.leftUserAvatar = (CircleImageView) convertView.findViewById(R.id.tv_left_user_image);
        viewHolder.rightUserAvatar = (CircleImageView) convertView.findViewById(R.id.tv_right_user_image);
        viewHolder.leftUserName = (TextView) convertView.findViewById(R.id.tv_left_user_name);
        viewHolder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.tv_right_progressbar);
        viewHolder.sendFailedIcon = (ImageView) convertView.findViewById(R.id.sendFailed);
        viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_left_time);
        viewHolder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.ck);

        // Long-pressing an incoming avatar is only wired in group chats, where onLongClick turns
        // it into ACTION_AT_SENDER.
        if (chatType == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
            viewHolder.leftUserAvatar.setOnLongClickListener(this);
        }
        // Avatar taps open sender info, and a tap on the failed-send icon asks for a resend; both
        // rely on tags set in bindSenderInfo.
        viewHolder.leftUserAvatar.setOnClickListener(this);
        viewHolder.rightUserAvatar.setOnClickListener(this);
        viewHolder.sendFailedIcon.setOnClickListener(this);
    }

    /**
     * Notice row: plain system text, or, when the message has a red-packet id, a tappable
     * red-packet notice whose 红包 is coloured and which gets a packet icon.
     */
    private View bindNoticeMessage(ViewHolder viewHolder, ChatMessage message, View convertView, Object data) {
        if ((convertView == null) || (viewHolder.viewType != VIEW_TYPE_NOTICE)) {
            convertView = mInflater.inflate(R.layout.ct_type_noti, null);
            viewHolder = new ViewHolder();

            viewHolder.noticeText = (TextView) convertView.findViewById(R.id.tv_left_noti);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_left_time);
            viewHolder.viewType = VIEW_TYPE_NOTICE;
        }

        // A red-packet id of 0 or less is a plain notice; its listener, tag and icon are cleared
        // because a recycled notice row may have been a red-packet notice.
        if (!(message.getRedPkgId() > 0)) {
            viewHolder.noticeText.setOnClickListener(null);
            viewHolder.noticeText.setTag(null);
            viewHolder.noticeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.noticeText.setText(message.getText());
        } else {
            // With a full-width comma in the text, only 红包 directly followed by that comma is
            // coloured; otherwise every 红包 is. Example: in 某人领取了你的红包，红包已领完 only the first 红包 is
            // coloured.
            if (message.getText().contains("，")) {
                // The text is parsed as HTML here, so any markup or entities inside the message
                // are interpreted rather than shown literally.
                viewHolder.noticeText.setText(Html.fromHtml(message.getText().replace("红包，", "<font color=#eaa106>红包</font>，")));
            } else {
                viewHolder.noticeText.setText(Html.fromHtml(message.getText().replace("红包", "<font color=#eaa106>红包</font>")));
            }
            // The notice becomes clickable only in this branch; a tap sends
            // ACTION_LOOK_RED_PKG_NO_PIP with the message.
            viewHolder.noticeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.draw_left_redpkg, 0, 0, 0);
            viewHolder.noticeText.setOnClickListener(this);
            viewHolder.noticeText.setTag(data); // 绑定bean对象
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Handles a voice tap: the message's tag, set by bindVoiceMessage, gives the animation view of
     * its row. A message whose row was never bound has no tag, and the tap does nothing.
     */
    public void playVoice(ChatMessage message) {
        if (message.getTag() != null) {
            // The tag is cast without a type check, so only bindVoiceMessage's AudioPlayMod may be
            // stored in a message's tag.
            AudioPlayMod playMod = (AudioPlayMod) message.getTag();

            if (contentListener != null) {
                contentListener.onVoicePlay(playMod.getIv(), message);
            }
            // The animation is refreshed after the listener returns, so it reflects the playback
            // state the listener has left in PlayChatAudioHelper.
            refreshVoiceAnimation(playMod.getIv(), message);
        }
    }

    /**
     * Stops the frame animation drawn as the view's background and shows its first frame again, so
     * a stopped row always looks the same.
     */
    private void stopVoiceAnimation(ImageView image) {
        // The background must be an AnimationDrawable or null; another drawable type makes this
        // cast throw.
        AnimationDrawable animationDrawable = (AnimationDrawable) image.getBackground();
        if (null != animationDrawable) {
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
    }

    /**
     * Starts the frame animation and hands it to the audio helper, which then holds the drawable
     * of the row now playing.
     */
    private void startVoiceAnimation(PlayChatAudioHelper playHelper, ImageView image) {
        AnimationDrawable animationDrawable = (AnimationDrawable) image.getBackground();
        if (null != animationDrawable) {
            animationDrawable.start();
            playHelper.updateAnimationDrawable(animationDrawable);
        }
    }

    /**
     * Starts or stops the row's animation depending on whether the helper is playing this
     * message's voice URL; any exception is only logged, so a voice tap never fails here.
     */
    private void refreshVoiceAnimation(ImageView image, ChatMessage message) {

        PlayChatAudioHelper playHelper = PlayChatAudioHelper.getIntance();
        try {
            if (playHelper.isPlayingThis(message.getVoiceUrl())) {
                startVoiceAnimation(playHelper, image);
            } else {
                stopVoiceAnimation(image);
            }
        } catch (Exception ex) {
            Logs.logE(ex);
        }
    }

    /**
     * Same check by URL, used while binding a row; unlike refreshVoiceAnimation it catches
     * nothing, so an exception here propagates out of getView.
     */
    private void refreshVoiceAnimationByUrl(ImageView image, String url) {
        PlayChatAudioHelper playHelper = PlayChatAudioHelper.getIntance();
        if (playHelper.isPlayingThis(url)) {
            startVoiceAnimation(playHelper, image);
        } else {
            stopVoiceAnimation(image);
        }
    }

    /**
     * Forwards a content tap to ChatItemListener; without a listener the tap is dropped.
     */
    private void dispatchContentClick(View source, ChatMessage data) {
        if (null != contentListener) {
            contentListener.onContentClick(source, data);
        }
    }

    /**
     * Every content view of every row kind maps to the message menu, and the group-chat avatar
     * maps to mentioning its sender. Returning true for every id consumes the long press, so no
     * click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        // Ids with no case, such as the credit-authorization containers, still consume the long
        // press but send no event.
        switch (v.getId()) {
            case R.id.tv_left_content: // 文本
            case R.id.tv_right_content:
            case R.id.leftVoiceContainer: // 语音
            case R.id.rightVoiceContainer:
            case R.id.tv_right_image: // 图片
            case R.id.tv_left_image:
            case R.id.tv_left_location_image: // 位置
            case R.id.tv_right_location_image:
            case R.id.leftRepkgContainer: // 红包
            case R.id.rightRedContainer:
            case R.id.leftVcardContainer: // 个人名片
            case R.id.rightShareContainer: // 分享
            case R.id.leftShareContainer:
            case R.id.leftGroupVcardContainer: // 群名片
            case R.id.rightGroupVcardContainer:
            case R.id.leftLinkShareContainer: // 链接分享
            case R.id.rightLinkShareContainer:
            case R.id.leftCpyShareContainer:
            case R.id.rightCpyShareContainer:
            case R.id.rightAnoloanContainer:
            case R.id.leftAnoloanContainer:
            case R.id.rightVcardContainer: // 个人名片
                // The tag is the row's ChatMessage, set by the bind methods, so the menu knows
                // which message was pressed.
                if (null != clickListener) {
                    clickListener.onEvent(ChattingAct.ACTION_MESSAGE_MENU, v.getTag());
                }
                break;
            // Reached only in group chats, the only case where bindCommonViews registers this long
            // press.
            case R.id.tv_left_user_image: // 好友头像
                if (null != clickListener) {
                    clickListener.onEvent(ChattingAct.ACTION_AT_SENDER, v.getTag());
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Routes each tap by view id to a ChattingAct action with the view's tag, which is the row's
     * ChatMessage. Picture taps go to ChatItemListener instead, and voice taps to playVoice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftRepkgContainer: // 红包的点击事件
            case R.id.rightRedContainer: // 红包的点击事件
                if (null != clickListener) {
                    clickListener.onEvent(ChattingAct.ACTION_LOOK_RED_PKG, v.getTag());
                }
                break;
            // The tag is cast to ChatMessage, which holds because bindImageMessage stores the
            // message on both image views.
            case R.id.tv_left_image: // 图片的点击事件
            case R.id.tv_right_image:
                dispatchContentClick(v, (ChatMessage) v.getTag());
                break;
            case R.id.leftVoiceContainer:
            case R.id.rightVoiceContainer:
                // Playback is driven by the AudioPlayMod stored on the message, not by the tapped
                // view itself.
                playVoice((ChatMessage) v.getTag());
                break;
            // Both avatars send the message, not a user object; the receiver finds the sender from
            // it.
            case R.id.tv_left_user_image: // 好友头像
            case R.id.tv_right_user_image: // 自己的头像
                if (null != clickListener) {
                    clickListener.onEvent(ChattingAct.ACTION_OPEN_SENDER_INFO, v.getTag());
                }
                break;
            // Only red-packet notices get this listener, so taps on plain notices never reach this
            // case.
            case R.id.tv_left_noti: // 红包通知的点击事件
                if (null != clickListener) {
                    clickListener.onEvent(ChattingAct.ACTION_LOOK_RED_PKG_NO_PIP, v.getTag());
                }
                break;
            case R.id.leftVcardContainer: // card click event
            case R.id.rightVcardContainer:
                if (null != clickListener) {
                    clickListener.onEvent(ChattingAct.ACTION_OPEN_CARD_USER_INFO, v.getTag());
                }
                break;
            // The tag is the message whose send failed, set by bindSenderInfo for outgoing rows.
            case R.id.sendFailed: // 发送失败的点击事件
                if (null != clickListener) {
                    clickListener.onEvent(ChattingAct.ACTION_RESEND, v.getTag());
                }
                break;
            // Project-share containers; the hidden side's tag is null, but only the visible side
            // can receive taps.
            case R.id.leftShareContainer:
            case R.id.rightShareContainer:
                if (null != clickListener) {
                    clickListener.onEvent(ChattingAct.ACTION_OPEN_SHARE_PROJECT, v.getTag());
                }
                break;
            case R.id.leftLinkShareContainer:
            case R.id.rightLinkShareContainer:
                if (null != clickListener) {
                    clickListener.onEvent(ChattingAct.ACTION_OPEN_SHARE_WEB, v.getTag());
                }
                break;
            case R.id.leftGroupVcardContainer: // 群card click event
            case R.id.rightGroupVcardContainer:
                if (null != clickListener) {
                    clickListener.onEvent(ChattingAct.ACTION_OPEN_GROUP_DETAIL, v.getTag());
                }
                break;

            case R.id.tv_left_location_image: // location click event
            case R.id.tv_right_location_image:
                if (null != clickListener) {
                    clickListener.onEvent(ChattingAct.ACTION_OPEN_LOCATION, v.getTag());
                }
                break;
            case R.id.rightZhengxinContainer:
                if (null != clickListener) {
                    clickListener.onEvent(ChattingAct.ACTION_OPEN_AUTH_SELF, v.getTag());
                }
                break;
            case R.id.leftZhengXinContainer:
                if (null != clickListener) {
                    clickListener.onEvent(ChattingAct.ACTION_OPEN_AUTH_OTHER, v.getTag());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Caches the child views of one inflated row. Only the fields of the layout it was built for
     * are filled, the rest stay null, so a holder may be used only with its own row kind.
     */
    class ViewHolder {
        /**
         * The row kind the holder was built for; each bind method compares it with its own kind to
         * decide between reuse and a new layout.
         */
        int viewType;

        LinearLayout leftTxtContainer;
        LinearLayout leftImgContainer;
        LinearLayout leftRedPkgContainer;
        RelativeLayout leftVoiceContainer;
        RelativeLayout rightVoiceContainer;
        RelativeLayout rightRedContainer;
        RelativeLayout leftLocationContainer;
        RelativeLayout leftCardContainer;
        RelativeLayout rightCardContainer;
        RelativeLayout leftZhengxinContainer;
        RelativeLayout rightZhengxinContainer;
        RelativeLayout leftShareContainer;
        RelativeLayout rightShareContainer;
        RelativeLayout leftLinkShareContainer;
        RelativeLayout rightLinkShareContainer;

        TextView noticeText;
        TextView timeText;
        TextView leftUserName;
        TextView leftVoiceLen;
        TextView rightVoiceLen;
        TextView leftRedMsg;
        TextView rightRedMsg;
        TextView leftLocationAddr;
        TextView rightLocationAddr;
        TextView leftCardName;
        TextView rightCardName;

        TextView rightZhengxinText;
        TextView friendZhengxinText;
        TextView topZhengxinText;
        ImageView zhengxinRightHead;
        ImageView zhengxinLeftHead;
        TextView leftZhengxinText;

        TextView leftLinkTitle;
        TextView rightLinkTitle;
        TextView leftLinkContent;
        TextView rightLinkContent;

        ChatLinkTv leftContentText;
        ChatLinkTv rightContentText;


        PorterShapeImageView leftImage;
        PorterShapeImageView rightImage;
        PorterShapeImageView leftLocationImage;
        PorterShapeImageView rightLocationImage;

        ProgressBar sendingProgress;
        ImageView sendFailedIcon;
        ImageView leftVoiceAnimImage;
        ImageView rightVoiceAnimImage;
        ImageView redPointImage;
        ImageView leftLinkIcon;
        ImageView rightLinkIcon;

        CheckBox selectCheckBox;
        CircleImageView leftUserAvatar;
        CircleImageView rightUserAvatar;
        CircleImageView leftCardAvatar;
        CircleImageView rightCardAvatar;

        ProjectInfoPanel leftProjectPanel;
        ProjectInfoPanel rightProjectPanel;
    }

    /**
     * Callback for content taps the adapter does not turn into ChattingAct actions.
     */
    public interface ChatItemListener {
        /**
         * Called for picture taps with the tapped image view and its message.
         */
        void onContentClick(View source, ChatMessage data);

        /**
         * Called before the play animation is refreshed, with the animation view of the tapped
         * voice row.
         */
        void onVoicePlay(ImageView imageView, ChatMessage data);
    }
}
