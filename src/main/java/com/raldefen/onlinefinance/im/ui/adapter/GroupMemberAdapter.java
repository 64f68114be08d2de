/*
 * Lists group members as avatar plus alias name using the item_at_list layout. The member list is
 * never null inside the adapter: both the constructor and setMembers replace null with an empty
 * list, and setMembers also redraws the rows.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.controller.cache.bean.GroupUserMaping;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<GroupUserMaping> members;
    private FinalBitmap mFb;

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }

    public GroupMemberAdapter(Context context, List<GroupUserMaping> list) {
        members = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (members == null) {
            // An empty list keeps getCount at 0 instead of failing on null.
            members = new ArrayList<GroupUserMaping>();
        }
        mFb = FinalBitmap.create(context);
    }

    public void setMembers(List<GroupUserMaping> list) {
        members = list;
        if (members == null) {
            members = new ArrayList<GroupUserMaping>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    public GroupUserMaping getMember(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The holder is created and tagged only on first inflation; recycled views reuse it
            // through the tag.
            convertView = mInflater.inflate(R.layout.item_at_list, null);
            GroupMemberHolder holder = new GroupMemberHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.userHeaer);
            holder.nameView = (TextView) convertView.findViewById(R.id.nameTv);
            convertView.setTag(holder);
        }
        GroupMemberHolder holder = (GroupMemberHolder) convertView.getTag();
        // The avater drawable is passed for both of the image resource arguments besides the
        // avatar address.
        mFb.display(holder.avatar, members.get(position).getAvator(), R.drawable.avater, R.drawable.avater);
        // The alias name is shown, not a nickname.
        holder.nameView.setText(members.get(position).getAliasName());
        return convertView;
    }

    class GroupMemberHolder {
        CircleImageView avatar;
        TextView nameView;
    }
}
