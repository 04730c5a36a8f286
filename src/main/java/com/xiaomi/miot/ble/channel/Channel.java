/*
 * Splits an outgoing payload into MTU-sized frames and rebuilds incoming ones, using a small
 * control and ack protocol in both directions. Public calls (send, onRead, reset, setMtu) are
 * posted to one worker looper, where all protocol state lives and assertRuntime(false) checks the
 * thread. Link writes through write(), user callbacks and onReceive all run on the main looper.
 * Sending goes CTR, then ack status 1, then data frames, then the final ack, with status 5 acks
 * asking for one frame again. Receiving goes CTR, then ack status 1, then data frames, then status
 * 5 acks for gaps, then ack status 0 and delivery. One Timer at a time guards each wait, and the
 * protocol timeout reports -2 and resets to IDLE.
 */
package com.xiaomi.miot.ble.channel;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.common.util.CRCUtil;
import com.xiaomi.common.util.DeviceAesCrypt;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.ble.channel.packet.ACKPacket;
import com.xiaomi.miot.ble.channel.packet.CTRPacket;
import com.xiaomi.miot.ble.channel.packet.DataPacket;
import com.xiaomi.miot.ble.channel.packet.Packet;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

public abstract class Channel implements IChannel {
    private static final String TAG = "Channel";

    /**
     * Delay in milliseconds of the watchdog that performWrite starts around a write when no other
     * timer is running.
     */
    private static final long TIMEOUT = 6 * 1000; // 6s

    /**
     * Name of that watchdog; isExceptionTimerOn matches the running Timer's name against it, so
     * WriteCallback cancels only this kind of timer.
     */
    private static final String TIMER_EXCEPTION = "exception";

    protected static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Callback of the send in progress: set by performSend, cleared by resetChannelStatus, and
     * used by onSendCallback to report the final code.
     */
    private ChannelCallback mChannelCallback;

    private ChannelState mCurrentState;

    /**
     * Sequence number last requested with a status 5 ack while receiving; mSyncPacketHandler
     * accepts only a frame with this number, and 0 means no request is pending.
     */
    private int mCurrentSync;

    /**
     * 获取 AES key
     */
    public abstract String getAesKey();

    /**
     * 是否做AES加密
     */
    public abstract boolean useAesEncrypt();

    /**
     * 是否做crc32校验
     */
    public abstract boolean useCrc32Verify();

    /**
     * Number of data frames in the current transfer, computed by getFrameCount when sending and
     * taken from the peer's CTR when receiving; sequence numbers run from 1 to this value.
     */
    private int mFrameCount;

    /**
     * Highest sequence number already recovered by the sync loop; syncLostPacket starts scanning
     * just after it.
     */
    private int mLastSync;

    private Handler mMainHandler;

    /**
     * Link MTU, 23 by default; it is read and written under mLock and changed only while IDLE.
     */
    private int mMtu;

    private Object mLock;

    /**
     * Package type sent in our CTR or taken from the peer's CTR, and handed to onReceive with the
     * payload.
     */
    private int mPackageType;

    private Timer mTimer;

    /**
     * When sending, the payload length after encryption and before the CRC; when receiving, the
     * running sum of accepted frame lengths, which sizes the reassembly buffer.
     */
    private int mTotalBytes;

    private Handler mWorkerHandler;

    /**
     * Encrypted payload plus the optional 4-byte CRC, which sendDataPacket slices into frames.
     */
    private byte[] mBytesToWrite;

    /**
     * Received frames keyed by their 1-based sequence number.
     */
    private SparseArray<Packet> mReceivedPackets;

    /**
     * Hands a reassembled payload and its package type to onReceive when run on the main handler.
     */
    private class ReceiveCallback implements Runnable {
        private byte[] bytes;
        private int packageType;

        ReceiveCallback(byte[] bytes, int packageType) {
            this.bytes = bytes;
            this.packageType = packageType;
        }

        @Override
        public void run() {
            Channel.this.onReceive(this.bytes, this.packageType);
        }
    }

    /**
     * Wraps the callback given to write(). On completion it stops the watchdog if that is the
     * timer running, then posts the result to the worker thread, so callbacks can call methods
     * that assert the worker thread.
     */
    private class WriteCallback implements ChannelCallback {
        ChannelCallback callback;

