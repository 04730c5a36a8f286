/*
 * Shows a NumberPicker dialog for choosing a tire pressure value. Callers set the title, range,
 * current value, displayed values, formatter and confirm listener before the window is bound,
 * because onBindWindow copies those fields into the picker once. While the user scrolls,
 * onValueChange swaps a recommendation label for three specific values. Cancel and confirm both
 * dismiss, and only confirm reports picker.getValue() to the PickerConfirmListener.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.ui.widget.NumberPicker;

public class TirePressurePickerDialog extends BaseDialog implements View.OnClickListener, NumberPicker.OnValueChangedListener {

    private String title;
    private int maxValue;
    private int minValue;
    /**
     * Starting picker value; it also picks the first label in onBindWindow.
     */
    private int value;
    private String[] displayedValues;
    private PickerFormatter formatter;
    private PickerConfirmListener confirmListener;
    private NumberPicker picker;

    public TirePressurePickerDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.tire_pressure_dialog_picker;
    }

    @Override
    public void onBindWindow(Window window) {
        // An empty title removes the title view instead of showing blank text.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) window.findViewById(R.id.title)).setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }
        picker = window.findViewById(R.id.content);
        if (formatter != null) {
            picker.setFormatter(formatter);
        }
        // Values 24, 28 and 29 each get a vehicle-category recommendation label, and any other
        // value clears it, e.g. setCurrentValue(28) opens on the pickup label. onValueChange
        // repeats this mapping, so both must change together.
        if (value == 24) {
            picker.setLabel(getContext().getString(R.string.dc_cars_to_recommend));
        } else if (value == 28) {
            picker.setLabel(getContext().getString(R.string.dc_pickup_truck_recommendation));
        }  else if (value == 29) {
            picker.setLabel(getContext().getString(R.string.dc_commercial_vehicle_recommendation));
        } else {
            picker.setLabel("");
        }
        picker.setMaxValue(maxValue);
        picker.setMinValue(minValue);
        picker.setValue(value);
        picker.setDisplayedValues(displayedValues);
        picker.setOnValueChangedListener(this);

        // Stops the picker's child views from taking focus, so a value is chosen by scrolling
        // rather than through a focused child.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        Button btnLeft = window.findViewById(R.id.btn_left);
        // Both button texts come from the base module's resources, not this module's R.
        btnLeft.setText(com.mibetro.midrive.base.R.string.cancel);
        btnLeft.setOnClickListener(this);
        Button btnRight = window.findViewById(R.id.btn_right);
        btnRight.setText(com.mibetro.midrive.base.R.string.confirm);
        btnRight.setOnClickListener(this);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCurrentValue(int value) {
        this.value = value;
    }

    public void setDisplayedValues(String[] rid) {
        this.displayedValues = rid;
    }

    public void setMaxValue(int max){
        this.maxValue = max;
    }

    public void setMinValue(int min){
        this.minValue = min;
    }

    public void setFormatter(PickerFormatter formatter) {
        this.formatter = formatter;
    }

    public void setConfirmListener(PickerConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismisses first for either button; picker still holds its value, so the confirm read
        // below works afterwards.
        dismiss();

        if (id == R.id.btn_right) {
            if (confirmListener != null) {
                // Reports the picker's integer value, not the displayed string; e.g. with the
                // picker on 24, 24 is passed.
                confirmListener.onValueConfirmed(picker.getValue());
            }
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Same mapping as in onBindWindow, applied to the new value on each change, using the
        // picker passed in, which is the one this dialog registered on.
        if (newVal == 24) {
            picker.setLabel(getContext().getString(R.string.dc_cars_to_recommend));
        } else if (newVal == 28) {
            picker.setLabel(getContext().getString(R.string.dc_pickup_truck_recommendation));
        } else if (newVal == 29) {
            picker.setLabel(getContext().getString(R.string.dc_commercial_vehicle_recommendation));
        } else {
            picker.setLabel("");
        }
        picker.setValue(newVal);
    }

    public interface PickerConfirmListener {
        void onValueConfirmed(int value);
    }

    /**
     * Narrows NumberPicker.Formatter2 to a type owned by this dialog, which setFormatter accepts.
     */
    public interface PickerFormatter extends NumberPicker.Formatter2 {
    }
}
