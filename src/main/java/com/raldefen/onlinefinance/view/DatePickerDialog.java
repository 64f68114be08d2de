/*
 * Shows a dialog built from a custom layout that holds a DatePicker and its own OK and cancel
 * buttons, and reports the chosen date to a DateSetListener. The constructor inflates the layout
 * and wires the buttons. The layout only becomes the dialog's content when display() is called,
 * after show(). OK passes the picker's year, month and day to the listener before dismissing, and
 * cancel only dismisses. The picked date is saved to and restored from the instance-state Bundle
 * under three keys.
 */
package com.raldefen.onlinefinance.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

/**
 * 日期选择器
 */

public class DatePickerDialog extends AlertDialog implements
        DatePicker.OnDateChangedListener {

    /**
     * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState; both
     * methods must use the same keys.
     */
    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY_KEY = "day";
    private final DatePicker datePicker;
    private final DateSetListener listener;
    private View view;

    public interface DateSetListener {
        void onDateSet(DatePicker view, int year, int month, int day);
    }

    public DatePickerDialog(Context context, DateSetListener callBack,
                            int year, int month, int day) {
        // Theme 0 lets AlertDialog fall back to its default theme.
        this(context, 0, callBack, year, month, day);
    }

    public DatePickerDialog(Context context, int theme,
                            DateSetListener listener, int year, int month, int day) {
        super(context, theme);
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.date_picker_dialog, null);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);

        // The dialog registers itself as the change listener, so the first date change reaches
        // onDateChanged.
        datePicker.init(year, month, day, this);
        bindButtons();
    }

    public void display() {
        show();
        // setContentView runs after show() and replaces the AlertDialog's own content with the
        // inflated view; calling show() alone leaves the inflated view out of the window.
        setContentView(view);
    }

    private void setTitle(String title) {
        ((TextView) view.findViewById(R.id.date_picker_title)).setText(title);
    }

    private void bindButtons() {
        view.findViewById(R.id.date_picker_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // clearFocus commits any value still being typed into the picker's
                            // fields before the date is read.
                            datePicker.clearFocus();
                            listener.onDateSet(datePicker,
                                    datePicker.getYear(),
                                    datePicker.getMonth(),
                                    datePicker.getDayOfMonth());
                        }
                        // Dismisses whether or not a listener is set.
                        dismiss();
                    }
                });
        view.findViewById(R.id.date_picker_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        // Re-initialises the picker with the new date and a null listener, so later changes no
        // longer reach this method until init is called again with this dialog, as
        // onRestoreInstanceState does.
        datePicker.init(year, monthOfYear, dayOfMonth, null);
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        datePicker.updateDate(year, monthOfYear, dayOfMonth);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(YEAR, datePicker.getYear());
        state.putInt(MONTH, datePicker.getMonth());
        state.putInt(DAY_KEY, datePicker.getDayOfMonth());

        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        int year = state.getInt(YEAR);
        int month = state.getInt(MONTH);
        int day = state.getInt(DAY_KEY);

        // Passing this dialog again also restores the change callback that onDateChanged clears.
        datePicker.init(year, month, day, this);
    }
}
