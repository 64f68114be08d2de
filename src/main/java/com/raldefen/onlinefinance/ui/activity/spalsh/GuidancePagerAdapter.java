/*
 * Pages fragments in the order they were added, so the pager shows them in exactly the sequence
 * addFragment was called.
 */
package com.raldefen.onlinefinance.ui.activity.spalsh;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuidancePagerAdapter extends FragmentPagerAdapter {

    /**
     * Add all fragments before the pager uses this adapter, because getCount reads the list's
     * size.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public GuidancePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Throws for a position outside the added range, like any List access.
        return fragments.get(position);
    }

}
