/*
 * Supplies the rows of a popup list of bill options, each showing a title with a leading icon and
 * an arrow that appears only on the selected row. The caller picks one of two row layouts at
 * construction, fills the rows with setData and moves the highlight with setSelectedPosition. Both
 * calls trigger a redraw, so getView checks again which row gets the arrow.
 */
package com.raldefen.onlinefinance.ui.activity.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.ui.activity.my.bean.BillPopup;

import java.util.List;

public class BillPopupAdapter extends BaseAdapter {
    /**
     * Starts at 0, so the first row shows the arrow until setSelectedPosition is called; the
     * position is not checked against the list size.
     */
    private int mSelectedPosition = 0;
    private List<BillPopup> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private int mStyle = STYLE_DEFAULT;

    public final static int STYLE_DEFAULT = 0;
    /**
     * Selects adapter_bill_popup2 in getView; any other style value falls back to the default
     * layout.
     */
    public final static int STYLE_SECONDARY = STYLE_DEFAULT + 1;// 样式二

    public BillPopupAdapter(Context context, int style) {
        this.mContext = context;
        this.mStyle = style;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<BillPopup> list) {
        // A null or empty list is ignored, so the previous items stay on screen instead of being
        // cleared.
        if (list != null && !list.isEmpty()) {
            this.mList = list;
            notifyDataSetChanged();
        }
    }

    public void setSelectedPosition(int position) {
        this.mSelectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mList == null || mList.isEmpty()) {
            return 0;
        } else {
            return mList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return getPopup(position);
    }

    public BillPopup getPopup(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The style is fixed per adapter, so a recycled row already has the layout this adapter
        // would inflate.
        if (convertView == null) {
            holder = new ViewHolder();
            if (mStyle == STYLE_SECONDARY) {
                convertView = mInflater.inflate(R.layout.adapter_bill_popup2, parent, false);
            } else {
                convertView = mInflater.inflate(R.layout.adapter_bill_popup, parent, false);
            }
            holder.titleView = (TextView) convertView.findViewById(R.id.a_title);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.a_arrow);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set on every bind because a recycled row may have been the selected one
        // before.
        if (mSelectedPosition == position) {
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowView.setVisibility(View.GONE);
        }
        BillPopup popup = getPopup(position);
        if (popup != null) {
            holder.titleView.setText(popup.getTitle());
            // Puts the icon resource to the left of the title; the zeros leave the other three
            // sides without a drawable.
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(popup.getIconRes(), 0, 0, 0);

        }
        return convertView;
    }

    private class ViewHolder {
        TextView titleView;
        ImageView arrowView;
    }
}
