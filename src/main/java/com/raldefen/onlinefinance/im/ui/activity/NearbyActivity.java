/*
 * Shows nearby users and nearby groups on two tabs and feeds both the device location.
 * BaseLocationActivity reports each fix through onLocationSuccess. Each fragment then receives the
 * coordinates and loads its data, and the location is uploaded through UserController.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BaseLocationActivity;
import com.raldefen.onlinefinance.base.FragmentPagerBaseAdapter;
import com.raldefen.onlinefinance.im.controller.http.UserController;
import com.raldefen.onlinefinance.im.ui.fragment.NearbyGroupFragment;
import com.raldefen.onlinefinance.im.ui.fragment.NearbyUserFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NearbyActivity extends BaseLocationActivity{
	
	private ViewPager mViewPager;
	
	/**
	 * The fragments are kept as fields so that onLocationSuccess can pass every location fix to
	 * them.
	 */
	private NearbyUserFragment userFragment;
	private NearbyGroupFragment groupFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby);
		initView();
		setShowLocationProgress(false);
		setPoiSearch(false);
	}
	
	private void initView(){
		mViewPager = (ViewPager) findViewById(R.id.viewPager);

		userFragment = new NearbyUserFragment();
		groupFragment = new NearbyGroupFragment();
		
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(userFragment);
		fragmentList.add(groupFragment);
		
		FragmentPagerBaseAdapter adapter = new FragmentPagerBaseAdapter(getSupportFragmentManager(),fragmentList,R.array.nearbySpec);
		mViewPager.setAdapter(adapter);
		
		TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.tabPageIndicator);
		mIndicator.setViewPager(mViewPager);
		
		// Both pages reload as soon as they are built, before any location has arrived; the
		// location-based load comes later in onLocationSuccess.
		userFragment.reload();
		groupFragment.reload();
	}

	@Override
	protected void onLocationSuccess(String locationDesc, double longitude,
			double latitude, float radius) {
		// Coordinates are set before each loadData call so the query uses this fix; the fragment
		// setters take longitude first.
		userFragment.setCurrentLocation(longitude, latitude);
		userFragment.loadData();
		groupFragment.setCurrentLocation(longitude, latitude);
		groupFragment.loadData();
		// A new controller is made for every fix, keyed by mediatorName; uploadLocation takes
		// latitude first, the reverse of the fragment setters.
		UserController userController = new UserController(mediatorName);
		userController.uploadLocation(latitude, longitude);
	}
}
