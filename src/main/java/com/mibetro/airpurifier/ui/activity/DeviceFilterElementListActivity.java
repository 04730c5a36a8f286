/*
 * Lists the device's stored filters other than the one in use and lets the user delete one or swap
 * it in over Bluetooth. onCreate loads the device record, builds the list, then fills
 * filterElements, which the adapter reads directly for its row count and row contents. Choosing
 * change on a row asks for confirmation, then sendFilterStep runs two commands in sequence: the
 * filter type first, and the run times only after the device confirms the type. On success the old
 * current filter goes back into the list, the chosen one becomes the device's filter in the
 * database, and RESULT_OK tells the calling screen to reload.
 */
package com.mibetro.airpurifier.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.ble.BleCommand;
import com.mibetro.airpurifier.manager.BleConnection;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.BleNotifyResult;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.midrive.base.ui.view.SelectListDialog;
import com.mibetro.airpurifier.util.AirPurifierUtils;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.inuker.bluetooth.library.utils.ByteUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceFilterElementListActivity extends BaseDeviceConnectActivity {

    private DatabaseService filterManager;
    private DBDeviceInfo deviceInfo;
    /**
     * Starts empty so the adapter reports zero rows until refreshFilterList replaces it. Delete
     * and exchange change this list in place and then notify the adapter.
     */
    private List<DBDeviceFilterElement> filterElements = new ArrayList<>();
    private SimpleDateFormat dateFormat;

    private RecyclerView recyclerView;
    private FilterElementAdapter adapter;

    /**
     * initRecyclerView must run before refreshFilterList, because the refresh hides the
     * RecyclerView and calls the adapter. deviceInfo stays null when nothing is stored for this
     * device, and the list then shows the empty state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_filter_change_list);
        setTitle(R.string.ap_device_change_filter_element);
        dateFormat = new SimpleDateFormat(getString(R.string.ap_date_format_yyyyMMdd));
        filterManager = DatabaseService.getInstance(this);
        deviceInfo = filterManager.loadDeviceInfo(getDeviceID());
        initRecyclerView();
        refreshFilterList();
    }

    private void refreshFilterList() {
        // With no device record or no current filter id there is nothing to list, so the else
        // branch shows the empty placeholder instead.
        if (deviceInfo != null && deviceInfo.getFilterId() != null) {
            filterElements = filterManager.queryFilterElements(getDeviceID());
            DBDeviceFilterElement filterElement = filterManager.loadFilterElement(deviceInfo.getFilterId());
            // The list counts as empty when no filters are stored, or when the only stored filter
            // is the current one, which is removed just below.
            if (filterElements.size() == 0 || (filterElements.size() == 1 && filterElements.get(0).getId().equals(filterElement.getId()))) {
                recyclerView.setVisibility(View.GONE);
                showFullScreenEmptyError(ContextCompat.getDrawable(this, R.mipmap.ap_ic_filter_exchane_list_empty), getString(R.string.ap_device_filter_empty), null, null, null);
            }
            // The filter currently in use is not offered for exchange
            if (filterElements.contains(filterElement)) {
                // contains and remove match by equals against the instance just loaded from the
                // database. The adapter is notified only in this case.
                filterElements.remove(filterElement);
                adapter.notifyDataSetChanged();
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            showFullScreenEmptyError(ContextCompat.getDrawable(this, R.mipmap.ap_ic_filter_exchane_list_empty), getString(R.string.ap_device_filter_empty), null, null, null);
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FilterElementAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * The right button starts the Bluetooth exchange. Cancel has no listener attached.
     */
    private void showChangeConfirm(DBDeviceFilterElement element) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageText(getString(R.string.ap_device_filter_change_tip));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.ap_device_filter_change_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFilterChange(element);
            }
        });
        dialog.show();
    }

    /**
     * Deletes the row from the database first and then from the in-memory list, matching by
     * equals. When the list is left empty, the RecyclerView is hidden behind the empty
     * placeholder; in the other case the adapter redraws.
     */
    private void deleteFilterElement(DBDeviceFilterElement element) {
        filterManager.deleteFilterElement(element.getId());
        filterElements.remove(element);
        showSnack(getString(R.string.delete_success));
        if (filterElements.size() == 0 || (filterElements.size() == 1 && filterElements.get(0).getId().equals(element.getId()))) {
            recyclerView.setVisibility(View.GONE);
            showFullScreenEmptyError(ContextCompat.getDrawable(this, R.mipmap.ap_ic_filter_exchane_list_empty), getString(R.string.ap_device_filter_empty), null, null, null);
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The spinner shown here is hidden again in each response and error callback of the steps.
     */
    private void requestFilterChange(DBDeviceFilterElement element) {
        showCircleProgress();
        sendFilterStep(0, element);
    }

    // Step 0 sends the filter type, step 1 the accumulated run times of the new filter
    private void sendFilterStep(final int step, final DBDeviceFilterElement element) {
        // Each handler's isReady returns false once the activity is destroyed. A failure at step 0
        // ends the chain with a failure snack, so the run times are sent only after the device has
        // accepted the type.
        if (step == 0) {
            sendCommand(BleCommand.commandSetFilterType(element.getFilterType()),
                    new BleConnection.BleResponseHandler<byte[]>() {
                        @Override
                        public boolean isReady() {
                            return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                        }


                        @Override
                        public void onResponse(byte[] value) {
                            hideCircleProgress();
                            BleNotifyResult result = new BleNotifyResult(value);
                            // Reply command 0x13 confirms the type. Its data is read as an Integer
                            // and stored on the element before step 1 sends the run times. Any
                            // other reply ends the exchange with the failure message.
                            if (result.getCmd() == 0x13) {
                                int type = (Integer) result.getData();
                                element.setFilterType(type);
                                sendFilterStep(1, element);
                            } else {
                                showSnack(getString(R.string.ap_device_filter_change_fail));
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            hideCircleProgress();
                            showSnack(getString(R.string.ap_device_filter_change_fail));
                        }
                    });
        } else if (step == 1) {
            // The three run time counters are each converted with ByteUtils.fromInt and passed in
            // silent, standard, speed order.
            sendCommand(BleCommand.commandSetOPTime(ByteUtils.fromInt(element.getSilentTime(), true),
                    ByteUtils.fromInt(element.getStandardTime(), true),
                    ByteUtils.fromInt(element.getSpeedTime(), true)),
                    new BleConnection.BleResponseHandler<byte[]>() {
                        @Override
                        public boolean isReady() {
                            return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                        }


                        @Override
                        public void onResponse(byte[] value) {
                            AppLog.logDebug("ble", "  " + ByteUtils.byteToHexString(value));
                            hideCircleProgress();
                            BleNotifyResult result = new BleNotifyResult(value);

                            // Only reply 0x0C commits the exchange. Any other reply hides the
                            // spinner but leaves the list and the database untouched and shows no
                            // message.
                            if (result.getCmd() == 0x0C) {
                                // At this point deviceInfo still holds the old filter id. The old
                                // filter is therefore loaded and put back into the list before the
                                // chosen element is taken out and its id recorded.
                                filterElements.add(filterManager.loadFilterElement(deviceInfo.getFilterId()));
                                filterElements.remove(element);
                                // Uses the same TimeConstants.timeOffset adjustment as the setting
                                // screen when it creates a filter, so update dates stay
                                // comparable.
                                element.setLastUpdateTime(System.currentTimeMillis() - TimeConstants.timeOffset);
                                // Both the element and the device record are saved. setResult then
                                // lets the setting screen reload the new current filter in its
                                // onActivityResult.
                                deviceInfo.setFilterId(element.getId());
                                filterManager.saveFilterElement(element);
                                filterManager.saveDeviceInfo(deviceInfo);
                                adapter.notifyDataSetChanged();
                                showSnack(getString(R.string.ap_device_filter_change_success));
                                setResult(RESULT_OK);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            hideCircleProgress();
                            showSnack(getString(R.string.ap_device_filter_change_fail));
                        }
                    });
        }
    }

    /**
     * Row view for one stored filter. The row itself is not clickable; only the action view opens
     * the menu.
     */
    class FilterElementHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView timeView;
        TextView leftDayView;
        TextView actionView;
        View divideView;

        public FilterElementHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            timeView = (TextView) itemView.findViewById(R.id.time);
            leftDayView = (TextView) itemView.findViewById(R.id.leftday);
            actionView = (TextView) itemView.findViewById(R.id.action);
            divideView = itemView.findViewById(R.id.divide);
            itemView.setClickable(false);
            actionView.setOnClickListener(this);
        }

        public void bind() {
            // Reads the element at the adapter position from the shared list, so the list must be
            // updated before the adapter is notified.
            final DBDeviceFilterElement element = filterElements.get(getAdapterPosition());
            nameView.setText(element.getFilterType() == 0 ? getString(R.string.ap_filter_element_name_pm25) : getString(R.string.ap_filter_element_name_formaldehyde));
            timeView.setText(getString(R.string.ap_device_filter_update_time, dateFormat.format(new Date(element.getLastUpdateTime()))));
            int percent = AirPurifierUtils.calculateUsagePercent(element.getSilentTime(), element.getStandardTime(), element.getSpeedTime());
            // Caps usage at 100 so the remaining value cannot go below zero. For example, 130
            // becomes 100 and the row shows 0.
            percent = percent >= 100 ? 100 : percent;
            leftDayView.setText(getString(R.string.ap_device_filter_use_left_day, 100 - percent));
            // Hides the divider on the last row. With 3 rows, position 2 is at least 2, so its
            // divider is gone.
            divideView.setVisibility(getAdapterPosition() >= filterElements.size() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.action) {
                // The element is captured when the menu opens, so the dialog acts on that object
                // even if row positions shift before a choice is made.
                final DBDeviceFilterElement element = filterElements.get(getAdapterPosition());
                SelectListDialog dialog = new SelectListDialog(DeviceFilterElementListActivity.this);
                dialog.setDialogTitle(getString(R.string.ap_device_filter_change_action));
                List<String> items = new ArrayList<>();
                items.add(getString(R.string.ap_device_filter_action_delete));
                items.add(getString(R.string.ap_device_filter_action_change));
                // Item 0 is delete and item 1 is change. This order must match the position check
                // in onItemSelected.
                dialog.setItems(items);
                dialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        if (position == 0) {
                            deleteFilterElement(element);
                        } else {
                            showChangeConfirm(element);
                        }
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Each inflated row gets a fresh holder. getItemCount re-reads filterElements every time, so a
     * reassigned list is seen at the next notify.
     */
    public class FilterElementAdapter extends RecyclerView.Adapter<FilterElementHolder> {

        @Override
        public void onBindViewHolder(FilterElementHolder holder, int position) {
            holder.bind();
        }

        @Override
        public FilterElementHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterElementHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_filter_change_list, parent, false));
        }

        @Override
        public int getItemCount() {
            return filterElements.size();
        }
    }

}
