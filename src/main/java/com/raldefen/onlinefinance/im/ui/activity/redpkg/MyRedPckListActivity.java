/*
 * Hosts the user's red packet lists as three swipeable tabs: a system list, a received list and a
 * sent list. init runs once from onCreate, after the layout is set. It builds the three fragments,
 * hands them to a FragmentPagerBaseAdapter along with the RedpackageListSpec array resource, and
 * ties a TabPageIndicator to the pager. When a screen started with REQUEST_CODE_REFRESH returns
 * RESULT_OK, onNiWooActivityResult reloads page 1 of every list and moves to the received tab.
 */
package com.raldefen.onlinefinance.im.ui.activity.redpkg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.FragmentPagerBaseAdapter;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.im.ui.fragment.MyRedPkgListFragment;
import com.raldefen.onlinefinance.im.ui.fragment.MyRedPkgListSystemFragment;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyRedPckListActivity extends BelvoRiaBaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        ReloadTipsView.OnReloadListener {

    private ViewPager mViewPager;
    private TabPageIndicator mTabIndicator;
    // fragment
    private MyRedPkgListSystemFragment mSystemFragment;
    /**
     * Both lists use MyRedPkgListFragment, told apart only by the FRAGMENT_TYPE value given to the
     * constructor.
     */
    private MyRedPkgListFragment mReceivedFragment, mSentFragment;

    public static final int REQUEST_CODE_REFRESH = 120;// 跳转后刷新页面

    /**
     * These values equal the page positions of the two lists (1 and 2), but they are only passed
     * to the fragment constructors, never used as pager indexes.
     */
    public static final int FRAGMENT_TYPE_RECEIVED = 1;
    public static final int FRAGMENT_TYPE_SENT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_red_pkg_list_layout);

        // init must run after setContentView, because it looks up vpPager and tabPageIndicator in
        // that layout.
        init();
    }

    private void init() {
        // Page positions follow the add order: 0 system, 1 FRAGMENT_TYPE_RECEIVED, 2 FRAGMENT_TYPE_SENT.
        // setCurrentItem(1) in onNiWooActivityResult relies on this.
        List<Fragment> fragmentLst = new ArrayList<>();
        mSystemFragment = new MyRedPkgListSystemFragment();
        mReceivedFragment = new MyRedPkgListFragment(FRAGMENT_TYPE_RECEIVED);
        mSentFragment = new MyRedPkgListFragment(FRAGMENT_TYPE_SENT);
        fragmentLst.add(mSystemFragment);
        fragmentLst.add(mReceivedFragment);
        fragmentLst.add(mSentFragment);

        mViewPager = (ViewPager) findViewById(R.id.vpPager);
        // The limit equals the page count (3), so the pager keeps every fragment instead of
        // destroying pages more than one step from the current one; all three therefore stay in
        // place for the reloads in onNiWooActivityResult.
        mViewPager.setOffscreenPageLimit(fragmentLst.size());
        FragmentPagerBaseAdapter pagerBaseAdapter = new FragmentPagerBaseAdapter(getSupportFragmentManager(), fragmentLst,
                R.array.RedpackageListSpec);
        mViewPager.setAdapter(pagerBaseAdapter);
        mTabIndicator = (TabPageIndicator) findViewById(R.id.tabPageIndicator);
        // setViewPager has to follow setAdapter, since TabPageIndicator rejects a pager that has
        // no adapter.
        mTabIndicator.setViewPager(mViewPager);
    }

    @Override
    public void onReload() {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        // 返回成功后刷新全部列表
        if (requestCode == REQUEST_CODE_REFRESH) {
            if (mSystemFragment != null) {
                // All three lists reload from page 1, not only the one on screen.
                mSystemFragment.loadPage(1);
            }
            if (mReceivedFragment != null) {
                mReceivedFragment.loadPage(1);
            }
            if (mSentFragment != null) {
                mSentFragment.loadPage(1);
            }
            // Runs after the reloads, so the user lands on the received list whichever tab was
            // open before.
            mViewPager.setCurrentItem(1);
        }
    }
}
