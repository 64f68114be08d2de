package com.raldefen.onlinefinance.view;

import android.view.View;

/**
 * 本包控件用的焦点监听（即 View.OnFocusChangeListener）
 */
public interface OnFocusChangeListener extends View.OnFocusChangeListener {
}
