/*
 * Shows and edits the front and rear alarm temperature thresholds of a connected tire-pressure
 * device. On creation it loads the device's stored record, or makes a new one, then reads the two
 * thresholds over BLE one after the other through loadTemperatures. Each value read is saved to
 * the database, and the adapter is attached only after both reads succeed. The list has three
 * fixed rows: a unit row and two threshold rows. Tapping a threshold row opens a picker; the
 * chosen value is sent to the device and, once acknowledged, is stored in the field, the database
 * and the row.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleDeviceConnection;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.protocol.TirePressureCommands;
import com.mibetro.tirepressure.ui.view.PressurePickerDialog;

import java.util.Locale;

public class DeviceTireTemperatureSettingActivity extends BaseDeviceConnectActivity {

    /**
     * Stays without an adapter until both thresholds are read, so the rows are never bound while
     * either temperature is still null.
     */
    private RecyclerView recyclerView;
    /**
     * Adapter positions of the three fixed rows. ITEM_COUNT is the row count, and ITEM_REAR is the
     * last position, which bind uses to hide its divider.
     */
    private static final int ITEM_UNIT = 0;
    private static final int ITEM_FRONT = 1;
    private static final int ITEM_REAR = 2;
    private static final int ITEM_COUNT = 3;

    private TemperatureAdapter adapter;
    /**
     * Null until read from the device, or when the reply cannot be parsed. Updated only after the
     * device acknowledges a new value.
     */
    private Integer frontTemperature;
    private Integer rearTemperature;

    /**
     * Set by any failed read and never cleared in this class. Once true, every later
     * loadTemperatures call shows the error view and sends no request.
     */
    private boolean netError;
    private DatabaseService deviceInfoManager;
    private DBDeviceInfo deviceInfo;

    /**
     * The progress indicator stays up until loadTemperatures reaches either its error branch or
     * its finished branch.
     */
    private void startLoading() {
        showCircleProgress();
        loadTemperatures(0);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is created here but attached later by loadTemperatures, once both reads are
        // done.
        adapter = new TemperatureAdapter();
    }

    /**
     * Reads the front (index 0) and then the rear (index 1) alarm temperature from the device,
     * showing the list once both are read or an error view if any read failed.
     */
    public void loadTemperatures(final int index) {
        // The error check comes before the index checks. If the front read fails, the call with
        // index 1 lands here and the rear request is never sent.
        if (netError) {
            hideCircleProgress();
            recyclerView.setVisibility(View.GONE);
            showFullScreenNetError(ContextCompat.getDrawable(this, R.mipmap.ic_base_net_error), getString(R.string.tp_device_setting_net_fail), null);
            return;
        }
        // Index 2 is reached only after two successful reads, so both temperatures are non-null
        // when the adapter is attached.
        if (index > 1) {
            hideCircleProgress();
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(adapter);
            return;
        }
        if (index == 0) {
            // Selector byte 1 asks for the front threshold; the rear branch sends 2 for the same
            // command.
            sendRequest(TirePressureCommands.buildGetCriterionTemperatureCommand((byte) 1), new BleDeviceConnection.ResponseHandler<byte[]>() {
                @Override
                public boolean shouldRetry() {
                    // Retrying is allowed while the activity is not destroyed, so a late retry
                    // does not drive a torn-down screen.
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] result) {
                    // A null parse result counts as a failure just like a transport error; only a
                    // parsed value is written to the record.
                    frontTemperature = TirePressureCommands.parseCriterionTemperature(result);
                    if (frontTemperature == null) {
                        netError = true;
                    } else {
                        deviceInfo.setFrontTemperature(frontTemperature);
                        deviceInfoManager.saveDeviceInfo(deviceInfo);
                    }
                    // Each callback moves the chain on by one index whatever the outcome, so the
                    // progress indicator is always dismissed. Example: two good replies run 0, 1,
                    // 2 and show the list.
                    loadTemperatures(index + 1);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    netError = true;
                    loadTemperatures(index + 1);
                }
            });
        } else {
            sendRequest(TirePressureCommands.buildGetCriterionTemperatureCommand((byte) 2), new BleDeviceConnection.ResponseHandler<byte[]>() {
                @Override
                public boolean shouldRetry() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] result) {
                    // Same handling as the front read, but for the rear field and setter. Reaching
                    // index 2 from here ends the chain.
                    rearTemperature = TirePressureCommands.parseCriterionTemperature(result);
                    if (rearTemperature == null) {
                        netError = true;
                    } else {
                        deviceInfo.setRearTemperature(rearTemperature);
                        deviceInfoManager.saveDeviceInfo(deviceInfo);
                    }
                    loadTemperatures(index + 1);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    netError = true;
                    loadTemperatures(index + 1);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden whenever this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.tp_activity_pressuree_setting);
        setTitle(R.string.tp_device_setting_temperature);
        deviceInfoManager = DatabaseService.getInstance(this);
        // When no record is stored for this device, a fresh one carrying the device id is used.
        // That way the save calls after each read or change always have an object to update.
        deviceInfo = deviceInfoManager.loadDeviceInfo(getDeviceID());
        if (deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getDeviceID());
        }

        initViews();
        startLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One holder type serves both row layouts. It looks up the views of both the unit row and the
     * threshold rows, and bind touches only those its position needs.
     */
    class TemperatureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView valueView;
        ImageView arrowView;
        View dividerView;
        TextView unitView;

        TextView unitTipView;
        TextView unitValueView;


        public TemperatureViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.name);
            valueView = view.findViewById(R.id.value);
            arrowView = view.findViewById(R.id.list_arrow);
            dividerView = view.findViewById(R.id.divider);

            unitView = view.findViewById(R.id.text);
            unitTipView = view.findViewById(R.id.text1);
            unitValueView = view.findViewById(R.id.text2);

            view.setOnClickListener(this);
        }

        public void bind() {
            // Chooses what to show by adapter position rather than view type. The three cases
            // match the fixed rows defined by the ITEM constants.
            switch (getAdapterPosition()) {
                case ITEM_UNIT:
                    unitView.setText(R.string.tp_device_setting_temperature_unit);
                    unitTipView.setText(R.string.tp_device_setting_temperature_unit_tip);
                    unitValueView.setText(R.string.tp_device_setting_temperature_unit_value);
                    break;
                case ITEM_FRONT:
                    titleView.setText(R.string.tp_device_setting_temperature_front_alarm);
                    // The format argument is the boxed Integer read from the device. It is
                    // non-null here because the adapter is attached only after both reads succeed.
                    valueView.setText(getString(R.string.tp_device_setting_temperature_value, frontTemperature));
                    arrowView.setVisibility(View.VISIBLE);
                    break;
                case ITEM_REAR:
                    titleView.setText(R.string.tp_device_setting_temperature_rear_alarm);
                    valueView.setText(getString(R.string.tp_device_setting_temperature_value, rearTemperature));
                    arrowView.setVisibility(View.VISIBLE);
                    break;
            }
            // The divider is hidden only on the rear row, the last one, and shown above it.
            dividerView.setVisibility(getAdapterPosition() >= ITEM_REAR ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            // A dialog is built on every click. For the unit row no case matches, so the dialog is
            // never configured or shown and the click has no visible effect.
            PressurePickerDialog dialog = new PressurePickerDialog(DeviceTireTemperatureSettingActivity.this);
            switch (getAdapterPosition()) {
                case ITEM_FRONT:
                    dialog.setTitle(getString(R.string.tp_device_setting_temperature_front_select_tip));
                    // The picker is limited to 55–90. The current front value sets the starting
                    // position, and each entry is shown with a ℃ suffix, for example 70 becomes
                    // "70℃".
                    dialog.setMaxValue(90);
                    dialog.setMinValue(55);
                    dialog.setValue(frontTemperature);
                    dialog.setValueFormatter(new PressurePickerDialog.ValueFormatter() {
                        @Override
                        public String format(int value) {
                            return String.format(Locale.getDefault(), "%1$d℃", value);
                        }
                    });
                    dialog.setValueSelectListener(new PressurePickerDialog.ValueSelectListener() {
                        @Override
                        public void onSelect(final int value) {
                            showCircleProgress();
                            // Sends the chosen value with selector 1. The local value is not
                            // updated before the device replies.
                            sendRequest(TirePressureCommands.buildSetCriterionTemperatureCommand((byte) 1, value), new BleDeviceConnection.ResponseHandler<byte[]>() {
                                @Override
                                public boolean shouldRetry() {
                                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                                }
                                @Override
                                public void onResponse(byte[] result) {
                                    hideCircleProgress();
                                    // Only an acknowledged reply updates the field, the row and
                                    // the stored record. A reply that is not an ack leaves all
                                    // three unchanged and shows the failure message.
                                    if (TirePressureCommands.isSetCriterionTemperatureAck(result)) {
                                        frontTemperature = value;
                                        // This refreshes just the front row. bind then reads the
                                        // new frontTemperature.
                                        adapter.notifyItemChanged(ITEM_FRONT);
                                        deviceInfo.setFrontTemperature(frontTemperature);
                                        deviceInfoManager.saveDeviceInfo(deviceInfo);
                                        showSnack(getString(R.string.tp_device_setting_modify_success));
                                    } else {
                                        showSnack(getString(R.string.tp_device_setting_modify_fail));
                                    }
                                }
                                @Override
                                public void onError(int errorCode, String msg) {
                                    // A transport error only clears the progress and reports the
                                    // failure. The old value stays in the field and the row.
                                    hideCircleProgress();
                                    showSnack(getString(R.string.tp_device_setting_modify_fail));
                                }
                            });
                        }
                    });
                    dialog.show();
                    break;
                case ITEM_REAR:
                    dialog.setTitle(getString(R.string.tp_device_setting_temperature_rear_select_tip));
                    dialog.setMaxValue(90);
                    dialog.setMinValue(55);
                    // The same range and formatting as the front picker, started from the current
                    // rear value.
                    dialog.setValue(rearTemperature);
                    dialog.setValueFormatter(new PressurePickerDialog.ValueFormatter() {
                        @Override
                        public String format(int value) {
                            return String.format(Locale.getDefault(), "%1$d℃", value);
                        }
                    });
                    dialog.setValueSelectListener(new PressurePickerDialog.ValueSelectListener() {
                        @Override
                        public void onSelect(final int value) {
                            showCircleProgress();
                            // Selector 2 targets the rear threshold. Success and failure are
                            // handled the same way as for the front row.
                            sendRequest(TirePressureCommands.buildSetCriterionTemperatureCommand((byte) 2, value), new BleDeviceConnection.ResponseHandler<byte[]>() {
                                @Override
                                public boolean shouldRetry() {
                                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                                }
                                @Override
                                public void onResponse(byte[] result) {
                                    hideCircleProgress();
                                    if (TirePressureCommands.isSetCriterionTemperatureAck(result)) {
                                        rearTemperature = value;
                                        // Refreshes only the rear row, which has no divider, so
                                        // the divider state is unaffected.
                                        adapter.notifyItemChanged(ITEM_REAR);
                                        deviceInfo.setRearTemperature(rearTemperature);
                                        deviceInfoManager.saveDeviceInfo(deviceInfo);
                                        showSnack(getString(R.string.tp_device_setting_modify_success));
                                    } else {
                                        showSnack(getString(R.string.tp_device_setting_modify_fail));
                                    }
                                }
                                @Override
                                public void onError(int errorCode, String msg) {
                                    hideCircleProgress();
                                    showSnack(getString(R.string.tp_device_setting_modify_fail));
                                }
                            });
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    }

    public class TemperatureAdapter extends RecyclerView.Adapter<TemperatureViewHolder> {

        @Override
        public TemperatureViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            // View type 2 covers the two threshold rows and inflates the item3_1 layout; the unit
            // row's type 1 falls through to the item2 layout.
            if (type == 2) {
                return new TemperatureViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tp_presssure_setting_item3_1, viewGroup, false));
            }
            return new TemperatureViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tp_presssure_setting_item2, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(TemperatureViewHolder holder, int i) {
            // The position is not passed on. The holder reads getAdapterPosition itself in bind.
            holder.bind();
        }

        @Override
        public int getItemCount() {
            // The row count is fixed at three whatever the loaded data, since all rows always
            // exist once the adapter is attached.
            return ITEM_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0, the unit row, gets type 1. Every other position gets type 2, which
            // onCreateViewHolder maps to its two layouts.
            return position == ITEM_UNIT ? 1 : 2 ;
        }
    }
}
