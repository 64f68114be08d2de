package com.raldefen.onlinefinance.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.FragmentPagerBaseAdapter;
import com.raldefen.onlinefinance.ui.fragment.MyLoanEndedListFragment;
import com.raldefen.onlinefinance.ui.fragment.MyLoanGoingListFragment;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的借款：进行中 / 已结束 两个列表
 */
@ELayout(Layout = R.layout.my_loan_list_activity)
public class MyLoanListActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;
    @EWidget(id = R.id.my_loan_list_pager)
    private ViewPager viewPager;
    @EWidget(id = R.id.my_loan_list_tab_going)
    private TextView tabGoing;
    @EWidget(id = R.id.my_loan_list_tab_ended)
    private TextView tabEnded;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mTitleView.setTitle("我的借款");
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MyLoanGoingListFragment());
        fragments.add(new MyLoanEndedListFragment());
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerBaseAdapter(getSupportFragmentManager(), fragments, R.array.my_loan_list_tabs));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        });
        tabGoing.setOnClickListener(this);
        tabEnded.setOnClickListener(this);
        updateTabs(0);
    }

    private void updateTabs(int position) {
        tabGoing.setSelected(position == 0);
        tabEnded.setSelected(position == 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_loan_list_tab_going:
                viewPager.setCurrentItem(0);
                break;
            case R.id.my_loan_list_tab_ended:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }
}
