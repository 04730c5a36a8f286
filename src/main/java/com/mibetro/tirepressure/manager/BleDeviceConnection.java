/*
 * Owns the single BLE link to one device. It connects with retries, subscribes to notifications,
 * writes a verification command, and once a positive verify notification arrives it drains a queue
 * of request packets one at a time. The notify, write and connect callbacks post messages to
 * ConnectionHandler on the main looper, which handles request results and verification results.
 * Each request waits for the next notification, a 10-second timeout or a write failure. Its
 * ResponseHandler is then called, and the next request is processed 300 ms later. A failed connect
 * or a disconnect opens DeviceReconnectActivity. release tears the link down and clears the
 * singleton.
 */
package com.mibetro.tirepressure.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.protocol.TirePressureCommands;
import com.mibetro.tirepressure.protocol.TirePressureConstants;
import com.mibetro.tirepressure.ui.activity.DeviceReconnectActivity;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BleDeviceConnection implements BleNotifyResponse {

    private static final String logTag = BleDeviceConnection.class.getSimpleName();

    /**
     * Message codes for ConnectionHandler. Timers and BLE callback results are turned into these
     * codes so that request and verification outcomes are handled on the main looper.
     */
    private static final int MSG_PROCESS_NEXT = 0;
    private static final int MSG_RESPONSE = 1;
    private static final int MSG_REQUEST_TIMEOUT = 2;
    private static final int MSG_WRITE_FAILED = 3;
    private static final int MSG_NOTIFY_TIMEOUT = 4;
    private static final int MSG_NOTIFY_FAILED = 5;
    private static final int MSG_NOTIFY_OK = 6;

    private Handler handler;
    private Context context;

    private String deviceMac;
    private String deviceCode;
    //用于唯一标识
    private static BleDeviceConnection instance;

    //in queue
    private ConcurrentLinkedQueue<BleRequest> requestQueue = new ConcurrentLinkedQueue<>();
    /**
     * The request awaiting a reply. A new request is polled only when this is null or marked
     * completed, so at most one request write is outstanding at a time.
     */
    private BleRequest currentRequest;
    private NotifyCallback dataCallback;

    /**
     * Set once the notification subscription succeeds. enqueueRequest uses it to decide whether it
     * can start verification or processing itself; otherwise onResponse starts verification.
     */
    private boolean notifyReady;
    /**
     * Set only by MSG_NOTIFY_OK and cleared on a verify timeout or failure. While it is false,
     * enqueueRequest sends the verify command again instead of kicking the queue.
     */
    private boolean verified;
    /**
     * Once true, the connect and status callbacks return early, so a released connection never
     * opens the reconnect screen.
     */
    private boolean released;

    /**
     * The notify subscription, the verify command and the request writes all use this service and
     * characteristic pair.
     */
    private UUID serviceUuid = TirePressureConstants.getServiceUuid();
    private UUID characteristicUuid = TirePressureConstants.getWriteUuid();


    private BleDeviceConnection(Context context, String deviceMac, String deviceCode) {
        this.context = context;
        this.deviceMac = deviceMac;
        this.deviceCode = deviceCode;

        // BLE callbacks post to this main-looper handler, so queue processing and ResponseHandler
        // callbacks run on the main thread.
        handler = new ConnectionHandler(Looper.getMainLooper());
        // Connecting starts at construction, so the first getInstance call is what opens the link.
        connect();
    }

    public interface NotifyCallback {
        public void onDataReceived(byte[] data);
    }

    /**
     * shouldRetry acts as a send flag. processNextRequest writes a request only if it has a
     * handler and this returns true; otherwise the request is skipped as completed.
     */
    public abstract static class ResponseHandler<T> implements ResponseListener<T> {
        public abstract boolean shouldRetry();
    }

    public class BleRequest {

        /**
         * Set when a reply, timeout or write failure has been delivered to the handler, or when
         * the request is skipped. The queue only moves on once this is set.
         */
        public boolean completed;
        private ResponseHandler responseHandler;
        private byte[] data;

        public void setResponseHandler(ResponseHandler rh) {
            responseHandler = rh;
        }

        public ResponseHandler getResponseHandler() {
            return responseHandler;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }
    }

    private final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {

            AppLog.logDebug(logTag, "  onConnectStatusChanged " + mac + "   " + status);
            if (released) {
                return;
            }
            // 32: disconnected
            if (status == 32) {
                launchReconnect(1);
            }
        }
    };

    @Override
    public void onNotify(UUID service, UUID character, byte[] value) {

        BleNotifyResult result = new BleNotifyResult(value);

        // 9: verification result
        if (result.getCmd() == 9) {

            // The payload of command 9 is read as a Boolean; null or false counts as a failed
            // verification.
            Boolean body = (Boolean) result.getData();
            handler.removeMessages(MSG_NOTIFY_TIMEOUT);
            if (body != null && body) {
                handler.sendEmptyMessage(MSG_NOTIFY_OK);
            } else {
                handler.sendEmptyMessage(MSG_NOTIFY_FAILED);
            }
        } else if (!verified && result.isError()) {
            handler.removeMessages(MSG_NOTIFY_TIMEOUT);
            handler.sendEmptyMessage(MSG_NOTIFY_FAILED);
        } else {
            // Any other frame is taken as the reply to the current request: the request timeout is
            // cancelled and the raw bytes are passed to the handler.
            handler.removeMessages(MSG_REQUEST_TIMEOUT);
            handler.sendMessage(handler.obtainMessage(MSG_RESPONSE, value));
        }

        // The raw data callback sees every frame, including verification results, after the
        // matching message has been posted.
        if (dataCallback != null) {
            dataCallback.onDataReceived(value);
        }
    }

    @Override
    public void onResponse(int code) {

        // 0 means the notification subscription succeeded. Verification is sent only after this,
        // so its reply notification can actually be received.
        if (code == 0) {
            notifyReady = true;
            sendVerification();
        } else {
            AppLog.logDebug(logTag, "notify onResponse false ");
            BluetoothClientProvider.getClient().disconnect(deviceMac);
        }
    }

    public class ConnectionHandler extends Handler {

        public ConnectionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_PROCESS_NEXT:
                    // 2: device connected
                    if (BluetoothClientProvider.getClient().getConnectStatus(deviceMac) == 2) {
                        processNextRequest();
                    }
                    break;
                case MSG_RESPONSE:
                    handleResponse((byte[]) msg.obj);
                    break;
                case MSG_REQUEST_TIMEOUT:
                    // A timeout and a write failure are handled the same way: the current handler
                    // gets onError(-1, null).
                    failCurrentRequest();
                    break;
                case MSG_WRITE_FAILED:
                    failCurrentRequest();
                    break;
                case MSG_NOTIFY_TIMEOUT:
                    // A missing or negative verification drops the link, and the status listener
                    // then receives the disconnect.
                    BluetoothClientProvider.getClient().disconnect(deviceMac);
                    verified = false;
                    break;
                case MSG_NOTIFY_FAILED:
                    BluetoothClientProvider.getClient().disconnect(deviceMac);
                    verified = false;
                    break;
                case MSG_NOTIFY_OK:
                    verified = true;
                    // Kicks the queue right away so that requests added before verification start
                    // being sent.
                    handler.sendEmptyMessage(MSG_PROCESS_NEXT);
                    break;
            }
        }
    }

    private void connect() {
        // Up to 3 connect attempts with a 20 s timeout, and 3 service-discovery attempts with a 10
        // s timeout.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(20000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(10000)
                .build();

        BluetoothClientProvider.getClient().connect(deviceMac, options, new BleConnectResponse() {

            @Override
            public void onResponse(int code, BleGattProfile data) {

                if(released)
                    return;

                if (code == 0) {
                    // Unregistering first keeps this listener registered only once, even if
                    // connect succeeds more than once for this MAC.
                    BluetoothClientProvider.getClient().unregisterConnectStatusListener(deviceMac, connectStatusListener);
                    BluetoothClientProvider.getClient().registerConnectStatusListener(deviceMac, connectStatusListener);
                    // Subscribes this object to notifications; its onResponse(int) then continues
                    // with verification.
                    BluetoothClientProvider.getClient().notify(deviceMac, serviceUuid, characteristicUuid, BleDeviceConnection.this);
                } else {
                    AppLog.logDebug(logTag, "connect  code err");
                    launchReconnect(1);
                }
            }
        });
    }

    private void failCurrentRequest() {

        AppLog.logDebug(logTag, "processError : " + (currentRequest != null));
        if (currentRequest != null && currentRequest.getResponseHandler() != null) {
            // The error is reported only when a handler exists. MSG_PROCESS_NEXT is posted after
            // 300 ms in every case.
            currentRequest.getResponseHandler().onError(-1, null);
            currentRequest.completed = true;
        }
        handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 300);
    }

    private void handleResponse(byte[] result) {

        AppLog.logDebug(logTag, "processSuccess :--" + (currentRequest != null));
        if (currentRequest != null && currentRequest.getResponseHandler() != null) {
            currentRequest.getResponseHandler().onResponse(result);
            currentRequest.completed = true;
        }
        handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 300);
    }

    private void processNextRequest() {

        // Moves on only when nothing is outstanding; an extra MSG_PROCESS_NEXT that arrives while
        // a request is waiting just logs.
        if (currentRequest == null || currentRequest.completed) {
            currentRequest = requestQueue.poll();
            if(currentRequest != null) {
                if (currentRequest.getResponseHandler() != null && currentRequest.getResponseHandler().shouldRetry()) {
                    AppLog.logDebug(logTag, "processNextRequest   responseHandler != null");
                    // The 10 s timeout is armed before the write, so a write that never gets an
                    // answer still fails the request. A reply through onNotify or a write error
                    // cancels it.
                    handler.sendEmptyMessageDelayed(MSG_REQUEST_TIMEOUT, 10 * 1000);
                    BluetoothClientProvider.getClient().write(deviceMac, serviceUuid, characteristicUuid, currentRequest.getData(), new BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {
                            if (code != 0) {
                                handler.removeMessages(MSG_REQUEST_TIMEOUT);
                                handler.sendEmptyMessage(MSG_WRITE_FAILED);
                            }
                        }
                    });
                } else {
                    // A request with no handler, or whose shouldRetry is false, is marked
                    // completed and the next one is polled recursively. For example, three such
                    // requests in a row are all skipped within this one call.
                    currentRequest.completed = true;
                    processNextRequest();
                    AppLog.logDebug(logTag, "processNextRequest  null");
                }
            }
        } else {
            AppLog.logDebug(logTag, "processNextRequest  mCurrentRequest  not complete ");
        }
    }

    private void sendVerification() {

        // Arms the verify timeout before writing. The command-9 notification or a failed write
        // clears it.
        handler.sendEmptyMessageDelayed(MSG_NOTIFY_TIMEOUT, 10 * 1000);
        BluetoothClientProvider.getClient().write(deviceMac, serviceUuid, characteristicUuid, TirePressureCommands.buildVerifyCommand(deviceMac, deviceCode), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    handler.removeMessages(MSG_NOTIFY_TIMEOUT);
                    handler.sendEmptyMessage(MSG_NOTIFY_FAILED);
                }
            }
        });

    }


    public static BleDeviceConnection getInstance(Context context, String deviceMac, String deviceCode) {

        if (instance == null) {
            // Only the first call's MAC and code are used until release clears the instance.
            instance = new BleDeviceConnection(context.getApplicationContext(), deviceMac, deviceCode);
        }
        return instance;
    }

    public void release() {
        // Set first so that any status callback still delivered returns early instead of opening
        // the reconnect screen.
        released = true;
        currentRequest = null;
        requestQueue.clear();
        BluetoothClientProvider.getClient().unnotify(deviceMac, serviceUuid, characteristicUuid, new BleUnnotifyResponse() {
            @Override
            public void onResponse(int code) {
            }
        });

        BluetoothClientProvider.getClient().unregisterConnectStatusListener(deviceMac, connectStatusListener);
        BluetoothClientProvider.getClient().disconnect(deviceMac);
        // Clearing the singleton lets the next getInstance build and connect a fresh object.
        instance = null;

        AppLog.logDebug(logTag, "release  verify " + verified);
    }

    private void launchReconnect(int reason) {
        // Sends the same back-to-main broadcast used by ActivityBackgroundMonitor. It then starts
        // the reconnect activity from a non-activity context, which needs FLAG_ACTIVITY_NEW_TASK.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("com.mibetro.tirepressure.backto.main"));
        Intent intent = new Intent(context, DeviceReconnectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("deviceId", deviceMac);
        intent.putExtra("reason", reason);
        context.startActivity(intent);

    }

    public void enqueueRequest(byte[] requestData, ResponseHandler callback) {

        BleRequest request = new BleRequest();
        request.setData(requestData);
        request.setResponseHandler(callback);
        requestQueue.add(request);
        AppLog.logDebug(logTag, " request :   notifyReady : " + notifyReady + "   verify : " + verified);
        // Before notifications are ready the request just waits in the queue; onResponse later
        // verifies and MSG_NOTIFY_OK starts processing. If notifications are ready but the link is
        // not verified, the verify command is sent again, and each such call arms another timeout.
        if (notifyReady) {
            if (!verified) {
                sendVerification();
            } else {
                handler.sendEmptyMessage(MSG_PROCESS_NEXT);
            }
        }

    }

    public void setDataCallback(NotifyCallback callback) {
        dataCallback = callback;
    }

}
