/*
 * Base adapter for lists whose rows use one layout resource and the shared ViewHolder. getView
 * obtains or reuses a holder through ViewHolder.get, hands it with the row's item to the
 * subclass's convert, and calls the optional onLastItemBound hook when the last row is bound.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> data;
    protected int layoutId;

    public CommonListAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    public void setData(List<T> data) {
        this.data = data;

        // Replacing the list redraws the rows at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = getHolder(convertView, parent, position);
        convert(holder, getItem(position));
        // Fires only for the final index, e.g. with 5 items only position 4 calls the hook.
        if (position == data.size() - 1) onLastItemBound(holder);

        return holder.getConvertView();
    }

    private ViewHolder getHolder(View convertView, ViewGroup parent, int position) {
        return ViewHolder.get(context, convertView, parent, layoutId, position);
    }

    /**
     * No-op by default; subclasses override it to react to the last row being shown.
     */
    public void onLastItemBound(ViewHolder holder) {

    }

    /**
     * Implementation of conversion, filling the contents of the item
     */
    public abstract void convert(ViewHolder holder, T item);
}
