/*
 * Shows live tire readings for one Bluetooth LE device and copies its stored history to the
 * server. A refresh scans briefly, connects, enables command notifications and authenticates. A
 * chain of single-answer commands then stores the firmware version, criterion pressures and
 * temperatures and four sensor IDs in deviceInfo, writes the time, and reads 1024-byte history
 * pages from the data characteristic. Pages go to the local database, are uploaded five at a time
 * and deleted once sent. pendingCommand tells the command listener which answer to expect, and
 * each handled end of a sync restarts, while resumed, a repeating advertising scan that redraws
 * the car view.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.CloudDownloadTask;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.VersionUtils;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.ActivityBackgroundMonitor;
import com.mibetro.tirepressure.manager.BluetoothClientProvider;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.model.CriterionData;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceHistory;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;
import com.mibetro.tirepressure.model.SensorID;
import com.mibetro.tirepressure.model.TireAdvertsingData;
import com.mibetro.tirepressure.model.TirePressureSensor;
import com.mibetro.tirepressure.api.DeleteDeviceRequest;
import com.mibetro.tirepressure.api.UploadTrackBatchRequest;
import com.mibetro.tirepressure.plugin.TirePressureUtils;
import com.mibetro.tirepressure.protocol.TirePressureCommands;
import com.mibetro.tirepressure.protocol.TirePressureConstants;
import com.mibetro.tirepressure.ui.view.TirepressureDataView;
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
import java.util.List;
import java.util.UUID;

/**
 * getDeviceID, getConnectKey, getDevice, handler, createIntent and showSnack come from the
 * superclass, and messages posted to handler arrive in handleMessage below.
 */
public class MainActivity extends BaseDeviceActivity implements View.OnClickListener{
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Bytes per history page: handlePageData runs once pageOffset reaches this, so the page header
     * plus its records fill exactly this many bytes.
     */
    public static final int PAGE_SIZE = 1024;
    /**
     * Page indices wrap modulo this count, so the page after 59 is requested as 0.
     */
    public static final int PAGE_COUNT = 60;

    /**
     * Handler message codes; the scans and the data characteristic callbacks post these, so page
     * buffering, timeouts and the end of a sync all go through handleMessage.
     */
    private static final int MSG_SEARCH = 0;
    private static final int MSG_NOTIFY_OPEN = 1;
    private static final int MSG_DATA_RECEIVED = 2;
    private static final int MSG_WRITE_RESULT = 3;
    private static final int MSG_DISCONNECT = 4;
    private static final int MSG_PAGE_TIMEOUT = 5;
    private static final int MSG_SYNC_COMPLETE = 6;
    private static final int MSG_SCAN_FINISHED = 7;

    /**
     * Title-bar settings button; enabled only while the latest passive scan heard this device, and
     * its clicks are further gated by canSync.
     */
    private View moreButton;

    private SmartRefreshLayout refreshLayout;

    /**
     * carImage switches between the normal and warning images in updateCarView, while the four
     * data views and their wheel and battery icons are filled per sensor by updateSensorViews.
     */
    private ImageView carImage;
    private TirepressureDataView leftFrontView;
    private TirepressureDataView rightFrontView;
    private TirepressureDataView leftRearView;
    private TirepressureDataView rightRearView;

    private ImageView leftFrontWheel;
    private ImageView rightFrontWheel;
    private ImageView leftRearWheel;
    private ImageView rightRearWheel;

    private ImageView leftFrontBattery;
    private ImageView rightFrontBattery;
    private ImageView leftRearBattery;
    private ImageView rightRearBattery;

    /**
     * Last manufacturer-specific advertising item seen for this device in the current passive
     * scan; cleared when each scan starts, so null at scan stop means the device was not heard.
     */
    private BeaconItem beaconItem;

    /**
     * Holds deviceInfo, history rows, device records and OTA info; each value from the command
     * chain is saved right after it is set, so a chain cut off midway keeps what it already read.
     */
    private DatabaseService deviceDatabase;

    /**
     * Used only to find an already downloaded firmware file in checkOtaUpdate.
     */
    private CloudDownloadTask fileDownloader;

    /**
     * Commands and their answers use commandCharUuid, history page requests and page bytes use
     * dataCharUuid, and the timestamp is written to timeCharUuid.
     */
    private UUID serviceUuid = TirePressureConstants.getServiceUuid();
    private UUID timeCharUuid = TirePressureConstants.getIndicateUuid();
    private UUID commandCharUuid = TirePressureConstants.getWriteUuid();
    private UUID dataCharUuid = TirePressureConstants.getNotifyUuid();

    /**
     * Never null after onCreate: loaded from the database or created with only the device ID, then
     * filled by the command chain.
     */
    private DBDeviceInfo deviceInfo;

    /**
     * Set only on MSG_SYNC_COMPLETE and starting at 0, so the first refresh always scans and a
     * failed sync never delays the next one.
     */
    private long lastSyncTime = 0;
    /**
     * False from startSearch until a sync attempt ends by disconnect, page timeout or completion;
     * gates the settings button and the passive-scan restart in onResume.
     */
    private boolean canSync;
    /**
     * Makes the short connect scan post MSG_SCAN_FINISHED only once, whichever of a result or the
     * scan stop comes first.
     */
    private boolean scanFinished;

