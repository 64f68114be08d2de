package com.raldefen.onlinefinance.im.ui.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.activity.MyFriendActivity;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.List;

/**
 * 好友列表适配器
 */
public class FriendListAdapter extends ArrayAdapter implements View.OnClickListener {

    private List<UserInfo> userList;
    private int type;
    private boolean unreadHidden = false;
    private FriendSelectListener listener;
    private boolean phoneFlagEnabled;
    private String keyword;
    private FinalBitmap bitmapLoader;
    private BitmapDisplayConfig displayConfig;
    private int unreadCount;

    /**
     * The base adapter keeps this same list as its own storage, so clear() in updateData empties
     * the list first passed to the constructor. getCount and getUser read userList, not the base
     * storage.
     */
    public FriendListAdapter(Activity context, List<UserInfo> userList, int type, FriendSelectListener listener,String keyword,boolean showPhoneFriend) {
        super(context, 0, userList);
        this.userList = userList;
        this.type = type;
        this.listener = listener;
        this.phoneFlagEnabled = showPhoneFriend;
        this.keyword = keyword;
        // Both the loading and the failed avatar fall back to R.drawable.avater.
        bitmapLoader = FinalBitmap.create(context);
        displayConfig = bitmapLoader.loadDefautConfig();
        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        displayConfig.setLoadingBitmapRes(R.drawable.avater);
    }

