/*
 * Base class for a device whose requests travel over up to five numbered channel objects, built
 * from UUIDs the subclass supplies, with a single pending request tracked at a time. addRequest
 * sends at once only when nothing is pending. Each removal of the pending request, by completion,
 * cancellation or an accepted response, calls sendNext to dispatch the queue head. Notifications
 * on channels 0 to 3 are fed into the inherited handleResponse with their channel index. onStart
 * registers notifications once and refreshes the MTU; reset and cancelAll clear the pending slot
 * and reset every channel.
 */
package com.mibetro.ble.core;

import androidx.annotation.CallSuper;
import androidx.annotation.GuardedBy;

import com.xiaomi.miot.ble.channel.ChannelCallback;
import com.xiaomi.miot.ble.channel.IChannelReceiver;
import com.xiaomi.miot.ble.channel.IChannelSender;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.channel.FullDuplexChannel;
import com.xiaomi.miot.core.bluetooth.ble.channel.HalfDuplexChannel;

import java.util.List;
import java.util.UUID;

public abstract class BleChannelDevice extends BleRequestQueue {
    private final Object pendingLock = new Object();
    @GuardedBy("mPendingLock")
    private volatile BleRequest pendingRequest;
    private FullDuplexChannel firstChannel;
    private FullDuplexChannel secondChannel;
    private FullDuplexChannel encryptedChannel;
    private FullDuplexChannel reverseChannel;
    private HalfDuplexChannel halfDuplexChannel;
    /**
     * Stops repeated onStart calls from registering notifications twice; reset clears it.
     */
    private boolean registered = false;

    public BleChannelDevice(String name) {
        this(null, name);
    }

    public BleChannelDevice(String address, String name) {
        super(address, name);

        // The UUID getters run from this constructor, before subclass field initialisers, so
        // implementations must not depend on subclass instance state. A channel is created only
        // when both its UUIDs are non-null. A missing channel stays null, is skipped by every
        // helper, and makes getSender return null, which fails the request with a no-connection
        // status.
        if (firstCharUuid() != null && firstNotifyUuid() != null) {
            firstChannel = new FullDuplexChannel(name, true, serviceUuid(), firstNotifyUuid(), firstCharUuid(), new IChannelReceiver() {
                @Override
                public void onReceive(byte[] bytes, int i) {
                    handleResponse(0, bytes);
                }
            });
        }

        if (secondCharUuid() != null && secondNotifyUuid() != null) {
            secondChannel = new FullDuplexChannel(name, true, serviceUuid(), secondNotifyUuid(), secondCharUuid(), new IChannelReceiver() {
                @Override
                public void onReceive(byte[] bytes, int i) {
                    handleResponse(1, bytes);
                }
            });
        }

        if (encryptedCharUuid() != null && encryptedNotifyUuid() != null) {
            encryptedChannel = new FullDuplexChannel(name, true, serviceUuid(), encryptedNotifyUuid(), encryptedCharUuid(), new IChannelReceiver() {
                @Override
                public void onReceive(byte[] bytes, int i) {
                    handleResponse(2, bytes);
                }
            });
        }

        if (reverseCharUuid() != null && reverseNotifyUuid() != null) {
            // Built with the flag false and with the write and notify UUIDs in the opposite
            // argument order to the other three channels.
            reverseChannel = new FullDuplexChannel(name, false, serviceUuid(), reverseCharUuid(), reverseNotifyUuid(), new IChannelReceiver() {
                @Override
                public void onReceive(byte[] bytes, int i) {
                    handleResponse(3, bytes);
                }
            });
        }

        if (halfDuplexUuid() != null) {
            // Created with a null receiver, so unlike the other channels its incoming data is not
            // routed to handleResponse here.
            halfDuplexChannel = new HalfDuplexChannel(name, true, serviceUuid(), halfDuplexUuid(), null);
        }
        // onDeviceReady and the first MTU push also run inside the constructor, so overrides see a
        // partly built subclass.
        onDeviceReady(name);
        updateMtu();
    }

