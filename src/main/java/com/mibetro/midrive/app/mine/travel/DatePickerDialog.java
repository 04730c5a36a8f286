/*
 * Shows a year, month and day wheel dialog and reports the confirmed date to a listener. Callers
 * set the title, the future policy, the start date and the listener before the window is bound.
 * onBindWindow then sets each wheel's range and value. onValueChange keeps the month and day upper
 * bounds in step as the year or month wheel moves. One Calendar works out month lengths, and a
 * second holds the current time so the wheels can stop at today when future dates are not allowed.
 */
package com.mibetro.midrive.app.mine.travel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.ui.view.FieldDateDialog;
import com.mibetro.midrive.base.ui.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 年月日选择框
 */
public class DatePickerDialog extends BaseDialog implements View.OnClickListener, NumberPicker.OnValueChangedListener {

    private FieldDateDialog.OnDateSetListener listener;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private String title;
    /**
     * Working calendar used only to find how many days the chosen month has.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Current time, refreshed each time the window is bound and compared against in onValueChange.
     */
    private Calendar today = Calendar.getInstance();
    /**
     * False by default, which caps year, month and day at today's date.
     */
    private boolean allowFuture;
    /**
     * Zero means no start date was set, and binding then falls back to today's values; the month
     * is counted from 1.
     */
    private int initialYear;
    private int initialMonth;
    private int initialDay;

    public DatePickerDialog(Context context) {
        super(context);
    }

    @Override
    public void onBindWindow(Window window) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        if (!TextUtils.isEmpty(title)) {
            ((TextView) window.findViewById(R.id.title)).setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }
        yearPicker = (NumberPicker) window.findViewById(R.id.year);
        yearPicker.setLabel(getContext().getString(R.string.field_date_dailog_year));
        monthPicker = (NumberPicker) window.findViewById(R.id.month);
        monthPicker.setLabel(getContext().getString(R.string.field_date_dailog_month));
        dayPicker = (NumberPicker) window.findViewById(R.id.day);
        dayPicker.setLabel(getContext().getString(R.string.field_date_dailog_date));
        // 获取当前时间
        today.setTime(new Date(System.currentTimeMillis()));
        // Year
        if (!allowFuture) {
            // Without future dates the newest selectable year is the current one; otherwise a
            // fixed far year bounds the wheel.
            yearPicker.setMaxValue(today.get(Calendar.YEAR));
        } else {
            yearPicker.setMaxValue(3000);
        }
        yearPicker.setMinValue(2020);
        yearPicker.setOnValueChangedListener(this);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (initialYear > 0) {
            yearPicker.setValue(initialYear);
        } else {
            yearPicker.setValue(today.get(Calendar.YEAR));
        }
        // Calendar.MONTH counts from 0, so one is added to match the 1-based month wheel; for
        // example a zero-based month of 5 caps the wheel at 6, but only while the current year is
        // shown.
        if (!allowFuture && yearPicker.getValue() == today.get(Calendar.YEAR)) {
            monthPicker.setMaxValue(today.get(Calendar.MONTH) + 1);
        } else {
            monthPicker.setMaxValue(12);
        }
        monthPicker.setMinValue(1);
        monthPicker.setOnValueChangedListener(this);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (initialMonth > 0) {
            monthPicker.setValue(initialMonth);
        } else {
            monthPicker.setValue(today.get(Calendar.MONTH) + 1);
        }
        // The month length comes from the chosen year and month, so a leap-year February gives 29
        // and the day wheel allows 29 days.
        calendar.set(Calendar.YEAR, yearPicker.getValue());
        calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        int day = calendar.getActualMaximum(Calendar.DATE);
        dayPicker.setMaxValue(day);
        // Within the current month of the current year the day wheel is cut back to today's day of
        // month.
        if (!allowFuture && yearPicker.getValue() == today.get(Calendar.YEAR) &&
            monthPicker.getValue() == today.get(Calendar.MONTH) + 1) {
            dayPicker.setMaxValue(today.get(Calendar.DATE));
        }
        // The day wheel gets no change listener, so only year and month changes recompute the
        // bounds.
        dayPicker.setMinValue(1);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (initialDay > 0) {
            dayPicker.setValue(initialDay);
        } else {
            dayPicker.setValue(today.get(Calendar.DATE));
        }

        Button btnLeft = ((Button) window.findViewById(R.id.btn_left));
        btnLeft.setText(R.string.cancel);
        btnLeft.setOnClickListener(this);

        Button btnRight = ((Button) window.findViewById(R.id.btn_right));
        btnRight.setText(R.string.confirm);
        btnRight.setOnClickListener(this);
    }


    /**
     * 设置日期
     *
     * @param timeMillis 毫秒
     */
    public void setDate(long timeMillis) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // onBindWindow reads the initial fields, so this affects the wheels only if it is called
        // before the window is bound.
        calendar.setTime(new Date(timeMillis));
        initialYear = calendar.get(Calendar.YEAR);
        initialMonth =  calendar.get(Calendar.MONTH) + 1;
        initialDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The dialog closes on either button; only the confirm button passes the three wheel
        // values to the listener, with the month counted from 1.
        dismiss();

        if (id == R.id.btn_right) {
            if (listener != null) {
                listener.onDateSet(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAllowFuture(boolean allowFuture) {
        this.allowFuture = allowFuture;
    }

    public void setOnDateSetListener(FieldDateDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The day is set to 1 before the year and month so that a carried day such as 31 cannot
        // roll a lenient Calendar into the next month when a shorter month is chosen.
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.YEAR, yearPicker.getValue());
        calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        int day = calendar.getActualMaximum(Calendar.DATE);
        // Bounds are first widened to the full year and month, then narrowed again when the
        // selection is in today's year or month, so moving away from the current year brings back
        // all twelve months.
        monthPicker.setMaxValue(12);
        dayPicker.setMaxValue(day);
        if (!allowFuture && yearPicker.getValue() == today.get(Calendar.YEAR)) {
            monthPicker.setMaxValue(today.get(Calendar.MONTH) + 1);
        }
        if (!allowFuture && yearPicker.getValue() == today.get(Calendar.YEAR) &&
            monthPicker.getValue() == today.get(Calendar.MONTH) + 1) {
            dayPicker.setMaxValue(today.get(Calendar.DATE));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_wheel_path_datepick;
    }

    public interface OnDateSetListener {
        void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }
}
