/*
 * Top settings list with two rows: one opens the pressure threshold page and the other opens the
 * temperature threshold page. Each time items are loaded, it also fetches both threshold sets from
 * the device into the shared static fields, so the detail pages find them filled and skip their
 * own fetch. Tapping a row starts the matching page within the same host activity.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;

/**
 * Settings page listing the tire pressure and temperature threshold entries.
 */
public class TirePressureSettingFragment extends ThresholdSettingFragment {

    /**
     * Row ids. ITEM_PRESSURE_ALARM and ITEM_TEMPERATURE_ALARM equal their positions in items,
     * which bindItem relies on. The spare ids are never added to items.
     */
    public static final int ITEM_PRESSURE_ALARM = 0;
    public static final int ITEM_TEMPERATURE_ALARM = 1;
    public static final int ITEM_SPARE_2 = 2;
    public static final int ITEM_SPARE_3 = 3;

    public static TirePressureSettingFragment newInstance() {
        TirePressureSettingFragment fragment = new TirePressureSettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        activity.setTitle(R.string.setting);
    }

    @Override
    protected void loadItems() {
        items.clear();
        items.add(ITEM_PRESSURE_ALARM);
        items.add(ITEM_TEMPERATURE_ALARM);

        // This runs from onViewCreated, so both fetches repeat each time this page's view is
        // created.
        loadPressureThresholds();
        loadTemperatureThresholds();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new SettingListAdapter();
    }

    private class SettingListAdapter extends RecyclerView.Adapter<SettingListAdapter.SettingItemHolder> {

        @NonNull
        @Override
        public SettingItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SettingItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SettingItemHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class SettingItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView titleView;
            private final View dividerView;

            public SettingItemHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.name);
                dividerView = itemView.findViewById(R.id.divide);
            }

            public void bindItem(int position) {
                // Switches on the position rather than on the id in items. This works because ids
                // 0 and 1 sit at positions 0 and 1.
                switch (position) {
                    case ITEM_PRESSURE_ALARM:
                        titleView.setText(R.string.dc_tire_pressure_alarm_threshold);
                        break;
                    case ITEM_TEMPERATURE_ALARM:
                        titleView.setText(R.string.dc_tire_temp_alarm_threshold);
                        break;
                }
                dividerView.setVisibility(View.GONE);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The id stored in items, not the position itself, picks which threshold page to
                // open.
                Integer value = items.get(getAdapterPosition());
                switch (value) {
                    case ITEM_PRESSURE_ALARM:
                        extraTransaction().start(PressureThresholdFragment.newInstance());
                        break;
                    case ITEM_TEMPERATURE_ALARM:
                        extraTransaction().start(TempThresholdFragment.newInstance());
                        break;
                }
            }
        }
    }
}
