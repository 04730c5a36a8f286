package com.xiaomi.miot.ble.channel.packet;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * One slice of the payload: sequence (2 bytes, from 1), then the data.
 */
public class DataPacket extends Packet {
    private final int seq;
    private final byte[] data;

    /**
     * Takes bytes from start (inclusive) to end (exclusive).
     */
    public DataPacket(int seq, byte[] bytes, int start, int end) {
        this.seq = seq;
        this.data = Arrays.copyOfRange(bytes, start, end);
    }

    public int getSeq() {
        return seq;
    }

    public int getDataLength() {
        return data.length;
    }

    public void fillByteBuffer(ByteBuffer buffer) {
        buffer.put(data);
    }

    @Override
    public String getName() {
        return "data";
    }

    @Override
    public byte[] toBytes() {
        return allocate(2 + data.length).putShort((short) seq).put(data).array();
    }
}
