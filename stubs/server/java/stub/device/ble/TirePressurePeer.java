package stub.device.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.mibetro.tirepressure.protocol.TirePressureConstants;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the tire-pressure sensor box (not a real device): service 13147100-…, command
 * frames [length, command, payload] written to …7102 and answered there as notifications
 * [length, command | 0x80, payload]; the clock on …7103; history pages on …7101. It keeps the
 * bound user and connect key, four wheel sensors, the alarm thresholds and settings, and its
 * history, and advertises the wheels' readings as manufacturer data.
 */
public class TirePressurePeer extends BlePeer {

    public static final UUID SERVICE = TirePressureConstants.getServiceUuid();
    public static final UUID DATA = TirePressureConstants.getNotifyUuid();
    public static final UUID COMMAND = TirePressureConstants.getWriteUuid();
    public static final UUID CLOCK = TirePressureConstants.getIndicateUuid();

    public static final int PAGE_SIZE = 1024;
    /** The records the box has when it starts, one a minute from this time (seconds). */
    public static final int HISTORY = 3;
    public static final int HISTORY_START = 1_700_000_000;
    private static final int PAGE_HEADER = 24;
    private static final int RECORD = 20;
    private static final int WRITING = 0x11223344;
    private static final int DONE = 0x55667788;

    /** One wheel sensor: positions 1 LF, 2 RF, 3 RR, 4 LR. */
    public static class Sensor {
        public byte[] id;
        public int pressure;
        public int temperature;
        public boolean lowBattery;

        Sensor(byte[] id, int pressure, int temperature) {
            this.id = id;
            this.pressure = pressure;
            this.temperature = temperature;
        }
    }

    public final Sensor[] sensors = new Sensor[4];
    public int channel = (int) TirePressureConstants.PACKAGE_ID_LONG_1;
    public int major = 0;
    public int minor = 3;
    public int patch = 20;
    public String subVersion = "B";
    public int battery = 80;
    /** Standard pressures (0.1 bar) and alarm temperatures (°C), front and rear. */
    public int frontPressure = 24;
    public int rearPressure = 24;
    public int frontTemperature = 75;
    public int rearTemperature = 75;
    public int learnMode;
    public int gsensor = 1;
    public int lcd = 1;
    /** Whether the user presses "confirm" on the box when a phone asks to bind. */
    public boolean userConfirms = true;
    public String boundUser;
    public long clock;

    private byte[] connectKey;
    private String pendingUser;
    private byte[] pendingKey;
    private int pendingTimestamp;
    private boolean verified;
    private final SecureRandom random = new SecureRandom();
    private final List<byte[]> pages = new ArrayList<>();
    private int records;

    public TirePressurePeer(String mac, String suffix) {
        super(mac, TirePressureConstants.DEVICE_NAME_PREFIX_T01 + suffix);
        sensors[0] = new Sensor(new byte[]{0x11, 0x22, 0x33, 0x41}, 24, 28);
        sensors[1] = new Sensor(new byte[]{0x11, 0x22, 0x33, 0x42}, 25, 29);
        sensors[2] = new Sensor(new byte[]{0x11, 0x22, 0x33, 0x43}, 23, 30);
        sensors[3] = new Sensor(new byte[]{0x11, 0x22, 0x33, 0x44}, 24, 27);
        // the box has a drive on record: a reading a minute
        for (int i = 0; i < HISTORY; i++) {
            recordHistory(HISTORY_START + 60 * i);
        }
    }

    /** The connect key issued at the last confirmed bind, as the app stores it (28 hex digits). */
    public String getConnectKey() {
        return connectKey == null ? null : hex(connectKey);
    }

    /** Binds as if a phone had done it before (for a device already on the account). */
    public void bindTo(String userId) {
        boundUser = userId;
        connectKey = new byte[14];
        random.nextBytes(connectKey);
    }

    /** Changes one wheel's reading and advertises it. */
    public void setWheel(int position, int pressure, int temperature) {
        sensors[position - 1].pressure = pressure;
        sensors[position - 1].temperature = temperature;
        advertiseState();
    }

    /** Stores one history record of the current readings; a full page is closed and a new one begun. */
    public void recordHistory(int secondsSinceEpoch) {
        int perPage = (PAGE_SIZE - PAGE_HEADER) / RECORD;
        if (pages.isEmpty() || records == perPage) {
            if (!pages.isEmpty()) {
                putInt(pages.get(pages.size() - 1), 8, DONE);
            }
            byte[] page = new byte[PAGE_SIZE];
            putInt(page, 0, secondsSinceEpoch);
            putInt(page, 4, WRITING);
            putInt(page, 16, pages.size());
            pages.add(page);
            records = 0;
        }
        byte[] page = pages.get(pages.size() - 1);
        int offset = PAGE_HEADER + records * RECORD;
        for (int i = 0; i < 4; i++) {
            System.arraycopy(sensorBytes(i), 0, page, offset + i * 4, 4);
        }
        page[offset + 16] = (byte) battery;
        page[offset + 17] = stateByte();
        records++;
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int rw = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        service.addCharacteristic(characteristic(DATA, rw));
        service.addCharacteristic(characteristic(COMMAND, rw));
        service.addCharacteristic(characteristic(CLOCK, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE));
        return Collections.singletonList(service);
    }

