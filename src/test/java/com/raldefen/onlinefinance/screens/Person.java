package com.raldefen.onlinefinance.screens;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raldefen.onlinefinance.StartTestSupport;

/** What a person does on a screen: finds a field by its hint, a control by the label shown, and taps it. */
public final class Person {

    private Person() {
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** The shown input whose hint reads so. */
    public static EditText field(View root, String hint) {
        if (root instanceof EditText && root.isShown() && ((EditText) root).getHint() != null
                && hint.contentEquals(((EditText) root).getHint())) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = field(group.getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every shown input whose hint reads so, in screen order. */
    public static java.util.List<EditText> fields(View root, String hint) {
        java.util.List<EditText> found = new java.util.ArrayList<>();
        collect(root, hint, found);
        return found;
    }

    private static void collect(View view, String hint, java.util.List<EditText> found) {
        if (view instanceof EditText && view.isShown() && ((EditText) view).getHint() != null
                && hint.contentEquals(((EditText) view).getHint())) {
            found.add((EditText) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), hint, found);
            }
        }
    }

    public static void type(View root, String hint, String text) {
        EditText field = field(root, hint);
        if (field == null) {
            throw new AssertionError("no field reading \"" + hint + "\" on " + StartTestSupport.visibleTexts(root));
        }
        field.setText(text);
        StartTestSupport.settle(50);
    }

    /** Taps the middle of the label that reads so, as a finger would: the view under it takes the tap. */
    public static void tap(View root, String label) {
        View shown = StartTestSupport.findByText(root, label);
        if (shown == null) {
            throw new AssertionError("no \"" + label + "\" shown on " + StartTestSupport.visibleTexts(root));
        }
        tapOn(shown);
    }

    /** Taps the middle of the view, through the window's touch dispatch. */
    public static void tapOn(View view) {
        // a person scrolls a control that is out of sight into sight first
        Rect seen = new Rect();
        if (!view.getGlobalVisibleRect(seen) || seen.height() < view.getHeight()) {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            StartTestSupport.settle(50);
        }
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent release = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(press);
        root.dispatchTouchEvent(release);
        press.recycle();
        release.recycle();
        // the finger's time: lists take a tap after the pressed-state moment
        StartTestSupport.idleFor(java.time.Duration.ofMillis(200));
        StartTestSupport.settle(300);
    }
}
