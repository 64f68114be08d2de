/*
 * Fills a list with group_info records, one row per group showing its name, a rounded avatar, a
 * business-type badge for project groups and a divider between rows. The constructor prepares one
 * bitmap loader and display config that every getView call reuses. getView stores each row's group
 * on its avatar view as a tag, and the adapter itself is the click listener for every avatar.
 * onClick reads that tag back and starts GroupDetailActivity with the group's id.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import EnumDefinition.E_GROUP_TYPE;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.ui.activity.GroupDetailActivity;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.raldefen.onlinefinance.view.BzpView;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.List;

public class GroupListAdapter extends ArrayAdapter<group_info> implements View.OnClickListener {

    private FinalBitmap bitmapLoader;
    private BitmapDisplayConfig displayConfig;

    public GroupListAdapter(Activity activity, List<group_info> groups) {
        // Resource id 0 is passed because getView is overridden and inflates its own layout, so
        // ArrayAdapter's own row inflation is never used.
        super(activity, 0, groups);
        bitmapLoader = FinalBitmap.create(activity);
        displayConfig = bitmapLoader.loadDefautConfig();
        // Avatars get 12 px corners, and the group placeholder shows both while an avatar loads
        // and when loading fails.
        displayConfig.setCornerPx(12);
        displayConfig.setLoadfailBitmapRes(R.drawable.avater_group);
        displayConfig.setLoadingBitmapRes(R.drawable.avater_group);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // Rows are recycled: a view is inflated and its children cached in a holder only when none
        // is passed in; otherwise the holder is read back from the view's tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_my_group_item, parent, false);
            holder = new GroupViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.imageView);
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            holder.bzpView = (BzpView) convertView.findViewById(R.id.bzpView);
            holder.divider = convertView.findViewById(R.id.v_divider);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        group_info group = getItem(position);
        holder.textView.setText(ByteStrUtil.avoidNull(group.group_name));
        bitmapLoader.display(holder.avatar, ByteStrUtil.avoidNull(group.avatar_url), displayConfig);
        // The tag links a clicked avatar to its group; it is rewritten on every bind, so a
        // recycled row points to its current group.
        holder.avatar.setTag(group);
        holder.avatar.setOnClickListener(this);

        // bzpView is only shown for project groups. Other rows hide it.
        if (ByteStrUtil.intValue(group.group_type) == E_GROUP_TYPE.TYPE_PROJECT_GROUP.getValue()) {
            holder.bzpView.setVisibility(View.VISIBLE);
            holder.bzpView.setBizType(ByteStrUtil.intValue(group.bizType));
        } else {
            holder.bzpView.setVisibility(View.GONE);
        }

        // Only the last row hides its divider; with 5 groups, position 4 hides it. Every other row
        // sets it back to visible, because a recycled view keeps its old state.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Views without a group tag are ignored; the group id is sent as an int extra under "gid".
        group_info group = (group_info) view.getTag();
        if (null != group) {
            Intent intent = new Intent(getContext(), GroupDetailActivity.class);
            intent.putExtra("gid", ByteStrUtil.intValue(group.group_id));
            getContext().startActivity(intent);
        }
    }

    class GroupViewHolder {
        BzpView bzpView;
        CircleImageView avatar;//头像
        TextView textView;//群名
        View divider;//分割线
    }
}