    /**
     * Passive loop scan: picks this device's advertising out of the results, redraws the car when
     * the scan stops and schedules the next scan 2 s later, looping until the activity is no
     * longer resumed.
     */
    private final SearchResponse searchCallback = new SearchResponse() {

        @Override
        public void onSearchStarted() {
            AppLog.logDebug(TAG, "onSearchStarted:");

            // Clearing here means a scan that misses the device ends with the settings button
            // disabled instead of redrawing old readings.
            beaconItem = null;
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            // The address match ignores case; results from any other device are dropped.
            if(device == null || TextUtils.isEmpty(device.getAddress()) || !device.getAddress().equalsIgnoreCase(getDeviceID())) return;
            if(device.scanRecord != null) {
                // Hearing the device enables the settings button; onSearchStopped disables it
                // again if a later scan misses it.
                moreButton.setEnabled(true);
                Beacon beacon = new Beacon(device.scanRecord);
                // When several 0xFF items are present, the last one in the record is kept.
                for(BeaconItem b : beacon.mItems) {
                    // manufacturer specific data carries the tire readings
                    if(b.type == 0xFF) {
                        beaconItem = b;
                    }
                }
            }

        }

        // Returning early when not resumed ends the loop; the end of a sync, or onResume after
        // one, starts it again.
        @Override
        public void onSearchStopped() {
            if(getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
            if(beaconItem == null) {
                moreButton.setEnabled(false);
            } else {
                AppLog.logDebug(TAG, "len:" + beaconItem.len + "|data:" + ByteUtils.byteToHexString(beaconItem.bytes));
                // Parsing may yield null, in which case updateCarView shows the warning image.
                TireAdvertsingData data = TirePressureCommands.parseAdvertisingData(beaconItem.bytes);
                updateCarView(data);
            }
            // Each stop schedules exactly one next scan, so only a single loop keeps running.
            handler.sendEmptyMessageDelayed(MSG_SEARCH, 2000);

        }

        @Override
        public void onSearchCanceled() {
            AppLog.logDebug(TAG, "onSearchCanceled");

        }
    };

    // command whose answer is expected on the command characteristic
    private byte pendingCommand;
    /**
     * Answers on the command characteristic drive the connect-time chain: auth (9), version (12,
     * then 13 when needed), criterion pressure (10) front then rear, criterion temperature (11)
     * front then rear, sensor IDs (5) by position, then syncDeviceTime. Each case checks the
     * answer against pendingCommand, stores what it got and sends the next request. After auth, a
     * null or mismatched answer skips to the next stage rather than retrying.
     */
    private final BleNotifyResponse commandNotifyResponse = new BleNotifyResponse() {


        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            if (service.equals(serviceUuid) && character.equals(commandCharUuid)) {
                BleNotifyResult result = new BleNotifyResult(value);
                // Read and cleared before handling so the next request can set its own
                // expectation; an answer arriving while it is 0 matches no case and is dropped.
                int command = pendingCommand;
                pendingCommand = 0;
                switch (command) {
                    // A true auth answer continues with the firmware version; false, or an error
                    // answer, treats the key as rejected and removes the device through
                    // authenticateDevice.
                    case 9:
                        if(result.getCmd() == 9) {
                            Boolean auth = (Boolean) result.getData();
                            if(auth!= null && auth) {
                                requestFwVersion();
                            } else {
                                authenticateDevice();
                            }
                        } else {
                            if(result.isError()) {
                                authenticateDevice();
                            }
                        }
                        break;
                    case 10:
                        if(result.getCmd() == 10) {
                            CriterionData cd = (CriterionData) result.getData();
                            if (cd != null) {
                                // Orientation 1 is the front value and leads to the rear request;
                                // orientation 2 is the rear value and ends the pressure stage, as
                                // does any other orientation.
                                if (cd.getOrientation() == 1) {
                                    deviceInfo.setFrontPressure(cd.getValue());
                                    deviceDatabase.saveDeviceInfo(deviceInfo);
                                    requestRearPressure();
                                } else if (cd.getOrientation() == 2){
                                    deviceInfo.setRearPressure(cd.getValue());
                                    deviceDatabase.saveDeviceInfo(deviceInfo);
                                    requestFrontTemperature();
                                } else {
                                    requestFrontTemperature();
                                }
                                // Breaking here skips the fallback request below, which serves
                                // only null or mismatched answers.
                                break;
                            }
                        }
                        requestFrontTemperature();
                        break;

                    case 11:
                        if(result.getCmd() == 11) {
                            CriterionData cd = (CriterionData) result.getData();
                            if (cd != null) {
                                if (cd.getOrientation() == 1) {
                                    deviceInfo.setFrontTemperature(cd.getValue());
                                    deviceDatabase.saveDeviceInfo(deviceInfo);
                                    requestRearTemperature();
                                } else if (cd.getOrientation() == 2){
                                    deviceInfo.setRearTemperature(cd.getValue());
                                    deviceDatabase.saveDeviceInfo(deviceInfo);
                                    requestSensorIdStart();
                                } else {
                                    requestSensorIdStart();
                                }
                                break;
                            }
                        }
                        requestSensorIdStart();
                        break;
                    case 5:
                        if(result.getCmd() == 5) {
                            SensorID sensorId = (SensorID) result.getData();
                            if(sensorId != null) {
                                // Positions 1 to 3 store that wheel's ID and request the next one;
                                // the three request methods send sensor arguments 2, 3 and 4.
                                // Position 4, or any other position, ends the ID stage with the
                                // time sync.
                                if(sensorId.getPosition() == 1){
                                    deviceInfo.setLFSensorId(sensorId.getIDHexString());
                                    deviceDatabase.saveDeviceInfo(deviceInfo);
                                    requestFrontLeftSensorId();
                                }
                                else if(sensorId.getPosition() == 2){
                                    deviceInfo.setRFSensorId(sensorId.getIDHexString());
                                    deviceDatabase.saveDeviceInfo(deviceInfo);
                                    requestFrontRightSensorId();
                                }
                                else if(sensorId.getPosition() == 3){
                                    deviceInfo.setRRSensorId(sensorId.getIDHexString());
                                    deviceDatabase.saveDeviceInfo(deviceInfo);
                                    requestRearRightSensorId();
                                }
                                else if(sensorId.getPosition() == 4) {
                                    deviceInfo.setLRSensorId(sensorId.getIDHexString());
                                    deviceDatabase.saveDeviceInfo(deviceInfo);
                                    syncDeviceTime();
                                }
                                else
                                    syncDeviceTime();
                                break;
                            }
                        }
                        syncDeviceTime();
                        break;
                    // The version is stored first; when isNewerVersion("0.3.14", version) holds, a
                    // second request fetches a tail that case 13 appends, otherwise the chain goes
                    // on to pressures. A null or mismatched answer also goes to pressures.
                    case 12:
                        if(result.getCmd() == 12) {
                            String version = (String) result.getData();
                            if(version != null) {
                                deviceInfo.setFWversion(version);
                                deviceDatabase.saveDeviceInfo(deviceInfo);
                                if(VersionUtils.isNewerVersion("0.3.14", version)) {
                                    requestFwVersionTail();
                                    break;
                                }
                            }
                        }
                        requestFrontPressure();
                        break;
                    case 13:
                        if(result.getCmd() == 13) {
                            String version = (String) result.getData();
                            // Appends only when both parts are non-empty, e.g. stored 0.4.0 and
                            // tail b give 0.4.0b; either way the chain continues with pressures.
                            if(!TextUtils.isEmpty(version) && !TextUtils.isEmpty(deviceInfo.getFWversion())) {
                                deviceInfo.setFWversion(deviceInfo.getFWversion() + version);
                                deviceDatabase.saveDeviceInfo(deviceInfo);
                            }

                        }
                        requestFrontPressure();

                        break;
                }

            }
        }

        // Result of enabling command notifications: authentication is sent only once they are on,
        // so its answer arrives through onNotify; failure ends the attempt as a disconnect.
        @Override
        public void onResponse(int code) {
            if (code == 0) {
                sendAuthToken(getConnectKey());
            } else {
                disconnectDevice();
                handler.sendEmptyMessage(MSG_DISCONNECT);
            }
        }
    };

