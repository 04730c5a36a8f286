package stub.device.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * Stand-in for the device side of Nordic's legacy DFU service (bootloader from before the DFU
 * Version characteristic): start with the image sizes, optional init packet, packet receipt
 * notifications, the image itself, validate, then activate-and-reset, after which the peer runs
 * the image it received.
 */
public class LegacyDfuTarget {

    public static final UUID SERVICE = UUID.fromString("00001530-1212-EFDE-1523-785FEABCD123");
    public static final UUID CONTROL_POINT = UUID.fromString("00001531-1212-EFDE-1523-785FEABCD123");
    public static final UUID PACKET = UUID.fromString("00001532-1212-EFDE-1523-785FEABCD123");

    private static final int RESPONSE = 0x10;
    private static final int RECEIPT = 0x11;
    private static final int SUCCESS = 1;
    private static final int INVALID_STATE = 2;
    private static final int CRC_ERROR = 5;

    private final BlePeer peer;
    private boolean awaitingSizes;
    private boolean receivingInit;
    private boolean receivingImage;
    private int imageSize;
    private int receiptEvery;
    private int packets;
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    /** The last image activated on the device. */
    public byte[] installed;

    LegacyDfuTarget(BlePeer peer) {
        this.peer = peer;
    }

    BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(BlePeer.characteristic(CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        service.addCharacteristic(BlePeer.characteristic(PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        return service;
    }

    boolean handles(UUID characteristic) {
        return CONTROL_POINT.equals(characteristic) || PACKET.equals(characteristic);
    }

    void onWrite(UUID characteristic, byte[] value) {
        if (CONTROL_POINT.equals(characteristic)) {
            onCommand(value);
        } else {
            onPacket(value);
        }
    }

    private void onCommand(byte[] value) {
        switch (value[0]) {
            case 1: // start DFU: the image sizes follow on the packet characteristic
                awaitingSizes = true;
                image.reset();
                break;
            case 2: // init packet start / complete
                if (value.length > 1 && value[1] == 1) {
                    receivingInit = false;
                    respond(2, SUCCESS);
                } else {
                    receivingInit = true;
                }
                break;
            case 3: // receive the firmware image
                receivingImage = true;
                packets = 0;
                break;
            case 4: // validate
                respond(4, image.size() == imageSize ? SUCCESS : CRC_ERROR);
                break;
            case 5: // activate and reset
                installed = image.toByteArray();
                peer.onFirmwareInstalled(installed);
                peer.disconnectAll();
                break;
            case 6: // reset
                receivingImage = false;
                peer.disconnectAll();
                break;
            case 8: // packet receipt notification request
                receiptEvery = (value[1] & 0xFF) | (value[2] & 0xFF) << 8;
                break;
            default:
                respond(value[0], INVALID_STATE);
                break;
        }
    }

    private void onPacket(byte[] value) {
        if (awaitingSizes) {
            awaitingSizes = false;
            imageSize = 0;
            for (int i = 0; i + 3 < value.length; i += 4) {
                imageSize += (value[i] & 0xFF) | (value[i + 1] & 0xFF) << 8 | (value[i + 2] & 0xFF) << 16 | (value[i + 3] & 0xFF) << 24;
            }
            respond(1, SUCCESS);
        } else if (receivingInit) {
            return;
        } else if (receivingImage) {
            image.write(value, 0, value.length);
            packets++;
            if (image.size() >= imageSize) {
                receivingImage = false;
                respond(3, SUCCESS);
            } else if (receiptEvery > 0 && packets % receiptEvery == 0) {
                int n = image.size();
                peer.notify(CONTROL_POINT, new byte[]{RECEIPT, (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
            }
        }
    }

    private void respond(int request, int status) {
        peer.notify(CONTROL_POINT, new byte[]{RESPONSE, (byte) request, (byte) status});
    }
}
