/*
 * Emoji panel that spreads every ExpressionUtil.Expression value across a ViewPager of PieView
 * pages, with a DotView that follows the current page. Each page reports picks and deletions back
 * to this view as its ExpressionListener, and this view edits the EditText supplied through setEt.
 * A picked expression is turned into a span and inserted at the cursor, and a delete sends a
 * backspace key. The panel starts hidden, and hiding it returns the pager to the first page.
 */
package com.raldefen.onlinefinance.im.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.controller.listener.ExpressionListener;
import com.raldefen.onlinefinance.im.ui.adapter.ExpressAdapter;
import com.raldefen.onlinefinance.new_im.util.ExpressionUtil;
import com.raldefen.onlinefinance.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class ExpressView extends RelativeLayout implements ViewPager.OnPageChangeListener,ExpressionListener {

	private DotView dotView;
	private ViewPager viewPager;
	private EditText et;
	private ExpressionUtil  expressionUtil;
	private float itemSize = 0;
	private boolean customSizeEnabled = false;//是否开启自定义模式    用于扩展更改表情大小

	public ExpressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()){
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.myExpression);
			// Attribute 0 of the styleable turns on a custom item size; only then is attribute 1
			// read, with Tools.dip2px(10.0f) as its default.
			customSizeEnabled = a.getBoolean(0, false);
			// 距离图片的大小
			if(customSizeEnabled){
				itemSize = a.getDimension(1,Tools.dip2px(10.0f));
			}
			a.recycle();
			View inflate = LayoutInflater.from(context).inflate(R.layout.ui_express_layout, null);
			addView(inflate,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			setBackgroundColor(Color.WHITE);
			dotView = (DotView) inflate.findViewById(R.id.dotView);
			viewPager = (ViewPager) inflate.findViewById(R.id.viewPager);
			viewPager.setOnPageChangeListener(this);
			setAdapter(context);
			//默认隐藏
			setVisibility(View.GONE);
		}

	}

	public ExpressView(Context context) {
		this(context, null);
	}

	/**
	 * 设置表情
	 */
	public void setAdapter(Context context) {
		int allResItemCount = ExpressionUtil.Expression.values().length;
		// 第一步分析，viewpager有多少项，就代表多少页表情，每页能显示多少个表情。得出有多少页面

		int pageSize = allResItemCount / 27;
		// Each page holds 27 expressions, rounded up: 60 expressions give 60 / 27 = 2 full pages
		// plus a remainder of 6, so 3 pages.
		if (allResItemCount % 27 != 0) {
			pageSize = pageSize + 1;
		}
		// 第二步分析，每页表情应该有多少个。
		List<PieView> pageViews = new ArrayList<PieView>();
		for (int pageIndex = 0; pageIndex < pageSize; pageIndex++) {
			// itemSize is truncated to an int for each page.
			PieView pv = new PieView(context,customSizeEnabled,new Float(itemSize).intValue());
			pv.setIndex(pageIndex);
			pv.setmListener(this);
			pageViews.add(pv);
		}

		ExpressAdapter adapter = new ExpressAdapter(pageViews);
		viewPager.setAdapter(adapter);
		//设置对应的view
		dotView.setCountNums(adapter.getCount());
		//设置显示的位置
		viewPager.setCurrentItem(0);
		// Page 0 and dot 0 start in step, and later page changes reach the dots through
		// onPageSelected. The offscreen limit below equals the page count, so every page stays
		// created.
		dotView.setIndex(0);
		//设置预加载数量
		viewPager.setOffscreenPageLimit(adapter.getCount());
	}

	public EditText getEt() {
		return et;
	}

	public void setEt(EditText et) {
		this.et = et;
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		if(dotView!=null){
			dotView.setIndex(position);
		}

	}

	@Override
	public void onExpressionSelected(ExpressionUtil.Expression expr) {
		// Picks are ignored until setEt supplies an EditText. The ExpressionUtil is created on
		// first use and reused after that.
		if (et != null) {
			if(expressionUtil==null){
				expressionUtil =new ExpressionUtil(getContext());
			}
			SpannableString ss = expressionUtil.stringToSpan(expr,et);
			if (ss != null) {
				int index = et.getSelectionStart();
				Editable editable = et.getEditableText();
				// A cursor that is absent, before the start or at the very end falls to append.
				// Otherwise the span goes in at the cursor, e.g. cursor 2 in "abcd" puts it
				// between b and c.
				if (index < 0 || index >= editable.length()) {
					editable.append(ss);
				} else {
					editable.insert(index, ss);
				}
			}
		}
	}

	@Override
	public void onExpressionDeleted() {
		// Only an ACTION_DOWN backspace is sent, and only when something sits before the cursor,
		// so the EditText's own key handling removes the preceding character or span.
		if (et != null&&et.getSelectionStart()>0) {
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
			et.dispatchKeyEvent(event);
		}
		
	}

	@Override
	public void setVisibility(int visibility) {
		// viewPager stays null in edit mode, where nothing is inflated.
		if(visibility==View.GONE&&viewPager!=null){
			viewPager.setCurrentItem(0);
		}
		super.setVisibility(visibility);
	}
}
