/*
 * Lists location search results, showing each MyLocationPoiSearchInfo's title in a reused row.
 * getView reads items from the list given to the constructor, the same list handed to
 * ArrayAdapter, and getLocations returns that list to callers.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.MyLocationPoiSearchInfo;

import java.util.List;

public class LocationSearchAdapter extends ArrayAdapter<MyLocationPoiSearchInfo> {
	private List<MyLocationPoiSearchInfo> locations;
	private LayoutInflater mInflater;

	public LocationSearchAdapter(Context context, List<MyLocationPoiSearchInfo> locations) {
		// Resource 0 is not used, because getView inflates message_group_location_list itself.
		super(context, 0, locations);
		this.locations = locations;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position must be within the stored list's bounds, since the item is read from it
		// directly.
		MyLocationPoiSearchInfo location = locations.get(position);
		LocationViewHolder locationViewHolder;
		if (convertView == null) {
			locationViewHolder = new LocationViewHolder();
			convertView = mInflater.inflate(R.layout.message_group_location_list, null);
			locationViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.group_location_list_textview);
			locationViewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.select_status);
			convertView.setTag(locationViewHolder);
		} 
		else {
			// 从View中获取控件对象
			locationViewHolder = (LocationViewHolder) convertView.getTag();
		}
		// Only the title is bound on each call.
		locationViewHolder.tvTitle.setText(location.getTitle());
		return convertView;

	}
	/**
	 * Returns the list the adapter reads from, so callers see the same items the rows show.
	 */
	public List<MyLocationPoiSearchInfo> getLocations(){
		return locations;
	}
	class LocationViewHolder {
		TextView tvTitle;
		ImageView statusIcon ;
	}
}
