/*
 * Shows a fixed row of four badge views from a layout, and setBizType reveals a subset of them
 * picked by an integer code.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.raldefen.onlinefinance.R;

public class BzpView extends LinearLayout {
    private View borrowView;
    private View investigateView;
    private View investmentView;
    private View guaranteeView;

    public BzpView(Context context) {
        this(context, null);
    }

    public BzpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BzpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View bizView = inflate(context, R.layout.biz_type_view, this);
        borrowView = bizView.findViewById(R.id.tvBorrow);
        investigateView = bizView.findViewById(R.id.tvInvestigate);
        investmentView = bizView.findViewById(R.id.tvInvestment);
        guaranteeView = bizView.findViewById(R.id.tvGuarantee);
    }

    /***
     * @param bizEnum eg: 1:调, 3:投, 4:保, 43:投，保
     */
    public void setBizType(int bizEnum) {
        // All four are reset before the switch, so each call replaces the previous state. For
        // example, setBizType(43) followed by setBizType(1) leaves only investigateView visible.
        borrowView.setVisibility(GONE);
        investigateView.setVisibility(GONE);
        investmentView.setVisibility(GONE);
        guaranteeView.setVisibility(GONE);
        // Two-digit codes show two views: 13 gives investigateView and investmentView, and 43
        // gives investmentView and guaranteeView. A value with no case, such as 0, leaves all four
        // hidden.
        switch (bizEnum) {
            case 3:
                investmentView.setVisibility(VISIBLE);
                break;
            case 13:
                investigateView.setVisibility(VISIBLE);
                investmentView.setVisibility(VISIBLE);
                break;
            case 4:
                guaranteeView.setVisibility(VISIBLE);
                break;
            case 43:
                investmentView.setVisibility(VISIBLE);
                guaranteeView.setVisibility(VISIBLE);
                break;
            case 1:
                investigateView.setVisibility(VISIBLE);
                break;
            case 2:
                borrowView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }
}
