/*
 * Renders one dropdown option as a TextView that shows the string value of its item, with the
 * background and text colour chosen by the id given to ViewItem.
 */
package com.raldefen.onlinefinance.view;

import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.belvoria.dialog.view.ViewItem;

/**
 * 下拉选择项 列表项
 */

public class OptionItemView extends ViewItem {

    public OptionItemView(final int id, final int index, final Object data) {
        super(id, index, data);
    }

    @Override
    public void initView(final View view, final Object item) {
        ((TextView) view).setText(String.valueOf(item));
        // id -2 keeps the view's existing background; every other id gets the selector background.
        if (id != -2) {
            view.setBackgroundResource(R.drawable.bg_no_stroke_selector);
        }
        // id -1 gets color_000000 text; every other id gets color_1FBA66.
        if (id == -1) {
            ((TextView) view).setTextColor(OnLineApplication.getContext().getResources().getColor(R.color.color_000000));
        } else {
            ((TextView) view).setTextColor(OnLineApplication.getContext().getResources().getColor(R.color.color_1FBA66));
        }
    }

    public void setTextStyle(final int color, final int textSize) {
        // Does nothing when getView() is not a TextView, including when it returns null.
        if (getView() instanceof TextView) {
            TextView tv = (TextView) getView();
            tv.setTextColor(color);
            tv.setTextSize(textSize);
        }
    }
}
