package stub.device.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.mibetro.airpurifier.ble.BleConstants;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the car air purifier (not a real device): service 13148000-…, one characteristic
 * …8001 that takes command frames [length, command, payload] and answers as notifications
 * [length, command | 0x80, payload]. It keeps the bound user and connect key, power, work mode,
 * PM2.5, the filter type and the run time per fan speed, which grows while it runs, and advertises
 * them as manufacturer data.
 */
public class AirPurifierPeer extends BlePeer {

    public static final UUID SERVICE = UUID.fromString(BleConstants.MAI_SERVICE_UUID);
    public static final UUID CHARACTERISTIC = UUID.fromString(BleConstants.MAI_CHARACTERISTIC_UUID);

    public int channel = (int) BleConstants.MAI_MODULE_TYPE_ID;
    public String version = "1.2.3";
    public int switchOn = 1;
    /** 0 regular, 1 smart, 2 duty, 3 power. */
    public int workMode = 2;
    public int pm25 = 42;
    public int filterType;
    /** Run time counters of the current filter, per fan speed (silent, standard, speed). */
    public int silentTime;
    public int standardTime;
    public int speedTime;
    public boolean userConfirms = true;
    public String boundUser;

    private byte[] connectKey;
    private String pendingUser;
    private byte[] pendingKey;
    private int pendingTimestamp;
    private boolean verified;
    private final SecureRandom random = new SecureRandom();

    public AirPurifierPeer(String mac, String suffix) {
        this(mac, suffix, false);
    }

    /** The second model (70mai_c02_…, channel 19001001) when secondModel is set. */
    public AirPurifierPeer(String mac, String suffix, boolean secondModel) {
        super(mac, (secondModel ? BleConstants.MAI2_ADV_NAME_PREFIX : BleConstants.MAI_ADV_NAME_PREFIX) + suffix);
        if (secondModel) {
            channel = (int) BleConstants.MAI2_MODULE_TYPE_ID;
        }
    }

    public String getConnectKey() {
        return connectKey == null ? null : TirePressurePeer.hex(connectKey);
    }

    /** Binds as if a phone had done it before (for a device already on the account). */
    public void bindTo(String userId) {
        boundUser = userId;
        connectKey = new byte[14];
        random.nextBytes(connectKey);
    }

    /** The fan runs for the given number of run-time units at the current work mode. */
    public void run(int units) {
        if (switchOn == 0) {
            return;
        }
        if (workMode == 1) {
            silentTime = Math.min(0xFFFF, silentTime + units);
        } else if (workMode == 3) {
            speedTime = Math.min(0xFFFF, speedTime + units);
        } else {
            standardTime = Math.min(0xFFFF, standardTime + units);
        }
        advertiseState();
    }

    /** Advertised air quality: 0 while the sensor warms up after power-on, then 1 excellent, 2 good, 3 bad. */
    public int pmStatus() {
        if (switchOn == 0) {
            return 0;
        }
        return pm25 <= 35 ? 1 : pm25 <= 75 ? 2 : 3;
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        return Collections.singletonList(service);
    }

    @Override
    protected void onDisconnected() {
        verified = false;
    }

