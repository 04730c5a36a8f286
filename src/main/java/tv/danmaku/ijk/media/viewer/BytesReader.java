package tv.danmaku.ijk.media.viewer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the little-endian fields of an RS data packet in order, one after another.
 */
public class BytesReader {
    private final ByteBuffer buffer;

    public BytesReader(byte[] data) {
        buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static int byte2Int(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public short readShort() {
        return buffer.getShort();
    }

    public int readInt() {
        return buffer.getInt();
    }

    public float readFloat() {
        return buffer.getFloat();
    }

    public char readChar() {
        return (char) (buffer.get() & 0xFF);
    }
}
