/*
 * Draws a vertical strip of the 27 index letters and, while it is touched, scrolls an attached
 * ListView to the first row whose item carries the touched letter. onSizeChanged splits the strip
 * height evenly among the letters, and both onDraw and onTouchEvent rely on that slot height.
 * Letters that appear on group-header items of the adapter are drawn in the highlight color, using
 * a list of group letters built lazily from the adapter and kept until it is emptied or replaced.
 * Touch handling needs setListView and setCallBack first; until both are set and the list has an
 * adapter, touches go to the base View.
 */
package com.raldefen.onlinefinance.im.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.PhoneContactInfo;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.util.FirstCharSortUtil;
import com.raldefen.onlinefinance.util.Utils;

import java.util.ArrayList;

public class MyFriendIndex extends View {

    /**
     * Order matters: slot i from the top maps to LETTERS[i], and getIndex hands out this same
     * shared array, not a copy.
     */
    public static final String[] LETTERS = {
            "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z"};

    private Paint paint;
    private ListView listView;

    /**
     * ARGB values: an opaque grey for letters, a translucent grey behind the strip while touched,
     * and an opaque highlight for group letters.
     */
    private int color = 0xFFCCCCCC;
    private int touchBackgroundColor = 0x44CCCCCC;
    private int highlightColor = 0xFF29CA88;

    private int width;
    private float height;
    private IndexCallback callback;

    /**
     * Cached letters of group-header items; isGroupLetter rebuilds it whenever it is null or
     * empty, so setArrayList(null) forces a rebuild from the adapter.
     */
    private ArrayList<String> arrayList;

    /**
     * onLetterSelected fires on every DOWN or MOVE over a non-empty list, even when the letter has
     * not changed, and onTouchReleased fires on any other touch action.
     */
    public interface IndexCallback {

        void onTouchReleased();

        void onLetterSelected(final String letter);
    }

    public MyFriendIndex(final Context context) {
        super(context);
        init();
    }

    public MyFriendIndex(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Styleable index 0 sets the letter color, 1 the highlight color and 2 the touch
        // background; any attribute left out keeps the field default.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.myIndexColor);

        color = a.getColor(0, color);
        touchBackgroundColor = a.getColor(2, touchBackgroundColor);
        highlightColor = a.getColor(1, highlightColor);

        a.recycle();
        init();
    }

    public MyFriendIndex(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.myIndexColor);

        color = a.getColor(0, color);
        touchBackgroundColor = a.getColor(2, touchBackgroundColor);
        highlightColor = a.getColor(1, highlightColor);

        a.recycle();
        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The cast requires the view's context to be an Activity; any other context makes
        // construction fail with a ClassCastException.
        int[] screenArr = Utils.getScreenSize((Activity) getContext());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFakeBoldText(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size is the second value from Utils.getScreenSize divided by 44 with integer
        // division, e.g. 1920 gives 43 pixels.
        paint.setTextSize(screenArr[1] / 44);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        if (callback != null && listView != null && listView.getAdapter() != null) {

            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {

                if (listView.getAdapter().getCount() > 0) {

                    // The letter under the finger is the touch y divided by the slot height: with
                    // a 540-pixel strip each slot is 20 pixels, so y = 65 gives index 3, "C".
                    // Positions above or below the strip are clamped to the first or last letter.
                    int idx = (int) (event.getY() / height);
                    if (idx < 0) {
                        idx = 0;

                    }

                    if (idx > LETTERS.length - 1) {
                        idx = LETTERS.length - 1;

                    }

                    // When no row has this letter, positionOfLetter falls back to the list's
                    // selected position, or to 0 on any exception, so the list always gets a
                    // target.
                    int position = positionOfLetter(LETTERS[idx]);
                    callback.onLetterSelected(LETTERS[idx]);

                    listView.setSelection(position);

                }

                // Returning true for DOWN and MOVE keeps the gesture coming to this view; the
                // translucent background stays until another action arrives.
                setBackgroundColor(touchBackgroundColor);
                invalidate();

                return true;
            }

            // Any other action, such as UP or CANCEL, reports the release, clears the background
            // and then lets the base View handle the event.
            callback.onTouchReleased();
            setBackgroundColor(Color.TRANSPARENT);
            invalidate();
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        // The slot height is a float so the 27 slots fill the whole height without losing pixels
        // to rounding.
        height = ((float) h) / LETTERS.length;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < LETTERS.length; i++) {

            if (isGroupLetter(LETTERS[i])) {
                paint.setColor(highlightColor);

            } else {
                paint.setColor(color);

            }

            // Each letter is centered horizontally, with its baseline 4 pixels above the bottom of
            // its slot: with 20-pixel slots, "#" has baseline 16 and "A" 36.
            canvas.drawText(LETTERS[i], width / 2, (i + 1) * height - 4, paint);
        }
    }