    @Override
    protected void onFirmwareInstalled(byte[] image) {
        String v = FirmwareImage.versionOf(image);
        if (v != null) {
            version = v;
        }
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] frame) {
        if (!CHARACTERISTIC.equals(characteristic)) {
            return;
        }
        if (frame.length < 2 || (frame[0] & 0xFF) != frame.length - 1) {
            error(2);
            return;
        }
        int cmd = frame[1] & 0xFF;
        byte[] p = Arrays.copyOfRange(frame, 2, frame.length);
        switch (cmd) {
            case 0x01: // bind: user id; answers a timestamp and a new connect key
                pendingUser = new String(p, StandardCharsets.ISO_8859_1);
                pendingTimestamp = (int) (System.currentTimeMillis() / 1000);
                pendingKey = new byte[14];
                random.nextBytes(pendingKey);
                ByteArrayOutputStream bind = new ByteArrayOutputStream();
                bind.write(TirePressurePeer.intBytes(pendingTimestamp), 0, 4);
                bind.write(pendingKey, 0, 14);
                reply(cmd, bind.toByteArray());
                return;
            case 0x02: // user confirm on the device
                boolean confirmed = pendingKey != null && p.length == 4 && TirePressurePeer.readInt(p, 0) == pendingTimestamp && userConfirms;
                if (confirmed) {
                    boundUser = pendingUser;
                    connectKey = pendingKey;
                }
                pendingKey = null;
                reply(cmd, new byte[]{(byte) (confirmed ? 1 : 2)});
                return;
            case 0x03: // verify the connect key
                verified = p.length == 18 && connectKey != null && Arrays.equals(Arrays.copyOfRange(p, 4, 18),
                        Arrays.copyOf(TirePressurePeer.md5(String.format(Locale.US, "%10d", TirePressurePeer.readInt(p, 0))
                                + mac.replace(":", "").toUpperCase(Locale.US) + getConnectKey()), 14));
                reply(cmd, new byte[]{(byte) (verified ? 1 : 2)});
                return;
            default:
                break;
        }
        if (!verified) {
            error(1);
            return;
        }
        switch (cmd) {
            case 0x04:
                reply(cmd, TirePressurePeer.intBytes(channel));
                break;
            case 0x05: {
                String[] parts = version.split("\\.");
                int patch = Integer.parseInt(parts[2]);
                reply(cmd, new byte[]{(byte) patch, (byte) (patch >> 8), (byte) Integer.parseInt(parts[1]), (byte) Integer.parseInt(parts[0])});
                break;
            }
            case 0x0A: // work mode
                workMode = p.length > 0 ? p[0] & 0x03 : workMode;
                advertiseState();
                reply(cmd, new byte[]{(byte) workMode});
                break;
            case 0x0B: // power
                switchOn = p.length > 0 ? p[0] & 0x01 : switchOn;
                advertiseState();
                reply(cmd, new byte[]{(byte) switchOn});
                break;
            case 0x0C: // run times of the filter now fitted
                if (p.length != 6) {
                    error(2);
                    break;
                }
                silentTime = u16(p, 0);
                standardTime = u16(p, 2);
                speedTime = u16(p, 4);
                advertiseState();
                reply(cmd, runTimes());
                break;
            case 0x0D:
                reply(cmd, new byte[]{(byte) workMode});
                break;
            case 0x0E:
                reply(cmd, new byte[]{(byte) switchOn});
                break;
            case 0x0F:
                reply(cmd, new byte[]{(byte) pm25, (byte) (pm25 >> 8)});
                break;
            case 0x10:
                reply(cmd, runTimes());
                break;
            case 0x11: // air volume cleaned by the current filter
                reply(cmd, TirePressurePeer.intBytes((silentTime * 10 + standardTime * 20 + speedTime * 30) * 2 / 60));
                break;
            case 0x12: // sensor state: 1 once it has a reading, 0 while it warms up (the quality is in the advertisement)
                reply(cmd, new byte[]{(byte) (pmStatus() == 0 ? 0 : 1)});
                break;
            case 0x13: // a new filter of the given type: its run time starts from zero
                filterType = p.length > 0 ? p[0] & 0x01 : filterType;
                silentTime = standardTime = speedTime = 0;
                advertiseState();
                reply(cmd, new byte[]{(byte) filterType});
                break;
            case 0x14:
                reply(cmd, new byte[]{(byte) filterType});
                break;
            case 0x3E: // factory reset
                switchOn = 1;
                workMode = 2;
                boundUser = null;
                connectKey = null;
                advertiseState();
                reply(cmd, new byte[]{1});
                break;
            default:
                error(3);
                break;
        }
    }

    @Override
    protected byte[] manufacturerData() {
        byte[] data = new byte[19];
        data[0] = 0x4D;
        data[1] = 0x07;
        String[] octets = mac.split(":");
        for (int i = 0; i < 6; i++) {
            data[2 + i] = (byte) Integer.parseInt(octets[5 - i], 16);
        }
        data[8] = (byte) switchOn;
        data[9] = (byte) workMode;
        int pm = pmStatus() << 12 | Math.min(pm25, 0x0FFF);
        data[10] = (byte) pm;
        data[11] = (byte) (pm >> 8);
        System.arraycopy(runTimes(), 0, data, 12, 6);
        data[18] = (byte) (filterType | (isConnected() ? 0x02 : 0));
        return data;
    }

    private byte[] runTimes() {
        return new byte[]{(byte) silentTime, (byte) (silentTime >> 8), (byte) standardTime, (byte) (standardTime >> 8),
                (byte) speedTime, (byte) (speedTime >> 8)};
    }

    private static int u16(byte[] b, int offset) {
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8;
    }

    private void reply(int cmd, byte[] payload) {
        byte[] frame = new byte[payload.length + 2];
        frame[0] = (byte) (payload.length + 1);
        frame[1] = (byte) (cmd | 0x80);
        System.arraycopy(payload, 0, frame, 2, payload.length);
        notify(CHARACTERISTIC, frame);
    }

    private void error(int code) {
        notify(CHARACTERISTIC, new byte[]{2, (byte) 0xFF, (byte) code});
    }
}
