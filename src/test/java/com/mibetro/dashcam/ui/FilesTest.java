package com.mibetro.dashcam.ui;

import static com.mibetro.dashcam.ui.DashcamHost.runUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.activity.DeviceGalleryActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.cloud.CloudServer;
import stub.device.CameraServer;

/** The camera's files: the album counts them by category and a category lists them. */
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
        DeviceGalleryActivity gallery = DashcamHost.open(DeviceGalleryActivity.class, DashcamHost.V1_ID);
        RecyclerView categories = gallery.findViewById(R.id.gallery_list);
        StringBuilder seen = new StringBuilder();
        RecyclerView.ViewHolder[] normal = new RecyclerView.ViewHolder[1];
        runUntil("the categories with their counts", () -> {
            seen.setLength(0);
            for (int i = 0; categories.getAdapter() != null && i < categories.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder row = DashcamHost.row(categories, i);
                TextView name = row == null ? null : row.itemView.findViewById(R.id.tv_media_type_name);
                TextView count = row == null ? null : row.itemView.findViewById(R.id.tv_media_type_count);
                if (name == null || count == null) {
                    continue;
                }
                seen.append(name.getText()).append('=').append(count.getText()).append("; ");
                if (app.getString(R.string.dc_normal_video).contentEquals(name.getText())) {
                    normal[0] = row;
                }
            }
            return normal[0] != null;
        });
        // the stand-in holds two front and one rear normal video
        assertEquals("3", ((TextView) normal[0].itemView.findViewById(R.id.tv_media_type_count)).getText().toString().replaceAll("\\D", ""));
        normal[0].itemView.performClick();
        BrowserActivity browser = DashcamHost.follow(BrowserActivity.class);
        RecyclerView files = browser.findViewById(R.id.recycleView);
        runUntil("the category's files", () -> files.getAdapter() != null && files.getAdapter().getItemCount() >= 2);
    }
}
