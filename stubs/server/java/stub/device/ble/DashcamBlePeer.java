package stub.device.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.mibetro.dashcam.ble.BleConstants;
import com.mibetro.dashcam.message.Acks;
import com.mibetro.dashcam.message.Envelope;
import com.mibetro.dashcam.message.Payload;
import com.mibetro.dashcam.message.proto.AuthMessages;
import com.xiaomi.common.util.DeviceAesCrypt;
import com.xiaomi.miot.ble.channel.Channel;
import com.xiaomi.miot.ble.channel.ChannelCallback;
import com.xiaomi.miot.ble.channel.Code;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import stub.cloud.DashcamApi;

/**
 * Stand-in for the BLE side of a 4G dashcam (not a real one), or of another BLE model by its
 * channel: it advertises as "BHSENS…" with the
 * dashcam service and speaks the framed channels the app opens on it (the encrypted pair
 * …0002/…0001 and the reverse pair …0011/…0010), carrying the protobuf envelope. It answers a
 * user's auth request with a challenge and its Wi-Fi identity (or with user id 0 once
 * {@link #ownerDenies} is set), a user it already knows by its BT key with an empty ack, a
 * challenge answer with an empty ack when it matches what the cloud stand-in computes for this
 * device (then it switches the encrypted channel to that BT key), and device information
 * (request 2: its 4G module and SIM, or with retry 1 whether the module is online). A toggle
 * (Wi-Fi on or off) is applied without a reply.
 */
public class DashcamBlePeer extends BlePeer {

    public final String deviceId;
    public final String wifiMac;
    public final String ssid;
    /** Channel in the beacon: type 42, model 42001 (the 4G model with BLE) unless given. */
    public final int deviceChannel;
    /** The owner refuses the pairing on the camera. */
    public volatile boolean ownerDenies;
    /** The last Wi-Fi toggle the phone sent (false: Wi-Fi off). */
    public volatile Boolean wifiOn;
    /**
     * The 4G module's identity as the camera reports it (device info, request 2): the app reads
     * the firmware-version field as the module's id, the model field as the SIM's ICCID (19 digits
     * and a check digit, of the same operator, 01, as the IMSI) and the vendor field as its IMSI.
     */
    public final String pluginId;
    public final String iccid = "89860112345678901237";
    public volatile String imsi = "460011234567890";
    /** The 4G module reaches the network (request 2, retry 1). */
    public volatile boolean online = true;
    private String btAesKey;
    private byte[] challenge;
    private final Link encrypted = new Link(BleConstants.ENCRYPTED_NOTIFY_UUID, true);
    private final Link reverse = new Link(BleConstants.REVERSE_CHAR_UUID, false);

    public DashcamBlePeer(String mac, String deviceId, String wifiMac, String ssid) {
        this(mac, deviceId, wifiMac, ssid, 42001001);
    }

    public DashcamBlePeer(String mac, String deviceId, String wifiMac, String ssid, int deviceChannel) {
        super(mac, BleConstants.DEVICE_NAME_PREFIX + mac.replace(":", "").substring(6));
        this.deviceChannel = deviceChannel;
        this.deviceId = deviceId;
        this.wifiMac = wifiMac;
        this.ssid = ssid;
        this.pluginId = "P" + deviceId;
    }

