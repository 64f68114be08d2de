/*
 * Renders a mixed search result list through an ArrayAdapter, with section headers, matched users
 * and matched chat messages chosen by SearchMdl.getType(). Each row first resets the header tag
 * and user block to hidden and the search block to visible. The switch then shows what the type
 * needs. User matches highlight the keyword with StringUtil.highlight. Message matches look up the
 * friend or group through the database helpers and show either a count of matches or the matched
 * text with the keyword highlighted. replaceSearchList swaps both the ArrayAdapter's own items and
 * the searchList field that getView reads, then redraws.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.model.SearchMdl;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.db.FriendDbHelper;
import com.raldefen.onlinefinance.new_im.db.GroupDbHelper;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.util.TimeUtils;
import com.raldefen.onlinefinance.util.StringUtil;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.List;

public class SearchResultAdapter extends ArrayAdapter<SearchMdl> {
	private Context context;
	/**
	 * getView reads rows from this field, not from ArrayAdapter's getItem. It must therefore hold
	 * the same entries as the superclass, which replaceSearchList keeps in step.
	 */
	private List<SearchMdl> searchList;
	/**
	 * Holds the entry being bound while getView runs. Outside getView nothing reads it.
	 */
	private SearchMdl currentItem;
	/**
	 * Used both for contains tests and for highlighting. setKeyword changes it without redrawing,
	 * so rows show the new keyword only when they are next bound.
	 */
	private String keyword;

	private FinalBitmap bitmapLoader;
	private BitmapDisplayConfig userConfig;
	private BitmapDisplayConfig groupConfig;

	public SearchResultAdapter(Context context, List<SearchMdl> searchList, String keyword) {
		// A resource id of 0 is passed because getView inflates adapter_search_item itself and
		// never calls super.getView.
		super(context, 0, searchList);
		this.context = context;
		this.searchList = searchList;
		this.keyword = keyword;

		bitmapLoader = FinalBitmap.create(context);
		userConfig = bitmapLoader.loadDefautConfig();

		userConfig.setLoadfailBitmapRes(R.drawable.avater);
		userConfig.setLoadingBitmapRes(R.drawable.avater);

		groupConfig = bitmapLoader.loadDefautConfig();
		groupConfig.setCornerPx(12);
		groupConfig.setLoadfailBitmapRes(R.drawable.avater_group);
		groupConfig.setLoadingBitmapRes(R.drawable.avater_group);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchResultViewHolder holder;
		if (convertView == null) {
			holder = new SearchResultViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search_item, null);

			holder.searchLayout = (LinearLayout) convertView.findViewById(R.id.ll_search);
			holder.tagText = (TextView) convertView.findViewById(R.id.tv_tag);

			holder.userLayout = (RelativeLayout) convertView.findViewById(R.id.rl_user);

			holder.avatarView = (ImageView) convertView.findViewById(R.id.imgView);
			holder.nickText = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.rightText = (TextView) convertView.findViewById(R.id.tv_right);
			holder.downText = (TextView) convertView.findViewById(R.id.tv_down);

			holder.dividerView = convertView.findViewById(R.id.v_search_divider);

			convertView.setTag(holder);
		} else {
			holder = (SearchResultViewHolder) convertView.getTag();
		}

		currentItem = searchList.get(position);

		// Every visibility is reset here because a recycled view may carry a header, user block or
		// hidden search block from another type.
		holder.tagText.setVisibility(View.GONE);

		holder.userLayout.setVisibility(View.GONE);
		holder.searchLayout.setVisibility(View.VISIBLE);

		// The last row hides its divider. For example, with four results, position 3 has no
		// divider and positions 0 to 2 show one.
		if (position == (searchList.size() - 1)){
			holder.dividerView.setVisibility(View.GONE);
		} else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		switch (currentItem.getType()) {
			case 101:
				holder.userLayout.setVisibility(View.VISIBLE);
				holder.rightText.setText("");
				if (101 == currentItem.getType()) {
					String avater = currentItem.getUser().getAvatar();
					String nikcName = currentItem.getUser().getNickName();
					String markName = currentItem.getUser().getMarkName();
					// Appending "" turns the numeric id into a String so contains can test it,
					// e.g. id 12345 matches the keyword "234".
					String mId = currentItem.getUser().getmId() + "";

					bitmapLoader.displayThumbnail(holder.avatarView, avater, userConfig);

					// With a mark name, the top line is always the highlighted mark name. The line
					// below is "你我号:" plus the id when the mark name or id contains the keyword,
					// and "昵称:" plus the nickname otherwise. Without a mark name, the nickname
					// goes on top and the id below.
					if (!TextUtils.isEmpty(markName)) {
						if (markName.contains(keyword) || mId.contains(keyword)) {
							SpannableStringBuilder marknameBuild = StringUtil.highlight(markName, keyword);
							holder.nickText.setText(marknameBuild);
							SpannableStringBuilder mIdBuild = StringUtil.highlight("你我号:" + mId, keyword);
							holder.downText.setText(mIdBuild);
						} else {
							SpannableStringBuilder marknameBuild = StringUtil.highlight(markName, keyword);
							holder.nickText.setText(marknameBuild);
							SpannableStringBuilder nickNameBuild = StringUtil.highlight("昵称:" + nikcName, keyword);
							holder.downText.setText(nickNameBuild);
						}
					} else {
						SpannableStringBuilder nickNameBuild = StringUtil.highlight("昵称:" + nikcName, keyword);
						holder.nickText.setText(nickNameBuild);
						SpannableStringBuilder mIdBuild = StringUtil.highlight("你我号:" + mId, keyword);
						holder.downText.setText(mIdBuild);
					}

				}

				break;

			// Types 1 and 2 are section headers, showing only the tag text: "联系人" for 1 and "聊天记录"
			// for 2.
			case 1:
			case 2:
				holder.tagText.setVisibility(View.VISIBLE);
				if (1 == currentItem.getType()) {
					holder.tagText.setText("联系人");
					holder.userLayout.setVisibility(View.GONE);
				} else {
					holder.tagText.setText("聊天记录");
					holder.userLayout.setVisibility(View.GONE);
				}

				break;

			case 202:

				int chatType = currentItem.getMessage().getChatType();
				if (chatType == 0) { // single chat

					holder.userLayout.setVisibility(View.VISIBLE);

					String text = currentItem.getMessage().getText();

					String time = TimeUtils.formatTimeDetail(currentItem.getMessage().getDisplayTime());

					int mId = currentItem.getMessage().getChatId();

					UserInfo user = FriendDbHelper.getInstance(OnLineApplication.getContext()).getUserInfoById(mId);
					if (user != null) {
						String avater = user.getAvatar();
						String nikcName = user.getNickName();
						String markName = user.getMarkName();

						// getRedPkgId() is read here as a match count. A value of 3 shows
						// "3条相关聊天记录" with no message text, exactly 1 shows the message text with
						// the keyword highlighted, and 0 or below hides the whole search block.
						if (currentItem.getMessage().getRedPkgId() > 1) {
							bitmapLoader.displayThumbnail(holder.avatarView, avater, userConfig);
							if (!TextUtils.isEmpty(markName)) {
								holder.nickText.setText(markName);
							} else {
								holder.nickText.setText(nikcName);
							}

							holder.rightText.setText(time);
							holder.downText.setText(
									currentItem.getMessage().getRedPkgId() + "条相关聊天记录");

						} else if (currentItem.getMessage().getRedPkgId() == 1) {

							bitmapLoader.displayThumbnail(holder.avatarView, avater, userConfig);
							if (!TextUtils.isEmpty(markName)) {
								holder.nickText.setText(markName);
							} else {
								holder.nickText.setText(nikcName);
							}

							holder.rightText.setText(time);
							SpannableStringBuilder builder = StringUtil.highlight(text, keyword);
							holder.downText.setText(builder);
						} else {
							holder.searchLayout.setVisibility(View.GONE);
						}
						// The model value is written onto the list entry during binding, and only
						// when the friend is found. The group branch writes 4040 instead.
						currentItem.setModel(3030);
					}
				} else if (chatType == 1) { // group chat
					holder.userLayout.setVisibility(View.VISIBLE);

					int groupId = currentItem.getMessage().getChatId();

					// Group lookups go to GroupDbHelper, which reads the database directly, rather
					// than to GroupCache.
					group_info groupInfo = GroupDbHelper.getInstance(OnLineApplication.getContext()).findGroupById(groupId);
					if (groupInfo != null) {
						String avatar;
						// A null avatar_url becomes an empty string so utf8() is only called on a
						// present value.
						if (groupInfo.avatar_url == null) {
							avatar = "";
						} else {
							avatar = groupInfo.avatar_url.utf8();
						}

						String groupName = groupInfo.group_name.utf8();
						String text = currentItem.getMessage().getText();
						String time = TimeUtils.formatTimeDetail(currentItem.getMessage().getDisplayTime());

						// The same count rule as the single-chat branch applies, but with the
						// group name, the group config and 12 px corners.
						if (currentItem.getMessage().getRedPkgId() > 1) {
							bitmapLoader.displayThumbnail(holder.avatarView, avatar, groupConfig);
							holder.nickText.setText(groupName);

							holder.rightText.setText(time);
							holder.downText.setText(
									currentItem.getMessage().getRedPkgId() + "条相关聊天记录");
						} else if (currentItem.getMessage().getRedPkgId() == 1) {
							bitmapLoader.displayThumbnail(holder.avatarView, avatar, groupConfig);

							holder.nickText.setText(groupName);

							holder.rightText.setText(time);
							SpannableStringBuilder builder = StringUtil.highlight(text, keyword);
							holder.downText.setText(builder);
						} else {
							holder.searchLayout.setVisibility(View.GONE);
						}

						currentItem.setModel(4040);
					}
				}


				break;

			default:
				break;
		}
		return convertView;
	}

	public List<SearchMdl> getSearchList() {
		return searchList;
	}

	/**
	 * clear() empties the adapter's item store first. The new list is then stored in the field
	 * getView reads and added to the store with addAll, so getCount and getView see the same
	 * entries. notifyDataSetChanged finally redraws the rows.
	 */
	public void replaceSearchList(List<SearchMdl> searchList) {
		this.clear();
		this.searchList = searchList;
		this.addAll(this.searchList);
		this.notifyDataSetChanged();
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	class SearchResultViewHolder {
		LinearLayout searchLayout;
		RelativeLayout userLayout;
		TextView tagText;
		ImageView avatarView;
		TextView nickText;
		TextView rightText;
		TextView downText;
		View dividerView;
	}

}
