/*
 * Lists recent chat sessions as rows, each with a name and avatar chosen by the session type.
 * Single chats look the friend up in FriendCache, and group chats look up group_info in
 * GroupCache. The fixed project session type uses a built-in label and drawable. The constructor
 * prepares two display configs, both with 12 px corners: one with the user placeholder for people
 * and one with the group placeholder for groups. getView reuses the recycled view and its
 * RecentShareViewHolder tag when one is passed in, and otherwise inflates item_share_recent.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.controller.cache.GroupCache;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.raldefen.onlinefinance.new_im.util.LoadUserInfoHelp;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

public class RecentShareAdapter extends BaseAdapter {
	private List<ChatSession> sessions;
	private LayoutInflater mInflater;

	private FinalBitmap bitmapLoader;
	private BitmapDisplayConfig userConfig;
	private BitmapDisplayConfig groupConfig;

	public RecentShareAdapter(Context context, List<ChatSession> sessions) {
		this.sessions = sessions;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null session list becomes an empty one, so getCount returns 0 instead of throwing.
		if (this.sessions == null) {
			this.sessions = new ArrayList<>();
		}

		bitmapLoader = FinalBitmap.create(context);
		userConfig = bitmapLoader.loadDefautConfig();
		userConfig.setCornerPx(12);
		userConfig.setLoadfailBitmapRes(R.drawable.avater);
		userConfig.setLoadingBitmapRes(R.drawable.avater);

		groupConfig = bitmapLoader.loadDefautConfig();
		groupConfig.setCornerPx(12);
		groupConfig.setLoadfailBitmapRes(R.drawable.avater_group);
		groupConfig.setLoadingBitmapRes(R.drawable.avater_group);
	}

	@Override
	public int getCount() {
		return sessions.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getSession(position);
	}

	public ChatSession getSession(int pos) {
		return sessions.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view,
						ViewGroup parent) {

		if (view == null) {
			view = mInflater.inflate(R.layout.item_share_recent,null);

			RecentShareViewHolder viewHolder = new RecentShareViewHolder();
			viewHolder.avatarView = (CircleImageView) view.findViewById(R.id.avatar);
			viewHolder.nameText = (TextView) view.findViewById(R.id.nameTv);

			view.setTag(viewHolder);
		}

		RecentShareViewHolder viewHolder = (RecentShareViewHolder)view.getTag();

		ChatSession session = sessions.get(position);

		MessageContainer.SESSION_TYPE sessionType = session.getSessionType();
		if (sessionType == MessageContainer.SESSION_TYPE.SESSION_SINGLE_CHAT) {
			UserInfo user = FriendCache.getInstance().findUserByMid(OnLineApplication.getContext(),session.getChatId());
			if (user != null) {
				// The mark name wins only when state is 1 and the mark name is non-empty. For
				// example, state 0 with a mark name set still shows the nickname.
				if (user.state == 1 && !TextUtils.isEmpty(user.getMarkName())) {
					viewHolder.nameText.setText(user.getMarkName());
				} else {
					viewHolder.nameText.setText(user.getNickName());
				}
				bitmapLoader.display(viewHolder.avatarView, user.getAvatar(), userConfig);
			} else {
				// An uncached friend shows an empty name and the user placeholder here. The chat id
				// and this adapter go to LoadUserInfoHelp.
				viewHolder.nameText.setText("");
				bitmapLoader.display(viewHolder.avatarView, "", userConfig);
				LoadUserInfoHelp.getInstance().loadUserInfo(session.getChatId(), this);
			}

		} else if (sessionType == MessageContainer.SESSION_TYPE.SESSION_GROUP_CHAT) {

			group_info group_info = GroupCache.getInstance().findGroupById(OnLineApplication.getContext(),session.getChatId());
			if (group_info != null) {
				// Both group fields go through ByteStrUtil.avoidNull before being shown or passed
				// to the loader.
				viewHolder.nameText.setText(ByteStrUtil.avoidNull(group_info.group_name));

				bitmapLoader.display(viewHolder.avatarView, ByteStrUtil.avoidNull(group_info.avatar_url), groupConfig);
			} else {
				// An uncached group gets the generic label "群组聊天" and the group placeholder image.
				// No load request is made here, unlike the single-chat branch.
				bitmapLoader.display(viewHolder.avatarView, "", groupConfig);
				viewHolder.nameText.setText("群组聊天");
			}
		} else if (sessionType == MessageContainer.SESSION_TYPE.SESSION_FIX_PROJECT) {
			viewHolder.nameText.setText("项目群消息");
			// The project session sets a drawable directly rather than going through bitmapLoader
			// and a display config.
			viewHolder.avatarView.setImageResource(R.drawable.header_progroup);
		}

		return view;
	}

	class RecentShareViewHolder{
		TextView nameText;
		CircleImageView avatarView;
	}
}
