/*
 * Shows year, month and optional day wheels and passes the chosen date to a listener as a string:
 * the year, "-", the month through DateUtil.getDoubleNumberString, and, when showDay is on, "-"
 * and the day formatted the same way. create keeps one static instance and dismisses a showing one
 * first. showDialog shows the dialog, then fills the wheels starting from the current date. The
 * wheel listeners keep selectedYear, selectedMonth and selectedDay updated and rebuild the day
 * wheel when year or month changes. setShowDay must come before showDialog, since initView,
 * showDialog and the listeners all read it.
 */
package com.raldefen.onlinefinance.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.ui.activity.auth.bean.MyYearBean;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.view.wheelView.WheelItem;
import com.raldefen.onlinefinance.view.wheelView.WheelView;
import com.belvoria.dialog.base.IDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class YearMonthDayDialog<T extends WheelItem> extends IDialog
        implements DialogInterface.OnDismissListener, View.OnClickListener {
    /**
     * Holds the most recently created dialog so the next create can dismiss it if it is still
     * showing.
     */
    private static YearMonthDayDialog instance;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private Button confirmButton;
    private TextView mTitleTv;

    /**
     * The month is 1-based (Calendar.MONTH + 1) and the day is the day of the month.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    private boolean showDay;
    private YearMonthDayDialog.OnValueConfirmListener confirmListener;

    WheelView.OnWheelSelectListener yearChangeListener = new WheelView.OnWheelSelectListener() {
        @Override
        public void onSelected(int index, WheelItem item) {
            // Every wheel stores its number through MyYearBean's year field. A new year rebuilds
            // the day list, so the day count follows the chosen year.
            selectedYear = (((MyYearBean) item).getYear());
            if (showDay) {
                updateDayRange(((MyYearBean) item).getYear(), selectedMonth);
            }
        }

        @Override
        public void onUnselected(int index, WheelItem item) {
        }
    };
    WheelView.OnWheelSelectListener monthChangeListener = new WheelView.OnWheelSelectListener() {
        @Override
        public void onSelected(int index, WheelItem item) {
            // With days shown, updateDayRange stores the month itself before rebuilding the day
            // wheel; otherwise the month is stored here directly.
            if (showDay) {
                updateDayRange(selectedYear, ((MyYearBean) item).getYear());
            } else {
                selectedMonth = (((MyYearBean) item).getYear());
            }
        }

        @Override
        public void onUnselected(int index, WheelItem item) {
        }
    };
    WheelView.OnWheelSelectListener dayChangeListener = new WheelView.OnWheelSelectListener() {
        @Override
        public void onSelected(int index, WheelItem item) {
            selectedDay = (((MyYearBean) item).getYear());
        }

        @Override
        public void onUnselected(int index, WheelItem item) {
        }
    };

    private YearMonthDayDialog(Context context) {
        super(context, R.style.mydialog);
        setInnerView(R.layout.year_month_day_dialog);
    }

    /**
     * Clamps the chosen day to the month's length: if DateUtil.getDaysInMonth gives 30, a selected
     * day of 31 becomes 30. fillDayWheel reads selectedYear, which the year listener has already
     * updated before calling here.
     */
    private void updateDayRange(int year, int month) {
        int day = DateUtil.getDaysInMonth(year, month);
        if (selectedDay > day) {
            selectedDay = day;
        }
        selectedMonth = month;
        if (showDay) {
            fillDayWheel(selectedYear, selectedMonth, selectedDay);
        }
    }

    @Override
    public void initView(View v) {
        yearWheel = (WheelView) v.findViewById(R.id.wheelView1);
        monthWheel = (WheelView) v.findViewById(R.id.wheelView2);
        dayWheel = (WheelView) v.findViewById(R.id.wheelView3);
        mTitleTv = (TextView) v.findViewById(R.id.titleView);

        confirmButton = (Button) v.findViewById(R.id.okBtn);
        confirmButton.setOnClickListener(this);
        dayWheel.setVisibility(showDay ? View.VISIBLE : View.GONE);
    }

    public void showDialog(String title, int minYear, int maxYear, OnValueConfirmListener confirmListener) {
        super.show();
        if (TextUtils.isEmpty(title)) {
            mTitleTv.setVisibility(View.GONE);
        } else {
            mTitleTv.setText(title);
        }
        this.confirmListener = confirmListener;
        // defaultPos is the current year's offset from minYear, e.g. minYear ten below the current
        // year gives position 10; if the current year is outside the range it stays 0.
        selectedYear = Calendar.getInstance().get(Calendar.YEAR);
        List<WheelItem> yearList = new ArrayList<>();
        int defaultPos = 0;
        for (int i = minYear; i <= maxYear; i++) {
            if (selectedYear == i) {
                defaultPos = i - minYear;
            }
            MyYearBean item = new MyYearBean();
            item.setText("年");
            item.setId(i);
            item.setYear(i);
            yearList.add(item);
        }
        yearWheel.setOnSelectListener(yearChangeListener);
        yearWheel.setData(yearList);
        yearWheel.setDefault(defaultPos);

        // Calendar.MONTH is 0-based, hence the +1; the wheel position is then selectedMonth - 1.
        selectedMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        List<WheelItem> monthList = new ArrayList<>();
        defaultPos = 0;
        for (int i = 1; i <= 12; i++) {
            if (selectedMonth == i) {
                defaultPos = i - 1;
            }
            MyYearBean item = new MyYearBean();
            item.setText("月");
            item.setId(i);
            item.setYear(i);
            monthList.add(item);
        }
        monthWheel.setOnSelectListener(monthChangeListener);
        monthWheel.setData(monthList);
        monthWheel.setDefault(defaultPos);

        // The day wheel is only filled when showDay is set; otherwise initView has hidden it.
        if (showDay) {
            selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            fillDayWheel(selectedYear, selectedMonth, selectedDay);
        }

    }

    /**
     * Rebuilds the whole day list on each call and re-sets the listener; the default position is
     * day - 1, or 0 if day is beyond the month.
     */
    private void fillDayWheel(int year, int month, int day) {
        List<WheelItem> dayList = new ArrayList<>();
        int defaultPos = 0;
        int dayRange = DateUtil.getDaysInMonth(year, month);
        for (int i = 1; i <= dayRange; i++) {
            if (day == i) {
                defaultPos = i - 1;
            }
            MyYearBean item = new MyYearBean();
            item.setText("日");
            item.setId(i);
            item.setYear(i);
            dayList.add(item);
        }
        dayWheel.setOnSelectListener(dayChangeListener);
        dayWheel.setData(dayList);
        dayWheel.setDefault(defaultPos);
    }

    public static YearMonthDayDialog create(Activity context) {
        // An IllegalArgumentException from dismissing the old instance is swallowed, so a new
        // instance is still created.
        if (instance != null && instance.isShowing()) {
            try {
                instance.dismiss();
            } catch (IllegalArgumentException e) {

            }
        }

        instance = new YearMonthDayDialog(context);
        // The dialog is its own dismiss listener, so onDismiss clears mContext once it closes.
        instance.setOnDismissListener(instance);
        return instance;
    }

    public void setShowDay(boolean showDay) {
        this.showDay = showDay;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.mContext = null;
    }

    @Override
    public void onClick(View v) {
        // If the views were never bound or no listener was given, the button just closes the
        // dialog.
        if (yearWheel == null || confirmListener == null) {
            dismiss();
        } else {
            // Closes only when the listener returns true; returning false keeps the dialog open
            // for another choice.
            if (confirmListener.onConfirm(selectedYear + "-" + DateUtil.getDoubleNumberString(selectedMonth) + (showDay ? "-" + DateUtil.getDoubleNumberString(selectedDay) : ""))) {
                dismiss();
            }
        }
    }

    /**
     * onClick always passes the date as a String, whatever T is.
     */
    public interface OnValueConfirmListener<T> {
        /**
         * 确定回调方法
         *
         * @param value
         */
        boolean onConfirm(T value);
    }
}
