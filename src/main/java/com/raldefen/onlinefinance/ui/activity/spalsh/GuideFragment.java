/*
 * Renders one guide page: a full-size background image and, only on the page flagged as the end, a
 * visible go button. The factory methods store both values in the arguments Bundle. onCreateView
 * reads them back and then applies them to the inflated views.
 */
package com.raldefen.onlinefinance.ui.activity.spalsh;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldefen.onlinefinance.R;

/**
 * 引导页
 */

public class GuideFragment extends Fragment {

    private static final String KEY_BG_IMAGE = "bg_image";
    private static final String KEY_IS_END = "is_end";

    private boolean isEnd = false;
    private int bgRes;
    private View mRootView;
    private View endButton;

    /**
     * Creates a non-final page, so the go button is hidden.
     */
    public static GuideFragment newInstance(int bgRes) {
        return newInstance(bgRes, false);
    }

    public static GuideFragment newInstance(int bgRes, boolean isEnd) {
        GuideFragment fragment = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_BG_IMAGE, bgRes);
        bundle.putBoolean(KEY_IS_END, isEnd);
        // Values go through arguments so that a fragment recreated by the system still gets them.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guidance_page_layout, container, false);
        // Must run before initView, which reads bgRes and isEnd.
        readArguments();
        initView(view);
        return view;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // Falls back to 0 and false when the keys are absent.
        bgRes = bundle.getInt(KEY_BG_IMAGE, 0);
        isEnd = bundle.getBoolean(KEY_IS_END, false);
    }

    private void initView(View view) {
        mRootView = view.findViewById(R.id.layout_mains);
        endButton = view.findViewById(R.id.bn_go);
        mRootView.setBackgroundResource(bgRes);

        // GONE rather than INVISIBLE, so a non-final page reserves no space for the button.
        if (isEnd) {
            endButton.setVisibility(View.VISIBLE);
        } else {
            endButton.setVisibility(View.GONE);
        }
    }
}
