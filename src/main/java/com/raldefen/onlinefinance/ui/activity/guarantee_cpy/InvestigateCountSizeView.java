/*
 * Shows one statistics card: a title, a caption with a large count beside a ProgressRing, a list
 * of colored item rows with their counts, and a summary row with a grand number and a percentage.
 * bindStatistics is the entry point. It stores the bean, fills the texts from its getters
 * according to its type, prepares the bean's item list, and then hands that list to both the list
 * adapter and the ring. The item beans are shared, so the ring writes angles into the same objects
 * the list shows.
 */
package com.raldefen.onlinefinance.ui.activity.guarantee_cpy;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.adapter.BaseAdapterHelper;
import com.raldefen.onlinefinance.base.adapter.QuickAdapter;
import com.raldefen.onlinefinance.bean.guarantee_cpy.InvestigateStatisticsBean;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.view.ScrollViewListView;

import java.util.ArrayList;
import java.util.List;

public class InvestigateCountSizeView extends LinearLayout {

	private TextView tvInvestigateTitle;
	private LinearLayout ll_container;
	private TextView tvGrandle;
	private TextView tvGrandleCount;

	/**
	 * Row adapter for lvInvestigate. It is built over investigateItems, and bindStatistics later
	 * swaps its contents with replaceAll.
	 */
	private QuickAdapter<InvestigateStatisticsBean.InvestigateItemBean> investigateItemAdapter;

	private List<InvestigateStatisticsBean.InvestigateItemBean> investigateItems;
	private ProgressRing progressRing;
	private ScrollViewListView lvInvestigate;
	private TextView tvInvestigateSuccess;
	private TextView tvInvestigatePercent;
	private TextView tvTips;
	private TextView tvValue;
	private TextView tvUnit;
	private TextView tvPercentUnit;
	private ImageView iv_alert_info;
	private InvestigateStatisticsBean investigateStatisticsBean;

	public InvestigateStatisticsBean getInvestigateStatisticsBean() {
		return investigateStatisticsBean;
	}

	/**
	 * Only stores the bean and touches no view; bindStatistics is what displays it.
	 */
	public void setInvestigateStatisticsBean(InvestigateStatisticsBean investigateStatisticsBean) {
		this.investigateStatisticsBean = investigateStatisticsBean;
	}

	public InvestigateCountSizeView(Context context) {
		this(context, null);
	}

