/*
 * Shows nearby groups as rows with an avatar thumbnail, name, intro and distance label. The list
 * is held by reference: setData replaces it without refreshing the view, while addData appends to
 * it, clearing it first on refresh, and then notifies the list view. getCount, getItem and getView
 * all read that same list. Every row shares one bitmap loader and display config set up in the
 * constructor.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.GroupInfo;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近群适配器
 */
public class NearbyGroupAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private FinalBitmap bitmapLoader;
    private BitmapDisplayConfig displayConfig;
    private List<GroupInfo> list;

    public void setData(List<GroupInfo> list)
    {
        // A null list becomes an empty one, so getCount and addData never meet null. A non-null
        // list is kept as given, so later clear and addAll calls change the caller's list.
        this.list = (list == null) ? new ArrayList<GroupInfo>() : list;
    }

    /**
     * With isRefresh true, the current rows are replaced; otherwise the new ones are added after
     * them. The passed list must not be null, since addAll is called on it directly.
     */
    public void addData(List<GroupInfo> list,boolean isRefresh)
    {
        if(isRefresh){
            this.list.clear();
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public NearbyGroupAdapter(Context context,List<GroupInfo> list) {
        setData(list);
        inflater=LayoutInflater.from(context);
        bitmapLoader = FinalBitmap.create(context);
        displayConfig = bitmapLoader.loadDefautConfig();
        displayConfig.setCornerPx(12);
        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        displayConfig.setLoadingBitmapRes(R.drawable.avater);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift when rows are cleared or inserted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NearbyGroupViewHolder holder;
        if(convertView==null){
            holder = new NearbyGroupViewHolder();

            // Inflated without a parent, so the list view does not supply layout parameters for
            // the row root.
            convertView=inflater.inflate(com.raldefen.onlinefinance.R.layout.list_item_nearby_group,null);
            holder.avatar=(CircleImageView)convertView.findViewById(com.raldefen.onlinefinance.R.id.civ_group_head_image);
            holder.locationText=(TextView)convertView.findViewById(com.raldefen.onlinefinance.R.id.tv_group_location);
            holder.nameText=(TextView)convertView.findViewById(com.raldefen.onlinefinance.R.id.tv_nearby_group_name);
            holder.signText=(TextView)convertView.findViewById(com.raldefen.onlinefinance.R.id.tv_group_sign);
            convertView.setTag(holder);
        }else
            holder=(NearbyGroupViewHolder)convertView.getTag();


        // Thumbnail display is used here, whereas the nearby-user adapter loads the full avatar.
        GroupInfo groupInfo=list.get(position);
        //设置头像
        bitmapLoader.displayThumbnail(holder.avatar, groupInfo.groupAvatar , displayConfig);

        holder.nameText.setText(groupInfo.groupName);
        holder.signText.setText(groupInfo.intro);

        // An empty distance leaves the label blank; otherwise the suffix is appended, so "500m"
        // becomes "500m以内".
        holder.locationText.setText(StringUtil.isEmpty(groupInfo.distance)?"":groupInfo.distance+"以内");
        return convertView;
    }

    @SuppressWarnings("UnusedDeclaration")
    class NearbyGroupViewHolder {
        CircleImageView avatar;     //头像
        TextView nameText;          //群名
        TextView signText;          //简介
        TextView locationText;      //距离
    }
}
