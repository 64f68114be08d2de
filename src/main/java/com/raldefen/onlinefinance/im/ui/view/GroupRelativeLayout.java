/*
 * Shows a list under a titled header, or an empty-state view when there is nothing to list, and
 * passes item clicks to an ItemClickCallback as the clicked item. init inflates the layout and one
 * header view, and setListData sets the title and the adapter. setOOnItemClickedListener must be
 * called before clicks reach the callback.
 */
package com.raldefen.onlinefinance.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

public class GroupRelativeLayout extends RelativeLayout implements AdapterView.OnItemClickListener{
	private ListView mListView;
	private View noDataView;
	private ItemClickCallback itemClickCallback;
	private View headerView;

	public GroupRelativeLayout (Context context) {
		super(context);
		init(context);
	}
	
	public GroupRelativeLayout (Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public GroupRelativeLayout (Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		inflate(context, R.layout.rl_group_list, this);
		mListView = (ListView) findViewById(R.id.list);
		noDataView = findViewById(R.id.layNoData);
		// This single header instance is reused by every setListData call.
		headerView = LayoutInflater.from(context).inflate(R.layout.group_list_header,null);
	}
	

	/**
	 * 设置数据
	 * @param adapter
	 * @param hearderTitle
	 */
	public void setListData(ListAdapter adapter, String hearderTitle) {
		if (mListView != null) {
			// Removing the header before adding it keeps it from being added twice on repeated
			// calls.
			mListView.removeHeaderView(headerView);
			((TextView)headerView.findViewById(R.id.tv_group_header)).setText(hearderTitle);
			mListView.addHeaderView(headerView);
			mListView.setAdapter(adapter);
		}
		
		// A null adapter, or one with no items, shows noDataView and hides the list.
		if (adapter == null || adapter.getCount() < 1) {
			noDataView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			noDataView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置ListView的点击时间
	 * @param itemClickCallback
	 */
	public void setOOnItemClickedListener(ItemClickCallback itemClickCallback){
		if(mListView!=null){
			mListView.setOnItemClickListener(this);
		}
		this.itemClickCallback=itemClickCallback;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With a header present, ListView's getAdapter returns a wrapping adapter, so position 0
		// is the header and later positions map to the supplied adapter's items. The header was
		// added without data, so a click on it passes null.
		Object obj = mListView.getAdapter().getItem(position);
		if (itemClickCallback != null) {
			itemClickCallback.onItemClicked(obj);
		}
	}



	public interface ItemClickCallback<T> {
		public void onItemClicked(T obj);
	}
	
}
