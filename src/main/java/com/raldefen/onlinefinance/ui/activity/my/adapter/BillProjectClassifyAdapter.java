/*
 * Binds the category totals of one bill project into a grid, each cell showing a description and a
 * signed amount. BillProjectAdapter creates one per row bind and passes the list built from the
 * project's amount details.
 */
package com.raldefen.onlinefinance.ui.activity.my.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.bill.BillProject;

import java.util.List;

public class BillProjectClassifyAdapter extends BaseAdapter {
    private List<BillProject.ItemProject> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    public BillProjectClassifyAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list without a null check; null or empty gives zero cells.
     */
    public void refreshData(List<BillProject.ItemProject> list) {
        this.mList = list;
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
        return getProjectItem(position);
    }

    public BillProject.ItemProject getProjectItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final BillProject.ItemProject itemProject;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_bill_project_classify, parent, false);
            holder.descView = (TextView) convertView.findViewById(R.id.desc);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        itemProject = getProjectItem(position);
        holder.descView.setText(itemProject.codeDesc);

        // The amount is shown only when the description is non-empty; otherwise it is cleared so a
        // recycled cell does not keep an old value.
        if (!TextUtils.isEmpty(itemProject.codeDesc)) {
            // Positive amounts get a "+" and one color. Zero and negative amounts share the other
            // color and are printed by plain string concatenation with no number formatting.
            if (itemProject.amount > 0) {
                holder.titleView.setText("+" + itemProject.amount);
                holder.titleView.setTextColor(Color.parseColor("#1FBA66"));
            } else {
                holder.titleView.setText(itemProject.amount + "");
                holder.titleView.setTextColor(Color.parseColor("#FF7E4B"));
            }
        } else {
            holder.titleView.setText("");
        }
        return convertView;
    }

    private class ViewHolder {
        TextView descView;
        TextView titleView;
    }
}
