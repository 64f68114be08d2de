/*
 * Lists industry names and shows a check icon only on the row at selectedPosition, hiding it on
 * every other row. The selection lives only in this adapter: setSelectedPosition stores it and
 * getView reads it while binding each row.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

import java.util.ArrayList;

/**
 * 行业选择列表适配器
 */
public class IndustryAdapter extends BaseAdapter {
    private ArrayList<String> industries;
    private Context context;
    /**
     * -1 means nothing is selected; it matches no row, so every check icon is hidden.
     */
    private int selectedPosition = -1;

    public IndustryAdapter(Context context, ArrayList<String> industries) {
        this.context = context;
        this.industries = industries;
    }

    @Override
    public int getCount() {
        return industries.size();
    }

    @Override
    public String getItem(int position) {
        return industries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        IndustryHolder industryHolder;
        if (convertView == null) {
            industryHolder = new IndustryHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.my_select_industry_item, parent, false);
            industryHolder.nameText = (TextView) convertView.findViewById(R.id.itemText);
            industryHolder.chooseIcon = (TextView) convertView.findViewById(R.id.ivChoose);
            convertView.setTag(industryHolder);
        } else {
            industryHolder = (IndustryHolder) convertView.getTag();
        }

        industryHolder.nameText.setText(getItem(position));
        // Both branches set visibility because a recycled row may still show the icon from the
        // position it held before.
        if (position == selectedPosition) {
            industryHolder.chooseIcon.setVisibility(View.VISIBLE);
        } else {
            industryHolder.chooseIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Stores the position only; the rows show the new mark once the list calls getView again, such
     * as after notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    class IndustryHolder {
        public TextView nameText;
        public TextView chooseIcon;
    }
}
