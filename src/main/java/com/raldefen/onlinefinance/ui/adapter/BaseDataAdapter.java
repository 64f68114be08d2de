package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：每行按 getLayoutId 加载布局，第一次建 holder 并找控件，之后只绑定数据。
 * 子类各用过不同的方法名，这里每个名字都可覆盖，默认依次转给下一个：
 * 建 holder：createHolderObject → createHolder → createViewHolder；
 * 找控件：initViewHolder → initHolder → bindHolder → initViews → bindView；
 * 绑数据：bindData → bindItem；布局：getLayoutId → getLayoutResId。
 *
 * @param <T> 数据类型
 * @param <H> holder 类型
 */
public abstract class BaseDataAdapter<T, H> extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private List<T> dataList;

    public BaseDataAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList != null ? dataList : new ArrayList<T>();
    }

    public Context getContext() {
        return context;
    }

    public List<T> getDataList() {
        return dataList;
    }

    /**
     * 换数据并刷新
     */
    public void setDataList(List<T> dataList) {
        this.dataList = dataList != null ? dataList : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /**
     * 同 setDataList
     */
    public void refreshData(List<T> dataList) {
        setDataList(dataList);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            holder = createHolderObject();
            initViewHolder(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();
        }
        bindData(getItem(position), holder);
        return convertView;
    }

    // ---- 布局 ----

    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    // ---- 建 holder ----

    protected H createHolderObject() {
        return createHolder();
    }

    protected H createHolder() {
        return createViewHolder();
    }

    protected H createViewHolder() {
        return null;
    }

    // ---- 找控件 ----

    protected void initViewHolder(H holder, View convertView) {
        initHolder(holder, convertView);
    }

    protected void initHolder(H holder, View convertView) {
        bindHolder(holder, convertView);
    }

    protected void bindHolder(H holder, View convertView) {
        initViews(holder, convertView);
    }

    protected void initViews(H holder, View convertView) {
        bindView(holder, convertView);
    }

    protected void bindView(H holder, View convertView) {
    }

    // ---- 绑数据 ----

    protected void bindData(T data, H holder) {
        bindItem(data, holder);
    }

    protected void bindItem(T data, H holder) {
    }
}
