/*
 * Two-tab screen that pairs a MyAttentionFragment page and a MyFollowerFragment page in a
 * ViewPager, with tab titles from the AttentionSpec array and a TabPageIndicator kept in step with
 * the pager.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.FragmentPagerBaseAdapter;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.im.ui.fragment.MyAttentionFragment;
import com.raldefen.onlinefinance.im.ui.fragment.MyFollowerFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionActivity extends BelvoRiaBaseActivity {

    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        // initPager runs after setContentView because it finds the pager and the indicator by id.
        initPager();
    }

    private void initPager() {
        List<Fragment> fragmentsList = new ArrayList<Fragment>();
        viewPager = (ViewPager) findViewById(R.id.vPager);
        MyAttentionFragment attentionFragment = new MyAttentionFragment();
        MyFollowerFragment followerFragment = new MyFollowerFragment();

        // Fragments are added in tab order: attention first, then followers.
        fragmentsList.add(attentionFragment);
        fragmentsList.add(followerFragment);

        FragmentPagerBaseAdapter pagerBaseAdapter = new FragmentPagerBaseAdapter(getSupportFragmentManager(),  fragmentsList,
                R.array.AttentionSpec);
        // The offscreen limit equals the page count (2), so neither page is torn down when the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(fragmentsList.size());
        viewPager.setAdapter(pagerBaseAdapter);

        tabIndicator = (TabPageIndicator) findViewById(R.id.tabPageIndicator);
        // The indicator is bound after the adapter is set, because it reads its tabs from the
        // pager's adapter.
        tabIndicator.setViewPager(viewPager);
    }

}
