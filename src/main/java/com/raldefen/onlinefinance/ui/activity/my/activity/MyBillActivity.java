/*
 * Shows the user's bills in one of several modes, chosen by the "type" intent extra, with a title
 * dropdown that switches between a time-ordered bill list and a per-project view. onCreate runs
 * initView, initData and init in that order: initData needs the title views that initView finds,
 * and init needs the mode, bill type and order id that initData reads. In some modes initData asks
 * BillController for bill types, and the reply reaches onHandBack, which builds the FilterPopup
 * menu. Choices in that menu are passed on through UIHelper.uiMyBillFilter, and both menu picks
 * and view switches are sent as tracking events.
 */
package com.raldefen.onlinefinance.ui.activity.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.bill.BillTypeBean;
import com.raldefen.onlinefinance.controller_cg.BillController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.activity.my.bean.BillMenuBean;
import com.raldefen.onlinefinance.ui.activity.my.fragment.BillProjectFragment;
import com.raldefen.onlinefinance.ui.activity.my.fragment.MyBillListFragment;
import com.raldefen.onlinefinance.ui.activity.my.pupup.BillTypePopup;
import com.raldefen.onlinefinance.ui.activity.my.pupup.FilterPopup;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的账单
 * 
 */
public class MyBillActivity extends BelvoRiaBaseActivity implements
		android.view.View.OnClickListener {
	/** 默认 */
	public static final int TYPE_DEFAULT = 1001;
	/** 担保账单 */
	public static final int TYPE_GUARANTEE = TYPE_DEFAULT + 1;
	/** 投资账单 */
	public static final int TYPE_INVEST = TYPE_GUARANTEE + 1;

	/** 只显示列表 */
	public static final int TYPE_LIST_ONLY = TYPE_INVEST + 1;

	/** 借款账单 */
	public static final int TYPE_LOAN = TYPE_LIST_ONLY + 1;
	/** 尽调账单 */
	public static final int TYPE_LIQUIDATION = TYPE_LOAN + 1;
	/** 投资订单账单 */
	public static final int TYPE_INVEST_ORDER = TYPE_LIQUIDATION + 1;

	/** 默认无账单项 */
	public static final int NO_BILL_TYPE = -112233;
	/** 跳转的账单项 */
	public static final String EXTRA_BILL_TYPE = "bill_type";
	/**
	 * Tapping this container opens the time/project popup. initData makes it unclickable in the
	 * liquidation, invest-order and list-only modes.
	 */
	private View titleContainer;
	/**
	 * init builds all four animations with a 300 ms duration and fillAfter, so a view they run on
	 * keeps its final position or alpha.
	 */
	private Animation slideDownAnim;
	private Animation slideUpAnim;
	private Animation fadeInAnim;
	private Animation fadeOutAnim;

	private Context mContext;
	private FragmentManager mFragmentManager;

	/**
	 * init creates the list fragment in every mode. It creates billProjectFragment only outside
	 * the list-only and invest-order modes, so that field stays null in those two modes.
	 */
	private MyBillListFragment billListFragment;
	private BillProjectFragment billProjectFragment;
	private BillController controller;

	private TextView titleText;
	private ImageView arrowImage;

	/**
	 * Display mode from the "type" extra, one of the TYPE_ constants (1001 to 1007, each one above
	 * the last). Any other value takes the default branch in initData and the two-fragment branch
	 * in init.
	 */
	private int mType;
	// ========================账单筛选=========================
	private FilterPopup billMenuPopup;
	/**
	 * Popup row last chosen in typeListener (1 is the project view, any other row the time list).
	 * showFilterPopup reselects this row each time the popup opens.
	 */
	private int selectedIndex = 0;

	/** 指定展示的账单项 */
	private int billType = NO_BILL_TYPE;
	/**
	 * Only handed to the list fragment in the invest-order mode.
	 */
	private String orderId;
	/** 投资账单类型选择 */
	private BillTypePopup billTypePopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.my_bill_layout);

		mFragmentManager = getSupportFragmentManager();

		initView();
		initData();
		init();
	}

	private void initView() {
		// typeListener is a field initializer, so it is already assigned when the popup is built
		// here.
		billTypePopup = new BillTypePopup(mContext, typeListener);
		titleContainer = findViewById(R.id.titleContainer);
		titleText = (TextView) findViewById(R.id.txtTitle);
		arrowImage = (ImageView) findViewById(R.id.imageView);

		arrowImage.setVisibility(View.VISIBLE);

		titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.icon_bill_time, 0);
		titleText.setCompoundDrawablePadding(Tools.dip2px(5));

		arrowImage.setImageResource(R.drawable.arrow_down_white);
		// 调整
		ViewGroup.MarginLayoutParams params;
		// Reuses the existing layout params when they already carry margins, and otherwise copies
		// them into MarginLayoutParams. Either way the margins are zeroed and replaced by a 10 dp
		// left padding.
		if (arrowImage.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			params = (ViewGroup.MarginLayoutParams) arrowImage.getLayoutParams();
		} else {
			params = new ViewGroup.MarginLayoutParams(arrowImage.getLayoutParams());
		}
		params.setMargins(0, 0, 0, 0);
		arrowImage.setLayoutParams(params);
		arrowImage.setPadding(Tools.dip2px(10), 0, 0, 0);

		// setOnClickListener also makes the container clickable. That is why initData, which runs
		// afterwards, can still switch clicking off per mode.
		titleContainer.setOnClickListener(this);
	}

	private void initData() {
		controller = new BillController(mediatorName);
		// billType falls back to NO_BILL_TYPE, and orderId to null, when the caller sent neither
		// extra.
		mType = getIntent().getIntExtra("type", TYPE_DEFAULT);
		billType = getIntent().getIntExtra(EXTRA_BILL_TYPE, NO_BILL_TYPE);
		orderId = getIntent().getStringExtra("orderId");
		// Only the default, guarantee, invest and list-only modes request bill types. The loan,
		// liquidation and invest-order modes skip the request, so this activity builds no filter
		// menu for them.
		switch (mType) {
			case TYPE_LOAN:
				titleText.setText("借款账单");
				break;
			case TYPE_LIQUIDATION:
				titleText.setText("尽调账单");
				// Liquidation mode hides the arrow and the time icon and blocks the title click,
				// yet init still gives it both fragments.
				titleContainer.setClickable(false);
				titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				arrowImage.setVisibility(View.GONE);
				break;
			case TYPE_GUARANTEE:
				titleText.setText("担保账单");
				loadBills();
				break;
			case TYPE_INVEST:
				titleText.setText("投资账单");
				loadBills();
				break;
			case TYPE_INVEST_ORDER:
				titleText.setText("投资账单");
				titleContainer.setClickable(false);
				titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				arrowImage.setVisibility(View.GONE);
				break;
			case TYPE_LIST_ONLY:
				// 只显示列表不显示项目按钮
				titleContainer.setClickable(false);
				titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				arrowImage.setVisibility(View.GONE);
				loadBills();
				break;
			case TYPE_DEFAULT:
			default:
				loadBills();
				break;
		}
	}

	private void init() {
		// List-only and invest-order modes get only the list fragment. The title click is disabled
		// in both, so typeListener, which also uses billProjectFragment, cannot be reached from
		// the title in these modes.
		if (mType == TYPE_LIST_ONLY) {
			billListFragment = new MyBillListFragment(mType, billType);
			mFragmentManager.beginTransaction()
					.replace(R.id.containerFragment, billListFragment).commit();
			mFragmentManager.beginTransaction().show(billListFragment).commit();
		} else if (mType == TYPE_INVEST_ORDER) {
			billListFragment = new MyBillListFragment(mType, billType, orderId);
			mFragmentManager.beginTransaction()
					.replace(R.id.containerFragment, billListFragment).commit();
			mFragmentManager.beginTransaction().show(billListFragment).commit();
		} else {
			billListFragment = new MyBillListFragment(mType, billType);
			billProjectFragment = new BillProjectFragment(mType);

			// The replace clears the container first, then the project fragment is added on top.
			// The second transaction hides it, so both fragments stay attached and the list shows
			// first.
			mFragmentManager.beginTransaction()
					.replace(R.id.containerFragment, billListFragment)
					.add(R.id.containerFragment, billProjectFragment).commit();
			mFragmentManager.beginTransaction().show(billListFragment)
					.hide(billProjectFragment).commit();
		}

		// Slides in from one view-height above down to its own place; slideUpAnim runs the reverse
		// movement.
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

	/**
	 * Without a network the request is skipped with a toast. loadBills is only called from
	 * initData, so the menu request is not retried.
	 */
	private void loadBills() {
		if (Tools.isNetWorkAvailable())
			controller.loadBillTypes(mType);
		else
			ToastUtil.showToast(R.string.common_network_is_not_avaliable);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHandBack(Object responses, int requestType) {
		// The progress indicator is dismissed for every reply before the request type is checked.
		dismissProgress();
		switch (requestType) {
			// 账单类型
			case BillController.billTypesCode: {
				ResponseInfo response = responses == null ? null
						: (ResponseInfo) responses;
				// A null reply or null data shows a failure toast and leaves billMenuPopup as it
				// was.
				if (response == null || response.getData() == null) {
					ToastUtil.showToast("请求失败");
					return;
				}
				// The data is cast unchecked, on the assumption that the bill-types reply holds a
				// list of BillTypeBean.
				List<BillTypeBean> billTypes = (List<BillTypeBean>) response
						.getData();
				showData(billTypes);
			}
				break;
		}
	}

	@Override
	public void onException(int exceptionCode, int statusCode,
			String errorMessage, String statusMessage, String requestType) {
		super.onException(exceptionCode, statusCode, errorMessage,
				statusMessage, requestType);

	}

	private void showData(List<BillTypeBean> billTypes) {
		// A null or empty list returns early, so any menu built earlier is kept.
		if (billTypes == null || billTypes.isEmpty())
			return;
		// Each server type becomes one menu row, in the same order, with desc as the title and
		// indexSort as the filter type. For example, a type with indexSort 3 gives a row whose
		// getType() is 3.
		ArrayList<BillMenuBean> list = new ArrayList<BillMenuBean>();
		for (int i = 0; i < billTypes.size(); i++) {
			BillTypeBean type = billTypes.get(i);
			BillMenuBean menuBean = new BillMenuBean();
			menuBean.setTitle(type.desc);
			menuBean.setType(type.indexSort);
			list.add(menuBean);
		}
		// Each successful reply builds a new popup that replaces any earlier one.
		billMenuPopup = new FilterPopup(mContext, menuItemListener, list);
	}

	/** 账单筛选菜单的选择回调 */
	private FilterPopup.FilterListener menuItemListener = new FilterPopup.FilterListener() {
		@Override
		public void onFilterSelected(int index, BillMenuBean menu) {
			// Tracking comes first. UIHelper then gets the chosen menu item, the mode, the row
			// index and the popup's whole list. billMenuPopup is the popup that calls this
			// listener, so it is already set by the time this runs.
			trackAlertClick(menu == null ? "" : menu.getTitle());
			UIHelper.uiMyBillFilter(mContext, menu, mType, index,
					billMenuPopup.getList());
		}
	};

	/** 按时间/按项目切换账单视图 */
	private BillTypePopup.DisplayListener typeListener = new BillTypePopup.DisplayListener() {

		@Override
		public void onItemSelected(int position, String content) {
			// The position is stored before the branch so the popup reopens on this row. The arrow
			// is turned back to point down.
			selectedIndex = position;
			arrowImage.setImageResource(R.drawable.arrow_down_white);
			// Position 1 shows the project fragment and the project icon; every other position
			// returns to the time list and the time icon. Both paths use the same fade animations.
			if (position == 1) {
				trackClick(R.string.pd_click_ublp_date_bill_button);
				titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_bill_project, 0);
				mFragmentManager
						.beginTransaction()
						.setCustomAnimations(R.anim.fade_in,
								R.anim.fade_out_delay300)
						.show(billProjectFragment).hide(billListFragment)
						.commit();
			} else {
				trackClick(R.string.pd_click_ublp_project_bill_button);
				titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_bill_time, 0);
				mFragmentManager
						.beginTransaction()
						.setCustomAnimations(R.anim.fade_in,
								R.anim.fade_out_delay300)
						.show(billListFragment).hide(billProjectFragment)
						.commit();
			}
		}

		@Override
		public void dismiss() {
			// Closing the popup without a choice also restores the downward arrow that
			// showFilterPopup turned up.
			arrowImage.setImageResource(R.drawable.arrow_down_white);
		}
	};

	@Override
	public void onClick(View view) {
		// Only the title container is routed here; clicks from other ids are ignored.
		switch (view.getId()) {
			case R.id.titleContainer:
				showFilterPopup();
				break;
		}
	}

	@Override
	protected void setBackText() {
		// The back button, when the layout has one, gets the shared back label.
		Button backButton = (Button) findViewById(R.id.btnBack);
		if (backButton != null)
			backButton.setText(getString(R.string.common_back));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void showFilterPopup() {
		// A tap while the popup is open does nothing. Otherwise the popup drops below the title
		// view with the stored row selected, and the arrow flips up.
		if (!billTypePopup.isShowing()) {
			billTypePopup.showAsDropDown(findViewById(R.id.titleView));
			billTypePopup.selectPosition(selectedIndex);
			arrowImage.setImageResource(R.drawable.arrow_up_white);
		}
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
