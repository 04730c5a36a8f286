package com.mibetro.tirepressure.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.ui.widget.NumberPicker;
import com.mibetro.tirepressure.R;

/**
 * Picks one threshold value between a minimum and a maximum, shown through the formatter; the
 * picker takes no value outside them, picked or typed. Confirm reports the picked value; cancel
 * only closes. Set everything before show().
 */
public class PressurePickerDialog extends BaseDialog implements View.OnClickListener {

    private String title;
    private int minValue;
    private int maxValue;
    private int value;
    private ValueFormatter formatter;
    private ValueSelectListener selectListener;
    private NumberPicker picker;

    public PressurePickerDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.tp_dialog_picker;
    }

    @Override
    public void onBindWindow(Window window) {
        TextView titleView = window.findViewById(R.id.title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        picker = window.findViewById(R.id.content);
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        if (formatter != null) {
            // the values as the formatter shows them, in the wheel and in the field a value is typed into
            String[] shown = new String[maxValue - minValue + 1];
            for (int i = 0; i < shown.length; i++) {
                shown[i] = formatter.format(minValue + i);
            }
            picker.setDisplayedValues(shown);
        }
        picker.setValue(value);
        picker.setWrapSelectorWheel(false);
        window.findViewById(R.id.btn_left).setOnClickListener(this);
        window.findViewById(R.id.btn_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // a value typed into the field counts once the field lets go of it
        picker.clearFocus();
        dismiss();
        if (v.getId() == R.id.btn_right && selectListener != null) {
            selectListener.onSelect(picker.getValue());
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void setValueSelectListener(ValueSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface ValueFormatter {
        String format(int value);
    }

    public interface ValueSelectListener {
        void onSelect(int value);
    }
}
