/*
 * Pairs an id and a layout resource with arbitrary data, inflates the layout once on demand and
 * hands the view and data to an overridable initView.
 */
package com.belvoria.dialog.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 列表显示项;<br/>
 */
public class ViewItem {

    public final int id;
    private int layoutId;
    private View view;
    private Object data;

    public ViewItem(int id, int layoutRes, Object data) {
        this.id = id;
        this.layoutId = layoutRes;
        this.data = data;
    }

    public void pInit(Context context) {
        // Inflates only the first time, with no parent, so later calls keep the same view; getView
        // returns null until this runs.
        if (this.view == null) this.view = LayoutInflater.from(context).inflate(layoutId, null);
    }

    public int getId() {
        return this.id;
    }

    public View getView() {
        return this.view;
    }

    /*用当前view和数据调用initView*/
    public void performInitView() {
        this.initView(this.view, this.data);
    }

    /**
     * 子类复写此方法,用传入的view和数据初始化;<br/>
     */
    public void initView(View view, Object data) {
    }
}
