package com.xiaomi.miot.ble.channel.packet;

/**
 * Starts a transfer: 0, 0, command 0, package type, frame count (2 bytes).
 */
public class CTRPacket extends Packet {
    static final int SIZE = 6;

    private final int frameCount;
    private final int packageType;

    public CTRPacket(int frameCount, int packageType) {
        this.frameCount = frameCount;
        this.packageType = packageType;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getPackageType() {
        return packageType;
    }

    @Override
    public String getName() {
        return "ctr";
    }

    @Override
    public byte[] toBytes() {
        return allocate(SIZE).putShort((short) 0).put((byte) COMMAND_CTR).put((byte) packageType)
                .putShort((short) frameCount).array();
    }
}
