/*
 * Turns a list of chat messages into list rows, using one layout for each kind of message.
 * getItemViewType maps each message's type, and for shares its share type, to one of eleven view
 * types. getView picks the matching create method, which reuses the recycled row only when its
 * ViewHolder was built for the same type and otherwise inflates a new layout. getView then calls
 * bindHeader for avatars, sender name, send state and the time header, and sets the selection
 * checkbox. The shared imageConfig is reset at the start of each getView, and toggleSelected and
 * updateData change the data and ask the list to redraw.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import EnumDefinition.E_CHAT_TYPE;
import EnumDefinition.E_MSG_SHARE_TYPE;
import EnumDefinition.E_PROJECT_ROLE_TYPE;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.raldefen.onlinefinance.im.model.AudioPlayMod;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.activity.circle.ProjectInfoPanel;
import com.raldefen.onlinefinance.im.ui.view.ChatLinkTv;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer.CHAT_TYPE;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer.MESSAGE_DIRECTION;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer.MESSAGE_SEND_STATE;
import com.raldefen.onlinefinance.new_im.util.ExpressionUtil;
import com.raldefen.onlinefinance.new_im.util.LoadUserInfoHelp;
import com.raldefen.onlinefinance.new_im.util.MyLinkMovementMethod;
import com.raldefen.onlinefinance.new_im.util.MyLinkSpan;
import com.raldefen.onlinefinance.new_im.util.MyLinkifyUtil;
import com.raldefen.onlinefinance.new_im.util.TimeUtils;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.Ct_AnoloanView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.util.log.Logs;

import java.util.List;

import org.json.JSONObject;

/**
 * 新消息记录的数据适配器
 */
public class ChatMessageAdapter2 extends BaseAdapter {
    /**
     * Held by reference and read by position on every getView, so the list must not change size
     * without a following notifyDataSetChanged.
     */
    private List<ChatMessage> dataList;
    private LayoutInflater mInflater;
    private Context context;
    private ExpressionUtil expressionUtil;

    /**
     * Row layout ids returned by getItemViewType and stored in ViewHolder.viewType, where the
     * create methods check them to decide whether a recycled row can be reused.
     */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_IMG = 2;
    private static final int TYPE_VOICE = 3;
    private static final int TYPE_RED_PACKET = 4;
    private static final int TYPE_CARD = 5;
    private static final int TYPE_LOCATION = 6;
    private static final int TYPE_SHARE_PROJECT = 7;
    /**
     * Returned for quiet-borrow shares, but those rows are built by createGuaranteeShareView, so
     * their holders record TYPE_SHARE_GUARANTEE instead.
     */
    private static final int TYPE_SHARE_QUIET_BORROW = 8;
    private static final int TYPE_SHARE_GUARANTEE = 9;
    private static final int TYPE_WARNING = 10; // 警告消息
    private static final int TYPE_NOTI = 0;

    /**
     * groupId
     */
    private int groupId;
    /**
     * 聊天类型
     */
    private int chatType;


    /**
     * 图片加载器
     */
    private FinalBitmap bitmapLoader;
    /**
     * Overwritten on every group-chat bind, so it only ever holds the lookup of the row bound
     * last.
     */
    private GroupUserMaping groupUserMaping;
    private BitmapDisplayConfig avatarConfig;
    /**
     * Shared by all image and location rows; createImageView changes its max width for some rows
     * and getView resets it to 0 before each row.
     */
    private BitmapDisplayConfig imageConfig;
    /**
     * 默认图片的最大宽度
     */
    private int maxWidth;
    /**
     * The starting 10 is replaced in the constructor, so every bubble uses the dip15 size.
     */
    private int voiceUnitPadding = 10;

    /**
     * Reset to 0 on each getView and set to the message's display time when that row shows a time
     * header.
     */
    private long lastHeaderTime;
    /**
     * viewType holds the type of the row that getView is binding at the moment.
     */
    private int pendingViewType, viewType;
    private boolean flag;
    /**
     * Six minutes, 360000 ms; a larger gap between neighbouring messages starts a new time header.
     */
    private static final long TIME_GAP_MILLIS = 6 * 60 * 1000;

    /**
     * type is compared with CHAT_TYPE.GROUP_CHAT in bindHeader to decide whether sender names are
     * shown, and groupid keys the GroupUserCache lookups. Both image configs come from the same
     * FinalBitmap instance: avatarConfig rounds corners by 12 px and shows the default avatar
     * while loading or on failure, and imageConfig shows a default picture in those cases.
     */
    public ChatMessageAdapter2(List<ChatMessage> dataList, Context context, int type, int groupid) {
        this.context = context;
        this.dataList = dataList;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groupId = groupid;
        expressionUtil = new ExpressionUtil(context);
        this.chatType = type;
        bitmapLoader = FinalBitmap.create(context);
        avatarConfig = bitmapLoader.loadDefautConfig();
        avatarConfig.setCornerPx(12);
        avatarConfig.setLoadfailBitmapRes(R.drawable.avater);
        avatarConfig.setLoadingBitmapRes(R.drawable.avater);

        // The dip90 dimension in pixels, applied only to outgoing images whose thumbnail URL does
        // not start with http.
        maxWidth = (int) context.getResources().getDimension(R.dimen.dip90);
        imageConfig = bitmapLoader.loadDefautConfig();
        imageConfig.setLoadfailBitmapRes(R.drawable.ic_default);
        imageConfig.setLoadingBitmapRes(R.drawable.ic_default);

        // The dip15 dimension in whole pixels becomes the step size for voice bubble padding.
        voiceUnitPadding = context.getResources().getDimensionPixelSize(R.dimen.dip15);
    }

