/*
 * Provides an app title bar. It inflates a layout with a back button, title text and progress bar,
 * reads the title, the back-button text and a background choice from XML, and offers setters for
 * them. Tapping back finishes the hosting Activity unless a BackInterceptor returns true.
 * Touch-downs that come closer together than doubleTapInterval report a double tap. The bar can
 * slide up out of view and back down with translate animations, and it requires its Context to be
 * an Activity.
 */
package com.raldefen.onlinefinance.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

public class TitleView extends LinearLayout implements View.OnClickListener {
    private BackInterceptor backCallback;
    private Button backBtn;
    private TextView titleTv;
    private DoubleTapListener doubleTapListener;
    private ProgressBar progressBar;
    /**
     * Time of the previous ACTION_DOWN in milliseconds; it stays 0 until the first touch.
     */
    private long lastTime = 0;
    /**
     * Two touch-downs less than this many milliseconds apart count as a double tap.
     */
    private final long doubleTapInterval = 280;

    public interface BackInterceptor {
        boolean interceptBack();
    }

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor nothing is inflated, so the child-view fields stay null there.
        if (!isInEditMode()) {
            View holderView = LayoutInflater.from(context).inflate(R.layout.ui_title_view, null);
            // The context must be an Activity; any other context throws ClassCastException here.
            Activity bindActivity = (Activity) context;
            // The inflated bar is added at full width and the dip48 height. It was inflated with a
            // null parent, so these params replace the layout root's own.
            addView(holderView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.dip48)));

            titleTv = (TextView) holderView.findViewById(R.id.txtTitle);
            backBtn = (Button) holderView.findViewById(R.id.btnBack);
            progressBar = (ProgressBar) holderView.findViewById(R.id.bar);

            backBtn.setOnClickListener(this);
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AppTitle);
            String title = ta.getString(R.styleable.AppTitle_appTitleText);
            String leftText = ta.getString(R.styleable.AppTitle_appTitleLeftText);
            boolean isShowById = ta.getBoolean(R.styleable.AppTitle_appTitleShowById, true);
            // When appTitleShowById is false, the inner layout gets a fixed colour; the default of
            // true keeps the layout's own background.
            if (!isShowById) {
                holderView.setBackgroundColor(0xFF1ECC6E);
            }

            if (title != null) {
                titleTv.setText(title);
            }

            if (leftText != null) {
                backBtn.setText(leftText);
            }

            ta.recycle();
        }

        // The outer view always gets color_1ECC6E, in edit mode as well.
        this.setBackgroundColor(getResources().getColor(R.color.color_1ECC6E));

    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setTitleBackGround(int id) {
        // setBackground requires API 16, as the annotation marks.
        findViewById(R.id.titleRoot).setBackground(getResources().getDrawable(id));
    }

    public void hideBackButton() {
        backBtn.setVisibility(View.GONE);
    }

    /**
     * 设置主标题
     *
     * @param id string id
     */
    public void setTitle(int id) {
        setTitle(getResources().getString(id));
    }

    public Button getBackBtn() {
        // Looks the button up when the field is null, as it is in edit mode.
        if (backBtn == null) {
            backBtn = (Button) findViewById(R.id.btnBack);
        }
        return backBtn;
    }

    /**
     * 右标题按钮
     *
     * @return RightBtn
     */
    public Button getRightBtn() {
        // Looked up on every call; returns null if the layout has no view with this id.
        return (Button) findViewById(R.id.right_btn);
    }

    /**
     * 设置主标题
     *
     * @param title 设置的标题文本
     */
    public void setTitle(final String title) {
        String text;
        // A null title becomes empty text.
        if (title == null) {
            text = "";
        } else {
            text = title;
        }
        titleTv.setText(text);
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    /**
     * 获取title的string值
     *
     * @return title trimed的string值
     */
    public String getTitleString() {
        if (titleTv != null) {
            // The title is trimmed, and an empty string is returned when titleTv is null, as in
            // edit mode.
            return titleTv.getText().toString().trim();
        } else {
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                Activity activity;
                if (backCallback != null) {
                    // A true result means the interceptor handled back, so the Activity stays
                    // open.
                    if (!backCallback.interceptBack()) {
                        activity = (Activity) getContext();
                        activity.finish();
                    }
                } else {
                    activity = (Activity) getContext();
                    activity.finish();
                }
                break;
            default:
                break;
        }

    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setOnBackCall(BackInterceptor callback) {
        backCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (doubleTapListener != null) {
                    // Example: touch-downs at 1000 and 1200 ms are 200 ms apart, which is below
                    // 280, so onDoubleTap fires; touch-downs at 1000 and 1300 ms do not fire it. A
                    // third quick touch-down fires again, because lastTime moves forward on every
                    // touch-down.
                    if ((System.currentTimeMillis() - lastTime) < doubleTapInterval) {
                        doubleTapListener.onDoubleTap();
                    }
                }
                // Updated even when no listener is set, so a listener set later compares against
                // the latest touch-down.
                lastTime = System.currentTimeMillis();
                break;
            default:
                break;
        }
        // Returns super's result, so this method does not consume the touch itself.
        return super.onTouchEvent(ev);
    }

    public DoubleTapListener getOnDoubleTapListener() {
        return doubleTapListener;
    }

    public void setOnDoubleTapListener(DoubleTapListener listener) {
        doubleTapListener = listener;
    }

    public void setBackGroup(int color) {
        findViewById(R.id.titleRoot).setBackgroundColor(color);
    }

    public void hideWithAnimation() {
        // A bar that is already gone is left alone, so repeated calls do not restart the
        // animation.
        if (getVisibility() == View.GONE) {
            return;
        }
        clearAnimation();
        // Moves upward from its position by its own full height (-1.0 relative to itself).
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        // Fill-after keeps the bar moved out of place until onAnimationEnd makes it GONE.
        animation.setFillAfter(true);
        animation.setDuration(300);
        startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
                clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void show() {
        // Returns when the bar is already visible, which includes the time while a hide animation
        // is running, because the bar stays VISIBLE until that animation ends.
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        clearAnimation();
        // Set to VISIBLE before the animation starts, because a GONE view is not drawn.
        setVisibility(View.VISIBLE);
        // Slides down into place from one full height above, over 400 ms.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setFillAfter(true);
        animation.setDuration(400);
        startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * True only for GONE; an INVISIBLE bar and a bar that is still sliding out count as not
     * hidden.
     */
    public boolean isHidden() {
        return getVisibility() == View.GONE;
    }

    public interface DoubleTapListener {
        void onDoubleTap();
    }
}
