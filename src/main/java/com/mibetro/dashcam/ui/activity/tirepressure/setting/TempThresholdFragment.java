/*
 * Shows the front and rear high-temperature alarm thresholds in whole degrees Celsius and lets the
 * user change either one through a picker dialog. The values live in the static temperature fields
 * of ThresholdSettingFragment and are fetched from the device only while one is still null. A
 * ConcatAdapter puts the temperature unit header above two rows. Confirming a picker value goes
 * through saveTemperature, whose success callback stores the new value and refreshes the list.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.view.TirePressurePickerDialog;

import java.util.Locale;

/**
 * Page for the front and rear tire high temperature alarm thresholds.
 */
public class TempThresholdFragment extends ThresholdSettingFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Row ids kept in items. bindItem and onClick switch on the id rather than on the adapter
     * position.
     */
    private static final int ITEM_FRONT_TEMPERATURE = 1;
    private static final int ITEM_REAR_TEMPERATURE = 2;

    public static TempThresholdFragment newInstance() {
        TempThresholdFragment fragment = new TempThresholdFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be TirePressureSettingActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (TirePressureSettingActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thresholds already fetched, for example by the settings list, are reused. Items are not
        // filled here but in the base class's onViewCreated, before the adapter is created.
        if (frontTemperature == null || rearTemperature == null) {
            loadTemperatureThresholds();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        activity.setTitle(R.string.dc_tire_temp_alarm_threshold);
    }

    @Override
    protected void loadItems() {
        items.clear();
        items.add(ITEM_FRONT_TEMPERATURE);
        items.add(ITEM_REAR_TEMPERATURE);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        RecyclerView.Adapter temperatureAdapter = new TempThresholdAdapter();
        RecyclerView.Adapter titleAdapter = new UnitHeaderAdapter(ThresholdKind.TEMPERATURE);
        return new androidx.recyclerview.widget.ConcatAdapter(titleAdapter, temperatureAdapter);
    }

    private class TempThresholdAdapter extends RecyclerView.Adapter<TempThresholdAdapter.TempThresholdHolder> {

        @NonNull
        @Override
        public TempThresholdHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TempThresholdHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TempThresholdHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class TempThresholdHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView titleView;
            private final TextView valueView;
            private final View dividerView;

            public TempThresholdHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.name);
                valueView = itemView.findViewById(R.id.value);
                dividerView = itemView.findViewById(R.id.divide);
            }

            public void bindItem(int position) {
                int value = items.get(position);
                switch (value) {
                    case ITEM_FRONT_TEMPERATURE:
                        titleView.setText(R.string.dc_standard_tire_temp_on_the_front_wheels);
                        // Temperatures are stored unscaled, so a stored 70 shows as "70°C".
                        valueView.setText(String.format(Locale.getDefault(), "%1$d°C", frontTemperature));
                        break;
                    case ITEM_REAR_TEMPERATURE:
                        titleView.setText(R.string.dc_standard_tire_temp_on_the_rear_wheels);
                        valueView.setText(String.format(Locale.getDefault(), "%1$d°C", rearTemperature));
                        break;
                }
                dividerView.setVisibility(View.GONE);
                // Both rows open a picker, so every row gets this holder as its click listener.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Integer value = items.get(getAdapterPosition());
                TirePressurePickerDialog dialog = new TirePressurePickerDialog(requireContext());
                // The picker offers 55 to 90 degrees. Unlike the pressure picker it has no
                // fallback start value, so the current threshold is passed as stored.
                dialog.setMaxValue(90);
                dialog.setMinValue(55);
                dialog.setFormatter(value1 -> String.format(Locale.getDefault(), "%1$d℃", value1));
                switch (value) {
                    case ITEM_FRONT_TEMPERATURE:
                        dialog.setTitle(getString(R.string.dc_high_temperature_alarm));
                        dialog.setCurrentValue(frontTemperature);
                        dialog.setConfirmListener(value1 -> {
                            // The static flag tells the success callback in saveTemperature to
                            // keep only the front argument. The unchanged rear value is sent along
                            // because the request takes both.
                            isFrontSelected = true;
                            saveTemperature(value1, rearTemperature);
                        });
                        dialog.show();
                        break;
                    case ITEM_REAR_TEMPERATURE:
                        dialog.setTitle(getString(R.string.dc_high_temperature_alarm));
                        dialog.setCurrentValue(rearTemperature);
                        dialog.setConfirmListener(value1 -> {
                            isFrontSelected = false;
                            saveTemperature(frontTemperature, value1);
                        });
                        dialog.show();
                        break;
                }
            }
        }
    }
}
