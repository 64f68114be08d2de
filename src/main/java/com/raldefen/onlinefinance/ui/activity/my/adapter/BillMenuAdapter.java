/*
 * Shows each BillMenuBean's title as one row of a list widget, and draws the row at selectedIndex
 * with the selected background. Calling setSelectedIndex changes which row is highlighted and
 * redraws every row.
 */
package com.raldefen.onlinefinance.ui.activity.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.ui.activity.my.bean.BillMenuBean;
import com.raldefen.onlinefinance.util.Tools;

import java.util.ArrayList;

public class BillMenuAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<BillMenuBean> menuList;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedIndex is called.
	 */
	private int selectedIndex = -1;

	public BillMenuAdapter(Context context,ArrayList<BillMenuBean> menuList){
		this.inflater = LayoutInflater.from(context);
		setMenuList(menuList);
	}

	public void setMenuList(ArrayList<BillMenuBean> list) {
		// A null list becomes an empty one, so getCount returns 0 instead of failing. This does
		// not redraw, so a caller that swaps lists on a displayed adapter must call
		// notifyDataSetChanged itself.
		this.menuList = list == null ? new ArrayList<BillMenuBean>() : list;
	}

	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return getMenuBean(position);
	}
	
	public BillMenuBean getMenuBean(int position){
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the bean's hashCode, so two beans with equal hashes share an id.
		return menuList.get(position).hashCode();
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.popup_catagery_bill_item, parent, false);
		}

		BillMenuBean item = getMenuBean(position);
		// 设置值
		TextView mBillItem = (TextView) convertView;
		mBillItem.setText(item.getTitle());
		// 设置背景
		if (position == selectedIndex)
			convertView.setBackgroundResource(R.drawable.marry_item_bg_selected);
		else
			convertView.setBackgroundResource(R.drawable.marry_item_bg);

		// Padding is set after the background because setting a background drawable can replace
		// the view's padding; this keeps 10dp top and bottom in both states.
		convertView.setPadding(0, Tools.dip2px(10), 0, Tools.dip2px(10));
		return convertView;
	}
}
