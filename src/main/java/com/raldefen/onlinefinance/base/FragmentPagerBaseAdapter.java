package com.raldefen.onlinefinance.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页的Fragment适配器，标题取自字符串数组资源（顺序与fragments一致）
 */
public class FragmentPagerBaseAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private final String[] titles;

    public FragmentPagerBaseAdapter(FragmentManager fm, List<Fragment> fragments, int titleArrayRes) {
        super(fm);
        this.fragments = fragments;
        this.titles = OnLineApplication.getContext().getResources().getStringArray(titleArrayRes);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < titles.length ? titles[position] : "";
    }
}
