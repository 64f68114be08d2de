/*
 * Generic row holder used by CommonListAdapter: it inflates a row layout, stores itself as the row
 * view's tag and caches child views by id so findViewById runs once per id per row. Setter helpers
 * return the holder so calls can be chained inside a subclass's convert.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    //根据viewId将已经实例化的View保存在SparseArray中，当然，这里也可以使用数组
    private SparseArray<View> views;
    private View convertView;
    private int position;

    //私有构造方法，实例化类成员变量
    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.views = new SparseArray<>();
        // Passing the parent with attachToRoot false gives the row proper layout params while
        // leaving attachment to the list.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        //给convertView设置Tag，复用时从Tag中取回该ViewHolder
        convertView.setTag(this);
        // Recorded at creation and updated in get whenever the holder is recycled for another row.
        this.position = position;
    }

    //当item出来的时候，会调用ViewHolder的get方法传入convertView的值，先检测是否曾经实例化过
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ViewHolder holder;
        //如果没有实例化过，那么就手动实例化一个并返回，否则获取到convertView的Tag值
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutId, position);
        } else {
            // Assumes the recycled view was created by this class; any other tag fails the cast.
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
        }
        return holder;
    }

    //从SparseArray中获取Item中的View，如果不存在，就通过findViewById查找并缓存
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // Later calls with the same id come from the cache instead of searching the hierarchy.
            views.put(viewId, view);
        }
        // The cast is unchecked; a mismatch surfaces as ClassCastException where the result is
        // assigned, e.g. asking setText for an ImageView id.
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    //提供一些常用的方法
    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        // Returning this allows chains such as holder.setText(a, x).setImageResource(b, r).
        return this;
    }

    public ViewHolder setTextWithColor(int viewId, CharSequence text, int color) {
        TextView view = getView(viewId);
        view.setText(text);
        // The color is an ARGB int, not a resource id.
        view.setTextColor(color);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }
}