	public InvestigateCountSizeView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	/**
	 * Every constructor ends here. The layout is inflated into this LinearLayout first so that
	 * initViews can find its child views.
	 */
	public InvestigateCountSizeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.include_investigate_count, this);
		initViews();
	}

	private void initViews() {
		tvInvestigateTitle = (TextView) findViewById(R.id.tvInvestigateTitle);
		tvGrandle = (TextView) findViewById(R.id.tvGrandle);
		tvGrandleCount = (TextView) findViewById(R.id.tvGrandleCount);
		ll_container = (LinearLayout) findViewById(R.id.llContent);
		tvInvestigateSuccess = (TextView) findViewById(R.id.tvInvestigateSuccess);
		tvInvestigatePercent = (TextView) findViewById(R.id.tvInvestigatePercent);
		progressRing = (ProgressRing) findViewById(R.id.progressRing);
		lvInvestigate = (ScrollViewListView) findViewById(R.id.listView);
		tvTips = (TextView) findViewById(R.id.tvTips);
		tvValue = (TextView) findViewById(R.id.tvValue);
		tvUnit = (TextView) findViewById(R.id.tvUnit);
		tvPercentUnit = (TextView) findViewById(R.id.tvPercentUnit);
		iv_alert_info = (ImageView) findViewById(R.id.iv_alert_info);
		investigateItems = new ArrayList<>();
		investigateItemAdapter = new QuickAdapter<InvestigateStatisticsBean.InvestigateItemBean>(getContext(), R.layout.include_investigate_countsize_right, investigateItems) {
			@Override
			protected void convert(BaseAdapterHelper helper, InvestigateStatisticsBean.InvestigateItemBean item) {
				bindItem(helper, item);
			}

			// Each row shows a colored swatch, the description, and the value with a count suffix.
			// A row with an empty description is hidden, so the grey filler item added by
			// bindStatistics stays out of the list but still appears in the ring.
			protected void bindItem(BaseAdapterHelper helper, InvestigateStatisticsBean.InvestigateItemBean item) {
				// The row is made visible first because a recycled row view may still be GONE from
				// an earlier item.
				helper.setVisibility(R.id.container, View.VISIBLE);
				helper.setBackgroundColor(R.id.item, item.getColor());
				helper.setText(R.id.tvItem, item.getDescription());
				helper.setText(R.id.tvItemCount, item.getValue() + "笔");
				if (TextUtils.isEmpty(item.getDescription())) {
					helper.setVisibility(R.id.container, GONE);
				}
			}
		};
		lvInvestigate.setAdapter(investigateItemAdapter);
	}

	/**
	 * A null bean is only stored, and every view keeps its current content.
	 */
	public void bindStatistics(InvestigateStatisticsBean investigateStatistics) {
		this.investigateStatisticsBean = investigateStatistics;
		if (investigateStatisticsBean != null) {
			// The summary container starts visible and is hidden again below if either the grand
			// text or the investigate text is empty.
			ll_container.setVisibility(VISIBLE);
			// The type picks the title and the caption under the ring, with the circle value
			// formatted as a count. Type 2 hides the title but keeps its space. Any type other
			// than 1 to 4 leaves the title, caption and value untouched.
			switch (investigateStatistics.getType()) {
				case 1:
					tvInvestigateTitle.setText("数量");
					tvInvestigateTitle.setVisibility(View.VISIBLE);
					setTipsAndValue("总抢单", investigateStatistics.getCircleData() + "笔");
					break;
				case 2:
					tvInvestigateTitle.setVisibility(INVISIBLE);
					setTipsAndValue("进入众保", investigateStatistics.getCircleData() + "笔");
					break;
				case 3:
					tvInvestigateTitle.setText("质量");
					tvInvestigateTitle.setVisibility(View.VISIBLE);
					setTipsAndValue("融资成功", investigateStatistics.getCircleData() + "笔");
					break;
				case 4:
					tvInvestigateTitle.setText("信誉");
					tvInvestigateTitle.setVisibility(View.VISIBLE);
					setTipsAndValue("当前逾期中", investigateStatistics.getCircleData() + "笔");
					break;
			}

			// Runs after the switch, so a non-empty custom tip replaces the caption chosen by
			// type.
			if (!StringUtil.isEmpty(investigateStatistics.getCircleTipsText())) {
				tvTips.setText(investigateStatistics.getCircleTipsText());
			}
			// -1 means no custom color, so the grand number keeps its current color.
			if (investigateStatistics.getGrandleNumberTextColor() != -1) {
				tvGrandleCount.setTextColor(investigateStatistics.getGrandleNumberTextColor());
			}
			tvPercentUnit.setTextColor(investigateStatistics.getTvPercentUnitTextColor());
			tvPercentUnit.setText(investigateStatistics.getTvPercentUnit());
			tvUnit.setText(investigateStatistics.getTvUnit());

			if (!TextUtils.isEmpty(investigateStatistics.getGrandleText())) {
				tvGrandle.setText(investigateStatistics.getGrandleText());
			} else {
				ll_container.setVisibility(GONE);
			}
			if (!TextUtils.isEmpty(investigateStatistics.getInvestigateText())) {
				tvInvestigateSuccess.setText(investigateStatistics.getInvestigateText());
			} else {
				ll_container.setVisibility(GONE);
			}
			tvGrandleCount.setText(investigateStatistics.getGrandleNumber() + "");
			tvInvestigatePercent.setText(investigateStatistics.getGrandlePercent());

			// This local shadows the field of the same name. It is the bean's own list, so the
			// additions below change the bean.
			List<InvestigateStatisticsBean.InvestigateItemBean> investigateItems = investigateStatistics.getInvestigateItemBeans();
			// Any item with a positive value turns off the bean's isShow flag, so no grey filler
			// is added. If every value is zero, the flag keeps whatever the bean already held.
			if (investigateItems != null && investigateItems.size() > 0) {
				for (InvestigateStatisticsBean.InvestigateItemBean itemBean : investigateItems) {
					if (itemBean.getValue() > 0) {
						investigateStatistics.setIsShow(false);
						break;
					}
				}
			} else {
				// A missing or empty list is replaced by a new list stored back on the bean, so
				// updateProgressRing can read it afterwards.
				investigateItems = new ArrayList<>();
				investigateStatistics.setInvestigateItemBeans(investigateItems);
			}
			// The filler has an empty description, so its list row is hidden, and a positive
			// value, so the ring has a non-zero total. While isShow is set, updateProgressRing
			// draws only this last item, which makes one full grey circle.
			if (investigateStatistics.isShow()) {
				InvestigateStatisticsBean.InvestigateItemBean itemBean = new InvestigateStatisticsBean.InvestigateItemBean();
				itemBean.setColor(Color.parseColor("#ABABAB"));
				itemBean.setValue(186);
				itemBean.setDescription("");
				investigateItems.add(itemBean);
			}
			// An empty list skips replaceAll, so the adapter keeps the rows it showed before.
			if (investigateItems != null && investigateItems.size() > 0) {
				investigateItemAdapter.replaceAll(investigateItems);
			}
			updateProgressRing(investigateStatistics);
		}
	}

	/**
	 * Passes the ring either the filler alone (the list's last element, appended just before) or
	 * the whole item list. Both hold the bean's own item objects, which ProgressRing.setData then
	 * mutates.
	 */
	private void updateProgressRing(InvestigateStatisticsBean investigateStatistics) {
		if (investigateStatistics != null) {
			List<InvestigateStatisticsBean.InvestigateItemBean> datas = new ArrayList<InvestigateStatisticsBean.InvestigateItemBean>();
			if (investigateStatistics.isShow()) {
				datas.add(investigateStatistics.getInvestigateItemBeans().get(investigateStatistics.getInvestigateItemBeans().size() - 1));
			} else {
				datas = investigateStatistics.getInvestigateItemBeans();
			}
			progressRing.setData(datas);
		}
	}

	/**
	 * An empty argument leaves the matching view unchanged.
	 */
	private void setTipsAndValue(String tips, String number) {
		if (!TextUtils.isEmpty(tips)) {
			tvTips.setText(tips);
		}
		if (!TextUtils.isEmpty(number)) {
			// The base size is 12sp, and the span enlarges every character except the last by 2.5
			// times. For a value of 35 plus its one-character suffix, the digits render at 30sp
			// and the suffix stays at 12sp.
			SpannableString spannableString = new SpannableString(number);
			tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			spannableString.setSpan(new RelativeSizeSpan(2.5f), 0, spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvValue.setText(spannableString);
		}
	}

	/**
	 * INVISIBLE keeps the title's space in the layout, unlike GONE.
	 */
	public void setVisibileTitle(boolean visibile) {
		if (visibile) {
			tvInvestigateTitle.setVisibility(View.VISIBLE);
		} else {
			tvInvestigateTitle.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * bindStatistics sets this visibility itself, so this call only holds if it comes after
	 * binding.
	 */
	public void setIlContentVisible(boolean visible) {
		if (visible) {
			ll_container.setVisibility(View.VISIBLE);
		} else {
			ll_container.setVisibility(View.GONE);
		}
	}

	/**
	 * The info icon appears only once a listener is supplied.
	 */
	public void setAlertListener(View.OnClickListener alertListener) {
		iv_alert_info.setVisibility(View.VISIBLE);
		iv_alert_info.setOnClickListener(alertListener);
	}


}
