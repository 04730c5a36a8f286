package stub.device.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a BLE device (not a real one): it advertises on Robolectric's LE scanner, accepts
 * GATT connections through Robolectric's BluetoothGatt shadow, and answers each write from the
 * state its subclass keeps. Answers go out as notifications on the caller's thread, the way the
 * shadow delivers its own callbacks. It also serves Nordic's legacy DFU service, so a firmware
 * push runs against it (see {@link LegacyDfuTarget}).
 */
public abstract class BlePeer {

    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected final String mac;
    protected final String name;
    protected final BluetoothDevice device;
    /** The advertised record; rewritten in place when the state it shows changes. */
    private byte[] advertisement;
    private final List<Link> links = new ArrayList<>();
    private boolean inRange = true;
    private ScanResult heard;
    public final LegacyDfuTarget dfu = new LegacyDfuTarget(this);
    /** Every frame written to the peer, in order. */
    public final List<byte[]> received = new ArrayList<>();
    /** Writes not yet handled, in arrival order (a phone may write again from inside a write callback). */
    private final java.util.ArrayDeque<Object[]> pending = new java.util.ArrayDeque<>();
    private boolean handling;

    protected BlePeer(String mac, String name) {
        this.mac = mac;
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    /** Switches the phone's Bluetooth on, then starts advertising and accepting connections. */
    public void start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(gatt -> {
            if (inRange) {
                accept(gatt);
            }
        });
        advertisement = buildAdvertisement();
        heard = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -55, SystemClock.elapsedRealtimeNanos());
        scanner().addScanResult(heard);
    }

    private static ShadowBluetoothLeScanner scanner() {
        return Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    /** A peer out of range is not heard and no longer connects; a link it has is dropped. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (inRange) {
            scanner().addScanResult(heard);
        } else {
            // the scanner keeps what it heard: the advertisement is taken back out of it
            ((java.util.Set<?>) org.robolectric.util.ReflectionHelpers.getField(scanner(), "scanResults")).remove(heard);
            for (Link link : new ArrayList<>(links)) {
                link.drop();
            }
        }
    }

    public String getMac() {
        return mac;
    }

    public boolean isConnected() {
        return !links.isEmpty();
    }

    /** The AD structures: complete local name, then manufacturer data. */
    private byte[] buildAdvertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] nameBytes = name.getBytes();
        out.write(nameBytes.length + 1);
        out.write(ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE);
        out.write(nameBytes, 0, nameBytes.length);
        byte[] data = manufacturerData();
        out.write(data.length + 1);
        out.write(0xFF);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    /** Refreshes the advertised state (the record is shared with the scanner, so it changes in place). */
    protected void advertiseState() {
        if (advertisement != null) {
            byte[] fresh = buildAdvertisement();
            System.arraycopy(fresh, 0, advertisement, 0, Math.min(fresh.length, advertisement.length));
        }
    }

    /** The manufacturer-specific payload of the advertisement (company id first). */
    protected abstract byte[] manufacturerData();

    /** The device's own GATT services. */
    protected abstract List<BluetoothGattService> services();

    /** A frame written to one of the device's characteristics. */
    protected abstract void onWrite(UUID characteristic, byte[] value);

    /** A link went down. */
    protected void onDisconnected() {
    }

    /** The bootloader activated a pushed image: the device now runs it. */
    protected void onFirmwareInstalled(byte[] image) {
    }

    /** Sends a notification on the given characteristic to every connected phone. */
    protected void notify(UUID characteristic, byte[] value) {
        for (Link link : new ArrayList<>(links)) {
            link.notify(characteristic, value);
        }
    }

    /** The device drops its links (a reset or a reboot). */
    protected void disconnectAll() {
        for (Link link : new ArrayList<>(links)) {
            link.drop();
        }
    }

    public static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        List<BluetoothGattService> all = new ArrayList<>(services());
        all.add(dfu.service());
        for (BluetoothGattService s : all) {
            shadow.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        Link link = new Link(gatt, shadow, shadow.getGattCallback());
        shadow.setGattCallback(link);
        links.add(link);
        shadow.notifyConnection(mac);
    }

    /** One phone's connection: forwards the shadow's callbacks to the phone and hands writes to the peer. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback phone;

        Link(BluetoothGatt gatt, ShadowBluetoothGatt shadow, BluetoothGattCallback phone) {
            this.gatt = gatt;
            this.shadow = shadow;
            this.phone = phone;
        }

        void notify(UUID uuid, byte[] value) {
            for (BluetoothGattService s : gatt.getServices()) {
                BluetoothGattCharacteristic c = s.getCharacteristic(uuid);
                if (c != null) {
                    c.setValue(value);
                    phone.onCharacteristicChanged(gatt, c, value.clone());
                    return;
                }
            }
        }

        void drop() {
            if (links.remove(this)) {
                shadow.notifyDisconnection(mac);
                onDisconnected();
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED && links.remove(this)) {
                onDisconnected();
            }
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            Thread caller = Thread.currentThread();
            if (android.os.Looper.getMainLooper().isCurrentThread()) {
                phone.onDescriptorWrite(g, d, status);
                return;
            }
            // A phone writing from a worker thread (Nordic's DFU) waits for this answer after the
            // write returns: deliver it once the caller waits, as the Bluetooth binder thread would.
            Thread binder = new Thread(() -> {
                long deadline = System.currentTimeMillis() + 2000;
                while (caller.isAlive() && caller.getState() != Thread.State.WAITING
                        && caller.getState() != Thread.State.TIMED_WAITING
                        && System.currentTimeMillis() < deadline) {
                    Thread.yield();
                }
                phone.onDescriptorWrite(g, d, status);
            }, "ble-peer-binder");
            binder.setDaemon(true);
            binder.start();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            phone.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            pending.add(new Object[]{c.getUuid(), c.getValue() == null ? new byte[0] : c.getValue().clone()});
            phone.onCharacteristicWrite(g, c, status);
            if (handling) {
                return;
            }
            handling = true;
            try {
                Object[] write;
                while ((write = pending.poll()) != null) {
                    UUID uuid = (UUID) write[0];
                    byte[] value = (byte[]) write[1];
                    received.add(value);
                    if (dfu.handles(uuid)) {
                        dfu.onWrite(uuid, value);
                    } else {
                        onWrite(uuid, value);
                    }
                }
            } finally {
                handling = false;
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            phone.onMtuChanged(g, mtu, status);
        }
    }
}
