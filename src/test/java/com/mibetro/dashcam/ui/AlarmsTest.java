package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.base.service.HttpService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stub.cloud.DashcamApi;
import stub.host.Phone;

/** The alarms of a 4G camera from its card: the cloud's list, and the switch for parking-video uploads. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private final AppDriver driver = new AppDriver();
    private Phone phone;

    @Before
    public void setUp() {
        phone = Phone.start();
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    @Test
    public void theCardsAlarmsListTheCloudsAlarmsAndTheSwitchTurnsUploadsOn() throws Exception {
        DashcamApi api = phone.cloud.api(DashcamApi.class);
        api.plugins.put(Cameras.V2, new JSONObject()); // the camera's 4G is active
        List<JSONObject> alarms = new ArrayList<>();
        for (int type : new int[]{102, 105}) {
            JSONObject alarm = new JSONObject();
            alarm.put("id", "a" + type);
            alarm.put("deviceId", Cameras.V2);
            alarm.put("alramType", type);
            alarm.put("createTime", System.currentTimeMillis() - 60_000);
            alarms.add(alarm);
        }
        api.alarms.put(Cameras.V2, alarms);
        Cameras.home(driver, phone, Cameras.V2, false);

        driver.tap("Alarms");
        Cameras.until(driver, "the alarms", () -> driver.find("Left the geofence") != null && driver.find("Low car battery") != null);
        // after the list the screen asks for the switch's state: its answer, come after a tap, would undo it
        Cameras.until(driver, "the switch's state", () -> phone.cloud.calls.contains("/deviceSwitchApi/getDeviceSwitch") && ((java.util.Set<?>) ReflectionHelpers.getField(
                ReflectionHelpers.getField(ReflectionHelpers.getStaticField(HttpService.class, "INSTANCE"), "requestQueue"), "mCurrentRequests")).isEmpty());
        assertFalse(((CompoundButton) driver.find("btn_switch")).isChecked());
        driver.tap("btn_switch");
        Cameras.until(driver, "uploads on", () -> Boolean.TRUE.equals(api.videoUpload.get(Cameras.V2)));
        Cameras.until(driver, "the switch on", () -> ((CompoundButton) driver.find("btn_switch")).isChecked());
        assertTrue(driver.find("Left the geofence") != null);
    }
}
