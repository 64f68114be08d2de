/*
 * Shows one page of the expression set in a grid and reports taps on it to an ExpressionListener.
 * The page number given to setIndex picks expressions index*27 through index*27+26 and installs a
 * fresh adapter, so the grid shows nothing until it is called. Each page carries one extra cell
 * after its expressions that acts as a delete key; getView and onItemClick recognise it with the
 * same position test.
 */
package com.raldefen.onlinefinance.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.controller.listener.ExpressionListener;
import com.raldefen.onlinefinance.new_im.util.ExpressionUtil;

public class PieView extends LinearLayout implements AdapterView.OnItemClickListener {

    private ExpressionListener mListener;
    /**
     * Expressions per page; each page shows up to this many plus the delete cell.
     */
    public static final int PAGE_SIZE = 27;
    private Context ctx;

    private int index;
    private GridView gw;
    private ExpressionAdapter adapter;

    private boolean verticalSpacingEnabled;
    private int verticalSpacing;

    public PieView(final Context ctx, final AttributeSet attrs) {
        super(ctx, attrs);

        this.ctx = ctx;

        // The root of the inflated layout must be a GridView, since it is cast and used as the
        // grid.
        final View view = LayoutInflater.from(ctx).inflate(R.layout.item_grid, null);

        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(view, lp);

        gw = (GridView) view;
        gw.setOnItemClickListener(this);
    }

    public PieView(final Context ctx, final boolean verticalSpacingEnabled, final int verticalSpacing) {
        this(ctx, null);
        this.verticalSpacingEnabled = verticalSpacingEnabled;
        this.verticalSpacing = verticalSpacing;

        // Spacing is applied only when enabled; otherwise the layout's own spacing stays.
        if (verticalSpacingEnabled) {
            gw.setVerticalSpacing(verticalSpacing);
        }
    }

    public void setIndex(final int index) {
        this.index = index;
        adapter = new ExpressionAdapter();
        gw.setAdapter(adapter);
    }

    public GridView getGw() {
        return gw;
    }

    /**
     * Replacing the grid here neither adds it to the layout nor gives it the click listener; a
     * later setIndex still sets its adapter.
     */
    public void setGw(final GridView gw) {
        this.gw = gw;
    }

    class ExpressionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts the expressions remaining from this page on, plus one delete cell, capped at
            // 28. With 60 expressions, page 0 has 28 cells, and page 2 has 60 - 54 = 6 expressions
            // plus delete, 7 cells.
            int count = ExpressionUtil.Expression.values().length - index * PAGE_SIZE;
            if (count > PAGE_SIZE) {
                count = PAGE_SIZE + 1;

            } else {
                ++count;

            }
            return count;
        }

        @Override
        public Object getItem(final int position) {

            // Offsets past the last expression return a plain Object.
            if (index * PAGE_SIZE + position >= ExpressionUtil.Expression.values().length) {
                return new Object();
            }
            return ExpressionUtil.Expression.values()[index * PAGE_SIZE + position];
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.grid_item_expression, null);
                // The tag holds the ImageView so recycled cells skip the lookup.
                convertView.setTag((ImageView) convertView.findViewById(R.id.imgView));
            }
            final ImageView imageView = (ImageView) convertView.getTag();

            // The delete cell is the last cell or a nonzero multiple of 27: position 27 on a full
            // page, position 6 in the seven-cell example.
            if (position > 0 && (position % PAGE_SIZE == 0 || position == getCount() - 1)) {
                imageView.setImageResource(R.drawable.icon_emoji_delete);

            } else {
                imageView.setImageResource(ExpressionUtil.Expression.values()[index * PAGE_SIZE + position].getResId());

            }

            return convertView;
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Clicks are ignored until a listener is set and setIndex has built the adapter.
        if (mListener != null && adapter != null) {

            if (position > 0 && (position % PAGE_SIZE == 0 || position == adapter.getCount() - 1)) {
                mListener.onExpressionDeleted();

            } else {
                mListener.onExpressionSelected(ExpressionUtil.Expression.values()[index * PAGE_SIZE + position]);
            }
        }
    }

    public ExpressionListener getmListener() {
        return mListener;
    }

    public void setmListener(final ExpressionListener mListener) {
        this.mListener = mListener;
    }

}