    /**
     * Scans adapter rows in order and returns the first whose UserInfo, PhoneContactInfo or
     * FirstCharSortUtil.FirstCharMdl letter matches ignoring case; rows of other types are
     * skipped.
     */
    protected int positionOfLetter(final String letter) {

        int position = 0;
        try {
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {

                if (listView.getAdapter().getItem(i) instanceof UserInfo) {

                    if (letter.equalsIgnoreCase(((UserInfo) listView.getAdapter().getItem(i)).getLetter())) {

                        return i;
                    }

                } else if (listView.getAdapter().getItem(i) instanceof PhoneContactInfo) {

                    if (letter.equalsIgnoreCase(((PhoneContactInfo) listView.getAdapter().getItem(i)).getLetter())) {

                        return i;
                    }

                } else if (listView.getAdapter().getItem(i) instanceof FirstCharSortUtil.FirstCharMdl) {

                    if (letter.equalsIgnoreCase(((FirstCharSortUtil.FirstCharMdl) listView.getAdapter().getItem(i)).getLetter())) {

                        return i;
                    }

                }
            }

            return listView.getSelectedItemPosition();

        } catch (Exception e) {
            return position;
        }
    }

    /**
     * Only items whose isGroup() is true contribute, so a letter is highlighted when some
     * group-header row carries it; with no list or adapter nothing is highlighted.
     */
    private boolean isGroupLetter(final String letter) {

        if (listView == null || listView.getAdapter() == null) {

            return false;
        }

        // When the adapter has no group items the list stays empty and is rebuilt on every call,
        // which onDraw makes 27 times per frame.
        if (arrayList == null || arrayList.size() == 0) {
            arrayList = new ArrayList<String>();
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {

                if (listView.getAdapter().getItem(i) instanceof UserInfo) {
                    final UserInfo fu = (UserInfo) listView.getAdapter().getItem(i);

                    if (fu.isGroup()) {
                        arrayList.add(fu.getLetter());
                    }

                } else if (listView.getAdapter().getItem(i) instanceof PhoneContactInfo) {
                    final PhoneContactInfo fu = (PhoneContactInfo) listView.getAdapter().getItem(i);

                    if (fu.isGroup()) {
                        arrayList.add(fu.getLetter());
                    }

                } else if (listView.getAdapter().getItem(i) instanceof FirstCharSortUtil.FirstCharMdl) {
                    final FirstCharSortUtil.FirstCharMdl fu = (FirstCharSortUtil.FirstCharMdl) listView.getAdapter().getItem(i);

                    if (fu.isGroup()) {
                        arrayList.add(fu.getLetter());
                    }

                }

            }

        }
        for (int a = 0; a < arrayList.size(); a++) {
            if (letter.equalsIgnoreCase(arrayList.get(a))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Setting the list does not clear the cached group letters, so they still describe the
     * previous adapter until setArrayList empties them.
     */
    public void setListView(final ListView listView) {
        this.listView = listView;
    }

    public void setCallBack(final IndexCallback callback) {
        this.callback = callback;
    }

    protected ListView getListView() {
        return listView;
    }

    protected String[] getIndex() {
        return LETTERS;
    }

    public ArrayList<String> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<String> arrayList) {
        this.arrayList = arrayList;
    }


}
