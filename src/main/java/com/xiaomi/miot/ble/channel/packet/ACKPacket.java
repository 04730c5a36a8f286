package com.xiaomi.miot.ble.channel.packet;

/**
 * Answers a transfer step: 0, 0, command 1, 0, status (2 bytes), sequence (2 bytes). Status 0 is
 * success, 1 ready for data, 5 asks again for the frame at the sequence.
 */
public class ACKPacket extends Packet {
    static final int SIZE = 8;

    private final int status;
    private final int seq;

    public ACKPacket(int status) {
        this(status, 0);
    }

    public ACKPacket(int status, int seq) {
        this.status = status;
        this.seq = seq;
    }

    public int getStatus() {
        return status;
    }

    public int getSeq() {
        return seq;
    }

    @Override
    public String getName() {
        return "ack";
    }

    @Override
    public byte[] toBytes() {
        return allocate(SIZE).putShort((short) 0).put((byte) COMMAND_ACK).put((byte) 0)
                .putShort((short) status).putShort((short) seq).array();
    }
}
