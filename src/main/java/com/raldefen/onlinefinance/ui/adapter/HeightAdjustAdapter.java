/*
 * Wraps another BaseAdapter and passes every call straight through to it. When the row at the
 * visible limit is built, it measures that row and sets the list's height so that only the limit's
 * worth of rows fits.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 按显示项数调整列表高度的适配器
 */
public class HeightAdjustAdapter extends BaseAdapter {
	/** 内部适配器 */
	private BaseAdapter innerAdapter;
	
	/**默认显示3项*/
	private final float defaultLimit = 3.0f;
	
	/**显示item的最大限制*/
	private float visibleLimit = defaultLimit;

	/**
	 * Records the limit that has already been applied, so the measure and resize run once rather
	 * than every time that row is rebuilt.
	 */
	private int lastMeasuredPosition = 0;
	/**
	 * 构造参数
	 * 
	 * @param innerAdapter
	 *            内部适配器
	 * @param visibleLimit
	 *            显示item的max
	 */
	public HeightAdjustAdapter(BaseAdapter innerAdapter, float visibleLimit) {
		this.innerAdapter = innerAdapter;
		this.visibleLimit = visibleLimit;
	}

	public HeightAdjustAdapter(BaseAdapter innerAdapter, int visibleLimit) {
		this.innerAdapter = innerAdapter;
		this.visibleLimit = visibleLimit;
	}


	public BaseAdapter getInnerAdapter() {
		return this.innerAdapter;
	}

	@Override
	public int getCount() {
		return this.innerAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return this.innerAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return this.innerAdapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = this.innerAdapter.getView(position, convertView, parent);
		// 到达显示上限对应的项时设置父视图高度
		if (position == (int) this.visibleLimit) {
			if (this.lastMeasuredPosition != (int) this.visibleLimit) {
				// UNSPECIFIED specs let the row report the size its content wants, independent of
				// the list's current size.
				v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				ViewGroup.LayoutParams params = parent.getLayoutParams();
                // For example, with a limit of 3.0 and a 120 px row the height becomes 360 px.
                // With a limit of 2.5 it becomes 300 px, showing half of the third row.
                int height = (int)(v.getMeasuredHeight() * getEffectiveLimit());
				// A zero or negative result keeps the parent's current height.
				params.height = (height <= 0) ? params.height : height;
				parent.setLayoutParams(params);
			}
			this.lastMeasuredPosition = (int) this.visibleLimit;

		}
		return v;
	}

    private float getEffectiveLimit() {
        int count = getCount();
        return (count > this.visibleLimit) ? visibleLimit : count;
    }
}
