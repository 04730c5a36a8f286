/*
 * Shows a settings list for a purifier connected over BLE and keeps a cached device record in step
 * with the device. On create it loads the record from DatabaseService, chains two reads (switch
 * status, then work mode) and subscribes to characteristic notifications. Replies and
 * notifications update switchStatus and workMode, save the record and refresh the affected rows.
 * Rows are bound by adapter position, so the ITEM_ constants double as row indices, and the work
 * mode row reads its value from deviceInfo rather than the workMode field. A factory reset row
 * stays hidden until the title bar button is tapped five times within three seconds.
 */
package com.mibetro.airpurifier.ui.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.ble.BleCommand;
import com.mibetro.airpurifier.ble.BleConstants;
import com.mibetro.airpurifier.manager.BleConnection;
import com.mibetro.airpurifier.manager.BluetoothClientHolder;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.BleNotifyResult;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.midrive.base.ui.view.SelectListDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeviceSettingActivity extends BaseDeviceConnectActivity implements View.OnClickListener, BleNotifyResponse {

    /**
     * Row positions in the list. bindItem and onClick switch on getAdapterPosition against these
     * values, so reordering rows means changing these constants.
     */
    private static final int ITEM_FILTER_ELEMENT = 0;
    private static final int ITEM_FILTER_POWER = 1;
    private static final int ITEM_WORK_MODE = 2;
    private static final int ITEM_FACTORY_RESET = 3;

    private RecyclerView recyclerView;
    /**
     * Number of rows the adapter reports. onCreate sets it to 3 to hide the reset row, and the
     * unlock in onClick raises it to 4. Because it is static, every instance of this screen shares
     * it, so onCreate has to set it again each time.
     */
    private static int itemCount = 4;
    private SettingsAdapter settingsAdapter;

    private DatabaseService deviceInfoStore;
    private DBDeviceInfo deviceInfo;

    /**
     * Last known switch state. bindItem treats 0 as off and any other value as on, and the value
     * also decides whether the work mode row is drawn enabled.
     */
    private int switchStatus;
    /**
     * Last work mode reported by the device. onNotify compares against it so that a repeated value
     * causes no save.
     */
    private int workMode;
    /**
     * Parallel lists in which a label's index matches its device value's index; for example, label
     * index 1 maps to device value 3.
     */
    private List<String> workModeLabels;
    private List<Integer> workModeValues;

    /**
     * Set once the reset row is revealed. After that, further title bar taps are ignored.
     */
    private boolean resetUnlocked;
    /**
     * The last five tap times in uptime milliseconds, with the oldest at index 0.
     */
    long[] clickTimestamps = new long[5];

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        settingsAdapter = new SettingsAdapter();
        recyclerView.setAdapter(settingsAdapter);
    }

    /**
     * Sends the factory reset command while a progress indicator shows. Success is judged by
     * BleCommand.isFactoryResetResult on the reply; an error and any other reply both show the
     * failure message. No local state is cleared.
     */
    private void resetDevice() {
        showCircleProgress();
        sendCommand(BleCommand.commandSetFactoryReset(), new BleConnection.BleResponseHandler<byte[]>() {
            @Override
            public void onResponse(byte[] data) {
                hideCircleProgress();
                if (BleCommand.isFactoryResetResult(data)) {
                    showSnack(getString(R.string.ap_device_setting_success));
                } else {
                    showSnack(getString(R.string.ap_device_setting_fail));
                }
            }

            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                showSnack(getString(R.string.ap_device_setting_fail));
            }

            @Override
            public boolean isReady() {
                // Reports ready only until the activity's lifecycle reaches DESTROYED.
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }
        });
    }

    /**
     * Sends the chosen device value and updates workMode and the stored record only when the reply
     * carries command code 10, so an unexpected reply leaves the old mode in place. Row 2 is
     * refreshed either way and is redrawn from the record.
     */
    private void setWorkMode(int mode) {
        showCircleProgress();
        sendCommand(BleCommand.commandSetMode(mode), new BleConnection.BleResponseHandler<byte[]>() {
            @Override
            public boolean isReady() {
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }

            @Override
            public void onResponse(byte[] data) {
                hideCircleProgress();
                BleNotifyResult res = new BleNotifyResult(data);
                if (res.getCmd() == 10) {
                    workMode = (int) res.getData();
                    deviceInfo.setWorkMode(workMode);
                    deviceInfoStore.saveDeviceInfo(deviceInfo);
                }
                settingsAdapter.notifyItemChanged(2);
            }

            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
            }
        });
    }

    // 先读取开关状态，成功后再读取工作模式
    private void queryStatus(final int step) {
        // Even when the step 0 reply has an unexpected code, the chain still moves on to step 1.
        // The progress shown by onCreate is hidden by step 1's reply or by an error at either
        // step. An error at step 0 ends the chain, so the work mode is then not read at all.
        if (0 == step) {
            sendCommand(BleCommand.commandGetSwitchStatus(), new BleConnection.BleResponseHandler<byte[]>() {
                @Override
                public boolean isReady() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] data) {
                    BleNotifyResult res = new BleNotifyResult(data);
                    // Only a reply carrying command code 14 updates the switch state; any other
                    // reply is ignored.
                    if (res.getCmd() == 14) {
                        switchStatus = (int) res.getData();
                        deviceInfo.setSwitchStatus(switchStatus);
                        deviceInfoStore.saveDeviceInfo(deviceInfo);
                    }
                    queryStatus(1);
                }

                @Override
                public void onError(int code, String msg) {
                    hideCircleProgress();
                }
            });
        } else if (1 == step) {
            sendCommand(BleCommand.commandGetWorkMode(), new BleConnection.BleResponseHandler<byte[]>() {
                @Override
                public boolean isReady() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] data) {
                    hideCircleProgress();
                    BleNotifyResult res = new BleNotifyResult(data);
                    if (res.getCmd() == 13) {
                        workMode = (int) res.getData();
                        deviceInfo.setWorkMode(workMode);
                        deviceInfoStore.saveDeviceInfo(deviceInfo);
                        // A full refresh is used because both the switch and the mode may differ
                        // from what the first bind drew from the loaded record.
                        settingsAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    hideCircleProgress();
                }
            });
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        // onDestroy also calls disconnect.
        disconnect();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_bar_next) {
            if (!resetUnlocked) {
                //3秒内连续点击5次，显示恢复出厂设置项
                System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
                clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();
                if (clickTimestamps[0] >= (SystemClock.uptimeMillis() - 3000)) {
                    resetUnlocked = true;
                    itemCount = 4;
                    // The row is inserted at position 3 instead of refreshing everything.
                    // itemCount must already be 4 before this call so the adapter's count matches
                    // the insert.
                    settingsAdapter.notifyItemInserted(3);
                    // Clearing the times means any later check would need five fresh taps.
                    for (int i = 0; i < clickTimestamps.length; i++) {
                        clickTimestamps[i] = 0;
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_setting);
        setTitle(R.string.ap_setting);
        // The blank title bar button is the hidden tap target that onClick counts.
        setNextButton("  ", DeviceSettingActivity.this);

        // Hides the factory reset row until it is unlocked.
        itemCount = 3;

        deviceInfoStore = DatabaseService.getInstance(this);
        deviceInfo = deviceInfoStore.loadDeviceInfo(getDeviceID());
        // When nothing is stored, a fresh record carrying only the device id is used, so the bind
        // code and the reply handlers always have a record to read and save.
        if (null == deviceInfo) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getDeviceID());
        }

        // The display order differs from the device values: the labels run auto, extreme speed,
        // standard, volume, with values 0, 3, 2, 1.
        workModeLabels = new ArrayList<>();
        workModeValues = new ArrayList<>();
        workModeLabels.add(getString(R.string.ap_auto));
        workModeValues.add(0);
        workModeLabels.add(getString(R.string.ap_extremespeed));
        workModeValues.add(3);
        workModeLabels.add(getString(R.string.ap_standard));
        workModeValues.add(2);
        workModeLabels.add(getString(R.string.ap_volume));
        workModeValues.add(1);

        initRecyclerView();

        // The progress shown here is hidden by queryStatus when its chain ends or fails.
        showCircleProgress();
        queryStatus(0);
        // Registers this activity as the notify receiver for the plugin's service and
        // characteristic, which feeds onNotify.
        BluetoothClientHolder.getClient().notify(getDeviceID(), BleConstants.getServiceUuid(getPluginName()),
                BleConstants.getCharacteristicUuid(getPluginName()), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disconnect();
    }

    /**
     * One holder type serves every row. What it shows and does depends on its position at bind and
     * click time, not on a view type.
     */
    class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView valueView;
        Switch switchView;
        ImageView arrowView;
        View divider1, divider2;

        public SettingViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            valueView = itemView.findViewById(R.id.value);
            switchView = itemView.findViewById(R.id.switch_btn);
            arrowView = itemView.findViewById(R.id.list_arrow);

            divider1 = itemView.findViewById(R.id.divide1);
            divider2 = itemView.findViewById(R.id.divide2);
        }

        /**
         * Gives the anonymous callbacks inside the holder a named route to the activity's fields.
         */
        final DeviceSettingActivity outerActivity() {
            return DeviceSettingActivity.this;
        }

        public void bindItem() {
            switch (getAdapterPosition()) {
                case ITEM_FILTER_ELEMENT:
                    divider1.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.GONE);
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.ap_device_setting_filter_element);
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_FILTER_POWER:
                    divider1.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.VISIBLE);
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.VISIBLE);
                    arrowView.setVisibility(View.GONE);
                    titleView.setText(R.string.ap_device_setting_filter_power);
                    if (0 == switchStatus) {
                        switchView.setChecked(false);
                    } else {
                        switchView.setChecked(true);
                    }
                    // The switch only displays state. A tap on the whole row toggles it through
                    // onClick.
                    switchView.setClickable(false);
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_WORK_MODE:
                    divider1.setVisibility(View.GONE);
                    divider2.setVisibility(View.GONE);
                    valueView.setVisibility(View.VISIBLE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.ap_device_setting_filter_status);
                    // indexOf returns -1 for an unknown mode, which falls back to position 0.
                    // Example: stored mode 3 gives index 1 and the second label, while mode 7
                    // shows the first label.
                    int position = (workModeValues.indexOf(deviceInfo.getWorkMode()) > 0) ? workModeValues.indexOf(deviceInfo.getWorkMode()) : 0;
                    valueView.setText(workModeLabels.get(position));
                    // With the switch off, the row is drawn dimmed in the lighter colours.
                    if (0 == switchStatus) {
                        itemView.setEnabled(false);
                        itemView.setOnClickListener(null);
                        titleView.setTextColor(ContextCompat.getColor(DeviceSettingActivity.this, R.color.ap_text_color_333_30));
                        valueView.setTextColor(ContextCompat.getColor(DeviceSettingActivity.this, R.color.ap_text_color_999_30));
                    } else {
                        itemView.setEnabled(true);
                        itemView.setOnClickListener(this);
                        titleView.setTextColor(ContextCompat.getColor(DeviceSettingActivity.this, R.color.ap_text_color_333));
                        valueView.setTextColor(ContextCompat.getColor(DeviceSettingActivity.this, R.color.ap_text_color_999));
                    }
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_FACTORY_RESET:
                    divider1.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.GONE);
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.ap_device_setting_factory_reset);
                    itemView.setOnClickListener(this);
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            switch (getAdapterPosition()) {
                case ITEM_FILTER_ELEMENT:
                    startActivity(createIntent(DeviceFilterElementSettingActivity.class));
                    break;
                case ITEM_FILTER_POWER: {
                    // Flips the switch at once, before the device answers. The reply or the error
                    // then settles the real state.
                    switchView.setChecked(!switchView.isChecked());

                    showCircleProgress();
                    sendCommand(BleCommand.commandSetSwitch(switchView.isChecked() ? 1 : 0), new BleConnection.BleResponseHandler<byte[]>() {
                        @Override
                        public boolean isReady() {
                            return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                        }

                        @Override
                        public void onResponse(byte[] data) {
                            hideCircleProgress();
                            BleNotifyResult res = new BleNotifyResult(data);
                            // Only a reply with command code 11 takes the new state. Otherwise
                            // switchStatus keeps its old value, and the rebind below redraws the
                            // switch from it.
                            if (res.getCmd() == 11) {
                                switchStatus = (int) res.getData();
                                deviceInfo.setSwitchStatus(switchStatus);
                                deviceInfoStore.saveDeviceInfo(deviceInfo);
                            }
                            // The work mode row is refreshed too, because its enabled look depends
                            // on switchStatus.
                            settingsAdapter.notifyItemChanged(ITEM_FILTER_POWER);
                            settingsAdapter.notifyItemChanged(ITEM_WORK_MODE);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            hideCircleProgress();
                            // Restores the switch to the last confirmed state, treating only 1 as
                            // on.
                            switchView.setChecked(outerActivity().switchStatus == 1);
                            settingsAdapter.notifyItemChanged(ITEM_FILTER_POWER);
                            settingsAdapter.notifyItemChanged(ITEM_WORK_MODE);
                        }
                    });
                    break;
                }
                case ITEM_WORK_MODE: {
                    int selectedItem = 0;
                    Integer curWorkMode = deviceInfo.getWorkMode();
                    // Same lookup as in bindItem, so an unknown mode preselects the first entry.
                    if (workModeValues.indexOf(curWorkMode) > 0) {
                        selectedItem = workModeValues.indexOf(curWorkMode);
                    }
                    final int finalSelectedItem = selectedItem;
                    SelectListDialog dlg = new SelectListDialog(DeviceSettingActivity.this);
                    dlg.setDialogTitle(getString(R.string.ap_device_workmode_change_tip));
                    dlg.setSingleChoiceItems(workModeLabels, finalSelectedItem);
                    dlg.setListener(new SelectListDialog.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // Picking the entry that is already selected sends nothing.
                            if (position == finalSelectedItem) {
                                return;
                            }
                            setWorkMode(workModeValues.get(position));
                        }
                    });
                    dlg.show();
                    break;
                }
                case ITEM_FACTORY_RESET:
                    MessageDialog mdialog = new MessageDialog(DeviceSettingActivity.this);
                    mdialog.setMessageText(getString(R.string.ap_device_setting_reset_alert));
                    mdialog.setLeftButton(getString(R.string.cancel), null);
                    // The reset runs only from the confirm button; cancel just closes the dialog.
                    mdialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetDevice();
                        }
                    });
                    mdialog.show();
                    break;
            }
        }
    }

    /**
     * The row count comes from the shared itemCount, and every row inflates the same layout.
     */
    public class SettingsAdapter extends RecyclerView.Adapter<SettingViewHolder> {
        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            holder.bindItem();
        }

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_setting, parent, false));
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }
    }

    @Override
    public void onResponse(int code) {

    }

    @Override
    public void onNotify(UUID service, UUID character, byte[] value) {
        // Ignores notifications from other services or characteristics, and any frame that is not
        // exactly 5 bytes long.
        if (!service.equals(BleConstants.getServiceUuid(getPluginName())) || !character.equals(BleConstants.getCharacteristicUuid(getPluginName()))) return;
        if (value.length != 5) return;

        AppLog.logDebug("yk", "--" + ((value[1] & 0x7F) == 0x0B) + " : " + (value[3] & 0x7F));
        // A status frame has byte 1 equal to 0x0B and byte 3 equal to 0x0A once their top bit is
        // masked off. The switch is bit 0 of byte 2 and the mode is the low two bits of byte 4, so
        // modes run from 0 to 3. Example: byte 2 = 0x03 and byte 4 = 0x06 give switch 1 and mode
        // 2.
        if ((value[1] & 0x7F) == 0x0B && (value[3] & 0x7F) == 0x0A) {     //通知
            AppLog.logDebug(" -- switch " + (value[2] & 0x01) + "  -  mode  " + (value[4] & 0x03));
            // Each field is saved and redrawn only when it changes, so repeated identical frames
            // cause no writes.
            if (switchStatus != (value[2] & 0x01)) {
                switchStatus = value[2] & 0x01;
                deviceInfo.setSwitchStatus(switchStatus);
                settingsAdapter.notifyItemChanged(ITEM_FILTER_POWER);
                settingsAdapter.notifyItemChanged(ITEM_WORK_MODE);
                deviceInfoStore.saveDeviceInfo(deviceInfo);
            }
            if (workMode != (value[4] & 0x03)) {
                workMode = value[4] & 0x03;
                deviceInfo.setWorkMode(workMode);
                deviceInfoStore.saveDeviceInfo(deviceInfo);
                settingsAdapter.notifyItemChanged(ITEM_WORK_MODE);
            }
        }
    }
}
