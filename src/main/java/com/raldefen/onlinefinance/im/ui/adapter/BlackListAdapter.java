/*
 * Shows a list that mixes letter header entries with user rows, optionally highlighting a search
 * keyword in each nickname. getView draws entries whose isGroup() is true as a letter bar and all
 * other entries as a user row with avatar, name and remove button, then adjusts spacer views from
 * the row's neighbours. Each user row stores its UserInfo as a tag on its clickable views, and the
 * single onClick turns a click into a ResultCallback event carrying that UserInfo.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.controller.listener.ResultCallback;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

public class BlackListAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater mInflater;
    /**
     * Read in list order; getView and hasUserAfter look at the next entry's isGroup() to decide
     * spacing, so headers must sit directly before the users they label.
     */
    private List<UserInfo> userList;
    private FinalBitmap mFb;
    private ResultCallback listener;
    /**
     * When non-null and non-empty, each literal occurrence in a nickname is wrapped in a green
     * font tag and rendered through Html.fromHtml.
     */
    private String keyword;
    private BitmapDisplayConfig displayConfig;

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    public BlackListAdapter(Context context, List<UserInfo> userList, ResultCallback listener, String keyword) {
        this.userList = userList;
        // A null list is replaced with an empty one so getCount and getUser never dereference
        // null.
        if (this.userList == null) {
            this.userList = new ArrayList<UserInfo>();
        }
        this.listener = listener;
        this.keyword = keyword;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFb = FinalBitmap.create(context);
        displayConfig = mFb.loadDefautConfig();
        // Rounded 12 px corners, with the avater drawable shown both while loading and when
        // loading fails.
        displayConfig.setCornerPx(12);
        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        displayConfig.setLoadingBitmapRes(R.drawable.avater);
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    public UserInfo getUser(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BlackListHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_black_list, null);
            holder = new BlackListHolder();
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.groupLay);
            holder.topSpacer = convertView.findViewById(R.id.topSpc);
            holder.letterView = (TextView) convertView.findViewById(R.id.letter);

            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.lay);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.nameTv);
            holder.removeButton = (Button) convertView.findViewById(R.id.removeBtn);

            holder.spacer = convertView.findViewById(R.id.spc);
            holder.bottomSpacer = convertView.findViewById(R.id.spcBottom);

            // Listeners are attached only when the row is first inflated; the clicked row is
            // identified later through the tags set on each bind.
            holder.removeButton.setOnClickListener(this);
            holder.contentLayout.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (BlackListHolder) convertView.getTag();
        }
        UserInfo info = getUser(position);
        if (info.isGroup()) {
            holder.groupLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.letterView.setText(info.getLetter());
        } else {
            // The inner spacer shows only when the next entry exists and is a user, e.g. for
            // [header A, Ann, Amy, header B, Bob] Ann gets a spacer, Amy does not (a header
            // follows) and Bob does not (last entry).
            if (hasUserAfter(position)) {
                holder.spacer.setVisibility(View.VISIBLE);
            } else {
                holder.spacer.setVisibility(View.GONE);
            }
            holder.groupLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);

            holder.nameView.setText(getUser(position).getNickName());
            // Rebinding the tag on every call keeps recycled views pointing at the current row's
            // UserInfo, which onClick passes to the listener.
            holder.removeButton.setTag(getUser(position));
            holder.contentLayout.setTag(getUser(position));
            String nickName = getUser(position).getNickName();
            if (keyword != null && !"".equals(keyword)) {
                // Example: nickname "Anna" with keyword "n" becomes "A" + green "n" + green "n" +
                // "a", because String.replace replaces every match.
                holder.nameView.setText(Html.fromHtml(nickName.replace(keyword, "<font color='#1ecc6e'>" + keyword + "</font>")));
            } else {
                holder.nameView.setText(nickName);
            }
            mFb.display(holder.avatar, getUser(position).getAvatar(), displayConfig);
        }
        // Both outer spacers are set on every bind, header or user, because a recycled view may
        // keep the visibility of the row it last showed: the bottom one only on the last row, the
        // top one hidden only on the first.
        if (position == getCount() - 1) {
            holder.bottomSpacer.setVisibility(View.VISIBLE);
        } else {
            holder.bottomSpacer.setVisibility(View.GONE);
        }
        if (position == 0) {
            holder.topSpacer.setVisibility(View.GONE);
        } else {
            holder.topSpacer.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header entries report as disabled, so the list does not treat them as selectable rows.
        return !getUser(position).isGroup() && super.isEnabled(position);
    }

    private boolean hasUserAfter(int pos) {
        return pos + 1 < getCount() && !getUser(pos + 1).isGroup();
    }

    @Override
    public void onClick(View v) {
        // Event code 0 means the remove button and 1 means the row body; the payload is the
        // UserInfo tagged on that view.
        switch (v.getId()) {
            case R.id.removeBtn:
                if (listener != null) {
                    listener.onEvent(0, v.getTag());
                }
                break;
            case R.id.lay:
                if (listener != null) {
                    listener.onEvent(1, v.getTag());
                }
                break;
        }
    }

    class BlackListHolder {
        TextView letterView;
        CircleImageView avatar;
        TextView nameView;
        Button removeButton;
        LinearLayout groupLayout;
        RelativeLayout contentLayout;
        View spacer, bottomSpacer, topSpacer;
    }

    public List<UserInfo> getUserList() {
        return userList;
    }

    public void setUserList(List<UserInfo> userList) {
        // Only swaps the reference, with no null check and no notifyDataSetChanged call.
        this.userList = userList;
    }
}
