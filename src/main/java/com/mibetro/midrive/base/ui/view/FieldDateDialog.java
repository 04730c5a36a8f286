/*
 * Year, month and day picker dialog that reports the chosen date to an OnDateSetListener when
 * confirm is pressed. onBindWindow sets up the three pickers from an optional preselected date or
 * from today. onValueChange recomputes the month and day ranges whenever the year or month picker
 * changes. Unless long range is enabled, the year range ends at the current year, and the month
 * and day ranges are narrowed when the current year and month are shown.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class FieldDateDialog extends BaseDialog implements View.OnClickListener, NumberPicker.OnValueChangedListener {

    private String title;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    /**
     * Preselected values from setSelectedTime, with a 1-based month; 0 means none was set, and
     * today's value is used instead.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private OnDateSetListener listener;
    private Calendar calendar;
    /**
     * Refreshed to the current time on each bind and used as the upper bound unless longRange is
     * set.
     */
    private Calendar today;
    /**
     * When true, the year range runs to 3000 and no bound from today is applied to months or days.
     */
    private boolean longRange;

    public FieldDateDialog(Context context) {
        super(context);

        calendar = Calendar.getInstance();
        today = Calendar.getInstance();
    }

    /**
     * Title, long range and selected time are only read here, so their setters must run before the
     * window is bound to take effect.
     */
    @Override
    public void onBindWindow(Window window) {
        if (null == calendar) {
            calendar = Calendar.getInstance();
        }
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) window.findViewById(R.id.title);
            titleView.setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }
        yearPicker = (NumberPicker) window.findViewById(R.id.year);
        yearPicker.setLabel(getContext().getString(R.string.field_date_dailog_year));
        monthPicker = (NumberPicker) window.findViewById(R.id.month);
        monthPicker.setLabel(getContext().getString(R.string.field_date_dailog_month));
        dayPicker = (NumberPicker) window.findViewById(R.id.day);
        dayPicker.setLabel(getContext().getString(R.string.field_date_dailog_date));
        // set year and month and day to default max
        today.setTime(new Date(System.currentTimeMillis()));
        if (!longRange) {
            yearPicker.setMaxValue(today.get(Calendar.YEAR));
        } else {
            yearPicker.setMaxValue(3000);
        }
        yearPicker.setMinValue(1900);
        yearPicker.setOnValueChangedListener(this);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (selectedYear > 0) {
            yearPicker.setValue(selectedYear);
        } else {
            yearPicker.setValue(today.get(Calendar.YEAR));
        }
        // Months are capped at the current month only when the shown year is the current one;
        // Calendar months are 0-based, hence the +1.
        if (longRange || yearPicker.getValue() != today.get(Calendar.YEAR)) {
            monthPicker.setMaxValue(12);
        } else {
            monthPicker.setMaxValue(today.get(Calendar.MONTH) + 1);
        }

        monthPicker.setMinValue(1);
        monthPicker.setOnValueChangedListener(this);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (selectedMonth > 0) {
            monthPicker.setValue(selectedMonth);
        } else {
            monthPicker.setValue(today.get(Calendar.MONTH) + 1);
        }

        calendar.set(Calendar.YEAR, yearPicker.getValue());
        calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        // day 1 keeps the chosen month from rolling over into the next one
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayPicker.setMaxValue(maxDay);
        // In the current month of the current year, the day range ends at today instead of at the
        // month's length.
        if (!longRange && yearPicker.getValue() == today.get(Calendar.YEAR) && monthPicker.getValue() == today.get(Calendar.MONTH) + 1) {
            dayPicker.setMaxValue(today.get(Calendar.DAY_OF_MONTH));
        }
        dayPicker.setMinValue(1);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (selectedDay > 0) {
            dayPicker.setValue(selectedDay);
        } else {
            dayPicker.setValue(today.get(Calendar.DAY_OF_MONTH));
        }


        Button cancel = (Button) window.findViewById(R.id.btn_left);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(this);
        Button confirm = (Button) window.findViewById(R.id.btn_right);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(this);
    }

    /**
     * Splits the timestamp into year, 1-based month and day in the default time zone; the pickers
     * pick these up on the next bind.
     */
    public void setSelectedTime(long time) {
        if (null == calendar) {
            calendar = Calendar.getInstance();
        }
        calendar.setTime(new Date(time));
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons dismiss the dialog; only confirm reports, reading the pickers after
        // dismissal.
        dismiss();
        if (id == R.id.btn_right) {
            if (listener != null) {
                listener.onDateSet(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_field_date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLongRange(boolean longRange) {
        this.longRange = longRange;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on year and month changes. The month max is first reset to 12 so that moving away from
     * the current year reopens all months, then narrowed again for the current year. The day max
     * follows the shown year and month, e.g. month 2 of a leap year gives 29.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        calendar.set(Calendar.YEAR, yearPicker.getValue());
        calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        // day 1 keeps the chosen month from rolling over into the next one
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        monthPicker.setMaxValue(12);
        dayPicker.setMaxValue(maxDay);
        if (!longRange && yearPicker.getValue() == today.get(Calendar.YEAR)) {
            monthPicker.setMaxValue(today.get(Calendar.MONTH) + 1);
        }
        if (!longRange && yearPicker.getValue() == today.get(Calendar.YEAR) && monthPicker.getValue() == today.get(Calendar.MONTH) + 1) {
            dayPicker.setMaxValue(today.get(Calendar.DAY_OF_MONTH));
        }
    }

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int dayOfMonth);
    }
}
