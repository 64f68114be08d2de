/*
 * Runs a two-step guide over the Find screen. A circle icon appears first and then a nearby icon;
 * tapping the current icon, or anywhere on the overlay, moves to the next step.
 * FindGuidePanelLayoutListener creates the overlay, icons and container and stores them in this
 * panel's fields. This class only looks up the two anchor views and handles the taps. Finishing or
 * skipping the guide records KEY_NAME as guided.
 */
package com.raldefen.onlinefinance.ui.fragment.guide;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

/**
 * 发现引导界面
 */
public class FindGuidePanel extends GuideOverlay implements View.OnClickListener {

    Context context;
    TextView findFontView;
    TextView nearbyView;
    FrameLayout container;
    ImageView circleIcon;
    ImageView nearbyIcon;

    public static final String KEY_NAME = "FindGuidePanel";

    /**
     * Only finds the anchor views; the overlay is not opened here.
     */
    public FindGuidePanel(Context context, View parentView) {
        this.context = context;
        init(parentView);
    }

    private void init(View parentView) {
        findFontView = (TextView) parentView.findViewById(R.id.find_font);
        nearbyView = (TextView) parentView.findViewById(R.id.tvNearby);
    }

    @Override
    public void onShow() {
    }

    @Override
    public void dismissGuide() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        sharedPreference.setIsGuided(KEY_NAME);
    }

    @Override
    public void onClick(View v) {
        // Step 0 ends by removing the circle and revealing the nearby icon. Step 1 ends by
        // removing the nearby icon and closing the guide.
        if (v == circleIcon) {
            container.removeView(circleIcon);
            nearbyIcon.setVisibility(View.VISIBLE);
            guideStep = 1;
        } else if (v == nearbyIcon) {
            container.removeView(nearbyIcon);
            dismissGuide();
        } else if (v == container) {
            if (guideStep == 0) {
                circleIcon.performClick();
            } else if (guideStep == 1) {
                nearbyIcon.performClick();
            }
        }
    }

}
