package com.mibetro.smartmirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.TestMiDrive;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.model.UserToken;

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
import com.mibetro.smartmirror.ui.activity.gallery.GuideStepOneActivity;
import com.mibetro.smartmirror.ui.activity.gallery.SmartMirrorGalleryActivity;
import com.mibetro.smartmirror.ui.activity.gallery.SmartMirrorPhotoBrowserActivity;
import com.mibetro.smartmirror.ui.activity.gallery.WifiConnectActivity;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stub.device.HotspotServer;

/**
 * The mirror's hotspot jobs (gallery lists, firmware push) through the app's request classes, and the
 * gallery's screens from the Wi-Fi guide to the photo list, against the hotspot stand-in on loopback
 * (-Dmibetro.hotspot.url points the code there).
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
    @Config(application = TestMiDrive.class)
    public void theGalleryLeadsToTheMirrorsWifiAndListsItsPhotos() {
        UserToken user = new UserToken();
        user.userID = 1L;
        user.userName = "user1";
        LoginManager.getInstance().saveUserToken(user);
        Application app = RuntimeEnvironment.getApplication();
        Intent card = new Intent(app, SmartMirrorGalleryActivity.class)
                .putExtra(BaseActivity.BASE_DEVICE_ID, "SM2A00000002").putExtra(BaseActivity.BASE_PLUGIN, "70mai2SmartMirror");
        ActivityController<SmartMirrorGalleryActivity> gallery = Robolectric.buildActivity(SmartMirrorGalleryActivity.class, card).setup();

        // off the mirror's network: the Wi-Fi screen opens and connects; the phone joins MAIOS-0002
        Intent wifiIntent = shadowOf(gallery.get()).getNextStartedActivity();
        assertEquals(WifiConnectActivity.class.getName(), wifiIntent.getComponent().getClassName());
        gallery.pause().stop();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(new ArrayList<>());
        WifiConnectActivity wifi = Robolectric.buildActivity(WifiConnectActivity.class, wifiIntent).setup().get();
        View guide = wifi.findViewById(R.id.goto_connect);
        // no saved network for the mirror: after the scan the screen offers the join guide
        await(() -> {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return guide.getVisibility() == View.VISIBLE;
        });
        guide.performClick();
        assertEquals(GuideStepOneActivity.class.getName(), shadowOf(wifi).getNextStartedActivity().getComponent().getClassName());
        joinWifi(app, "\"MAIOS-0002\"");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(wifi.isFinishing());

        gallery.restart().resume();
        RecyclerView rows = gallery.get().findViewById(R.id.media_list);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows.getAdapter().getItemCount() > 0;
        });
        View photosRow = row(rows, rows.getAdapter().getItemCount() - 1);
        assertEquals(app.getString(R.string.ms_device_gallery_photo) + "\n2\n", QrCodeBinderTest.texts(photosRow));
        photosRow.performClick();

        Intent opened = shadowOf(gallery.get()).getNextStartedActivity();
        assertEquals(SmartMirrorPhotoBrowserActivity.class.getName(), opened.getComponent().getClassName());
        SmartMirrorPhotoBrowserActivity photos = Robolectric.buildActivity(SmartMirrorPhotoBrowserActivity.class, opened).setup().get();
        RecyclerView list = photos.findViewById(R.id.list);
        await(() -> list.getAdapter().getItemCount() > 0);
        // one date label over each photo, newest first
        assertEquals(4, list.getAdapter().getItemCount());
        String dates = app.getString(R.string.sm_photo_date_format_yyyyMMdd);
        assertEquals(String.format(dates, 2024, 1, 6), ((TextView) row(list, 0).findViewById(R.id.date)).getText().toString());
        assertEquals(String.format(dates, 2024, 1, 5), ((TextView) row(list, 2).findViewById(R.id.date)).getText().toString());
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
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

    private static void joinWifi(Application app, String ssid) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifiOnly = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifiOnly).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifiOnly);
        shadowOf(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setSSID(ssid);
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
