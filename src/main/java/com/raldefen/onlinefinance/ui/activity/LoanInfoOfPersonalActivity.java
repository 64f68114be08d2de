/*
 * Shows a borrower's information in two swipeable tabs. A detail fragment and a "draw" fragment
 * are each created with the project id and borrower id from the intent. They are held in
 * mFragmentList and served by MainAdapter to the ViewPager. TabLayout takes its tab labels from
 * the adapter's titles, which come from a string-array resource.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.ui.fragment.LoanInfoOfPersonDetailFragment;
import com.raldefen.onlinefinance.ui.fragment.LoanInfoOfPersonDrawFragment;

import java.util.ArrayList;
import java.util.List;

public class LoanInfoOfPersonalActivity extends BelvoRiaBaseActivity {
    public static final String BORROW_USER_ID = "borrowUserId";

    private ViewPager mViewPager;
    private TabLayout tabLayout;

    /**
     * List order sets tab order: the detail fragment comes first, then the draw fragment. The
     * adapter reads this same list.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    private long mProjectId;
    private String borrowUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_info_of_personal);
        init();
        initView();
    }

    private void init() {
        Intent it = getIntent();
        mProjectId = it.getLongExtra("projectId", 0);
        borrowUserId = it.getStringExtra(BORROW_USER_ID);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        setupTabs();
    }

    private void setupTabs() {
        LoanInfoOfPersonDetailFragment detailFragment = LoanInfoOfPersonDetailFragment.newInstance(mProjectId, borrowUserId);
        LoanInfoOfPersonDrawFragment drawFragment = LoanInfoOfPersonDrawFragment.newInstance(mProjectId, borrowUserId);
        mFragmentList.add(detailFragment);
        mFragmentList.add(drawFragment);
        // loan_info_of_personal_menu needs at least as many entries as there are fragments (two
        // here). Otherwise getPageTitle indexes past the array and throws.
        MainAdapter madapter = new MainAdapter(getSupportFragmentManager(), mFragmentList, R.array.loan_info_of_personal_menu);
        mViewPager.setAdapter(madapter);
        // Linking after setAdapter builds one tab per page, labelled with getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void setBackText() {
        Button titleBtn = (Button) findViewById(R.id.btnBack);
        if (titleBtn != null) {
            titleBtn.setText(getString(R.string.common_back));
        }
    }

    @Override
    protected String getPointingPageNo() {
        return this.getString(R.string.pd_page_loan_personal_info);
    }

    /**
     * Declared as an inner class so its constructor can call the activity's getResources to read
     * the title array.
     */
    public class MainAdapter extends FragmentPagerAdapter {
        private List<Fragment> mList;
        private String[] titles;

        public MainAdapter(FragmentManager fm, List<Fragment> list, int titleRes) {
            super(fm);
            mList = list;
            titles = getResources().getStringArray(titleRes);
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the list end falls back to the first fragment. Since getCount equals
            // the list size, the pager only asks for positions 0 and 1 here.
            return position < mList.size() ? mList.get(position) : mList.get(0);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
