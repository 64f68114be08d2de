/*
 * A LinearLayout that detects the soft keyboard by comparing the height of the window's visible
 * display frame with its own height from the first layout. Each constructor calls init, which
 * registers a global layout listener on the view tree. On each layout pass that listener works out
 * the visible height and reports changes through SoftKeyBoardListener. Nothing is reported until a
 * listener has been set and the view has had a first layout with non-zero height.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * 监听软键盘弹出/收起的重写
 */
public class LinearySoftListener extends LinearLayout {
    /** 键盘收起时回调的状态值 */
    public static final int STATE_OPEN = 0;

    /** 键盘弹出时回调的状态值 */
    public static final int STATE_CLOSED = 1;

    /**
     * The visible frame must shrink by more than this many pixels below mHeight to count as the
     * keyboard showing. For example, with mHeight 1800 a visible height of 1760 is ignored, while
     * 1000 reports a keyboard height of 800.
     */
    public static final int KEYBOARD_THRESHOLD = 50;
    /** 初始化 */
    private boolean initialized = false;

    private int keyboardHeight = 0;

    /**
     * This is the height from the first layout with non-zero height. While it is 0 the global
     * layout callback returns early.
     */
    private int mHeight;

    /**
     * Set once a show is reported, so a frame that stays shrunk does not report again on later
     * layout passes.
     */
    private boolean keyboardShown = false;

    private SoftKeyBoardListener listener;

    public LinearySoftListener(Context context) {
        super(context);
        init();
    }

    public LinearySoftListener(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public LinearySoftListener(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    private void init(){
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (listener == null) {
                            return;
                        }
                        if (mHeight == 0) {
                            return;
                        }

                        Rect r = new Rect();
                        LinearySoftListener.this.getWindowVisibleDisplayFrame(r);
                        int currHeight = r.bottom - r.top;

                        // Show is reported with STATE_CLOSED and hide with STATE_OPEN. Hide needs
                        // the visible height to equal mHeight exactly, so a partial return gives
                        // no callback. Hide fires on every layout pass where the heights are
                        // equal, even if the keyboard was already hidden, and it passes the last
                        // measured keyboard height.
                        if (currHeight < mHeight - KEYBOARD_THRESHOLD
                                && !keyboardShown) {
                            // keyboard probably just became visible
                            keyboardHeight = mHeight - currHeight;
                            keyboardShown = true;
                            listener.onSoftKeyBoardChange(STATE_CLOSED, keyboardHeight);
                        } else if (mHeight == currHeight) {
                            // keyboard is probably now hidden
                            listener.onSoftKeyBoardChange(STATE_OPEN, keyboardHeight);
                            keyboardShown = false;
                        }
                    }
                }

        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first layout with a positive height is recorded, so later resizes such as a
        // rotation do not update mHeight.
        if (!initialized && b - t > 0) {
            initialized = true;
            mHeight = b - t;

        } else if (listener == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        super.onLayout(changed, l, t, r, b);
    }

    public void setOnSoftKeyBoardListener(SoftKeyBoardListener listener) {
        this.listener = listener;
    }

    public interface SoftKeyBoardListener {
        void onSoftKeyBoardChange(int state, int keyboardHeight);
    }
}
