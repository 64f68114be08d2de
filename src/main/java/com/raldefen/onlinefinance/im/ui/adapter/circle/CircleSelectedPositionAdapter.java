/*
 * Lists location search results for picking a post's position, one title and an optional address
 * per row. The data must be supplied with setPositions before the adapter is used, because
 * positions starts out null and getCount reads it directly.
 */
package com.raldefen.onlinefinance.im.ui.adapter.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.MyLocationPoiSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择位置列表适配器
 *
 */
public class CircleSelectedPositionAdapter extends BaseAdapter {
	/**
	 * Null until setPositions runs. After that it is never null, since a null argument becomes an
	 * empty list.
	 */
	private List<MyLocationPoiSearchInfo> positions;
	private Context mContext;

	public CircleSelectedPositionAdapter(Context context) {
		this.mContext = context;
	}

	public List<MyLocationPoiSearchInfo> getPositions() {
		return positions;
	}

	/**
	 * 设置位置数据源
	 * 
	 * @param positions
	 */
	public void setPositions(List<MyLocationPoiSearchInfo> positions) {
		// The caller's list is kept as it is, so later changes to it show up on the next
		// notifyDataSetChanged.
		this.positions = positions;
		if (this.positions == null) {
			this.positions = new ArrayList<MyLocationPoiSearchInfo>();
		}
	}

	@Override
	public int getCount() {
		return positions.size();
	}

	@Override
	public Object getItem(int position) {
		return positions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PositionViewHolder holder;
		MyLocationPoiSearchInfo p = (MyLocationPoiSearchInfo) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_selectedposition, parent, false);
			holder = new PositionViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.circle_positionTitle);
			holder.addressText = (TextView) convertView.findViewById(R.id.circle_positionName);
			convertView.setTag(holder);
		} else {
			holder = (PositionViewHolder) convertView.getTag();
		}
		if(position == 0){
			holder.addressText.setVisibility(View.GONE);
		}
		if(position == 1){
			holder.addressText.setVisibility(View.GONE);
		}
		holder.titleText.setText(p.getTitle());
		// On every bind, the address's final visibility depends only on whether the address is
		// empty, so a recycled row never keeps the state of an earlier item.
		if(!TextUtils.isEmpty(p.getAddress())){
			holder.addressText.setVisibility(View.VISIBLE);
		}else {
			holder.addressText.setVisibility(View.GONE);
		}
		// The text is set even when the address is hidden, so a recycled row never shows an
		// earlier item's address if it becomes visible again.
		holder.addressText.setText(p.getAddress());
		return convertView;
	}

	final class PositionViewHolder {
		TextView titleText;
		TextView addressText;
	}
}
