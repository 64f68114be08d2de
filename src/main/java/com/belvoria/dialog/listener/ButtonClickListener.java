package com.belvoria.dialog.listener;

import com.belvoria.dialog.ContentDialog;

/**
 * ContentDialog 的选项点击回调，id 为被点选项（ViewItem）的 id。
 * 可以覆写 onItemClick 或 onButtonClick 之一。
 */
public abstract class ButtonClickListener {

    public void onItemClick(ContentDialog dialog, int id) {
        onButtonClick(dialog, id);
    }

    public void onButtonClick(ContentDialog dialog, int id) {
    }
}
