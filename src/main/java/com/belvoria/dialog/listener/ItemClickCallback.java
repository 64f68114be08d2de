package com.belvoria.dialog.listener;

import android.view.View;

import com.belvoria.dialog.CommonDialog;

/**
 * CommonDialog 列表项点击回调
 */
public interface ItemClickCallback {

    void onItemClick(CommonDialog dialog, View view, int position);
}
