/*
 * Inflates the ui_search layout to fill a LinearLayout and lets callers set the hint text on its
 * tv_hint label.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

public class SearchView extends LinearLayout {

    private View contentView;

    public SearchView(Context context) {
        super(context);
        initView();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Inflated with no parent, so the MATCH_PARENT params passed to addView are what size it.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.ui_search, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(contentView, layoutParams);
    }

    public void setHintText(String hint){
        ((TextView)contentView.findViewById(R.id.tv_hint)).setText(hint);
    }

}
