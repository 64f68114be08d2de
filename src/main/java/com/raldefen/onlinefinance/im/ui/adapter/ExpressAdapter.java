/*
 * Pages a fixed list of PieView pages in a ViewPager. A page is added to the container when it is
 * instantiated and removed when it is destroyed. Each page view is also its own key object, so
 * isViewFromObject compares by identity.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.raldefen.onlinefinance.im.ui.view.PieView;

import java.util.List;

public class ExpressAdapter extends PagerAdapter {

	private List<PieView> pieViews;

	public ExpressAdapter(List<PieView> pieViews) {
		this.pieViews = pieViews;
	}

	@Override
	public int getCount() {
		return pieViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pieViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pieViews.get(position));

		return pieViews.get(position);
	}

}
