/*
 * Shows or hides its second child when the first child, or a view inside it chosen by attribute,
 * is tapped, animating the content's height and switching an arrow icon. The starting state comes
 * from an attribute and is applied without animation once the children are inflated. Each tap
 * measures the content at the width last passed to onMeasure, so the animation's target height
 * matches the current layout. An optional ExpandInterceptor can veto a tap, and setExpandView runs
 * the same animations from code.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.Tools;

public class ExpandableLayout extends LinearLayout {
    /**
     * Holds the state the layout is heading to; it flips when an animation starts, not when it
     * ends.
     */
    private boolean expanded;
    private int clickViewId, arrowViewId, expandedIcon, collapsedIcon;
    private View headerView, mContentView;
    private ImageView arrowView;

    private Animation expandAnim, collapseAnim;

    private ExpandInterceptor listener;

    /**
     * Saved so that the content can be measured for its full height at tap time, even while it is
     * GONE or collapsed.
     */
    private int mWidthMeasureSpec;
    /** 设备上下文 */
    private Context mContext;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        this.mContext = context;
        // Without an arrow id the layout looks for R.id.iv_expand_arrow, and icons are only applied
        // when their ids are positive.
        arrowViewId = a.getResourceId(R.styleable.ExpandableLayout_elArrowView, -1);
        clickViewId = a.getResourceId(R.styleable.ExpandableLayout_elClickView, -1);
        expandedIcon = a.getResourceId(R.styleable.ExpandableLayout_elExpandedIcon, -1);
        collapsedIcon = a.getResourceId(R.styleable.ExpandableLayout_elCollapsedIcon, -1);
        if (arrowViewId == -1) {
            arrowViewId = R.id.iv_expand_arrow;
        }
        // Starts expanded when the attribute is missing.
        expanded = a.getBoolean(R.styleable.ExpandableLayout_elExpanded, true);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidthMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Expects the header as child 0 and the content as child 1.
        headerView = getChildAt(0);
        mContentView = getChildAt(1);
        arrowView = (ImageView) findViewById(arrowViewId);
        // Resource ids are positive, so the -1 default means no click view was given and the whole
        // header takes taps.
        if (clickViewId > 0) {
            final View view = headerView.findViewById(clickViewId);
            view.setOnClickListener(new ToggleClickListener());
        } else {
            headerView.setOnClickListener(new ToggleClickListener());
        }
        // Skipped in the layout editor, so the preview shows the content as laid out.
        if (!isInEditMode()) {
            if (expanded) {
                showContent();
            } else {
                hideView();
            }
        }
    }

    private void hideView() {
        mContentView.setVisibility(View.GONE);
        setCollapsedIcon();
    }

    private void showContent() {
        mContentView.setVisibility(View.VISIBLE);
        setExpandedIcon();
    }

    /**
     * 控制展开关闭
     *
     * @param open true或者false
     */
    public void setExpandView(boolean open) {
        if (expanded != open) {
            // Uses the height from the last layout pass; unlike a tap, no new measure is done
            // here.
            int measularHeight = mContentView.getMeasuredHeight();
            // expanded is set to the opposite of the request so the branch below animates toward
            // it; for open true it becomes false, the expand animation runs and expanded ends
            // true.
            expanded = !open;
            if (!expanded) {
                expandAnim = new ExpandAnimation(mContentView, measularHeight, true);
                expandAnim.setDuration(300);
                this.startAnimation(expandAnim);
                setExpandedIcon();
                expanded = true;
            } else {
                expanded = false;
                collapseAnim = new ExpandAnimation(mContentView, measularHeight, false);
                collapseAnim.setDuration(300);
                this.startAnimation(collapseAnim);
                setCollapsedIcon();
            }
        }
    }

    private void setExpandedIcon() {
        if (expandedIcon > 0 && arrowView != null) {
            arrowView.setImageResource(expandedIcon);
        }
    }

    private void setCollapsedIcon() {
        if (collapsedIcon > 0 && arrowView != null) {
            arrowView.setImageResource(collapsedIcon);
        }
    }

    /**
     * 设置扩展监听器
     */
    public void setOnExpandListener(ExpandInterceptor listener) {
        this.listener = listener;
    }

    private class ToggleClickListener implements OnClickListener {
        @Override
        final public void onClick(View view) {
            if (listener == null || !listener.shouldInterceptToggle()) {

                // Cancels any running animation so a quick second tap starts from the current
                // state.
                clearAnimation();
                // A height spec of 0 is UNSPECIFIED, so the content reports its full natural
                // height at the given width.
                mContentView.measure(mWidthMeasureSpec, 0);
                final int measularHeight = mContentView.getMeasuredHeight();
                // The soft keyboard is hidden on every tap that is not intercepted.
                Tools.hideSoftKeyboard(view);
                if (!expanded) {
                    expandAnim = new ExpandAnimation(mContentView, measularHeight, true);
                    expandAnim.setDuration(300);
                    ExpandableLayout.this.startAnimation(expandAnim);
                    setExpandedIcon();
                    // The state flips right after the animation starts, so isExpanded reports the
                    // target state while it runs.
                    expanded = true;
                } else {
                    expanded = false;
                    collapseAnim = new ExpandAnimation(mContentView, measularHeight, false);
                    collapseAnim.setDuration(300);
                    ExpandableLayout.this.startAnimation(collapseAnim);
                    setCollapsedIcon();
                }

            }
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public interface ExpandInterceptor {
        boolean shouldInterceptToggle();
    }

    /**
     * Animates a view's layout height between 0 and targetHeight by changing its LayoutParams on
     * each frame.
     */
    class ExpandAnimation extends Animation {

        private View view;

        private int targetHeight;

        private boolean expanding;

        public ExpandAnimation(View view, int targetHeight, boolean expanding) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.expanding = expanding;
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            int newHeight = 0;
            if (expanding) {
                // Expanding grows linearly, so with a target of 300 the height at time 0.5 is 150;
                // collapsing gives 300 at time 0 and 0 at the end.
                newHeight = (int) (targetHeight * interpolatedTime);
            } else {
                newHeight = (int) (targetHeight * (1 - interpolatedTime));
            }
            // At full height the view goes back to WRAP_CONTENT so later content changes can
            // resize it; a collapse ends at height 0 while the view stays VISIBLE.
            if (targetHeight <= newHeight) {
                view.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            } else {
                view.getLayoutParams().height = newHeight;
            }
            view.requestLayout();
            // A GONE view would not show the growing height, so it is made visible on the first
            // frame.
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }
        }

    }
}
