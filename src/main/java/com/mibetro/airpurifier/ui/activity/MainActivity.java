package com.mibetro.airpurifier.ui.activity;

import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.ble.BleCommand;
import com.mibetro.airpurifier.ble.BleConstants;
import com.mibetro.airpurifier.cloud.DeleteDeviceRequest;
import com.mibetro.airpurifier.manager.BackgroundMonitor;
import com.mibetro.airpurifier.manager.BluetoothClientHolder;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.AirPurifierAdvertsingData;
import com.mibetro.airpurifier.model.AirPurifierRunTime;
import com.mibetro.airpurifier.model.BleNotifyResult;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.airpurifier.ui.view.AirpurifierProgressView;
import com.mibetro.airpurifier.ui.view.AirpurifierRunView;
import com.mibetro.airpurifier.util.AirPurifierUtils;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.CloudDownloadTask;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.VersionUtils;
import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.beacon.BeaconItem;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.ByteUtils;

import java.io.File;
import java.util.UUID;

public class MainActivity extends BaseDeviceActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Handler message codes. BLE and scan callbacks post these, and handleMessage dispatches them
     * to searching, connecting, the error or retry views, or the final UI refresh.
     */
    private static final int MSG_START_SEARCH = 0;
    private static final int MSG_CONNECT_DEVICE = 1;
    private static final int MSG_CONNECT_ERROR = 2;
    private static final int MSG_SHOW_RETRY = 3;
    private static final int MSG_REFRESH_UI = 4;


    /**
     * Guards scanAndConnect so that only one MSG_CONNECT_DEVICE is posted per scan, whichever of
     * found, stopped or canceled fires first; onSearchStarted resets it.
     */
    private boolean scanFinished;
    /**
     * True only after a handshake has reached MSG_REFRESH_UI; scanAndConnect clears it. onResume
     * restarts advertising scans only when it is set, so no polling scan runs during a connect.
     */
    private boolean pollingEnabled;
    private CloudDownloadTask otaFileLoader;
    /**
     * Last manufacturer-specific (AD type 0xFF) item seen for this device in the current
     * advertising scan; reset to null when each scan starts, so null at scan end means the device
     * was not heard.
     */
    private BeaconItem advertisingItem;
    /**
     * Command code of the query awaiting a notification reply; 0 means nothing is pending and
     * onNotify ignores incoming data, because no case handles 0.
     */
    private byte pendingCommand;
    private DatabaseService deviceDbManager;
    private DBDeviceInfo deviceInfo;
    private DBDeviceFilterElement filterElement;
    private View backgroundView;
    private TextView titleView;
    private TextView subTitleView;
    private View moreButton;
    private View connectingView;
    private View connectErrorView;
    private TextView retryConnectView;
    private TextView lowUsedTimeView;
    private AirpurifierProgressView progressView;
    private AirpurifierRunView runView;

    private UUID serviceUuid;
    private UUID characteristicUuid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.ap_activity_main);
        setStatusBarStyle(false, 0);

        AppLog.logDebug(TAG, getDeviceID());
        // Both UUIDs depend on the plugin name, so different purifier models can use different
        // GATT service and characteristic pairs; onNotify drops notifications that do not match
        // them.
        serviceUuid = BleConstants.getServiceUuid(getPluginName());
        characteristicUuid = BleConstants.getCharacteristicUuid(getPluginName());

        otaFileLoader = new CloudDownloadTask(this, AirPurifierUtils.getOtaDirectory(), 5);

        deviceDbManager = DatabaseService.getInstance(this);
        // When the database has no record for this address, a fresh DBDeviceInfo holding only the
        // device ID is used; it is first written by a later saveDeviceInfo call.
        deviceInfo = deviceDbManager.loadDeviceInfo(getDeviceID());
        if (deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getDeviceID());
        }

        // Drops any connection to this address left open, so the scan-and-connect sequence starts
        // from a disconnected link and the handshake begins again at verify.
        BluetoothClientHolder.getClient().disconnect(getDeviceID());

        initViews();
        showConnecting();

        subTitleView.setText(getString(R.string.ap_device_connecting));
        // The first scan is deferred by 500 ms, after the views are already showing the connecting
        // state.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanAndConnect();
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        // Closing the link here also covers an activity destroyed in the middle of the handshake
        // chain.
        disconnectDevice(); // disconnect
        BackgroundMonitor.getInstance(this).stopListening();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stopping the scan and removing any queued MSG_START_SEARCH pauses advertising polling
        // while the activity is in the background; onResume restarts it.
        BluetoothClientHolder.getClient().stopSearch();
        handler.removeMessages(MSG_START_SEARCH);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Polling resumes only after a completed handshake; during a connect attempt
        // pollingEnabled is false and nothing is started here.
        if (pollingEnabled) {
            handler.sendEmptyMessageDelayed(MSG_START_SEARCH, 500);
        }
    }

    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(createIntent(DeviceFilterElementSettingActivity.class));
        }
    };

    /**
     * Callback for the periodic advertising scan. It collects the manufacturer data of the target
     * device while the scan runs and applies it only when the scan stops.
     */
    private final SearchResponse searchCallback = new SearchResponse() {
        @Override
        public void onDeviceFounded(SearchResult device) {

            if (device == null || TextUtils.isEmpty(device.getAddress()))
                return;

            // Every device other than this one is ignored; the address is compared without regard
            // to case.
            if (!device.getAddress().equalsIgnoreCase(getDeviceID()))
                return;

            if (device.scanRecord != null) {
                // The More button is enabled as soon as this device is heard with a scan record,
                // and disabled again if a whole scan ends without its manufacturer data.
                moreButton.setEnabled(true);

                Beacon beacon = new Beacon(device.scanRecord);
                // Beacon splits the scan record into advertising data items; if several carry type
                // 0xFF, the last one overwrites the earlier ones.
                for (BeaconItem item : beacon.mItems) {
                    if (item.type == 0xff)
                        advertisingItem = item;
                }
            }
        }

        @Override
        public void onSearchStarted() {
            AppLog.logDebug(TAG, "onSearchStarted:");
            advertisingItem = null;
        }

        @Override
        public void onSearchStopped() {
            // The result is applied and a new scan scheduled only while the activity is resumed,
            // so a scan ending in the background does not start another; onResume restarts polling
            // instead.
            if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                if (advertisingItem == null) {
                    moreButton.setEnabled(false);
                } else {
                    AppLog.logDebug(TAG, "len:" + advertisingItem.len + "|data:" + ByteUtils.byteToHexString(advertisingItem.bytes));
                    AirPurifierAdvertsingData parsedData = BleCommand.parseAdvertisingData(advertisingItem.bytes);
                    // An unparsable payload returns before the next scan is scheduled below, so
                    // polling stops until onResume posts MSG_START_SEARCH again.
                    if (parsedData == null) {
                        return;
                    }
                    deviceInfo.setPmStatus(parsedData.getPm_status());
                    deviceInfo.setPm25(parsedData.getPm_25());
                    deviceInfo.setWorkMode(parsedData.getWorkMode());
                    deviceInfo.setSwitchStatus(parsedData.getSwitchStatus());

                    // The filter element is reloaded or created, updated with the advertised
                    // filter type and the three operating times, and saved; its database ID is
                    // then linked into deviceInfo before that is saved too.
                    filterElement = getOrCreateFilterElement();
                    filterElement.setFilterType(parsedData.getFilterType());
                    filterElement.setStandardTime(parsedData.getStandard_op_time());
                    filterElement.setSpeedTime(parsedData.getSpeed_op_time());
                    filterElement.setSilentTime(parsedData.getSilent_op_time());
                    // The aggregate value is derived by calculateRuntime from the silent, standard
                    // and speed times, in that argument order, the same order used in the run-time
                    // reply of onNotify.
                    filterElement.setAirCache(AirPurifierUtils.calculateRuntime(parsedData.getSilent_op_time().intValue(), parsedData.getStandard_op_time().intValue(), parsedData.getSpeed_op_time().intValue()));
                    DBDeviceFilterElement dbDeviceFilterElement = deviceDbManager.saveFilterElement(filterElement);
                    deviceInfo.setFilterId(dbDeviceFilterElement.getId());
                    deviceDbManager.saveDeviceInfo(deviceInfo);

                    refreshDeviceState();
                }
                // Polling continues 2 s after each scan stops, including scans in which the device
                // was not heard.
                handler.sendEmptyMessageDelayed(MSG_START_SEARCH, 2000);
            }
        }

        @Override
        public void onSearchCanceled() {
            AppLog.logDebug(TAG, "onSearchCanceled");
        }
    };

    /**
     * Handles the notification subscription and every reply of the query chain. A failed
     * subscription ends the attempt with the retry view; a successful one starts the chain with
     * verify.
     */
    private final BleNotifyResponse notifyCallback = new BleNotifyResponse() {
        @Override
        public void onResponse(int status) {
            if (status == REQUEST_SUCCESS) {
                verify(getConnectKey());
            } else {
                disconnectDevice();
                handler.sendEmptyMessage(MSG_SHOW_RETRY);
            }
        }

        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {

            // Replies come back as notifications on the same service and characteristic that the
            // commands are written to; anything else is not a reply.
            if (!service.equals(serviceUuid) || !character.equals(characteristicUuid))
                return;

            // The result is read with getCmd, getData and isError; getData is cast below to the
            // type expected for the pending command.
            BleNotifyResult result = new BleNotifyResult(value);

            // Each reply is matched to the command last written, then the next query is sent
            byte lastCommand = pendingCommand;
            pendingCommand = 0;
            switch (lastCommand) {
                // Verification is strict: a false or null result, or an error reply, removes the
                // device through onVerifyFailed. Any other non-matching reply is dropped, and
                // because pendingCommand is already 0, later notifications are ignored too.
                case 3:
                    if (result.getCmd() == 3) {
                        Boolean verifyResult = (Boolean) result.getData();
                        if (verifyResult != null && verifyResult) {
                            requestChannel();
                        } else {
                            onVerifyFailed();
                        }
                    } else if (result.isError()) {
                        onVerifyFailed();
                    }
                    break;

                // The channel value is only logged; any non-null reply moves on to the version
                // query, while a null value or an error reply counts as a failed verification.
                case 4:
                    if (result.getCmd() == 4) {
                        Integer channelResult = (Integer) result.getData();
                        if (channelResult != null) {
                            AppLog.logDebug(TAG, " --- " + channelResult);
                            requestVersion();
                        } else {
                            onVerifyFailed();
                        }
                    } else if (result.isError()) {
                        onVerifyFailed();
                    }
                    break;

                // From the version query on, the chain is tolerant: a value is stored only when
                // the reply matches and is non-null, but the next query is sent in every case.
                case 5:
                    if (result.getCmd() == 5) {
                        String version = (String) result.getData();
                        if (version != null) {
                            AppLog.logDebug(TAG, " --- " + version);
                            deviceInfo.setFWversion(version);
                            deviceDbManager.saveDeviceInfo(deviceInfo);
                            requestPmStatus();
                        } else {
                            requestPmStatus();
                        }
                    } else {
                        requestPmStatus();
                    }
                    break;

                // PM status is stored and saved, then PM2.5 is requested next.
                case 18:
                    if (result.getCmd() == 18) {
                        Integer pm_status = (Integer) result.getData();
                        if (pm_status != null) {
                            AppLog.logDebug(TAG, "pmStatus --- " + pm_status);
                            deviceInfo.setPmStatus(pm_status);
                            deviceDbManager.saveDeviceInfo(deviceInfo);
                            requestPm25();
                        } else {
                            requestPm25();
                        }
                    } else {
                        requestPm25();
                    }
                    break;

                // Filter type is the last query. Every branch posts MSG_REFRESH_UI, which
                // disconnects and switches to advertising polling.
                case 20:
                    if (result.getCmd() == 20) {
                        Integer filterType = (Integer) result.getData();
                        if (filterType != null) {
                            AppLog.logDebug(TAG, "filterType --- " + filterType);
                            filterElement = getOrCreateFilterElement();
                            filterElement.setFilterType(filterType);
                            DBDeviceFilterElement dbDeviceFilterElement = deviceDbManager.saveFilterElement(filterElement);
                            deviceInfo.setFilterId(dbDeviceFilterElement.getId());
                            deviceDbManager.saveDeviceInfo(deviceInfo);
                            handler.sendEmptyMessage(MSG_REFRESH_UI);
                        } else {
                            handler.sendEmptyMessage(MSG_REFRESH_UI);
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_REFRESH_UI);
                    }
                    break;

                // PM2.5 is stored and saved, then the switch status is requested.
                case 15:
                    if (result.getCmd() == 15) {
                        Integer pm25 = (Integer) result.getData();
                        if (pm25 != null) {
                            AppLog.logDebug(TAG, "pm25 --- " + pm25);
                            deviceInfo.setPm25(pm25);
                            deviceDbManager.saveDeviceInfo(deviceInfo);
                            requestSwitchStatus();
                        } else {
                            requestSwitchStatus();
                        }
                    } else {
                        requestSwitchStatus();
                    }
                    break;

                case 14:
                    if (result.getCmd() == 14) {
                        Integer switchStatus = (Integer) result.getData();
                        if (switchStatus != null) {
                            AppLog.logDebug(TAG, "switchStatus --- " + switchStatus);
                            deviceInfo.setSwitchStatus(switchStatus);
                            // A switched-off purifier ends the chain early: work mode, run time
                            // and filter type are not queried. The switch status and the current
                            // filter element are saved and the UI refreshed.
                            if (switchStatus != 0) {
                                // When the purifier is on, the new switch status stays in memory
                                // here and reaches the database with the next saveDeviceInfo call
                                // in the chain.
                                requestWorkMode();
                            } else {
                                filterElement = getOrCreateFilterElement();
                                deviceDbManager.saveDeviceInfo(deviceInfo);
                                deviceDbManager.saveFilterElement(filterElement);
                                handler.sendEmptyMessage(MSG_REFRESH_UI);
                            }
                        } else {
                            requestWorkMode();
                        }
                    } else {
                        requestWorkMode();
                    }
                    break;

                // Work mode is stored and saved, then the operating times are requested.
                case 13:
                    if (result.getCmd() == 13) {
                        Integer workMode = (Integer) result.getData();
                        if (workMode != null) {
                            AppLog.logDebug(TAG, "mode --- " + workMode);
                            deviceInfo.setWorkMode(workMode);
                            deviceDbManager.saveDeviceInfo(deviceInfo);
                            requestOpTime();
                        } else {
                            requestOpTime();
                        }
                    } else {
                        requestOpTime();
                    }
                    break;

                // The run-time reply carries the silent, standard and speed times; they and the
                // value derived from them by calculateRuntime are saved on the filter element
                // before the filter type is queried.
                case 16:
                    if (result.getCmd() == 16 && result.getData() != null) {
                        AirPurifierRunTime runTime = (AirPurifierRunTime) result.getData();
                        filterElement = getOrCreateFilterElement();
                        filterElement.setSilentTime(runTime.getSilent_op_time());
                        filterElement.setStandardTime(runTime.getStandard_op_time());
                        filterElement.setSpeedTime(runTime.getSpeed_op_time());
                        filterElement.setAirCache(AirPurifierUtils.calculateRuntime(runTime.getSilent_op_time().intValue(), runTime.getStandard_op_time().intValue(), runTime.getSpeed_op_time().intValue()));
                        deviceDbManager.saveFilterElement(filterElement);
                        requestFilterType();
                    } else {
                        requestFilterType();
                    }
                    break;

            }
        }
    };

    /**
     * Any running scan is stopped before connecting. The options allow 5 s to connect and 5 s for
     * service discovery with one retry. On success only the notification subscription is made; its
     * response in notifyCallback starts verification, and a failed connect posts
     * MSG_CONNECT_ERROR.
     */
    private void connectDevice() {
        BluetoothClientHolder.getClient().stopSearch();
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectTimeout(5000)
                .setServiceDiscoverRetry(1)
                .setServiceDiscoverTimeout(5000)
                .build();
        BluetoothClientHolder.getClient().connect(getDeviceID(), options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                if (code == REQUEST_SUCCESS) {
                    AppLog.logDebug("yk", " connect success");

                    BluetoothClientHolder.getClient().notify(getDeviceID(), serviceUuid, characteristicUuid, notifyCallback);
                } else {
                    handler.sendEmptyMessage(MSG_CONNECT_ERROR);
                }
            }
        });
    }

    private void disconnectDevice() {
        AppLog.logDebug(TAG, "disconnect");
        BluetoothClientHolder.getClient().disconnect(getDeviceID());
    }

    /**
     * Like every query below, this sets pendingCommand before the write so that onNotify can match
     * the reply. A failed write clears it, so no reply is matched and no further query is sent by
     * the chain.
     */
    private void requestVersion() {
        pendingCommand = 5;
        BluetoothClientHolder.getClient().write(getDeviceID(), serviceUuid, characteristicUuid, BleCommand.commandGetVersion(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != REQUEST_SUCCESS) {
                    pendingCommand = 0;
                }
            }
        });
    }

    /**
     * Binds the views and click handlers. The title is set only for the two plugin names checked
     * here; any other name keeps the layout's default title.
     */
    private void initViews() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);

        backgroundView = findViewById(R.id.ap_quality_bg);

        titleView = findViewById(R.id.title_bar_title);
        subTitleView = findViewById(R.id.title_bar_sub_title);

        moreButton = findViewById(R.id.title_bar_more);
        moreButton.setOnClickListener(this);

        connectingView = findViewById(R.id.ap_connecting);
        connectErrorView = findViewById(R.id.ap_connect_err);
        retryConnectView = findViewById(R.id.ap_retry_connect);
        retryConnectView.setOnClickListener(retryClickListener);
        if ("MaiAirPurifier".equals(getPluginName())) {
            titleView.setText(R.string.ap_mai_plugin_name);
        } else if ("Mai2AirPurifier".equals(getPluginName())) {
            titleView.setText(R.string.ap_mai2_plugin_name);
        }
        lowUsedTimeView = findViewById(R.id.ap_device_used_time_low);

        progressView = findViewById(R.id.ap_progress_container);
        // Tapping the filter progress view opens the filter element settings through
        // filterClickListener.
        progressView.setOnProgressClickListener(filterClickListener);
        runView = findViewById(R.id.ap_run_container);
    }

    /**
     * Starts a connection attempt: polling is switched off so onResume will not start advertising
     * scans, and More stays disabled until an advertising scan hears the device again.
     */
    private void scanAndConnect() {
        pollingEnabled = false;

        moreButton.setEnabled(false);
        BluetoothClientHolder.getClient().stopSearch();
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 1).build();
        // The scan is not filtered by address. The first result of any device, or the end of the
        // scan if nothing is found, triggers a connect to getDeviceID(). scanFinished makes sure
        // MSG_CONNECT_DEVICE is sent only once per scan.
        BluetoothClientHolder.getClient().search(request, new SearchResponse() {

            @Override
            public void onDeviceFounded(SearchResult device) {
                if (scanFinished)
                    return;
                AppLog.logDebug(TAG, "scan onDeviceFounded ");
                handler.sendEmptyMessage(MSG_CONNECT_DEVICE);
                scanFinished = true;
            }

            @Override
            public void onSearchStarted() {
                scanFinished = false;
            }

            @Override
            public void onSearchStopped() {
                if (scanFinished)
                    return;

                AppLog.logDebug(TAG, "scan onSearchStopped " + scanFinished);
                handler.sendEmptyMessage(MSG_CONNECT_DEVICE);
                scanFinished = true;
            }

            @Override
            public void onSearchCanceled() {
                if (scanFinished)
                    return;

                handler.sendEmptyMessage(MSG_CONNECT_DEVICE);
                scanFinished = true;
            }
        });
    }

    /**
     * One 3-second BLE scan using searchCallback; its onSearchStopped schedules the next scan,
     * which keeps polling running.
     */
    private void searchAdvertising() {
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 1).build();
        BluetoothClientHolder.getClient().search(request, searchCallback);
    }

    /**
     * Error state: the connecting view is hidden and the error view and retry button are shown.
     */
    private void showConnectError() {
        connectingView.setVisibility(View.GONE);
        connectErrorView.setVisibility(View.VISIBLE);
        retryConnectView.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of showConnectError: only the connecting view is visible.
     */
    private void showConnecting() {
        connectingView.setVisibility(View.VISIBLE);
        connectErrorView.setVisibility(View.GONE);
        retryConnectView.setVisibility(View.GONE);
    }

    /**
     * Draws the screen from deviceInfo and a freshly loaded filter element. It is called after
     * each applied advertising scan and by MSG_REFRESH_UI; it reads state and does not save it.
     */
    private void refreshDeviceState() {
        progressView.setVisibility(View.VISIBLE);
        runView.setVisibility(View.VISIBLE);
        filterElement = getOrCreateFilterElement();
        Integer nowPmStatus;
        // A null or 0 PM status is treated as still measuring: the subtitle says checking, the
        // excellent background is used, and nowPmStatus stays null so the progress view shows
        // checking rather than quality.
        if (deviceInfo.getPmStatus() == null || deviceInfo.getPmStatus() == 0) {
            subTitleView.setText(getString(R.string.ap_device_pm25_checking));
            backgroundView.setBackgroundResource(R.drawable.ap_bg_main_excellent);
            nowPmStatus = null;
        } else {
            nowPmStatus = deviceInfo.getPmStatus();
            // Status 1, 2 and 3 select the excellent, good and bad backgrounds; any other value
            // keeps the current background.
            if (nowPmStatus == 1) {
                backgroundView.setBackgroundResource(R.drawable.ap_bg_main_excellent);
            } else if (nowPmStatus == 2) {
                backgroundView.setBackgroundResource(R.drawable.ap_bg_main_good);
            } else if (nowPmStatus == 3) {
                backgroundView.setBackgroundResource(R.drawable.ap_bg_main_bad);
            }
            // Once PM status is known, the subtitle names the filter: type 0 shows the PM2.5
            // filter name, any other type shows the formaldehyde filter name.
            subTitleView.setText((filterElement.getFilterType() == 0) ? getString(R.string.ap_filter_element_name_pm25) : getString(R.string.ap_filter_element_name_formaldehyde));
        }

        if (deviceInfo.getSwitchStatus() != null) {
            // If any of the three times is null, nothing inside is updated, so the progress, run
            // and warning views keep their previous state.
            if (filterElement.getSilentTime() != null && filterElement.getStandardTime() != null && filterElement.getSpeedTime() != null) {
                // Total run time is twice the sum of the three times, for example silent 10, speed
                // 20 and standard 30 give (10 + 20 + 30) * 2 = 120.
                int totalRunTime = (filterElement.getSilentTime() + filterElement.getSpeedTime() + filterElement.getStandardTime()) * 2;
                double savedTime = filterElement.getAirCache();
                if (deviceInfo.getSwitchStatus() == 0) {
                    lowUsedTimeView.setVisibility(View.GONE);
                    subTitleView.setText(getString(R.string.ap_device_switch_standby));
                    progressView.showStandby();
                    runView.updateRunTime(totalRunTime, savedTime, false);
                } else {
                    // Any non-zero switch status is normalised to 1 in memory; this method does
                    // not save it.
                    deviceInfo.setSwitchStatus(1);
                    deviceInfo.setWorkMode(deviceInfo.getWorkMode());
                    int finishedProgress = AirPurifierUtils.calculateUsagePercent(filterElement.getSilentTime(), filterElement.getStandardTime(), filterElement.getSpeedTime());
                    // Usage is capped at 100, so the remaining value passed to the progress view
                    // is between 0 and 100 when the percentage is non-negative; for example, 120
                    // is capped to 100 and shows 0 remaining.
                    finishedProgress = (finishedProgress >= 100) ? 100 : finishedProgress;
                    if (nowPmStatus != null) {
                        progressView.showQuality(filterElement.getFilterType(), nowPmStatus, 100 - finishedProgress);
                    } else {
                        progressView.showChecking(100 - finishedProgress);
                    }
                    runView.updateRunTime(totalRunTime, savedTime, true);
                    // The low-remaining-time warning appears once usage reaches 95, for example 97
                    // percent used leaves 3 and shows it, while 94 leaves 6 and hides it.
                    lowUsedTimeView.setVisibility((finishedProgress < 95) ? View.GONE : View.VISIBLE);
                }
            }
        } else {
            // Before any switch status is known, the progress view shows checking at full value
            // and the run view is hidden.
            lowUsedTimeView.setVisibility(View.GONE);
            progressView.showChecking(100);
            runView.hide();
        }
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Retry restarts the whole sequence: a new scan, a connect and the handshake from
            // verify.
            showConnecting();
            scanAndConnect();
        }
    };

    /**
     * Called when verification fails. If getDevice returns a device, its local record is deleted
     * first; a null device leaves the screen open and unchanged.
     */
    private void onVerifyFailed() {
        DBDevice device = getDevice();
        if (device != null) {
            deviceDbManager.deleteDevice(device.getDeviceId());
            // Only a Boolean true local-data flag skips the cloud request; null or false goes
            // through DeleteDeviceRequest.
            if (device.getLocalData() != null && device.getLocalData()) {
                showSnack(getString(R.string.ap_load_device_data_auth_error));
                AirPurifierUtils.postAutoRefresh(this);
                finish();
            } else {
                // The same message, auto-refresh and finish run whether the cloud delete succeeds
                // or fails, so the screen always closes once this request completes.
                new DeleteDeviceRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        showSnack(getString(R.string.ap_load_device_data_auth_error));
                        AirPurifierUtils.postAutoRefresh(MainActivity.this);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        showSnack(getString(R.string.ap_load_device_data_auth_error));
                        AirPurifierUtils.postAutoRefresh(MainActivity.this);
                        finish();
                    }
                }).deleteDevice(device);
            }
        }
    }


    /**
     * The back button in the title bar behaves like the system back; More opens the device
     * settings.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_bar_return) {
            onBackPressed();
        } else if (view.getId() == R.id.title_bar_more) {
            startActivity(createIntent(DeviceSettingActivity.class));
        }
    }

    /**
     * First step of the handshake: writes the verify command built from the device address and the
     * pair code. A failed write, unlike the later queries, disconnects and shows the retry view.
     */
    private void verify(String pairCode) {
        pendingCommand = 3;
        BluetoothClientHolder.getClient().write(getDeviceID(), serviceUuid, characteristicUuid, BleCommand.commandVerify(getDeviceID(), pairCode), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != REQUEST_SUCCESS) {
                    pendingCommand = 0;
                    disconnectDevice();
                    handler.sendEmptyMessage(MSG_SHOW_RETRY);
                }
            }
        });
    }

    /**
     * Shows the update dialog only when a firmware version is stored, an OTA record exists,
     * VersionUtils.isNewerVersion accepts the stored firmware version and the record's version in
     * that order, and the OTA file is already present on disk.
     */
    public void checkOtaUpdate() {
        String currVersion = deviceInfo.getFWversion();
        if (!TextUtils.isEmpty(currVersion)) {
            DBDeviceOtaInfo otaInfo = deviceDbManager.loadOtaInfo(getDeviceID());
            if (otaInfo != null && VersionUtils.isNewerVersion(deviceInfo.getFWversion(), otaInfo.getVersion())) {
                File otaFile = otaFileLoader.getDownloadFile(otaInfo.getFileUrl());
                if (otaFile != null && otaFile.exists()) {
                    MessageDialog messageDialog = new MessageDialog(this);
                    messageDialog.setMessageText(getString(R.string.ap_device_ota_have_new_ota));
                    messageDialog.setLeftButton(getString(R.string.cancel), null);

                    messageDialog.setRightButton(getString(R.string.ap_device_ota_goto_push), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    messageDialog.show();
                }
            }

        }
    }

    /**
     * Second step of the handshake, sent only after a successful verify; its reply leads to the
     * version query.
     */
    public void requestChannel() {
        pendingCommand = 4;
        BluetoothClientHolder.getClient().write(getDeviceID(), serviceUuid, characteristicUuid, BleCommand.commandGetChannel(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != REQUEST_SUCCESS) {
                    pendingCommand = 0;
                }
            }
        });
    }

    /**
     * Returns the filter element linked to deviceInfo, loading it from the database on every call,
     * so callers must save it through saveFilterElement after changing it. When no ID is linked
     * yet, a type 0 element with zero times is created, saved and its ID set on deviceInfo in
     * memory; callers save deviceInfo where they need the link stored.
     */
    public DBDeviceFilterElement getOrCreateFilterElement() {
        if (deviceInfo.getFilterId() == null) {

            filterElement = new DBDeviceFilterElement();
            filterElement.setFilterType(0);
            filterElement.setDeviceId(deviceInfo.getDeviceId());
            // Stored times are offset by TimeConstants.timeOffset from the wall clock.
            long timestamp = System.currentTimeMillis() - TimeConstants.timeOffset;
            filterElement.setLastUpdateTime(timestamp);
            filterElement.setStandardTime(0);
            filterElement.setSpeedTime(0);
            filterElement.setSilentTime(0);
            filterElement.setAirCache(0.0);

            DBDeviceFilterElement dbFilterElement = deviceDbManager.saveFilterElement(filterElement);
            deviceInfo.setFilterId(dbFilterElement.getId());
            return dbFilterElement;
        } else {
            return deviceDbManager.loadFilterElement(deviceInfo.getFilterId());
        }

    }

    public void requestAirCache() {
        pendingCommand = 17;
        BluetoothClientHolder.getClient().write(getDeviceID(), serviceUuid, characteristicUuid, BleCommand.commandGetAirCache(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != REQUEST_SUCCESS) {
                    pendingCommand = 0;
                }
            }
        });
    }

    /**
     * Last query of the chain; its reply triggers MSG_REFRESH_UI in every case.
     */
    public void requestFilterType() {
        pendingCommand = 20;
        BluetoothClientHolder.getClient().write(getDeviceID(), serviceUuid, characteristicUuid, BleCommand.commandGetFilterType(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != REQUEST_SUCCESS) {
                    pendingCommand = 0;
                }
            }
        });
    }

    /**
     * Sent after the work mode reply; its reply leads to the filter type query.
     */
    public void requestOpTime() {
        pendingCommand = 16;
        BluetoothClientHolder.getClient().write(getDeviceID(), serviceUuid, characteristicUuid, BleCommand.commandGetOPTime(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != REQUEST_SUCCESS) {
                    pendingCommand = 0;
                }
            }
        });
    }

    /**
     * Sent after the PM status reply; its reply leads to the switch status query.
     */
    public void requestPm25() {
        pendingCommand = 15;
        BluetoothClientHolder.getClient().write(getDeviceID(), serviceUuid, characteristicUuid, BleCommand.commandGetPM25(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != REQUEST_SUCCESS) {
                    pendingCommand = 0;
                }
            }
        });
    }

    /**
     * Sent after the version reply; its reply leads to the PM2.5 query.
     */
    public void requestPmStatus() {
        pendingCommand = 18;
        BluetoothClientHolder.getClient().write(getDeviceID(), serviceUuid, characteristicUuid, BleCommand.commandGetPmStatus(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != REQUEST_SUCCESS) {
                    pendingCommand = 0;
                }
            }
        });
    }

    /**
     * Its reply decides the chain's length: a switch status of 0 ends it, and any other value or a
     * missing one continues with work mode.
     */
    public void requestSwitchStatus() {
        pendingCommand = 14;
        BluetoothClientHolder.getClient().write(getDeviceID(), serviceUuid, characteristicUuid, BleCommand.commandGetSwitchStatus(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != REQUEST_SUCCESS) {
                    pendingCommand = 0;
                }
            }
        });
    }

    /**
     * Sent only when the purifier is not reported as off; its reply leads to the operating time
     * query.
     */
    public void requestWorkMode() {
        pendingCommand = 13;
        BluetoothClientHolder.getClient().write(getDeviceID(), serviceUuid, characteristicUuid, BleCommand.commandGetWorkMode(), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != REQUEST_SUCCESS) {
                    pendingCommand = 0;
                }
            }
        });
    }

    /**
     * Dispatches the message codes posted by the scan, connect and notification callbacks.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case MSG_START_SEARCH:
                searchAdvertising();
                break;

            case MSG_CONNECT_DEVICE:
                connectDevice();
                break;

            case MSG_CONNECT_ERROR:
                // A failed connect also replaces the subtitle with the connection error text;
                // MSG_SHOW_RETRY keeps the current subtitle.
                subTitleView.setText(getString(R.string.ap_device_connect_err));
                showConnectError();
                break;

            case MSG_SHOW_RETRY:
                showConnectError();
                break;

            case MSG_REFRESH_UI:
                // From here on the device is not kept connected: readings are refreshed from
                // advertising scans, and onResume may restart those scans because pollingEnabled
                // is now true.
                pollingEnabled = true;
                disconnectDevice(); // disconnect, keep polling
                connectingView.setVisibility(View.GONE);
                retryConnectView.setVisibility(View.GONE);
                connectErrorView.setVisibility(View.GONE);
                refreshDeviceState();
                // The first advertising scan starts 300 ms after the refresh, and only while the
                // activity is in the foreground.
                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    handler.sendEmptyMessageDelayed(MSG_START_SEARCH, 300);
                }
                break;
        }
    }
}
