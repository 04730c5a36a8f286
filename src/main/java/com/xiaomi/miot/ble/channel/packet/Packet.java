package com.xiaomi.miot.ble.channel.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One frame of the channel. Every frame starts with a little-endian 2-byte sequence number: 1 and
 * up for data frames, 0 for command frames, whose third byte names the command (0 CTR, 1 ACK).
 */
public abstract class Packet {
    static final int COMMAND_CTR = 0;
    static final int COMMAND_ACK = 1;

    public abstract String getName();

    public abstract byte[] toBytes();

    static ByteBuffer allocate(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * A frame too short for its kind, or with an unknown command, is named "invalid".
     */
    public static Packet getPacket(byte[] bytes) {
        if (bytes == null || bytes.length < 3) {
            return new InvalidPacket();
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int seq = buffer.getShort() & 0xffff;
        if (seq != 0) {
            return new DataPacket(seq, bytes, 2, bytes.length);
        }
        int command = buffer.get() & 0xff;
        if (command == COMMAND_CTR && bytes.length >= CTRPacket.SIZE) {
            int type = buffer.get() & 0xff;
            return new CTRPacket(buffer.getShort() & 0xffff, type);
        } else if (command == COMMAND_ACK && bytes.length >= ACKPacket.SIZE) {
            buffer.get();
            int status = buffer.getShort() & 0xffff;
            return new ACKPacket(status, buffer.getShort() & 0xffff);
        }
        return new InvalidPacket();
    }

    private static class InvalidPacket extends Packet {
        @Override
        public String getName() {
            return "invalid";
        }

        @Override
        public byte[] toBytes() {
            return new byte[0];
        }
    }
}
