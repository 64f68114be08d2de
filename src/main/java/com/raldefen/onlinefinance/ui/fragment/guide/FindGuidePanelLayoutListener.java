/*
 * Builds the Find guide once the anchor views have been laid out, because their screen positions
 * are only valid after layout. It opens the skip-enabled overlay and adds a visible circle icon
 * and a hidden nearby icon aligned to the two anchors. It then routes all taps to the panel and
 * unregisters itself.
 */
package com.raldefen.onlinefinance.ui.fragment.guide;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.raldefen.onlinefinance.R;

/**
 * 发现引导事件监听
 */
class FindGuidePanelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final FindGuidePanel panel;

    FindGuidePanelLayoutListener(FindGuidePanel panel) {
        this.panel = panel;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // Fills the panel's container field, which FindGuidePanel.onClick depends on.
        panel.container = panel.showWithSkip(panel.findFontView);
        // circleIcon
        int[] fontViewLocation = new int[2];
        panel.findFontView.getLocationOnScreen(fontViewLocation);
        panel.circleIcon = new ImageView(panel.context);
        panel.circleIcon.setBackgroundResource(R.drawable.icon_find_guide_circle);
        FrameLayout.LayoutParams circleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        circleParams.gravity = Gravity.LEFT | Gravity.TOP;
        circleParams.leftMargin = 1;
        // The top margin is the anchor's screen y minus two thirds of its height, using integer
        // division. For example, y 800 and height 60 give 800 - 40 = 760.
        circleParams.topMargin = fontViewLocation[1] - panel.findFontView.getHeight() * 2 / 3;
        panel.circleIcon.setLayoutParams(circleParams);
        panel.circleIcon.setOnClickListener(panel);
        panel.container.addView(panel.circleIcon);
        // nearbyIcon
        int[] nearbyViewLocation = new int[2];
        panel.nearbyView.getLocationOnScreen(nearbyViewLocation);
        panel.nearbyIcon = new ImageView(panel.context);
        // Starts hidden; the panel shows it once the circle icon has been tapped.
        panel.nearbyIcon.setVisibility(View.GONE);
        panel.nearbyIcon.setBackgroundResource(R.drawable.icon_find_guide_nearby);
        FrameLayout.LayoutParams nearbyParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        nearbyParams.gravity = Gravity.LEFT | Gravity.TOP;
        nearbyParams.leftMargin = -2;
        nearbyParams.topMargin = nearbyViewLocation[1] - panel.nearbyView.getHeight() * 2 / 3;
        panel.nearbyIcon.setLayoutParams(nearbyParams);
        panel.nearbyIcon.setOnClickListener(panel);
        panel.container.addView(panel.nearbyIcon);
        // container
        panel.container.setOnClickListener(panel);
        // Removing the listener makes the build run only once; otherwise every later layout pass
        // would open another popup and add more icons. removeOnGlobalLayoutListener exists from
        // API 16, and older versions use the deprecated name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            panel.findFontView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            panel.findFontView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
