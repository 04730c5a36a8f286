package com.mibetro.dashcam.ui;

import static com.mibetro.dashcam.ui.DashcamHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.download.EdogStatusRepository;
import com.mibetro.dashcam.ui.activity.ElectronicDogDataActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.hisi.ElectronicDogCacheProvinceActivity;
import com.mibetro.dashcam.ui.fragment.EdogProvinceListFragment;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.cloud.CloudServer;
import stub.cloud.DashcamApi;
import stub.device.CameraServer;

/**
 * Speed-camera data: the device details learn the cloud's provinces, a province is downloaded to
 * the phone, then pushed to the camera, which installs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DashcamHost.class)
public class SpeedCameraDataTest {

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
        DashcamHost.onWifi();
        DashcamHost.storeCamera(DashcamHost.V2_ID, 37, 37001);
    }

    @After
    public void tearDown() {
        camera.stop();
        cloud.stop();
    }

    @Test
    public void aProvinceIsDownloadedAndPushedToTheCamera() {
        IPlatformPlugin plugin = BaseApplication.from(app).getPlatformPlugins().get("Mai16HisDashCam");
        PlatformDevice device = plugin.getDevice(DashcamHost.V2_ID);
        HomeCardTest.DetailHost.fragment = (BaseFragment) plugin.getDeviceDetailFragment(device);
        Robolectric.buildActivity(HomeCardTest.DetailHost.class).setup();
        runUntil("the cloud's provinces", () -> EdogStatusRepository.getInstance(app).loadStatus("110000", 2).getAdcode() == 110000);

        // the details' speed-camera row opens the data screen; its second page lists the provinces
        ElectronicDogDataActivity data = Robolectric.buildActivity(ElectronicDogDataActivity.class,
                ElectronicDogDataActivity.createIntent(app, DashcamHost.V2_ID)).setup().get();
        View provinces = null;
        for (Fragment fragment : data.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EdogProvinceListFragment) {
                provinces = fragment.getView();
            }
        }
        assertNotNull(provinces);
        RecyclerView.ViewHolder beijing = DashcamHost.row(provinces.findViewById(R.id.recycleView), 0);
        beijing.itemView.findViewById(R.id.iv_download).performClick();
        runUntil("the province on the phone", () -> EdogStatusRepository.getInstance(app).loadStatus("110000", 0).getAdcode() == 110000);

        // on the camera's Wi-Fi, the camera's data screen offers what the phone holds
        DashcamHost.joinCameraWifi(DashcamHost.V2_ID);
        ElectronicDogCacheProvinceActivity cache = DashcamHost.open(ElectronicDogCacheProvinceActivity.class, DashcamHost.V2_ID);
        RecyclerView waiting = cache.findViewById(R.id.cache_view).findViewById(R.id.innerList);
        DashcamHost.row(waiting, 0).itemView.findViewById(R.id.tv_state).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        DashcamHost.awaitToast(app.getString(R.string.electronic_data_push_success));

        assertEquals("20240101", camera.edogData.get("110000")[0]);
        assertEquals(String.valueOf(cloud.api(DashcamApi.class).edogData.length), camera.edogData.get("110000")[1]);
    }
}