    /**
     * Pass a list other than the constructor list. clear() empties that list, which would leave
     * nothing to show. The new list replaces userList and is read on the redraw this triggers.
     */
    public void updateData(List<UserInfo> userList, int type, boolean showPhoneFlag) {
        clear();
        this.phoneFlagEnabled = showPhoneFlag;
        this.userList = userList;
        this.type = type;
        notifyDataSetChanged();
    }
    /**
     * This does not redraw. The new value only takes effect when rows are next bound.
     */
    public void setUnreadHidden(boolean isHidden){
        unreadHidden = isHidden;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getUser has no null guard, so positions must come from a
        // non-null list.
        return null == userList ? 0 : userList.size();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    public UserInfo getUser(int position) {
        return userList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;
        if (null == convertView) {
            // The cast holds because the constructor only accepts an Activity.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(R.layout.im_item_my_friends, null);
            holder = new FriendViewHolder();
            holder.layout =  (RelativeLayout)convertView.findViewById(R.id.lay);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.checkBox);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.imageView);
            holder.textView = (TextView) convertView.findViewById(R.id.textView_my_friends);
            holder.accountIdText = (TextView)convertView.findViewById(R.id.tv_niiwoohao);
            holder.letterText = (TextView) convertView.findViewById(R.id.tv_letter);
            holder.unreadText = (TextView) convertView.findViewById(R.id.arraw);
            holder.spacer = convertView.findViewById(R.id.spc);
            holder.phoneFlag = (ImageView) convertView.findViewById(R.id.phoneFlag);
            holder.arrowImage = (ImageView)convertView.findViewById(R.id.arrowIMG);
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }
        UserInfo user = getUser(position);
        boolean isGroup = user.isGroup();
        bindHolder(holder, isGroup, position);
        return convertView;
    }

    /**
     * Rows are recycled, so every visibility used here is set again on each bind. Otherwise a view
     * keeps the state of the row it last showed.
     */
    private void bindHolder(FriendViewHolder holder, boolean isGroup, int position) {
        UserInfo user = getUser(position);
        //绑定未读条
        if(position ==0){
            if(type == MyFriendActivity.DISPLY_TYPE.FRINDS_LIST.getValue() && !unreadHidden){
                if(unreadCount > 0){
                    holder.unreadText.setVisibility(View.VISIBLE);
                    holder.unreadText.setBackgroundResource(R.drawable.message_circle);
                    holder.unreadText.setText(unreadCount + "");
                }else{
                    holder.unreadText.setVisibility(View.GONE);
                }
            }
        }else{
            holder.unreadText.setVisibility(View.GONE);
            holder.arrowImage.setVisibility(View.GONE);
        }

        if (!isGroup) {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.letterText.setVisibility(View.GONE);
            holder.layout.setVisibility(View.VISIBLE);
            holder.arrowImage.setVisibility(View.GONE);
            bitmapLoader.displayThumbnail(holder.avatar, user.getAvatar(), displayConfig);
            String displayName;//显示优先备注名,没有就显示昵称
            displayName = TextUtils.isEmpty(user.getMarkName()) ? user.getNickName(): user.getMarkName();
            String markName = user.getMarkName();
            int id = user.getmId();
            String nickName = user.getNickName();
            String accountId = ""+id;
            // With a search keyword, both text lines show with highlighted matches. Without one,
            // only displayName shows.
            if(keyword !=null && !"".equals(keyword)){
                if(!TextUtils.isEmpty(markName)){
                    //备注不为空,匹配的是备注或号码时显示号码,否则显示昵称
                    if(markName.contains(keyword) || accountId.contains(keyword)){
                        holder.textView.setVisibility(View.VISIBLE);
                        holder.accountIdText.setVisibility(View.VISIBLE);
                        SpannableStringBuilder sp= StringUtil.highlight(markName,keyword);
                        holder.textView.setText(sp);
                        SpannableStringBuilder sp2 = StringUtil.highlight("你我号:"+accountId, keyword);
                        holder.accountIdText.setText(sp2);
                    }else{
                        holder.textView.setVisibility(View.VISIBLE);
                        holder.accountIdText.setVisibility(View.VISIBLE);
                        SpannableStringBuilder sp= StringUtil.highlight(markName,keyword);
                        holder.textView.setText(sp);
                        SpannableStringBuilder sp2 = StringUtil.highlight("昵称:"+nickName, keyword);
                        holder.accountIdText.setText(sp2);
                    }
                }else{
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.accountIdText.setVisibility(View.VISIBLE);
                    SpannableStringBuilder sp= StringUtil.highlight("昵称:"+nickName,keyword);
                    holder.textView.setText(sp);
                    SpannableStringBuilder sp2 = StringUtil.highlight("你我号:"+accountId, keyword);
                    holder.accountIdText.setText(sp2);
                }
            }else{
                holder.accountIdText.setVisibility(View.GONE);
                holder.textView.setText(displayName);
            }

            if (user.isContactFriend())
                holder.phoneFlag.setVisibility(View.VISIBLE);
            else
                holder.phoneFlag.setVisibility(View.GONE);

        } else {
            // Group rows are letter headers: only the letter shows, and the whole item layout is
            // hidden.
            holder.avatar.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.letterText.setVisibility(View.VISIBLE);
            holder.layout.setVisibility(View.GONE);
            holder.arrowImage.setVisibility(View.GONE);
            holder.letterText.setText(user.getLetter());
        }

        //处理选择状态
        if (type == MyFriendActivity.DISPLY_TYPE.INVITE_FRIENDS.getValue() || type == MyFriendActivity.DISPLY_TYPE.LAUNCH_CHAT.getValue()
                || type == MyFriendActivity.DISPLY_TYPE.MULTIPLE_SELECT.getValue() || type == MyFriendActivity.DISPLY_TYPE.SHARE_LIST.getValue()
                || (type == MyFriendActivity.DISPLY_TYPE.SELECT_PHONE_FRIENDS.getValue() && !isGroup)) {
            // Reached only in the selection modes. In SELECT_PHONE_FRIENDS, letter rows are
            // excluded and keep their checkbox hidden. The tag carries the position that onClick
            // reads back.
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setTag(position);

            // Invited users get a fixed icon and no checkbox listener. The row listener cleared
            // here is set again below for friend rows, so onClick returns early for them instead.
            if (user.isInvited()) {
                holder.checkBox.setImageResource(R.drawable.im_checkbox_check_invite);
                holder.checkBox.setOnClickListener(null);
                holder.layout.setOnClickListener(null);
            } else {
                if (user.isChecked())
                    holder.checkBox.setImageResource(R.drawable.im_checkbox_check);
                else
                    holder.checkBox.setImageResource(R.drawable.im_checkbox_normal);

                holder.checkBox.setOnClickListener(FriendListAdapter.this);
            }

            // Resets these three views on a recycled row before the mId 601 case changes them.
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.VISIBLE);
            holder.arrowImage.setVisibility(View.GONE);
            // This user is shown as an arrow entry instead of a selectable one. onClick sends it
            // to onItemClicked.
            if(user.getmId() == 601){
                //不需要显示前面的复选框
                holder.checkBox.setVisibility(View.GONE);
                //不需要显示头像
                holder.avatar.setVisibility(View.GONE);
                //需要显示 >(箭头)
                holder.arrowImage.setVisibility(View.VISIBLE);
                //不需要显示未读消息
                holder.unreadText.setVisibility(View.GONE);

            }
        } else {
            // Outside the selection modes the checkbox is hidden, even on friend rows that showed
            // it above.
            holder.checkBox.setVisibility(View.GONE);
        }


        // Letter rows get no click listener, so onClick only ever receives friend rows.
        holder.layout.setTag(position);
        holder.layout.setOnClickListener(isGroup ? null : this);

        //处理分割线
        if (!isGroup) {
            // The divider only shows between two consecutive friend rows. The last friend before a
            // letter row or the list end gets none.
            if (hasNextFriend(position))
                holder.spacer.setVisibility(View.VISIBLE);
            else
                holder.spacer.setVisibility(View.GONE);
        }
    }

    /**
     * Example: for rows [A, Ann, Bob, B], Ann gives true and Bob gives false, because a letter row
     * follows Bob.
     */
    private boolean hasNextFriend(int position) {
        return position + 1 < getCount() && !getUser(position + 1).isGroup();
    }

    @Override
    public void onClick(View v) {
        // The checkbox and the row both carry the Integer position set in bindHolder.
        int pos = (Integer) v.getTag();
        UserInfo user = getUser(pos);
        if (type == MyFriendActivity.DISPLY_TYPE.INVITE_FRIENDS.getValue() || type == MyFriendActivity.DISPLY_TYPE.LAUNCH_CHAT.getValue()
                || type == MyFriendActivity.DISPLY_TYPE.MULTIPLE_SELECT.getValue() || type == MyFriendActivity.DISPLY_TYPE.SHARE_LIST.getValue()
                || type == MyFriendActivity.DISPLY_TYPE.SELECT_PHONE_FRIENDS.getValue() ){
            // This user skips the check toggle and is handled like a plain click.
            if (user.getmId() == 601) {
                listener.onItemClicked(user);
            }else{
                if (user.isInvited())
                    return;
                // Toggles the model's checked flag and then reports it. listener is only
                // null-checked in the non-selection branch, so selection modes need one.
                if (user.isChecked()) {
                    user.setChecked(false);
                    listener.onDeselected(user);
                } else {
                    user.setChecked(true);
                    listener.onSelected(user);
                }
                notifyDataSetChanged();
            }
        } else {
            if (null != listener) {
                listener.onItemClicked(user);
            }
        }

    }

    /**
     * Skips letter rows and users already checked. Repeated calls therefore send no duplicate
     * onSelected.
     */
    public void selectAll() {
        for (int i = 0; i < getCount(); i++) {
            UserInfo user = getUser(i);
            if (!user.isGroup() && !user.isChecked()) {
                user.setChecked(true);
                listener.onSelected(user);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only users currently checked are cleared, so each gets exactly one onDeselected.
     */
    public void deselectAll() {
        for (int i = 0; i < getCount(); i++) {
            UserInfo user = getUser(i);
            if (!user.isGroup() && user.isChecked()) {
                user.setChecked(false);
                listener.onDeselected(user);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public interface FriendSelectListener {

        public void onDeselected(UserInfo user);

        public void onSelected(UserInfo user);

        public void onItemClicked(UserInfo user);
    }

    @SuppressWarnings("UnusedDeclaration")
    class FriendViewHolder {
        public RelativeLayout layout;
        public View spacer;
        public ImageView checkBox;
        public CircleImageView  avatar;
        public TextView  textView;
        public TextView letterText;
        public TextView unreadText;
        public ImageView phoneFlag;
        public TextView accountIdText;
        public ImageView arrowImage;
    }

    /**
     * Redraws so the first row's badge shows the new count.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        notifyDataSetChanged();
    }
}