    /** MiBeacon as the app's scanners parse it (AdvPacket): 0x0909, the device channel, frame control, version. */
    @Override
    protected byte[] manufacturerData() {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0x0909).putInt(deviceChannel)
                .put((byte) 0).put((byte) 3).array();
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(BleConstants.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        service.addCharacteristic(characteristic(BleConstants.ENCRYPTED_CHAR_UUID, write));
        service.addCharacteristic(characteristic(BleConstants.ENCRYPTED_NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        service.addCharacteristic(characteristic(BleConstants.REVERSE_NOTIFY_UUID, write));
        service.addCharacteristic(characteristic(BleConstants.REVERSE_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        return Collections.singletonList(service);
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (BleConstants.ENCRYPTED_CHAR_UUID.equals(characteristic)) {
            encrypted.onRead(value);
        } else if (BleConstants.REVERSE_NOTIFY_UUID.equals(characteristic)) {
            reverse.onRead(value);
        }
    }

    private void onEnvelope(Link link, byte[] bytes, int type) {
        Envelope.Request2 request;
        try {
            request = Envelope.Request2.parseFrom(bytes);
        } catch (InvalidProtocolBufferNanoException e) {
            return;
        }
        Envelope.Request2 reply = new Envelope.Request2();
        reply.requestId = request.requestId;
        reply.retryCount = request.retryCount;
        Acks.Acknowledgement ack = new Acks.Acknowledgement();
        if (request.getValueCase() == 0 && request.requestId == 2) {
            Payload.Body body = new Payload.Body();
            if (request.retryCount == 0) {
                Payload.Body.Info info = new Payload.Body.Info();
                info.deviceName = deviceId;
                info.firmwareVersion = pluginId;
                info.model = iccid;
                info.vendor = imsi;
                body.setInfo(info);
            } else {
                Payload.Body.Ack net = new Payload.Body.Ack();
                net.acknowledged = online;
                body.setAck(net);
            }
            reply.setPayload(body);
        } else if (request.isToggle()) {
            // the phone sends toggles expecting no reply; an answer would start a transfer while
            // the phone starts its next request on the same channel, and both would stall
            wifiOn = request.getToggle().getEnabled();
            return;
        } else if (request.getAck() != null && request.getAck().getAuthRequest() != null) {
            AuthMessages.AuthRequest auth = request.getAck().getAuthRequest();
            if (ownerDenies) {
                ack.setAuthRequest(new AuthMessages.AuthRequest());
            } else if (!knows(auth)) {
                // the camera's channel, then random bytes: the cloud learns the model from it
                challenge = new byte[16];
                new SecureRandom().nextBytes(challenge);
                ByteBuffer.wrap(challenge).putInt(deviceChannel);
                AuthMessages.AuthChallenge next = new AuthMessages.AuthChallenge();
                next.data = challenge;
                next.deviceId = deviceId;
                next.wifiMac = wifiMac;
                next.ssid = ssid;
                next.hasPassword = true;
                ack.setAuthChallenge(next);
            }
            reply.setAck(ack);
        } else if (request.getAck() != null && request.getAck().getChallenge() != null) {
            try {
                byte[] expected = challenge == null ? null : DashcamApi.challengeResponse(deviceId, challenge);
                if (expected != null && Arrays.equals(expected, request.getAck().getChallenge().data)) {
                    btAesKey = DashcamApi.btAesKey(deviceId);
                } else {
                    // a wrong answer: the pairing screen reads a user-info reply as rejection
                    ack.setAuthRequest(new AuthMessages.AuthRequest());
                }
            } catch (Exception e) {
                return;
            }
            reply.setAck(ack);
        }
        link.send(MessageNano.toByteArray(reply), type, code -> {
        });
        if (btAesKey != null) {
            encrypted.aesKey = btAesKey;
        }
    }

    /** A user the camera is bound to proves it with its id encrypted under the BT key. */
    private boolean knows(AuthMessages.AuthRequest auth) {
        if (btAesKey == null || auth.encryptedUserId == null || auth.encryptedUserId.length == 0) {
            return false;
        }
        try {
            return String.valueOf(auth.userId).equals(new String(DeviceAesCrypt.decrypt(btAesKey, auth.encryptedUserId), "UTF-8"));
        } catch (Exception e) {
            return false;
        }
    }

    /** One framed channel of the app's protocol, from the device's end. */
    private class Link extends Channel {
        final UUID notifyUuid;
        final boolean crc;
        volatile String aesKey;

        Link(UUID notifyUuid, boolean crc) {
            this.notifyUuid = notifyUuid;
            this.crc = crc;
        }

        @Override
        public String getAesKey() {
            return aesKey;
        }

        @Override
        public boolean useAesEncrypt() {
            return aesKey != null;
        }

        @Override
        public boolean useCrc32Verify() {
            return crc;
        }

        @Override
        public void write(byte[] bytes, ChannelCallback callback, boolean writeNoResponse) {
            DashcamBlePeer.this.notify(notifyUuid, bytes);
            if (!writeNoResponse) {
                callback.onCallback(Code.SUCCESS);
            }
        }

        @Override
        public void onReceive(byte[] bytes, int packageType) {
            onEnvelope(this, bytes, packageType);
        }
    }
}
