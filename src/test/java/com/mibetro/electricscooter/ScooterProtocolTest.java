package com.mibetro.electricscooter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.mibetro.electricscooter.common.CommandBuilder;
import com.mibetro.electricscooter.common.SocketTaskFactory;
import com.mibetro.electricscooter.model.BleNotifyResult;
import com.mibetro.electricscooter.ota.PacketCodec;
import com.mibetro.electricscooter.socket.model.WebSocketMsgResponse;
import com.mibetro.electricscooter.util.ScooterUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The scooter's BLE command frames, its OTA packets, the websocket's AES framing and the key-patch firmware gate. */
@RunWith(RobolectricTestRunner.class)
public class ScooterProtocolTest {

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    @Test
    public void commandFrameIsCmdThenLittleEndianLengthThenPayload() {
        assertArrayEquals(bytes(0x01, 3, 0, 0, 0, 'k', 'e', 'y'), CommandBuilder.commandUnLock("key"));
        assertArrayEquals(bytes(0x06, 2, 0, 0, 0, 'l', 'k'), CommandBuilder.commandLock("lk"));
        assertArrayEquals(bytes(0x10, 0, 0, 0, 0), CommandBuilder.commandGetDeviceSetting());
        // a setting: the length counts the setting byte and the device id after it, and nothing follows them
        assertArrayEquals(bytes(0x11, 3, 0, 0, 0, 1, 'd', '1'), CommandBuilder.commandSetDeviceSetting((byte) 0x11, "d1", (byte) 1));
        byte[] did = CommandBuilder.commandWriteKeyDid(new String(new char[300]).replace('\0', 'd'));
        assertEquals(0x40, did[0]);
        assertArrayEquals(bytes(0x2c, 0x01, 0, 0), Arrays.copyOfRange(did, 1, 5));
    }

    @Test
    public void replyMasksTheAnswerBitAndReadsCodeAfterTheLength() {
        BleNotifyResult unlocked = new BleNotifyResult(bytes(0x81, 0, 0, 0, 0, 9));
        assertEquals(1, unlocked.getCmd());
        assertEquals(9, unlocked.getCode());
        assertNull(unlocked.getData());
        BleNotifyResult locked = new BleNotifyResult(bytes(0x86, 0, 0, 0, 0, 0));
        assertEquals(6, locked.getCmd());
        assertEquals(0, locked.getCode());
        // A length larger than what follows leaves the data unread; a frame without a code byte has code -1.
        assertNull(new BleNotifyResult(bytes(0x81, 9, 0, 0, 0, 0, 1)).getData());
        assertEquals(-1, new BleNotifyResult(bytes(0x81, 0, 0, 0, 0)).getCode());
    }

