package com.mibetro.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mibetro.dashcam.model.FileBrowserResult;
import com.mibetro.dashcam.model.FileNode;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.request.CheckStatusTrackingRequest;
import com.mibetro.dashcam.request.FileListRetryRequest;
import com.mibetro.dashcam.request.MenuSettingsRequest;
import com.mibetro.dashcam.request.SetGSensorRequest;
import com.mibetro.dashcam.request.ReadVersionRequest;
import com.mibetro.dashcam.request.SegmentedFileUploader;
import com.mibetro.dashcam.request.SuccessCheckRequest;
import com.mibetro.dashcam.ui.activity.MainActivity;

import com.mibetro.dashcam.api.ApiRequests;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.device.CameraServer;

/** The v1 text protocol (request/) against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraV1ProtocolTest {

    private CameraServer camera;
    private Context context;

    @Before
    public void setUp() {
        camera = CameraServer.start();
        context = RuntimeEnvironment.getApplication();
        MainActivity.connectKey = null;
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    @Test
    public void settingIsKeptAndReadBackInTheMenu() {
        Replies<Boolean> set = new Replies<>();
        new SetGSensorRequest(context, set).sendRequest("HIGH");
        assertEquals(Boolean.TRUE, set.await().value);

        Replies<MenuSettings> menu = new Replies<>();
        new MenuSettingsRequest(context, menu).fetch();
        assertEquals("HIGH", menu.await().value.getGSensor());
        assertEquals("1MIN", menu.value.getLCDPower());
    }

    @Test
    public void busyCameraAnswers701AsErrorMinus3() {
        camera.busy = true;
        Replies<Boolean> set = new Replies<>();
        new SetGSensorRequest(context, set).sendRequest("LOW");
        assertEquals(Integer.valueOf(-3), set.await().errorCode);
    }

    @Test
    public void refused709IsFalseAndExistingFileIsDeleted() {
        Replies<Boolean> missing = new Replies<>();
        new CheckStatusTrackingRequest(context, missing).sendRequest("/SD/Normal/F/NONE.MP4");
        assertEquals(Boolean.FALSE, missing.await().value);

        Replies<Boolean> deleted = new Replies<>();
        new CheckStatusTrackingRequest(context, deleted).sendRequest("/SD/Normal/F/FILE240105-101000F.MP4");
        assertEquals(Boolean.TRUE, deleted.await().value);
        assertFalse(new File(camera.root, "SD/Normal/F/FILE240105-101000F.MP4").exists());
    }

    @Test
    public void bindingGivesVersionAndKeyOr703ForALocalBind() {
        Replies<String> remote = new Replies<>();
        new ReadVersionRequest(context, remote).sendRequest("42");
        String versionAndKey = remote.await().value;
        assertEquals(CameraServer.FIRMWARE_VERSION + "+" + camera.connectKey, versionAndKey);

        camera.localBindOnly = true;
        Replies<String> local = new Replies<>();
        new ReadVersionRequest(context, local).sendRequest("42");
        assertEquals("703", local.await().value);
    }

    @Test
    public void xmlFileListIsParsedIntoNodes() {
        Replies<FileBrowserResult> list = new Replies<>();
        new FileListRetryRequest(context, list).loadDirectoryByPath("Normal", FileNode.Format.all, 0);
        FileBrowserResult result = list.await().value;
        assertEquals(2, result.getAmount());
        assertTrue(result.isCompleted());
        FileNode newest = result.getFileList().get(0);
        assertEquals("/SD/Normal/F/FILE240105-101100F.MP4", newest.mName);
        assertEquals(FileNode.Format.mp4, newest.mFormat);
        assertEquals("2024-01-05 10:11:00", newest.mTime);
        assertTrue(newest.mSize > 0);
    }

    @Test
    public void refused799ListIsRetriedSignedWithTheConnectKey() {
        camera.signedListsOnly = true;
        Replies<String> bind = new Replies<>();
        new ReadVersionRequest(context, bind).sendRequest("42");
        MainActivity.connectKey = bind.await().value.split("\\+")[1];

        Replies<FileBrowserResult> list = new Replies<>();
        new FileListRetryRequest(context, true, list).loadDirectoryByPath("Normal", FileNode.Format.all, 0);
        assertEquals(2, list.await().value.getFileList().size());

        // Without the fallback the 799 reply is no list at all; signed with another key it is refused.
        Replies<FileBrowserResult> plain = new Replies<>();
        new FileListRetryRequest(context, plain).loadDirectoryByPath("Normal", FileNode.Format.all, 0);
        assertNull(plain.await().value.getFileList());
        MainActivity.connectKey = "other";
        Replies<FileBrowserResult> wrongKey = new Replies<>();
        new FileListRetryRequest(context, true, wrongKey).loadDirectoryByPath("Normal", FileNode.Format.all, 0);
        assertEquals(Integer.valueOf(-3), wrongKey.await().errorCode);
    }

    @Test
    public void firmwareGoesUpInSegmentsAndPassesOnlyWithItsMd5() throws Exception {
        byte[] firmware = new byte[250 * 1024];
        new Random(7).nextBytes(firmware);
        File file = File.createTempFile("firmware", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(firmware);
        }
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(firmware)));

        assertTrue(upload(file, md5));
        Replies<Boolean> check = new Replies<>();
        new SuccessCheckRequest(context, check).applyAndCheck(md5);
        assertEquals(Boolean.TRUE, check.await().value);

        String wrong = md5.replace(md5.charAt(0), md5.charAt(0) == 'a' ? 'b' : 'a');
        assertTrue(upload(file, wrong));
        Replies<Boolean> refused = new Replies<>();
        new SuccessCheckRequest(context, refused).applyAndCheck(wrong);
        assertEquals(Boolean.FALSE, refused.await().value);
    }

    @Test
    public void cancelledUploadStopsWhenANewOneStartsBehindIt() throws Exception {
        File file = File.createTempFile("firmware", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[250 * 1024]);
        }
        // a camera that holds its answer to the first segment until the new upload has started
        List<String> segments = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch inFlight = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer slowCamera = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slowCamera.createContext("/", exchange -> {
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"")
                    .matcher(new Scanner(exchange.getRequestBody(), "ISO-8859-1").useDelimiter("\\A").next());
            segments.add(name.find() ? name.group(1) : "");
            inFlight.countDown();
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        slowCamera.start();
        String host = System.getProperty(ApiRequests.HOST_PROPERTY);
        System.setProperty(ApiRequests.HOST_PROPERTY, "127.0.0.1:" + slowCamera.getAddress().getPort());
        try {
            final Boolean[] finished = new Boolean[1];
            SegmentedFileUploader uploader = new SegmentedFileUploader(context, new SegmentedFileUploader.SegmentUploadListener() {
                @Override
                public void onFinished(boolean success) {
                    finished[0] = success;
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onProgress(long total, long done) {
                }
            }, null);
            uploader.startUpload(file, "firmware.bin", "0", 0);
            assertTrue(inFlight.await(10, TimeUnit.SECONDS));
            uploader.cancelUpload();
            uploader.startUpload(file, "firmware.bin", "0", 0);
            answer.countDown();
            long deadline = System.currentTimeMillis() + 15000;
            while (finished[0] == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
            assertEquals(Boolean.TRUE, finished[0]);
            // the cancelled upload ends with the segment it had in flight
            assertEquals(Arrays.asList("firmware.bin00", "firmware.bin00", "firmware.bin01", "firmware.bin02end"), segments);
        } finally {
            System.setProperty(ApiRequests.HOST_PROPERTY, host);
            slowCamera.stop(0);
        }
    }

    private boolean upload(File file, String md5) {
        final Boolean[] finished = new Boolean[1];
        new SegmentedFileUploader(context, new SegmentedFileUploader.SegmentUploadListener() {
            @Override
            public void onFinished(boolean success) {
                finished[0] = success;
            }

            @Override
            public void onCancelled() {
                finished[0] = false;
            }

            @Override
            public void onProgress(long total, long done) {
            }
        }, null).startUpload(file, "firmware.bin", md5, 0);
        long deadline = System.currentTimeMillis() + 15000;
        while (finished[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return Boolean.TRUE.equals(finished[0]);
    }
}
