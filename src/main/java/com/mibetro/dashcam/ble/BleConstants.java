/*
 * Shared constants for the dashcam BLE link: the GATT service and characteristic UUIDs, the
 * connection-state codes used by the session helper, and a model check that selects one connectBle
 * argument.
 */
package com.mibetro.dashcam.ble;

import android.util.Pair;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BleConstants {
    //协议版本
    public final static int PROTOCOL_VERSION = 1;
    //通道id
    public final static int CHANNEL_ID = 8;
    public final static int RESERVED_ID = 255;

    public final static int MAX_RETRY = 14;

    public final static String DEVICE_NAME_PREFIX = "BHSENS";

    public final static UUID SERVICE_UUID = UUID.fromString("0000FD4E-0000-1000-8000-00805F9B34FB");
    public final static UUID ENCRYPTED_NOTIFY_UUID = UUID.fromString("00000001-0000-1000-8000-00805F9B34FB");
    public final static UUID ENCRYPTED_CHAR_UUID = UUID.fromString("00000002-0000-1000-8000-00805F9B34FB");
    public final static UUID REVERSE_CHAR_UUID = UUID.fromString("00000010-0000-1000-8000-00805F9B34FB");
    public final static UUID REVERSE_NOTIFY_UUID = UUID.fromString("00000011-0000-1000-8000-00805F9B34FB");

    /**
     * The four service/characteristic pairs that both helper connect overloads pass to connectBle;
     * each pairs the single service UUID with one of the four characteristics above.
     */
    public final static List<Pair<UUID, UUID>> CHANNEL_UUID_PAIRS = Arrays.asList(
            new Pair<>(SERVICE_UUID, ENCRYPTED_CHAR_UUID),
            new Pair<>(SERVICE_UUID, ENCRYPTED_NOTIFY_UUID),
            new Pair<>(SERVICE_UUID, REVERSE_NOTIFY_UUID),
            new Pair<>(SERVICE_UUID, REVERSE_CHAR_UUID)
    );

    public final static String NET_4G = "4G";
    public final static String NET_WIFI = "wifi";
    public final static String NET_BLUETOOTH = "bluetooth";

    /**
     * The numeric order of these states is relied on: the helper tests state > STATE_CONNECTING
     * and >= STATE_AUTHING, so any new state must be numbered by its place in the connect,
     * authenticate, connected progression.
     */
    public final static int STATE_DISCONNECTED = 0; //蓝牙连接已经断开 <-> 初始状态
    public final static int STATE_CONNECTING = 1; //蓝牙正在尝试重连
    public final static int STATE_AUTHING = 2; //蓝牙已连接,正在鉴权
    public final static int STATE_AUTH_FAILED = 3; //鉴权失败
    public final static int STATE_CONNECTED = 4; //蓝牙已连接,鉴权已完成

    /**
     * The helper's connect failure handlers compare the literals 22 and 19 rather than these
     * constants.
     */
    public final static int STATUS_PEER_TERMINATED = 19;
    public final static int STATUS_LOCAL_HOST_TERMINATED = 22;

    public final static List<String> SUPPORTED_MODELS = Arrays.asList(
            "Mi-4c"
    );

    /**
     * Exact, case-sensitive match of Build.MODEL against SUPPORTED_MODELS; true makes connect()
     * pass 23 instead of 0 as its last connectBle argument.
     */
    public static boolean isSupportedModel() {
        return SUPPORTED_MODELS.contains(android.os.Build.MODEL);
    }

}
