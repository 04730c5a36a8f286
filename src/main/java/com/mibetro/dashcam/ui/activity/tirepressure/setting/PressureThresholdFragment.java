/*
 * Shows the standard front and rear tire pressures and the alarm range for each wheel derived from
 * them, and lets the user change a standard pressure through a picker dialog. Pressures are ints
 * in tenths of a BAR, held in the static fields of ThresholdSettingFragment and fetched from the
 * device only while one is still null. A ConcatAdapter puts the unit header above four rows, and
 * each row's id in items decides what it binds and whether a tap opens the picker. Confirming a
 * picker value calls savePressure, whose success callback stores the value and refreshes the list,
 * so the range rows follow the new pressure.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.view.TirePressurePickerDialog;

import java.util.Locale;

/**
 * Page for the standard front and rear tire pressure and the resulting alarm ranges.
 */
public class PressureThresholdFragment extends ThresholdSettingFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Row ids stored in items. bindItem and onClick switch on these ids, so row order is the order
     * in which loadItems adds them.
     */
    private static final int ITEM_FRONT_PRESSURE = 1;
    private static final int ITEM_REAR_PRESSURE = 2;
    private static final int ITEM_FRONT_RANGE = 3;
    private static final int ITEM_REAR_RANGE = 4;

    public static PressureThresholdFragment newInstance() {
        PressureThresholdFragment fragment = new PressureThresholdFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static thresholds outlive this fragment, so a value already fetched by the settings
        // list or by an earlier visit is reused rather than requested again.
        if (frontPressure == null || rearPressure == null) {
            loadPressureThresholds();
        }
        // loadItems clears items first, so running it here and again from onViewCreated in the
        // base class leaves four rows, not eight.
        loadItems();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Sets the title each time the page becomes visible, because the settings list and the
        // threshold pages share one host activity title.
        activity.setTitle(R.string.dc_tire_pressure_alarm_threshold);
    }

    @Override
    public void loadItems() {
        items.clear();
        items.add(ITEM_FRONT_PRESSURE);
        items.add(ITEM_REAR_PRESSURE);
        items.add(ITEM_FRONT_RANGE);
        items.add(ITEM_REAR_RANGE);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        RecyclerView.Adapter pressureAdapter = new PressureThresholdAdapter();
        // The header is a separate one-row adapter. ConcatAdapter gives each child adapter its own
        // local positions, so position 0 in PressureThresholdAdapter is the first entry of items
        // even though it is drawn second.
        RecyclerView.Adapter titleAdapter = new UnitHeaderAdapter(ThresholdKind.PRESSURE);
        return new androidx.recyclerview.widget.ConcatAdapter(titleAdapter, pressureAdapter);
    }

    private class PressureThresholdAdapter extends RecyclerView.Adapter<PressureThresholdAdapter.PressureThresholdHolder> {

        @NonNull
        @Override
        public PressureThresholdHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PressureThresholdHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PressureThresholdHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class PressureThresholdHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView titleView;
            private final TextView valueView;
            private final View dividerView;
            private final ImageView arrowView;

            public PressureThresholdHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.name);
                valueView = itemView.findViewById(R.id.value);
                dividerView = itemView.findViewById(R.id.divide);
                arrowView = itemView.findViewById(R.id.list_arrow);
            }

            /**
             * Each row is bound from its id in items. A null pressure shows an empty value instead
             * of being formatted.
             */
            public void bindItem(int position) {
                int value = items.get(position);
                switch (value) {
                    case ITEM_FRONT_PRESSURE:
                        titleView.setText(R.string.dc_standard_tire_pressure_on_the_front_wheels);
                        // A stored 24 means 2.4 BAR: dividing by 10f gives 2.4, which is shown as
                        // "2.4 BAR" with the default locale's decimal separator.
                        valueView.setText(frontPressure == null ? "" : String.format(Locale.getDefault(), "%.1f BAR", frontPressure / 10f));
                        // The pressure rows register this holder as their click listener, and the
                        // range rows set none.
                        itemView.setOnClickListener(this);
                        break;
                    case ITEM_REAR_PRESSURE:
                        titleView.setText(R.string.dc_standard_tire_pressure_on_the_rear_wheels);
                        valueView.setText(rearPressure == null ? "" : String.format(Locale.getDefault(), "%.1f BAR", rearPressure / 10f));
                        itemView.setOnClickListener(this);
                        break;
                    case ITEM_FRONT_RANGE:
                        titleView.setText(R.string.dc_the_front_wheel);
                        // alarm range is 75% to 125% of the standard pressure
                        Locale locale = Locale.getDefault();
                        // Worked example with frontPressure 25: 25*0.75 = 18.75 floors to 18 and
                        // /10 gives 1.8, while 25*1.25 = 31.25 floors to 31 and gives 3.1, so the
                        // range string is filled with "1.8" and "3.1". Flooring before dividing
                        // keeps both bounds on whole tenths of a BAR.
                        String min = frontPressure == null ? "" : String.format(locale, "%.1f", Math.floor(frontPressure * 0.75) / 10);
                        String max = frontPressure == null ? "" : String.format(locale, "%.1f", Math.floor(frontPressure * 1.25) / 10);
                        valueView.setText(frontPressure == null ? "" : getString(R.string.dc_device_setting_pressure_range_threshold, min, max));
                        // The arrow is hidden because these rows have no picker to open.
                        arrowView.setVisibility(View.GONE);
                        break;
                    case ITEM_REAR_RANGE:
                        titleView.setText(R.string.dc_the_rear_wheel);
                        locale = Locale.getDefault();
                        min = rearPressure == null ? "" : String.format(locale, "%.1f", Math.floor(rearPressure * 0.75) / 10);
                        max = rearPressure == null ? "" : String.format(locale, "%.1f", Math.floor(rearPressure * 1.25) / 10);
                        valueView.setText(rearPressure == null ? "" : getString(R.string.dc_device_setting_pressure_range_threshold, min, max));
                        arrowView.setVisibility(View.GONE);
                        break;
                }
                dividerView.setVisibility(View.GONE);
            }

            @Override
            public void onClick(View v) {
                // The tapped row's id, read through its adapter position, decides which wheel the
                // picker edits.
                Integer value = items.get(getAdapterPosition());
                TirePressurePickerDialog dialog = new TirePressurePickerDialog(requireContext());
                // The limits are in tenths of a BAR, so the picker offers 1.8 to 3.0 BAR. A wheel
                // with no stored pressure starts at 24, which is 2.4 BAR.
                dialog.setMaxValue(30);
                dialog.setMinValue(18);
                switch (value) {
                    case ITEM_FRONT_PRESSURE:
                        dialog.setTitle(getString(R.string.dc_standard_tire_pressure_on_the_front_wheels));
                        dialog.setCurrentValue(frontPressure != null ? frontPressure : 24);
                        dialog.setFormatter(value1 -> String.format(Locale.getDefault(), "%.1f BAR", value1 / 10f));
                        dialog.setConfirmListener(value1 -> {
                            // The static flag is set just before the save and tells the success
                            // callback in savePressure which argument to store. The other wheel's
                            // current value is passed only because the device request carries
                            // both.
                            isFrontSelected = true;
                            savePressure(value1, rearPressure);
                        });
                        dialog.show();
                        break;
                    case ITEM_REAR_PRESSURE:
                        dialog.setTitle(getString(R.string.dc_standard_tire_pressure_on_the_rear_wheels));
                        dialog.setCurrentValue(rearPressure != null ? rearPressure : 24);
                        dialog.setFormatter(value1 -> String.format(Locale.getDefault(), "%.1f BAR", value1 / 10f));
                        dialog.setConfirmListener(value1 -> {
                            isFrontSelected = false;
                            savePressure(frontPressure, value1);
                        });
                        dialog.show();
                        break;
                }
            }
        }
    }
}
