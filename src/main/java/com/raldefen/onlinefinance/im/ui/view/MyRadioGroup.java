/*
 * Keeps at most one RadioButton checked among buttons nested at any depth inside this
 * LinearLayout. An internal hierarchy listener wires every RadioButton in each added direct child
 * to a shared check listener and unwires them on removal, while still forwarding the events to any
 * hierarchy listener the caller sets. User taps, check() and the adding of already-checked buttons
 * all end in setCheckedId, which stores the ID and notifies the OnCheckedListener. The
 * ignoreCheckChange flag is raised while the group itself toggles buttons, so those toggles do not
 * re-enter the selection logic.
 */
package com.raldefen.onlinefinance.im.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class MyRadioGroup extends LinearLayout {

    /**
     * ID of the checked button, or -1 for none; View.NO_ID is also -1, so a checked button without
     * an ID looks the same as no selection.
     */
    private int checkedId = -1;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private PassThroughHierarchyListener hierarchyListener;
    private OnCheckedListener checkedListener;
    private boolean ignoreCheckChange = false;

    public MyRadioGroup(final Context context) {
        super(context);

        // Only this constructor forces vertical; the XML constructor keeps whatever orientation
        // the layout attributes give.
        setOrientation(VERTICAL);

        init();
    }

    public MyRadioGroup(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        checkedChangeListener = new ButtonCheckListener();
        hierarchyListener = new PassThroughHierarchyListener();
        // super is called so the internal listener becomes the real one; the override below would
        // only store it as a delegate.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    @Override
    public void setOnHierarchyChangeListener(final OnHierarchyChangeListener listener) {
        // A caller's listener becomes the delegate, so the internal wiring of radio buttons keeps
        // running and the caller still receives every add and remove.
        hierarchyListener.delegate = listener;
    }

    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        // Runs before the child is attached, so findViewById in setChildChecked searches only the
        // existing children when unchecking the old selection.
        final List<RadioButton> list = findRadioButtons(child);

        if (list != null && list.size() > 0) {

            for (final RadioButton rb : list) {

                // Each pre-checked button found in the new subtree takes over the selection in
                // turn, unchecking the old one, so the last one found ends up as checkedId.
                if (rb.isChecked()) {
                    ignoreCheckChange = true;

                    if (checkedId != -1) {
                        setChildChecked(checkedId, false);
                    }
                    ignoreCheckChange = false;
                    setCheckedId(rb.getId());
                }
            }
        }
        super.addView(child, index, params);
    }

    /**
     * Depth-first search that returns the view itself if it is a RadioButton, otherwise every
     * RadioButton beneath it; other views give an empty list, never null.
     */
    private List<RadioButton> findRadioButtons(final View v) {
        final List<RadioButton> retList = new ArrayList<RadioButton>();

        if (v instanceof RadioButton) {

            retList.add((RadioButton) v);

        } else if (v instanceof ViewGroup) {
            final int iCount = ((ViewGroup) v).getChildCount();

            for (int i = 0; i < iCount; i++) {
                retList.addAll(findRadioButtons(((ViewGroup) v).getChildAt(i)));
            }
        }
        return retList;
    }

    public void check(final int id) {

        // An ID of -1 always proceeds and notifies with -1 again; any other ID does nothing when
        // it is already checked. Example: with 5 checked, check(7) unchecks 5, checks 7 and
        // reports 7.
        if (id == -1 || id != checkedId) {
            // Without the flag, checking the new button would fire ButtonCheckListener, which
            // would repeat the swap and notify the listener a second time.
            ignoreCheckChange = true;

            if (checkedId != -1) {
                setChildChecked(checkedId, false);
            }

            if (id != -1) {
                setChildChecked(id, true);
            }
            ignoreCheckChange = false;
            setCheckedId(id);
        }
    }

    private void setCheckedId(final int id) {
        checkedId = id;

        if (checkedListener != null) {
            // Fires on every change, including a clear to -1.
            checkedListener.onCheckedChanged2(this, checkedId);
        }
    }

    private void setChildChecked(final int id, final boolean checked) {
        // Searches this group's whole subtree; a missing ID or a view that is not a RadioButton is
        // ignored.
        final View v = findViewById(id);

        if (v != null && v instanceof RadioButton) {
            ((RadioButton) v).setChecked(checked);
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void clearCheck() {
        check(-1);
    }

    public void setOnCheckedChangeListener(final OnCheckedListener listener) {
        checkedListener = listener;
    }

    @Override
    public LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without layout params get wrap_content in both directions.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(MyRadioGroup.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(MyRadioGroup.class.getName());
    }

    public interface OnCheckedListener {

        public void onCheckedChanged2(MyRadioGroup group, int checkedId);
    }

    private class ButtonCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

            // The flag is set while this group itself changes button states, so the resulting
            // callbacks are ignored here, as are uncheck callbacks.
            if (ignoreCheckChange || !isChecked) {
                return;
            }

            // On a user tap the previously checked button is unchecked under the flag, then the
            // tapped button's ID becomes the selection.
            ignoreCheckChange = true;

            if (checkedId != -1) {
                setChildChecked(checkedId, false);
            }
            ignoreCheckChange = false;
            final int id = buttonView.getId();
            setCheckedId(id);
        }
    }

    private class PassThroughHierarchyListener implements OnHierarchyChangeListener {

        private OnHierarchyChangeListener delegate;

        @SuppressLint("NewApi")
        @Override
        public void onChildViewAdded(final View parent, final View child) {

            // Only direct children of this group are scanned, each with its whole subtree as it is
            // at the moment of adding; add events from nested containers go straight to the
            // delegate.
            if (parent == MyRadioGroup.this) {
                final List<RadioButton> list = findRadioButtons(child);

                if (list != null && list.size() > 0) {

                    for (final RadioButton rb : list) {

                        int id = rb.getId();

                        // Buttons need an ID for the findViewById-based unchecking; on API 17 and
                        // later a missing ID is generated, while older versions leave NO_ID.
                        if (id == View.NO_ID && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            id = View.generateViewId();
                            rb.setId(id);
                        }
                        rb.setOnCheckedChangeListener(checkedChangeListener);
                    }
                }
            }

            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(final View parent, final View child) {

            if (parent == MyRadioGroup.this) {
                final List<RadioButton> list = findRadioButtons(child);

                if (list != null && list.size() > 0) {

                    for (final RadioButton rb : list) {
                        // Detaching the listener stops removed buttons from changing this group's
                        // selection.
                        rb.setOnCheckedChangeListener(null);
                    }
                }
            }

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(final Context c, final AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(final int w, final int h) {
            super(w, h);
        }

        public LayoutParams(final int w, final int h, final float initWeight) {
            super(w, h, initWeight);
        }

        public LayoutParams(final ViewGroup.LayoutParams p) {
            super(p);
        }

        public LayoutParams(final MarginLayoutParams source) {
            super(source);
        }

        @Override
        protected void setBaseAttributes(final TypedArray a, final int widthAttr, final int heightAttr) {

            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");

            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");

            } else {
                height = WRAP_CONTENT;
            }
        }
    }
}
