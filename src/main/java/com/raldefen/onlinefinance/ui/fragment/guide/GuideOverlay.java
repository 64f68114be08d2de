/*
 * Base class for guide overlays. Each show method creates a new focusable full-screen PopupWindow,
 * centred on the given view's window, and returns its guideContainer so a subclass can add its own
 * views. The three methods differ only in the skip control: visible and wired to dismissGuide,
 * hidden, or left as the layout defines it with no listener. Subclasses implement dismissGuide to
 * close popupWindow and record progress in sharedPreference.
 */
package com.raldefen.onlinefinance.ui.fragment.guide;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.util.SharedPreference;

/**
 * Guide overlay shown in a full-screen popup window
 */
public abstract class GuideOverlay {

    /**
     * Replaced by each show call, so it always refers to the most recently shown overlay.
     */
    protected PopupWindow popupWindow;
    protected SharedPreference sharedPreference = SharedPreference.getInstance();
    /**
     * Current step for subclasses with several steps; it starts at 0.
     */
    protected int guideStep = 0;

    public FrameLayout showWithSkip(View view) {
        popupWindow = new PopupWindow();
        // Inflated with the application context and no parent; the popup itself supplies the
        // full-screen size.
        View content = LayoutInflater.from(OnLineApplication.getContext()).inflate(R.layout.app_guide_container, null);
        FrameLayout container = (FrameLayout) content.findViewById(R.id.guideContainer);
        ImageView iv= (ImageView) content.findViewById(R.id.ivSkip);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGuide();
            }
        });
        popupWindow.setContentView(content);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.update();
        // The view only supplies the window token. Gravity.CENTER with zero offsets places the
        // full-size popup over the whole window.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        return container;
    }

    public FrameLayout showWithoutSkip(View view) {
        popupWindow = new PopupWindow();
        // Uses a second layout whose skip image is then hidden.
        View content = LayoutInflater.from(OnLineApplication.getContext()).inflate(R.layout.app_guide_container_without_tiaoguo_img, null);
        FrameLayout container = (FrameLayout) content.findViewById(R.id.guideContainer);
        ImageView iv= (ImageView) content.findViewById(R.id.ivSkip);
        iv.setVisibility(View.GONE);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGuide();
            }
        });
        popupWindow.setContentView(content);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        return container;
    }

    /**
     * Uses the skip-enabled layout but neither shows nor wires the skip image, so that image keeps
     * whatever visibility the layout gives it.
     */
    public FrameLayout showPlain(View view) {
        popupWindow = new PopupWindow();
        View content = LayoutInflater.from(OnLineApplication.getContext()).inflate(R.layout.app_guide_container, null);
        FrameLayout container = (FrameLayout) content.findViewById(R.id.guideContainer);
        popupWindow.setContentView(content);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        return container;
    }

    public abstract void onShow();
    /**
     * 关闭引导界面
     */
    public abstract void dismissGuide();


}
