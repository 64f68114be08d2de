/*
 * Shows one voice-recording state at a time on a single TextView: a strength level, a countdown
 * number, a too-short notice or a cancel hint. Each state swaps the background drawable and resets
 * the text.
 */
package com.raldefen.onlinefinance.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

public class AlermView extends LinearLayout {
    /**
     * Six level drawables; index 0 is the resting state that reset shows.
     */
    private static final int[] strengthDrawables = new int[]{R.drawable.strength_1, R.drawable.strength_2, R.drawable
            .strength_3, R.drawable.strength_4, R.drawable.strength_5, R.drawable.strength_6};

    private TextView levelView;

    public AlermView(Context context) {
        this(context, null);
    }

    public AlermView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with no parent and then added with an explicit WRAP_CONTENT size,
        // because inflating without a parent drops the layout parameters of the inflated root.
        View view = LayoutInflater.from(context).inflate(R.layout.message_recorder_layout, null);
        levelView = (TextView) view.findViewById(R.id.imageView);
        this.addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        reset();
    }

    public void reset() {
        levelView.setBackgroundResource(strengthDrawables[0]);
        levelView.setText("");
    }

    public void setStrength(int level) {
        // Levels 0 to 5 map straight to a drawable, so 2 shows strength_3. Any level of 6 or more
        // shows strength_4 at index 3.
        if (level >= strengthDrawables.length) {
            levelView.setBackgroundResource(strengthDrawables[3]);
        } else {
            levelView.setBackgroundResource(strengthDrawables[level]);
        }
        levelView.setText("");
    }

    public void setTimeDownCount(int downCount) {
        levelView.setBackgroundResource(R.drawable.voice_timedown);
        // This is the only state that shows text: the remaining count drawn over the countdown
        // background, e.g. 10 shows "10".
        levelView.setText("" + downCount);
    }

    public void showTooShort() {
        if (levelView != null) {
            levelView.setBackgroundResource(R.drawable.state_too_short);
            levelView.setText("");
        }
    }

    public void showCancelHint() {
        levelView.setBackgroundResource(R.drawable.cancel_voice);
        levelView.setText("");
    }
}
