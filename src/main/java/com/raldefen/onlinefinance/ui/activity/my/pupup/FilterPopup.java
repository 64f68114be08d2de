/*
 * Shows a full-screen, dimmed popup that lays out caller-supplied filter entries in a GridView,
 * one to four columns wide. The constructor stores the list and derives the column count before
 * initView builds the grid and adapter. Tapping a cell passes its position and bean to the
 * FilterListener and then closes the popup. Tapping the dimmed area also closes it. showAsDropDown
 * places the window just below the anchor, with a manual path on Android N and later.
 */
package com.raldefen.onlinefinance.ui.activity.my.pupup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.ui.activity.my.adapter.BillMenuAdapter;
import com.raldefen.onlinefinance.ui.activity.my.bean.BillMenuBean;

import java.util.ArrayList;

/**
 * 账单界面 筛选下拉显示框
 */
public class FilterPopup extends PopupWindow implements
        View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Context mContext;
    private FilterListener listener;
    private ArrayList<BillMenuBean> mList;
    private BillMenuAdapter gridAdapter;
    private int columns; //一行中 item 的数量

    public FilterPopup(Context context, FilterListener listener, ArrayList<BillMenuBean> list) {
        mContext = context;
        this.listener = listener;
        // The caller's list is kept by reference and handed to the adapter. getList returns this
        // same instance.
        this.mList = list;
        // Column count equals the item count, clamped to 1..4. For example, 3 items give 3 columns
        // and 6 items give 4. A null or empty list gives 0, which the next check turns into 4.
        this.columns = (list == null || list.isEmpty()) ? 0 : list.size();
        if (columns > 4 || columns < 1) {
            columns = 4;
        }
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_filter, null);
        contentView.setOnClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Half-opaque black (ARGB alpha 0x7f) over the full window dims the screen behind the
        // grid.
        setBackgroundDrawable(new ColorDrawable(0x7f000000));
        setOutsideTouchable(true);
        setFocusable(true);

        GridView gridView = (GridView) contentView.findViewById(R.id.filter_gridView);
        gridView.setNumColumns(columns);
        gridAdapter = new BillMenuAdapter(mContext, mList);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
        contentView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The root layout covers the window, so a tap outside the grid closes the popup.
            case R.id.filter_popup:
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BillMenuBean bean = gridAdapter.getMenuBean(position);
        if (listener != null) {
            listener.onFilterSelected(position, bean);
        }
        // Closes after every cell tap, whether or not a listener is set.
        dismiss();
    }

    public ArrayList<BillMenuBean> getList() {
        return mList;
    }

    public void selectPosition(int position) {
        // Highlights a cell through the adapter. The grid exists from construction, so this works
        // before showing.
        gridAdapter.setSelectedIndex(position);
    }

    public interface FilterListener {
        void onFilterSelected(int position, BillMenuBean bean);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On N and later, the window is placed at the anchor's screen y plus the anchor height. On
        // N_MR1 only, the height is also limited to the screen height remaining below that point.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                setHeight(
                        anchor.getResources().getDisplayMetrics().heightPixels - location[1] - anchor.getHeight()
                                - 0
                );
            }
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight() + 0);

        } else {
            // Before N, the standard drop-down below the anchor is used, with no offset.
            showAsDropDown(anchor, 0, 0);
        }
    }
}
