package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The download manager against a loopback HTTP server that honours Range requests.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static final byte[] BODY = new byte[100_000];

    static {
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) (i * 31 + 7);
        }
    }

    private HttpServer server;
    private String url;
    private final List<String> ranges = new ArrayList<>();
    /** While set, the server stops after the first 16 KiB until it is counted down. */
    private volatile CountDownLatch stall;
    private DownloadManager manager;

    static class Events implements DownloadListener {
        final List<String> names = new ArrayList<>();
        File file;
        long lastProgress = -1;

        boolean ended() {
            return file != null || names.contains("error") || names.contains("exists") || names.contains("nospace");
        }

        @Override public void onCancel() { names.add("cancel"); }
        @Override public void onSuccess(File f) { names.add("success"); file = f; }
        @Override public void onExists() { names.add("exists"); }
        @Override public void onNoSpace() { names.add("nospace"); }
        @Override public void onVerifying() { names.add("verifying"); }
        @Override public void onError() { names.add("error"); }
        @Override public void onProgress(long total, long cur) { lastProgress = cur; }
    }

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/video.mp4", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
            if (range != null) {
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (BODY.length - 1) + "/" + BODY.length);
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                CountDownLatch latch = stall;
                if (latch != null) {
                    out.write(BODY, from, 16384);
                    out.flush();
                    latch.await(10, TimeUnit.SECONDS);
                    from += 16384;
                }
                out.write(BODY, from, BODY.length - from);
            } catch (InterruptedException | IOException e) {
                // the client went away
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/video.mp4";
        ShadowStatFs.registerStats(temp.getRoot(), 1000, 1000, 1000);
        manager = new DownloadManager.Builder(RuntimeEnvironment.getApplication()).setDirectory(temp.getRoot()).build();
    }

    @After
    public void tearDown() {
        manager.shutdown();
        server.stop(0);
    }

    private static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    @Test
    public void downloadsVerifiesAndThenReportsTheFileAsThere() throws Exception {
        Events events = new Events();
        manager.download(url, md5(BODY), events, false);
        await(events::ended);
        assertEquals("[verifying, success]", events.names.toString());
        assertArrayEquals(BODY, Files.readAllBytes(events.file.toPath()));
        assertEquals(manager.fileFor(url), events.file);
        assertEquals(BODY.length, events.lastProgress);

        Events again = new Events();
        manager.download(url, null, again, false);
        await(again::ended);
        assertEquals("[exists]", again.names.toString());
        assertEquals(1, ranges.size());
    }

    @Test
    public void partialFileIsResumedWithARangeRequest() throws Exception {
        File partial = new File(temp.getRoot(), manager.fileFor(url).getName() + ".download");
        Files.write(partial.toPath(), java.util.Arrays.copyOf(BODY, 30_000));
        Events events = new Events();
        manager.download(url, null, events, false);
        await(events::ended);
        assertEquals("[success]", events.names.toString());
        assertEquals("[bytes=30000-]", ranges.toString());
        assertArrayEquals(BODY, Files.readAllBytes(events.file.toPath()));
        assertFalse(partial.exists());
    }

    @Test
    public void md5MismatchFailsAndLeavesNoFile() {
        Events events = new Events();
        manager.download(url, "00000000000000000000000000000000", events, false);
        await(events::ended);
        assertEquals("[verifying, error]", events.names.toString());
        assertFalse(manager.isDownloaded(url));
        assertFalse(manager.isRunning(url));
    }

    @Test
    public void cancelStopsTheTaskAndALaterDownloadResumes() throws Exception {
        stall = new CountDownLatch(1);
        Events events = new Events();
        manager.download(url, null, events, false);
        await(() -> events.lastProgress > 0);
        assertTrue(manager.isRunning(url));
        CountDownLatch ended = new CountDownLatch(1);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        ended.countDown();
                    }
                }, new IntentFilter(DownloadUtils.ACTION_DOWNLOAD_END));
        assertTrue(manager.cancel(url));
        assertFalse(manager.isRunning(url));
        stall.countDown();
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        assertFalse(manager.isDownloaded(url));
        assertTrue(events.names.isEmpty()); // a cancelled task drops its listener

        stall = null;
        Events resumed = new Events();
        manager.download(url, md5(BODY), resumed, false);
        await(resumed::ended);
        assertEquals("[verifying, success]", resumed.names.toString());
        assertTrue(ranges.get(1).startsWith("bytes="));
        assertArrayEquals(BODY, Files.readAllBytes(resumed.file.toPath()));
    }

    @Test
    public void serverErrorIsReported() {
        Events events = new Events();
        manager.download(url.replace("video.mp4", "missing.mp4"), null, events, false);
        await(events::ended);
        assertEquals("[error]", events.names.toString());
    }

    @Test
    public void failureOnAFullDiskIsReportedAsNoSpace() {
        ShadowStatFs.registerStats(temp.getRoot(), 1000, 1, 1);
        Events events = new Events();
        manager.download(url.replace("video.mp4", "missing.mp4"), null, events, false);
        await(events::ended);
        assertEquals("[nospace]", events.names.toString());
    }
}
