/*
 * Shows a full-screen, dimmed popup with a two-row ListView of bill options: display modes (by
 * date, by project) or view modes (by day, by month), depending on which constructor is used. Each
 * constructor fills the item list and the adapter style before calling initView, which reads both.
 * Tapping a row reports its position and title to the DisplayListener and then dismisses the
 * popup. Every dismissal, including one caused by a selection, also calls the listener's
 * dismiss(). showAsDropDown places the window just below the anchor, with a manual path on Android
 * N and later.
 */
package com.raldefen.onlinefinance.ui.activity.my.pupup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.ui.activity.my.adapter.BillPopupAdapter;
import com.raldefen.onlinefinance.ui.activity.my.bean.BillPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单界面显示方式下拉显示框
 */
public class BillTypePopup extends PopupWindow implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener {

    private Context mContext;

    /**
     * Receives row selections and every dismissal. It may be null, so each call to it is guarded.
     */
    private DisplayListener listener;
    private List<BillPopup> mList;
    private BillPopupAdapter adapter;

    /**
     * Passed to BillPopupAdapter as its style, so it must be set before initView builds the
     * adapter.
     */
    private int type;//  type = 0 账单显示方式, type 非0 查看方式

    public BillTypePopup(Context context, DisplayListener listener) {
        super(context);
        mContext = context;
        this.listener = listener;
        // Must be filled before initView, which hands this list to the adapter.
        this.mList = buildDisplayItems();
        this.type = BillPopupAdapter.STYLE_DEFAULT;
        initView();
    }

    /**
     * Builds the view-mode items and uses the secondary adapter style.
     */
    public BillTypePopup(Context context, DisplayListener listener, boolean isViewType) {
        super(context);
        mContext = context;
        this.listener = listener;
        this.mList = buildViewItems();
        this.type = BillPopupAdapter.STYLE_SECONDARY;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_bill, null);
        contentView.setOnClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Half-opaque black (ARGB alpha 0x7f). Because the window matches the parent, this dims
        // everything behind the list.
        setBackgroundDrawable(new ColorDrawable(0x7f000000));
        setOutsideTouchable(true);
        // Focusable lets the back key close the popup, and outside touches close it too.
        setFocusable(true);

        ListView listView = (ListView) contentView.findViewById(R.id.pupup_listview);
        // A transparent cache hint and selector keep rows from showing the default scroll or press
        // background.
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        listView.setSelector(R.color.transparent);
        adapter = new BillPopupAdapter(mContext, type);
        listView.setAdapter(adapter);
        adapter.setData(mList);
        listView.setOnItemClickListener(this);
        contentView.setOnClickListener(this);
        setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The root layout fills the window, so a tap on the dimmed area outside the list
            // closes the popup.
            case R.id.popup_bill:
                dismiss();
                break;
        }
    }

    //封装账单显示方式选择列表
    private List<BillPopup> buildDisplayItems() {
        List<BillPopup> items = new ArrayList<>();
        BillPopup item = new BillPopup();
        item.setTitle("按日期展示");
        item.setIconRes(R.drawable.icon_bill_time_hei);
        items.add(item);
        item = new BillPopup();
        item.setTitle("按项目展示");
        item.setIconRes(R.drawable.icon_bill_project_hei);
        items.add(item);
        return items;
    }

    //封装账单查看方式选择列表
    private List<BillPopup> buildViewItems() {
        List<BillPopup> items = new ArrayList<>();
        BillPopup item = new BillPopup();
        item.setTitle("按日查看");
        item.setIconRes(R.drawable.icon_type_day);
        items.add(item);
        item = new BillPopup();
        item.setTitle("按月查看");
        item.setIconRes(R.drawable.icon_type_month);
        items.add(item);
        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BillPopup popup = adapter.getPopup(position);
        if (listener != null) {
            listener.onItemSelected(position, popup.getTitle());
        }
        // dismiss() fires onDismiss, so the listener gets onItemSelected and then dismiss(), in
        // that order.
        dismiss();
    }

    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.dismiss();
        }
    }

    public void selectPosition(int position) {
        // The adapter exists from construction, so this can be called before the popup is shown.
        adapter.setSelectedPosition(position);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On N and later, the window is shown at an absolute position, with its top at the
        // anchor's screen y plus the anchor height. For example, an anchor at y=200 with height
        // 100 puts the popup top at 300.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // On N_MR1 only, the height is cut to fit the rest of the screen below the anchor. For
            // example, a 1920 px display gives 1920-200-100 = 1620.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                setHeight(
                        anchor.getResources().getDisplayMetrics().heightPixels - location[1] - anchor.getHeight() - 0
                );
            }
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight() + 0);

        } else {
            // Before N, the standard drop-down below the anchor is used, with no offset.
            showAsDropDown(anchor, 0, 0);
        }
    }

    public interface DisplayListener {
        void onItemSelected(int position, String label);

        void dismiss();
    }
}
