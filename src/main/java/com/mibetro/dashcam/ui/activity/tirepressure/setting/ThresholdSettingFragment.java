/*
 * Base class shared by the tire settings list and by the pressure and temperature threshold pages,
 * all hosted in TirePressureSettingActivity. It inflates a layout that holds a RecyclerView. In
 * onViewCreated it first lets the subclass fill items and then builds the subclass's adapter, so
 * adapters always read a filled list. The four thresholds and the selected-wheel flag are static,
 * so a value fetched or saved on one page is seen by every other page. Fetches go through
 * PressureThresholdRequest and saves through SetPairOptionRequest, and a successful save updates
 * one static field and refreshes the current adapter.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.hisi.PressureTempThreshold;
import com.mibetro.dashcam.request2.PressureThresholdRequest;
import com.mibetro.dashcam.request2.SetPairOptionRequest;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseFragment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for the tire threshold setting pages; the thresholds are shared between pages through static fields.
 */
public abstract class ThresholdSettingFragment extends BaseFragment {

    public TirePressureSettingActivity activity;
    public RecyclerView.Adapter adapter;
    /**
     * Row ids in display order. Subclasses refill this list in loadItems, and their adapters read
     * it for counts and binding.
     */
    public final List<Integer> items = new ArrayList<>();
    /**
     * Pressure thresholds in tenths of a BAR, null until fetched; for example, 24 means 2.4 BAR.
     */
    public static Integer frontPressure;
    public static Integer rearPressure;
    /**
     * Temperature thresholds in whole degrees Celsius, null until fetched.
     */
    public static Integer frontTemperature;
    public static Integer rearTemperature;
    // Tells the save callbacks which wheel's value to update
    public static Boolean isFrontSelected;

    protected abstract void loadItems();

    private void setupRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    protected abstract RecyclerView.Adapter createAdapter();

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is true, so the inflated layout is added directly to container instead of
        // being returned.
        inflater.inflate(R.layout.dc_fragment_base_threshold_setting, container, true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (TirePressureSettingActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // items must be filled before setupRecyclerView builds the adapter, because the adapters
        // take their item count from its size.
        loadItems();
        setupRecyclerView(view);
    }

    protected void loadPressureThresholds() {
        new PressureThresholdRequest(requireContext(), new ResponseListener<PressureTempThreshold>() {
            @Override
            public void onResponse(PressureTempThreshold presuureTempThreshold) {
                // A null response leaves the fields as they were. Dividing by 10 is integer
                // division, so a device value of 245 is kept as 24.
                if (presuureTempThreshold != null) {
                    // the device value is ten times the one kept here
                    frontPressure = presuureTempThreshold.pressFront / 10;
                    rearPressure = presuureTempThreshold.pressureRear / 10;
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                showSnack(msg);
            }
        }).fetchThreshold();
    }

    protected void loadTemperatureThresholds() {
        new PressureThresholdRequest(requireContext(), new ResponseListener<PressureTempThreshold>() {
            @Override
            public void onResponse(PressureTempThreshold presuureTempThreshold) {
                // Temperatures are taken as sent, with no scaling. This fetch uses
                // fetchDefaultThreshold rather than fetchThreshold.
                if (presuureTempThreshold != null) {
                    frontTemperature = presuureTempThreshold.tempFront;
                    rearTemperature = presuureTempThreshold.tempRear;
                }

            }

            @Override
            public void onError(int errCode, String msg) {
                showSnack(msg);
            }
        }).fetchDefaultThreshold();
    }

    /**
     * Sends both pressures to the device multiplied by 10, which reverses the division in
     * loadPressureThresholds: front 26 and rear 24 go out as "260" and "240". On success only the
     * wheel named by isFrontSelected is written back, so the flag must be set before this call.
     */
    protected void savePressure(Integer front, Integer rear) {
        new SetPairOptionRequest(requireContext(), new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean bool) {
                if (isFrontSelected){
                    frontPressure = front;
                }else{
                    rearPressure = rear;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errCode, String msg) {
                showSnack(R.string.net_error);
            }
        }).setPairCode(String.valueOf(front * 10), String.valueOf(rear * 10));
    }

    /**
     * Follows the same flow as savePressure, but the temperatures go out unscaled; for example,
     * front 75 and rear 70 are sent as "75" and "70".
     */
    protected void saveTemperature(Integer front, Integer rear) {
        new SetPairOptionRequest(requireContext(), new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean bool) {
                if (isFrontSelected){
                    frontTemperature = front;
                }else{
                    rearTemperature = rear;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errCode, String msg) {
                showSnack(R.string.dc_net_error);
            }
        }).setPairOption(String.valueOf(front), String.valueOf(rear));
    }

    /**
     * One-row header that shows the page's unit. unitType chooses between the pressure text and
     * the temperature text.
     */
    public class UnitHeaderAdapter extends RecyclerView.Adapter<UnitHeaderAdapter.UnitHeaderHolder> {

        private final int unitType;

        public UnitHeaderAdapter(@ThresholdKind  int type) {
            this.unitType = type;
        }

        @NonNull
        @Override
        public UnitHeaderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new UnitHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_tire_pressure_setting_head, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull UnitHeaderHolder holder, int position) {
            if (unitType == ThresholdKind.PRESSURE) {
                holder.titleView.setText(R.string.dc_tire_pressure_units);
                holder.subtitleView.setText("1BAR=14.5PSI=100KPA");
                holder.unitView.setText("BAR");
            }else if (unitType == ThresholdKind.TEMPERATURE) {
                holder.titleView.setText(R.string.dc_tire_temperature_unit);
                holder.subtitleView.setText(R.string.dc_temperature_unit_conversion);
                holder.unitView.setText(R.string.dc_degree_centigrade);
                holder.unitView.setText(String.format("%s%s", ThresholdSettingFragment.this.getString(R.string.dc_degree_centigrade), "°C"));
            }
        }

        @Override
        public int getItemCount() {
            // The header adapter always contributes exactly one row.
            return 1;
        }

        public class UnitHeaderHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public TextView subtitleView;
            public TextView unitView;

            public UnitHeaderHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tvTitle);
                subtitleView = itemView.findViewById(R.id.tvSubTitle);
                unitView = itemView.findViewById(R.id.tvUnit);
            }
        }
    }

    /**
     * Source-only marker for int parameters that take PRESSURE or TEMPERATURE. It adds no runtime
     * check.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER})
    public @interface ThresholdKind {
        int PRESSURE = 0;
        int TEMPERATURE = 1;
    }
}
