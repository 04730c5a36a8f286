package com.mibetro.dashcam.ui;

import static com.mibetro.dashcam.ui.DashcamHost.runUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.ui.view.DashCamSnapshotView;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskScheduler;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.controls.ManagedObservable;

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

/** The dashcam's home card and its device details (name, model, firmware, rename). */
@RunWith(RobolectricTestRunner.class)
@Config(application = DashcamHost.class)
public class HomeCardTest {

    private Application app;
    private CloudServer cloud;
    private IPlatformPlugin plugin;
    private PlatformDevice device;

    /** The app's device screen: it shows a plug-in's detail fragment. */
    public static class DetailHost extends com.mibetro.dashcam.ui.BaseActivity {
        static BaseFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(android.R.id.custom);
            setContentView(content);
            loadRootFragment(android.R.id.custom, fragment);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cloud = CloudServer.start();
        DashcamHost.signIn(cloud);
        DashcamHost.storeCamera(DashcamHost.V1_ID, 8, 8001);
        plugin = BaseApplication.from(app).getPlatformPlugins().get("MAIDashCam");
        device = plugin.getDevice(DashcamHost.V1_ID);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theCardShowsTheCameraAndWhetherThePhoneIsOnItsWifi() {
        DashcamHost.joinCameraWifi(DashcamHost.V1_ID);
        DashCamSnapshotView card = (DashCamSnapshotView) plugin.getDeviceSnapshotView(app, LayoutInflater.from(app));
        ManagedObservable poller = plugin.getDeviceSnapshotObservable(app, new TaskScheduler(), device);
        poller.addObserver(card);
        TextView name = card.findViewById(R.id.name);
        TextView status = card.findViewById(R.id.device_connect_status);
        runUntil("the camera on the card", () -> "Car camera".contentEquals(name.getText()));
        assertEquals(app.getString(R.string.dc_snapshot_device_connected), status.getText().toString());
    }

    @Test
    public void theDetailsRenameTheCameraOnTheCloudAndOnThePhone() {
        DetailHost.fragment = (BaseFragment) plugin.getDeviceDetailFragment(device);
        DetailHost screen = Robolectric.buildActivity(DetailHost.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        runUntil("the detail rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        RecyclerView.ViewHolder nameRow = null;
        for (int i = 0; i < list.getAdapter().getItemCount() && nameRow == null; i++) {
            RecyclerView.ViewHolder row = DashcamHost.row(list, i);
            TextView label = row == null ? null : row.itemView.findViewById(R.id.name);
            if (label != null && app.getString(R.string.dc_device_detail_name).contentEquals(label.getText())) {
                nameRow = row;
            }
        }
        assertEquals("Car camera", ((TextView) nameRow.itemView.findViewById(R.id.value)).getText().toString());

        nameRow.itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.mibetro.midrive.base.R.id.edit)).setText("Family car");
        dialog.findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        runUntil("the new name sent to the cloud", () -> cloud.calls.contains("/offlineDeviceApi/V3/updateDeviceDetail"));
        DashcamHost.awaitToast(app.getString(R.string.modify_success));
        assertEquals("Family car", DeviceDbService.getInstance(app).loadDevice(DashcamHost.V1_ID).getNickName());
    }
}
