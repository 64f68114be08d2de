/*
 * Displays an auto-scrolling banner strip. It inflates banner_panel into itself, sizes the
 * background image and the MyImgScroll pager to a fixed aspect of screen width, and passes the
 * banner list, indicator container and indicator resources to MyImgScroll. Setup is skipped in the
 * layout editor, leaving viewPager null there.
 */
package com.raldefen.onlinefinance.ui.activity.index.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.ActiveBean;
import com.raldefen.onlinefinance.util.OnItemClickCallback;
import com.raldefen.onlinefinance.util.Tools;

import java.util.ArrayList;

public class BannerPanel extends LinearLayout {
    private MyImgScroll viewPager;
    private LinearLayout indicatorLayout;

    public BannerPanel(Context context) {
        this(context, null);
    }

    public BannerPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated with attachToRoot false and then added explicitly, so init can
        // find the child views before they join this panel.
        View v = LayoutInflater.from(context).inflate(R.layout.banner_panel, this, false);
        init(v);
        addView(v);
    }

    private void init(View v) {
        if (!isInEditMode()) {
            ImageView bannerBgImg = ((ImageView) v.findViewById(R.id.bg_iv));
            viewPager = ((MyImgScroll) v.findViewById(R.id.bannerViewPager));
            indicatorLayout = ((LinearLayout) v.findViewById(R.id.layIndicator));
            // Height is the screen width divided by 2.2; for example, 1080 px wide gives (int)
            // 490.9 = 490.
            int height = (int) (Tools.getScreenPixelsWidth(getContext()) / 2.2f);
            // RelativeLayout params only apply if both views sit in a RelativeLayout. The
            // background image and the pager share one params object so they keep the same size.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, height);
            bannerBgImg.setLayoutParams(params);
            viewPager.setLayoutParams(params);
        }
    }

    public void setBanners(ArrayList<ActiveBean> banners) {
        // 4000 and the indicator item layout, item id and normal/focused drawables go straight to
        // MyImgScroll. Both setters differ only in the click callback.
        viewPager.setBanners(banners, 4000, indicatorLayout,
                R.layout.bid_banner_circle, R.id.add_circle_item,
                R.drawable.banner_circle_normal,
                R.drawable.banner_circle_focused);
    }

    public void setBannersWithCallback(ArrayList<ActiveBean> banners, OnItemClickCallback callback) {
        viewPager.setBannersWithCallback(banners, 4000, indicatorLayout,
                R.layout.bid_banner_circle, R.id.add_circle_item,
                R.drawable.banner_circle_normal,
                R.drawable.banner_circle_focused, callback);
    }
}
