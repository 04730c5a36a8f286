package com.mibetro.midrive.app.mine.cloudgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.mine.cloudgallery.detail.CloudGalleryPhotoActivity;
import com.mibetro.midrive.app.mine.cloudgallery.detail.CloudGalleryVideoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.download.signature.SignatureGenerator;
import stub.cloud.AccountApi;
import stub.cloud.CloudServer;
import stub.cloud.TripApi;

/**
 * The cloud gallery: the account's files grouped by day, newest first, with the recycle bin's
 * entry when the bin holds files, filtered by device, and counted down as they are deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudGalleryTest {
    private static final long DAY = 24L * 3600 * 1000;
    private static final long T = 1_600_000_000_000L;
    private CloudServer server;
    private final AppDriver driver = new AppDriver();
    private AccountApi.User user;

    private void file(String id, long createTs, int status) {
        JSONObject f = new JSONObject();
        f.put("fileId", id);
        f.put("deviceId", "dev-a");
        f.put("fileType", 0);
        f.put("fileStatus", status);
        f.put("createTimestamp", createTs);
        f.put("mainObjSize", 1000L);
        f.put("iconUrl", server.url("/img/" + id + ".jpg"));
        f.put("fileOrigName", id + ".jpg");
        f.put("mainUrl", server.url("/img/" + id + "-main.jpg"));
        f.put("compressedUrl", server.url("/img/" + id + "-small.jpg"));
        f.put("compressedWidth", 400);
        f.put("compressedHeight", 300);
        server.api(TripApi.class).filesOf(user.id).add(f);
    }

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
        user = Accounts.user(server, "13800000063", "secret1");
        Accounts.logIn(server, user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void filesAreGroupedByDayAndTheRecycleBinIsOffered() {
        file("older", T - DAY, 0);
        file("newer-1", T, 0);
        file("newer-2", T + 60_000, 0);
        file("recycled", T - 2 * DAY, 1);

        Accounts.open(driver, "Mine", driver.app().getString(R.string.cloud_space));
        assertTrue(driver.await(() -> driver.current() instanceof CloudGalleryActivity, 5000));
        CloudGalleryActivity activity = (CloudGalleryActivity) driver.current();
        driver.advance(1000);
        CloudGalleryFragment gallery = activity.findFragment(CloudGalleryFragment.class);
        assertTrue(driver.await(() -> gallery.adapter.getGroups() != null && gallery.adapter.getGroups().size() == 2, 5000));

        assertEquals(2, gallery.adapter.getGroups().get(0).children.size());
        assertEquals("newer-2", gallery.adapter.getGroups().get(0).children.get(0).file.getFileId());
        assertEquals("older", gallery.adapter.getGroups().get(1).children.get(0).file.getFileId());
        assertTrue(driver.await(() -> activity.findViewById(R.id.recycler_tip_view).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void aPhotoOpensInItsDetailPageUnderItsName() {
        file("photo-1", T, 0);

        Accounts.open(driver, "Mine", driver.app().getString(R.string.cloud_space), driver.app().getString(R.string.know), "img");

        assertTrue(driver.await(() -> driver.current() instanceof CloudGalleryPhotoActivity
                && ((CloudGalleryPhotoActivity) driver.current()).fileDetail != null, 5000));
        // the page names the file as the app names it: through its file-name generator
        assertEquals(new SignatureGenerator().generate("photo-1.jpg"),
                ((TextView) driver.current().findViewById(R.id.page_title)).getText().toString());
    }

    @Test
    public void theFilterListsTheChosenDeviceFilesAndRefusesAnEmptyChoice() {
        TripApi trips = server.api(TripApi.class);
        trips.uploadedBy("dev-a", user.id, server);
        trips.uploadedBy("dev-b", user.id, server);
        Accounts.open(driver, "Mine", driver.app().getString(R.string.cloud_space), driver.app().getString(R.string.know), "title_bar_more1");

        // confirmed with nothing chosen, the filter says so and stays open
        Accounts.see(driver, "dev-b");
        driver.tap("btn_right");
        assertEquals(driver.app().getString(R.string.cloud_gallery_select_one), Accounts.lastToast(driver));
        driver.tap("dev-b");
        driver.tap("btn_right");

        // the list turns to that camera's clip and photo
        CloudGalleryFragment gallery = ((CloudGalleryActivity) driver.current()).findFragment(CloudGalleryFragment.class);
        List<String> shown = new ArrayList<>();
        assertTrue(driver.until(() -> {
            shown.clear();
            for (CloudGalleryAdapter.DateGroup group : gallery.adapter.getGroups() == null
                    ? new ArrayList<CloudGalleryAdapter.DateGroup>() : gallery.adapter.getGroups()) {
                for (CloudGalleryAdapter.FileItem item : group.children) {
                    shown.add(item.file.getDeviceId());
                }
            }
            return shown.size() == 2;
        }, 5000));
        assertEquals(Arrays.asList("dev-b", "dev-b"), shown);
    }

    @Test
    public void cloudStorageCountsDownAndOpensAgainAfterAFileIsDeleted() {
        // the camera's clip and photo
        server.api(TripApi.class).uploadedBy("dev-a", user.id, server);
        String cloud = driver.app().getString(R.string.cloud_space);
        Accounts.open(driver, "Mine", cloud, driver.app().getString(R.string.know), "img");
        // the user waits for the clip's details to load, then deletes it
        assertTrue(driver.await(() -> driver.current() instanceof CloudGalleryVideoActivity
                && ((CloudGalleryVideoActivity) driver.current()).fileDetail != null, 5000));
        for (String tap : new String[] {"delete", driver.app().getString(R.string.confirm)}) {
            Accounts.see(driver, tap);
            driver.tap(tap);
        }
        assertTrue(driver.await(() -> driver.current() instanceof CloudGalleryActivity, 5000));
        // its header counts it off at once
        Accounts.see(driver, driver.app().getString(R.string.cloud_gallery_space_video_count, 0));

        // the user leaves and opens it again: it lists the photo left
        driver.back();
        Accounts.see(driver, cloud);
        driver.tap(cloud);
        assertTrue(driver.await(() -> driver.current() instanceof CloudGalleryActivity, 5000));
        CloudGalleryFragment gallery = ((CloudGalleryActivity) driver.current()).findFragment(CloudGalleryFragment.class);
        assertTrue(driver.until(() -> gallery.adapter.getGroups() != null && gallery.adapter.getGroups().size() == 1
                && gallery.adapter.getGroups().get(0).children.size() == 1
                && gallery.adapter.getGroups().get(0).children.get(0).file.getFileType() == 0, 5000));
    }

    @Test
    public void aClearedFilterLeavesTheWholeListToLoadItsNextPage() {
        // 25 photos an hour apart, over two days: more than a first page of 20
        for (int i = 0; i < 25; i++) {
            file("photo-" + i, T - i * 3_600_000L, 0);
        }
        Accounts.open(driver, "Mine", driver.app().getString(R.string.cloud_space), driver.app().getString(R.string.know), "title_bar_more1");
        Accounts.see(driver, "dev-a");
        driver.tap("dev-a");
        driver.tap("btn_right");
        CloudGalleryFragment gallery = ((CloudGalleryActivity) driver.current()).findFragment(CloudGalleryFragment.class);
        View labels = driver.current().findViewById(R.id.label_list);
        assertTrue(driver.await(() -> labels.getVisibility() == View.VISIBLE, 5000));

        // the user clears the filter, then pulls up at the end of the list
        driver.advance(1000);
        driver.tap("title_bar_more1");
        assertTrue(driver.await(() -> labels.getVisibility() == View.GONE, 5000));
        gallery.refreshLayout.autoLoadMore();
        assertTrue(driver.until(() -> {
            int shown = 0;
            for (CloudGalleryAdapter.DateGroup group : gallery.adapter.getGroups()) {
                shown += group.children.size();
            }
            return shown == 25;
        }, 5000));
    }
}