    @Override
    protected void onDisconnected() {
        verified = false;
    }

    @Override
    protected void onFirmwareInstalled(byte[] image) {
        String version = FirmwareImage.versionOf(image);
        if (version != null) {
            String[] parts = version.replaceAll("[^0-9.]", "").split("\\.");
            major = Integer.parseInt(parts[0]);
            minor = Integer.parseInt(parts[1]);
            patch = Integer.parseInt(parts[2]);
            subVersion = version.replaceAll("[0-9.]", "");
        }
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (CLOCK.equals(characteristic)) {
            if (value.length == 4) {
                clock = readInt(value, 0) & 0xFFFFFFFFL;
            }
        } else if (DATA.equals(characteristic)) {
            sendPage(value);
        } else if (COMMAND.equals(characteristic)) {
            onCommand(value);
        }
    }

    private void onCommand(byte[] frame) {
        if (frame.length < 2 || (frame[0] & 0xFF) != frame.length - 1) {
            error(0, 2);
            return;
        }
        int cmd = frame[1] & 0xFF;
        byte[] p = Arrays.copyOfRange(frame, 2, frame.length);
        switch (cmd) {
            case 0x07: // bind: the user id as text; answers a timestamp and a new connect key
                pendingUser = new String(p, StandardCharsets.ISO_8859_1);
                pendingTimestamp = (int) (System.currentTimeMillis() / 1000);
                pendingKey = new byte[14];
                random.nextBytes(pendingKey);
                ByteArrayOutputStream bind = new ByteArrayOutputStream();
                bind.write(intBytes(pendingTimestamp), 0, 4);
                bind.write(pendingKey, 0, 14);
                reply(cmd, bind.toByteArray());
                return;
            case 0x08: // user confirm: the bind timestamp back; the user presses the button
                boolean confirmed = pendingKey != null && p.length == 4 && readInt(p, 0) == pendingTimestamp && userConfirms;
                if (confirmed) {
                    boundUser = pendingUser;
                    connectKey = pendingKey;
                }
                pendingKey = null;
                reply(cmd, new byte[]{(byte) (confirmed ? 1 : 2)});
                return;
            case 0x09: // verify: timestamp and the first 14 bytes of the MD5 over it, the MAC and the key
                verified = p.length == 18 && connectKey != null && Arrays.equals(Arrays.copyOfRange(p, 4, 18),
                        Arrays.copyOf(md5(String.format(Locale.US, "%10d", readInt(p, 0)) + mac.replace(":", "").toUpperCase(Locale.US) + hex(connectKey)), 14));
                reply(cmd, new byte[]{(byte) (verified ? 1 : 2)});
                return;
            default:
                break;
        }
        if (!verified) {
            error(cmd, 1);
            return;
        }
        switch (cmd) {
            case 0x01: // set sensor ids: [position, id x4] per sensor
                for (int i = 0; i + 4 < p.length; i += 5) {
                    int position = p[i];
                    if (position >= 1 && position <= 4) {
                        sensors[position - 1].id = Arrays.copyOfRange(p, i + 1, i + 5);
                    }
                }
                advertiseState();
                reply(cmd, new byte[0]);
                break;
            case 0x02: // set standard pressure
            case 0x03: // set alarm temperature
                if (p.length != 2 || (p[0] != 1 && p[0] != 2)) {
                    error(cmd, 2);
                    break;
                }
                int v = p[1] & 0xFF;
                if (cmd == 0x02) {
                    if (p[0] == 1) frontPressure = v; else rearPressure = v;
                } else {
                    if (p[0] == 1) frontTemperature = v; else rearTemperature = v;
                }
                advertiseState();
                reply(cmd, new byte[0]);
                break;
            case 0x04: // channel
                reply(cmd, intBytes(channel));
                break;
            case 0x05: // sensor id of a position
                if (p.length != 1 || p[0] < 1 || p[0] > 4) {
                    error(cmd, 2);
                    break;
                }
                byte[] id = new byte[5];
                id[0] = p[0];
                System.arraycopy(sensors[p[0] - 1].id, 0, id, 1, 4);
                reply(cmd, id);
                break;
            case 0x06: // learned sensor ids, 4 bytes each, wheels in order
                for (int i = 0; i + 3 < p.length && i / 4 < 4; i += 4) {
                    sensors[i / 4].id = Arrays.copyOfRange(p, i, i + 4);
                }
                learnMode = 0;
                advertiseState();
                reply(cmd, new byte[0]);
                break;
            case 0x0A: // standard pressure of a position
            case 0x0B: // alarm temperature of a position
                if (p.length != 1 || (p[0] != 1 && p[0] != 2)) {
                    error(cmd, 2);
                    break;
                }
                int value = cmd == 0x0A ? (p[0] == 1 ? frontPressure : rearPressure) : (p[0] == 1 ? frontTemperature : rearTemperature);
                reply(cmd, new byte[]{p[0], (byte) value});
                break;
            case 0x0C: // firmware version: patch (16 bit), minor, major
                reply(cmd, new byte[]{(byte) patch, (byte) (patch >> 8), (byte) minor, (byte) major});
                break;
            case 0x0D: // sub version letters, last first
                byte[] sub = new byte[4];
                for (int i = 0; i < subVersion.length() && i < 4; i++) {
                    sub[3 - i] = (byte) subVersion.charAt(i);
                }
                reply(cmd, sub);
                break;
            case 0x0F: // learn mode
                learnMode = p.length > 0 ? p[0] & 0x01 : 0;
                reply(cmd, new byte[]{(byte) learnMode});
                break;
            case 0x10:
                reply(cmd, new byte[]{(byte) learnMode});
                break;
            case 0x13: // g-sensor sensitivity
                gsensor = p.length > 0 ? p[0] & 0x01 : gsensor;
                reply(cmd, new byte[]{(byte) gsensor});
                break;
            case 0x14:
                reply(cmd, new byte[]{(byte) gsensor});
                break;
            case 0x15: // LCD backlight
                lcd = p.length > 0 ? p[0] & 0x01 : lcd;
                reply(cmd, new byte[]{(byte) lcd});
                break;
            case 0x16:
                reply(cmd, new byte[]{(byte) lcd});
                break;
            case 0x3E: // factory reset: default thresholds and settings, no bound user
                frontPressure = rearPressure = 24;
                frontTemperature = rearTemperature = 75;
                gsensor = lcd = 1;
                learnMode = 0;
                boundUser = null;
                connectKey = null;
                reply(cmd, new byte[]{1});
                break;
            default:
                error(cmd, 3);
                break;
        }
    }

