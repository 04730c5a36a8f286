/*
 * Screen for registering a new filter element on the device. onCreate makes sure the device info
 * points at a stored filter element, creating a zeroed one when none exists, then shows a two-row
 * list in which at most one row can be checked. Confirming the dialog runs requestFilterChange as
 * a two-step Bluetooth exchange: step 0 sends the chosen filter type, and a reply with command 19
 * starts step 1, which sends three zero operating times. A reply with command 12 stores the
 * returned run times in a new element, links it from the device info and closes the screen with
 * RESULT_OK; any other reply or an error shows a failure snack and stops the chain.
 */
package com.mibetro.airpurifier.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.ble.BleCommand;
import com.mibetro.airpurifier.manager.BleConnection;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.AirPurifierRunTime;
import com.mibetro.airpurifier.model.BleNotifyResult;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.inuker.bluetooth.library.utils.ByteUtils;

/**
 * 添加滤网元素
 */
public class DeviceFilterElementAddActivity extends BaseDeviceConnectActivity implements View.OnClickListener {


    /**
     * Adapter positions of the two rows; bind and onClick compare getAdapterPosition against these
     * values.
     */
    private static final int VIEW_TYPE_FIRST = 0;
    private static final int VIEW_TYPE_SECOND = 1;
    private static final int VIEW_TYPE_THIRD = 2;
    private FilterElementAdapter adapter;
    private DBDeviceInfo deviceInfo;

    /**
     * Mutually exclusive selections kept by the row click handler; pm25Selected decides the type
     * value sent in step 0.
     */
    private boolean formaldehydeSelected;
    private boolean pm25Selected;

