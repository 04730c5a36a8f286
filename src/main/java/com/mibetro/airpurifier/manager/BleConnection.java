/*
 * Holds a single Bluetooth LE link to one device and runs a one-at-a-time request queue over it.
 * The constructor connects at once; on success it registers a status listener and enables
 * notifications, and once notify is confirmed it writes a verify command. The reply arrives
 * through onNotify, and only after it succeeds is the queue processed. Each request is written,
 * then answered by the next notification, a 10 s timeout or a write error, and the next request
 * follows 300 ms later. All queue and verify steps run as messages on a main-looper handler, and
 * release tears everything down and clears the singleton.
 */
package com.mibetro.airpurifier.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mibetro.airpurifier.ble.BleCommand;
import com.mibetro.airpurifier.ble.BleConstants;
import com.mibetro.airpurifier.model.BleNotifyResult;
import com.mibetro.airpurifier.ui.activity.DeviceReconnectActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;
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

public class BleConnection implements BleNotifyResponse {

    private static final String TAG = BleConnection.class.getSimpleName();

    private Context context;

    private String macAddress;
    private String deviceToken;

    private String deviceModel;

    private UUID serviceUuid;
    private UUID characteristicUuid;

    /**
     * The request that has been written and is awaiting a notification; the queue advances only
     * once its completed flag is set.
     */
    private BleRequest currentRequest;

    /**
     * Filled by sendRequest and drained only by processNextRequest.
     */
    private ConcurrentLinkedQueue<BleRequest> requestQueue = new ConcurrentLinkedQueue<>();

    private static final int MSG_PROCESS_QUEUE = 0;
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_REQUEST_TIMEOUT = 2;
    private static final int MSG_WRITE_ERROR = 3;
    private static final int MSG_VERIFY_TIMEOUT = 4;
    private static final int MSG_VERIFY_ERROR = 5;
    private static final int MSG_VERIFIED = 6;

    private Handler handler;

    /**
     * notifyReady becomes true when notify setup succeeds, verified when the device accepts the
     * verify command, and released stops callbacks from acting after release.
     */
    private boolean verified, notifyReady, released;

    private static BleConnection sInstance;

