/*
 * Lists group members as rows with avatar, display name, a role badge, a selection box and a
 * separator line. getView reuses rows through GroupUserViewHolder and reads each UserItem's map to
 * choose the badge from its project role type, or the group-owner badge for members without a
 * project role. In multi-select mode, every member except the logged-in account gets a box showing
 * the item's selection state. The adapter only reads isSelect and never changes it.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import EnumDefinition.E_MEMBER_TYPE;
import EnumDefinition.E_PROJECT_ROLE_TYPE;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.new_im.bean.UserItem;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.ArrayList;

/**
 * 群成员
 */
public class GroupUserAdapter extends BaseAdapter {
	private ArrayList<UserItem> users;
	private LayoutInflater mInflater;
	private boolean multiSelect = false;
	private FinalBitmap bitmapLoader;
	private BitmapDisplayConfig displayConfig;

	/**
	 * Returns the same UserItem as getUser2.
	 */
	public Object getItem(int position) {
        return  getUser2(position);
    }
	
	public GroupUserAdapter(Context context, ArrayList<UserItem> users, boolean multiSelect) {
		this.users = users;

		mInflater = LayoutInflater.from(context);

		// A null list is replaced by an empty one, so getCount and getView never see null.
		if (this.users == null)
			this.users = new ArrayList<UserItem>();
		this.multiSelect = multiSelect;
		
		bitmapLoader = FinalBitmap.create(context);
		displayConfig = bitmapLoader.loadDefautConfig();
		displayConfig.setCornerPx(12);
		displayConfig.setLoadfailBitmapRes(R.drawable.avater);
		displayConfig.setLoadingBitmapRes(R.drawable.avater);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	public UserItem getUser2(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 总体原理：当convertView为空时创建一个新的contentView，否则直接使用convertView。
		// 换而言之，也就是说当convertView为空时，setTag(holder)；
		// 而当convertView不为空时，通过getTag()得到holder。这就是Holder模式。
		GroupUserViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_group_user_list, null);

			holder = new GroupUserViewHolder();
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.nameTv);
			holder.tagIcon = (ImageView) convertView.findViewById(R.id.imgTag);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.checkBox);
			holder.bottomLine = convertView.findViewById(R.id.bottomLine1);
			convertView.setTag(holder);

		} else {
			holder = (GroupUserViewHolder) convertView.getTag();

		}
		UserItem member = getUser2(position);
		// The badge is reset first so that a recycled row keeps no badge from its previous member
		// when the role type matches none of the cases below.
		holder.tagIcon.setVisibility(View.GONE);
		if (member.getMap().getBizType() == E_PROJECT_ROLE_TYPE.TYPE_BORROWER_BIZ_TYPE) {
			holder.tagIcon.setVisibility(View.VISIBLE);
			holder.tagIcon.setImageResource(R.drawable.jie_icon_flag);
		} else if (member.getMap().getBizType() == E_PROJECT_ROLE_TYPE.TYPE_GUARANTOR_BIZ_TYPE
				|| member.getMap().getBizType() == E_PROJECT_ROLE_TYPE.TYPE_GUARANTOR_INVESTMENT_BIZ_TYPE) {
			holder.tagIcon.setVisibility(View.VISIBLE);
			holder.tagIcon.setImageResource(R.drawable.dan_flag_icon);
		} else if (member.getMap().getBizType() == E_PROJECT_ROLE_TYPE.TYPE_INVESTMENT_BIZ_TYPE) {
			holder.tagIcon.setVisibility(View.VISIBLE);
			holder.tagIcon.setImageResource(R.drawable.tou_icon_flag);
		} else if (member.getMap().getBizType() == E_PROJECT_ROLE_TYPE.TYPE_OORDINATOR_BIZ_TYPE
				|| member.getMap().getBizType() == E_PROJECT_ROLE_TYPE.TYPE_OORDINATOR_INVESTMENT_BIZ_TYPE) {
			holder.tagIcon.setVisibility(View.VISIBLE);
			holder.tagIcon.setImageResource(R.drawable.jin_icon_flag);
		}
		// Members with an unknown or ordinary role get the owner badge only when their member type
		// is the main member; otherwise the badge stays hidden.
		if (member.getMap().getBizType() == E_PROJECT_ROLE_TYPE.TYPE_UNKNOWN_BIZ_TYPE
				|| member.getMap().getBizType() == E_PROJECT_ROLE_TYPE.TYPE_ORDINARY_PEOPLE_BIZ_TYPE) {
			if (E_MEMBER_TYPE.TYPE_MAIN_MEMBER == member.getMap().getMember_type()) {
				holder.tagIcon.setVisibility(View.VISIBLE);
				holder.tagIcon.setImageResource(R.drawable.group_admin_icon); // 群主
			} else {
				holder.tagIcon.setVisibility(View.GONE);
			}
		}
		
		bitmapLoader.displayThumbnail(holder.avatar, member.getMap().getAvator(), displayConfig);
		
		// The alias wins whenever it is non-empty; otherwise the nickname is shown. Both are
		// trimmed.
		if (!TextUtils.isEmpty(member.getMap().getAliasName()))
			holder.nameView.setText(member.getMap().getAliasName().trim());
		else
			holder.nameView.setText(member.getMap().getNickName().trim());
		// The current account's own row never shows a checkbox, so it shows no selection state.
		if (multiSelect && member.getMap().getUserId() != AccountUtil.getInstance().getUser().getAccountId()) {
			holder.checkIcon.setVisibility(View.VISIBLE);
			if (member.isSelect()) {
				holder.checkIcon.setImageResource(R.drawable.im_checkbox_check);
			} else {
				holder.checkIcon.setImageResource(R.drawable.im_checkbox_normal);
			}
		} else {
			// INVISIBLE rather than GONE keeps the box's space in the row.
			holder.checkIcon.setVisibility(View.INVISIBLE);
		}
		
		// Only the last row hides its separator; for example, with 3 members that is position 2.
		if (position == getCount()-1) {
			holder.bottomLine.setVisibility(View.GONE);
		}
		else {
			holder.bottomLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * 存放控件 的ViewHolder
	 */
	class GroupUserViewHolder {
		CircleImageView avatar;
		TextView nameView;
		ImageView tagIcon;
		ImageView checkIcon;
		View bottomLine;
	}
}
