package com.mibetro.dashcam.ui;

import static com.mibetro.dashcam.ui.DashcamHost.runUntil;
import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.activity.DeviceGalleryActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.PhotoViewerActivity;
import com.mibetro.midrive.base.util.FileUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.cloud.CloudServer;
import stub.device.CameraServer;

/**
 * The camera's files: the album counts them by category and a category lists them; a video is
 * downloaded to the phone, another deleted on the camera, and a photo opens in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DashcamHost.class)
public class FilesTest {

    private Application app;
    private CloudServer cloud;
    private CameraServer camera;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cloud = CloudServer.start();
        DashcamHost.signIn(cloud);
        camera = CameraServer.start();
        MainActivity.connectKey = null;
        ApiRequests.cachedKey = null;
        DashcamHost.storeCamera(DashcamHost.V1_ID, 8, 8001);
        DashcamHost.joinCameraWifi(DashcamHost.V1_ID);
    }

    @After
    public void tearDown() {
        camera.stop();
        cloud.stop();
    }

    @Test
    public void theAlbumCountsTheFilesAndACategoryListsThem() {
        RecyclerView.ViewHolder normal = category(R.string.dc_normal_video);
        // the stand-in holds two front and one rear normal video
        assertEquals("3", ((TextView) normal.itemView.findViewById(R.id.tv_media_type_count)).getText().toString().replaceAll("\\D", ""));
        normal.itemView.performClick();
        BrowserActivity browser = DashcamHost.follow(BrowserActivity.class);
        RecyclerView files = browser.findViewById(R.id.recycleView);
        runUntil("the category's files", () -> files.getAdapter() != null && files.getAdapter().getItemCount() >= 2);
    }

    @Test
    public void aSelectedVideoIsDownloadedToThePhoneAndAnotherDeletedOnTheCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        category(R.string.dc_normal_video).itemView.performClick();
        BrowserActivity browser = DashcamHost.follow(BrowserActivity.class);
        RecyclerView files = browser.findViewById(R.id.recycleView);
        // newest first: a date header, then the front clip of 10:11
        runUntil("the category's files", () -> files.getAdapter() != null && files.getAdapter().getItemCount() >= 3);

        select(browser, files, 1, 0); // the download action
        File saved = new File(FileUtil.getDownloadDir(), "FILE240105-101100F.MP4");
        runUntil("the clip on the phone", saved::isFile);
        assertArrayEquals(Files.readAllBytes(new File(camera.root, "/SD/Normal/F/FILE240105-101100F.MP4").toPath()), Files.readAllBytes(saved.toPath()));

        int rows = files.getAdapter().getItemCount();
        select(browser, files, 1, 1); // the delete action, then its confirmation
        ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        runUntil("the clip gone from the list", () -> files.getAdapter().getItemCount() < rows);
        assertFalse(new File(camera.root, "/SD/Normal/F/FILE240105-101100F.MP4").exists());
        assertTrue(new File(camera.root, "/SD/Normal/F/FILE240105-101000F.MP4").exists());
    }

    @Test
    public void aPhotoOpensInTheViewer() {
        category(R.string.photo).itemView.performClick();
        BrowserActivity browser = DashcamHost.follow(BrowserActivity.class);
        RecyclerView files = browser.findViewById(R.id.recycleView);
        runUntil("the photos", () -> files.getAdapter() != null && files.getAdapter().getItemCount() >= 2);
        DashcamHost.row(files, 1).itemView.performClick();
        PhotoViewerActivity viewer = DashcamHost.follow(PhotoViewerActivity.class);
        assertEquals("IMG240105-101500F", ((TextView) viewer.findViewById(R.id.page_title)).getText().toString());
        ViewPager pages = viewer.findViewById(R.id.photo_page);
        runUntil("the photo drawn", () -> {
            ImageView photo = pages.getChildCount() == 0 ? null : pages.getChildAt(0).findViewById(R.id.photo_view);
            return photo != null && photo.getDrawable() instanceof BitmapDrawable;
        });
    }

    /** The album's row of this category once the camera's counts are in. */
    private RecyclerView.ViewHolder category(int name) {
        DeviceGalleryActivity gallery = DashcamHost.open(DeviceGalleryActivity.class, DashcamHost.V1_ID);
        RecyclerView categories = gallery.findViewById(R.id.gallery_list);
        RecyclerView.ViewHolder[] found = new RecyclerView.ViewHolder[1];
        runUntil("the category " + app.getString(name), () -> {
            for (int i = 0; categories.getAdapter() != null && i < categories.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder row = DashcamHost.row(categories, i);
                TextView label = row == null ? null : row.itemView.findViewById(R.id.tv_media_type_name);
                TextView count = row == null ? null : row.itemView.findViewById(R.id.tv_media_type_count);
                if (label != null && count != null && app.getString(name).contentEquals(label.getText())) {
                    found[0] = row;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Edit mode from the title bar, the file at this row ticked, then an action of the bar below. */
    private void select(BrowserActivity browser, RecyclerView files, int row, int action) {
        browser.findViewById(com.mibetro.midrive.base.R.id.title_bar_more).performClick();
        DashcamHost.row(files, row).itemView.findViewById(R.id.selector).performClick();
        ViewGroup actions = browser.findViewById(com.mibetro.midrive.base.R.id.select_mode_action_container);
        assertTrue(actions.getChildAt(action).isEnabled());
        actions.getChildAt(action).performClick();
    }
}
