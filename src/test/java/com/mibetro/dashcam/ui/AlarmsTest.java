package com.mibetro.dashcam.ui;

import static com.mibetro.dashcam.ui.DashcamHost.runUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.alarm.DeviceAlarmActivity;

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

import stub.cloud.CloudServer;
import stub.cloud.DashcamApi;

/** The alarms of a 4G camera: the cloud's list by day, and the switch for parking-video uploads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DashcamHost.class)
public class AlarmsTest {

    private Application app;
    private CloudServer cloud;
    private DashcamApi api;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cloud = CloudServer.start();
        DashcamHost.signIn(cloud);
        api = cloud.api(DashcamApi.class);
        api.plugins.put(DashcamHost.V2_ID, new JSONObject()); // the camera's 4G plug-in is active
        List<JSONObject> alarms = new ArrayList<>();
        JSONObject fence = new JSONObject();
        fence.put("id", "a1");
        fence.put("deviceId", DashcamHost.V2_ID);
        fence.put("alramType", 102);
        fence.put("createTime", System.currentTimeMillis() - 60_000);
        alarms.add(fence);
        api.alarms.put(DashcamHost.V2_ID, alarms);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theListShowsTheCloudsAlarmAndTheSwitchTurnsUploadsOn() {
        Intent intent = new Intent(app, DeviceAlarmActivity.class);
        intent.putExtra(DeviceAlarmActivity.DEVICE_ID_EXTRA, DashcamHost.V2_ID);
        intent.putExtra(DeviceAlarmActivity.PLUGIN_EXTRA, "MAIHisiDashCam");
        DeviceAlarmActivity screen = Robolectric.buildActivity(DeviceAlarmActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycleView);
        String fenceTitle = app.getString(R.string.dc_notify_fence);
        RecyclerView.ViewHolder[] alarm = new RecyclerView.ViewHolder[1];
        CompoundButton[] toggle = new CompoundButton[1];
        runUntil("the fence alarm in the list", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder row = DashcamHost.row(list, i);
                if (row == null) {
                    continue;
                }
                TextView text = row.itemView.findViewById(R.id.text_tv);
                if (text != null && fenceTitle.contentEquals(text.getText())) {
                    alarm[0] = row;
                }
                if (row.itemView.findViewById(R.id.btn_switch) != null) {
                    toggle[0] = row.itemView.findViewById(R.id.btn_switch);
                }
            }
            return alarm[0] != null && toggle[0] != null;
        });
        assertEquals(false, toggle[0].isChecked());
        long now = android.os.SystemClock.uptimeMillis();
        toggle[0].dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        runUntil("uploads turned on on the cloud", () -> Boolean.TRUE.equals(api.videoUpload.get(DashcamHost.V2_ID)));
    }
}
