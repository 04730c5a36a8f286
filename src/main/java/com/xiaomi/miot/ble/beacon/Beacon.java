/*
 * Keeps one raw advertising record together with the length-type-value items that
 * BeaconParser.parseBeacon splits it into, and prints both for logging.
 */
package com.xiaomi.miot.ble.beacon;

import androidx.annotation.NonNull;

import com.xiaomi.common.util.ByteUtil;

import java.util.LinkedList;
import java.util.List;

public class Beacon {

    /**
     * 原始数据
     */
    public byte[] mBytes;

    public List<BeaconItem> mItems = new LinkedList<>();

    /**
     * When ByteUtil.isEmpty reports the input as empty, mBytes stays null and mItems stays empty.
     */
    public Beacon(byte[] bytes) {
        if (!ByteUtil.isEmpty(bytes)) {
            mBytes = bytes;
            mItems.addAll(BeaconParser.parseBeacon(mBytes));
        }
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("preParse: %s\npostParse:\n", ByteUtil.byteToString(mBytes)));
        // Items are joined by newlines, with none after the last item.
        for (int i = 0; i < mItems.size(); i++) {
            builder.append(mItems.get(i).toString());
            if (i != mItems.size() - 1) {
                builder.append("\n");
            }
        }
        return builder.toString();
    }
}
