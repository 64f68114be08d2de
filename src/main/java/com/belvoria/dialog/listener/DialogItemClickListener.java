package com.belvoria.dialog.listener;

import android.view.View;

/**
 * PPView 的选项点击回调
 *
 * @param dialog 弹出的 View
 * @param item   被点的选项
 * @param id     选项的 id
 */
public interface DialogItemClickListener {

    void onItemClick(View dialog, View item, int id);
}