        WriteCallback(ChannelCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCallback(final int resultCode) {
            // Only the watchdog is stopped; a protocol timer started after the write keeps
            // running.
            if (Channel.this.isExceptionTimerOn()) {
                Channel.this.stopTimer();
            }
            Channel.this.mWorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    WriteCallback.this.callback.onCallback(resultCode);
                }
            });
        }
    }

    /**
     * At MTU 23 each frame carries 18 data bytes. The timer and the worker handler share the
     * static ChannelLooper thread, so all Channels created while it lives do their protocol work
     * on that one thread.
     */
    public Channel() {
        mMtu = 23;
        mCurrentState = ChannelState.IDLE;
        mLock = new Object();
        mReceivedPackets = new SparseArray<Packet>();

        Looper workerLooper = ChannelLooper.get();

        mTimer = new Timer(workerLooper);
        mMainHandler = new Handler(Looper.getMainLooper());
        mWorkerHandler = new Handler(workerLooper);
    }

    /**
     * Throws a bare RuntimeException unless the current looper is the main looper (true) or the
     * worker looper (false). Protocol methods pass false because their fields, apart from mMtu,
     * are not locked.
     */
    private void assertRuntime(boolean runInMainThread) {
        Looper assertLooper = runInMainThread ? Looper.getMainLooper() : this.mWorkerHandler
                .getLooper();
        if (Looper.myLooper() != assertLooper) {
            throw new RuntimeException();
        }
    }

    /**
     * True when the given 4 bytes equal CRCUtil's CRC32 of the data.
     */
    private boolean checkCRC32(byte[] packages, byte[] crc) {
        return ByteUtil.equals(crc, CRCUtil.CRC32(packages));
    }

    private void dispatchOnReceive(byte[] packages) {
        this.mMainHandler.post(new ReceiveCallback(packages, this.mPackageType));
    }

    /**
     * Ceiling division of the size, plus 4 CRC bytes when enabled, by the frame payload. With CRC
     * at MTU 23, 40 bytes become 44, and (43 / 18) + 1 = 3 frames of 18, 18 and 8 bytes. A size of
     * 0 still gives 1 frame, because -1 / 18 is 0 in Java.
     */
    private int getFrameCount(int packageSize) {
        if (useCrc32Verify()) {
            packageSize += 4;
        }
        return ((packageSize - 1) / getMaxDataLengthPerPacket()) + 1;
    }

    /**
     * MTU minus 3 and minus 2 more; the default 23 gives 18.
     */
    private int getMaxDataLengthPerPacket() {
        int mtuWithHeader;
        synchronized (this.mLock) {
            mtuWithHeader = (this.mMtu - 3) - 2;
        }
        return mtuWithHeader;
    }

    /**
     * Joins frames 1 to mFrameCount in sequence order into an mTotalBytes buffer, then strips and
     * checks the trailing CRC and decrypts, as configured. Throws IllegalStateException if any
     * frame is missing, so it runs only after syncLostPacket finds no gap. Returns EMPTY_BYTES on
     * short input, a CRC mismatch or a decrypt error, which startSyncPacket treats as failure.
     */
    private byte[] getTotalReceivedBytes() {
        assertRuntime(false);
        if (this.mReceivedPackets.size() != this.mFrameCount) {
            throw new IllegalStateException();
        }
        ByteBuffer buffer = ByteBuffer.allocate(this.mTotalBytes);
        for (int i = 1; i <= this.mFrameCount; i++) {
            ((DataPacket) this.mReceivedPackets.get(i)).fillByteBuffer(buffer);
        }
        byte[] packages;
        if (useCrc32Verify()) {
            if (this.mTotalBytes < 4) {
                BleLog.e(TAG, "received bytes too short for crc!!");
                return ByteUtil.EMPTY_BYTES;
            }
            // The last 4 bytes are the CRC and the rest is payload; absolute gets leave the buffer
            // position alone.
            byte[] crc = new byte[]{buffer.get(this.mTotalBytes - 4), buffer.get(this.mTotalBytes - 3), buffer.get(this.mTotalBytes - 2), buffer.get(this.mTotalBytes - 1)};
            packages = new byte[(this.mTotalBytes - 4)];
            System.arraycopy(buffer.array(), 0, packages, 0, this.mTotalBytes - 4);
            if (!checkCRC32(packages, crc)) {
                BleLog.e(TAG, "check crc failed!!");
                return ByteUtil.EMPTY_BYTES;
            }
        } else {
            // Without CRC the backing array is exactly mTotalBytes long, so it is the whole
            // payload.
            packages = buffer.array();
        }
        if (!useAesEncrypt()) {
            return packages;
        }
        try {
            byte[] decryptedBytes = DeviceAesCrypt.decrypt(getAesKey(), packages);
            BleLog.d(TAG, "value after decrypt: " + parse(decryptedBytes));
            return decryptedBytes;
        } catch (Exception e) {
            BleLog.w(TAG, "decrypt error!");
            e.printStackTrace();
            return ByteUtil.EMPTY_BYTES;
        }
    }

    /**
     * Timer.getName returns "" when nothing runs, so this is false then.
     */
    private boolean isExceptionTimerOn() {
        return TIMER_EXCEPTION.equals(this.mTimer.getName());
    }

    private boolean isTimerOn() {
        return this.mTimer.isRunning();
    }

    /**
     * Accepts a frame only if its sequence is in 1 to mFrameCount and not stored yet, and returns
     * false otherwise without changing state. On acceptance it adds the frame's length to
     * mTotalBytes and stops the running timer, so the caller must arm the next wait.
     */
    private boolean onDataPacketReceived(DataPacket dataPacket) {
        assertRuntime(false);
        int seq = dataPacket.getSeq();
        if (seq < 1 || seq > this.mFrameCount) {
            BleLog.w(TAG, String.format("dataPacket seq %d out of range", seq));
            return false;
        }
        if (this.mReceivedPackets.get(dataPacket.getSeq()) != null) {
            return false;
        }
        this.mReceivedPackets.put(dataPacket.getSeq(), dataPacket);
        this.mTotalBytes += dataPacket.getDataLength();
        stopTimer();
        return true;
    }

    /**
     * Runs the handler of the first STATE_MACHINE row matching the current state and the event. A
     * pair with no row, such as a data frame arriving while IDLE, is only logged.
     */
    private final void onPostState(ChannelEvent event, Object... objs) {
        boolean handled = false;
        assertRuntime(false);
        BleLog.d(TAG, String.format("state = %s, event = %s", this.mCurrentState, event));
        for (ChannelStateBlock stateBlock : this.STATE_MACHINE) {
            if (stateBlock.state == this.mCurrentState && stateBlock.event == event) {
                stateBlock.handler.handleState(objs);
                handled = true;
                break;
            }
        }
        if (!handled) {
            BleLog.e(TAG, "STATE_MACHINE not handled!");
        }
    }

    /**
     * Captures the callback before posting, because resetChannelStatus usually clears
     * mChannelCallback right after, before the main thread runs the post.
     */
    private void onSendCallback(final int resultCode) {
        assertRuntime(false);
        if (this.mChannelCallback != null) {
            final ChannelCallback channelCallback = this.mChannelCallback;
            this.mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    channelCallback.onCallback(resultCode);
                }
            });
        }
    }

    /**
     * Formats bytes as upper-case hex pairs joined by '-', so {0x0A, 0xFF} gives "(0x) 0A-FF". The
     * array holds 3n-1 chars, so there is no trailing dash; null or empty input gives "".
     */
    public static String parse(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        char[] hexChars = new char[((bytes.length * 3) - 1)];
        for (int j = 0; j < bytes.length; j++) {
            // Masking stops sign extension, so byte -1 becomes 255 and both nibble indexes stay in
            // 0..15.
            int v = bytes[j] & 255;
            hexChars[j * 3] = HEX_ARRAY[v >>> 4];
            hexChars[(j * 3) + 1] = HEX_ARRAY[v & 15];
            if (j != bytes.length - 1) {
                hexChars[(j * 3) + 2] = '-';
            }
        }
        return "(0x) " + new String(hexChars);
    }

    /**
     * Maps the parsed packet's name to a state machine event; any other name is ignored.
     */
    private void performOnRead(byte[] packages) {
        assertRuntime(false);
        Packet packet = Packet.getPacket(packages);
        switch (packet.getName()) {
            case "ctr":
                onPostState(ChannelEvent.RECV_CTR, packet);
                return;
            case "ack":
                onPostState(ChannelEvent.RECV_ACK, packet);
                return;
            case "data":
                onPostState(ChannelEvent.RECV_DATA, packet);
                return;
            default:
                return;
        }
    }

    /**
     * Starts a transfer only from IDLE; otherwise the caller gets -3 (Code.BUSY) on the main
     * thread and state is untouched. It records the type and callback, encrypts if configured,
     * sizes the frames, appends the CRC and sends the CTR.
     */
    private void performSend(byte[] value, int packageType, final ChannelCallback callback) {
        assertRuntime(false);
        if (this.mCurrentState != ChannelState.IDLE) {
            this.mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCallback(-3);
                }
            });
            return;
        }
        this.mPackageType = packageType;
        // Leaving IDLE here makes later sends answer busy and leaves any peer CTR unhandled until
        // a reset.
        this.mCurrentState = ChannelState.READY;
        this.mChannelCallback = callback;

        byte[] encryptedBytes;
        if (useAesEncrypt()) {
            BleLog.d(TAG, "value before encrypt: " + parse(value));
            try {
                encryptedBytes = DeviceAesCrypt.encrypt(getAesKey(), value);
            } catch (Exception e) {
                BleLog.w(TAG, "encrypt error!");
                e.printStackTrace();
                // An encryption failure reports -1 (Code.FAIL) and frees the channel.
                onSendCallback(-1);
                resetChannelStatus();
                return;
            }
        } else {
            encryptedBytes = value;
        }

        this.mTotalBytes = encryptedBytes.length;
        // Frames are counted from the encrypted length; getFrameCount adds the CRC bytes itself,
        // so mTotalBytes excludes them.
        this.mFrameCount = getFrameCount(this.mTotalBytes);
        BleLog.d(TAG, String.format("totalBytes = %d, frameCount = %d", this.mTotalBytes, this.mFrameCount));

        if (useCrc32Verify()) {
            this.mBytesToWrite = Arrays.copyOf(encryptedBytes, encryptedBytes.length + 4);
            System.arraycopy(CRCUtil.CRC32(encryptedBytes), 0, this.mBytesToWrite, encryptedBytes.length, 4);
        } else {
            this.mBytesToWrite = Arrays.copyOf(encryptedBytes, encryptedBytes.length);
        }

        sendStartFlowPacket(packageType);
    }

    /**
     * Ignored unless IDLE, so frame size cannot change during a transfer; a rejected value is
     * dropped, not queued.
     */
    private void performSetMtu(int newMtu) {
        assertRuntime(false);
        if (this.mCurrentState != ChannelState.IDLE) {
            BleLog.w(TAG, "set mtu failed for current state is not IDLE");
            return;
        }
        synchronized (this.mLock) {
            this.mMtu = newMtu;
        }
    }

    private void performWrite(Packet packet, final ChannelCallback callback) {
        performWrite(packet, callback, false);
    }

    /**
     * Serializes the packet on the worker, then calls the abstract write on the main thread with a
     * WriteCallback wrapper. The watchdog starts only if no timer is running; a running timer is
     * left in place. With noResponse the callback also runs at once with 0 on the worker thread,
     * so sendDataPacket moves on without waiting for the link.
     */
    private void performWrite(Packet packet, final ChannelCallback callback, final boolean noResponse) {
        assertRuntime(false);
        if (callback == null) {
            throw new NullPointerException("callback can't be null");
        }
        if (!isTimerOn()) {
            startExceptionTimer();
        }
        final byte[] packages = packet.toBytes();
        this.mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Channel.this.write(packages, new WriteCallback(callback), noResponse);
            }
        });
        if (noResponse) {
            callback.onCallback(0);
        }
    }

    /**
     * Returns to IDLE and clears the timer and every per-transfer field; mPackageType and mMtu
     * keep their values.
     */
    private void resetChannelStatus() {
        assertRuntime(false);
        stopTimer();
        setCurrentState(ChannelState.IDLE);
        this.mBytesToWrite = null;
        this.mFrameCount = 0;
        this.mChannelCallback = null;
        this.mReceivedPackets.clear();
        this.mCurrentSync = 0;
        this.mLastSync = 0;
        this.mTotalBytes = 0;
    }

    /**
     * Sends the frame at 0-based packetIndex as sequence packetIndex + 1. The slice starts at
     * packetIndex times the frame payload and ends at the next frame's start or the buffer end;
     * with 44 bytes and 18 per frame, index 2 covers 36 to min(44, 54) = 44. With
     * sendNextDataPacket true the callback chain sends each following index. When the index
     * reaches mFrameCount it enters SYNC and waits up to 30 s for the peer's final ack. Resend
     * requests pass false to send a single frame.
     */
    private void sendDataPacket(final int packetIndex, final boolean sendNextDataPacket) {
        assertRuntime(false);
        if (packetIndex >= this.mFrameCount) {
            BleLog.d(TAG, " all packets sent!!");
            setCurrentState(ChannelState.SYNC);
            startTimer(30 * 1000);
            return;
        }
        int maxDataLengthPerPacket = getMaxDataLengthPerPacket();
        int offset = packetIndex * maxDataLengthPerPacket;
        DataPacket dataPacket = new DataPacket(packetIndex + 1, this.mBytesToWrite, offset, Math.min(this.mBytesToWrite.length, (packetIndex + 1) * maxDataLengthPerPacket));
        performWrite(dataPacket, new ChannelCallback() {
            @Override
            public void onCallback(int resultCode) {
                Channel.this.assertRuntime(false);
                if (resultCode != 0) {
                    BleLog.w(Channel.TAG, String.format("packet %d write failed", packetIndex));
                }
                if (sendNextDataPacket) {
                    Channel.this.sendDataPacket(packetIndex + 1, sendNextDataPacket);
                }
            }
        }, true);
    }

    /**
     * Writes the CTR with the frame count and type, then raises SEND_CTR at once; in READY that
     * moves to WAIT_START_ACK with a 6 s timer. If the CTR write fails, the sender gets -1 and the
     * channel resets.
     */
    private void sendStartFlowPacket(int type) {
        assertRuntime(false);
        performWrite(new CTRPacket(this.mFrameCount, type), new ChannelCallback() {
            @Override
            public void onCallback(int resultCode) {
                Channel.this.assertRuntime(false);
                if (resultCode != 0) {
                    Channel.this.onSendCallback(-1);
                    Channel.this.resetChannelStatus();
                }
            }
        });
        onPostState(ChannelEvent.SEND_CTR);
    }

    private void setCurrentState(ChannelState state) {
        assertRuntime(false);
        BleLog.d(TAG, String.format("state = %s", state));
        this.mCurrentState = state;
    }

    /**
     * Watchdog for one write. On expiry it throws TimeoutException, which TimerCallback.run
     * catches and prints before clearing the timer record; no code is reported and state is not
     * reset.
     */
    private void startExceptionTimer() {
        startTimer(TIMEOUT, new Timer.TimerCallback(TIMER_EXCEPTION) {
            @Override
            public void onTimerCallback() throws TimeoutException {
                throw new TimeoutException();
            }

            @Override
            public void resetCallback() {
                Channel.this.mTimer.resetCallback();
            }
        });
    }

    /**
     * Receiver step after the last frame or a gap timeout: arms the 6 s protocol timer, enters
     * SYNC, and lets syncLostPacket request the first missing frame. With nothing missing it
     * reassembles; an empty result resets silently. Otherwise it writes ack status 0, resets, and
     * posts the payload to onReceive only if that write succeeded. The bytes are taken before the
     * reset, because the reset clears mReceivedPackets.
     */
    private void startSyncPacket() {
        assertRuntime(false);
        startTimer();
        setCurrentState(ChannelState.SYNC);
        if (!syncLostPacket()) {
            final byte[] bytes = getTotalReceivedBytes();
            if (ByteUtil.isEmpty(bytes)) {
                resetChannelStatus();
            } else {
                performWrite(new ACKPacket(0), new ChannelCallback() {
                    @Override
                    public void onCallback(int resultCode) {
                        Channel.this.assertRuntime(false);
                        Channel.this.resetChannelStatus();
                        if (resultCode == 0) {
                            Channel.this.dispatchOnReceive(bytes);
                        }
                    }
                });
            }
        }
    }

    /**
     * A 6 s protocol timer using mTimeoutHandler.
     */
    private void startTimer() {
        startTimer(6 * 1000);
    }

    private void startTimer(long timeout) {
        startTimer(timeout, this.mTimeoutHandler);
    }

    private void startTimer(long timeout, Timer.TimerCallback onTimeout) {
        this.mTimer.start(onTimeout, timeout);
    }

    private void stopTimer() {
        this.mTimer.stop();
    }

    /**
     * Finds the first missing sequence after mLastSync. With 5 frames, frames {1, 2, 4} received
     * and mLastSync 0, it requests 3; once 3 arrives, mLastSync is 3 and it requests 5. It returns
     * false when none are missing.
     */
    private boolean syncLostPacket() {
        assertRuntime(false);
        int i = this.mLastSync + 1;
        while (i <= this.mFrameCount && this.mReceivedPackets.get(i) != null) {
            i++;
        }
        if (i <= this.mFrameCount) {
            this.mCurrentSync = i;
            // Status 5 with a sequence asks the sender for that frame again; the 6 s timer
            // restarts once the request is written, and a failed write resets.
            performWrite(new ACKPacket(5, i), new ChannelCallback() {
                @Override
                public void onCallback(int resultCode) {
                    Channel.this.assertRuntime(false);
                    if (resultCode == 0) {
                        Channel.this.startTimer();
                    } else {
                        Channel.this.resetChannelStatus();
                    }
                }
            });
            setCurrentState(ChannelState.SYNC_ACK);
            return true;
        }
        return false;
    }

    /**
     * Link input may come from any thread; parsing and the state change run on the worker.
     */
    @Override
    public final void onRead(final byte[] bytes) {
        this.mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                Channel.this.performOnRead(bytes);
            }
        });
    }

    @Override
    public final void reset() {
        this.mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                Channel.this.resetChannelStatus();
            }
        });
    }

    /**
     * Returns at once; the result reaches callback on the main thread, and a concurrent transfer
     * makes it -3.
     */
    @Override
    public final void send(final byte[] packages, final int type, final ChannelCallback callback) {
        this.mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                Channel.this.performSend(packages, type, callback);
            }
        });
    }

    @Override
    public final void setMtu(final int mtu) {
        this.mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                Channel.this.performSetMtu(mtu);
            }
        });
    }

    /**
     * Default protocol timeout: reports -2 (Code.TIMEOUT) to the pending sender callback, if there
     * is one, and resets.
     */
    private final Timer.TimerCallback mTimeoutHandler = new Timer.TimerCallback(getClass().getSimpleName()) {
        @Override
        public void onTimerCallback() {
            Channel.this.assertRuntime(false);
            Channel.this.onSendCallback(-2);
            Channel.this.resetChannelStatus();
        }

        @Override
        public void resetCallback() {
            Channel.this.mTimer.resetCallback();
        }
    };

    /**
     * Sender-side ack handling in WAIT_START_ACK and SYNC. Status 0 means the peer got everything:
     * report 0 and reset. Status 1 accepts the CTR and starts the frame chain. Status 5 asks for
     * one frame again. Any other status reports -1 and resets.
     */
    private final IChannelStateHandler mReceiveACKHandler = new IChannelStateHandler() {
        @Override
        public void handleState(Object... args) {
            Channel.this.assertRuntime(false);
            ACKPacket ackPacket = (ACKPacket) args[0];
            switch (ackPacket.getStatus()) {
                case 0:
                    Channel.this.onSendCallback(0);
                    Channel.this.resetChannelStatus();
                    return;
                case 1:
                    Channel.this.stopTimer();
                    Channel.this.setCurrentState(ChannelState.WRITING);
                    Channel.this.sendDataPacket(0, true);
                    return;
                case 5:
                    int lostPacketIndex = ackPacket.getSeq();
                    // Out-of-range resend requests are dropped, and the current timer keeps
                    // running.
                    if (lostPacketIndex < 1 || lostPacketIndex > Channel.this.mFrameCount) {
                        return;
                    }
                    // Turns the 1-based sequence into an index, so seq 3 resends index 2; the 6 s
                    // timer then replaces the 30 s SYNC wait.
                    Channel.this.sendDataPacket(lostPacketIndex - 1, false);
                    Channel.this.startTimer();
                    return;
                default:
                    Channel.this.onSendCallback(-1);
                    Channel.this.resetChannelStatus();
                    return;
            }
        }
    };

    /**
     * Receiver start, handled only in IDLE: rejects a frame count below 1, stores the count and
     * type, writes ack status 1, and ends in READING, where data frames are accepted. A failed ack
     * write resets; a successful one arms the 6 s timer.
     */
    private final IChannelStateHandler mRecvCTRHandler = new IChannelStateHandler() {
        @Override
        public void handleState(Object... args) {
            Channel.this.assertRuntime(false);
            CTRPacket ctrPacket = (CTRPacket) args[0];
            if (ctrPacket.getFrameCount() < 1) {
                BleLog.e(Channel.TAG, "invalid frame count!!");
                return;
            }
            Channel.this.mFrameCount = ctrPacket.getFrameCount();
            Channel.this.mPackageType = ctrPacket.getPackageType();
            ACKPacket ackPacket = new ACKPacket(1);
            Channel.this.setCurrentState(ChannelState.READY);
            Channel.this.performWrite(ackPacket, new ChannelCallback() {
                @Override
                public void onCallback(int resultCode) {
                    Channel.this.assertRuntime(false);
                    if (resultCode == 0) {
                        Channel.this.startTimer();
                    } else {
                        Channel.this.resetChannelStatus();
                    }
                }
            });
            Channel.this.setCurrentState(ChannelState.READING);
        }
    };

    /**
     * Stores each new frame. The last sequence number starts the sync phase at once. Any other
     * frame arms a 6 s WaitData timer that starts sync if no further frame comes, because each
     * accepted frame stops the previous timer. Sync then requests any gaps.
     */
    private final IChannelStateHandler mRecvDataHandler = new IChannelStateHandler() {
        @Override
        public void handleState(Object... args) {
            Channel.this.assertRuntime(false);
            DataPacket dataPacket = (DataPacket) args[0];
            if (!Channel.this.onDataPacketReceived(dataPacket)) {
                BleLog.w(Channel.TAG, "dataPacket repeated!!");
            } else if (dataPacket.getSeq() == Channel.this.mFrameCount) {
                Channel.this.startSyncPacket();
            } else {
                Channel.this.startTimer(6 * 1000, new Timer.TimerCallback("WaitData") {
                    @Override
                    public void onTimerCallback() {
                        Channel.this.startSyncPacket();
                    }

                    @Override
                    public void resetCallback() {
                        Channel.this.mTimer.resetCallback();
                    }
                });
            }
        }
    };

    /**
     * Accepts only the frame just requested. After storing it, the scan point advances and
     * startSyncPacket looks for the next gap or finishes.
     */
    private final IChannelStateHandler mSyncPacketHandler = new IChannelStateHandler() {
        @Override
        public void handleState(Object... args) {
            Channel.this.assertRuntime(false);
            DataPacket syncPacket = (DataPacket) args[0];
            if (syncPacket.getSeq() != Channel.this.mCurrentSync) {
                BleLog.e(Channel.TAG, "sync packet not matched!!");
            } else if (Channel.this.onDataPacketReceived(syncPacket)) {
                Channel.this.mLastSync = Channel.this.mCurrentSync;
                Channel.this.mCurrentSync = 0;
                Channel.this.startSyncPacket();
            } else {
                BleLog.w(Channel.TAG, "sync packet repeated!!");
            }
        }
    };

    /**
     * After the CTR is sent, waits 6 s for the peer's ack.
     */
    private final IChannelStateHandler mWaitStartACKHandler = new IChannelStateHandler() {
        @Override
        public void handleState(Object... args) {
            Channel.this.assertRuntime(false);
            Channel.this.setCurrentState(ChannelState.WAIT_START_ACK);
            Channel.this.startTimer();
        }
    };

    /**
     * Declared after the handler fields because field initializers run in text order; declared
     * earlier, it would hold null handlers. Only these six state and event pairs are handled, and
     * packets in any other state, such as WRITING, are logged and dropped.
     */
    private final ChannelStateBlock[] STATE_MACHINE = new ChannelStateBlock[]{new ChannelStateBlock(ChannelState.READY, ChannelEvent.SEND_CTR, this.mWaitStartACKHandler), new ChannelStateBlock(ChannelState.WAIT_START_ACK, ChannelEvent.RECV_ACK, this.mReceiveACKHandler), new ChannelStateBlock(ChannelState.SYNC, ChannelEvent.RECV_ACK, this.mReceiveACKHandler), new ChannelStateBlock(ChannelState.IDLE, ChannelEvent.RECV_CTR, this.mRecvCTRHandler), new ChannelStateBlock(ChannelState.READING, ChannelEvent.RECV_DATA, this.mRecvDataHandler), new ChannelStateBlock(ChannelState.SYNC_ACK, ChannelEvent.RECV_DATA, this.mSyncPacketHandler)};
}
