/*
 * Lists notification action buttons as centred, coloured text rows on a selector background, one
 * per NotificationButtonBean. setButtons swaps in the list that getCount, getItem and getView
 * read, and getView sizes each title's text from its length.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.NotificationButtonBean;

import java.util.ArrayList;

public class NotificationButtonAdapter extends BaseAdapter {
	private ArrayList<NotificationButtonBean> list;

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * A null argument becomes an empty list, and this is the only place list is assigned, so the
	 * other methods read it without a null check; no redraw is requested here.
	 */
	public void setButtons(ArrayList<NotificationButtonBean> buttons) {
		this.list = buttons == null ? new ArrayList<NotificationButtonBean>()
				: buttons;
	}

	public NotificationButtonAdapter(Context context,
			ArrayList<NotificationButtonBean> buttons) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		setButtons(buttons);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return getButton(position);
	}

	public NotificationButtonBean getButton(int position) {
		return list.get(position);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The bean's hashCode serves as the id, so the id follows the item rather than its
		// position.
		return list.get(position).hashCode();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(android.R.layout.simple_list_item_1,
					parent, false);
		}
 
		NotificationButtonBean button = getButton(position);
		// The cast holds because the root of the platform simple_list_item_1 layout is a TextView.
		TextView textView = (TextView) view;
		textView.setText(button.getTitle());
		textView.setTextColor(mContext.getResources().getColor(R.color.color_1ECC6E));
		textView.setGravity(Gravity.CENTER);
		int textSize = 16;
		// Longer titles get a smaller size: a 5-character title shows at 15sp, a 4-character one
		// at 16sp.
		if(button.getTitle().length() >4){
			textSize=15;
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setBackgroundResource(R.drawable.button_4_selector);
		return view;
	}
}