    /**
     * The passed list object itself is kept, not a copy, so later changes to it show on the next
     * redraw.
     */
    public void updateData(List<ChatMessage> dl) {
        this.dataList = dl;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    public ChatMessage getMessage(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a message's id changes when messages are inserted before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // Any message type matching none of the branches below is drawn as a text row.
        int msgViewType = TYPE_TEXT;
        int type = getMessageTypeAt(position);
        if (type == E_CHAT_TYPE.TYPE_CHAT_TEXT.getValue()) {
            msgViewType = TYPE_TEXT;
        } else if (type == E_CHAT_TYPE.TYPE_CHAT_PIC.getValue()) {
            msgViewType = TYPE_IMG;
        } else if (type == E_CHAT_TYPE.TYPE_CHAT_VOICE.getValue()) {
            msgViewType = TYPE_VOICE;
        } else if (type == E_CHAT_TYPE.TYPE_CHAT_RED_PACKET.getValue()) {
            msgViewType = TYPE_RED_PACKET;
        } else if (type == E_CHAT_TYPE.TYPE_CHAT_MAP_LOCATION.getValue()) {
            msgViewType = TYPE_LOCATION;
        } else if (type == E_CHAT_TYPE.TYPE_CHAT_CARD.getValue()) {
            msgViewType = TYPE_CARD;
        } else if (type == E_CHAT_TYPE.TYPE_CHAT_SHARE.getValue()) {
            // Share messages pick their layout by share type; a share type matching none of the
            // three stays a text row.
            int shareType = getShareTypeAt(position);
            if (shareType == E_MSG_SHARE_TYPE.TYPE_MSG_SHARE_QUIETLY_BORROW.getValue()) {
                msgViewType = TYPE_SHARE_QUIET_BORROW;
            } else if (shareType == E_MSG_SHARE_TYPE.TYPE_MSG_SHARE_MICRO_GUARANTE_COMPANY.getValue()) {
                msgViewType = TYPE_SHARE_GUARANTEE;
            } else if (shareType == E_MSG_SHARE_TYPE.TYPE_MSG_SHARE_PROJECT.getValue()) {
                msgViewType = TYPE_SHARE_PROJECT;
            }
        } else if (type == E_CHAT_TYPE.TYPE_CHAT_NOTI.getValue()) {
            msgViewType = TYPE_NOTI;
        } else if (type == E_CHAT_TYPE.TYPE_CHAT_RISK_WARNING.getValue()) {
            msgViewType = TYPE_WARNING;
        }
        return msgViewType;
    }

    @Override
    public int getViewTypeCount() {
        // View types run from 0 to 10, and the list requires every value returned by
        // getItemViewType to be below this count.
        return 11;
    }

    private int getMessageTypeAt(int position) {
        return getMessage(position).getMessageType();
    }

    private int getShareTypeAt(int position) {
        return getMessage(position).getShareType();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ChatMessage message = dataList.get(pos);
        View rowView = null;

        ViewHolder holder = null;
        // A recycled row carries its ViewHolder as tag; when the cast fails, a fresh holder marked
        // TYPE_TEXT is used. For a new row the holder stays null, and each create method tests the
        // view for null before reading the holder.
        if (convertView != null) {
            try {
                holder = (ViewHolder) convertView.getTag();
            } catch (Exception ex) {
                holder = new ViewHolder();
                holder.viewType = TYPE_TEXT;
            }
        }

        // createImageView raises the shared imageConfig's max width for outgoing local images;
        // resetting it here keeps that limit from carrying over to later image, location or
        // incoming rows.
        imageConfig.setMaxWidth(0);
        viewType = getItemViewType(pos);
        // Each branch passes the message twice, once as data and once as the tag put on tappable
        // views; the boolean is true when the message direction is MESSAGE_SEND_OUT.
        if (viewType == TYPE_NOTI) {
            rowView = createNotiView(holder, message, convertView, message);
        } else if (viewType == TYPE_TEXT) {
            rowView = createTextView(holder, message, convertView, message.getDirection() == MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message);
        } else if (viewType == TYPE_IMG) {
            rowView = createImageView(holder, message, convertView, message.getDirection() == MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message);
        } else if (viewType == TYPE_VOICE) {
            rowView = createVoiceView(holder, message, convertView, message.getDirection() == MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message, pos);
        } else if (viewType == TYPE_RED_PACKET) {
            rowView = createRedPkgView(holder, message, convertView, message.getDirection() == MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message);
        } else if (viewType == TYPE_LOCATION) {
            rowView = createLocationView(holder, message, convertView, message.getDirection() == MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message);
        } else if (viewType == TYPE_CARD) {
            rowView = createCardView(holder, message, convertView, message.getDirection() == MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message);
        } else if (viewType == TYPE_SHARE_PROJECT) {
            rowView = createProjectShareView(holder, message, convertView, message.getDirection() == MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message);
        } else if (viewType == TYPE_SHARE_GUARANTEE) {
            rowView = createGuaranteeShareView(holder, message, convertView, message.getDirection() == MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message);
        } else if (viewType == TYPE_WARNING) {
            rowView = createWarningView(holder, message, convertView);
        } else {
            // quietly-borrow shares have no own layout; they use the generic share card
            rowView = createGuaranteeShareView(holder, message, convertView, message.getDirection() == MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message);
        }


        long displayTime = 0;
        lastHeaderTime = 0;
        // A header shows on the first row and when this message is more than TIME_GAP_MILLIS after
        // the previous one: previous display time 1000000 and this 1361001 give a gap of 361000,
        // above 360000, so a header shows; a gap of exactly 360000 shows none. Otherwise
        // displayTime stays 0, which bindHeader treats as hidden.
        if (pos == 0 || (message.getDisplayTime() - getMessage(pos - 1).getDisplayTime()) > TIME_GAP_MILLIS) {
            displayTime = message.getDisplayTime();
            lastHeaderTime = displayTime;
        }
        // Every create method stores its holder as the returned view's tag, so this reads the
        // holder that belongs to rowView even when a new layout was inflated.
        final ViewHolder tagHolder = (ViewHolder) rowView.getTag();
        tagHolder.position = pos;
        // The message is passed as the tag, which bindHeader sets on the avatar and on the
        // send-failed icon.
        bindHeader(tagHolder, message, message.getDirection() == MESSAGE_DIRECTION.MESSAGE_SEND_OUT, message.getSenderID(), message.getSendState(), chatType, 0, displayTime, message);
        ((ViewGroup) rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Only rows built through findCommonViews can have a checkbox; its checked state mirrors
        // message.isSelected(), which toggleSelected flips.
        if (tagHolder.checkBox != null) {
            tagHolder.checkBox.setVisibility(View.VISIBLE);
            if (message.isSelected()) {
                tagHolder.checkBox.setChecked(true);
            } else {
                tagHolder.checkBox.setChecked(false);
            }
        }

        return rowView;
    }

    /**
     * Builds a risk-warning row. The text gets a leading placeholder that an ImageSpan draws as
     * the warning icon, links from MyLinkifyUtil, and a tappable span over a fixed three-character
     * name when the text contains it. The row has no avatar, sender or checkbox, so bindHeader
     * only sets its time text.
     */
    private View createWarningView(ViewHolder holder, ChatMessage msg, View view) {
        // A layout is inflated when there is no recycled row or the recycled one was built for
        // another type; a matching row keeps its holder and views.
        if (view == null || holder.viewType != TYPE_WARNING) {
            view = mInflater.inflate(R.layout.ct_type_warning, null);
            holder = new ViewHolder();
            holder.notiText = (TextView) view.findViewById(R.id.tv_warning);
            holder.timeText = (TextView) view.findViewById(R.id.tv_time);
            holder.viewType = TYPE_WARNING;
        }
        // the leading placeholder text is covered by the warning icon
        SpannableStringBuilder tSpStrBuilder = new SpannableStringBuilder("sample"
                + msg.getText());
        // Adding the placeholder length 6 maps the name's index in msg.getText() into the builder:
        // a name at index 3 gives a span from 9 to 12. When indexOf returns -1 the sum is 5, below
        // 6, which is what the check below uses to skip the link.
        int startIndex = msg.getText().indexOf("钱小二")
                + "sample".length();
        MyLinkifyUtil.addLinks(tSpStrBuilder);
        tSpStrBuilder.setSpan(new ImageSpan(context, R.drawable.icon_warning),
                0, "sample".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Tapping the name closes this screen and calls tozhici on the hosting activity. context
        // must be a BelvoRiaBaseActivity, or the cast throws.
        // Without the name in the text there is no link.
        if (startIndex >= "sample".length()) {
            tSpStrBuilder.setSpan(new MyLinkSpan("", 1) {
                @Override
                public void onClick(View widget) {
                    ((BelvoRiaBaseActivity) context).finish();
                    ((BelvoRiaBaseActivity) context).tozhici();
                }
            }, startIndex, startIndex + 3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.notiText.setMovementMethod(MyLinkMovementMethod.getInstance());
        holder.notiText.setText(tSpStrBuilder);
        view.setTag(holder);
        return view;
    }

    /**
     * Fills the parts that bubble rows share. Outgoing rows get their own avatar and send-state
     * indicators; incoming rows get the sender's avatar, the group display name and the voice
     * unread dot; every row gets the time header. userId is the sender id used for cache lookups,
     * tag is the message set on tappable views, and displayTime 0 hides the header.
     */
    private void bindHeader(ViewHolder vh, ChatMessage message, boolean fromMe, int userId, int sendState, final int chatType, int index, long displayTime, final Object tag) {
        // Noti and warning holders have no avatar, name or progress views, so for them only the
        // time text is touched below.
        if (vh.viewType != TYPE_NOTI && vh.viewType != TYPE_WARNING) {
            if (fromMe) {
                vh.leftAvatar.setVisibility(View.GONE);
                vh.userNameText.setVisibility(View.GONE);
                vh.rightAvatar.setTag(tag);
                vh.rightAvatar.setVisibility(View.VISIBLE);
                // Outgoing rows show the head image from the application's own user info, not the
                // message's sender fields.
                this.bitmapLoader.displayThumbnail(vh.rightAvatar, OnLineApplication.getContext().getUserBasicInfo().getHeadImage(),
                        this.avatarConfig);

                // SEND_FAIL shows the failed icon, SENDING shows the progress bar, and any other
                // state hides both. Both views are set each time because a recycled row may still
                // show the previous message's state.
                if (sendState == MESSAGE_SEND_STATE.SEND_FAIL.getValue()) {
                    vh.sendFailedIcon.setVisibility(View.VISIBLE);
                    vh.progressBar.setVisibility(View.GONE);
                } else if (sendState == MESSAGE_SEND_STATE.SENDING.getValue()) {
                    vh.sendFailedIcon.setVisibility(View.GONE);
                    vh.progressBar.setVisibility(View.VISIBLE);
                } else if (sendState == MESSAGE_SEND_STATE.SEND_FAIL.getValue()) {
                    vh.sendFailedIcon.setVisibility(View.VISIBLE);
                    vh.progressBar.setVisibility(View.GONE);
                } else {
                    vh.sendFailedIcon.setVisibility(View.GONE);
                    vh.progressBar.setVisibility(View.GONE);
                }
                // The failed icon carries the message so it can be read back from the icon when
                // tapped.
                vh.sendFailedIcon.setTag(tag);
            } else {
                // Incoming rows never show send progress or failure, so both are hidden in case
                // the recycled row was outgoing.
                vh.sendFailedIcon.setVisibility(View.GONE);
                vh.progressBar.setVisibility(View.GONE);
                vh.leftAvatar.setTag(tag);

                UserInfo userInfo = FriendCache.getInstance().findUserByMid(
                        OnLineApplication.getContext(), userId);

                // When FriendCache has no such sender, LoadUserInfoHelp is asked to load it, with
                // this adapter passed along. Meanwhile a UserInfo built from the avatar, name and
                // id stored in the message is shown.
                if (userInfo == null) {
                    LoadUserInfoHelp.getInstance().loadUserInfo(userId, this);
                    userInfo = new UserInfo();
                    userInfo.setAvatar(message.getSenderAvatar());
                    userInfo.setNickName(message.getSenderName());
                    userInfo.setmId(userId);
                }
                final UserInfo userInfo2 = userInfo;
                this.bitmapLoader.displayThumbnail(vh.leftAvatar, userInfo.avatar,
                        this.avatarConfig);
                vh.leftAvatar.setVisibility(View.VISIBLE);

                // Only group chats show a name. It prefers the group alias from GroupUserCache for
                // this groupId and sender, then a non-empty mark name when state is 1, then the
                // nickname.
                if (chatType == CHAT_TYPE.GROUP_CHAT.getValue()) {
                    vh.userNameText.setVisibility(View.VISIBLE);
                    vh.leftAvatar.setTag(tag);
                    groupUserMaping = GroupUserCache.getInstance()
                            .getBean(groupId, userInfo2.getmId());
                    // The icon is cleared first because a recycled row may still carry the
                    // previous sender's role icon.
                    vh.userNameText.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, null, null);
                    if (groupUserMaping != null
                            && !TextUtils.isEmpty(groupUserMaping.getAliasName())) {
                        // Known roles keep the alias after a " - " prefix plus that role's flag
                        // icon on the left; a role matching none of the branches gets no icon, and
                        // the alias is set again without the prefix.
                        vh.userNameText.setText(" - " + groupUserMaping.getAliasName());
                        if (groupUserMaping.getBizType() == E_PROJECT_ROLE_TYPE.TYPE_BORROWER_BIZ_TYPE) {
                            vh.userNameText.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.jie_icon_flag, 0, 0, 0);
                        } else if (groupUserMaping.getBizType() == E_PROJECT_ROLE_TYPE.TYPE_OORDINATOR_BIZ_TYPE
                                || groupUserMaping.getBizType() == E_PROJECT_ROLE_TYPE.TYPE_OORDINATOR_INVESTMENT_BIZ_TYPE) {
                            vh.userNameText.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.jin_icon_flag, 0, 0, 0);
                        } else if (groupUserMaping.getBizType() == E_PROJECT_ROLE_TYPE.TYPE_INVESTMENT_BIZ_TYPE) {
                            vh.userNameText.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.tou_icon_flag, 0, 0, 0);
                        } else if (groupUserMaping.getBizType() == E_PROJECT_ROLE_TYPE.TYPE_GUARANTOR_BIZ_TYPE
                                || groupUserMaping.getBizType() == E_PROJECT_ROLE_TYPE.TYPE_GUARANTOR_INVESTMENT_BIZ_TYPE) {
                            vh.userNameText.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.dan_flag_icon, 0, 0, 0);
                        } else {
                            vh.userNameText.setText(groupUserMaping.getAliasName());
                        }
                    } else {
                        if (userInfo2.state == 1
                                && !TextUtils.isEmpty(userInfo2.getMarkName())) {// 备注
                            vh.userNameText.setText(userInfo2.getMarkName());
                        } else { // 昵称
                            vh.userNameText.setText(userInfo2.getNickName());
                        }
                    }
                } else {
                    vh.userNameText.setVisibility(View.GONE);
                }
                vh.rightAvatar.setVisibility(View.GONE);

                // The red dot exists only in voice layouts, so it is touched only for TYPE_VOICE
                // rows: shown while the send state is MSG_UNREAD and hidden otherwise.
                if (sendState == MESSAGE_SEND_STATE.MSG_UNREAD.getValue()
                        && vh.viewType == TYPE_VOICE) {
                    vh.redPointIcon.setVisibility(View.VISIBLE);
                } else if (vh.viewType == TYPE_VOICE) {
                    vh.redPointIcon.setVisibility(View.GONE);
                }
            }
        }

        // timeText is looked up in every layout, so this also runs for noti and warning rows.
        if (displayTime > 0) {
            vh.timeText.setVisibility(View.VISIBLE);
            vh.timeText.setText(TimeUtils.formatTimeDetail(displayTime));
        } else {
            vh.timeText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a text bubble, with isRight true for outgoing messages. The incoming side is shown
     * and hidden through its container, while the outgoing side toggles the text view itself. Each
     * bind sets both, so a recycled row never shows both sides.
     */
    private View createTextView(ViewHolder vh, ChatMessage message, View convertView, boolean isRight, Object tag) {
        View rowView;

        // A recycled row is reused only when its holder was made for TYPE_TEXT; otherwise a fresh
        // layout and holder replace the ones passed in.
        if (convertView == null || vh.viewType != TYPE_TEXT) {
            rowView = mInflater.inflate(R.layout.ct_type_txt, null);

            vh = new ViewHolder();
            vh.viewType = TYPE_TEXT;

            vh.leftTextContainer = (LinearLayout) rowView.findViewById(R.id.leftTxtContainer);
            vh.leftChatText = (ChatLinkTv) rowView.findViewById(R.id.tv_left_content);
            vh.rightChatText = (ChatLinkTv) rowView.findViewById(R.id.tv_right_content);
            findCommonViews(vh, rowView);
        } else {
            rowView = convertView;
        }

        if (isRight) {
            vh.rightChatText.setTag(tag);
            vh.leftTextContainer.setVisibility(View.GONE);
            vh.rightChatText.setVisibility(View.VISIBLE);

            expressionUtil.setText(vh.rightChatText, message.getText(), true);
        } else {
            vh.leftChatText.setTag(tag);
            vh.leftTextContainer.setVisibility(View.VISIBLE);
            vh.rightChatText.setVisibility(View.GONE);

            expressionUtil.setText(vh.leftChatText, message.getText(), true);
        }

        rowView.setTag(vh);
        return rowView;
    }

    /**
     * Builds an image bubble. Outgoing rows load the full picture URL and incoming rows load the
     * thumbnail URL, both through the shared imageConfig.
     */
    private View createImageView(ViewHolder vh, ChatMessage message, View convertView, boolean isRight, Object tag) {
        View rowView;

        if (convertView == null || vh.viewType != TYPE_IMG) {
            rowView = mInflater.inflate(R.layout.ct_type_img, null);

            vh = new ViewHolder();
            vh.viewType = TYPE_IMG;

            vh.leftImageContainer = (LinearLayout) rowView.findViewById(R.id.leftImgContainer);
            vh.leftImageView = (PorterShapeImageView) rowView.findViewById(R.id.tv_left_image);
            vh.rightImageView = (PorterShapeImageView) rowView
                    .findViewById(R.id.tv_right_image);
            findCommonViews(vh, rowView);
        } else {
            rowView = convertView;

        }
        if (isRight) {
            vh.rightImageView.setTag(tag);
            vh.leftImageContainer.setVisibility(View.GONE);
            vh.rightImageView.setVisibility(View.VISIBLE);
            // For outgoing images the thumbnail URL only decides how to load. Null passes a null
            // URL to the loader. An http address loads getPicUrl() as it is. Anything else loads
            // getPicUrl() with the max width set to maxWidth, and that width stays on imageConfig
            // until the next getView resets it.
            if (message.getPicThumbUrl() != null) {
                if (message.getPicThumbUrl().startsWith("http")) {
                    bitmapLoader.display(vh.rightImageView, message.getPicUrl(), imageConfig);
                } else {
                    imageConfig.setMaxWidth(maxWidth);
                    bitmapLoader.display(vh.rightImageView, message.getPicUrl(), imageConfig);
                }
            } else {
                bitmapLoader.display(vh.rightImageView, null, imageConfig);
            }
        } else {
            vh.leftImageView.setTag(tag);
            vh.leftImageContainer.setVisibility(View.VISIBLE);
            vh.rightImageView.setVisibility(View.GONE);
            bitmapLoader.display(vh.leftImageView, message.getPicThumbUrl(), imageConfig);
        }

        rowView.setTag(vh);
        return rowView;
    }

    /**
     * Builds a voice bubble whose length label widens with the voice length. It also puts on the
     * message an AudioPlayMod holding the row position and the animation icon of the visible side.
     */
    private View createVoiceView(ViewHolder vh, ChatMessage message, View convertView, boolean isRight, Object tag, int pos) {
        View rowView;

        if (convertView == null || vh.viewType != TYPE_VOICE) {
            rowView = mInflater.inflate(R.layout.ct_type_voice, null);

            vh = new ViewHolder();
            vh.viewType = TYPE_VOICE;

            vh.leftVoiceContainer = (RelativeLayout) rowView
                    .findViewById(R.id.leftVoiceContainer);
            vh.rightVoiceContainer = (RelativeLayout) rowView
                    .findViewById(R.id.rightVoiceContainer);
            vh.leftVoiceLenText = (TextView) rowView.findViewById(R.id.tv_left_voiceLen);
            vh.leftVoiceAnimIcon = (ImageView) rowView.findViewById(R.id.tv_left_anim_image);
            vh.rightVoiceLenText = (TextView) rowView.findViewById(R.id.tv_right_voiceLen);
            vh.rightVoiceAnimIcon = (ImageView) rowView
                    .findViewById(R.id.tv_right_anim_image);
            vh.redPointIcon = (ImageView) rowView.findViewById(R.id.iv_redpoint);

            findCommonViews(vh, rowView);
        } else {
            rowView = convertView;
        }

        // A new AudioPlayMod is made on every bind, so the message always points at the icon of
        // the row now showing it.
        AudioPlayMod mod = new AudioPlayMod();
        if (isRight) {
            vh.rightVoiceContainer.setTag(tag);
            vh.leftVoiceContainer.setVisibility(View.GONE);
            vh.rightVoiceContainer.setVisibility(View.VISIBLE);
            vh.rightVoiceLenText.setText(message.getVoiceLen()
                    + "''");
            // Padding grows by one voiceUnitPadding step for each whole ten of getVoiceLen(), plus
            // one base step. A length of 25 gives 25 / 10 = 2 in integer division, so 3 steps, and
            // any length under 10 gives 1 step. Outgoing rows pad on the right and incoming rows
            // on the left; the other paddings are kept.
            vh.rightVoiceLenText.setPadding(
                    vh.rightVoiceLenText.getPaddingLeft(),
                    vh.rightVoiceLenText.getPaddingTop(),
                    message.getVoiceLen() / 10
                            * this.voiceUnitPadding + voiceUnitPadding,
                    vh.rightVoiceLenText.getPaddingBottom());
            mod.setIndex(pos);
            mod.setIv(vh.rightVoiceAnimIcon);
            ((ChatMessage) tag).setTag(mod);

        } else {
            vh.leftVoiceContainer.setTag(tag);
            vh.leftVoiceContainer.setVisibility(View.VISIBLE);
            vh.rightVoiceContainer.setVisibility(View.GONE);
            vh.leftVoiceLenText.setText(message.getVoiceLen() + "''");
            vh.leftVoiceLenText.setPadding(message.getVoiceLen() / 10 * this.voiceUnitPadding + voiceUnitPadding,
                    vh.leftVoiceLenText.getPaddingTop(), vh.leftVoiceLenText.getPaddingRight(), vh.leftVoiceLenText.getPaddingBottom());
            mod.setIndex(pos);
            mod.setIv(vh.leftVoiceAnimIcon);
            ((ChatMessage) tag).setTag(mod);
        }

        rowView.setTag(vh);
        return rowView;
    }

    /**
     * Builds a red-packet bubble that shows getRedPkgMsg() on the side matching the direction; the
     * visible container carries the message as its tag.
     */
    private View createRedPkgView(ViewHolder vh, ChatMessage message, View convertView, boolean isRight, Object tag) {
        View rowView;
        if (convertView == null || vh.viewType != TYPE_RED_PACKET) {
            rowView = mInflater.inflate(R.layout.ct_type_rdpkg, null);
            vh = new ViewHolder();
            vh.viewType = TYPE_RED_PACKET;

            vh.leftRedPkgContainer = (LinearLayout) rowView
                    .findViewById(R.id.leftRepkgContainer);
            vh.rightRedContainer = (RelativeLayout) rowView
                    .findViewById(R.id.rightRedContainer);

            vh.leftRedMsgText = (TextView) rowView.findViewById(R.id.leftRedMsgTv);
            vh.rightRedMsgText = (TextView) rowView.findViewById(R.id.rightRedMsgTv);
            findCommonViews(vh, rowView);
        } else {
            rowView = convertView;
        }

        if (isRight) {
            vh.rightRedContainer.setTag(tag);
            vh.leftRedPkgContainer.setVisibility(View.GONE);
            vh.rightRedContainer.setVisibility(View.VISIBLE);
            vh.rightRedMsgText.setText(message.getRedPkgMsg());
        } else {
            vh.leftRedPkgContainer.setTag(tag);
            vh.leftRedPkgContainer.setVisibility(View.VISIBLE);
            vh.rightRedContainer.setVisibility(View.GONE);
            vh.leftRedMsgText.setText(message.getRedPkgMsg());
        }

        rowView.setTag(vh);
        return rowView;
    }

    /**
     * Builds a location bubble with the map picture and address. Outgoing rows toggle the right
     * image and address one by one, while the incoming side is toggled through its container.
     */
    private View createLocationView(ViewHolder vh, ChatMessage message, View convertView, boolean isRight, Object tag) {
        View rowView;

        if (convertView == null || vh.viewType != TYPE_LOCATION) {
            rowView = mInflater.inflate(R.layout.ct_type_location, null);

            vh = new ViewHolder();
            vh.viewType = TYPE_LOCATION;
            vh.leftLocationContainer = (RelativeLayout) rowView
                    .findViewById(R.id.leftLocationContainer);
            vh.leftLocationImage = (PorterShapeImageView) rowView
                    .findViewById(R.id.tv_left_location_image);
            vh.leftAddressText = (TextView) rowView.findViewById(R.id.addr_left);
            vh.rightLocationImage = (PorterShapeImageView) rowView
                    .findViewById(R.id.tv_right_location_image);
            vh.rightAddressText = (TextView) rowView.findViewById(R.id.addr_right);
            findCommonViews(vh, rowView);
        } else {
            rowView = convertView;

        }

        if (isRight) {
            vh.rightLocationImage.setTag(tag);
            vh.leftLocationContainer.setVisibility(View.GONE);
            vh.rightLocationImage.setVisibility(View.VISIBLE);
            vh.rightAddressText.setVisibility(View.VISIBLE);
            bitmapLoader.display(vh.rightLocationImage,
                    message.getMapPicUrl(), imageConfig);
            vh.rightAddressText.setText(message.getMapAddress());
        } else {
            vh.leftLocationImage.setTag(tag);
            vh.leftLocationContainer.setVisibility(View.VISIBLE);
            vh.rightLocationImage.setVisibility(View.GONE);
            vh.rightAddressText.setVisibility(View.GONE);
            bitmapLoader.display(vh.leftLocationImage,
                    message.getMapPicUrl(), imageConfig);
            vh.leftAddressText.setText(message.getMapAddress());
        }

        rowView.setTag(vh);
        return rowView;
    }

    /**
     * Builds a card bubble with the card name and avatar; loading through avatarConfig gives the
     * avatar the same rounded corners and default image as sender heads.
     */
    private View createCardView(ViewHolder vh, ChatMessage message, View convertView, boolean isRight, Object tag) {
        View rowView;

        if (convertView == null || vh.viewType != TYPE_CARD) {
            rowView = mInflater.inflate(R.layout.ct_type_vcard, null);

            vh = new ViewHolder();
            vh.viewType = TYPE_CARD;

            vh.leftCardContainer = (RelativeLayout) rowView
                    .findViewById(R.id.leftVcardContainer);
            vh.rightCardContainer = (RelativeLayout) rowView
                    .findViewById(R.id.rightVcardContainer);
            vh.leftCardHead = (CircleImageView) rowView.findViewById(R.id.iv_lvcard_head);
            vh.rightCardHead = (CircleImageView) rowView
                    .findViewById(R.id.iv_rvcard_head);
            vh.leftCardNameText = (TextView) rowView.findViewById(R.id.tv_lvcard_name);
            vh.rightCardNameText = (TextView) rowView.findViewById(R.id.tv_rvcard_name);
            findCommonViews(vh, rowView);
        } else {
            rowView = convertView;
        }

        if (isRight) {
            vh.rightCardContainer.setTag(tag);
            vh.leftCardContainer.setVisibility(View.GONE);
            vh.rightCardContainer.setVisibility(View.VISIBLE);
            vh.rightCardNameText.setText(message.getCardName());
            bitmapLoader.display(vh.rightCardHead,
                    message.getCardAvatarUrl(), avatarConfig);
        } else {
            vh.leftCardContainer.setTag(tag);
            vh.leftCardContainer.setVisibility(View.VISIBLE);
            vh.rightCardContainer.setVisibility(View.GONE);
            vh.leftCardNameText.setText(message.getCardName());
            bitmapLoader.display(vh.leftCardHead,
                    message.getCardAvatarUrl(), avatarConfig);
        }

        rowView.setTag(vh);
        return rowView;
    }

    /**
     * Builds a project-share bubble. The share JSON is decoded into a ShareProjectBean on each
     * bind and handed to the ProjectInfoPanel of the visible side, along with the adapter's loader
     * and avatarConfig.
     */
    private View createProjectShareView(ViewHolder vh, ChatMessage message, View convertView, boolean isRight, Object tag) {
        View rowView;

        if (convertView == null || vh.viewType != TYPE_SHARE_PROJECT) {
            rowView = mInflater.inflate(R.layout.ct_type_projshare, null);

            vh = new ViewHolder();
            vh.viewType = TYPE_SHARE_PROJECT;

            vh.leftProjectPanel = (ProjectInfoPanel) rowView.findViewById(R.id.leftShareProj);
            vh.rightProjectPanel = (ProjectInfoPanel) rowView.findViewById(R.id.rightShareProj);
            vh.leftShareContainer = (RelativeLayout) rowView.findViewById(R.id.leftShareContainer);
            vh.rightShareContainer = (RelativeLayout) rowView.findViewById(R.id.rightShareContainer);
            // The white background is set only when the layout is inflated; recycled rows keep it.
            vh.leftProjectPanel.setBackgroundColor(Color.WHITE);
            vh.rightProjectPanel.setBackgroundColor(Color.WHITE);
            findCommonViews(vh, rowView);
        } else {
            rowView = convertView;
        }

        ShareProjectBean shareProjectBean = new ShareProjectBean();
        shareProjectBean.decodeByJson(message.getShareJson());
        if (isRight) {
            vh.leftShareContainer.setVisibility(View.GONE);
            vh.rightShareContainer.setVisibility(View.VISIBLE);
            vh.rightProjectPanel.bindProject(shareProjectBean, bitmapLoader, avatarConfig);

            // The hidden side's tag is cleared so a recycled row does not keep the previous
            // message on it.
            vh.leftShareContainer.setTag(null);
            vh.rightShareContainer.setTag(tag);
        } else {
            vh.leftShareContainer.setVisibility(View.VISIBLE);
            vh.rightShareContainer.setVisibility(View.GONE);
            vh.leftProjectPanel.bindProject(shareProjectBean, bitmapLoader, avatarConfig);

            vh.leftShareContainer.setTag(tag);
            vh.rightShareContainer.setTag(null);
        }

        rowView.setTag(vh);
        return rowView;
    }

    /**
     * Builds the generic share card used for guarantee-company shares and, through getView's last
     * branch, for quiet-borrow shares. It shows the title and content read from the share JSON.
     */
    private View createGuaranteeShareView(ViewHolder vh, ChatMessage message, View convertView, boolean isRight, Object tag) {
        View rowView;

        if (convertView == null || vh.viewType != TYPE_SHARE_GUARANTEE) {
            rowView = mInflater.inflate(R.layout.ct_guarantee_cpy_share, null);

            vh = new ViewHolder();
            vh.viewType = TYPE_SHARE_GUARANTEE;

            vh.leftGuaranteeContainer = (RelativeLayout) rowView
                    .findViewById(R.id.leftCpyShareContainer);
            vh.rightGuaranteeContainer = (RelativeLayout) rowView
                    .findViewById(R.id.rightCpyShareContainer);
            vh.leftGuaranteeTitle = (TextView) rowView.findViewById(R.id.leftTitleTv);
            vh.rightGuaranteeTitle = (TextView) rowView
                    .findViewById(R.id.rightTitleTv);
            vh.leftGuaranteeContent = (TextView) rowView
                    .findViewById(R.id.leftContentTv);
            vh.rightGuaranteeContent = (TextView) rowView.findViewById(R.id.rightContentTv);
            findCommonViews(vh, rowView);
        } else {
            rowView = convertView;
        }

        BaseShareBean shareBean = new BaseShareBean();
        try {
            // optString gives an empty string for a missing key, so a valid object without title
            // or content shows blanks. Only a parse failure, such as text that is not a JSON
            // object, logs the error and falls back to the fixed title and content below.
            JSONObject json = new JSONObject(message.getShareJson());
            shareBean.shareTitle = json.optString("title");
            shareBean.shareContent = json.optString("content");
        } catch (Exception e) {
            Logs.logE(e);
            shareBean.shareTitle = "分享";
            shareBean.shareContent = "内容获取失败";
        }

        if (isRight) {
            vh.leftGuaranteeContainer.setVisibility(View.GONE);
            vh.rightGuaranteeContainer.setVisibility(View.VISIBLE);

            vh.rightGuaranteeTitle.setText(shareBean.shareTitle);
            vh.rightGuaranteeContent.setText(shareBean.shareContent);

            // The hidden side's tag is cleared so a recycled row does not keep the previous
            // message on it.
            vh.leftGuaranteeContainer.setTag(null);
            vh.rightGuaranteeContainer.setTag(tag);
        } else {
            vh.leftGuaranteeContainer.setVisibility(View.VISIBLE);
            vh.rightGuaranteeContainer.setVisibility(View.GONE);
            vh.leftGuaranteeContainer.setTag(tag);
            vh.rightGuaranteeContainer.setTag(null);

            vh.leftGuaranteeTitle.setText(shareBean.shareTitle);
            vh.leftGuaranteeContent.setText(shareBean.shareContent);
        }

        rowView.setTag(vh);
        return rowView;
    }

    /**
     * Looks up the views that every bubble layout shares and stores them in the holder for
     * bindHeader and getView. A layout without one of these ids leaves that field null; getView
     * checks only checkBox for null.
     */
    private void findCommonViews(ViewHolder vh, View rowView) {
        vh.leftAvatar = (CircleImageView) rowView.findViewById(R.id.tv_left_user_image);
        vh.rightAvatar = (CircleImageView) rowView.findViewById(R.id.tv_right_user_image);

        vh.userNameText = (TextView) rowView.findViewById(R.id.tv_left_user_name);
        vh.progressBar = (ProgressBar) rowView.findViewById(R.id.tv_right_progressbar);
        vh.sendFailedIcon = (ImageView) rowView.findViewById(R.id.sendFailed);
        vh.timeText = (TextView) rowView.findViewById(R.id.tv_left_time);
        vh.checkBox = (CheckBox) rowView.findViewById(R.id.ck);
    }

    /**
     * Builds a notice row with no avatar, sender or checkbox. Notices tied to a red packet get the
     * packet icon on the left, the keyword coloured #eaa106 through Html.fromHtml, and the message
     * as tag. Other notices clear the icon and tag, which matters when the row was recycled from a
     * red-packet notice.
     */
    private View createNotiView(ViewHolder holder, ChatMessage msg, View view, Object tag) {
        if (view == null || holder.viewType != TYPE_NOTI) {
            view = mInflater.inflate(R.layout.ct_type_noti, null);
            holder = new ViewHolder();
            holder.notiText = (TextView) view.findViewById(R.id.tv_left_noti);
            holder.timeText = (TextView) view.findViewById(R.id.tv_left_time);
            holder.viewType = TYPE_NOTI;
        }
        if (msg.getRedPkgId() > 0) {
            // When the text contains a full-width comma, only occurrences of the keyword directly
            // followed by that comma are wrapped; otherwise every occurrence of the keyword is. A
            // text with the comma somewhere else and no keyword right before it gets no colour.
            if (msg.getText().contains("，")) {
                holder.notiText
                        .setText(Html.fromHtml(msg.getText().replace(
                                "红包，",
                                "<font color=#" + "eaa106" + ">"
                                        + "红包" + "</font>" + "，")));
            } else {
                holder.notiText.setText(Html.fromHtml(msg.getText().replace("红包",
                        "<font color=#" + "eaa106" + ">"
                                + "红包" + "</font>")));
            }

            holder.notiText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.draw_left_redpkg, 0, 0, 0);
            holder.notiText.setTag(tag);
        } else {
            holder.notiText.setTag(null);
            holder.notiText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.notiText.setText(msg.getText());
        }
        view.setTag(holder);
        return view;
    }

    /**
     * Caches a row's child views so rebinding skips findViewById. viewType records which layout
     * the holder was built for and is what the create methods check before reusing a row. Each
     * layout fills only its own fields plus the common ones, leaving the rest null.
     */
    class ViewHolder {

        int viewType;
        /**
         * Set by getView to the list index the row currently shows.
         */
        int position;
        CircleImageView leftAvatar;
        CircleImageView rightAvatar;
        Ct_AnoloanView spareAvatarViewB;
        Ct_AnoloanView spareAvatarView;
        TextView userNameText;
        TextView timeText;
        LinearLayout leftTextContainer;
        LinearLayout leftRedPkgContainer;
        LinearLayout leftImageContainer;
        RelativeLayout leftVoiceContainer;
        RelativeLayout leftCardContainer;
        RelativeLayout spareContainerT;
        RelativeLayout spareContainerU;
        RelativeLayout rightVoiceContainer;
        RelativeLayout rightRedContainer;
        RelativeLayout leftLocationContainer;
        RelativeLayout rightCardContainer;
        RelativeLayout leftShareContainer;
        RelativeLayout rightShareContainer;
        ProgressBar progressBar;
        TextView notiText;
        TextView leftVoiceLenText;
        TextView rightVoiceLenText;
        TextView leftRedMsgText;
        TextView rightRedMsgText;
        CircleImageView leftCardHead, rightCardHead;
        PorterShapeImageView leftImageView;
        PorterShapeImageView rightImageView;
        PorterShapeImageView leftLocationImage;
        PorterShapeImageView rightLocationImage;
        TextView leftAddressText;
        TextView rightAddressText;
        TextView leftCardNameText;
        TextView rightCardNameText;
        TextView leftGuaranteeTitle;
        TextView leftGuaranteeContent;
        TextView rightGuaranteeTitle;
        TextView rightGuaranteeContent;
        RelativeLayout leftGuaranteeContainer;
        RelativeLayout rightGuaranteeContainer;
        ImageView sendFailedIcon;
        ImageView leftVoiceAnimIcon;
        ImageView rightVoiceAnimIcon;
        ImageView redPointIcon;
        CheckBox checkBox;
        ChatLinkTv leftChatText;
        ChatLinkTv rightChatText;
        ProjectInfoPanel leftProjectPanel;
        ProjectInfoPanel rightProjectPanel;
    }

    /**
     * Flips the selection of the message at position and redraws. Risk-warning and notice messages
     * are ignored, matching their rows having no checkbox. The flag lives on the ChatMessage, so
     * it survives row recycling.
     */
    public void toggleSelected(int position) {
        final ChatMessage _message = getMessage(position);
        if (_message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_RISK_WARNING.getValue()
                || _message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_NOTI.getValue()) {
            return;
        }

        if (_message.isSelected()) {
            _message.setSelected(false);
        } else {
            _message.setSelected(true);
        }
        // Redrawing makes getView run again, so the checkboxes show the new flag.
        notifyDataSetChanged();
    }

}
