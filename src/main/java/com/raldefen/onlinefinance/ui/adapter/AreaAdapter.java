/*
 * Shows a list of Area entries by name, indenting each row's content by
 * AreaSelectionActivity.indentWidth once in mode 2 or twice in mode 3, and can notify a listener
 * once a chosen row has been built. A caller registers a row position and an OnViewReadyListener
 * through setPendingCallback. The next getView for that position clears the pending position and
 * posts the listener call to the Handler, so the listener runs once, after getView has returned
 * the row.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.Area;
import com.raldefen.onlinefinance.ui.activity.AreaSelectionActivity;

import java.util.List;

/**
 * 地区列表适配器
 */
public class AreaAdapter extends BaseAdapter {
    private List<Area> areas;
    private Context mContext;
    private int mode;
    /**
     * -1 means no row is waiting; list positions start at 0, so getView never matches it.
     */
    private int pendingPosition = -1;
    private OnViewReadyListener listener;

    /**
     * Created with the no-argument constructor, so posted callbacks run on the looper of the
     * thread that built the adapter.
     */
    private Handler mHandler;

    public AreaAdapter(Context mContext, List<Area> areaList, int mode) {
        this.mContext = mContext;
        this.areas = areaList;
        this.mode = mode;

        mHandler = new Handler();
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return getArea(position);
    }

    public Area getArea(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AreaHolder areaHolder;
        if (convertView == null && areas.size() != 0) {
            areaHolder = new AreaHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_select_district_item, parent, false);
            areaHolder.itemText = (TextView) convertView.findViewById(R.id.itemText);
            areaHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_content);
            convertView.setTag(areaHolder);
        } else {
            areaHolder = (AreaHolder) convertView.getTag();
        }

        // Other modes set no padding here. Example: with an indentWidth of 20, mode 3 pads the
        // left edge by 40.
        if (mode == 2) {
            areaHolder.contentLayout.setPadding(AreaSelectionActivity.indentWidth, 0, 0, 0);
        } else if (mode == 3) {
            areaHolder.contentLayout.setPadding(2 * AreaSelectionActivity.indentWidth, 0, 0, 0);
        }
        areaHolder.itemText.setText(getArea(position).getAreaName());

        dispatchPendingCallback(convertView, position);

        return convertView;
    }

    private void dispatchPendingCallback(final View view, final int position) {
        if (position == this.pendingPosition && this.listener != null) {
            // Cleared before posting so later getView calls for the same position, such as on
            // scrolling back, do not fire the listener again.
            this.pendingPosition = -1;

            // Posting delays the call until after the current getView has returned, so the
            // listener gets the row once the list has it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AreaAdapter.this.listener.onViewReady(view, position);
                }
            });
        }
    }

    /**
     * Replaces any earlier pending position and listener; the listener fires only when getView
     * next builds or rebinds that position.
     */
    public void setPendingCallback(int pendingPosition, OnViewReadyListener listener) {
        this.pendingPosition = pendingPosition;
        this.listener = listener;
    }

    class AreaHolder {
        public TextView itemText;
        public LinearLayout contentLayout;
    }

    public interface OnViewReadyListener {
        void onViewReady(View view, int position);
    }
}