    private RecyclerView recyclerView;
    private TextView actionButton;
    private DatabaseService deviceManager;
    /**
     * Element loaded or created in onCreate; requestFilterChange works on the element built in the
     * dialog instead, so the exchange does not update this one.
     */
    private DBDeviceFilterElement filterElement;

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FilterElementAdapter();
        recyclerView.setAdapter(adapter);
        actionButton = (TextView) findViewById(R.id.action_buttom);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_buttom) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessageText(getString(R.string.ap_device_filter_add_tip));
            messageDialog.setLeftButton(getString(R.string.cancel), null);
            messageDialog.setRightButton(getString(R.string.ap_device_filter_change_confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCircleProgress();
                    // A fresh element that carries only the device id; step 0 sets its type and
                    // step 1 fills in its times before it is saved.
                    DBDeviceFilterElement filterElement = new DBDeviceFilterElement();
                    filterElement.setDeviceId(getDeviceID());
                    requestFilterChange(0, filterElement);
                }
            });
            messageDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_filter_add);
        setTitle(R.string.ap_device_filter_add);

        deviceManager = DatabaseService.getInstance(this);
        // A missing device info record is replaced by an empty one for this device, which is saved
        // below once it has a filter id.
        deviceInfo = deviceManager.loadDeviceInfo(getDeviceID());
        if (deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getDeviceID());
        }

        // With no filter id yet, a placeholder element of type 0, with all times and the air cache
        // at zero, is saved first so the device info always references a stored element.
        if (deviceInfo.getFilterId() == null) {
            filterElement = new DBDeviceFilterElement();
            filterElement.setFilterType(0);
            filterElement.setDeviceId(deviceInfo.getDeviceId());
            filterElement.setLastUpdateTime(System.currentTimeMillis() - TimeConstants.timeOffset);
            filterElement.setSpeedTime(0);
            filterElement.setStandardTime(0);
            filterElement.setSilentTime(0);
            filterElement.setAirCache(0d);
            DBDeviceFilterElement savedElement = deviceManager.saveFilterElement(filterElement);
            deviceInfo.setFilterId(savedElement.getId());
            deviceManager.saveDeviceInfo(deviceInfo);
        } else {
            filterElement = deviceManager.loadFilterElement(deviceInfo.getFilterId());
            deviceManager.saveDeviceInfo(deviceInfo);
        }
        initViews();
    }

    /**
     * Step numbers chain the requests: each reply handler calls the next step only on the expected
     * command byte, so step 1 never runs unless step 0 succeeded.
     */
    private void requestFilterChange(final int step, DBDeviceFilterElement filterElement) {
        if (step == 0) {
            // Sends 0 when the first row is checked and 1 otherwise; the type echoed in the reply,
            // not the local choice, is written to the element.
            sendCommand(BleCommand.commandSetFilterType(pm25Selected ? 0 : 1), new BleConnection.BleResponseHandler<byte[]>() {

                @Override
                public void onResponse(byte[] result) {
                    hideCircleProgress();
                    BleNotifyResult bleNotifyResult = new BleNotifyResult(result);
                    if (bleNotifyResult.getCmd() == 19) {
                        int filterType = (Integer) bleNotifyResult.getData();
                        filterElement.setFilterType(filterType);
                        requestFilterChange(1, filterElement);
                    } else {
                        showSnack(getString(R.string.ap_device_filter_change_fail));
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    hideCircleProgress();
                    showSnack(getString(R.string.ap_device_filter_change_fail));
                }

                // Reports false once the activity is destroyed, for the connection to check before
                // it delivers this callback.
                @Override
                public boolean isReady() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

            });
        } else if (step == 1) {
            // Three zero operating times are sent; the reply carries the device's run times, which
            // become the new element's baseline.
            sendCommand(BleCommand.commandSetOPTime(ByteUtils.fromInt(0, true), ByteUtils.fromInt(0, true), ByteUtils.fromInt(0, true)), new BleConnection.BleResponseHandler<byte[]>() {

                @Override
                public void onResponse(byte[] result) {
                    hideCircleProgress();
                    BleNotifyResult bleNotifyResult = new BleNotifyResult(result);
                    if (bleNotifyResult.getCmd() == 12) {
                        AppLog.logDebug("yk","  " + ByteUtils.byteToHexString(result));
                        AirPurifierRunTime airPurifierRunTime = (AirPurifierRunTime) bleNotifyResult.getData();
                        filterElement.setLastUpdateTime(System.currentTimeMillis() - TimeConstants.timeOffset);
                        filterElement.setSpeedTime(airPurifierRunTime.getSpeed_op_time());
                        filterElement.setStandardTime(airPurifierRunTime.getStandard_op_time());
                        filterElement.setSilentTime(airPurifierRunTime.getSilent_op_time());
                        filterElement.setAirCache(0d);
                        // Saving returns the stored element, and the device info now points to its
                        // id instead of the previous element's.
                        DBDeviceFilterElement savedElement = deviceManager.saveFilterElement(filterElement);
                        deviceInfo.setFilterId(savedElement.getId());
                        deviceManager.saveDeviceInfo(deviceInfo);
                        showSnack(getString(R.string.ap_device_filter_change_success));
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showSnack(getString(R.string.ap_device_filter_change_fail));
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    hideCircleProgress();
                    showSnack(getString(R.string.ap_device_filter_change_fail));
                }

                @Override
                public boolean isReady() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

            });
        }

    }

    /**
     * Fixed two-row adapter; the rows read the activity's selection flags directly, so
     * notifyDataSetChanged is enough to refresh them.
     */
    public class FilterElementAdapter extends RecyclerView.Adapter<FilterElementViewHolder> {


        @Override
        public void onBindViewHolder(@NonNull FilterElementViewHolder holder, int position) {
            holder.bind();
        }

        @NonNull
        @Override
        public FilterElementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterElementViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_filter_add, parent, false));
        }

        @Override
        public int getItemCount() {
            return 2;
        }

    }


    class FilterElementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        ImageView checkbox;
        View divider;

        public FilterElementViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            checkbox = (ImageView) itemView.findViewById(R.id.checkbox);
            divider = itemView.findViewById(R.id.divide);
            itemView.setOnClickListener(this);
        }

        public void bind() {
            // getAdapterPosition() yields the holder's position in the list
            switch (getAdapterPosition()) {
                case VIEW_TYPE_FIRST:
                    titleView.setText(R.string.ap_filter_element_name_pm25);
                    checkbox.setImageResource(pm25Selected ? R.mipmap.ap_ic_checkbox_checked : R.mipmap.ap_ic_checkbox_unchecked);
                    break;
                case VIEW_TYPE_SECOND:
                    checkbox.setImageResource(formaldehydeSelected ? R.mipmap.ap_ic_checkbox_checked : R.mipmap.ap_ic_checkbox_unchecked);
                    titleView.setText(R.string.ap_filter_element_name_formaldehyde);
                    break;
            }
            // Only the first row shows its divider, which separates it from the second.
            divider.setVisibility(getAdapterPosition() < 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            // Toggling one row clears the other. With the first row checked, tapping the second
            // checks it and unchecks the first; tapping the second again leaves no row checked and
            // disables the action button.
            switch (getAdapterPosition()) {
                case VIEW_TYPE_FIRST:
                    pm25Selected = !pm25Selected;
                    if (formaldehydeSelected) {
                        formaldehydeSelected = false;
                    }
                    break;
                case VIEW_TYPE_SECOND:
                    formaldehydeSelected = !formaldehydeSelected;
                    if (pm25Selected) {
                        pm25Selected = false;
                    }
                    break;
            }
            actionButton.setEnabled(pm25Selected || formaldehydeSelected);
            adapter.notifyDataSetChanged();
        }

    }
}
