/*
 * Shows one filtered bill list and lets the user pick another filter from a popup under the title.
 * The filter comes from a menu list passed in the intent. init reads the mode, the chosen menu
 * item, the full menu list and the chosen index from the extras, builds the popup, and places a
 * MyBillListFragment for the chosen item's type. Each later pick stores its index, replaces the
 * list with a new fragment for the new type, and retitles the page. Picks are also sent as
 * tracking events.
 */
package com.raldefen.onlinefinance.ui.activity.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.ui.activity.my.bean.BillMenuBean;
import com.raldefen.onlinefinance.ui.activity.my.fragment.MyBillListFragment;
import com.raldefen.onlinefinance.ui.activity.my.pupup.FilterPopup;
import com.raldefen.onlinefinance.view.TitleView;

import java.util.ArrayList;

/**
 * 账户账单查看
 * 
 * 
 */
public class MyBillFilterActivity extends BelvoRiaBaseActivity implements
		View.OnClickListener {
	/**
	 * Extra keys: EXTRA_BEAN holds the selected BillMenuBean, EXTRA_DATA the full menu list as a
	 * parcelable list, and EXTRA_ID the selected row index.
	 */
	public static final String EXTRA_BEAN = "bean";
	public static final String EXTRA_DATA = "data";
	public static final String EXTRA_ID = "id";
	private Animation slideDownAnim;
	private Animation slideUpAnim;
	private Animation fadeInAnim;
	private Animation fadeOutAnim;
	private Button rightButton;
	private Context mContext;
	private FragmentManager mFragmentManager;
	private MyBillListFragment listFragment;

	// ==================menu===================
	private FilterPopup filterPopup;
	/**
	 * -1 means no row is selected. The value stays -1 when the EXTRA_ID extra is missing, and
	 * showFilterPopup then preselects nothing.
	 */
	private int checkedIndex = -1;
	/**
	 * It is overwritten from the "type" extra in init().
	 */
	private int mType = MyBillActivity.TYPE_DEFAULT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.my_bill_layout);

		mFragmentManager = getSupportFragmentManager();

		initView();
		init();
	}

	private void initView() {
		// The right button is hidden and emptied, but it stays wired to onClick, which is the only
		// path in this class that opens the filter popup.
		rightButton = (Button) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.GONE);
		rightButton.setText("");
		rightButton.setOnClickListener(this);
	}

	private void init() {
		Intent intent = getIntent();
		mType = intent.getIntExtra("type",
				MyBillActivity.TYPE_DEFAULT);
		BillMenuBean menuBean = intent.getParcelableExtra(EXTRA_BEAN);
		ArrayList<BillMenuBean> menuList = intent.getParcelableArrayListExtra(EXTRA_DATA);
		checkedIndex = intent.getIntExtra(EXTRA_ID, checkedIndex);
		filterPopup = new FilterPopup(mContext, itemSelectListener,
				menuList);
		
		// Without a selected item, the fragment uses filter type 0 and the title keeps whatever
		// the layout sets.
		if (menuBean != null) {
			listFragment = new MyBillListFragment(mType,  menuBean.getType());
			setTitleText(menuBean.getTitle());
		} else {
			listFragment = new MyBillListFragment(mType, 0);
		}

		// The replace leaves the container holding only this list.
		mFragmentManager.beginTransaction()
				.replace(R.id.containerFragment, listFragment).commit();

		// Built as in MyBillActivity: 300 ms slide and fade animations with fillAfter.
		slideDownAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		slideDownAnim.setFillAfter(true);
		slideDownAnim.setDuration(300);

		slideUpAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1);
		slideUpAnim.setFillAfter(true);
		slideUpAnim.setDuration(300);

		fadeInAnim = new AlphaAnimation(0, 1);
		fadeInAnim.setFillAfter(true);
		fadeInAnim.setDuration(300);

		fadeOutAnim = new AlphaAnimation(1, 0);
		fadeOutAnim.setFillAfter(true);
		fadeOutAnim.setDuration(300);
	}

	/** 点击 menu项回调 */
	private FilterPopup.FilterListener itemSelectListener = new FilterPopup.FilterListener() {
		@Override
		public void onFilterSelected(int index, BillMenuBean menu) {
			// The index is stored first so that reopening the popup selects this row. A new
			// fragment then replaces the old one, and the title follows the pick.
			trackAlertClick(menu == null ? "" : menu.getTitle());
			checkedIndex = index;
			switchFragment(menu.getType());
			setTitleText(menu.getTitle());
		}
	};

	@Override
	protected void setBackText() {
		Button backButton = (Button) findViewById(R.id.btnBack);
		if (backButton != null)
			backButton.setText(getString(R.string.common_back));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.right_btn:
				showFilterPopup();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void setTitleText(String title) {
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		if (titleView != null)
			titleView.setTitle(title);
	}

	private void showFilterPopup() {
		trackClick(R.string.pd_click_ublp_bill_list_filter);
		// The click is tracked on every call, even when the popup is already showing and nothing
		// opens.
		if (!filterPopup.isShowing()) {
			filterPopup.showAsDropDown(findViewById(R.id.titleView));
			if (checkedIndex != -1)
				filterPopup.selectPosition(checkedIndex);
		}
	}

	/** 切换fragment显示 */
	private void switchFragment(int type) {
		// Each switch builds a fresh fragment instead of reusing listFragment, so listFragment
		// keeps referring to the first list placed in init.
		MyBillListFragment fragment = new MyBillListFragment(mType,  type);
		mFragmentManager.beginTransaction()
				.setCustomAnimations(R.anim.fade_in, R.anim.fade_out_delay300)
				.replace(R.id.containerFragment, fragment).commit();
	}

	@Override
	protected String getPointingPageNo() {
		return getString(R.string.pd_page_user_bill_list_page);
	}

	private void trackClick(int labelId) {
		// Every event uses the bill category, an empty action, the given label, this page's id and
		// the value 0.
		OnLineApplication.getPointingControl().trackEvent(
				getString(R.string.pd_category_bill), "",
				getString(labelId),
				getString(R.string.pd_page_user_bill_list_page), 0);
	}

	private void trackAlertClick(String title) {
		// A null or empty title, or any title outside these eight, sends no event.
		if (!TextUtils.isEmpty(title)) {
			if (title.equals("收入")) {
				trackClick(R.string.pd_click_ublp_bill_alert_income);
			} else if (title.equals("支出")) {
				trackClick(R.string.pd_click_ublp_bill_alert_pay);
			} else if (title.equals("充值")) {
				trackClick(R.string.pd_click_ublp_bill_alert_recharge);
			} else if (title.equals("提现")) {
				trackClick(R.string.pd_click_ublp_bill_alert_cash);
			} else if (title.equals("投资")) {
				trackClick(R.string.pd_click_ublp_bill_alert_invest);
			} else if (title.equals("还款")) {
				trackClick(R.string.pd_click_ublp_bill_alert_repayment);
			} else if (title.equals("投资回款")) {
				trackClick(R.string.pd_click_ublp_bill_alert_invest_payment);
			} else if (title.equals("投资奖励")) {
				trackClick(R.string.pd_click_ublp_bill_alert_invest_award);
			}
		}

	}
}
