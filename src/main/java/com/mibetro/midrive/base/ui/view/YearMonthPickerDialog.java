/*
 * Year and month picker dialog that reports the chosen pair to an OnYearMonthSetListener on
 * confirm and can turn it into the first and last instants of that month. onBindWindow builds both
 * pickers from today or a preselected time. setDateRange adds a bound taken from a date: with
 * useMax it is an upper bound, otherwise the same fields act as a lower bound and today is the
 * upper. onValueChange reapplies the month range on every picker change and is also called
 * directly after bounds change.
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

public class YearMonthPickerDialog extends BaseDialog implements NumberPicker.OnValueChangedListener, View.OnClickListener {

    private CharSequence title;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private int selectedYear;
    private int selectedMonth;
    private OnYearMonthSetListener listener;
    private Calendar calendar;
    private Calendar today;
    /**
     * Lowest selectable year unless setMinDate replaces it; nothing shown changes minMonth from 1.
     */
    private int minYear = 2016;
    private int minMonth = 1;
    /**
     * Month bound from setDateRange's date, 1-based; 0 for both means no bound was set. With
     * useMaxLimit false, these act as the minimum year and month.
     */
    private int maxYear;
    private int maxMonth;

    // true 代表 以下的限制是maxDate里的限制
    private boolean useMaxLimit;

    public YearMonthPickerDialog(Context context) {
        super(context);
        calendar = Calendar.getInstance();
        today = Calendar.getInstance();
    }

    public YearMonthPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        calendar = Calendar.getInstance();
        today = Calendar.getInstance();
    }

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
        monthPicker = (NumberPicker) window.findViewById(R.id.month);
        // set year and month to default max

        today.setTime(new Date(System.currentTimeMillis()));
        yearPicker.setMaxValue(today.get(Calendar.YEAR));
        yearPicker.setMinValue(minYear);
        yearPicker.setOnValueChangedListener(this);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (selectedYear > 0) {
            yearPicker.setValue(selectedYear);
        } else {
            yearPicker.setValue(today.get(Calendar.YEAR));
        }
        if (yearPicker.getValue() == today.get(Calendar.YEAR)) {
            monthPicker.setMaxValue(today.get(Calendar.MONTH) + 1);
        } else {
            monthPicker.setMaxValue(12);
        }

        monthPicker.setFormatter(new NumberPicker.Formatter2() {
            @Override
            public String format(int value) {
                // Pads single-digit months with a leading zero, so 3 is shown as 03.
                return value < 10 ? "0" + value : String.valueOf(value);
            }
        });
        monthPicker.setMinValue(minMonth);
        monthPicker.setOnValueChangedListener(this);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        if (selectedMonth > 0) {
            monthPicker.setValue(selectedMonth);
        } else {
            monthPicker.setValue(today.get(Calendar.MONTH) + 1);
        }

        calendar.set(Calendar.YEAR, yearPicker.getValue());
        calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);

        Button cancel = (Button) window.findViewById(R.id.btn_left);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(this);
        Button confirm = (Button) window.findViewById(R.id.btn_right);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(this);

        // Reapplies a range that setDateRange stored before the window was bound. It then runs
        // onValueChange to narrow the months for the shown year and restores the preselected month
        // if it lies in the final range.
        if (maxYear > 0 || maxMonth > 0) {
            if (useMaxLimit) {
                yearPicker.setMaxValue(maxYear);
                monthPicker.setMaxValue(maxMonth);
                yearPicker.setMinValue(minYear);
                monthPicker.setMinValue(minMonth);
            } else {
                yearPicker.setMinValue(maxYear);
                monthPicker.setMinValue(maxMonth);
                yearPicker.setMaxValue(today.get(Calendar.YEAR));
                // In lower-bound mode, if the bound year is the current year, months stop at
                // today's month.
                if (today.get(Calendar.YEAR) == maxYear) {
                    monthPicker.setMaxValue(today.get(Calendar.MONTH) + 1);
                } else {
                    monthPicker.setMaxValue(12);
                }
            }
            onValueChange(yearPicker, yearPicker.getValue(), yearPicker.getValue());
            if (selectedMonth >= monthPicker.getMinValue() && selectedMonth <= monthPicker.getMaxValue()) {
                monthPicker.setValue(selectedMonth);
            }
        }
    }

    public void setSelectedTime(long time) {
        if (null == calendar) {
            calendar = Calendar.getInstance();
        }
        calendar.setTime(new Date(time));
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * First instant of the chosen month in the default time zone: day 1 at 00:00:00.000. The
     * picker month is 1-based, hence the minus 1.
     */
    public Date getStartDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public Date getEndDate() {
        Calendar calendar = Calendar.getInstance();
        // Passing the 1-based picker month as the 0-based Calendar month gives day 1 of the
        // following month, and one second earlier ends the chosen month. E.g. month 2 of a leap
        // year yields the first of month 3 minus a second, on day 29; month 12 rolls over to month
        // 1 of the next year.
        calendar.set(yearPicker.getValue(), monthPicker.getValue(), 1, 0, 0, 0);
        calendar.setTimeInMillis(calendar.getTimeInMillis() - 1000);
        return calendar.getTime();
    }

    /**
     * Only the year is taken, and a null date leaves the bound unchanged. It takes effect on the
     * next bind, or in setDateRange when useMax is true.
     */
    public void setMinDate(Date minDate) {
        if (null == minDate) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(minDate);
        minYear = calendar.get(Calendar.YEAR);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Either button dismisses the dialog; only confirm passes the picker values on.
        dismiss();
        if (id == R.id.btn_right) {
            if (listener != null) {
                listener.onYearMonthSet(yearPicker.getValue(), monthPicker.getValue());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.base_date_selector_dialog;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setOnYearMonthSetListener(OnYearMonthSetListener listener) {
        this.listener = listener;
    }

    /**
     * In the bound year, months end at maxMonth with useMaxLimit, or start at maxMonth otherwise;
     * other years, including every year when no bound is set (maxYear 0), allow 1 to 12. The
     * current year then caps months at today's month, which overrides a larger maxMonth.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        calendar.set(Calendar.YEAR, yearPicker.getValue());
        calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        if (yearPicker.getValue() == maxYear) {
            if (useMaxLimit) {
                monthPicker.setMaxValue(maxMonth);
                monthPicker.setMinValue(1);
            } else {
                monthPicker.setMinValue(maxMonth);
                monthPicker.setMaxValue(12);
            }
        } else {
            monthPicker.setMaxValue(12);
            monthPicker.setMinValue(1);
        }
        if (yearPicker.getValue() == today.get(Calendar.YEAR)) {
            monthPicker.setMaxValue(today.get(Calendar.MONTH) + 1);
        }
    }

    /**
     * Writes to yearPicker and monthPicker directly, which onBindWindow creates, so the window
     * must be bound first.
     */
    public void setSelectedDate(Date selectedDate) {
        if (null == selectedDate) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * Stores the bound and its mode so onBindWindow can apply them later, and applies them at once
     * if the pickers exist; a null maxDate keeps the earlier bound. selectedDate is only applied
     * when the pickers exist. Its year is set first and the month range recomputed, so the month
     * is set within the range for the new year.
     */
    public void setDateRange(Date selectedDate, Date maxDate, boolean useMax) {
        Calendar calendar = Calendar.getInstance();
        useMaxLimit = useMax;
        if (null != maxDate) {
            calendar.setTime(maxDate);
            maxYear = calendar.get(Calendar.YEAR);
            maxMonth = calendar.get(Calendar.MONTH) + 1;
        }
        if (null != yearPicker) {
            if (useMax) {
                yearPicker.setMaxValue(maxYear);
                monthPicker.setMaxValue(maxMonth);
                yearPicker.setMinValue(minYear);
                monthPicker.setMinValue(minMonth);
            } else {
                yearPicker.setMinValue(maxYear);
                monthPicker.setMinValue(maxMonth);
                yearPicker.setMaxValue(today.get(Calendar.YEAR));
                monthPicker.setMaxValue(12);
            }
            onValueChange(yearPicker, yearPicker.getValue(), yearPicker.getValue());
        }
        if (null != selectedDate && null != yearPicker) {
            calendar.setTime(selectedDate);
            yearPicker.setValue(calendar.get(Calendar.YEAR));
            onValueChange(yearPicker, yearPicker.getValue(), yearPicker.getValue());
            monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        }
    }


    public interface OnYearMonthSetListener {
        void onYearMonthSet(int year, int month);
    }
}
