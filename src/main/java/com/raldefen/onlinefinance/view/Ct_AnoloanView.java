/*
 * Inflates a fixed layout into this RelativeLayout and binds its title, amount, rate, deadline and
 * deadline-unit text views. Each of the three constructors runs initView after the superclass
 * constructor, so the children exist whether the view is built in code or from XML.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

public class Ct_AnoloanView extends RelativeLayout {
	private TextView mTitleTv;
	private TextView amountTv;
	private TextView loanRateTv;
	private TextView deadlineTv;
	private TextView deadlineUnitTv;

	public Ct_AnoloanView(Context context) {
		super(context);
		initView();
	}

	public Ct_AnoloanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public Ct_AnoloanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// Passing this as root attaches the inflated children directly to this view.
		View view = inflate(getContext(), R.layout.ui_chatitem_anoloan, this);
		mTitleTv = (TextView) view.findViewById(R.id.titleTv);
		amountTv = (TextView) view.findViewById(R.id.tvAmount);
		loanRateTv = (TextView) view.findViewById(R.id.tvLoanRate);
		deadlineTv = (TextView) view.findViewById(R.id.tvDeadline);
		deadlineUnitTv = (TextView) view.findViewById(R.id.tvDeadlineUnit);
	}
}
