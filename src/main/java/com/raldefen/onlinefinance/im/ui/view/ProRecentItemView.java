/*
 * Renders one row of a recent-conversation list: avatar, title, time, preview text, unread badge,
 * mention icon and an optional BzpView. The constructors inflate the row layout into this view,
 * look up its children and prepare FinalBitmap display configs. The setItem variants differ only
 * in how the avatar is filled and whether the BzpView is updated; all of them share bindContent
 * for the texts and updateUnreadCount for the badge.
 */
package com.raldefen.onlinefinance.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.new_im.util.ExpressionUtil;
import com.raldefen.onlinefinance.new_im.util.TimeUtils;
import com.raldefen.onlinefinance.view.BzpView;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.NumberRedView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.rockerhieu.emojicon.EmojiconTextView;

public class ProRecentItemView extends RelativeLayout {

	/**
	 * Both configs round corners by 12 pixels and differ only in the placeholder shown while
	 * loading or after a failure.
	 */
	private BitmapDisplayConfig avatarConfig;
	private BitmapDisplayConfig groupAvatarConfig;
	private FinalBitmap mFb;

	private CircleImageView avatarView;
	private NumberRedView unreadBadge;
	private TextView mTitleTv;
	private TextView timeText;
	private EmojiconTextView contentText;
	private ImageView unreadIcon;
	private BzpView bzpView;
	private View bottomLine;
	private RelativeLayout itemFoot;

	public ProRecentItemView(Context context) {
		super(context);
		initView(context);
	}

	public ProRecentItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ProRecentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	private void initView(final Context context) {
		// Children are looked up only after this inflate, because bindViews needs them inside this
		// view's hierarchy.
		inflate(context, R.layout.pro_message_list_item, this);

		mFb = FinalBitmap.create(context);

		avatarConfig = mFb.loadDefautConfig();
		avatarConfig.setCornerPx(12);

		groupAvatarConfig = mFb.loadDefautConfig();
		groupAvatarConfig.setCornerPx(12);
		groupAvatarConfig.setLoadfailBitmapRes(R.drawable.avater_group);
		groupAvatarConfig.setLoadingBitmapRes(R.drawable.avater_group);

		avatarConfig.setLoadfailBitmapRes(R.drawable.avater);
		avatarConfig.setLoadingBitmapRes(R.drawable.avater);

		bindViews();
	}

	private void bindViews() {
		itemFoot = (RelativeLayout) findViewById(R.id.itemFoot);
		mTitleTv = (TextView) findViewById(R.id.tvMessageListitemTitle);
		timeText = (TextView) findViewById(R.id.tvMessageListitemTime);
		contentText = (EmojiconTextView) findViewById(R.id.tvMessageListitemContent);
		avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
		unreadBadge = (NumberRedView) findViewById(R.id.tvMessageListitemNumber);
		unreadIcon = (ImageView) findViewById(R.id.distrubIv);
		bottomLine = findViewById(R.id.bottomLine1);
		bzpView = (BzpView) findViewById(R.id.bzpView);
	}

	public void setItem(final String url,final String userName, final String headerPic,
                        final long time, final int unreadCount,
                        final boolean isMentioned, final boolean initTop) {
		// Passes 0 as bzpUnReadCount to the full variant.
		setItem(url, userName, headerPic, time, unreadCount, isMentioned, initTop, 0);
	}

	public void setItem(final String url, final String userName, final String headerPic,
                        final long time, final int unreadCount,
                        final boolean isMentioned, final boolean initTop,
                        final int bzpUnReadCount) {
		avatarView.setDrawRealCircle(false);
		// The URL is always loaded with the group config, so the group placeholder shows while it
		// loads or if loading fails.
		mFb.displayThumbnail(avatarView, url, groupAvatarConfig);
		// The headerPic argument is what bindContent shows as the preview text.
		bindContent(userName, headerPic, time, unreadCount, isMentioned, initTop);
		updateUnreadCount(unreadCount, isMentioned);
		// The layout may lack the BzpView, hence the null check.
		if (bzpView != null) {
			bzpView.setBizType(bzpUnReadCount);
		}
	}

	public void setItemWithImageRes(int imageRssId, final String userName, final String headerPic,
                                    final long time, final int unreadCount,
                                    final boolean isMentioned, final boolean initTop) {
		// Leaves the BzpView untouched, so a reused row keeps whatever value it was last given.
		avatarView.setImageResource(imageRssId);
		bindContent(userName, headerPic, time, unreadCount, isMentioned, initTop);
		updateUnreadCount(unreadCount, isMentioned);
	}

	public void setItemWithImageResAndBadge(int imageRssId, final String userName, final String headerPic,
                                            final long time, final int unreadCount,
                                            final boolean isMentioned, final boolean initTop, final int bzpUnReadCount) {
		avatarView.setImageResource(imageRssId);
		bindContent(userName, headerPic, time, unreadCount, isMentioned, initTop);
		updateUnreadCount(unreadCount, isMentioned);
		if (bzpView != null) {
			bzpView.setBizType(bzpUnReadCount);
		}
	}

	private void bindContent(String title, String content, long time, int unreadCount, boolean isMentioned,
                             boolean initTop) {
		mTitleTv.setText(title);
		// A null or blank preview clears both preview and time, so a row without a message shows
		// no time either.
		if (content != null && content.trim().length() > 0) {
			timeText.setText(TimeUtils.formatTime(time));
			// prefix the content with the unread count
			if (isMentioned && unreadCount > 0) {
				// This prefix pairs with updateUnreadCount, which shows a bare dot for a mention,
				// so the count appears only in the text.
				new ExpressionUtil(getContext()).setText(contentText, "[" + unreadCount + "条]" + content);
			} else {
				new ExpressionUtil(getContext()).setText(contentText, content);
			}

		} else {
			contentText.setText("");
			timeText.setText("");
		}
		if (isMentioned) {
			unreadIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space, so the row layout does not shift between mentioned
			// and unmentioned rows.
			unreadIcon.setVisibility(View.INVISIBLE);
		}

		if (initTop) {
			itemFoot.setBackgroundResource(R.drawable.selector_list_item_chattop);
		} else {
			itemFoot.setBackgroundResource(R.drawable.selector_list_item);
		}
	}

	private void updateUnreadCount(final int unreadMsgCountTotal, final boolean isMentioned) {
		// A count under 1 hides both number and dot; a mention shows a bare dot; otherwise the
		// badge shows the count, e.g. 5 unread without a mention shows 5 with the dot.
		if (unreadMsgCountTotal < 1) {
			unreadBadge.setNumberAndDot(0, false);
		} else {
			if (isMentioned) {
				unreadBadge.setNumberAndDot(0, true);
			} else {
				unreadBadge.setNumberAndDot(unreadMsgCountTotal, true);
			}
		}
	}

	public void setBottomLineVisible(boolean flag) {
		// true makes the line INVISIBLE and false makes it VISIBLE; nothing happens when the
		// layout has no such line.
		if (flag && bottomLine != null) {
			bottomLine.setVisibility(View.INVISIBLE);
		} else if (bottomLine != null && !flag) {
			bottomLine.setVisibility(View.VISIBLE);
		}
	}
}
