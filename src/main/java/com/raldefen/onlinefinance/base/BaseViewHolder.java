package com.raldefen.onlinefinance.base;

/**
 * 列表项的ViewHolder基类：子类在构造时找控件，在showData里按位置填数据
 */
public abstract class BaseViewHolder {

    public abstract void showData(int position);
}
