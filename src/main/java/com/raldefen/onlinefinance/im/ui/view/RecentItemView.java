/*
 * Builds one row of a message session list from the message_list_item layout and fills it through
 * one of four bind methods. Each bind method sets the avatar, fills the title, content, time,
 * do-not-disturb icon and row background, then updates the unread badge. The avatar comes either
 * from a URL through FinalBitmap, using a group or a person placeholder by session type, or from a
 * drawable resource. Blank content clears both the content and the time. Muted sessions with
 * unread messages show a dot in place of the count.
 */
package com.raldefen.onlinefinance.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.util.ExpressionUtil;
import com.raldefen.onlinefinance.new_im.util.TimeUtils;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.NumberRedView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.util.log.Logs;
import com.rockerhieu.emojicon.EmojiconTextView;

/**
 * 消息列表Item
 */
public class RecentItemView extends RelativeLayout {

    private CircleImageView avatarView;
    private RelativeLayout footLayout;
    private TextView mTitleTv;
    private EmojiconTextView contentText;
    private TextView timeText;
    private ImageView disturbIcon;
    private View bottomLine;
    private NumberRedView unreadBadge;
    /**
     * A FinalBitmap is created for each row view and supplies both display configs.
     */
    private FinalBitmap mFb;
    private BitmapDisplayConfig avatarConfig;//头像
    private BitmapDisplayConfig groupAvatarConfig;//群聊头像

    public RecentItemView(Context context) {
        super(context);
        initView(context);
    }

