package com.mibetro.smartmirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.mibetro.smartmirror.ui.activity.gallery.PhotoViewerActivity;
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
import stub.host.Phone;

/**
 * The mirror's hotspot jobs (gallery lists, firmware push) through the app's request classes, and the
 * gallery's screens from the Wi-Fi guide to the photo list, against the hotspot stand-in on loopback
 * (-Dmibetro.hotspot.url points the code there).
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorHotspotTest {

    /** The uploader's segment size. */
    private static final int SEGMENT = 1024 * 1024;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Phone phone;
    private HotspotServer hotspot;

    @Before
    public void setUp() {
        phone = Phone.start();
        hotspot = phone.hotspot;
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    @Test
    public void theCardsGalleryLeadsToTheMirrorsWifiAndOpensItsPhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.mibetro.midrive.app.AppDriver driver = new com.mibetro.midrive.app.AppDriver();
        RecyclerView list = photos(driver);
        // one date label over each photo, newest first
        assertEquals(4, list.getAdapter().getItemCount());
        String dates = app.getString(R.string.sm_photo_date_format_yyyyMMdd);
        assertEquals(String.format(dates, 2024, 1, 6), ((TextView) row(list, 0).findViewById(R.id.date)).getText().toString());
        // the newest photo opened and downloaded into the phone's gallery, which the notice opens
        driver.tap("image");
        assertTrue(driver.current() instanceof PhotoViewerActivity);
        driver.tap("device_page_download");
        assertTrue(driver.await(() -> { driver.advance(200); return driver.find("See now") != null; }, 10000));
        driver.tap("See now");
        assertTrue(driver.await(() -> {
            driver.advance(200);
            RecyclerView saved = driver.current() instanceof com.mibetro.midrive.app.gallery.LocalGalleryActivity ? driver.current().findViewById(R.id.list) : null;
            return saved != null && saved.getAdapter() != null && saved.getAdapter().getItemCount() > 0;
        }, 10000));
        for (Activity screen; (screen = driver.current()) != null; driver.settle()) {
            screen.finish();
        }
    }

    @Test
    public void aDaySelectedBeforeLeavingSelectModeIsNotCountedAfter() throws Exception {
        com.mibetro.midrive.app.AppDriver driver = new com.mibetro.midrive.app.AppDriver();
        RecyclerView list = photos(driver);
        // the newest day's one photo selected, then select mode left
        driver.tap("title_bar_more");
        driver.tap("image");
        driver.tap("select_mode_title_bar_cancel");
        // in select mode again, the other day's photo: one photo selected
        driver.tap("title_bar_more");
        row(list, 3).performClick();
        driver.settle();
        assertEquals(driver.app().getResources().getQuantityString(R.plurals.selectedNumberOfItems, 1, 1),
                ((TextView) driver.find("select_mode_title_bar_title")).getText().toString());
        for (Activity screen; (screen = driver.current()) != null; driver.settle()) {
            screen.finish();
        }
    }

    /** The mirror's photo list, reached from the home card over the mirror's Wi-Fi, once loaded. */
    private RecyclerView photos(com.mibetro.midrive.app.AppDriver driver) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.mibetro.midrive.app.account.Accounts.ready(driver);
        stub.cloud.AccountApi.User user = com.mibetro.midrive.app.account.Accounts.user(phone.cloud, "13800000027", null);
        com.mibetro.midrive.app.account.Accounts.logIn(phone.cloud, user);
        phone.cloud.api(stub.cloud.SmartMirrorApi.class).bind("SM2A00000002", user.id, 14001001L);
        driver.launch();
        driver.await(() -> phone.cloud.calls.contains("/baseServiceApi/V2/getTs"), 5000);
        driver.advance(2000);
        driver.await(() -> driver.find("user_now") != null, 5000);
        com.mibetro.midrive.app.account.Accounts.startNow(driver);
        driver.await(() -> { driver.advance(200); return driver.find("case4") != null; }, 10000);
        driver.tap("case4");
        // off the mirror's network: the Wi-Fi screen; the user joins the mirror's hotspot
        assertTrue(driver.current() instanceof WifiConnectActivity);
        Phone.join("MAIOS-0002");
        assertTrue(driver.await(() -> { driver.advance(500); return driver.current() instanceof SmartMirrorGalleryActivity
                && driver.find(app.getString(R.string.ms_device_gallery_photo)) != null; }, 10000));
        driver.tap(app.getString(R.string.ms_device_gallery_photo));
        assertTrue(driver.current() instanceof SmartMirrorPhotoBrowserActivity);
        RecyclerView list = driver.current().findViewById(R.id.list);
        assertTrue(driver.await(() -> { driver.advance(200); return list.getAdapter().getItemCount() > 0; }, 5000));
        return list;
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

    private Upload upload(byte[] image, String checksum) throws Exception {
        File file = temp.newFile("fw.bin");
        Files.write(file.toPath(), image);
        Upload upload = new Upload();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseDeviceActivity.class)
                .putExtra(BaseActivity.BASE_DEVICE_ID, "SM2A00000002")
                .putExtra(BaseActivity.BASE_PLUGIN, "70mai2SmartMirror");
        ActivityController<BaseDeviceActivity> screen = Robolectric.buildActivity(BaseDeviceActivity.class, intent).create();
        new SegmentedFileUploader(screen.get(), upload).upload("user1", file, "fw.bin", checksum, "[\"Faster start-up\"]");
        await(() -> upload.completed || upload.failed);
        // the screen goes with the upload, leaving nothing registered for the next test
        screen.destroy();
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