    @Test
    public void otaFrameCarriesLengthIndexAndCrc16OverAllButTheMarker() throws Exception {
        byte[] frame = new PacketCodec.Frame("123456789".getBytes(StandardCharsets.US_ASCII), (byte) 0, 7).toBytes();
        assertEquals(16, frame.length);
        assertArrayEquals(bytes(0x5a, 0x00, 0x0b, 0x00, 0x07), Arrays.copyOf(frame, 5));
        // CRC-16/CCITT-FALSE (init 0xFFFF, polynomial 0x1021) of bytes 1..13, big-endian.
        int crc = 0xffff;
        for (int i = 1; i < 14; i++) {
            crc ^= (frame[i] & 0xff) << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        assertEquals(crc & 0xffff, (frame[14] & 0xff) << 8 | (frame[15] & 0xff));

        PacketCodec.Frame parsed = PacketCodec.parseFrame(frame);
        assertEquals(7, parsed.index);
        assertArrayEquals("123456789".getBytes(StandardCharsets.US_ASCII), parsed.data);
        assertNull(PacketCodec.parseFrame(Arrays.copyOf(frame, 15)));

        List<PacketCodec.Frame> frames = PacketCodec.splitFrames(new byte[PacketCodec.CHUNK_SIZE * 2 + 1]);
        assertEquals(3, frames.size());
        assertEquals(1, frames.get(0).type);
        assertEquals(2, frames.get(1).type);
        assertEquals(3, frames.get(2).type);
        assertEquals(1, frames.get(2).data.length);
        assertEquals(0, PacketCodec.splitFrames(new byte[10]).get(0).type);
    }

    @Test
    public void otaSlicesAreTheBitsSetInTheDevicesBitmap() throws Exception {
        PacketCodec.InfoMessage info = (PacketCodec.InfoMessage) PacketCodec.parsePacket(bytes(0x0a, 0x00, 1, 5, 30, 'v', '1'));
        assertEquals(32, info.blockSize);
        assertEquals(50, info.interval);
        assertEquals(3000, info.limit);
        // offset 100, size 100 (4 slices, the last 4 bytes long), bitmap 0b1101: slices 0, 2 and 3.
        PacketCodec.Header header = (PacketCodec.Header) PacketCodec.parsePacket(
                bytes(0x0a, 0x02, 0, 0, 0, 100, 0, 0, 0, 100, 40, 0x0d));
        assertEquals(40, header.flag);
        File file = File.createTempFile("rom", ".bin");
        byte[] rom = new byte[200];
        for (int i = 0; i < rom.length; i++) {
            rom[i] = (byte) i;
        }
        java.nio.file.Files.write(file.toPath(), rom);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            List<PacketCodec.FileSlice> slices = PacketCodec.createSlices(raf, info, header);
            assertEquals(3, slices.size());
            assertEquals(0, slices.get(0).index);
            assertEquals(164, slices.get(1).offset);
            assertEquals(32, slices.get(1).length);
            assertEquals(3, slices.get(2).index);
            assertEquals(4, slices.get(2).length);
            byte[] packet = slices.get(2).toBytes();
            assertArrayEquals(bytes(0x0a, 0x02, 3, 196, 197, 198, 199), packet);
        }
        assertEquals(0, PacketCodec.getBit(bytes(0xff, 0xff, 0xff, 0xff, 0xff), 32));
        assertEquals(1, PacketCodec.getBit(bytes(0, 0, 0, 0x80), 31));
    }

    @Test
    public void websocketPayloadsAreAesBase64WithTheServerKey() throws Exception {
        String key = Base64.encodeToString("0123456789abcdef".getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);
        String sent = ScooterUtils.encryptAes("{\"type\":100001,\"deviceId\":\"d1\"}", key);
        assertFalse(sent.contains("\n"));
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.US_ASCII), "AES"));
        assertEquals("{\"type\":100001,\"deviceId\":\"d1\"}",
                new String(cipher.doFinal(java.util.Base64.getUrlDecoder().decode(sent)), StandardCharsets.UTF_8));

        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.US_ASCII), "AES"));
        String received = java.util.Base64.getEncoder().encodeToString(cipher.doFinal("{\"type\":10001}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("{\"type\":10001}", ScooterUtils.decryptAes(received, key));
        String otherKey = Base64.encodeToString("fedcba9876543210".getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);
        assertNull(ScooterUtils.decryptAes(received, otherKey));
    }

    @Test
    public void aSocketTasksReplyIsParsedForItsType() {
        WebSocketMsgResponse reply = new WebSocketMsgResponse();
        reply.setCode(SocketTaskFactory.RESPONSE_CODE_OK);
        reply.setObject("{\"orignOperateId\":\"op1\"}");
        assertEquals("op1", SocketTaskFactory.parseTaskResult("op1", SocketTaskFactory.TASK_2_REQUEST, reply).getOrignOperateId());
    }

    @Test
    public void keyPatchingNeedsFirmware1_4_23OrLater() {
        assertTrue(ScooterUtils.isFirmwareSupported("1.4.23"));
        assertTrue(ScooterUtils.isFirmwareSupported("1.10.0"));
        assertFalse(ScooterUtils.isFirmwareSupported("1.4.22"));
        assertFalse(ScooterUtils.isFirmwareSupported(""));
    }

    @Test
    public void anOtaFrameWithNoRoomForItsCrcIsDropped() {
        // a six-byte frame whose length field reads 1: header and field agree, the payload would be -1 bytes
        assertNull(PacketCodec.parseFrame(bytes(0x5a, 0x00, 0x01, 0x00, 0x00, 0x00)));
    }
}
