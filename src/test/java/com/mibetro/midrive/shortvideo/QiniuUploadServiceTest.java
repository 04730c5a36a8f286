package com.mibetro.midrive.shortvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.base.service.callback.JsCallback;
import com.mibetro.midrive.base.service.callback.WebBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.cloud.CloudServer;

/**
 * The upload service as the publish, feedback and avatar screens use it: bound, given a callback,
 * then asked to send one file with a token from the cloud (its stand-in here).
 */
@RunWith(RobolectricTestRunner.class)
public class QiniuUploadServiceTest {
    static {
        System.setProperty("mibetro.qiniu.host", "127.0.0.1:" + CloudServer.PORT + "/qiniu/upload");
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private CloudServer cloud;

    static class Events implements JsCallback {
        final List<String> names = new ArrayList<>();
        final List<Double> progress = new ArrayList<>();
        org.json.JSONObject data;

        boolean ended() {
            return !names.isEmpty();
        }

        @Override public void onEvent(String id) { names.add("cancelled " + id); }
        @Override public void onEventWithValue(String id, double value) { progress.add(value); }
        @Override public void onEventWithData(String id, org.json.JSONObject json) { names.add("done " + id); data = json; }
        @Override public void onFailure(String message) { names.add("failed " + message); }
    }

    @Before
    public void setUp() {
        cloud = CloudServer.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private JSONObject uploadToken() throws Exception {
        JSONObject body = new JSONObject();
        body.put("token", cloud.issueToken(7));
        body.put("uploadType", 10002);
        body.put("localName", "photo.jpg");
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.url("/qiniuApi/V2/getUploadToken")).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        return JSON.parseObject(new String(read(c.getInputStream()), StandardCharsets.UTF_8)).getJSONObject("resultBodyObject");
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private Events upload(File file, String key, String token, boolean cancelFirst) {
        WebBridge binder = (WebBridge) Robolectric.setupService(QiniuUploadService.class).onBind(null);
        Events events = new Events();
        binder.setCallback(events);
        if (cancelFirst) {
            binder.reset();
        }
        binder.submit(file.getAbsolutePath(), key, token);
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!events.ended() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return events;
    }

    private File photo(byte[] bytes) throws Exception {
        File file = temp.newFile("photo.jpg");
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void uploadsTheFileUnderItsKeyAndReportsProgressAndTheAnswer() throws Exception {
        byte[] bytes = new byte[50_000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 13);
        }
        JSONObject token = uploadToken();
        String key = token.getString("fileName");

        Events events = upload(photo(bytes), key, token.getString("uploadToken"), false);

        assertEquals("[done " + key + "]", events.names.toString());
        assertEquals(key, events.data.getString("key"));
        assertTrue(events.progress.size() > 0 && events.progress.get(events.progress.size() - 1) <= 1.0);
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.url("/qiniu/files/" + key)).openConnection();
        assertArrayEquals(bytes, read(c.getInputStream()));
    }

    @Test
    public void aRefusedTokenIsAFailureAndACancelIsReportedApart() throws Exception {
        JSONObject token = uploadToken();
        String key = token.getString("fileName");
        String policy = token.getString("uploadToken").substring(token.getString("uploadToken").lastIndexOf(':'));

        Events refused = upload(photo(new byte[100]), key, "stand-in:forged" + policy, false);
        assertEquals("[failed " + key + "]", refused.names.toString());

        Events cancelled = upload(new File(temp.getRoot(), "photo.jpg"), key, token.getString("uploadToken"), true);
        assertEquals("[cancelled " + key + "]", cancelled.names.toString());
    }
}
