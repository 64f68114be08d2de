/*
 * Renders a dialog-library list entry as vertically centered text from item.toString(), with an
 * optional drawable on the left and a horizontal gravity chosen by the caller.
 */
package com.raldefen.onlinefinance.view.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.belvoria.dialog.view.ViewItem;

public class GravityTextItem extends ViewItem {
    public interface ItemCodes {
        public static final int CODE_DEFAULT         = -60000;
        public static final int CODE_1               = -60001;
        public static final int CODE_2               = -60002;
        public static final int CODE_3               = -60003;
        public static final int CODE_4               = -60004;
        public static final int CODE_5               = -60005;
        public static final int CODE_6               = -60006;
        public static final int CODE_7               = -60007;
        public static final int CODE_8               = -60008;
        public static final int CODE_9               = -60009;
    }

    private int drawableRes;
    private int gravity;

    /**
     * Leaves gravity at 0, which initView turns into left alignment.
     */
    public GravityTextItem(int viewType, int selectId, Object item, int drawableRes) {
        super(viewType, selectId, item);
        this.drawableRes = drawableRes;
    }

    public GravityTextItem(int viewType, int selectId, Object item, int drawableRes, int gravity) {
        super(viewType, selectId, item);
        this.drawableRes = drawableRes;
        this.gravity = gravity;
    }


    @Override
    public void initView(View convertView, Object item) {
        TextView textView = (TextView) convertView.findViewById(R.id.tvTx);
        if (drawableRes != 0) {
            // The arguments are left, top, right, bottom, so the drawable goes to the left of the
            // text.
            textView.setCompoundDrawablesWithIntrinsicBounds(drawableRes,0, 0, 0);
        }
        textView.setText(item.toString());
        // Zero means no gravity was given. The field itself is overwritten, so later binds reuse
        // LEFT.
        if (gravity == 0) {
            gravity = Gravity.LEFT;
        }
        // CENTER_VERTICAL is always added, so a gravity of Gravity.RIGHT becomes RIGHT |
        // CENTER_VERTICAL.
        textView.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }
}
