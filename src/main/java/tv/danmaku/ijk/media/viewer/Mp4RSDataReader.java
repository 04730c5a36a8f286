/*
 * Copies the GPS payload that is stored inside an MP4 file into a separate output file. parse
 * walks the top-level boxes with parseBoxHead to find "moov", then walks moov's child boxes to
 * find "gps ". It reads that box's entry table of offsets and appends the length-prefixed data
 * found at each offset to the destination. Missing boxes or lengths that run past the end of the
 * file end the copy early, and exceptions are logged rather than thrown.
 */
package tv.danmaku.ijk.media.viewer;

import com.mibetro.midrive.base.util.AppLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class Mp4RSDataReader {
    public static final String TAG = "Mp4RSDataReader";

    public static final int MP4_BOX_HEAD_LENGTH = 8;
    public static final String MP4_HEADER_MOOV = "moov";
    public static final String MP4_HEADER_GPS = "gps ";

    /**
     * Distance from an entry's offset to the start of its data; the little-endian length field
     * sits 2 bytes past this point.
     */
    public static final int MP4_BOX_HEAD_TYPE_LENGTH = 16;


    /**
     * Box header layout: a 4-byte big-endian size, then a 4-character type. For example, 00 00 00
     * 20 'm' 'o' 'o' 'v' gives length 32. Sizes of 2^31 and above are read as unsigned values and
     * stay positive.
     */
    private BoxHead parseBoxHead(byte[] headBytes) {
        if (headBytes.length != MP4_BOX_HEAD_LENGTH) {
            return null;
        }

        BoxHead boxHead = new BoxHead();
        long boxLength = 0;
        boxLength = (headBytes[0] & 0xff);
        boxLength = (boxLength << 8) + (headBytes[1] & 0xff);
        boxLength = (boxLength << 8) + (headBytes[2] & 0xff);
        boxLength = (boxLength << 8) + (headBytes[3] & 0xff);
        // 长度按无符号32位整数处理
        boxHead.length = boxLength;

        String boxType = null;
        boxType = new String(headBytes, 4, 4, StandardCharsets.US_ASCII);
        boxHead.type = boxType;

        return boxHead;
    }

    public void parse(String sourceFile, File destinationFile) throws Exception {
        try (final RandomAccessFile sourceFis = new RandomAccessFile(sourceFile, "r");
             final RandomAccessFile destinationFos = new RandomAccessFile(destinationFile, "rw")) {
            // The destination is truncated first, so a run that stops early leaves only the data
            // copied so far.
            destinationFos.setLength(0);
            //首先定位moov原子
            long searchStart = 0;
            byte[] mBoxHeadBytes = new byte[MP4_BOX_HEAD_LENGTH];
            BoxHead boxHead = null;
            // Each pass reads one 8-byte header and then jumps to the next sibling; for example, a
            // 32-byte first box moves searchStart to 32, and a "moov" header read there gives
            // moovContentStart 40.
            while ((sourceFis.read(mBoxHeadBytes, 0, mBoxHeadBytes.length) == MP4_BOX_HEAD_LENGTH)) {
                boxHead = parseBoxHead(mBoxHeadBytes);
                if (boxHead == null) {
                    return;
                }
                if (MP4_HEADER_MOOV.equals(boxHead.type)) {
                    break;
                }
                // A size of 0 gives no length to skip by, so the search stops there rather than
                // looping on the same offset.
                if (boxHead.length == 0) {
                    return;
                }
                // A size of 1 means the real size follows as a 64-bit big-endian value right after
                // the type.
                if (boxHead.length == 1) {
                    byte[] largeSizeBytes = new byte[8];
                    sourceFis.readFully(largeSizeBytes);
                    boxHead.length = ByteBuffer.wrap(largeSizeBytes).order(ByteOrder.BIG_ENDIAN).getLong();
                }
                sourceFis.seek(searchStart + boxHead.length);
                searchStart += boxHead.length;
            }

            if (boxHead == null) {
                return;
            }

            boxHead.startIndex = searchStart;

            // moov原子内容的起始位置
            long moovContentStart = boxHead.startIndex + MP4_BOX_HEAD_LENGTH;
            sourceFis.seek(moovContentStart);
            searchStart = 0;

            //再查找gps原子
            while ((sourceFis.read(mBoxHeadBytes, 0, mBoxHeadBytes.length) == MP4_BOX_HEAD_LENGTH)) {
                boxHead = parseBoxHead(mBoxHeadBytes);
                if (boxHead == null) {
                    return;
                }
                if (MP4_HEADER_GPS.equals(boxHead.type)) {
                    break;
                }
                // Child offsets are kept relative to moovContentStart; for example, "gps " found
                // at relative offset 24 gives gpsContentStart 40 + 24 + 8 = 72.
                sourceFis.seek(moovContentStart + searchStart + boxHead.length);
                searchStart += boxHead.length;
            }

            if (boxHead == null) {
                return;
            }

            boxHead.startIndex = searchStart;

            // gps原子内容的起始位置
            long gpsContentStart = moovContentStart + boxHead.startIndex + MP4_BOX_HEAD_LENGTH;

            //moovBox的起始位置+头部长度+gps轨起始位置+头部长度+4 = 当前查询位置
            sourceFis.seek(gpsContentStart + 4);
            byte[] fillTagSkip = new byte[4];
            sourceFis.read(fillTagSkip);
            ByteBuffer tagContentByteBuffer = ByteBuffer.wrap(fillTagSkip);
            // The entry count is read 4 bytes into the box content, bytes 76 to 79 in the example
            // above, and the first entry starts at gpsContentStart + 8.
            int stcoEntryCount = tagContentByteBuffer.order(ByteOrder.BIG_ENDIAN).getInt();
            long sourceLength = sourceFis.length();
            // Rejects a negative count or an entry table that would run past the end of the file
            // before any entry is read.
            if (stcoEntryCount < 0 || gpsContentStart + 8 + (long) stcoEntryCount * 8 > sourceLength) {
                return;
            }
            for (int j = 0; j < stcoEntryCount; j++) {
                //每一个entry有8个字节，前面4个字节为gps码流起始的坐标位置，后面的不关心
                sourceFis.seek(gpsContentStart + 8 + (long) j * 8);
                byte[] stcoItemContent = new byte[4];
                sourceFis.read(stcoItemContent);
                int gpsLoc = ByteBuffer.wrap(stcoItemContent).order(ByteOrder.BIG_ENDIAN).getInt();
                //gps码流起始坐标，后面是2个字节的填充位还有4个字节的长度，然后才是需要的gps长度
                sourceFis.seek(gpsLoc + 2 + MP4_BOX_HEAD_TYPE_LENGTH);
                byte[] gpsLengthBytes = new byte[4];
                sourceFis.read(gpsLengthBytes);
                // Unlike the big-endian box fields, this payload length is read as little-endian.
                int gpsLength = ByteBuffer.wrap(gpsLengthBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
                // The offset, the length and the end of the payload are checked before allocating
                // the buffer, so a bad entry stops the copy instead of reading beyond the file.
                if (gpsLoc < 0 || gpsLength < 0
                        || (long) gpsLoc + MP4_BOX_HEAD_TYPE_LENGTH + gpsLength > sourceLength) {
                    return;
                }
                sourceFis.seek(gpsLoc + MP4_BOX_HEAD_TYPE_LENGTH);
                byte[] gpsContent = new byte[gpsLength];
                sourceFis.read(gpsContent);
                destinationFos.write(gpsContent);
            }
        } catch (Exception e) {
            AppLog.logError(TAG, "Parse RS Data error:" + e.getMessage());
        }
    }

    static class BoxHead {
        long startIndex;
        long length;
        String type;
    }
}
