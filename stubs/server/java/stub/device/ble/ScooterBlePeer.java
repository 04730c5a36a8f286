package stub.device.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.mibetro.electricscooter.common.ScooterConstants;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for an electric scooter's BLE side (not a real one): it advertises under the name the
 * bind scan looks for and answers the plugin's command frames ([cmd][length, 4 bytes LE][payload])
 * with [cmd | 0x80][length][code][data]: bind (the payload is empty) answers the device id, unlock
 * and lock change the lock state, status answers it, every other command answers code 0. Its GATT
 * service uses the plugin's own UUIDs (ScooterConstants), which are left blank, so a
 * connection to it stops where the app's does.
 */
public class ScooterBlePeer extends BlePeer {

    public final String deviceId;
    public boolean locked = true;

    public ScooterBlePeer(String mac, String name, String deviceId) {
        super(mac, name);
        this.deviceId = deviceId;
    }

    @Override
    protected byte[] manufacturerData() {
        return new byte[]{0x00, 0x00};
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(ScooterConstants.PRIMARY_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(ScooterConstants.PRIMARY_CHAR_UUID_C, BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(characteristic(ScooterConstants.PRIMARY_CHAR_UUID_B, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        return Collections.singletonList(service);
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        int cmd = value.length == 0 ? 0 : value[0] & 0x7f;
        byte[] data = new byte[0];
        if (value.length == 0) {
            data = deviceId.getBytes(StandardCharsets.UTF_8);
        } else if (cmd == 0x01) {
            locked = false;
        } else if (cmd == 0x06) {
            locked = true;
        } else if (cmd == 0x07) {
            data = new byte[]{(byte) (locked ? 1 : 0)};
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(cmd | 0x80);
        for (int i = 0; i < 4; i++) {
            reply.write(data.length >> (8 * i));
        }
        reply.write(0);
        reply.write(data, 0, data.length);
        notify(ScooterConstants.PRIMARY_CHAR_UUID_B, reply.toByteArray());
    }
}
