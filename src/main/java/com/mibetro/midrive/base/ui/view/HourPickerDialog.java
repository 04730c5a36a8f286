/*
 * A dialog with a single picker for hours 1 to 24, each labelled through a string resource with
 * zero minutes, that reports the chosen value when confirm is pressed. setTimeMillis and
 * setDialogTitle store values that onBindWindow reads to set the title and the starting hour. When
 * no hour above zero is stored, the picker starts at the current hour of the day. Both buttons
 * dismiss the dialog, and only confirm calls the listener.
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

public class HourPickerDialog extends BaseDialog implements View.OnClickListener,NumberPicker.OnValueChangedListener{

    private OnHourSelectedListener listener;

    private NumberPicker hourPicker;

    /**
     * Hour of day taken from setTimeMillis; zero means none was stored.
     */
    private int hour;

    private String title;

    private Calendar calendar = Calendar.getInstance();

    private Calendar today = Calendar.getInstance();


    public HourPickerDialog(Context context){
        super(context);
    }

    @Override
    public void onBindWindow( final Window window) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        if (!TextUtils.isEmpty(title)) {
           TextView  titleView = (TextView) window.findViewById(R.id.title);
            titleView.setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }

        hourPicker = (NumberPicker) window.findViewById(R.id.hour);

        hourPicker.setFormatter(new NumberPicker.Formatter2() {
            @Override
            public String format(int value) {
                // Each value is formatted with the value as the hour and 0 as the minute.
                return getContext().getString(R.string.time_hour_minute, value, 0);
            }
        });
          today.setTime(new Date(System.currentTimeMillis()));
       hourPicker.setMaxValue(24);
        hourPicker.setMinValue(1);
        hourPicker.setOnValueChangedListener(this);
        // Blocks focus for the picker's child views.
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // E.g. a time of 14:30 gives hour 14, so the picker starts at 14; a time in the midnight
        // hour leaves hour at 0, so the current hour is used instead.
        if(hour>0){
            hourPicker.setValue(hour);
        }else {
            hourPicker.setValue(today.get(Calendar.HOUR_OF_DAY));
        }
        Button cancelBtn = (Button) window.findViewById(R.id.btn_left);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener(this);

        Button enterBtn = (Button) window.findViewById(R.id.btn_right);
        enterBtn.setText(R.string.confirm);
        enterBtn.setOnClickListener(this);
    }

    public void setTimeMillis(long millis) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.setTime(new Date(millis));
        // The hour is read in the calendar's default time zone.
        hour = calendar.get(Calendar.HOUR_OF_DAY);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismisses on any click, then reports the picker value only for the right button.
        dismiss();
        if (id == R.id.btn_right) {
            if (listener != null) {
                listener.onHourSelected(hourPicker.getValue());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_field_hour_layout;
    }

    public void setListener(OnHourSelectedListener listener) {
        this.listener = listener;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Keeps the calendar's hour in step with the picker.
        calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
    }

    public interface OnHourSelectedListener {
        void onHourSelected(int hour);
    }

}
