/*
 * Recognizes a device from the beacon data in a BLE advertisement. The scan record bytes are
 * wrapped in a Beacon, and the first item that AdvPacket.parse accepts becomes the packet. That
 * packet is matched against a list of (type, model) pairs, and a match yields a BleDevice carrying
 * the scan result, the pair, the packet's channel, the advertised name and the packet. Packets
 * that report themselves as registered can optionally be dropped first.
 */
package com.xiaomi.miot.core.bluetooth.ble.recognize;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.xiaomi.miot.ble.beacon.AdvPacket;
import com.xiaomi.miot.ble.beacon.Beacon;
import com.xiaomi.miot.ble.beacon.BeaconItem;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class BeaconRecognizer implements Recognizer {
    /**
     * When this list is null, recognize returns null for every packet that passes the registration
     * and MAC checks.
     */
    private List<Pair<Integer/*type*/, Integer/*model*/>> mDeviceTypeModelList;
    private boolean mInterceptRegistered;

    public BeaconRecognizer(@Nullable List<Pair<Integer/*type*/, Integer/*model*/>> deviceTypeModels) {
        this(deviceTypeModels, false);
    }

    public BeaconRecognizer(@Nullable List<Pair<Integer/*type*/, Integer/*model*/>> deviceTypeModels, boolean skipRegistered) {
        mDeviceTypeModelList = deviceTypeModels;
        mInterceptRegistered = skipRegistered;
    }

    /**
     * Returns the first non-null parse result. Because the loop stops at the first non-null
     * packet, the value can only still be null if parse throws, so any exception (including one
     * from a null item list) yields null.
     */
    private AdvPacket parseBeacon(Beacon beacon) {
        AdvPacket advPacket = null;
        try {
            for (BeaconItem beaconItem : beacon.mItems) {
                advPacket = AdvPacket.parse(beaconItem);
                if (advPacket != null) break;
            }
        } catch (Exception e) {}
        return advPacket;
    }

    @Override
    public BleDevice recognize(ScanResult scanResult) {
        if (scanResult.getScanRecord() != null) {
            Beacon beacon = new Beacon(scanResult.getScanRecord().getBytes());
            AdvPacket advPacket = parseBeacon(beacon);
            if (advPacket != null) {
                if (mInterceptRegistered) {
                    // beacon协议支持不需要配网的时候不展示设备
                    if (advPacket.isRegistered()) {
                        return null;
                    }
                }
                // mac如果为空不处理，mac不为空，但跟设备mac不一致，则认为广播不是来自该设备
                if (TextUtils.isEmpty(advPacket.mac) ||
                        (!TextUtils.isEmpty(advPacket.mac) && advPacket.mac.equalsIgnoreCase(scanResult.getDevice().getAddress()))) {
                    // Null here cannot be told apart from no match, since both return null.
                    if (mDeviceTypeModelList == null) {
                        return null;
                    }
                    for (Pair<Integer, Integer> typeModel : mDeviceTypeModelList) {
                        // Example: channel 1002003 gives 1002003 / 1000000 = 1 and 1002003 / 1000
                        // = 1002, so it matches the pair (1, 1002). The first matching pair in
                        // list order wins.
                        if (advPacket != null && advPacket.deviceChannel / 1000000 == typeModel.first &&
                                advPacket.deviceChannel / 1000 == typeModel.second) {
                            BleDevice bleDevice = new BleDevice();
                            bleDevice.scanResult = scanResult;
                            bleDevice.deviceType = typeModel.first;
                            bleDevice.deviceModel = typeModel.second;
                            bleDevice.deviceChannel = advPacket.deviceChannel;
                            // A device with no name gets the literal text NULL instead of a null
                            // field.
                            bleDevice.deviceName = scanResult.getDevice().getName() != null ? scanResult.getDevice().getName() : "NULL";
                            bleDevice.packet = advPacket;
                            return bleDevice;
                        }
                    }
                }


            }
        }

        return null;
    }
}
