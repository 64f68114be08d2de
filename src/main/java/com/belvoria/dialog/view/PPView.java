/*
 * Implements an in-layout pop-up: an initially hidden LinearLayout overlay holds an inflated root,
 * and the root's inner container lists ViewItem views with optional dividers between them.
 * toggleFromTop and toggleFromBottom show it by fading the overlay in and sliding the container in
 * from the chosen edge, or call dismiss when it is already visible. dismiss fades and slides out
 * in the direction recorded in showGravity. When the fade-out ends, the overlay is hidden and
 * every item is removed, so items must be added again before the next show. Clicks on items go to
 * the DialogItemClickListener with the view id, a click on the overlay itself dismisses it, and
 * ShowCallBack hears each visibility change.
 */
package com.belvoria.dialog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.belvoria.dialog.R;
import com.belvoria.dialog.listener.DialogItemClickListener;
import com.belvoria.dialog.util.DisplayUtil;

/**
 * 自定义带动画的PopItem;<br/>
 * 复写了{@link LinearLayout}和实现了{@link View.OnClickListener}监听;<br/>
 */
public class PPView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {
    private static final int TAG_DIVIDER = 1;
    //分割线高度
    private int dividerHeight;
    //分割线颜色
    private int dividerColor;
    //是否隐藏分割线
    private boolean hiddenDivider;
    //显示方向;48为顶 80为底,即Gravity值;
    private int showGravity = Gravity.TOP;
    //正常状态下最大高度;
    private int maxHeight = -1;
    //动画时间;
    private int duration = 300;
    //滑入滑出动画;
    private Animation slideInAnimation, slideOutAnimation;
    //淡入淡出动画;
    private Animation fadeInAnimation, fadeOutAnimation;
    //根布局
    private View rootView;
    //承载view的容器
    private View innerView;
    //菜单项点击事件
    private DialogItemClickListener itemClickListener;
    /**
     * Optional observer, told true when a toggle makes the view visible and false when dismiss
     * starts.
     */
    private ShowCallBack showCallBack;

    public PPView(Context context) {
        super(context);
        initView(context);
    }