    public RecentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this view as root attaches the layout's views as children, which
        // findViews then looks up.
        inflate(context, R.layout.message_list_item, this);
        mFb = FinalBitmap.create(context);
        avatarConfig = mFb.loadDefautConfig();
        avatarConfig.setCornerPx(12);
        groupAvatarConfig = mFb.loadDefautConfig();
        groupAvatarConfig.setCornerPx(12);
        // The group config shows the group drawable while loading and on failure; the person
        // config below uses the single avatar drawable.
        groupAvatarConfig.setLoadfailBitmapRes(R.drawable.avater_group);
        groupAvatarConfig.setLoadingBitmapRes(R.drawable.avater_group);
        avatarConfig.setLoadfailBitmapRes(R.drawable.avater);
        avatarConfig.setLoadingBitmapRes(R.drawable.avater);
        findViews();
    }

    private void findViews() {
        footLayout = (RelativeLayout) findViewById(R.id.itemFoot);
        mTitleTv = (TextView) findViewById(R.id.tvMessageListitemTitle);
        timeText = (TextView) findViewById(R.id.tvMessageListitemTime);
        contentText = (EmojiconTextView) findViewById(R.id.tvMessageListitemContent);
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        unreadBadge = (NumberRedView) findViewById(R.id.tvMessageListitemNumber);
        disturbIcon = (ImageView) findViewById(R.id.distrubIv);
        bottomLine = findViewById(R.id.bottomLine1);
    }

    public void bindAvatarUrl(String url, String title, String content, long timestamp,
                              int unreadCount, MessageContainer.SESSION_TYPE sessionType, boolean isDisturb, boolean showAction) {
        // Group chats take the group placeholder; every other session type takes the person
        // placeholder.
        if (sessionType == MessageContainer.SESSION_TYPE.SESSION_GROUP_CHAT) {
            mFb.displayThumbnail(avatarView, url, groupAvatarConfig);
        } else {
            mFb.displayThumbnail(avatarView, url, avatarConfig);
        }
        // This path shows the do-not-disturb icon for muted sessions.
        fillItemWithBadge(title, content, timestamp, unreadCount, isDisturb, sessionType, showAction);
        updateUnreadBadge(unreadCount, isDisturb);
    }

    public void bindAvatarRes(int avatarRes, String title, String content, long timestamp,
                              int unreadCount, MessageContainer.SESSION_TYPE sessionType, boolean isDisturb, boolean showAction) {
        // The round drawing mode is switched off before a resource avatar is set; bindAvatarUrl
        // leaves that flag as it is.
        avatarView.setDrawRealCircle(false);
        avatarView.setImageResource(avatarRes);
        fillItemWithBadge(title, content, timestamp, unreadCount, isDisturb, sessionType, showAction);
        updateUnreadBadge(unreadCount, isDisturb);
    }

    public void bindAvatarResWithBadge(int avatarRes, String title, String content, long timestamp,
                                       int unreadCount, MessageContainer.SESSION_TYPE sessionType, boolean isDisturb, boolean showAction) {
        avatarView.setDrawRealCircle(false);
        avatarView.setImageResource(avatarRes);
        // fillItemWithBadgeAgain and updateUnreadBadgeThird have the same bodies as
        // fillItemWithBadge and updateUnreadBadge, so this renders exactly like bindAvatarRes.
        fillItemWithBadgeAgain(title, content, timestamp, unreadCount, isDisturb, sessionType, showAction);
        updateUnreadBadgeThird(unreadCount, isDisturb);
    }

    public void bindAvatarResChat(int avatarRes, String title, String content, long timestamp,
                                  int unreadCount, MessageContainer.SESSION_TYPE sessionType, boolean isDisturb, boolean showAction) {
        avatarView.setDrawRealCircle(false);
        avatarView.setImageResource(avatarRes);
        // Unlike the other binds, the do-not-disturb icon is always hidden here, while the unread
        // badge still follows the mute flag.
        fillItemNoBadge(title, content, timestamp, unreadCount, isDisturb, sessionType, showAction);
        updateUnreadBadgeSecond(unreadCount, isDisturb);
    }

    private void fillItemNoBadge(String title, String content, long timestamp, int unreadCount, boolean isDisturb, MessageContainer
            .SESSION_TYPE sType, boolean showAction) {
        mTitleTv.setText(title);
        // A null or whitespace-only message clears the time as well, so a time is shown only
        // alongside content.
        if (content == null || content.trim().length() <= 0) {
            contentText.setText("");
            timeText.setText("");
        } else {
            timeText.setText(TimeUtils.formatTime(timestamp));
            // For a muted single, group or guarantee chat with unread messages, the count is
            // prefixed. For example, 3 unread with content "hi" gives "[3条]hi".
            if (isDisturb && unreadCount > 0 && (sType == MessageContainer.SESSION_TYPE
                    .SESSION_SINGLE_CHAT || sType == MessageContainer.SESSION_TYPE.SESSION_GROUP_CHAT || sType == MessageContainer.SESSION_TYPE
                    .SESSION_GUARANTEE_CHAT)) {
                new ExpressionUtil(this.getContext()).setText(contentText, "[" + unreadCount + "条]" + content);
            } else {
                new ExpressionUtil(this.getContext()).setText(contentText, content);
            }
        }
        // The icon is made INVISIBLE, not GONE, so it keeps its place in the layout.
        disturbIcon.setVisibility(View.INVISIBLE);
        // showAction picks the chattop background selector; otherwise the plain list item selector
        // is used.
        if (showAction) {
            footLayout.setBackgroundResource(R.drawable.selector_list_item_chattop);
        } else {
            footLayout.setBackgroundResource(R.drawable.selector_list_item);
        }
    }

    private void fillItemWithBadge(String title, String content, long timestamp, int unreadCount, boolean isDisturb, MessageContainer
            .SESSION_TYPE sType, boolean showAction) {
        mTitleTv.setText(title);
        if (content == null || content.trim().length() <= 0) {
            contentText.setText("");
            timeText.setText("");
        } else {
            timeText.setText(TimeUtils.formatTime(timestamp));
            if (isDisturb && unreadCount > 0 && (sType == MessageContainer.SESSION_TYPE
                    .SESSION_SINGLE_CHAT || sType == MessageContainer.SESSION_TYPE.SESSION_GROUP_CHAT || sType == MessageContainer.SESSION_TYPE
                    .SESSION_GUARANTEE_CHAT)) {
                new ExpressionUtil(this.getContext()).setText(contentText, "[" + unreadCount + "条]" + content);
            } else {
                new ExpressionUtil(this.getContext()).setText(contentText, content);
            }
        }
        // The icon appears for muted sessions except fixed project, fixed guarantee company and
        // public account sessions.
        if (isDisturb && sType != MessageContainer.SESSION_TYPE.SESSION_FIX_PROJECT && sType != MessageContainer.SESSION_TYPE
                .SESSION_FIX_FEW_GUARANTEE_CPY && sType != MessageContainer.SESSION_TYPE.SESSION_PUBLIC_ACCOUNT) {
            disturbIcon.setVisibility(View.VISIBLE);
        } else {
            disturbIcon.setVisibility(View.INVISIBLE);
        }
        if (showAction) {
            footLayout.setBackgroundResource(R.drawable.selector_list_item_chattop);
        } else {
            footLayout.setBackgroundResource(R.drawable.selector_list_item);
        }
    }

    /**
     * Same logic as fillItemWithBadge, line for line.
     */
    private void fillItemWithBadgeAgain(String title, String content, long timestamp, int unreadCount, boolean isDisturb, MessageContainer
            .SESSION_TYPE sType, boolean showAction) {
        mTitleTv.setText(title);
        if (content == null || content.trim().length() <= 0) {
            contentText.setText("");
            timeText.setText("");
        } else {
            timeText.setText(TimeUtils.formatTime(timestamp));
            if (isDisturb && unreadCount > 0 && (sType == MessageContainer.SESSION_TYPE
                    .SESSION_SINGLE_CHAT || sType == MessageContainer.SESSION_TYPE.SESSION_GROUP_CHAT || sType == MessageContainer.SESSION_TYPE
                    .SESSION_GUARANTEE_CHAT)) {
                new ExpressionUtil(this.getContext()).setText(contentText, "[" + unreadCount + "条]" + content);
            } else {
                new ExpressionUtil(this.getContext()).setText(contentText, content);
            }
        }
        if (isDisturb && sType != MessageContainer.SESSION_TYPE.SESSION_FIX_PROJECT && sType != MessageContainer.SESSION_TYPE
                .SESSION_FIX_FEW_GUARANTEE_CPY && sType != MessageContainer.SESSION_TYPE.SESSION_PUBLIC_ACCOUNT) {
            disturbIcon.setVisibility(View.VISIBLE);
        } else {
            disturbIcon.setVisibility(View.INVISIBLE);
        }
        if (showAction) {
            footLayout.setBackgroundResource(R.drawable.selector_list_item_chattop);
        } else {
            footLayout.setBackgroundResource(R.drawable.selector_list_item);
        }
    }

    /**
     * With no unread messages, the badge gets count 0 and flag false. A muted session with unread
     * gets flag true but count 0, so no number is passed. Otherwise the real count is passed with
     * flag true.
     */
    private void updateUnreadBadge(int unreadCount, boolean isDisturb) {
        Logs.v("刷新未读消息", "进入了updateUnReadCount角标更新方法");
        if (unreadCount < 1) {
            unreadBadge.setNumberAndDot(0, false);
        } else {
            if (isDisturb) {
                unreadBadge.setNumberAndDot(0, true);
            } else {
                unreadBadge.setNumberAndDot(unreadCount, true);
            }
        }
    }

    /**
     * Same logic as updateUnreadBadge.
     */
    private void updateUnreadBadgeSecond(int unreadCount, boolean isDisturb) {
        Logs.v("刷新未读消息", "进入了updateUnReadCount角标更新方法");
        if (unreadCount < 1) {
            unreadBadge.setNumberAndDot(0, false);
        } else {
            if (isDisturb) {
                unreadBadge.setNumberAndDot(0, true);
            } else {
                unreadBadge.setNumberAndDot(unreadCount, true);
            }
        }
    }

    /**
     * Same logic as updateUnreadBadge.
     */
    private void updateUnreadBadgeThird(int unreadCount, boolean isDisturb) {
        Logs.v("刷新未读消息", "进入了updateUnReadCount角标更新方法");
        if (unreadCount < 1) {
            unreadBadge.setNumberAndDot(0, false);
        } else {
            if (isDisturb) {
                unreadBadge.setNumberAndDot(0, true);
            } else {
                unreadBadge.setNumberAndDot(unreadCount, true);
            }
        }
    }


    /**
     * The last row hides its bottom line and other rows show it. A layout without the bottomLine1
     * view is tolerated.
     */
    public void setDividerVisible(boolean isLast) {
        if (isLast && bottomLine != null) {
            bottomLine.setVisibility(View.INVISIBLE);
        } else if (bottomLine != null && !isLast) {
            bottomLine.setVisibility(View.VISIBLE);
        }
    }

}
