package com.raldefen.onlinefinance;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** What a person does on a screen: reads a label, touches it, types into the field beside it. */
public final class PersonTaps {

    private PersonTaps() {
    }

    public static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static View screen(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog is shown");
        }
        return dialog.getWindow().getDecorView();
    }

    /** The shown view that reads this label; fails with what the screen shows. */
    public static View label(View root, String text) {
        View view = StartTestSupport.findByText(root, text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" is not shown; shown: " + StartTestSupport.visibleTexts(root));
        }
        return view;
    }

    /** Scrolls the label into view and touches its middle, as a finger would. */
    public static void tap(View root, String text) {
        touch(label(root, text));
    }

    /** Scrolls the label into view and reads its row: the label and what is shown beside it. */
    public static java.util.List<String> row(View root, String text) {
        View view = label(root, text);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        StartTestSupport.settle(50);
        return StartTestSupport.visibleTexts((View) view.getParent());
    }

    /** The shown button whose picture (src, background or a text's side drawable) reads this word; fails if none does. */
    public static View word(View root, String word) {
        View view = drawnWord(root, word);
        if (view == null) {
            throw new AssertionError("no button reads \"" + word + "\"; shown: " + StartTestSupport.visibleTexts(root));
        }
        return view;
    }

    /** Touches the button whose picture reads this word. */
    public static void tapWord(View root, String word) {
        touch(word(root, word));
    }

    private static View drawnWord(View view, String word) {
        if (!view.isShown()) {
            return null;
        }
        if (reads(view.getBackground(), word) || view instanceof ImageView && reads(((ImageView) view).getDrawable(), word)) {
            return view;
        }
        if (view instanceof TextView) {
            for (Drawable beside : ((TextView) view).getCompoundDrawables()) {
                if (reads(beside, word)) {
                    return view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = drawnWord(((ViewGroup) view).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A drawn word is a vector named by its word (res/drawable/word_*.xml), in a layer or the current state. */
    private static boolean reads(Drawable drawable, String word) {
        if (drawable instanceof DrawableContainer) {
            return reads(drawable.getCurrent(), word);
        }
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            for (int i = 0; i < layers.getNumberOfLayers(); i++) {
                if (reads(layers.getDrawable(i), word)) {
                    return true;
                }
            }
            return false;
        }
        if (!(drawable instanceof VectorDrawable)) {
            return false;
        }
        try {
            java.lang.reflect.Method target = VectorDrawable.class.getDeclaredMethod("getTargetByName", String.class);
            target.setAccessible(true);
            return target.invoke(drawable, word) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void touch(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        StartTestSupport.settle(50);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // list rows answer a tap after the pressed-state delay
        StartTestSupport.idleFor(java.time.Duration.ofMillis(200));
        StartTestSupport.settle(300);
    }

    /** Types into the field that sits beside the label. */
    public static EditText type(View root, String label, String text) {
        EditText field = besideLabel(label(root, label));
        field.requestFocus();
        field.setText(text);
        StartTestSupport.settle(50);
        return field;
    }

    /** Types into the field that shows this hint while empty. */
    public static EditText typeInto(View root, String hint, String text) {
        EditText field = field(root, hint);
        if (field == null) {
            throw new AssertionError("no field hints \"" + hint + "\" on " + StartTestSupport.visibleTexts(root));
        }
        field.requestFocus();
        field.setText(text);
        StartTestSupport.settle(50);
        return field;
    }

    /** The first shown field whose hint reads so, or null. */
    public static EditText field(View root, String hint) {
        java.util.List<EditText> found = fields(root, hint);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every shown field whose hint reads so, in screen order. */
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

    private static EditText besideLabel(View label) {
        for (View at = label; at.getParent() instanceof ViewGroup; at = (View) at.getParent()) {
            EditText found = firstEditText((ViewGroup) at.getParent());
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no field beside " + label);
    }

    private static EditText firstEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText && child.isShown()) {
                return (EditText) child;
            }
            if (child instanceof ViewGroup) {
                EditText found = firstEditText((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
