/*
 * Shows the settings list for the connected tire-pressure device and sends the chosen changes to
 * it over the connection from the base class. The list is held in settingItems as item-type IDs.
 * Pressure, temperature and tire are added at start. onCreate then chains three queries through
 * querySetting, which add the LCD, G-sensor and learn-mode items only when the device answers with
 * a non-negative value. A hidden five-tap gesture appends the factory-reset item. SettingAdapter
 * sizes the list from settingItems, and each SettingViewHolder looks up its type there both to
 * draw its row and to decide what a tap does. Picking a new G-sensor or LCD value sends a set
 * command, then stores the value from the device's reply and redraws that row. Both back and
 * destroy call disconnect.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SelectListDialog;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleDeviceConnection;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.protocol.TirePressureCommands;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingActivity extends BaseDeviceConnectActivity implements View.OnClickListener {

    /**
     * Item-type IDs stored in settingItems, not list positions. The list order depends on which
     * queries succeed and on when the reset item is added.
     */
    private static final int ITEM_PRESSURE = 0;
    private static final int ITEM_TEMPERATURE = 1;
    private static final int ITEM_TIRE = 2;
    private static final int ITEM_RESET = 3;
    private static final int ITEM_GSENSOR = 4;
    private static final int ITEM_LCD = 5;
    private static final int ITEM_LEARN_MODE = 6;

    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    private DatabaseService deviceInfoManager;
    private DBDeviceInfo deviceInfo;
    /**
     * Rows in display order, as item-type IDs. The adapter count and each holder's bind and click
     * all read it, so any change must be followed by an adapter notify.
     */
    private List<Integer> settingItems = new ArrayList<>();
    /**
     * Values last reported by the device. Each is set before its item is added, so its row is
     * never bound while it is null. They are also used directly as the selected index in the
     * choice dialogs.
     */
    private Integer gsensorValue, lcdValue;

    //恢复出厂设置
    long[] clickTimes = new long[5];
    /**
     * Set once the reset item has been revealed, so later taps on the hidden button neither count
     * nor add the item again.
     */
    private boolean resetTriggered;

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        // Runs after the base back handling; onDestroy also calls disconnect.
        disconnect();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceInfoManager = DatabaseService.getInstance(this);
        deviceInfo = deviceInfoManager.loadDeviceInfo(getDeviceID());
        setContentView(R.layout.tp_activity_setting);
        setTitle(R.string.tp_setting);
        // A blank-labelled title bar button whose clicks go to this activity's onClick, where they
        // drive the hidden reset gesture.
        setNextButton("  ", this);
        initRecyclerView();
        // This progress is hidden only when querySetting has run past its last query.
        showCircleProgress();
        settingItems.add(ITEM_PRESSURE);
        settingItems.add(ITEM_TEMPERATURE);
        settingItems.add(ITEM_TIRE);
        // Starts the query chain. The optional items are appended in the order LCD, G-sensor,
        // learn mode, after the three fixed ones.
        querySetting(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disconnect();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void resetDevice() {
        showCircleProgress();
        sendRequest(TirePressureCommands.buildFactoryResetCommand(), new BleDeviceConnection.ResponseHandler<byte[]>() {
            @Override
            public void onResponse(byte[] data) {
                hideCircleProgress();
                // Only a reply recognised as the factory-reset acknowledgement counts as success;
                // any other reply, or an error, shows the failure message.
                if (TirePressureCommands.isFactoryResetAck(data)) {
                    showSnack(getString(R.string.tp_device_setting_success));
                } else {
                    showSnack(getString(R.string.tp_device_setting_fail));
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                hideCircleProgress();
                showSnack(getString(R.string.tp_device_setting_fail));
            }

            // Lets the connection retry this request only while the activity has not reached
            // DESTROYED; every other request here uses the same rule.
            @Override
            public boolean shouldRetry() {
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }
        });
    }

    private void refreshItems() {
        // Redraws every row, which is needed after items were appended.
        adapter.notifyDataSetChanged();
    }

    // Queries the optional settings one after another and adds an item for each one the device reports
    private void querySetting(final int index) {
        // Index 0 asks for LCD backlight, 1 for G-sensor sensitivity and 2 for learn mode. Past 2
        // the chain ends, closes the progress and redraws the list once with everything added.
        if (index > 2) {
            hideCircleProgress();
            refreshItems();
            return;
        }
        if (index == 0) {
            sendRequest(TirePressureCommands.buildGetLcdBackLightCommand(), new BleDeviceConnection.ResponseHandler<byte[]>() {
                @Override
                public boolean shouldRetry() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] data) {
                    BleNotifyResult result = new BleNotifyResult(data);
                    // A null or negative value adds no item. Either way, and also on error, the
                    // chain moves on, so one failed query never stops the rest. For example, LCD
                    // answers 1, G-sensor errors and learn mode answers 0: the list becomes
                    // pressure, temperature, tire, LCD, learn mode.
                    if (result.getData() != null && (int) result.getData() >= 0) {
                        lcdValue = (Integer) result.getData();
                        settingItems.add(ITEM_LCD);
                    }
                    querySetting(index + 1);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    querySetting(index + 1);
                }
            });
        } else if (index == 1) {
            sendRequest(TirePressureCommands.buildGetGSensorSensitivityCommand(), new BleDeviceConnection.ResponseHandler<byte[]>() {
                @Override
                public boolean shouldRetry() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] data) {
                    BleNotifyResult result = new BleNotifyResult(data);
                    if (result.getData() != null && (int) result.getData() >= 0) {
                        // Kept for the row text and as the dialog's preselected index.
                        gsensorValue = (Integer) result.getData();
                        settingItems.add(ITEM_GSENSOR);
                    }
                    querySetting(index + 1);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    querySetting(index + 1);
                }
            });

        } else if (index == 2) {
            sendRequest(TirePressureCommands.buildGetLearnModeCommand(), new BleDeviceConnection.ResponseHandler<byte[]>() {
                @Override
                public boolean shouldRetry() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] data) {
                    BleNotifyResult result = new BleNotifyResult(data);
                    if (result.getData() != null && (int) result.getData() >= 0) {
                        // Learn mode keeps no value; the reply only decides whether its row
                        // appears.
                        settingItems.add(ITEM_LEARN_MODE);
                    }
                    querySetting(index + 1);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    querySetting(index + 1);
                }
            });
        }
    }

    private void updateGsensor(int type) {
        showCircleProgress();
        sendRequest(TirePressureCommands.buildSetGSensorSensitivityCommand(type), new BleDeviceConnection.ResponseHandler<byte[]>() {
            @Override
            public boolean shouldRetry() {
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }

            @Override
            public void onResponse(byte[] data) {
                hideCircleProgress();
                BleNotifyResult result = new BleNotifyResult(data);
                // Only a reply whose command field is 19 counts as applied; any other reply just
                // hides the progress, with no message and no change.
                if (result.getCmd() == 19) {
                    showSnack(getString(R.string.modify_success));
                    // The stored value comes from the device's reply, not from the index the user
                    // picked.
                    gsensorValue = (Integer) result.getData();
                    // indexOf finds the row by item type, so the refresh hits the right row
                    // wherever it sits in the list.
                    adapter.notifyItemChanged(settingItems.indexOf(ITEM_GSENSOR));
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                hideCircleProgress();
                showSnack(getString(R.string.modify_fail));
            }
        });
    }

    private void updateLcd(int type) {
        showCircleProgress();
        sendRequest(TirePressureCommands.buildSetLcdCommand(type), new BleDeviceConnection.ResponseHandler<byte[]>() {
            @Override
            public boolean shouldRetry() {
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }

            @Override
            public void onResponse(byte[] data) {
                hideCircleProgress();
                BleNotifyResult result = new BleNotifyResult(data);
                // Same handling as updateGsensor, with 21 as the accepted command field.
                if (result.getCmd() == 21) {
                    showSnack(getString(R.string.modify_success));
                    lcdValue = (Integer) result.getData();
                    adapter.notifyItemChanged(settingItems.indexOf(ITEM_LCD));
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                hideCircleProgress();
                showSnack(getString(R.string.modify_fail));
            }
        });
    }

    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {
        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            // The holder reads its own position and type from settingItems, so nothing else needs
            // passing in.
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return settingItems.size();
        }
    }

    @Override
    public void onClick(View v) {
        // Five taps on the hidden title bar button within 3 seconds reveal the reset item
        if (v.getId() == R.id.title_bar_next && !resetTriggered) {
            // clickTimes is a sliding window of the last five tap times. Older entries shift left
            // and the newest goes in the last slot, so slot 0 holds the tap four taps back.
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
            // Triggers when that oldest tap is no more than 3000 ms old. Taps at uptime 100000,
            // 100500, 101000, 101500 and 102000 leave 100000 in slot 0, which is at least 99000,
            // so the item appears. A fifth tap at 104000 instead gives a limit of 101000, and
            // nothing happens.
            if (clickTimes[0] >= SystemClock.uptimeMillis() - 3000) {
                resetTriggered = true;
                // Appended at the end, after whatever query items exist at that moment; the full
                // redraw shows it even while the query chain is still running.
                settingItems.add(ITEM_RESET);
                adapter.notifyDataSetChanged();
                // The window is zeroed after triggering.
                for (int i = 0; i < clickTimes.length; i++) {
                    clickTimes[i] = 0;
                }
            }
        }
    }

    class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView, valueView;
        Switch switchView;
        ImageView arrowView;
        View dividerView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            valueView = (TextView) itemView.findViewById(R.id.value);
            switchView = (Switch) itemView.findViewById(R.id.switch_btn);
            arrowView = (ImageView) itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
            itemView.setOnClickListener(this);
        }

        public void bind() {
            // Each case sets all three visibilities, because a recycled holder may have shown a
            // different item type before.
            switch (settingItems.get(getAdapterPosition())) {
                case ITEM_PRESSURE:
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_pressure);
                    break;
                case ITEM_TEMPERATURE:
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_temperature);
                    break;
                case ITEM_TIRE:
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_tire);
                    break;
                case ITEM_RESET:
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_reset);
                    break;
                case ITEM_GSENSOR:
                    valueView.setVisibility(View.VISIBLE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_gsener);
                    // 1 and 0 map to the second and first option text, matching the dialog order;
                    // any other value leaves the text as it was.
                    if (gsensorValue == 1) {
                        valueView.setText(R.string.tp_device_setting_gsener_value2);
                    } else if (gsensorValue == 0) {
                        valueView.setText(R.string.tp_device_setting_gsener_value1);
                    }
                    break;
                case ITEM_LCD:
                    valueView.setVisibility(View.VISIBLE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_lcd);
                    if (lcdValue == 1) {
                        valueView.setText(R.string.tp_device_setting_lcd_value2);
                    } else if (lcdValue == 0) {
                        valueView.setText(R.string.tp_device_setting_lcd_value1);
                    }
                    break;
                case ITEM_LEARN_MODE:
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_learn_mode);
                    break;
                default:
                    break;
            }
            // The divider is hidden only on the last row. Appending items changes which row is
            // last, which is why additions use full redraws.
            dividerView.setVisibility(getAdapterPosition() >= settingItems.size() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            switch (settingItems.get(getAdapterPosition())) {
                case ITEM_PRESSURE:
                    startActivity(createIntent(DevicePressureSettingActivity.class));
                    break;
                case ITEM_TEMPERATURE:
                    startActivity(createIntent(DeviceTireTemperatureSettingActivity.class));
                    break;
                case ITEM_TIRE:
                    startActivity(createIntent(DeviceTireActivity.class));
                    break;
                case ITEM_RESET:
                    // The reset runs only from the confirm button; the cancel button has no action
                    // attached.
                    MessageDialog messageDialog = new MessageDialog(DeviceSettingActivity.this);
                    messageDialog.setMessageText(getString(R.string.tp_device_setting_reset_alert));
                    messageDialog.setLeftButton(getString(R.string.cancel), null);
                    messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            resetDevice();
                        }
                    });
                    messageDialog.show();
                    break;
                case ITEM_GSENSOR:
                    SelectListDialog selectDialog = new SelectListDialog(DeviceSettingActivity.this);
                    selectDialog.setDialogTitle(getString(R.string.tp_device_setting_gsener));
                    List<String> gsensorItems = new ArrayList<>();
                    List<String> gsensorDetails = new ArrayList<>();
                    gsensorItems.add(getString(R.string.tp_device_setting_gsener_value1));
                    gsensorItems.add(getString(R.string.tp_device_setting_gsener_value2));
                    gsensorDetails.add(getString(R.string.tp_device_setting_gsener_value1_detail));
                    gsensorDetails.add(getString(R.string.tp_device_setting_gsener_value2_detail));
                    // The stored value is the preselected index, so option 0 is the first text and
                    // option 1 the second, the same mapping bind uses.
                    selectDialog.setSingleChoiceItemsWithDetails(gsensorItems, gsensorDetails, gsensorValue);
                    selectDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int index) {
                            // Choosing the option already active sends nothing. The Integer is
                            // unboxed here, so this is a value comparison.
                            if (gsensorValue != index) {
                                updateGsensor(index);
                            }
                        }
                    });
                    selectDialog.show();
                    break;
                case ITEM_LCD:
                    SelectListDialog selectDialog2 = new SelectListDialog(DeviceSettingActivity.this);
                    selectDialog2.setDialogTitle(getString(R.string.tp_device_setting_lcd));
                    List<String> lcdItems = new ArrayList<>();
                    List<String> lcdDetails = new ArrayList<>();
                    lcdItems.add(getString(R.string.tp_device_setting_lcd_value1));
                    lcdItems.add(getString(R.string.tp_device_setting_lcd_value2));
                    lcdDetails.add(getString(R.string.tp_device_setting_lcd_value1_detail));
                    lcdDetails.add(getString(R.string.tp_device_setting_lcd_value2_detail));
                    selectDialog2.setSingleChoiceItemsWithDetails(lcdItems, lcdDetails, lcdValue);
                    selectDialog2.setListener(new SelectListDialog.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int index) {
                            if (lcdValue != index) {
                                updateLcd(index);
                            }
                        }
                    });
                    selectDialog2.show();
                    break;
                case ITEM_LEARN_MODE:
                    startActivity(createIntent(DeviceTireLearnActivity.class));
                    break;
                default:
                    break;
            }
        }
    }
}