    /**
     * Reused for every history page and overwritten from index 0 each time requestHistoryPage
     * resets pageOffset.
     */
    private byte[] pageBuffer = new byte[PAGE_SIZE];
    /**
     * Next write index into pageBuffer; -1 means no page is being collected and data notifications
     * are ignored. It becomes 0 in requestHistoryPage and -1 when a page fills, times out or the
     * sync ends.
     */
    private int pageOffset = -1;
    /**
     * Both callbacks only post to the handler, so the notify result, incoming page bytes and the
     * page timeout are all handled in handleMessage, in the order the handler delivers them.
     */
    private final BleNotifyResponse dataNotifyResponse = new BleNotifyResponse() {
        @Override
        public void onResponse(int code) {
            handler.sendMessage(handler.obtainMessage(MSG_NOTIFY_OPEN, code, 0));
        }

        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            if (service.equals(serviceUuid) && character.equals(dataCharUuid)) {
                handler.sendMessage(handler.obtainMessage(MSG_DATA_RECEIVED, value));
            }
        }
    };

    /**
     * Runs when pageBuffer holds a full page. A page without the 0x11223344 write marker, or with
     * a negative index, ends reading and starts the upload; otherwise its records are saved as one
     * history row. The 0x55667788 done marker asks for the next page, and any other value ends
     * reading.
     */
    private void handlePageData() {
        AppLog.logDebug(TAG, "writeOnePageData");
        // Collection is disarmed and this page's timeout cancelled first, since either the next
        // page request or the upload follows.
        pageOffset = -1;
        handler.removeMessages(MSG_PAGE_TIMEOUT);
        // page header: start time, write marker, done marker, page index; records start at byte 24
        int time = ByteUtils.byteToInt(ByteUtils.getBytes(pageBuffer, 0, 3), true);
        int writeCurrentCode = ByteUtils.byteToInt(ByteUtils.getBytes(pageBuffer, 4, 7), true);
        int writeDoneCode = ByteUtils.byteToInt(ByteUtils.getBytes(pageBuffer, 8, 11), true);
        int currentPage = ByteUtils.byteToInt(ByteUtils.getBytes(pageBuffer, 16, 19), true);
        AppLog.logDebug(TAG, "writeCurrentCode:" + writeCurrentCode);
        AppLog.logDebug(TAG, "writeDoneCode:" + writeDoneCode);
        AppLog.logDebug(TAG, "currentPage:" + currentPage);
        if(writeCurrentCode != 0x11223344 || currentPage < 0) {
            startHistoryUpload();
            return;
        }

        DBDeviceHistory history = new DBDeviceHistory();
        history.setDeviceId(getDeviceID());
        // Seconds to milliseconds; the long literal keeps the product from overflowing int, e.g.
        // 1,700,000,000 s times 1000 is far past the int range.
        history.setStartTs(time * 1000l);
        history.setData(ByteUtils.getBytes(pageBuffer, 24, 1023));
        deviceDatabase.saveHistory(history);

        if(writeDoneCode == 0x55667788) {
            // E.g. page 12 leads to page 13, and page 59 wraps to 0.
            int nextPage = (currentPage + 1) % MainActivity.PAGE_COUNT;
            requestHistoryPage(false, nextPage);
        } else {
            startHistoryUpload();
        }

    }

    /**
     * Uploads every stored row for this device, including rows left from earlier failed uploads,
     * not only the pages just read; with none, the sync completes at once.
     */
    private void startHistoryUpload() {
        AppLog.logDebug(TAG, "completeHistoryData!!");
        List<DBDeviceHistory> histories = deviceDatabase.getHistoryByDeviceId(getDeviceID());
        if (histories != null && histories.size() > 0) {
            uploadHistoryBatch(0, histories);
        } else {
            handler.sendEmptyMessage(MSG_SYNC_COMPLETE);
        }
    }

    /**
     * Stops the scan loop, then connects with a 5 s timeout and one service-discovery retry.
     * Success only enables notifications on the command characteristic, and
     * commandNotifyResponse's onResponse goes on with authentication; failure posts
     * MSG_DISCONNECT.
     */
    private void connectDevice() {
        BluetoothClientProvider.getClient().stopSearch();
        BleConnectOptions options = new BleConnectOptions.Builder().setConnectTimeout(5000)
                .setServiceDiscoverRetry(1)
                .setServiceDiscoverTimeout(5000)
                .build();
        BluetoothClientProvider.getClient().connect(getDeviceID(), options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                if (code == 0) {
                    BluetoothClientProvider.getClient().notify(getDeviceID(),
                            serviceUuid, commandCharUuid, commandNotifyResponse);
                } else {
                    handler.sendEmptyMessage(MSG_DISCONNECT);

                }
            }
        });
    }

    /**
     * Drops the link but posts nothing; callers that end a sync post their own message.
     */
    private void disconnectDevice() {
        AppLog.logDebug(TAG, "disconnect");
        BluetoothClientProvider.getClient().disconnect(getDeviceID());
    }

    /**
     * pendingCommand is set before the write so the answer is matched to case 10. A failed write
     * clears it and skips straight to temperatures; a successful one waits for the answer.
     */
    private void requestFrontPressure() {
        pendingCommand = 10;
        BluetoothClientProvider.getClient().write(getDeviceID(),
                serviceUuid,
                commandCharUuid,
                TirePressureCommands.buildGetCriterionPressureCommand((byte) 1), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != 0) {
                            pendingCommand = 0;
                            requestFrontTemperature();
                        }

                    }
                });
    }

    /**
     * Rear counterpart with argument 2, answered again as case 10; a failed write also moves on to
     * temperatures.
     */
    private void requestRearPressure() {
        pendingCommand = 10;
        BluetoothClientProvider.getClient().write(getDeviceID(),
                serviceUuid,
                commandCharUuid,
                TirePressureCommands.buildGetCriterionPressureCommand((byte) 2), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != 0) {
                            pendingCommand = 0;
                            requestFrontTemperature();
                        }

                    }
                });
    }

    /**
     * Front criterion temperature with argument 1, answered as case 11; a failed write skips to
     * the sensor IDs.
     */
    private void requestFrontTemperature() {
        pendingCommand = 11;
        BluetoothClientProvider.getClient().write(getDeviceID(),
                serviceUuid,
                commandCharUuid,
                TirePressureCommands.buildGetCriterionTemperatureCommand((byte) 1), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != 0) {
                            pendingCommand = 0;
                            requestSensorIdStart();
                        }

                    }
                });
    }

    /**
     * Sent after the position 1 answer and requests sensor argument 2; as with every sensor-ID
     * request, a failed write jumps to the time sync.
     */
    private void requestFrontLeftSensorId() {
        pendingCommand = 5;
        BluetoothClientProvider.getClient().write(getDeviceID(),
                serviceUuid,
                commandCharUuid,
                TirePressureCommands.buildGetSensorIdCommand((byte) 2), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != 0) {
                            pendingCommand = 0;
                            syncDeviceTime();
                        }

                    }
                });
    }

    /**
     * Sent after the position 2 answer and requests sensor argument 3.
     */
    private void requestFrontRightSensorId() {
        pendingCommand = 5;
        BluetoothClientProvider.getClient().write(getDeviceID(),
                serviceUuid,
                commandCharUuid,
                TirePressureCommands.buildGetSensorIdCommand((byte) 3), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != 0) {
                            pendingCommand = 0;
                            syncDeviceTime();
                        }

                    }
                });
    }

    /**
     * Sent after the position 3 answer and requests sensor argument 4.
     */
    private void requestRearRightSensorId() {
        pendingCommand = 5;
        BluetoothClientProvider.getClient().write(getDeviceID(),
                serviceUuid,
                commandCharUuid,
                TirePressureCommands.buildGetSensorIdCommand((byte) 4), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != 0) {
                            pendingCommand = 0;
                            syncDeviceTime();
                        }

                    }
                });
    }

    /**
     * Rear criterion temperature with argument 2, sent after the front answer and answered as case
     * 11.
     */
    private void requestRearTemperature() {
        pendingCommand = 11;
        BluetoothClientProvider.getClient().write(getDeviceID(),
                serviceUuid,
                commandCharUuid,
                TirePressureCommands.buildGetCriterionTemperatureCommand((byte) 2), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != 0) {
                            pendingCommand = 0;
                            requestSensorIdStart();
                        }

                    }
                });
    }

    /**
     * Opens the sensor-ID stage with argument 1; case 5 then picks the next request from the
     * position each answer reports.
     */
    private void requestSensorIdStart() {
        pendingCommand = 5;
        BluetoothClientProvider.getClient().write(getDeviceID(),
                serviceUuid,
                commandCharUuid,
                TirePressureCommands.buildGetSensorIdCommand((byte) 1), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != 0) {
                            pendingCommand = 0;
                            syncDeviceTime();
                        }

                    }
                });
    }

    /**
     * Asks for the version tail handled by case 13; a failed write keeps the version already
     * stored and moves on to pressures.
     */
    private void requestFwVersionTail() {
        pendingCommand = 13;
        BluetoothClientProvider.getClient().write(getDeviceID(),
                serviceUuid,
                commandCharUuid,
                TirePressureCommands.buildGetSubVersionCommand(), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != 0) {
                            pendingCommand = 0;
                            requestFrontPressure();
                        }

                    }
                });
    }

    /**
     * First request after authentication, answered as case 12; a failed write skips the version
     * and goes to pressures.
     */
    private void requestFwVersion() {
        pendingCommand = 12;
        BluetoothClientProvider.getClient().write(getDeviceID(),
                serviceUuid,
                commandCharUuid,
                TirePressureCommands.buildGetVersionCommand(), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != 0) {
                            pendingCommand = 0;
                            requestFrontPressure();
                        }

                    }
                });
    }

    /**
     * Arms pageBuffer at offset 0, writes the load request to the data characteristic and starts a
     * 10 s page timeout. The first call passes ask true with page 0, later calls pass false with
     * the next index. The write result goes to MSG_WRITE_RESULT.
     */
    private void requestHistoryPage(boolean ask, int page) {
        pageOffset = 0;
        BluetoothClientProvider.getClient().write(getDeviceID(),
                serviceUuid,
                dataCharUuid,
                TirePressureCommands.buildLoadHistoryCommand(ask, page), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        handler.sendMessage(handler.obtainMessage(MSG_WRITE_RESULT, code, 0));

                    }
                });

        // handlePageData removes the previous timeout before it requests the next page, so at most
        // one timeout is pending.
        handler.sendEmptyMessageDelayed(MSG_PAGE_TIMEOUT, 10000);
    }

    private void initViews() {
        TextView titleBarText = (TextView)findViewById(R.id.title_bar_title);
        titleBarText.setText(TirePressureUtils.getPluginName(this, getPluginName()));
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        moreButton = findViewById(R.id.title_bar_more);
        moreButton.setOnClickListener(this);
        // Stays disabled until a passive scan hears the device.
        moreButton.setEnabled(false);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.pull_refresh_frame);
        CommonRefreshHeader header = new CommonRefreshHeader(getApplicationContext());
        header.getRefreshText().setTextColor(getResources().getColor(R.color.white));
        header.getRefreshing().setImageResource(R.mipmap.tp_ic_loading_white);
        refreshLayout.setRefreshHeader((RefreshHeader) header);
        refreshLayout.setEnableLoadMore(false);
        // A refresh scans only if more than 10 minutes (600,000 ms) passed since the last
        // completed sync; e.g. a pull 4 minutes after one just closes the header.
        refreshLayout.setOnRefreshListener((OnRefreshListener) r -> {
            if(System.currentTimeMillis() - lastSyncTime > 10 * 60 * 1000) {
                startSearch();
            } else {
                refreshLayout.finishRefresh();
            }
        });

        carImage = findViewById(R.id.car_body);

        leftFrontView = findViewById(R.id.car_left_front_data);
        rightFrontView = findViewById(R.id.car_right_front_data);
        leftRearView = findViewById(R.id.car_left_rear_data);
        rightRearView = findViewById(R.id.car_right_rear_data);

        leftFrontWheel = findViewById(R.id.car_left_front_wheel);
        rightFrontWheel = findViewById(R.id.car_right_front_wheel);
        leftRearWheel = findViewById(R.id.car_left_rear_wheel);
        rightRearWheel = findViewById(R.id.car_right_rear_wheel);

        leftFrontBattery = findViewById(R.id.car_left_front_battery);
        rightFrontBattery = findViewById(R.id.car_right_front_battery);
        leftRearBattery = findViewById(R.id.car_left_rear_battery);
        rightRearBattery = findViewById(R.id.car_right_rear_battery);

    }

    /**
     * Called once the time is written; the result arrives as MSG_NOTIFY_OPEN, whose success
     * requests the first history page.
     */
    private void startDataNotify() {
        BluetoothClientProvider.getClient().notify(getDeviceID(), serviceUuid, dataCharUuid, dataNotifyResponse);
    }

    /**
     * Starts a sync attempt: canSync goes false, the passive loop is cancelled and a single 3 s
     * scan runs. Its first result from any address, or its stop, posts MSG_SCAN_FINISHED, which
     * connects.
     */
    private void startSearch() {
        canSync = false;
        scanFinished = false;
        handler.removeMessages(MSG_SEARCH);
        BluetoothClientProvider.getClient().stopSearch();
        moreButton.setEnabled(false);
        SearchRequest request = new SearchRequest.Builder().searchBluetoothLeDevice(3000, 1).build();
        BluetoothClientProvider.getClient().search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                // The flag keeps repeated results, and a stop after a result, from posting a
                // second connect.
                if(scanFinished) return;
                AppLog.logDebug(TAG, "scan onDeviceFounded ");
                handler.sendEmptyMessage(MSG_SCAN_FINISHED);
                scanFinished = true;
            }

            @Override
            public void onSearchStopped() {
                if(scanFinished) return;
                AppLog.logDebug(TAG, "scan onSearchStopped ");
                handler.sendEmptyMessage(MSG_SCAN_FINISHED);
                scanFinished = true;
            }

            @Override
            public void onSearchCanceled() {

            }
        });
    }

    /**
     * One 3 s scan feeding searchCallback, which schedules the next call through MSG_SEARCH.
     */
    private void searchDevices() {
        SearchRequest request = new SearchRequest.Builder().searchBluetoothLeDevice(3000, 1).build();
        BluetoothClientProvider.getClient().search(request, searchCallback);
    }

    private void syncDeviceTime() {
        // This is the final step of the command chain, and the time goes out in milliseconds.
        // Success opens the data characteristic for the history pages. Failure disconnects and
        // reports a failed load.
        long currentTime = System.currentTimeMillis();
        BluetoothClientProvider.getClient().write(
                getDeviceID(),
                serviceUuid,
                timeCharUuid,
                TirePressureCommands.buildSyncTimestampCommand(currentTime),
                new BleWriteResponse() {

                    @Override
                    public void onResponse(int code) {
                        if (code == 0) {
                            AppLog.logDebug(TAG, "syncDeviceTime success!");
                            startDataNotify();
                        } else {
                            AppLog.logDebug(TAG, "syncDeviceTime fail, disconnect!");
                            disconnectDevice();
                            handler.sendEmptyMessage(MSG_DISCONNECT);
                        }
                    }
                });
    }

    /**
     * Builds the verify command from the device ID and the given key; the answer is handled as
     * case 9, and a failed write ends the attempt as a disconnect.
     */
    private void sendAuthToken(String token) {
        pendingCommand = 9;
        BluetoothClientProvider.getClient().write(getDeviceID(),
                serviceUuid,
                commandCharUuid,
                TirePressureCommands.buildVerifyCommand(getDeviceID(), token), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != 0) {
                            pendingCommand = 0;
                            disconnectDevice();
                            handler.sendEmptyMessage(MSG_DISCONNECT);
                        }

                    }
                });
    }

    /**
     * Uploads rows five at a time by calling itself from the success callback after deleting the
     * sent rows. E.g. with 7 rows: indices 0-4, then 5-6 with three null slots, then start 10 is
     * past the end and MSG_SYNC_COMPLETE is posted. An upload error also completes the sync,
     * leaving unsent rows stored for the next one.
     */
    private void uploadHistoryBatch(int start, List<DBDeviceHistory> histories) {
        // Once destroyed the chain stops here and posts nothing.
        if(getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (start >= histories.size()) {
            handler.sendEmptyMessage(MSG_SYNC_COMPLETE);
            return;
        }

        // Always five slots; slots past the end stay null and are skipped when deleting.
        DBDeviceHistory[] batch = new DBDeviceHistory[5];
        for (int i = 0; i < 5; i++) {
            int index = start + i;
            if (index < histories.size()) {
                batch[i] = histories.get(index);
            }
        }

        new UploadTrackBatchRequest(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                for (DBDeviceHistory history : batch) {
                    if (history != null) {
                        deviceDatabase.deleteHistory(history);
                    }
                }
                uploadHistoryBatch(start + 5, histories);
            }

            @Override
            public void onError(int i, String s) {
                handler.sendEmptyMessage(MSG_SYNC_COMPLETE);
            }
        }).uploadTrackBatch(batch);
    }


    /**
     * Handles a rejected key: the local device record is deleted, a device kept only locally
     * finishes at once, and any other is first deleted on the server. Success and error of that
     * request both show the same message, post an auto refresh and finish. With no device record
     * nothing happens.
     */
    private void authenticateDevice() {
        DBDevice device = getDevice();
        if(device != null) {
            deviceDatabase.deleteDevice(device.getDeviceId());
            if(device.getLocalData() != null && device.getLocalData()) {
                showSnack(getString(R.string.tp_load_device_data_auth_error));
                TirePressureUtils.postAutoRefresh(this);
                finish();
            } else {
                new DeleteDeviceRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean aBoolean) {
                        showSnack(getString(R.string.tp_load_device_data_auth_error));
                        TirePressureUtils.postAutoRefresh(MainActivity.this);
                        finish();
                    }

                    @Override
                    public void onError(int i, String s) {
                        showSnack(getString(R.string.tp_load_device_data_auth_error));
                        TirePressureUtils.postAutoRefresh(MainActivity.this);
                        finish();
                    }
                }).deleteDevice(device);
            }
        }
    }

    /**
     * Starts from the normal car image and switches to the warning one when a wheel's sensor is
     * missing or any of its LP, HP, LT, HT or battery flags is null or 1; null data also warns.
     * E.g. four sensors with all flags 0 keep the normal image. Each null test comes before its
     * comparison, so null is never unboxed.
     */
    private void updateCarView(TireAdvertsingData data) {
        if(data != null) {
            AppLog.logDebug(TAG, "updateView:" + JSON.toJSONString(data));
            carImage.setImageResource(R.mipmap.tp_ic_home_car_normal);

            TirePressureSensor sensor = data.getLF_Sensor();
            updateSensorViews(sensor, leftFrontView, leftFrontWheel, leftFrontBattery);
            if(sensor == null || sensor.getLP() == null || sensor.getLP() == 1 || sensor.getHP() == null || sensor.getHP() == 1
                    || sensor.getLT() == null || sensor.getLT() == 1 || sensor.getHT() == null || sensor.getHT() == 1
                    || sensor.getBattery() == null || sensor.getBattery() == 1) {
                carImage.setImageResource(R.mipmap.tp_ic_home_car_warn);
            }

            sensor = data.getRF_Sensor();
            updateSensorViews(sensor, rightFrontView, rightFrontWheel, rightFrontBattery);
            if(sensor == null || sensor.getLP() == null || sensor.getLP() == 1 || sensor.getHP() == null || sensor.getHP() == 1
                    || sensor.getLT() == null || sensor.getLT() == 1 || sensor.getHT() == null || sensor.getHT() == 1
                    || sensor.getBattery() == null || sensor.getBattery() == 1) {
                carImage.setImageResource(R.mipmap.tp_ic_home_car_warn);
            }

            sensor = data.getLR_Sensor();
            updateSensorViews(sensor, leftRearView, leftRearWheel, leftRearBattery);
            if(sensor == null || sensor.getLP() == null || sensor.getLP() == 1 || sensor.getHP() == null || sensor.getHP() == 1
                    || sensor.getLT() == null || sensor.getLT() == 1 || sensor.getHT() == null || sensor.getHT() == 1
                    || sensor.getBattery() == null || sensor.getBattery() == 1) {
                carImage.setImageResource(R.mipmap.tp_ic_home_car_warn);
            }

            sensor = data.getRR_Sensor();
            updateSensorViews(sensor, rightRearView, rightRearWheel, rightRearBattery);
            if(sensor == null || sensor.getLP() == null || sensor.getLP() == 1 || sensor.getHP() == null || sensor.getHP() == 1
                    || sensor.getLT() == null || sensor.getLT() == 1 || sensor.getHT() == null || sensor.getHT() == 1
                    || sensor.getBattery() == null || sensor.getBattery() == 1) {
                carImage.setImageResource(R.mipmap.tp_ic_home_car_warn);
            }

        } else {
            carImage.setImageResource(R.mipmap.tp_ic_home_car_warn);
        }
    }

    /**
     * The data view always gets the sensor, null included. A missing sensor, or an Invaild flag
     * that is null or non-zero, hides both icons; otherwise the wheel icon shows when any of LP,
     * HP, LT, HT is 1 and the battery icon when the battery flag is 1.
     */
    private void updateSensorViews(TirePressureSensor sensor, TirepressureDataView dataView, ImageView wheel, ImageView battery) {
        dataView.setSensor(sensor);
        if(sensor == null || sensor.getInvaild() == null || sensor.getInvaild() != 0) {
            wheel.setVisibility(View.GONE);
            battery.setVisibility(View.GONE);
            return;
        }
        if((sensor.getLP() != null && sensor.getLP() == 1) || (sensor.getHP() != null && sensor.getHP() == 1)
                || (sensor.getLT() != null && sensor.getLT() == 1) || (sensor.getHT() != null && sensor.getHT() == 1)) {
            wheel.setVisibility(View.VISIBLE);
        } else {
            wheel.setVisibility(View.GONE);
        }
        if(sensor.getBattery() != null && sensor.getBattery() == 1) {
            battery.setVisibility(View.VISIBLE);
        } else {
            battery.setVisibility(View.GONE);
        }

    }

    /**
     * Offers the upgrade screen only when the firmware version is known, stored OTA info is newer
     * by isNewerVersion and the file for its URL already exists locally; otherwise it does
     * nothing. It runs when a sync attempt ends while resumed.
     */
    public void checkOtaUpdate() {
        if(!TextUtils.isEmpty(deviceInfo.getFWversion())) {
            DBDeviceOtaInfo otaInfo = deviceDatabase.loadDeviceOtaInfo(getDeviceID());
            if(otaInfo != null && VersionUtils.isNewerVersion(deviceInfo.getFWversion(), otaInfo.getVersion())) {
                File file = fileDownloader.getDownloadFile(otaInfo.getFileUrl());
                if(file != null && file.exists()) {
                    MessageDialog dialog = new MessageDialog(this);
                    dialog.setMessageText(getString(R.string.tp_device_ota_have_new_ota));
                    dialog.setLeftButton(getString(R.string.cancel), null);
                    dialog.setRightButton(getString(R.string.tp_device_ota_goto_push), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(createIntent(FWUpgradeActivity.class));
                        }
                    });
                    dialog.show();
                }

            }
        }

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.title_bar_return) {
            onBackPressed();
        } else if(v.getId() == R.id.title_bar_more) {
            // Settings open only after a sync attempt has ended.
            if(!canSync) return;
            startActivity(createIntent(DeviceSettingActivity.class));

        }
    }

    /**
     * deviceInfo is made non-null before anything can start the chain; then, 500 ms later, an
     * automatic refresh fires the refresh listener and so startSearch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.tp_activity_main);
        setStatusBarStyle(false, 0);
        AppLog.logDebug(TAG, getDeviceID());

        fileDownloader = new CloudDownloadTask(this, TirePressureUtils.getOtaDirectory(), 5);
        deviceDatabase = DatabaseService.getInstance(this);
        deviceInfo = deviceDatabase.loadDeviceInfo(getDeviceID());
        if(deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getDeviceID());
        }
        initViews();

        // Drops any link left for this device so connectDevice starts without a previous
        // connection.
        BluetoothClientProvider.getClient().disconnect(getDeviceID());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);


    }

    /**
     * Disconnects so the link does not outlive the screen; pending upload callbacks stop through
     * their DESTROYED check.
     */
    @Override
    protected void onDestroy() {
        disconnectDevice();
        ActivityBackgroundMonitor.getInstance(this).release();
        super.onDestroy();
    }

    /**
     * Ends the passive loop by stopping the scan and dropping the pending MSG_SEARCH;
     * searchCallback's resumed check also blocks rescheduling.
     */
    @Override
    protected void onPause() {
        super.onPause();

        BluetoothClientProvider.getClient().stopSearch();
        handler.removeMessages(MSG_SEARCH);
    }

    /**
     * Restarts the passive loop only after a sync attempt ended; while one runs, its end message
     * schedules the scan instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(canSync) {
            handler.sendEmptyMessageDelayed(MSG_SEARCH, 500);
        }

    }

    /**
     * Drives the data side of a sync and its endings; each end case sets canSync, stops the
     * refresh animation and, while resumed, restarts the passive scan 300 ms later and checks for
     * an OTA update.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_SEARCH:
                searchDevices();
                break;
            case MSG_NOTIFY_OPEN:
                // arg1 carries the notify-enable code; success asks for history with ask true and
                // page 0.
                if (msg.arg1 == 0) {
                    AppLog.logDebug(TAG, "DataCharacter notify open success!");
                    requestHistoryPage(true, 0);
                } else {
                    AppLog.logDebug(TAG, "DataCharacter notify open fail, disconnect!");
                    disconnectDevice();
                    handler.sendEmptyMessage(MSG_DISCONNECT);
                }
                break;
            case MSG_WRITE_RESULT:
                // A failed page request also cancels its timeout, so the attempt ends only once.
                if (msg.arg1 == 0) {
                    AppLog.logDebug(TAG, "DataCharacter request success!");
                } else {
                    AppLog.logDebug(TAG, "DataCharacter request fail, disconnect!");
                    disconnectDevice();
                    handler.removeMessages(MSG_PAGE_TIMEOUT);
                    handler.sendEmptyMessage(MSG_DISCONNECT);
                }
                break;
            case MSG_DATA_RECEIVED:
                // Bytes count only while a page is armed. Once the page fills, handlePageData runs
                // and the rest of that packet is dropped; e.g. at offset 1000 a 40-byte packet
                // copies 24 bytes and discards 16.
                if(pageOffset >= 0 && pageOffset < PAGE_SIZE) {
                    byte[] data = (byte[]) msg.obj;
                    for (int i = 0; i < data.length; i++) {
                        pageBuffer[pageOffset++] = data[i];
                        if (pageOffset >= PAGE_SIZE) {
                            handlePageData();
                            break;
                        }
                    }
                }
                break;
            // Ends a failed attempt; where a link exists the poster has already disconnected, so
            // only the UI and the scan loop are reset.
            case MSG_DISCONNECT:
                canSync = true;
                refreshLayout.finishRefresh();
                if(getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    showSnack(getString(R.string.tp_load_device_data_fail));
                    handler.sendEmptyMessageDelayed(MSG_SEARCH, 300);
                    checkOtaUpdate();
                }
                break;
            // A page did not fill within 10 s: the buffer is disarmed, the link dropped and
            // failure reported as for a disconnect.
            case MSG_PAGE_TIMEOUT:
                canSync = true;
                pageOffset = -1;
                disconnectDevice();
                refreshLayout.finishRefresh();
                if(getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    showSnack(getString(R.string.tp_load_device_data_fail));
                    handler.sendEmptyMessageDelayed(MSG_SEARCH, 300);
                    checkOtaUpdate();
                }
                break;
            // Only completion records lastSyncTime, which rate-limits the next pull-to-refresh,
            // and it shows no failure message.
            case MSG_SYNC_COMPLETE:
                canSync = true;
                pageOffset = -1;
                disconnectDevice();
                refreshLayout.finishRefresh();
                lastSyncTime = System.currentTimeMillis();
                if(getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    handler.sendEmptyMessageDelayed(MSG_SEARCH, 300);
                    checkOtaUpdate();
                }
                break;
            // Posted once by the short connect scan.
            case MSG_SCAN_FINISHED:
                connectDevice();
                break;
            default:
                break;
        }
    }
}
