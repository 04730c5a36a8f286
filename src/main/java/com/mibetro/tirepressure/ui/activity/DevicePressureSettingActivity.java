/*
 * Reads and edits the front and rear standard tire pressures over BLE. onCreate loads or creates
 * the stored DBDeviceInfo, then queryPressure chains two reads, front then rear, each started from
 * the previous one's callback. The five-row list is attached only if both reads succeed; any
 * failure shows a full-screen error instead. Pressures are kept in tenths of a bar, so 24 is shown
 * as 2.4 BAR. The row holders read frontPressure and rearPressure straight from the activity.
 * Tapping a standard row opens a picker and sends a set command; an acknowledged value updates the
 * field, its two rows and the database.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleDeviceConnection;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.protocol.TirePressureCommands;
import com.mibetro.tirepressure.ui.view.PressurePickerDialog;

import java.util.Locale;

public class DevicePressureSettingActivity extends BaseDeviceConnectActivity {

    /**
     * Fixed row positions. bind and onClick switch on them, and ITEM_COUNT is the row total the
     * adapter reports.
     */
    private static final int ITEM_UNIT = 0;
    private static final int ITEM_FRONT_STANDARD = 1;
    private static final int ITEM_REAR_STANDARD = 2;
    private static final int ITEM_FRONT_RANGE = 3;
    private static final int ITEM_REAR_RANGE = 4;
    private static final int ITEM_COUNT = 5;
    private RecyclerView list;
    private PressureAdapter adapter;
    private DBDeviceInfo deviceInfo;
    /**
     * Set by any failed read and never cleared here, so once set the load chain always ends on the
     * error screen.
     */
    private boolean netError;
    /**
     * Tenths of a bar from the last successful read or acknowledged write; null until the front
     * read succeeds.
     */
    private Integer frontPressure;
    private Integer rearPressure;
    private DatabaseService deviceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_pressuree_setting);
        setTitle(R.string.tp_device_setting_pressure);
        deviceManager = DatabaseService.getInstance(this);
        deviceInfo = deviceManager.loadDeviceInfo(getDeviceID());
        // With no stored record yet, a fresh one keyed by this device's id is created so the saves
        // after each read have an id.
        if (null == deviceInfo) {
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

    private void startLoading() {
        // The spinner stays up until queryPressure reaches either its error branch or its
        // completion branch.
        showCircleProgress();
        queryPressure(0);
    }

    private void initViews() {
        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // The adapter is created here but attached only once both reads succeed, which keeps bind
        // from unboxing a null pressure.
        adapter = new PressureAdapter();
    }

    // Reads the front (step 0) and rear (step 1) standard pressure one after the other.
    private void queryPressure(int step) {
        // This check comes first, so a failed front read still calls step 1, lands here and never
        // sends the rear request. Trace: step 0 fails, netError becomes true, queryPressure(1)
        // shows the error.
        if (netError) {
            hideCircleProgress();
            list.setVisibility(View.GONE);
            showFullScreenNetError(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.ic_base_net_error),
                    getString(R.string.tp_device_setting_net_fail), null);
            return;
        }
        // Step 2 is reached only when both replies parsed to a value.
        if (step > 1) {
            hideCircleProgress();
            list.setVisibility(View.VISIBLE);
            list.setAdapter(adapter);
            return;
        }
        if (step == 0) {
            // Argument 1 selects the front tire and 2 the rear, the same selectors the set
            // commands use below.
            sendRequest(TirePressureCommands.buildGetCriterionPressureCommand((byte) 1), new BleDeviceConnection.ResponseHandler<byte[]>(){

                @Override
                public boolean shouldRetry() {
                    // Returns true until the activity reaches DESTROYED and false from then on.
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] data) {
                    // A reply that parses to null counts as a failure, the same as a transport
                    // error. A good value is saved at once, so the front value is stored even if
                    // the rear read later fails.
                    frontPressure = TirePressureCommands.parseCriterionPressure(data);
                    if (null == frontPressure) {
                        netError = true;
                    } else {
                        deviceInfo.setFrontPressure(frontPressure);
                        deviceManager.saveDeviceInfo(deviceInfo);
                    }
                    queryPressure(step + 1);
                }

                @Override
                public void onError(int errorType, String msg) {
                    // The error type and message are ignored; every failure leads to the same
                    // error screen.
                    netError = true;
                    queryPressure(step + 1);
                }
            });
        } else if (step == 1) {
            sendRequest(TirePressureCommands.buildGetCriterionPressureCommand((byte) 2), new BleDeviceConnection.ResponseHandler<byte[]>(){

                @Override
                public boolean shouldRetry() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] data) {
                    rearPressure = TirePressureCommands.parseCriterionPressure(data);
                    if (null == rearPressure) {
                        netError = true;
                    } else {
                        deviceInfo.setRearPressure(rearPressure);
                        deviceManager.saveDeviceInfo(deviceInfo);
                    }
                    queryPressure(step + 1);
                }

                @Override
                public void onError(int errorType, String msg) {
                    netError = true;
                    queryPressure(step + 1);
                }
            });
        }
    }

    /**
     * Always reports five rows. View type 2 is the two standard rows, type 1 the two range rows,
     * and type 0 the unit row, each with its own layout.
     */
    public class PressureAdapter extends RecyclerView.Adapter<PressureHolder> {

        @Override
        public void onBindViewHolder(PressureHolder holder, int position) {
            holder.bind();
        }

        @Override
        public int getItemViewType(int position) {
            switch (position) {
                case ITEM_REAR_STANDARD:
                case ITEM_FRONT_STANDARD:
                    return 2;
                case ITEM_FRONT_RANGE:
                case ITEM_REAR_RANGE:
                    return 1;
                default:
                    return 0;
            }
        }

        @Override
        public int getItemCount() {
            return ITEM_COUNT;
        }

        @Override
        public PressureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new PressureHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tp_presssure_setting_item1_2, parent, false));
            } else if (viewType == 2) {
                return new PressureHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tp_presssure_setting_item3_1, parent, false));
            }
            // Any other view type, which here means only the unit row's type 0, gets the unit
            // layout.
            return new PressureHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tp_presssure_setting_item2, parent, false));
        }
    }

    /**
     * One holder class serves all three layouts. Views a layout lacks come back null from
     * findViewById, and bind touches only the views that exist for the row's position.
     */
    class PressureHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView unitView;
        TextView unitTipView;
        TextView unitValueView;
        TextView titleView;
        TextView valueView;
        View dividerView;
        ImageView arrowView;

        public PressureHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divider);
            unitView = itemView.findViewById(R.id.text);
            unitTipView = itemView.findViewById(R.id.text1);
            unitValueView = itemView.findViewById(R.id.text2);
            itemView.setOnClickListener(this);
        }

        public void bind() {
            // onBindViewHolder passes no position, so the holder asks for its own.
            int position = getAdapterPosition();
            switch (position) {
                case ITEM_UNIT:
                    unitView.setText(R.string.tp_device_setting_pressure_unit);
                    unitTipView.setText(R.string.tp_device_setting_pressure_unit_tip);
                    unitValueView.setText(R.string.tp_device_setting_pressure_unit_value);
                    break;
                case ITEM_FRONT_STANDARD:
                    titleView.setText(R.string.tp_device_setting_pressure_front_stanrd);
                    // Converts tenths to bar, e.g. 24 becomes "2.4 BAR". Locale.getDefault() can
                    // turn the decimal point into a comma.
                    valueView.setText(String.format(Locale.getDefault(), "%.1f BAR", frontPressure / (float) 10));
                    arrowView.setVisibility(View.VISIBLE);
                    break;
                case ITEM_REAR_STANDARD:
                    titleView.setText(R.string.tp_device_setting_pressure_rear_stanrd);
                    valueView.setText(String.format(Locale.getDefault(), "%.1f BAR", rearPressure / (float) 10));
                    arrowView.setVisibility(View.VISIBLE);
                    break;
                case ITEM_FRONT_RANGE:
                    titleView.setText(R.string.tp_device_setting_pressure_front_range);
                    // The alarm range is 75% to 125% of the standard, rounded down to a tenth. For
                    // 24: floor(18.0)/10 = 1.8 and floor(30.0)/10 = 3.0. For 25: floor(18.75) = 18
                    // gives 1.8, and floor(31.25) = 31 gives 3.1.
                    String frontMin = String.format(Locale.getDefault(), "%.1f", Math.floor(frontPressure * 0.75) / 10);
                    String frontMax = String.format(Locale.getDefault(), "%.1f", Math.floor(frontPressure * 1.25) / 10);
                    valueView.setText(getString(R.string.tp_device_setting_pressure_range_threshold, frontMin, frontMax));
                    arrowView.setVisibility(View.GONE);
                    break;
                case ITEM_REAR_RANGE:
                    titleView.setText(R.string.tp_device_setting_pressure_rear_range);
                    String rearMin = String.format(Locale.getDefault(), "%.1f", Math.floor(rearPressure * 0.75) / 10);
                    String rearMax = String.format(Locale.getDefault(), "%.1f", Math.floor(rearPressure * 1.25) / 10);
                    valueView.setText(getString(R.string.tp_device_setting_pressure_range_threshold, rearMin, rearMax));
                    arrowView.setVisibility(View.GONE);
                    break;
            }
            // Rows 0 to 3 show a divider; only the last row, position 4, hides it.
            dividerView.setVisibility(getAdapterPosition() < 4 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // A dialog is built on every tap but shown only for the two standard rows; taps on the
            // unit and range rows change nothing.
            final PressurePickerDialog dialog = new PressurePickerDialog(DevicePressureSettingActivity.this);

            switch (getAdapterPosition()) {
                case ITEM_FRONT_STANDARD:
                    dialog.setTitle(getString(R.string.tp_device_setting_pressure_front_select_tip));
                    // The picker works in tenths, 1 to 64, i.e. 0.1 to 6.4 BAR. It starts at 24
                    // (2.4 BAR) when no value is known.
                    dialog.setMaxValue(64);
                    dialog.setMinValue(1);
                    dialog.setValue(null != frontPressure ? frontPressure : 24);
                    dialog.setValueFormatter(new PressurePickerDialog.ValueFormatter() {
                        @Override
                        public String format(int value) {
                            return String.format(Locale.getDefault(), "%.1f BAR", value / (float) 10);
                        }
                    });
                    dialog.setValueSelectListener(new PressurePickerDialog.ValueSelectListener() {
                        @Override
                        public void onSelect(int value) {
                            showCircleProgress();
                            // The selected value is sent in the same tenths unit the read returns.
                            // The field changes only on an acknowledgement, so a rejected write
                            // leaves the shown value as it was.
                            sendRequest(TirePressureCommands.buildSetCriterionPressureCommand((byte) 1, value), new BleDeviceConnection.ResponseHandler<byte[]>(){

                                @Override
                                public boolean shouldRetry() {
                                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                                }

                                @Override
                                public void onResponse(byte[] data) {
                                    hideCircleProgress();
                                    if (TirePressureCommands.isSetCriterionPressureAck(data)) {
                                        frontPressure = value;
                                        // Both rows are refreshed because the range row is derived
                                        // from the standard.
                                        adapter.notifyItemChanged(ITEM_FRONT_STANDARD);
                                        adapter.notifyItemChanged(ITEM_FRONT_RANGE);
                                        deviceInfo.setFrontPressure(frontPressure);
                                        deviceManager.saveDeviceInfo(deviceInfo);
                                        showSnack(getString(R.string.tp_device_setting_modify_success));
                                    } else {
                                        showSnack(getString(R.string.tp_device_setting_modify_fail));
                                    }
                                }

                                @Override
                                public void onError(int errorType, String msg) {
                                    // A failed write only hides the spinner and reports failure;
                                    // pressure and stored info stay unchanged.
                                    hideCircleProgress();
                                    showSnack(getString(R.string.tp_device_setting_modify_fail));
                                }
                            });
                        }
                    });
                    dialog.show();
                    break;
                // Mirrors the front case with selector 2 and the rear rows. Here the formatter is
                // set before the initial value, which gives the same result.
                case ITEM_REAR_STANDARD:
                    dialog.setTitle(getString(R.string.tp_device_setting_pressure_rear_select_tip));
                    dialog.setMaxValue(64);
                    dialog.setMinValue(1);
                    dialog.setValueFormatter(new PressurePickerDialog.ValueFormatter() {
                        @Override
                        public String format(int value) {
                            return String.format(Locale.getDefault(), "%.1f BAR", value / (float) 10);
                        }
                    });
                    dialog.setValue(null != rearPressure ? rearPressure : 24);
                    dialog.setValueSelectListener(new PressurePickerDialog.ValueSelectListener() {
                        @Override
                        public void onSelect(int value) {
                            showCircleProgress();
                            sendRequest(TirePressureCommands.buildSetCriterionPressureCommand((byte) 2, value), new BleDeviceConnection.ResponseHandler<byte[]>(){

                                @Override
                                public boolean shouldRetry() {
                                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                                }

                                @Override
                                public void onResponse(byte[] data) {
                                    hideCircleProgress();
                                    if (TirePressureCommands.isSetCriterionPressureAck(data)) {
                                        // The rear standard and rear range rows are refreshed,
                                        // then the record is saved.
                                        rearPressure = value;
                                        adapter.notifyItemChanged(ITEM_REAR_STANDARD);
                                        adapter.notifyItemChanged(ITEM_REAR_RANGE);
                                        deviceInfo.setRearPressure(rearPressure);
                                        deviceManager.saveDeviceInfo(deviceInfo);
                                        showSnack(getString(R.string.tp_device_setting_modify_success));
                                    } else {
                                        showSnack(getString(R.string.tp_device_setting_modify_fail));
                                    }
                                }

                                @Override
                                public void onError(int errorType, String msg) {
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
}
