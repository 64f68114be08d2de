/*
 * Shows each MyLoanTitleInfo as one text item, choosing the selected or plain background from the
 * item's isSelected flag. It fills in the hooks of BaseDataAdapter: getLayoutId gives the row
 * layout, createHolderObject makes a TitleHolder, initHolder finds its text view in a row, and
 * bindData casts the item and holder and hands them to fillTitle.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.MyLoanTitleInfo;

import java.util.List;

public class MyLoanTitleAdapter extends BaseDataAdapter {
    public MyLoanTitleAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_simple_text;
    }

    @Override
    protected Object createHolderObject() {
        return createHolder();
    }

    protected TitleHolder createHolder() {
        return new TitleHolder();
    }

    @Override
    protected void initHolder(Object holder, View view) {
        findViews((TitleHolder) holder, view);
    }

    protected void fillTitle(MyLoanTitleInfo title, TitleHolder holder) {
        holder.infoText.setText(title.getName());
        // Either branch sets the background, so a view never keeps the selection look from an
        // earlier item.
        if (title.isSelected()) {
            holder.infoText.setBackgroundResource(R.drawable.marry_item_bg_selected);
        } else {
            holder.infoText.setBackgroundResource(R.drawable.marry_item_bg);
        }
    }

    @Override
    protected void bindData(Object data, Object holder) {
        fillTitle((MyLoanTitleInfo) data, (TitleHolder) holder);
    }

    protected void findViews(TitleHolder holder, View contentView) {
        holder.infoText = (TextView) contentView.findViewById(R.id.tv_info);
    }

    public class TitleHolder {
        private TextView infoText;
    }
}
