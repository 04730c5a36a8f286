/*
 * Reads a file under a shared lock, puts a 22-byte header in front of it (a type byte, an MD5
 * digest and the length), and hands the packet to a MassDataDispatcher, which splits it and sends
 * it over a BleChannelDevice. Packets are built on one background thread, so calls to send return
 * at once and are handled in the order they were made. The source path is the dispatcher key, so
 * sending the same path again while it is still pending is reported back as a duplicate.
 */
package app.massdata;

import android.util.Log;

import app.massdata.dispatch.MassDataDispatcher;
import app.massdata.listener.MassDataListener;
import com.mibetro.ble.core.BleChannelDevice;
import com.xiaomi.miot.ble.BleLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 大数据发送
 */
public class MassDataSender {
    
    private static final String tag = "MassDataSender";
    
    /**
     * A single worker keeps file reads and hashing off the caller's thread and runs them in the
     * order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final MassDataDispatcher dispatcher;
    
    public MassDataSender(int segmentSize, BleChannelDevice api) {
        checkApi(api);
        dispatcher = new MassDataDispatcher(segmentSize, api);
    }
    
    public MassDataSender(BleChannelDevice api) {
        checkApi(api);
        dispatcher = new MassDataDispatcher(api);
    }
    
    private void checkApi(BleChannelDevice api) {
        if (api == null) {
            throw new IllegalArgumentException("WearApiCall should not be null");
        }
    }
    
    /**
     * If the file is missing or cannot be locked, buildPacket yields null, and the dispatcher then
     * reports error code 2 to the listener because a null array cannot be split.
     */
    public void send(final int zipType, final int usageId,
            final String srcPath, final MassDataListener listener) {
        
        executor.execute(new Runnable() {
            public void run() {
                byte[] data = buildPacket(zipType, usageId, srcPath);
                dispatcher.enqueue(srcPath, data, listener);
            }
        });
    }
    
    private static byte[] buildPacket(int zipType, int usageId, String path) {
        byte[] fileData = readFileData(path);
        if (fileData == null) {
            BleLog.w(tag, "file data is null");
            return null;
        }
        byte[] header = buildHeader(zipType, usageId, fileData);
        
        // The packet is the header followed by the raw file bytes; the byte order setting has no
        // effect here because only byte arrays are put.
        ByteBuffer buf = ByteBuffer.allocate(header.length + fileData.length)
                .order(ByteOrder.LITTLE_ENDIAN);
        buf.put(header);
        buf.put(fileData);
        
        return buf.array();
    }
    
    private static byte[] readFileData(String path) {
        File file = new File(path);
        if (!file.exists()) {
            BleLog.w(tag, "file not exists: " + path);
            return null;
        }
        // Waits up to 1000 ms for a shared lock before giving up.
        return readFileWithLock(file, 1000);
    }
    
    public static byte[] readFileWithLock(File file, long waitTime) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            FileChannel fc = raf.getChannel();
            
            // The lock is null on timeout or error; data then stays null and the caller gets null.
            FileLock fl = lockFile(fc, waitTime);
            byte[] data = null;
            if (fl != null) {
                // The whole file is read into one array, and its length is cast to int.
                data = new byte[(int) raf.length()];
                raf.readFully(data);
                fl.release();
            }
            fc.close();
            raf.close();
            return data;
        } catch (FileNotFoundException e) {
            Log.w(tag, "readFileWithLock", e);
        } catch (IOException e) {
            Log.w(tag, "readFileWithLock", e);
        } finally {
            if (raf != null) {
                try {
                    // Closing the file also closes its channel and releases any lock on it.
                    raf.close();
                } catch (IOException e) {
                    Log.w(tag, "readFileWithLock", e);
                }
            }
        }
        return null;
    }
    
    private static FileLock lockFile(FileChannel fc, long waitTime) {
        FileLock fl = null;
        long total = 0;
        // With waitTime 1000 the loop tries, sleeps 100 ms and repeats; after ten failed tries
        // total reaches 1000 and the loop ends with null.
        int interval = 100; // 最长轮询间隔(ms)
        
        while (fl == null) {
            if (total >= waitTime) {
                Log.w(tag, "wait timeout");
                break;
            }
            try {
                // 非阻塞获取锁, true表示获取共享锁
                fl = fc.tryLock(0L, Long.MAX_VALUE, true);
                if (fl == null) {
                    Log.w(tag, "file lock and wait");
                    // The last sleep is cut short so that total never passes waitTime; for
                    // example, waitTime 250 gives sleeps of 100, 100 and 50.
                    long time = waitTime - total;
                    if (time > interval) {
                        time = interval;
                    }
                    Thread.sleep(time);
                    total += time;
                    continue;
                }
            } catch (Exception e) {
                Log.w(tag, "waitFileLock", e);
                break;
            }
        }
        return fl;
    }
    
    /**
     * One zero byte, one type byte, 16 MD5 bytes and a 4-byte length make 22.
     */
    private static final int headerSize = 22;
    
    private static byte[] buildHeader(int zipType, int usageId, byte[] data) {
        byte[] md5 = md5(data);
        int length = data.length;
        ByteBuffer buf = ByteBuffer.allocate(headerSize).order(ByteOrder.LITTLE_ENDIAN);
        buf.put((byte) 0);
        // zipType goes in the high nibble and usageId in the low one when usageId is below 16; for
        // example, zipType 1 and usageId 3 give 19 (0x13).
        buf.put((byte) (zipType * 16 + usageId));
        buf.put(md5);
        // The length counts the file data only, not the header, and is written little-endian.
        buf.putInt(length);
        return buf.array();
    }
    
    private static byte[] md5(byte[] data) {
        byte[] result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            result = md.digest(data);
        } catch (NoSuchAlgorithmException e) {
            BleLog.w(tag, "hashWithMd5 e:" + e);
        }
        return result;
    }
    
}
