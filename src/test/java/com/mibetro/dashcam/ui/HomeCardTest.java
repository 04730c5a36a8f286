package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import android.widget.TextView;

import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.midrive.app.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.Phone;

/** The bound camera's card on the Devices tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardTest {

    private final AppDriver driver = new AppDriver();
    private Phone phone;

    @Before
    public void setUp() {
        phone = Phone.start();
        MainActivity.connectKey = null;
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    private String status() {
        return ((TextView) driver.find("device_connect_status")).getText().toString();
    }

    @Test
    public void theCardShowsTheCameraAndThatThePhoneIsOnItsWifi() throws Exception {
        Cameras.home(driver, phone, Cameras.V1, true);
        Cameras.until(driver, "the state", () -> "Connected".equals(status()));
        assertTrue(driver.texts().containsAll(Arrays.asList("Car camera", "Live view")));
    }
}
