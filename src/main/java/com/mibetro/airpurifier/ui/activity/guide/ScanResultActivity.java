/*
 * Lists the Bluetooth scan results handed to this screen and turns a tap on one into either
 * opening an already saved device or a new BLE connection attempt. The list arrives as a
 * parcelable extra, or from the saved state after recreation, and the adapter and view holders
 * both read the shared scanResults field. A tap first looks for a saved device of this plugin type
 * with the same address. If none matches, showConnectingDialog opens a cancelable loading dialog
 * and connectDevice starts shortly after. The connect callback closes that dialog through
 * hideCircleProgress and then opens BindActivity or shows a failure snack.
 */
package com.mibetro.airpurifier.ui.activity.guide;

import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;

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

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.BluetoothClientHolder;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.util.AirPurifierUtils;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ScanResultActivity extends GuideBaseActivity {

    private static final String TAG = ScanActivity.class.getSimpleName();

    /**
     * Key for the list of SearchResult parcelables, used both for the starting Intent extra and
     * for the saved instance state bundle.
     */
    public static final String EXTRA_SCAN_RESULT_LIST = "scanResultList";
    private RecyclerView recyclerView;
    private ResultAdapter adapter;
    /**
     * Scan results shown in the list; null when neither the bundle nor the Intent carries the
     * list, which getItemCount treats as an empty list.
     */
    private ArrayList<SearchResult> scanResults;

    private DatabaseService deviceManager;

    private View refreshView;

    private void initViews() {
        refreshView = findViewById(R.id.refresh);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ResultAdapter();
        recyclerView.setAdapter(adapter);

        // The refresh control only finishes this activity, returning to whichever screen is below
        // it in the stack.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Dialog shown while a connection is pending; showConnectingDialog creates it and
     * hideCircleProgress dismisses and clears it, so at most one is referenced at a time.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void hideCircleProgress() {
        super.hideCircleProgress();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_guide_scan_result);
        setTitle(R.string.ap_add_device);
        deviceManager = DatabaseService.getInstance(this);
        // A restored bundle takes priority over the Intent so the list survives recreation;
        // onSaveInstanceState writes it back under the same key.
        if (savedInstanceState != null) {
            scanResults = savedInstanceState.getParcelableArrayList(EXTRA_SCAN_RESULT_LIST);
        } else {
            scanResults = getIntent().getParcelableArrayListExtra(EXTRA_SCAN_RESULT_LIST);
        }
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (scanResults != null) {
            outState.putParcelableArrayList(EXTRA_SCAN_RESULT_LIST, scanResults);
        }
    }

    private void connectDevice(SearchResult searchResult) {
        // Allows 5000 ms to connect, 5000 ms for service discovery and one discovery retry before
        // the callback reports failure.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectTimeout(5 * 1000)
                .setServiceDiscoverRetry(1)
                .setServiceDiscoverTimeout(5 * 1000)
                .build();

        BluetoothClientHolder.getClient().connect(searchResult.getAddress(), options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                // Both outcomes dismiss the loading dialog first; only success moves on, passing
                // the SearchResult to BindActivity under the "device" extra.
                if (code == REQUEST_SUCCESS) {
                    hideCircleProgress();
                    Intent intent = newIntent(BindActivity.class);
                    intent.putExtra("device", searchResult);
                    startActivity(intent);
                } else {
                    hideCircleProgress();
                    showSnack(getString(R.string.ap_guide_connect_fail));
                }
            }
        });
    }

    public void showConnectingDialog(SearchResult searchResult) {
        // Dismissing any earlier dialog before creating a new one keeps loadingDialog pointing at
        // the only dialog on screen.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(ScanResultActivity.this);
        // Cancelling the dialog disconnects this address, whether the link is still pending or
        // already open, and finishes the activity rather than leaving the user on the list.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BluetoothClientHolder.getClient().disconnect(searchResult.getAddress());
                finish();
            }
        });
        loadingDialog.show();
    }

    public class ResultAdapter extends RecyclerView.Adapter<ResultViewHolder> {

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_guide_scan_result, parent, false);
            return new ResultViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ResultViewHolder baseViewHolder, int position) {
            baseViewHolder.bind();
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows, so the holders' scanResults.get calls are never
            // reached in that case.
            return scanResults == null ? 0 : scanResults.size();
        }
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView addressView;
        private View divideView;

        public ResultViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            addressView = itemView.findViewById(R.id.address);
            divideView = itemView.findViewById(R.id.divide);
            itemView.setOnClickListener(this);
            // The address view is hidden from the start, although bind still fills in its text.
            addressView.setVisibility(View.GONE);
        }

        public void bind() {
            int position = getAdapterPosition();
            final SearchResult searchResult = scanResults.get(position);

            // The title is reset to empty for nameless devices because holders are reused and
            // would otherwise keep a previous row's name.
            if (!TextUtils.isEmpty(searchResult.getName())) {
                titleView.setText(searchResult.getName());
            } else {
                titleView.setText("");
            }
            if (!TextUtils.isEmpty(searchResult.getAddress())) {
                addressView.setText(searchResult.getAddress());
            }

            // Only the first row hides its divider, so dividers appear between items but not above
            // the first one.
            if (position == 0) {
                divideView.setVisibility(View.GONE);
            } else {
                divideView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) { // 连接设备
            final SearchResult searchResult = scanResults.get(getAdapterPosition());
            // Saved devices of this guide's plugin type are checked first. An id matching the
            // address case-insensitively (aa:bb… against AA:BB…) opens that device's main screen
            // and closes StepOneActivity, ScanActivity and this activity instead of binding again.
            List<DBDevice> localDevices = deviceManager.queryDevicesByType(getPlugin());
            if (localDevices != null && localDevices.size() > 0) {
                for (DBDevice localDevice : localDevices) {
                    if (localDevice.getDeviceId().equalsIgnoreCase(searchResult.getAddress())) {
                        AirPurifierUtils.openMainActivity(ScanResultActivity.this, localDevice.getDeviceId());
                        BaseProjectActivity.finishActivities(ScanResultActivity.this, true,
                                StepOneActivity.class.getName(),
                                ScanActivity.class.getName());
                        ScanResultActivity.this.finish();
                        return;
                    }
                }
            }
            // Unknown devices get the cancelable dialog first, and the connection starts 300 ms
            // later on the activity's handler.
            showConnectingDialog(searchResult);
            ScanResultActivity.this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectDevice(searchResult);
                }
            }, 300L);
        }
    }
}