    public PPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Starts GONE so nothing shows until a toggle.
        this.setVisibility(View.GONE);
        dividerHeight = DisplayUtil.dip2px(context, 0.5f);
        dividerColor = context.getResources().getColor(R.color.d_divider_default);
        // Inflated without a parent, then added below with explicit params, which makes its layout
        // params LinearLayout.LayoutParams; the toggles rely on that cast.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.pviw_root, null);
        //按名称查找承载view的容器;
        innerView = rootView.findViewById(getResources().getIdentifier("prtView134", "id", getContext().getPackageName()));
        innerView.setPadding(0, 0, 0, 0);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        super.addView(rootView, params);
        // The root stays GONE while hidden; the toggles make it visible and onAnimationEnd hides
        // it again.
        rootView.setVisibility(View.GONE);
        // Item views carry their own click listener, so only clicks that reach the overlay itself
        // land here.
        this.setOnClickListener(new OnClickListener() {
            //默认关闭;
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /*清空当前项*/
    public PPView reset() {
        // Removes items and dividers alike and stops the animations on the overlay and the
        // container; onAnimationEnd calls it after each dismiss.
        if (innerView != null)
            ((ViewGroup) innerView).removeAllViews();
        this.clearAnimation();
        if (innerView != null)
            innerView.clearAnimation();
        return this;
    }

    public PPView addItem(ViewItem item) {
        return this.appendItem(item);
    }

    /*填充前置项*/
    public PPView prependItem(ViewItem item) {
        item.pInit(getContext());
        // A divider is added only when items exist and dividers are shown. Both inserts use index
        // 0, so starting from [A], prepending B yields [B, divider, A].
        if (innerView != null && ((ViewGroup) innerView).getChildCount() > 0 && !hiddenDivider)
            ((ViewGroup) innerView).addView(getDividerView(), 0);
        ((ViewGroup) this.innerView).addView(createItemView(item), 0);
        return this;
    }

    /*附加后续项*/
    public PPView appendItem(ViewItem item) {
        item.pInit(getContext());
        // Starting from [A], appending B yields [A, divider, B]; the first item added never gets a
        // divider.
        if (this.innerView != null && ((ViewGroup) this.innerView).getChildCount() > 0 && !hiddenDivider)
            ((ViewGroup) this.innerView).addView(getDividerView());
        ((ViewGroup) this.innerView).addView(createItemView(item));
        return this;
    }

    /*创建分割线*/
    private View getDividerView() {
        // Height and color are read at call time, so setDivideHeight and setDividerColor affect
        // only dividers created afterwards.
        View view = new View(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        view.setBackgroundColor(dividerColor);
        view.setLayoutParams(params);
        view.setTag(TAG_DIVIDER);
        return view;
    }

    /*创建View*/
    private View createItemView(ViewItem item) {
        // item.pInit must run first so that getView returns an inflated view; the item id becomes
        // the view id that onClick reports.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View view = item.getView();
        view.setId(item.getId());
        view.setLayoutParams(params);
        view.setOnClickListener(this);
        item.performInitView();
        return view;
    }

    public int getDivideHeight() {
        return this.dividerHeight;
    }

    public void setDivideHeight(int divideHeight) {
        this.dividerHeight = divideHeight;
    }

    public int getDividerColor() {
        return this.dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public boolean isHiddenDivider() {
        return this.hiddenDivider;
    }

    public void setHiddenDivider(boolean hiddenDivider) {
        this.hiddenDivider = hiddenDivider;
    }

    /*设置maxHeight*/
    public void setMaxHeight(int maxHeight) {
        // Takes effect on the next toggle, and only for values above 1, so the default of -1
        // leaves the root's layout height unchanged.
        this.maxHeight = maxHeight;
    }

    public void setItemClickListener(DialogItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void onClick(View v) {
        // Receives clicks from item views only; the id is the ViewItem id set in createItemView.
        if (this.itemClickListener != null) this.itemClickListener.onItemClick(this, v, v.getId());
    }

    public void toggleFromBottom() {
        // Acts as a toggle: when the view is already visible, it dismisses and returns.
        if (this.getVisibility() == View.VISIBLE) {
            this.dismiss();
            return;
        }
        this.setGravity(Gravity.BOTTOM);
        // Recorded so that dismiss later slides the container back down.
        this.showGravity = Gravity.BOTTOM;
        if (innerView != null && maxHeight > 1 && rootView != null) {
            // The cast holds because initView added the root with LinearLayout params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.getLayoutParams();
            if (params != null) {
                params.height = maxHeight;
                rootView.setLayoutParams(params);
            }
        }
        // The fade-in is built once and reused, while the slide is rebuilt on every show.
        if (fadeInAnimation == null) {
            fadeInAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.setDuration(duration);
            fadeInAnimation.setFillAfter(true);
        }
        // Y moves from 1 to 0 in units of the container's own height, so it rises from one full
        // height below its resting place.
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f);
        this.setVisibility(VISIBLE);
        // The listener is told true before either animation starts.
        if (showCallBack != null) showCallBack.onShowChanged(true);
        slideInAnimation.setDuration(duration);
        slideInAnimation.setFillAfter(true);
        // The overlay fades while the container slides, and both keep their end state through
        // fillAfter.
        this.startAnimation(fadeInAnimation);
        if (innerView != null && rootView != null) {
            rootView.setVisibility(VISIBLE);
            innerView.startAnimation(slideInAnimation);
        }
    }

    public void toggleFromTop() {
        if (this.getVisibility() == View.VISIBLE) {
            this.dismiss();
            return;
        }
        if (innerView != null && maxHeight > 1 && rootView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.getLayoutParams();
            if (params != null) {
                params.height = maxHeight;
                rootView.setLayoutParams(params);
            }
        }
        this.setGravity(Gravity.TOP);
        // Recorded so that dismiss later slides the container back up.
        this.showGravity = Gravity.TOP;
        if (fadeInAnimation == null) {
            fadeInAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.setDuration(duration);
            fadeInAnimation.setFillAfter(true);
        }
        // Y moves from -1 to 0, so the container drops in from one full height above.
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f);
        this.setVisibility(VISIBLE);
        if (showCallBack != null) showCallBack.onShowChanged(true);
        slideInAnimation.setDuration(duration);
        slideInAnimation.setFillAfter(true);
        this.startAnimation(fadeInAnimation);
        if (innerView != null) {
            rootView.setVisibility(VISIBLE);
            innerView.startAnimation(slideInAnimation);
        }
    }

    public void dismiss() {
        // Only the fade-out has this view as its listener, so onAnimationEnd runs once per
        // dismiss, when the fade ends; the fade-out is built once and reused.
        if (fadeOutAnimation == null) {
            fadeOutAnimation = new AlphaAnimation(1, 0);
            fadeOutAnimation.setDuration(duration);
            fadeOutAnimation.setFillAfter(true);
            fadeOutAnimation.setAnimationListener(this);
        }
        // Slides toward the edge it came from: Y goes to 1 for BOTTOM and to -1 otherwise,
        // including when no toggle has run and showGravity is still TOP.
        if (showGravity == Gravity.BOTTOM)
            slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f);
        else
            slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
        slideOutAnimation.setDuration(duration);
        slideOutAnimation.setFillAfter(true);
        if (innerView != null)
            innerView.startAnimation(slideOutAnimation);
        this.startAnimation(fadeOutAnimation);
        // Reported false at once, while the view stays VISIBLE until the fade ends.
        if (showCallBack != null) showCallBack.onShowChanged(false);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hides the root and the overlay, then reset clears every item, so content must be
        // re-added before the next toggle.
        if (rootView != null) rootView.setVisibility(GONE);
        this.setVisibility(GONE);
        this.reset();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public boolean isShowing() {
        // Stays true through the dismiss animation, since visibility changes only in
        // onAnimationEnd.
        return this.getVisibility() == VISIBLE;
    }

    public int getDuration() {
        // Length in milliseconds of every fade and slide, fixed at 300.
        return duration;
    }

    public ShowCallBack getShowCallBack() {
        return showCallBack;
    }

    public void setShowCallBack(ShowCallBack showCallBack) {
        this.showCallBack = showCallBack;
    }

    /**
     * 显示状态回调
     */
    public interface ShowCallBack {
        /**
         * Called with true on show and with false when dismiss begins.
         */
        public void onShowChanged(boolean showing);
    }

}
