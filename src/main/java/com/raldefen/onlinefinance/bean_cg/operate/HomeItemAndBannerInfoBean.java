package com.raldefen.onlinefinance.bean_cg.operate;

import com.raldefen.onlinefinance.bean.ActiveBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页 banner (18004)：轮播图列表，每项为一个活动。
 */
public class HomeItemAndBannerInfoBean implements Serializable {

    private ArrayList<ActiveBean> bannerList;

    public ArrayList<ActiveBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(ArrayList<ActiveBean> bannerList) {
        this.bannerList = bannerList;
    }
}
