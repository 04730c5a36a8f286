/*
 * Holds the shared constants for the BLE code: connection status codes, binding styles,
 * advertising identifiers, a device-id prefix, a notify timeout, service and characteristic UUIDs
 * built with UUIDUtil.makeUUID, and MTU bounds. AdvPacket.parse compares the first two bytes of an
 * advertising item against MAI_UUID before it reads anything else.
 */
package com.xiaomi.miot.ble;

import java.util.UUID;

public class BluetoothConstants {

    /**
     * Plain int codes for a GATT connection that failed or ended, grouped with GATT_CONN_TIMEOUT
     * below. They are compared by value.
     */
    public static final int GATT_CONN_L2C_FAILURE = 1;

    /**
     * 设备连接超时的失败状态码
     */
    public static final int GATT_CONN_TIMEOUT = 8;

    public static final int GATT_CONN_TERMINATE_PEER_USER = 19;

    public static final int GATT_CONN_TERMINATE_LOCAL_HOST = 22;

    /**
     * 米家设备的绑定状态
     */
    public static final int BIND_STYLE_UNKNOWN = 0;

    /**
     * 米家设备的绑定状态-强绑定
     */
    public static final int BIND_STYLE_STRONG = 1;

    /**
     * 米家设备的绑定状态-弱绑定
     */
    public static final int BIND_STYLE_WEAK = 2;

    /**
     * 米家服务的UUID
     */
    public static final int MIOT_UUID = 65173;

    /**
     * 米家服务的广播数据类型
     */
    public static final int MIOT_ADV_TYPE = 0x16;

    /**
     * 米家服务的UUID
     */
    public static final int MAI_UUID = 2313;

    /**
     * 米家服务的广播数据类型
     */
    public static final int MAI_ADV_TYPE = 0xff;

    /**
     * 米家服务的did前缀
     */
    public static final String DID_PREFIX = "blt.";

    /**
     * 通知的超时时间
     */
    public static final int NOTIFY_TIMEOUT = 15 * 1000;

    /**
     * 米家服务的UUID
     */
    public static final UUID MISERVICE = UUIDUtil.makeUUID(MIOT_UUID);

    /**
     * 米家服务的Token特征的UUID
     */
    public static final UUID CHARACTERISTIC_TOKEN = UUIDUtil.makeUUID(1);

    /**
     * 米家服务的PID特征的UUID
     */
    public static final UUID CHARACTERISTIC_PID = UUIDUtil.makeUUID(2);

    /**
     * More characteristics of the same service. Like CHARACTERISTIC_TOKEN and CHARACTERISTIC_PID
     * above, each is made by passing a small integer id to UUIDUtil.makeUUID.
     */
    public static final UUID CHARACTERISTIC_FIRMWARE_VERSION = UUIDUtil.makeUUID(4);

    public static final UUID CHARACTERISTIC_WIFIAPSSID = UUIDUtil.makeUUID(5);

    public static final UUID CHARACTERISTIC_WIFIAPPW = UUIDUtil.makeUUID(6);

    /**
     * 米家服务的认证数据特征的UUID
     */
    public static final UUID CHARACTERISTIC_AUTH = UUIDUtil.makeUUID(0x10);

    public static final UUID CHARACTERISTIC_WIFIUID = UUIDUtil.makeUUID(17);

    public static final UUID CHARACTERISTIC_WIFISTATUS = UUIDUtil.makeUUID(5);

    public static final UUID CHARACTERISTIC_SN = UUIDUtil.makeUUID(19);

    public static final UUID CHARACTERISTIC_BEACONKEY = UUIDUtil.makeUUID(20);

    public static final UUID CHARACTERISTIC_IPC = UUIDUtil.makeUUID(21);

    public static final UUID CHARACTERISTIC_SECURE_AUTH = UUIDUtil.makeUUID(0x16);

    /**
     * DEFAULT_MTU and MAX_MTU bound the ATT MTU in bytes. Under the BLE standard, 23 is the size
     * every link starts with before any MTU exchange, and 0x205 is 517.
     */
    public static final int DEFAULT_MTU = 23;

    public static final int MAX_MTU = 0x00000205;
}