    /** [1] the first page, [2, n] page n: the page goes out in 20-byte chunks on the data characteristic. */
    private void sendPage(byte[] request) {
        if (!verified || request.length < 2) {
            return;
        }
        int index = request[1] == 1 ? 0 : (request.length > 2 ? request[2] & 0xFF : 0);
        byte[] page = index < pages.size() ? pages.get(index) : new byte[PAGE_SIZE];
        for (int offset = 0; offset < PAGE_SIZE; offset += 20) {
            notify(DATA, Arrays.copyOfRange(page, offset, Math.min(PAGE_SIZE, offset + 20)));
        }
    }

    @Override
    protected byte[] manufacturerData() {
        byte[] data = new byte[27];
        data[0] = 0x4D;
        data[1] = 0x07;
        String[] octets = mac.split(":");
        for (int i = 0; i < 6; i++) {
            data[2 + i] = (byte) Integer.parseInt(octets[5 - i], 16);
        }
        // wheels in advertising order: LF, RF, RR, LR
        System.arraycopy(sensorBytes(0), 0, data, 8, 4);
        System.arraycopy(sensorBytes(1), 0, data, 12, 4);
        System.arraycopy(sensorBytes(2), 0, data, 16, 4);
        System.arraycopy(sensorBytes(3), 0, data, 20, 4);
        data[24] = (byte) battery;
        data[25] = stateByte();
        data[26] = (byte) (isConnected() ? 1 : 0);
        return data;
    }

    /** pressure, temperature, status (bit 2 low battery), then position and the alarm bits HP LP HT LT. */
    private byte[] sensorBytes(int i) {
        Sensor s = sensors[i];
        int standard = i < 2 ? frontPressure : rearPressure;
        int alarm = i < 2 ? frontTemperature : rearTemperature;
        int flags = (i + 1) & 0x07;
        if (s.pressure > Math.floor(standard * 1.25)) flags |= 1 << 3;
        if (s.pressure < Math.floor(standard * 0.75)) flags |= 1 << 4;
        if (s.temperature > alarm) flags |= 1 << 5;
        if (s.temperature < -20) flags |= 1 << 6;
        int status = 0x01 | (s.lowBattery ? 0x04 : 0);
        return new byte[]{(byte) s.pressure, (byte) s.temperature, (byte) status, (byte) flags};
    }

    private byte stateByte() {
        return (byte) (0x10 | 0x20 | (battery < 20 ? 0x40 : 0));
    }

    private void reply(int cmd, byte[] payload) {
        byte[] frame = new byte[payload.length + 2];
        frame[0] = (byte) (payload.length + 1);
        frame[1] = (byte) (cmd | 0x80);
        System.arraycopy(payload, 0, frame, 2, payload.length);
        notify(COMMAND, frame);
    }

    private void error(int cmd, int code) {
        notify(COMMAND, new byte[]{2, (byte) 0xFF, (byte) code});
    }

    static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    static int readInt(byte[] b, int offset) {
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8 | (b[offset + 2] & 0xFF) << 16 | (b[offset + 3] & 0xFF) << 24;
    }

    static byte[] intBytes(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    static void putInt(byte[] b, int offset, int v) {
        System.arraycopy(intBytes(v), 0, b, offset, 4);
    }
}
