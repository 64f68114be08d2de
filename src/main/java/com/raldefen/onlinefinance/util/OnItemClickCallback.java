package com.raldefen.onlinefinance.util;

import com.raldefen.onlinefinance.bean.ActiveBean;

/**
 * 轮播图点击回调：position 为页码，bean 为该页的活动。
 */
public interface OnItemClickCallback {

    void onBannerItemClick(int position, ActiveBean bean);
}
