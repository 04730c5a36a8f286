/*
 * Encodes and decodes the byte messages of an update file transfer at two levels. Inner packets
 * start with START_MARKER and a type byte. parsePacket turns incoming packets into InfoMessage,
 * StatusMessage, Header or TextMessage, while StartCommand, EndCommand, VersionCommand and
 * FileSlice build outgoing ones. createSlices combines an InfoMessage's blockSize with a Header's
 * range and bitmap into FileSlice objects that read file data only in toBytes. Outer frames start
 * with 0x5a and carry a length, type, index, payload and CRC16; splitFrames and Frame.toBytes
 * build them and parseFrame unpacks one.
 */
package com.mibetro.electricscooter.ota;

import android.os.Build;

import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.common.util.CRCUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PacketCodec {

    public static final byte START_MARKER = 0x0a;//同步字符

    public static final byte TYPE_INFO = 0x00;//信息
    public static final byte TYPE_START = 0x01;//开始
    public static final byte TYPE_DATA = 0x02;//数据
    public static final byte TYPE_TEXT = 0x03;//文本
    public static final byte TYPE_END = 0x04;//结束
    public static final byte TYPE_STATUS = 0x05;//通知升级包状态，车 ->手机

    public static final int CHUNK_SIZE = 4217;

    public static List<FileSlice> createSlices(RandomAccessFile file, InfoMessage info, Header header) throws IOException {
        // Both checks turn bad inputs into an IOException before any division or offset arithmetic
        // runs; a blockSize of zero would otherwise divide by zero.
        if (info.blockSize <= 0) {
            throw new IOException("Invalid block size: " + info.blockSize);
        }
        if (header.offset < 0 || header.size < 0) {
            throw new IOException("Invalid slice range: offset=" + header.offset + ", size=" + header.size);
        }
        List<FileSlice> list = new ArrayList<FileSlice>();
        // Rounds up: with blockSize 128 and size 300, 300 / 128 = 2 with 44 left over, so there
        // are 3 slices.
        int fileSliceSize = header.size % info.blockSize == 0 ? header.size /
                info.blockSize : (header.size / info.blockSize) + 1;
        // getBit only reports slices covered by the first 32 bits of the bitmap
        fileSliceSize = Math.min(fileSliceSize, 32);
        for (int i = 0; i < fileSliceSize; i++) {
            // Only slices whose bitmap bit is 1 are produced, and each keeps its position i as its
            // index.
            if (getBit(header.bitmap, i) == 1) {
                // The last slice is shortened to what remains: in the example, slices 0 and 1 get
                // 128 bytes and slice 2 gets 300 - 256 = 44, at header.offset + 0, + 128 and +
                // 256.
                int tick = (i + 1) * info.blockSize > header.size ? header.size - (i * info.blockSize) : info.blockSize;
                int offset = header.offset + i * info.blockSize;
                list.add(new FileSlice(file, i, offset, tick));
            }
        }
        return list;
    }

    /**
     * Returns null for a null or short packet, a wrong first byte, a type with no parser here such
     * as TYPE_START or TYPE_END, or any exception thrown while parsing; callers tell results apart
     * by their class.
     */
    public static Object parsePacket(byte[] packet) {
        try {
            if (packet != null && packet.length >= 2 && packet[0] == START_MARKER) {
                switch (packet[1]) {
                    case TYPE_INFO:
                        // Each parser receives the packet without its two leading bytes.
                        return InfoMessage.parse(ByteUtil.get(packet, 2));
                    case TYPE_STATUS:
                        return StatusMessage.parse(ByteUtil.get(packet, 2));
                    case TYPE_DATA:
                        return Header.parse(ByteUtil.get(packet, 2));
                    case TYPE_TEXT:
                        return TextMessage.parse(ByteUtil.get(packet, 2));
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static Frame parseFrame(byte[] frameArray) {
        // A frame needs at least 7 bytes: marker, two length bytes, type, index and two CRC bytes,
        // with the payload between index and CRC.
        if (frameArray != null && frameArray.length > 6) {
            if (frameArray[0] != 0x5a) {
                return null;
            }
            short dataLength = ByteUtil.toShort(ByteUtil.get(frameArray, 1, 2), false);
            // The length field counts the payload plus the two CRC bytes, so a whole frame is that
            // value plus 5; e.g. a 3-byte payload gives length 5 and a 10-byte frame, and any
            // other total is rejected.
            if (dataLength + 5 != frameArray.length) {
                return null;
            }
            // Takes the payload from byte 5 and leaves out the two trailing CRC bytes; byte 4
            // becomes the index, read unsigned.
            byte[] data = ByteUtil.get(frameArray, 5 , dataLength - 2);
            return new PacketCodec.Frame(data, frameArray[3], frameArray[4] & 0xff);
        }
        return null;
    }

    public static List<Frame> splitFrames(byte[] data) {
        // Rounds up to whole chunks: 10000 bytes give 10000 / 4217 = 2 rest 1566, so 3 frames of
        // 4217, 4217 and 1566 bytes; empty data gives an empty list.
        int totalFrame = data.length % CHUNK_SIZE == 0 ? (data.length / CHUNK_SIZE) : (data.length / CHUNK_SIZE) + 1;

        List<Frame> list = new ArrayList<Frame>();
        for (int i = 0, len = totalFrame; i < len; i++) {
            int tick = (i + 1) * CHUNK_SIZE > data.length ? data.length - i * CHUNK_SIZE : CHUNK_SIZE;
            int type;
            // The type marks position: 0x00 for a lone frame, otherwise 0x01 first, 0x02 middle
            // and 0x03 last, so the 3-frame example gets 1, 2, 3.
            if (totalFrame <= 1) {
                type = 0x00;
            } else {
                if (i == 0) {
                    type = 0x01;
                } else if (i == totalFrame - 1) {
                    type = 0x03;
                } else
                    type = 0x02;
            }
            byte[] value = ByteUtil.get(data, i * CHUNK_SIZE, tick);
            Frame frame = new Frame(value, (byte) type, i);
            list.add(frame);
        }
        return list;
    }

    /**
     * Counts bits from the least significant bit of b[0], then b[1] and so on; e.g. offset 10 is
     * bit 2 of b[1]. Offsets of 32 or more, or beyond the array, read as 0.
     */
    public static int getBit(byte[] b, int offset) {
        if (offset < 8 && b.length > 0) {
            return (b[0] >> offset) & 0x1;
        } else if (offset >= 8 && offset < 16 && b.length > 1) {
            return (b[1] >> offset - 8) & 0x1;
        } else if (offset >= 16 && offset < 24 && b.length > 2) {
            return (b[2] >> offset - 16) & 0x1;
        } else if (offset >= 24 && offset < 32 && b.length > 3) {
            return (b[3] >> offset - 24) & 0x1;
        }
        return 0x00;
    }

    /**
     * Holds either an in-memory payload in data or a file region given by file, offset and length;
     * toBytes uses data whenever it is non-null.
     */
    public static class Frame {
        public byte[] data;
        public RandomAccessFile file;
        public int offset;
        public int length;

        public byte type;
        public int index;

        public Frame(byte[] data, byte type, int index) {
            this.data = data;
            this.type = type;
            this.index = index;
        }

        public Frame(RandomAccessFile file, int offset, int length, byte type, int index) {
            this.file = file;
            this.offset = offset;
            this.length = length;

            this.type = type;
            this.index = index;
        }

        public byte[] toBytes() throws IOException {
            byte[] data_frame;
            if (data != null) {
                // Layout is 0x5a, two length bytes holding payload length + 2, type, index,
                // payload, then two CRC bytes, so 7 bytes more than the payload.
                data_frame = new byte[data.length + 7];
                data_frame[0] = 0x5a;
                byte[] bytes_length = ByteUtil.fromInt(data.length + 2, false, 2);
                data_frame[1] = bytes_length[0];
                data_frame[2] = bytes_length[1];
                data_frame[3] = type;
                // Only the low 8 bits of index fit, so index 256 is sent as 0.
                data_frame[4] = (byte) (index & 0xff);
                System.arraycopy(data, 0, data_frame, 5, data.length);
                // The CRC covers bytes 1 up to the payload end, i.e. the length field, type, index
                // and payload, which is payload length + 4 bytes; the 0x5a marker is excluded.
                byte[] crc = ByteUtil.fromInt(CRCUtil.CRC16(data.length + 4, ByteUtil.get(data_frame, 1, data.length + 4)), false, 2);
                data_frame[data.length + 5] = crc[0];
                data_frame[data.length + 6] = crc[1];
            } else {
                data_frame = new byte[length + 7];
                data_frame[0] = 0x5a;
                byte[] bytes_length = ByteUtil.fromInt(length + 2, false, 2);
                data_frame[1] = bytes_length[0];
                data_frame[2] = bytes_length[1];
                data_frame[3] = type;
                data_frame[4] = (byte) (index & 0xff);
                // Reads the payload straight into place from the file, moving the file pointer of
                // the shared RandomAccessFile.
                file.seek(offset);
                file.read(data_frame, 5, length);
                byte[] crc = ByteUtil.fromInt(
                        CRCUtil.CRC16(length + 4,
                                ByteUtil.get(data_frame, 1, length + 4))
                        , false, 2);
                data_frame[length + 5] = crc[0];
                data_frame[length + 6] = crc[1];
            }
            return data_frame;
        }
    }

    public static class TextMessage {
        public int code;
        public String text;

        public static TextMessage parse(byte[] packet) {
            TextMessage message = new TextMessage();
            // The first byte is read unsigned, 0 to 255; the rest of the packet is the text.
            message.code = 0xff & packet[0];
            try {
                message.text = new String(ByteUtil.get(packet, 1), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                message.text =  ByteUtil.byteToString(ByteUtil.get(packet, 1));
            }
            return message;
        }
    }

    public static class Header {
        public int offset;
        public int size;
        public int flag;
        public byte[] bitmap;

        public static Header parse(byte[] packet) {
            Header header = new Header();
            // Payload layout: bytes 0-3 offset, bytes 4-7 size, byte 8 flag, and everything from
            // byte 9 on is the bitmap that getBit reads.
            header.offset = ByteUtil.toInt(ByteUtil.get(packet, 0, 4), false);
            header.size = ByteUtil.toInt(ByteUtil.get(packet, 4, 4), false);
            header.flag = 0xff & ByteUtil.get(packet, 8, 1)[0];
            header.bitmap = ByteUtil.get(packet, 9);
            return header;
        }
    }

    public static class StatusMessage {
        public int code;

        public static StatusMessage parse(byte[] packet) {
            StatusMessage message = new StatusMessage();
            message.code =  0xff & packet[0];
            return message;
        }
    }

    public static class InfoMessage {
        //支持最大传输单元
        public int blockSize;
        //传输时间间隔
        public long interval;
        //最长传输时间限制
        public long limit;

        public String name;

        public static InfoMessage parse(byte[] packet) {
            // Each numeric field is an unsigned byte times a fixed factor, e.g. a first byte of 4
            // gives blockSize 128; the name bytes are decoded with the platform default charset.
            InfoMessage info = new InfoMessage();
            // block size
            info.blockSize = (0xff & packet[0]) * 32;
            // time interval
            info.interval = (0xff & packet[1]) * 10;
            // time limit
            info.limit = (0xff & packet[2]) * 100;
            // name
            info.name = new String(ByteUtil.getBytes(packet, 3, packet.length - 1));

            return info;
        }
    }

    public static class FileSlice {
        public RandomAccessFile file;
        public int offset;
        public int length;
        public int index;

        public FileSlice(RandomAccessFile file, int index, int offset, int length) {
            this.file = file;
            this.index = index;
            this.offset = offset;
            this.length = length;
        }

        /**
         * Builds an inner data packet: START_MARKER, TYPE_DATA, the slice index as one byte, then
         * length bytes read from the file at offset.
         */
        public byte[] toBytes() throws IOException {
            byte[] data = new byte[3 + length];
            data[0] = 0x0a;
            data[1] = 0x02;
            data[2] = (byte) index;
            file.seek(offset);
            file.read(data, 3, length);
            return data;
        }
    }

    public static class StartCommand {
        public static byte[] encode(long fileLength) {
            // fileLength is cast to int before encoding, so only values within int range are
            // carried exactly; the packet is marker, TYPE_START, four file-length bytes, then four
            // bytes holding 1024.
            byte[] packetFileLength = ByteUtil.fromInt((int) fileLength, false);
            byte[] packetDataByte = ByteUtil.fromInt(1024, false);
            byte[] packet = new byte[10];
            packet[0] = START_MARKER;
            packet[1] = PacketCodec.TYPE_START;
            System.arraycopy(packetFileLength, 0, packet, 2, 4);
            System.arraycopy(packetDataByte, 0, packet, 6, 4);
            return packet;
        }
    }

    public static class EndCommand {
        public static byte[] encode() {
            return new byte[]{START_MARKER, TYPE_END};
        }
    }

    public static class VersionCommand {
        public static byte[] encode() {
            // last byte carries the Android SDK level
            return new byte[]{START_MARKER, TYPE_INFO, TYPE_INFO, (byte) (Build.VERSION.SDK_INT & 0xff)};
        }
    }
}
