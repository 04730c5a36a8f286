package com.mibetro.dashcam.ui;

import static com.mibetro.dashcam.ui.DashcamHost.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.TirePressureMainActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.bind.ConnectedDevicesActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.bind.ConnectedSubDevicesFragment;
import com.mibetro.dashcam.ui.activity.tirepressure.bind.SubDeviceDetailsFragment;
import com.mibetro.dashcam.ui.activity.tirepressure.setting.PressureThresholdFragment;
import com.mibetro.dashcam.ui.activity.tirepressure.setting.ThresholdSettingFragment;
import com.mibetro.dashcam.ui.activity.tirepressure.setting.TirePressureSettingActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.setting.TirePressureSettingFragment;

import java.util.ArrayList;
import java.util.List;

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

/** Tyre sensors paired to a camera: listed and unbound, their readings and an alarm threshold. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DashcamHost.class)
public class TireSensorsTest {

    private static final String[] SENSORS = {"A9000001", "A9000002", "A9000003", "A9000004"};
    private Application app;
    private CloudServer cloud;
    private CameraServer camera;
    private DashcamApi api;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cloud = CloudServer.start();
        DashcamHost.signIn(cloud);
        api = cloud.api(DashcamApi.class);
        camera = CameraServer.start();
        MainActivity.connectKey = null;
        ApiRequests.cachedKey = null;
        com.mibetro.dashcam.model.DBDevice device = DashcamHost.storeCamera(DashcamHost.V2_ID, 42, 42001);
        device.setBtMac("C4:7F:51:00:B0:02");
        DeviceDbService.getInstance(app).saveDevice(device);
        DashcamHost.joinCameraWifi(DashcamHost.V2_ID);
        ((DashcamHost) app).getPlatformPlugins(); // as the device list has loaded them
    }

    @After
    public void tearDown() {
        camera.stop();
        cloud.stop();
    }

    @Test
    public void pairedSensorsAreListedAndUnbound() {
        JSONObject paired = new JSONObject();
        paired.put("id", 7L);
        paired.put("offlineDeviceId", DashcamHost.V2_ID);
        paired.put("type", 1);
        paired.put("content", new com.alibaba.fastjson.JSONArray());
        api.subdevices.put(DashcamHost.V2_ID, new ArrayList<>(java.util.Collections.singletonList(paired)));
        ConnectedDevicesActivity devices = Robolectric.buildActivity(ConnectedDevicesActivity.class,
                ConnectedDevicesActivity.newIntent(app, DashcamHost.V2_ID, false)).setup().get();
        RecyclerView list = view(devices, ConnectedSubDevicesFragment.class, R.id.recycleView);
        runUntil("the sensors in the list", () -> list.getAdapter().getItemCount() == 1 && DashcamHost.row(list, 0) != null);
        assertEquals(app.getString(R.string.dc_sub_device_name_tire_pressure),
                ((TextView) DashcamHost.row(list, 0).itemView.findViewById(R.id.tvSubDeviceName)).getText().toString());
        DashcamHost.row(list, 0).itemView.findViewById(R.id.ivDetails).performClick();
        runUntil("the details", () -> fragment(devices, SubDeviceDetailsFragment.class) != null);
        view(devices, SubDeviceDetailsFragment.class, R.id.tvUnBind).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        runUntil("the sensors unbound on the cloud", () -> api.subdevices.get(DashcamHost.V2_ID).isEmpty());
    }

    @Test
    public void theReadingsShowAndTheStandardPressureIsSet() {
        SubDevice sensors = new SubDevice();
        sensors.setId(7);
        sensors.setType(1);
        sensors.setOfflineDeviceId(DashcamHost.V2_ID);
        ArrayList<SubDevice.ContentBean> content = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            SubDevice.ContentBean bean = new SubDevice.ContentBean();
            bean.setCode(SENSORS[i]);
            bean.setPosition(i + 1);
            content.add(bean);
        }
        sensors.setContent(content);
        DeviceDbService.getInstance(app).saveSubDevice(sensors);
        camera.tires.put("lr", new String[]{SENSORS[2], "150", "30"}); // the left rear tyre is low

        Intent intent = new Intent(app, TirePressureMainActivity.class)
                .putExtra(TirePressureMainActivity.DEVICE_ID_EXTRA, DashcamHost.V2_ID)
                .putExtra(TirePressureMainActivity.SUB_DEVICE_ID_EXTRA, "7");
        TirePressureMainActivity main = Robolectric.buildActivity(TirePressureMainActivity.class, intent).setup().get();
        // on the first visit the camera is told the sensors of each wheel
        runUntil("the sensors paired to the camera", () -> camera.tires.size() == 4);
        assertArrayEquals(new String[]{SENSORS[0], "250", "30"}, camera.tires.get("lf"));
        runUntil("the low tyre flagged", () -> main.findViewById(R.id.car_left_rear_wheel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.car_left_front_wheel).getVisibility());

        View settings = main.findViewById(com.mibetro.midrive.base.R.id.title_bar_more);
        runUntil("the settings enabled", settings::isEnabled);
        settings.performClick();
        TirePressureSettingActivity setting = DashcamHost.follow(TirePressureSettingActivity.class);
        runUntil("the camera's thresholds", () -> ThresholdSettingFragment.frontPressure != null);
        RecyclerView kinds = view(setting, TirePressureSettingFragment.class, R.id.recycleView);
        DashcamHost.row(kinds, 0).itemView.performClick(); // the pressure alarm
        runUntil("the pressure thresholds", () -> fragment(setting, PressureThresholdFragment.class) != null);
        RecyclerView rows = view(setting, PressureThresholdFragment.class, R.id.recycleView);
        DashcamHost.row(rows, 1).itemView.performClick(); // the front wheels' standard pressure
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.content)).setValue(28);
        picker.findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        runUntil("the standard pressure on the camera", () -> camera.tireThreshold[0] == 280);
        assertEquals(240, camera.tireThreshold[1]);
    }

    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (type.isInstance(fragments.get(i)) && fragments.get(i).getView() != null) {
                return type.cast(fragments.get(i));
            }
        }
        return null;
    }

    private static <V extends View> V view(FragmentActivity screen, Class<? extends Fragment> type, int id) {
        return fragment(screen, type).getView().findViewById(id);
    }
}
