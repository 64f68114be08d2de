/*
 * Shows search results as rows that carry the group name and group avatar from each
 * SearchItemMdl's group_info. The constructor prepares one display config with the group
 * placeholder for loading and failure. It then passes the list through setData, which replaces
 * null with an empty list. getView inflates search_result_contact_item only for a new row, and
 * otherwise reuses the recycled view and its SearchContactViewHolder tag.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.SearchItemMdl;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

public class SearchContactAdapter extends BaseAdapter {
	private List<SearchItemMdl> dataList;
	private LayoutInflater inflater;
	private FinalBitmap bitmapLoader;
	private BitmapDisplayConfig displayConfig;


	public SearchContactAdapter(Context context, List<SearchItemMdl> dataList) {
		this.inflater = LayoutInflater.from(context);
		this.bitmapLoader = FinalBitmap.create(context);
		displayConfig = bitmapLoader.loadDefautConfig();
		displayConfig.setLoadfailBitmapRes(R.drawable.avater_group);
		displayConfig.setLoadingBitmapRes(R.drawable.avater_group);

		setData(dataList);
	}

	/**
	 * Only swaps the list reference. It does not call notifyDataSetChanged, so a list already on
	 * screen redraws only when that is called.
	 */
	public void setData(List<SearchItemMdl> dataList) {
		this.dataList = dataList == null ? new ArrayList<SearchItemMdl>() : dataList;
	}

	@Override
	public int getCount() {
		return this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return getSearchItem(position);
	}

	public SearchItemMdl getSearchItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		SearchItemMdl searchItemMdl = this.dataList.get(position);

		SearchContactViewHolder holder;

		if (convertView == null) {
			view = inflater.inflate(R.layout.search_result_contact_item, null);
			holder = new SearchContactViewHolder();
			holder.avatarView = (CircleImageView) view.findViewById(R.id.ivContactAvater_item);
			holder.nameText = (TextView) view.findViewById(R.id.tvContactName_item);
			holder.locationText = (TextView) view.findViewById(R.id.tvContactLocation_item);
			holder.descText = (TextView) view.findViewById(R.id.tvContactDesc_item);
			// This divider id comes from com.raldefen.onlinefinance.im.R, not from the app R class
			// used for the other ids.
			holder.dividerView = view.findViewById(com.raldefen.onlinefinance.im.R.id.line);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (SearchContactViewHolder) view.getTag();
		}

		// Only entries that have a group_info are bound. For the others the row keeps the text and
		// image it already had, which for a newly inflated row are the layout defaults.
		if (null != searchItemMdl.group_info) {

			holder.nameText.setText(searchItemMdl.group_info.getgName());

			bitmapLoader.display(holder.avatarView, searchItemMdl.group_info.getgAvatar(), displayConfig);
		}
		return view;
	}

	class SearchContactViewHolder {
		CircleImageView avatarView;
		TextView nameText;
		TextView locationText;
		TextView descText;
		View dividerView;
	}

}
