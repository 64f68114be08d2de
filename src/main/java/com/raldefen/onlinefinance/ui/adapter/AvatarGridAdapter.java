package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raldefen.onlinefinance.R;

import java.util.List;

/**
 * 默认头像库：每格一个头像图片资源
 */
public class AvatarGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Integer> avatars;

    public AvatarGridAdapter(Context context, List<Integer> avatars) {
        this.context = context;
        this.avatars = avatars;
    }

    @Override
    public int getCount() {
        return avatars == null ? 0 : avatars.size();
    }

    @Override
    public Integer getItem(int position) {
        return avatars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.avatar_grid_adapter_item, parent, false);
            imageView = (ImageView) convertView.findViewById(R.id.avatar_grid_image);
            convertView.setTag(imageView);
        } else {
            imageView = (ImageView) convertView.getTag();
        }
        imageView.setImageResource(avatars.get(position));
        return convertView;
    }
}
