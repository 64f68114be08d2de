/*
 * Supplies a list of fragments to a ViewPager, one page per fragment, fetched by position. A null
 * list gives no pages.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class TabViewPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<? extends Fragment> fragments;

	public TabViewPagerAdapter(FragmentManager fm, ArrayList<? extends Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

}
