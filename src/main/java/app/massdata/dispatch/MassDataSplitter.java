/*
 * Cuts a byte array into segments for sending. A CRC32 of the data is appended, and the result is
 * sliced into pieces of at most segSize bytes. Each piece starts with a 4-byte little-endian
 * header holding the total segment count and the segment's 1-based index.
 */
package app.massdata.dispatch;

import com.xiaomi.common.util.CRCUtil;
import com.xiaomi.miot.ble.BleLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 原始数据分包
 */
public class MassDataSplitter {
    
    private static final String tag = "MassDataSplitter";
    
    private static final int headerSize = 4;
    
    /**
     * Returns null for null data, for segSize of 4 or less, or for data needing more than 32767
     * segments. Empty data still yields one segment
     * carrying only the CRC.
     */
    public static Queue<byte[]> split(byte[] data, int segSize) {
        if (data == null) {
            String reason = "empty data, should not be split";
            BleLog.w(tag, reason);
            return null;
        }
        if (segSize <= headerSize) {
            String reason = "segmentSize should greater than " + headerSize;
            BleLog.w(tag, reason);
            return null;
        }
        
        byte[] dataWithCrc = appendCrc(data);
        Queue<byte[]> segData = splitIntoSegments(dataWithCrc, segSize);
        
        return segData;
    }
    
    private static Queue<byte[]> splitIntoSegments(byte[] src, int segmentSize) {
        // Example: dataWithCrc of 18 bytes and segSize 8 give payloadSize 4, segCount ceil(18/4) =
        // 5, and a last segment carrying 18 - 4*4 = 2 bytes.
        int payloadSize = segmentSize - headerSize;
        int dataLen = src.length;
        int segCount = (int)Math.ceil(dataLen / (payloadSize * 1.0));
        // Both header fields are shorts, so a count above 32767 could not be written.
        if (segCount > Short.MAX_VALUE) {
            BleLog.w(tag, "too many segments: " + segCount);
            return null;
        }
        short totalSegSize = (short)segCount;
        int tailSegDataLen = dataLen - (totalSegSize - 1) * payloadSize;
        Queue<byte[]> segQueue = new LinkedList<byte[]>();
        for (int i = 1; i <= totalSegSize; i++) {
            int payloadProperSize = payloadSize;
            if (i == totalSegSize) {
                payloadProperSize = tailSegDataLen;
            }
            ByteBuffer buf = ByteBuffer.allocate(headerSize + payloadProperSize)
                    .order(ByteOrder.LITTLE_ENDIAN);
            // Every segment repeats the total, so the receiver can tell when it has them all.
            buf.putShort(totalSegSize);
            buf.putShort((short) i);
            buf.put(src, (i - 1) * payloadSize, payloadProperSize);
            segQueue.add(buf.array());
        }
        
        BleLog.d(tag, "split data, dataLen = " + dataLen
            + " segmentSize = " + totalSegSize);
        
        return segQueue;
    }
    
    private static byte[] appendCrc(byte[] src) {
        // The checksum covers only the original data and goes at the end, so its bytes land in the
        // final segment or are split across the last two.
        byte[] crc = CRCUtil.CRC32(src);
        ByteBuffer buf = ByteBuffer.allocate(src.length + crc.length);
        buf.put(src);
        buf.put(crc);
        return buf.array();
    }
}