    private void resetChannels() {
        if (firstChannel != null) {
            firstChannel.reset();
        }

        if (secondChannel != null) {
            secondChannel.reset();
        }

        if (encryptedChannel != null) {
            encryptedChannel.reset();
        }

        if (reverseChannel != null) {
            reverseChannel.reset();
        }
        if(halfDuplexChannel != null){
            halfDuplexChannel.reset();
        }
    }

    /**
     * Called with pendingLock held, after the finished request has already left the queue, so the
     * head is the next one to send. An empty queue only clears the pending slot, so a later
     * addRequest dispatches directly.
     */
    private void sendNext() {
        BleRequest nextRequest = peekRequest();
        if (nextRequest != null) {
            dispatch(nextRequest);
        } else {
            pendingRequest = null;
        }
    }

    /**
     * Reads the MTU that the shared Bluetooth manager holds for this device name and pushes it to
     * every channel, only when the subclass reports MTU support.
     */
    private void updateMtu() {
        if (supportsMtu()) {
            int mtu = BluetoothManager.get().getMtu(getDeviceName());
            applyMtu(mtu);
        }
    }

    protected abstract boolean supportsMtu();

    protected abstract UUID serviceUuid();

    protected abstract UUID firstCharUuid();

    protected abstract UUID firstNotifyUuid();

    protected abstract UUID secondCharUuid();

    protected abstract UUID secondNotifyUuid();

    protected abstract UUID encryptedCharUuid();

    protected abstract UUID encryptedNotifyUuid();

    protected abstract UUID reverseCharUuid();

    protected abstract UUID reverseNotifyUuid();

    protected abstract UUID halfDuplexUuid();

    protected void onDeviceReady(String name) {
    }

    @Override
    /* package */ void addRequest(BleRequest bleRequest) {
        super.addRequest(bleRequest);
        synchronized (pendingLock) {
            if (pendingRequest == null) {
                dispatch(bleRequest);
            }
        }
    }

    @Override
    final void removeRequest(BleRequest bleRequest) {
        super.removeRequest(bleRequest);
        synchronized (pendingLock) {
            if (pendingRequest == bleRequest) {
                sendNext();
            }
        }
    }

    /**
     * Passes the same key to the encrypted and half-duplex channels, with the flag true for the
     * first and false for the second; absent channels are ignored.
     */
    public void setEncryptKey(String key) {
        if (encryptedChannel != null) {
            encryptedChannel.setUseAesEncrypt(true, key);
        }
        if (halfDuplexChannel != null) {
            halfDuplexChannel.setUseAesEncrypt(false, key);
        }
    }

    @Override
    /* package */ final void removeRequest(BleRequest bleRequest, boolean timeout) {
        super.removeRequest(bleRequest, timeout);
        synchronized (pendingLock) {
            if (pendingRequest == bleRequest) {
                sendNext();
            }
        }
    }

    @Override
    /* package */  void dispatch(final BleRequest bleRequest) {
        super.dispatch(bleRequest);
        pendingRequest = bleRequest;
        IChannelSender channel = getSender(bleRequest);
        if (channel == null) {
            bleRequest.complete(BleResult.STATUS_ERROR_NO_CONNECTION);
        } else {
            final byte[] bytes = BleRequestQueue.requestBytes(bleRequest);
            if (encryptedChannel != null) {
                // The force-encrypt flag is set on the encrypted channel for every request,
                // whichever channel the request itself uses.
                encryptedChannel.setForceEncrypt(bleRequest.isForceEncrypt());
            }
            channel.send(bytes, bleRequest.getPriority(), new ChannelCallback() {
                @Override
                public void onCallback(int code) {
                    // A cancelled request has already left the queue through cancel, so its send
                    // outcome is ignored and its callback receives nothing.
                    if (bleRequest.isCancelled()) {
                        return;
                    }
                    // 0: sent, -1: failed, -2: timed out
                    if (code == 0 && !bleRequest.isResponseExpected()) {
                        bleRequest.complete(BleResult.STATUS_NO_ERROR);
                    } else if (code == -1) {
                        bleRequest.complete(BleResult.STATUS_ERROR_NO_CONNECTION);
                    } else if (code == -2) {
                        bleRequest.complete(BleResult.STATUS_TIMEOUT);
                    }
                }
            });
        }
    }

