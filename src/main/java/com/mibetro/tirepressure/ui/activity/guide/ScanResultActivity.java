/*
 * Lists the BLE scan results handed over by ScanActivity and connects to the one the user taps.
 * The list comes from the intent, or from saved state after recreation, and scanResults holds it
 * for the adapter and view holders. A tap maps the device name to a plugin name, kept in
 * deviceName. A device already in the database opens its device screen directly. Otherwise a
 * cancellable loading dialog appears, and 300 ms later a connection starts that opens BindActivity
 * on success or shows a snack on failure. The refresh view finishes this screen and returns to the
 * scan screen, which scans again on resume.
 */
package com.mibetro.tirepressure.ui.activity.guide;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BluetoothClientProvider;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.plugin.TirePressureUtils;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ScanResultActivity extends GuideBaseActivity {

    private static final String TAG = ScanActivity.class.getSimpleName();

    public static final String EXTRA_SCAN_RESULT_LIST = "scanResultList";

    /**
     * May be null when neither source carried the list; getItemCount then reports zero rows.
     */
    private ArrayList<SearchResult> scanResults;

    private RecyclerView recyclerView;
    private ScanResultAdapter adapter;
    private View refreshView;
    private DatabaseService deviceManager;
    /**
     * Plugin name of the tapped device; the row click handler sets it before connectDevice runs,
     * and the success callback reads it to build the bind intent.
     */
    private String deviceName;

    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tp_activity_guide_scan_result);

        setTitle(R.string.tp_add_device);

        deviceManager = DatabaseService.getInstance(this);

        // Saved state takes priority over the intent, so a recreated activity shows the list it
        // already had.
        if (savedInstanceState != null) {
            scanResults = savedInstanceState.getParcelableArrayList(EXTRA_SCAN_RESULT_LIST);
        } else {
            scanResults = getIntent().getParcelableArrayListExtra(EXTRA_SCAN_RESULT_LIST);
        }
        initViews();
    }

    @Override
    public void hideCircleProgress() {
        super.hideCircleProgress();
        // Also closes the connecting dialog and drops its reference, so a second call does nothing
        // further.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (scanResults != null) {
            outState.putParcelableArrayList(EXTRA_SCAN_RESULT_LIST, scanResults);
        }
    }

    private void initViews() {
        refreshView = findViewById(R.id.refresh);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ScanResultAdapter();
        recyclerView.setAdapter(adapter);

        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void connectDevice(final SearchResult device) {
        // The connection attempt gives up after 5 s, and service discovery gets 5 s with one
        // retry.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectTimeout(5 * 1000)
                .setServiceDiscoverRetry(1)
                .setServiceDiscoverTimeout(5 * 1000)
                .build();

        BluetoothClientProvider.getClient().connect(device.getAddress(), options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                // Code 0 counts as success; both branches close the dialog before going on.
                if (code == 0) {
                    hideCircleProgress();
                    // Connected: go on to bind the device
                    Intent intent = createIntentWithPlugin(BindActivity.class, deviceName);
                    intent.putExtra("device", device);
                    startActivity(intent);
                } else {
                    hideCircleProgress();
                    showSnack(getString(R.string.tp_guide_connect_fail));
                }
            }
        });
    }

    public void showConnectingDialog(final SearchResult device) {

        // Any earlier dialog is dismissed first, so only one connecting dialog is shown at a time.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(this);
        // Cancelling the dialog disconnects from the device's address and closes the result
        // screen.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                BluetoothClientProvider.getClient().disconnect(device.getAddress());
                finish();
            }
        });
        loadingDialog.show();
    }

    public class ScanResultAdapter extends RecyclerView.Adapter<ScanResultViewHolder> {

        @Override
        public ScanResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ScanResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_item_guide_scan_result, parent, false));
        }

        @Override
        public void onBindViewHolder(ScanResultViewHolder holder, int position) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return scanResults == null ? 0 : scanResults.size();
        }
    }

    public class ScanResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView addressView;
        private View dividerView;

        public ScanResultViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.title);
            this.addressView = (TextView) itemView.findViewById(R.id.address);
            this.dividerView = itemView.findViewById(R.id.divide);
            itemView.setOnClickListener(this);
            // The address view stays hidden, so each row shows only the device name.
            addressView.setVisibility(View.GONE);
        }

        public void bind() {
            int position = getAdapterPosition();
            final SearchResult device = scanResults.get(position);
            if (!TextUtils.isEmpty(device.getName())) {
                titleView.setText(device.getName());
            }
            if (!TextUtils.isEmpty(device.getAddress())) {
                addressView.setText(device.getAddress());
            }
            // The first row has no divider; every later row shows one.
            if (position == 0) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {

            final SearchResult device = scanResults.get(getAdapterPosition());
            // 判断注册过的设备
            deviceName = TirePressureUtils.getPluginNameByDeviceName(device.getName());
            // A name that maps to no plugin makes the tap do nothing.
            if (TextUtils.isEmpty(deviceName)) {
                return;
            }
            List<DBDevice> devices = deviceManager.queryDevices(deviceName);
            if (devices != null && devices.size() > 0) {
                for (DBDevice d : devices) {
                    // Stored device ids are compared with the scanned address ignoring case, so
                    // aa:bb matches AA:BB.
                    if (d.getDeviceId().equalsIgnoreCase(device.getAddress())) {
                        TirePressureUtils.openDeviceActivity(ScanResultActivity.this, d.getDeviceId());
                        // Passes the class names of the guide's first-step and scan screens to
                        // finishActivities, then finishes this screen as well.
                        BaseProjectActivity.finishActivities(ScanResultActivity.this, true, StepOneActivity.class.getName(), ScanActivity.class.getName());
                        ScanResultActivity.this.finish();
                        return;
                    }
                }
            }
            showConnectingDialog(device);
            // The connection starts 300 ms after the dialog appears, on the handler from the base
            // class; the final device reference makes the delayed task use the tapped row's
            // result.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectDevice(device);
                }
            }, 300);
        }
    }
}
