package com.mibetro.midrive.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older download server, which some screens still use, against a loopback HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    static class Events implements DownloadListener {
        final List<String> names = new ArrayList<>();
        File file;

        @Override public void onProgress(long totalSize, long downloadedSize) { }
        @Override public void onComplete(File cachedFile) { names.add("complete"); file = cachedFile; }
        @Override public void onMD5() { names.add("md5"); }
        @Override public void alreadyDownload() { names.add("already"); }
        @Override public void onCancelled() { names.add("cancelled"); }
        @Override public void onError() { names.add("error"); }
        @Override public void onStorageUnavailable() { names.add("storage"); }
    }

    private static void await(Events events) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!(events.names.contains("complete") || events.names.contains("already") || events.names.contains("error"))
                && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    @Test
    public void downloadsIntoTheCacheThenFindsItThere() throws Exception {
        final byte[] body = "firmware image".getBytes("UTF-8");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fw.bin", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/fw.bin";
        DownloadServer downloads = new DownloadServer.Builder(RuntimeEnvironment.getApplication())
                .cacheDirectory(temp.newFolder("cache")).maxCacheFilesCount(1).build();

        Events events = new Events();
        downloads.startDownload(url, app.download.DownloadUtils.calculateMd5(writeTemp(body)), events, false);
        await(events);
        assertEquals("[md5, complete]", events.names.toString());
        assertArrayEquals(body, Files.readAllBytes(events.file.toPath()));
        assertEquals(downloads.getCacheFile(url), events.file);

        Events again = new Events();
        downloads.startDownload(url, null, again, false);
        await(again);
        assertEquals("[already]", again.names.toString());
    }

    @Test
    public void aFileOpenedAgainFromTheCacheIsNotTheOneEvicted() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        DownloadServer downloads = new DownloadServer.Builder(RuntimeEnvironment.getApplication())
                .cacheDirectory(temp.newFolder("cache")).maxCacheFilesCount(2).build();

        for (String name : new String[]{"/a.bin", "/b.bin", "/a.bin", "/c.bin"}) {
            Thread.sleep(20);
            Events events = new Events();
            downloads.startDownload(base + name, null, events, false);
            await(events);
        }

        assertTrue(downloads.isCached(base + "/a.bin"));
        assertFalse(downloads.isCached(base + "/b.bin"));
        assertTrue(downloads.isCached(base + "/c.bin"));
    }

    private File writeTemp(byte[] body) throws Exception {
        File file = temp.newFile();
        Files.write(file.toPath(), body);
        return file;
    }
}
