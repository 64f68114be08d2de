/*
 * Lists photos grouped by date. Each row shows a group's date as a heading above a nested grid of
 * that group's photos. getView binds the date text and sets a fresh GroupPhotoGridAdapter over the
 * group's photo list on the row's GroupDataGridview. PhotoDateGroup and PhotoItem are the data
 * holders both adapters share.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.ui.view.GroupDataGridview;

import java.util.List;

/**
 * 群图片列表适配器
 */
public class GroupPhotoListAdapter extends BaseAdapter{
	private Context context;
	private List<PhotoDateGroup> dateGroups;
	
	public GroupPhotoListAdapter(Context context, List<PhotoDateGroup> dateGroups) {
		super();
		this.context = context;
		this.dateGroups = dateGroups;
	}

	@Override
	public int getCount() {
		// The group list must not be null, since its size is read directly.
		return dateGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return dateGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupPhotoViewHolder photoViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_photo_item, null);
			photoViewHolder = new GroupPhotoViewHolder();
			photoViewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
			photoViewHolder.photoGrid = (GroupDataGridview) convertView.findViewById(R.id.gridView);
			convertView.setTag(photoViewHolder);
		} else {
			photoViewHolder = (GroupPhotoViewHolder) convertView.getTag();
		}
		photoViewHolder.textView.setText(dateGroups.get(position).date);
		// A new grid adapter is built on every bind, so a recycled row never shows the previous
		// group's photos.
		GroupPhotoGridAdapter photoGridAdapter = new GroupPhotoGridAdapter(context, dateGroups.get(position).photos);
		photoViewHolder.photoGrid.setAdapter(photoGridAdapter);
		return convertView;
	}
	
	public static class PhotoDateGroup{
		public String date;
		public List<PhotoItem> photos;
	}
	
	public static class PhotoItem {
		/**
		 * url is the full image handed to the viewer; smallUrl is the thumbnail shown in the grid.
		 */
		public String url;
		public String smallUrl;
	}
	
	class GroupPhotoViewHolder{
		GroupDataGridview photoGrid;
		TextView textView;
	}
}
