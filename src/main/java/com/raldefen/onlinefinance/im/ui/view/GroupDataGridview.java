/*
 * GridView that measures tall enough to show all its rows and never consumes touch events, which
 * leaves scrolling and touches to its parent. On API levels above 10 it animates layout changes
 * with a default LayoutTransition.
 */
package com.raldefen.onlinefinance.im.ui.view;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class GroupDataGridview extends GridView {
	
	public GroupDataGridview(Context context) {
		super(context);
		setupLayoutTransition();
	}

	public GroupDataGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupLayoutTransition();
	}

	public GroupDataGridview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupLayoutTransition();
	}

	@SuppressLint("NewApi")
	protected void setupLayoutTransition(){
		if(Build.VERSION.SDK_INT > 10){
			LayoutTransition transition = new LayoutTransition();
			setLayoutTransition(transition);
		}
		
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 展开全部内容，不滚动
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
		// MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, so this AT_MOST height lets
		// every row be laid out instead of scrolling.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
