package com.belvoria.dialog.listener;

import android.view.View;

import com.belvoria.dialog.CDialog;

/**
 * CDialog 列表项点击回调
 */
public interface OnDialogItemClickListener {

    void onItemClick(CDialog dialog, View view, int position);
}
