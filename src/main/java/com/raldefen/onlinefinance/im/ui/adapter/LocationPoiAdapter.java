/*
 * Lists location search results with title and address, marking the rows whose position is a key
 * in a selection map. The map reference is kept as given, so the caller changes which rows are
 * marked by editing that map and then refreshing the adapter.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.MyLocationPoiSearchInfo;

import java.util.List;
import java.util.Map;

public class LocationPoiAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MyLocationPoiSearchInfo> locations;
    /**
     * Keyed by row position; only the presence of a non-null value is checked, never the value
     * itself.
     */
    private Map<Integer, Integer> selectedMap;

    public LocationPoiAdapter(Context context, List<MyLocationPoiSearchInfo> locations, Map<Integer, Integer> selectedMap) {
        this.locations = locations;
        this.selectedMap = selectedMap;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Assumes a non-null list; the constructor keeps the reference without checking it.
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyLocationPoiSearchInfo poiInfo = locations.get(position);
        LocationHolder holder;
        if (convertView == null) {
            holder = new LocationHolder();
            convertView = mInflater.inflate(R.layout.activity_chatting_location_send_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_select_status);
            convertView.setTag(holder);
        } else {
            holder = (LocationHolder) convertView.getTag();
        }
        holder.nameView.setText(poiInfo.getTitle());
        holder.addressView.setText(poiInfo.getAddress());

        // Example: a map holding only key 2 shows the selected icon on row 2 and hides it on every
        // other row, including recycled views that showed it before.
        if (selectedMap.get(position) == null) {
            holder.selectedIcon.setVisibility(View.GONE);
        } else {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class LocationHolder {
        TextView nameView;
        TextView addressView;
        ImageView selectedIcon;
    }

}
