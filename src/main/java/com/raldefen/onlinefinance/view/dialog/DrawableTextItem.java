/*
 * Renders a dialog-library list entry as centered text from item.toString(), optionally with a
 * drawable on the right and a text color and size taken from resources.
 */
package com.raldefen.onlinefinance.view.dialog;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.belvoria.dialog.view.ViewItem;

public class DrawableTextItem extends ViewItem {
    public interface SentinelValues {
        public static final int NONE = -10000;
        public static final int FIRST = -10001;
        public static final int SECOND = -10002;
        public static final int THIRD = -10003;
        public static final int FOURTH = -10004;
    }

    private int drawableRes;
    private int textColor;
    private int textSize;

    /**
     * textColorRes and textSizeRes are resource IDs, not resolved values; passing 0 for any of the
     * three resources keeps the layout's default.
     */
    public DrawableTextItem(int viewType, int selectId, Object item, int drawableRes, int textColorRes, int textSizeRes) {
        super(viewType, selectId, item);
        this.drawableRes = drawableRes;

        this.textColor = textColorRes;
        this.textSize = textSizeRes;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initView(View convertView, Object item) {
        TextView textView = (TextView) convertView.findViewById(R.id.tvTx);
        if (drawableRes != 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
        }

        if (textColor != 0) {
            // getColorStateList(int) is deprecated on newer APIs, which is why the method
            // suppresses the deprecation warning.
            textView.setTextColor(convertView.getContext().getResources().getColorStateList(textColor));
        }

        if (textSize != 0) {
            // getDimension already returns pixels, so the size is set in px to avoid scaling it
            // twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertView.getContext().getResources().getDimension(textSize));
        }

        textView.setText(item.toString());
        textView.setGravity(Gravity.CENTER);
    }
}
