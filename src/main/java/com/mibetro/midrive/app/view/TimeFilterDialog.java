/*
 * Lets the user pick a year and month from two NumberPickers and passes the choice, with a
 * one-based month, to an OnDateSetListener on confirm. Years run from last year to the current
 * year; when the current year is picked, months stop at the current month. setDate and
 * setDialogTitle store values that onBindWindow reads, so they must be called before the window is
 * bound. onValueChange keeps the month limit in step when the year changes.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.ui.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimeFilterDialog extends BaseDialog implements NumberPicker.OnValueChangedListener, View.OnClickListener {

    private CharSequence title;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private OnDateSetListener listener;
    /**
     * The lowest month offered; months in the pickers are one-based.
     */
    private int minMonth = 1;

    /**
     * Mirrors the picked year and a zero-based month; setDate also uses it to split a timestamp
     * into year and month.
     */
    private Calendar calendar = Calendar.getInstance();
    private int initialYear;
    private int initialMonth;
    /**
     * Reset to the current time on each bind and used for the upper limits.
     */
    private Calendar today = Calendar.getInstance();

    public TimeFilterDialog(Context context) {
        super(context, R.style.cloud_gallery_time_filter);
    }

    @Override
    public void onBindWindow(Window window) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = window.findViewById(R.id.title);
            titleView.setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }


        yearPicker = window.findViewById(R.id.year);
        monthPicker = window.findViewById(R.id.month);

        today.setTime(new Date(System.currentTimeMillis()));
        // Only the current year and the previous year can be picked.
        yearPicker.setMaxValue(today.get(Calendar.YEAR));
        yearPicker.setMinValue(today.get(Calendar.YEAR) - 1);
        yearPicker.setOnValueChangedListener(this);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Zero means setDate was never called, so the current year is used.
        if (initialYear > 0) {
            yearPicker.setValue(initialYear);
        }else {
            yearPicker.setValue(today.get(Calendar.YEAR));
        }

        // The month limit follows the year set just above. For example, during month 4 of the
        // current year months run from 1 to 4, while last year allows 1 to 12.
        if (yearPicker.getValue() == today.get(Calendar.YEAR)) {
            monthPicker.setMaxValue(today.get(Calendar.MONTH) + 1);
        } else {
            monthPicker.setMaxValue(12);
        }

        monthPicker.setMinValue(minMonth);
        monthPicker.setOnValueChangedListener(this);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (initialMonth > 0) {
            monthPicker.setValue(initialMonth);
        } else {
            monthPicker.setValue(today.get(Calendar.MONTH) + 1);
        }

        calendar.set(Calendar.YEAR, yearPicker.getValue());
        calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);

        Button btnLeft = window.findViewById(R.id.btn_left);
        btnLeft.setText(R.string.cancel);
        btnLeft.setOnClickListener(this);

        Button btnRight = window.findViewById(R.id.btn_right);
        btnRight.setText(R.string.confirm);
        btnRight.setOnClickListener(this);
    }

    public void setDate(long time) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.setTime(new Date(time));
        initialYear = calendar.get(Calendar.YEAR);
        // One is added because Calendar months are zero-based and the picker's months are
        // one-based.
        initialMonth = calendar.get(Calendar.MONTH) + 1;
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        // Both buttons close the dialog; only the confirm button reports the picked year and
        // month.
        dismiss();
        if (resId == R.id.btn_right) {
            if (listener != null) {
                listener.onDateSet(yearPicker.getValue(), monthPicker.getValue());
            }
        }
    }

    public TimeFilterDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        calendar.set(Calendar.YEAR, yearPicker.getValue());
        calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        // Resetting to 12 first frees all months when leaving the current year; returning to the
        // current year caps them at the current month again.
        monthPicker.setMaxValue(12);
        if (yearPicker.getValue() == today.get(Calendar.YEAR)) {
            monthPicker.setMaxValue(today.get(Calendar.MONTH) + 1);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_cloud_gallery_time_filter;
    }

    /**
     * Receives the year and a month from 1 to 12.
     */
    public interface OnDateSetListener {
        void onDateSet(int year, int month);
    }
}