    @CallSuper
    protected IChannelSender getSender(BleRequest bleRequest) {
        if (bleRequest.getChannel() == 0) {
            return firstChannel;
        } else if (bleRequest.getChannel() == 1) {
            return secondChannel;
        } else if (bleRequest.getChannel() == 2) {
            return encryptedChannel;
        } else if (bleRequest.getChannel() == 3) {
            return reverseChannel;
        } else if (bleRequest.getChannel() == 4) {
            return halfDuplexChannel;
        } else {
            return null;
        }
    }

    @Override
    /* package */ void removeRequests(List<BleRequest> removeRequests) {
        super.removeRequests(removeRequests);
        synchronized (pendingLock) {
            if (removeRequests.contains(pendingRequest)) {
                sendNext();
            }
        }
    }

    @Override
    @CallSuper
    public void onStart() {
        // Registration happens once until the next reset, while the MTU is re-read on every start.
        if (!registered) {
            registerNotifications();
            registered = true;
        }
        updateMtu();
    }

    @Override
    public void reset() {
        // Drops the queue and the pending slot without completing any request, so no callback is
        // called. It then unregisters notifications and resets every channel.
        super.reset();
        synchronized (pendingLock) {
            pendingRequest = null;
        }
        if (registered) {
            unregisterNotifications();
            registered = false;
        }
        resetChannels();
    }

    @Override
    @CallSuper
    public void cancelAll() {
        // Completing the pending request inside the inherited loop can dispatch the next queued
        // one before it too is cancelled. The pending slot is cleared and the channels reset only
        // after the loop.
        super.cancelAll();
        synchronized (pendingLock) {
            pendingRequest = null;
        }
        resetChannels();
    }

    /**
     * The name given to the constructor, also used as the key for the MTU lookup.
     */
    public String getDeviceName() {
        return getName();
    }

    @CallSuper
    protected void applyMtu(int mtu) {
        if (firstChannel != null) {
            firstChannel.setMtu(mtu);
        }
        if (secondChannel != null) {
            secondChannel.setMtu(mtu);
        }
        if (encryptedChannel != null) {
            encryptedChannel.setMtu(mtu);
        }
        if (reverseChannel != null) {
            reverseChannel.setMtu(mtu);
        }
        if (halfDuplexChannel != null) {
            halfDuplexChannel.setMtu(mtu);
        }
    }

    @CallSuper
    protected void registerNotifications() {
        if (firstChannel != null) {
            firstChannel.registerNotificationResponse();
        }
        if (secondChannel != null) {
            secondChannel.registerNotificationResponse();
        }
        if (encryptedChannel != null) {
            encryptedChannel.registerNotificationResponse();
        }
        if (reverseChannel != null) {
            reverseChannel.registerNotificationResponse();
        }
        if(halfDuplexChannel != null){
            halfDuplexChannel.registerNotificationResponse();
        }
    }

    @CallSuper
    protected void unregisterNotifications() {
        if (firstChannel != null) {
            firstChannel.unregisterNotificationResponse();
        }
        if (secondChannel != null) {
            secondChannel.unregisterNotificationResponse();
        }
        if (encryptedChannel != null) {
            encryptedChannel.unregisterNotificationResponse();
        }
        if (reverseChannel != null) {
            reverseChannel.unregisterNotificationResponse();
        }
        if(halfDuplexChannel != null){
            halfDuplexChannel.unregisterNotificationResponse();
        }
    }
}
