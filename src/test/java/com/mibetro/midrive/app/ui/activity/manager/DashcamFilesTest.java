package com.mibetro.midrive.app.ui.activity.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.cardvrapi.ApiCardvrVideoList;
import com.mibetro.midrive.app.interactor.cardvrapi.ApiPushCarDeviceUpgrade;
import com.mibetro.midrive.app.model.CardvrVideo;
import com.mibetro.midrive.base.util.CryptoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import stub.cloud.CloudServer;
import stub.device.HotspotServer;

/**
 * The dashcam's Wi-Fi file manager and firmware push of the older generation, against the hotspot
 * stand-in (-Dmibetro.hotspot.url points Constants.CARDVR_HOST at it).
 */
@RunWith(RobolectricTestRunner.class)
public class DashcamFilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CloudServer cloud;
    private HotspotServer dashcam;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
        File root = folder.getRoot();
        for (String name : new String[]{"normal/NOR_20240105_101000.mp4", "normal/NOR_20240106_082500.mp4",
                "normal/NOR_20240106_090000.mp4", "normal/broken.mp4", "keypoint/EVT_20240105_101200.mp4"}) {
            File f = new File(root, name);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), name.getBytes());
        }
        dashcam = HotspotServer.start(root, HotspotServer.PORT);
    }

    @After
    public void tearDown() {
        dashcam.stop();
        cloud.stop();
    }

    @Test
    public void theVideoBrowserCountsTheDashcamsVideosByKind() {
        Accounts.logIn(cloud, Accounts.user(cloud, "13800000001", "secret1"));
        VideoBrowserActivity activity = (VideoBrowserActivity) driver.start(Accounts.intent(driver, VideoBrowserActivity.class));
        TextView normal = activity.findViewById(R.id.normal_count);
        assertTrue(driver.await(() -> "4".contentEquals(normal.getText()), 5000));
        assertEquals("1", ((TextView) activity.findViewById(R.id.point_count)).getText().toString());
        // no emergency video: its row keeps no count and does not open the player
        assertEquals("", ((TextView) activity.findViewById(R.id.urgent_count)).getText().toString());
        assertFalse(activity.findViewById(R.id.urgent).hasOnClickListeners());
    }

    @Test
    public void theVideoListKeepsWellNamedVideosNewestFirst() {
        AtomicReference<List<CardvrVideo>> result = new AtomicReference<>();
        new ApiCardvrVideoList(driver.app(), new ResponseHandler<List<CardvrVideo>>() {
            @Override
            public void onResponse(List<CardvrVideo> response) {
                result.set(response);
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMsg) {
                result.set(new ArrayList<>());
            }
        }).query("user", 0);
        assertTrue(driver.await(() -> result.get() != null, 5000));
        List<String> names = new ArrayList<>();
        for (CardvrVideo video : result.get()) {
            names.add(video.getName());
        }
        assertEquals(3, names.size());
        assertEquals("NOR_20240106_090000.mp4", names.get(0));
        assertEquals("NOR_20240105_101000.mp4", names.get(2));
    }

    @Test
    public void aFirmwarePackageArrivesWholeOrIsRefused() throws Exception {
        byte[] data = new byte[2 * 1024 * 1024 + 300];
        new Random(7).nextBytes(data);
        File file = folder.newFile("firmware.bin");
        Files.write(file.toPath(), data);

        assertEquals("finish", push(file, "fw_1.2.bin", CryptoUtils.getFileMd5(file)));
        assertArrayEquals(data, dashcam.uploads.get("fw_1.2.bin"));
        assertEquals("Fixes 修复", dashcam.lastMessage);

        // a package whose checksum does not match is refused by the dashcam
        assertEquals("error", push(file, "fw_bad.bin", "00000000000000000000000000000000"));
        assertFalse(dashcam.uploads.containsKey("fw_bad.bin"));
    }

    private String push(File file, String name, String checksum) {
        AtomicReference<String> outcome = new AtomicReference<>();
        new ApiPushCarDeviceUpgrade(driver.app(), new ApiPushCarDeviceUpgrade.UploadListener() {
            @Override
            public void onUploadStart(long fileLength) {
            }

            @Override
            public void onUploadProgress(long uploadedLength) {
            }

            @Override
            public void onUploadError() {
                outcome.set("error");
            }

            @Override
            public void onUploadFinish() {
                outcome.set("finish");
            }

            @Override
            public void onUploadStopped() {
                outcome.set("stopped");
            }
        }).push(10001L, file, name, checksum, "Fixes 修复");
        assertTrue(driver.await(() -> outcome.get() != null, 10000));
        return outcome.get();
    }
}
