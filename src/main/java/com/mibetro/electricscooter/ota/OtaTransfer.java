/*
 * Runs a firmware upgrade over a BLE channel as a request and reply exchange. start() sends a
 * version command, and the device's info reply triggers a start command that carries the file
 * length. Each header reply then makes the code read slices of the ROM file and send them one at a
 * time, with the device's interval between slices. Outgoing packets are split into frames and sent
 * one after another through the request queue under key 1, while incoming notifications are
 * rebuilt from their frames and handled by packet type. One timeout message is re-armed after each
 * sent sequence and cleared on each parsed reply; if it fires, the transfer fails with code 4, and
 * stop() clears all state and closes the file.
 */
package com.mibetro.electricscooter.ota;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.mibetro.ble.core.BleChannelDevice;
import com.mibetro.ble.core.BleRequestQueue;
import com.mibetro.ble.core.BleResult;
import com.mibetro.electricscooter.ui.helper.BleNotifyResultParser;
import com.mibetro.midrive.base.util.AppLog;
import com.facebook.stetho.common.LogUtil;
import com.xiaomi.common.util.ByteUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class OtaTransfer extends BaseOtaTransfer implements BleRequestQueue.NotifyListener {
    private static final String TAG = OtaTransfer.class.getSimpleName();

    /**
     * reportProgress and sendFrame set STATE_FAILED while slices are moving, and the header and
     * status branches accept it just as they accept STATE_TRANSFERRING.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_REQUESTING = 1;
    private static final int STATE_TRANSFERRING = 2;
    private static final int STATE_FAILED = 3;

    private static final int MSG_TIMEOUT = 1;

    private String deviceAddress;
    private String firmwareVersion;

    /**
     * Opened in read-write mode on the first header reply and reused for later slices; stop()
     * closes it and sets it to null, so a restart opens it again.
     */
    private RandomAccessFile romFile;
    /**
     * Device parameters from the info reply: limit becomes the timeout and interval spaces the
     * slices. Slicing only runs after the info reply has moved the phase on, so this is set before
     * any slice is sent.
     */
    PacketCodec.InfoMessage deviceRequireResponse;
    /**
     * Reply timeout in milliseconds, used until the info reply replaces it with its limit value.
     */
    private long timeoutMillis = 5000L;

    //多个数据包恢复缓存区
    private SparseArray<PacketCodec.Frame> packetBuffer = new SparseArray<>();
    /**
     * Total bytes of the buffered frames, used to size the rebuilt packet.
     */
    private int receivedLength = 0;

    private boolean awaitingAck = true;
    private int phase = STATE_NONE;
    /**
     * Checked at the top of every step and callback, so work queued before stop() does nothing
     * afterwards. The static helper classes read it directly.
     */
    boolean stopped;

    /**
     * Bound to the looper of the constructing thread, so that thread needs one. Timeout messages
     * and the delayed slice runnables both run on it.
     */
    Handler timeoutHandler = new TimeoutHandler(Looper.myLooper());

    public OtaTransfer(BleChannelDevice bleChannelDevice, String deviceAddress, String firmwareVersion, File romFile, TransferListener listener) {
        super(bleChannelDevice, romFile, listener);
        this.deviceAddress = deviceAddress;
        this.firmwareVersion = firmwareVersion;
    }

    private void sendStartRequest() {
        if (stopped) {
            return;
        }
        // REQUESTING must be set before sending, because only in this phase is an info reply taken
        // as the answer that leads to the start command.
        phase = STATE_REQUESTING;
        List<PacketCodec.Frame> frames = PacketCodec.splitFrames(PacketCodec.VersionCommand.encode());
        sendFrames(1, frames, 0, null);
    }

    private void sendFinishRequest() {
        if (stopped) {
            return;
        }
        List<PacketCodec.Frame> frames = PacketCodec.splitFrames(PacketCodec.EndCommand.encode());
        // finishTransfer runs only after every frame of the end command has been acknowledged by
        // the queue.
        sendFrames(1, frames, 0, new OtaCompletionCallback() {
            @Override
            public void call() {
                finishTransfer();
            }
        });
    }

    private void sendFileInfoRequest() {
        if (stopped) {
            return;
        }
        // Moves to TRANSFERRING so that later header and status replies are handled.
        phase = STATE_TRANSFERRING;
        List<PacketCodec.Frame> frames = PacketCodec.splitFrames(PacketCodec.StartCommand.encode(file.length()));
        sendFrames(1, frames, 0, null);
    }

    private void finishTransfer() {
        if (stopped) {
            return;
        }
        // Reports completion first, then releases the listener key, the timeout and the file
        // through stop().
        listener.onComplete();
        stop();
    }

    @Override
    public void stop() {
        // Resets reassembly state, unregisters key 1 and drops the timeout. A NextPacketRunnable
        // that was already posted is not removed, but sendFrame returns once stopped is true.
        phase = STATE_NONE;
        stopped = true;
        receivedLength = 0;
        packetBuffer.clear();
        requestQueue.removeListener(1, this);
        timeoutHandler.removeMessages(MSG_TIMEOUT);
        if (null != romFile) {
            try {
                romFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            romFile = null;
        }
    }

    @Override
    public void start() {
        // Clearing stopped lets the same object be restarted. The listener is added before the
        // first request, so the device's reply is not missed.
        stopped = false;
        phase = STATE_NONE;
        awaitingAck = true;
        requestQueue.addListener(1, this);
        sendStartRequest();
    }

    /**
     * Codes used here are 3 for send, encoding, slicing or file errors, 4 for a timeout, or the
     * device's own code taken from a text reply.
     */
    private void failTransfer(int errorCode) {
        if (stopped) {
            return;
        }
        listener.onStateChanged(errorCode);
        stop();
    }

    private void reportProgress(int progress) {
        if (stopped) {
            return;
        }
        // STATE_FAILED is accepted by the header and status branches, so replies keep being
        // handled after progress is reported.
        phase = STATE_FAILED;
        listener.onProgress(progress);
    }

    private void failWithError(int errorCode, String text) {
        if (stopped) {
            return;
        }
        // failTransfer runs before the log line, and the line still prints because the stopped
        // check above has already passed.
        failTransfer(errorCode);
        LogUtil.e(TAG, "Ota error:" + errorCode + ":" + text);
    }

    /**
     * Sends slice index as its own sequence of frames. PacketSendCallback then schedules slice
     * index+1 after the device interval, so slices go strictly one after another. An index past
     * the end stops the chain, and the timeout armed by the last sendFrames then waits for the
     * device's next reply.
     */
    private void sendFrame(List<PacketCodec.FileSlice> frames, int index) {
        if (stopped) {
            return;
        }
        if (index >= frames.size()) {
            return;
        }
        phase = STATE_FAILED;
        PacketCodec.FileSlice fileSlice = frames.get(index);

        try {
            sendFrames(1, PacketCodec.splitFrames(fileSlice.toBytes()), 0, new PacketSendCallback(this, frames, index));
        } catch (IOException e) {
            e.printStackTrace();
            failTransfer(3);
        }
    }

    /**
     * Sends frames[index] and recurses with index+1 only when the queue reports success, so one
     * frame is in flight at a time; any failure ends the transfer with code 3. Past the last frame
     * it clears any pending timeout, arms a new one and runs callback. Example: three frames are
     * sent at indexes 0, 1 and 2, and the call with index 3 arms the timeout and runs the
     * callback.
     */
    private void sendFrames(final int key, final List<PacketCodec.Frame> frames, final int index, final OtaCompletionCallback callback) {
        if (stopped) {
            return;
        }
        if (index >= frames.size()) {
            timeoutHandler.removeMessages(MSG_TIMEOUT);
            timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeoutMillis);
            if (callback != null) {
                callback.call();
            }
            return;
        }
        PacketCodec.Frame frame = frames.get(index);
        byte[] bytes = null;
        try {
            bytes = frame.toBytes();
        } catch (Exception e) {
            e.printStackTrace();
            failTransfer(3);
            return;
        }
        requestQueue.sendRequest(key, bytes, false, new BleNotifyResultParser() {
            @Override
            public void onResult(BleResult result) {
                if (stopped) {
                    return;
                }
                if (!result.isSuccess()) {
                    failTransfer(3);
                } else {
                    sendFrames(key, frames, index + 1, callback);
                }
            }
        });
    }

    @Override
    public void onNotify(int notifyId, byte[] msg) {
        if (stopped) {
            return;
        }

        // Notifications that cannot be parsed are dropped without touching the buffer.
        PacketCodec.Frame frame = PacketCodec.parseFrame(msg);
        if (frame == null) {
            return;
        }
        // frame type: 0 single, 1 first, 2 middle, 3 last
        if (frame.type == 0) {
            // A single frame is a whole packet. The buffer is still cleared so that any unfinished
            // multi-frame packet is discarded.
            dispatchResponse(frame.data);
            packetBuffer.clear();
            receivedLength = 0;
        } else if (frame.type == 1) {
            // A first frame throws away any partial packet and restarts the length count.
            packetBuffer.clear();
            receivedLength = frame.data.length;
            packetBuffer.put(frame.index, frame);
        } else if (frame.type == 2) {
            packetBuffer.put(frame.index, frame);
            receivedLength += frame.data.length;
        } else if (frame.type == 3) {
            packetBuffer.put(frame.index, frame);
            receivedLength += frame.data.length;
            // The last frame triggers assembly. SparseArray keeps its keys in ascending order, so
            // frames are joined by index and not by arrival order. Example: frames of 10, 10 and 4
            // bytes at indexes 0, 1 and 2 give a 24-byte packet.
            byte[] data = new byte[receivedLength];
            int position = 0;
            for (int i = 0; i < packetBuffer.size(); i++) {
                PacketCodec.Frame f = packetBuffer.valueAt(i);
                System.arraycopy(f.data, 0, data, position, f.data.length);
                position += f.data.length;
            }
            dispatchResponse(data);
            packetBuffer.clear();
            receivedLength = 0;
        }
    }

    private void dispatchResponse(byte[] data) {
        LogUtil.d(TAG, "dispatchResponse:" + ByteUtil.byteToString(data));
        if (stopped) {
            return;
        }
        Object response = PacketCodec.parsePacket(data);
        // Only replies that parse to a known packet clear the timeout; replies that fail to parse
        // leave it running.
        if (response != null) {
            timeoutHandler.removeMessages(MSG_TIMEOUT);
            if (response instanceof PacketCodec.InfoMessage) {
                deviceRequireResponse = (PacketCodec.InfoMessage) response;
                // The device's limit becomes the timeout for every later reply.
                timeoutMillis = deviceRequireResponse.limit;
                String remoteVersion = deviceRequireResponse.name;
                // Only an info reply that arrives while REQUESTING moves on to the start command;
                // later ones just update the parameters.
                if (this.phase == STATE_REQUESTING) {
                    AppLog.logDebug(TAG, "dispatch DeviceRequireResponse version : " + remoteVersion);
                    sendFileInfoRequest();
                }
            } else if (response instanceof PacketCodec.Header) {
                if (this.phase == STATE_TRANSFERRING || this.phase == STATE_FAILED) {
                    if (null == this.romFile) {
                        try {
                            this.romFile = new RandomAccessFile(file, "rw");
                        } catch (Exception e) {
                            e.printStackTrace();
                            failTransfer(3);
                            return;
                        }
                    }
                    // The header flag is progress in percent. A value of 100 or more sends the end
                    // command; below that, the header also tells createSlices which part of the
                    // file to read.
                    int progress = ((PacketCodec.Header) response).flag;
                    if (progress >= 100) {
                        sendFinishRequest();
                    } else {
                        reportProgress(progress);
                        try {
                            List<PacketCodec.FileSlice> frames = PacketCodec.createSlices(this.romFile, deviceRequireResponse, (PacketCodec.Header) response);
                            // A null or empty slice list fails with code 3 instead of leaving the
                            // device waiting.
                            if (frames != null && frames.size() > 0) {
                                sendFrame(frames, 0);
                            } else {
                                failTransfer(3);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            failTransfer(3);
                        }
                    }
                }
            } else if (response instanceof PacketCodec.TextMessage) {
                // A text reply in any active phase is treated as a device error and passed on with
                // its own code and message.
                if (this.phase != STATE_NONE) {
                    PacketCodec.TextMessage textMsg = (PacketCodec.TextMessage) response;
                    failWithError(textMsg.code, textMsg.text);
                }
            } else if (response instanceof PacketCodec.StatusMessage) {
                if (this.phase == STATE_TRANSFERRING || this.phase == STATE_FAILED) {
                    awaitingAck = true;
                    int progress = ((PacketCodec.StatusMessage) response).code;
                    if (progress >= 100) {
                        sendFinishRequest();
                    } else {
                        reportProgress(progress);
                        // A status below 100 only reports progress and waits for the next reply
                        // under a new timeout; the old one was already removed above.
                        timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeoutMillis);
                    }
                }
            }

        }
    }

    /**
     * A MSG_TIMEOUT that fires means no parsed reply arrived within timeoutMillis of the last sent
     * sequence, so the transfer fails with code 4.
     */
    public class TimeoutHandler extends Handler {

        TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TIMEOUT:
                    AppLog.logDebug(TAG, " ERROR_CODE_TIMEOUT ");
                    failTransfer(4);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs after all frames of one slice are sent and posts the next slice on the timeout handler.
     * A posted runnable does not carry MSG_TIMEOUT, so removeMessages(MSG_TIMEOUT) does not cancel
     * it.
     */
    static class PacketSendCallback implements OtaCompletionCallback {
        final OtaTransfer transfer;
        final List slices;
        final int index;

        PacketSendCallback(OtaTransfer transfer, List slices, int index) {
            this.transfer = transfer;
            this.slices = slices;
            this.index = index;
        }

        @Override
        public void call() {
            if (transfer.stopped) {
                return;
            }
            transfer.timeoutHandler.postDelayed(new NextPacketRunnable(this), transfer.deviceRequireResponse.interval);
        }
    }

    static class NextPacketRunnable implements Runnable {
        final PacketSendCallback sendCallback;

        NextPacketRunnable(PacketSendCallback sendCallback) {
            this.sendCallback = sendCallback;
        }

        @Override
        public void run() {
            sendCallback.transfer.sendFrame(sendCallback.slices, sendCallback.index + 1);
        }
    }

    /**
     * A null or empty current version always needs an upgrade, and a null or empty latest version
     * never does. A non-empty base version must parse equal to the current version; otherwise
     * current must be strictly lower than latest. Example: base 1.0.5, current 1.0.5 and latest
     * 1.1.0 give 1000005 < 1001000, so the result is true.
     */
    public boolean isUpgradeRequired(String baseVersion, String latest, String current) {
        if (current == null) {
            return true;
        }
        if (TextUtils.isEmpty(current)) {
            return true;
        }
        long currentLongVersion = parseVersion(current);
        if (latest == null) {
            return false;
        }
        if (TextUtils.isEmpty(latest)) {
            return false;
        }
        long latestVersion = parseVersion(latest);
        if (!TextUtils.isEmpty(baseVersion) && parseVersion(baseVersion) != currentLongVersion) {
            return false;
        }
        AppLog.logDebug("xxxx", currentLongVersion + " -- " + latestVersion);
        return currentLongVersion < latestVersion;
    }

    /**
     * Weights each dot-separated part by 1000 raised to its distance from the end, so 1.2.3
     * becomes 1002003, and a part that is not an integer counts as 0. Parts are weighted from the
     * right, so 1.2 gives 1002 while 1.0.0 gives 1000000.
     */
    private long parseVersion(String version) {
        String[] versionPart = version.split("\\.");
        int length = versionPart.length;
        long versionLong = 0;
        for (int i = 0; i < length; i++) {
            int weight = length - i - 1;
            String v = versionPart[i];
            int vv = 0;
            try {
                vv = Integer.parseInt(v);
            } catch (Exception e) {
            }
            versionLong = (long) (versionLong + vv * Math.pow(1000, weight));
        }
        return versionLong;
    }
}
