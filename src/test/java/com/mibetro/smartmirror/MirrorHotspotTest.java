package com.mibetro.smartmirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.cardvr.PhotoListRequest;
import com.mibetro.smartmirror.cardvr.SegmentedFileUploader;
import com.mibetro.smartmirror.cardvr.VideoCountRequest;
import com.mibetro.smartmirror.cardvr.VideoListRequest;
import com.mibetro.smartmirror.model.CardvrPhoto;
import com.mibetro.smartmirror.model.CardvrVideo;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.ui.activity.gallery.BaseDeviceActivity;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.device.HotspotServer;

/**
 * The mirror's hotspot jobs (gallery lists, firmware push) through the app's request classes
 * against the hotspot stand-in on loopback (-Dmibetro.hotspot.url points the code there).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MirrorHotspotTest {

    /** The uploader's segment size. */
    private static final int SEGMENT = 1024 * 1024;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private HotspotServer hotspot;
    private BaseDeviceActivity activity;

    @Before
    public void setUp() {
        hotspot = HotspotServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseDeviceActivity.class)
                .putExtra(BaseActivity.BASE_DEVICE_ID, "SM2A00000002")
                .putExtra(BaseActivity.BASE_PLUGIN, "70mai2SmartMirror");
        activity = Robolectric.buildActivity(BaseDeviceActivity.class, intent).create().get();
    }

    @After
    public void tearDown() {
        hotspot.stop();
    }

    @Test
    public void galleryReadsCountsAndListsNewestFirst() {
        Result<VideoCountRequest.VideoCount> counts = new Result<>();
        new VideoCountRequest(activity, counts).requestCount("user1");
        await(() -> counts.done);
        Result<List<CardvrPhoto>> photos = new Result<>();
        new PhotoListRequest(activity, photos).requestPhotos("user1");
        await(() -> photos.done);
        Result<List<CardvrVideo>> protect = new Result<>();
        new VideoListRequest(activity, protect).requestVideos("user1", 2);
        await(() -> protect.done);

        assertEquals(2, counts.value.normalPhotos);
        assertEquals(2, counts.value.normalVideos);
        assertEquals("PIC_20240106_083000.jpg", photos.value.get(0).getName());
        assertEquals("PIC_20240105_101500.jpg", photos.value.get(1).getName());
        assertEquals(2, protect.value.get(0).getType());
        assertTrue(protect.value.get(0).getVideoUrl("user1").startsWith(hotspot.url() + "/protect/PRO_"));
    }

    @Test
    public void firmwareIsPushedInOrderedSegments() throws Exception {
        byte[] image = bytes(SEGMENT + 1000);
        Upload upload = upload(image, md5(image));

        assertTrue(upload.completed);
        assertArrayEquals(image, hotspot.uploads.get("fw.bin"));
        assertEquals(Integer.valueOf(2), hotspot.segmentCounts.get("fw.bin"));
        assertEquals(image.length, upload.progress);
        assertEquals("[\"Faster start-up\"]", hotspot.lastMessage);
    }

    @Test
    public void aFileOfWholeSegmentsSendsNoEmptySegment() throws Exception {
        byte[] image = bytes(SEGMENT * 2);
        Upload upload = upload(image, md5(image));

        assertTrue(upload.completed);
        assertEquals(Integer.valueOf(2), hotspot.segmentCounts.get("fw.bin"));
    }

    @Test
    public void aWrongChecksumEndsInError() throws Exception {
        byte[] image = bytes(3000);
        Upload upload = upload(image, md5(new byte[1]));

        assertTrue(upload.failed);
        assertNull(hotspot.uploads.get("fw.bin"));
    }

    private Upload upload(byte[] image, String checksum) throws Exception {
        File file = temp.newFile("fw.bin");
        Files.write(file.toPath(), image);
        Upload upload = new Upload();
        new SegmentedFileUploader(activity, upload).upload("user1", file, "fw.bin", checksum, "[\"Faster start-up\"]");
        await(() -> upload.completed || upload.failed);
        return upload;
    }

    private static byte[] bytes(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * 7 + (i >> 9));
        }
        return data;
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static class Result<T> implements ResponseListener<T> {
        T value;
        boolean done;

        @Override
        public void onResponse(T response) {
            value = response;
            done = true;
        }

        @Override
        public void onError(int code, String message) {
            done = true;
        }
    }

    static class Upload implements SegmentedFileUploader.UploadListener {
        boolean completed;
        boolean failed;
        long progress;

        @Override
        public void onStart(long fileLength) {
        }

        @Override
        public void onProgress(long soFarBytes) {
            progress = soFarBytes;
        }

        @Override
        public void onError() {
            failed = true;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete() {
            completed = true;
        }
    }
}