    private final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            AppLog.logDebug(TAG,"  onConnectStatusChanged "+ mac +"   " + status);
            if(released){
                return;
            }
            // Status 32 leads straight to the reconnect screen; every other status is only logged.
            if (status == 32) {
                launchReconnect(1);
            }
        }
    };

    /**
     * Connecting starts as soon as the instance is built; the UUIDs are chosen by device model
     * first because connect and notify use them.
     */
    private BleConnection(Context context, String mac, String deviceToken, String deviceModel) {
        this.deviceModel = deviceModel;
        this.context = context;
        macAddress = mac;
        this.deviceToken = deviceToken;
        handler = new ConnectionHandler(Looper.getMainLooper());
        serviceUuid = BleConstants.getServiceUuid(deviceModel);
        characteristicUuid = BleConstants.getCharacteristicUuid(deviceModel);
        connect();
    }

    @Override
    public void onNotify(UUID service, UUID character, byte[] value) {
        BleNotifyResult receiveResult = new BleNotifyResult(value);
        // command 3 carries the result of the verify request
        if(receiveResult.getCmd() == 3){
            Boolean result = (Boolean) receiveResult.getData();
            handler.removeMessages(MSG_VERIFY_TIMEOUT);
            if (result != null && result) {
                handler.sendEmptyMessage(MSG_VERIFIED);
            } else {
                handler.sendEmptyMessage(MSG_VERIFY_ERROR);
            }
        }else{
            // Before verification an error notification counts as a failed verify; every other
            // notification is taken as the answer to the current request.
            if(!verified && receiveResult.isError()){
                handler.removeMessages(MSG_VERIFY_TIMEOUT);
                handler.sendEmptyMessage(MSG_VERIFY_ERROR);
            }else{
                handler.removeMessages(MSG_REQUEST_TIMEOUT);
                // The raw bytes travel in the message so processSuccess can hand them to the
                // current request's handler.
                handler.sendMessage(handler.obtainMessage(MSG_SUCCESS, value));
            }
        }
    }

    @Override
    public void onResponse(int code) {
        // Code 0 is the only value that starts verification; any other code disconnects, which
        // makes the status listener decide on a reconnect.
        if (code == 0) {
            notifyReady = true;
            sendVerify();
        } else {
            AppLog.logDebug(TAG,"notify onResponse false ");
            BluetoothClientHolder.getClient().disconnect(macAddress);
        }
    }

    private void connect() {
        // Both connect and service discovery get three retries, with 20 s and 10 s timeouts.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(20 * 1000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(10 * 1000)
                .build();

        BluetoothClientHolder.getClient().connect(macAddress, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                if(released){
                    return;
                }
                if (code == 0) {
                    // Removing the listener before adding it keeps one registration even when
                    // connect succeeds more than once.
                    BluetoothClientHolder.getClient().unregisterConnectStatusListener(macAddress, connectStatusListener);
                    BluetoothClientHolder.getClient().registerConnectStatusListener(macAddress, connectStatusListener);
                    BluetoothClientHolder.getClient().notify(macAddress, serviceUuid, characteristicUuid, BleConnection.this);
                }else{
                    AppLog.logDebug(TAG,"connect  code err");
                    launchReconnect(1);
                }
            }
        });
    }

    private void processNextRequest() {
        // Only one request may be in flight; a new call returns while the current one still waits
        // for its reply, timeout or error.
        if (currentRequest != null && !currentRequest.completed) {
            AppLog.logDebug(TAG,"processNextRequest  mCurrentRequest  not complete " );
            return;
        }

        currentRequest = requestQueue.poll();

        if (currentRequest != null) {
            // A request whose handler is null or reports not ready is skipped: it is marked
            // completed and the next one is taken at once, so a queue of three skipped requests
            // empties through three nested calls.
            if (currentRequest.getResponseHandler() != null && currentRequest.getResponseHandler().isReady()) {
                AppLog.logDebug(TAG,"processNextRequest   responseHandler != null" );
                // The 10 s timeout starts before the write; a reply clears it in onNotify and a
                // failed write clears it in the callback, so only one of them reaches
                // processError.
                handler.sendEmptyMessageDelayed(MSG_REQUEST_TIMEOUT, 10 * 1000);
                BluetoothClientHolder.getClient().write(macAddress, serviceUuid, characteristicUuid, currentRequest.getData(), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != 0) {
                            handler.removeMessages(MSG_REQUEST_TIMEOUT);
                            handler.sendEmptyMessage(MSG_WRITE_ERROR);
                        }
                    }
                });
            } else {
                currentRequest.completed = true;
                processNextRequest();
                AppLog.logDebug(TAG,"processNextRequest  null");
            }
        }
    }

    private void processError() {
        AppLog.logDebug(TAG,"processError : " + ( currentRequest != null));
        if (currentRequest != null && currentRequest.getResponseHandler() != null) {
            // The handler gets code -1 and no data for both a timeout and a write error.
            currentRequest.getResponseHandler().onError(-1, null);
            currentRequest.completed = true;
        }
        // The 300 ms pause spaces out writes before the next request is taken.
        handler.sendEmptyMessageDelayed(MSG_PROCESS_QUEUE, 300);
    }

    private void processSuccess(byte[] object) {
        AppLog.logDebug(TAG,"processSuccess :-" + "-"  + (currentRequest != null));
        // A reply that arrives after the request was already closed, for example by a timeout, is
        // ignored and does not schedule the queue again.
        if (currentRequest != null && currentRequest.completed) {
            return;
        }
        if (currentRequest != null && currentRequest.getResponseHandler() != null) {
            currentRequest.getResponseHandler().onResponse(object);
            currentRequest.completed = true;
        }
        handler.sendEmptyMessageDelayed(MSG_PROCESS_QUEUE, 300);
    }

    private void sendVerify() {
        // Without the verify result within 10 s the timeout message disconnects and resets
        // verified.
        handler.sendEmptyMessageDelayed(MSG_VERIFY_TIMEOUT, 10 * 1000);
        BluetoothClientHolder.getClient().write(macAddress, serviceUuid, characteristicUuid, BleCommand.commandVerify(macAddress, deviceToken), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    handler.removeMessages(MSG_VERIFY_TIMEOUT);
                    handler.sendEmptyMessage(MSG_VERIFY_ERROR);
                }
            }
        });
    }

    /**
     * Arguments are used only when no instance exists; later calls get the existing connection
     * whatever address, token or model they pass, until release clears it.
     */
    public static BleConnection getInstance(Context context, String macAddress, String deviceToken, String deviceModel) {
        if (sInstance == null) {
            sInstance = new BleConnection(context.getApplicationContext(), macAddress, deviceToken, deviceModel);
        }
        return sInstance;
    }

    /**
     * Requests are always queued; if notify is not ready yet they wait until verification succeeds
     * and triggers the queue.
     */
    public void sendRequest(byte[] data, BleResponseHandler responseHandler) {
        BleRequest bleRequest = new BleRequest();
        bleRequest.setData(data);
        bleRequest.setResponseHandler(responseHandler);

        requestQueue.add(bleRequest);
        AppLog.logDebug(TAG," request :   notifyReady : " + notifyReady + "   verify : " + verified);
        if (notifyReady) {
            // An unverified connection with notify ready sends a new verify command for each
            // request instead of writing the request.
            if (!verified) {
                sendVerify();
            } else {
                handler.sendEmptyMessage(MSG_PROCESS_QUEUE);
            }
        }
    }

    public void release() {
        // Set first so connect and status callbacks that arrive during teardown return early.
        released = true;
        handler.removeCallbacksAndMessages(null);
        currentRequest = null;
        // Queued requests are dropped without their handlers being called.
        requestQueue.clear();
        BluetoothClientHolder.getClient().unnotify(macAddress, serviceUuid, characteristicUuid, new BleUnnotifyResponse() {
            @Override
            public void onResponse(int code) {

            }
        });
        BluetoothClientHolder.getClient().unregisterConnectStatusListener(macAddress, connectStatusListener);
        BluetoothClientHolder.getClient().disconnect(macAddress);
        // Clearing the singleton lets the next getInstance create a fresh connection.
        sInstance = null;
        AppLog.logDebug(TAG,"release  verify " + verified);
    }

    private void launchReconnect(int reason) {
        // Sends the same back-to-main action that BackgroundMonitor uses before opening the
        // reconnect screen.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("com.mibetro.airpurifier.backto.main"));
        Intent intent = new Intent(context, DeviceReconnectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // NEW_TASK is needed because the stored context is the application context, not an
        // activity; SINGLE_TOP lets an instance already on top receive the intent instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("deviceId", macAddress);
        intent.putExtra("reason", reason);
        context.startActivity(intent);
    }


    public class ConnectionHandler extends Handler {

        public ConnectionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROCESS_QUEUE:
                    // The queue moves only while the client reports status 2; otherwise the
                    // message is dropped and queued requests wait for a later trigger.
                    if (BluetoothClientHolder.getClient().getConnectStatus(macAddress) == 2) {
                        processNextRequest();
                    }
                    break;
                case MSG_SUCCESS:
                    processSuccess((byte[]) msg.obj);
                    break;
                case MSG_REQUEST_TIMEOUT:
                    processError();
                    break;
                case MSG_WRITE_ERROR:
                    processError();
                    break;
                case MSG_VERIFY_TIMEOUT:
                    // A verify timeout and a verify error are handled the same way, disconnecting
                    // and clearing verified.
                    BluetoothClientHolder.getClient().disconnect(macAddress);
                    verified = false;
                    break;
                case MSG_VERIFY_ERROR:
                    BluetoothClientHolder.getClient().disconnect(macAddress);
                    verified = false;
                    break;
                case MSG_VERIFIED:
                    verified = true;
                    // Verification success is what first starts the queue for requests added
                    // before it.
                    handler.sendEmptyMessage(MSG_PROCESS_QUEUE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * isReady lets a caller withdraw a queued request: processNextRequest skips any request whose
     * handler returns false.
     */
    public abstract static class BleResponseHandler<T> implements ResponseListener<T> {
        public abstract boolean isReady();
    }

    public class BleRequest {

        private BleResponseHandler responseHandler;

        private byte[] data;

        /**
         * Set once a reply or error has been delivered, or when the request is skipped;
         * processNextRequest reads it to decide whether the current request still blocks the
         * queue.
         */
        public boolean completed;

        public void setResponseHandler(BleResponseHandler responseHandler) {
            this.responseHandler = responseHandler;
        }

        public BleResponseHandler getResponseHandler() {
            return responseHandler;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }
    }
}
