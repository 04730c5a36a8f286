package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.DeviceSettingActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.menusetting.SettingGsensorActivity;
import com.mibetro.midrive.app.AppDriver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.Phone;

/**
 * A camera's settings from its live view: a v1 camera's choice goes to the camera as text and the
 * row shows what the camera keeps, and its Wi-Fi password changes only to 8 letters or digits; a
 * v2 camera's goes through its own screen as JSON; an A500's, bound over its Wi-Fi, through the
 * list's own picker, also where the camera holds a value the list does not name.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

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

    /** The card's live view, past the camera's tip. */
    private void liveView(String deviceId) throws Exception {
        Cameras.home(driver, phone, deviceId, true);
        driver.tap("Live view");
        Cameras.until(driver, "the tip", () -> driver.find("OK") != null);
        driver.tap("OK");
    }

    /** The value shown beside the row's name, once the camera's menu has arrived. */
    private String row(String name) {
        Cameras.until(driver, "the value of " + name, () -> value(name).length() > 0);
        return value(name);
    }

    private String value(String name) {
        View row = (View) driver.find(name).getParent();
        return ((TextView) row.findViewById(R.id.value)).getText().toString();
    }

    private void openV1Settings() throws Exception {
        liveView(Cameras.V1);
        Cameras.until(driver, "the camera's state", () -> driver.find("Photo") != null);
        driver.tap("Settings");
        Cameras.until(driver, "the settings", () -> driver.current() instanceof DeviceSettingActivity);
    }

    @Test
    public void aV1ChoiceIsSentToTheCameraAndTheRowShowsIt() throws Exception {
        openV1Settings();
        assertEquals("Medium", row("Collision sensitivity"));
        driver.tap("Collision sensitivity");
        driver.tap("High");
        Cameras.until(driver, "the camera's new value", () -> "HIGH".equals(phone.camera.menu.get("GSensor")));
        Cameras.until(driver, "the row's new value", () -> "High".equals(row("Collision sensitivity")));
        assertTrue(driver.toasts().contains("Saved"));
    }

    @Test
    public void aV1WifiPasswordOfOtherThanEightLettersOrDigitsIsRefusedAndOneOfEightGoesToTheCamera() throws Exception {
        openV1Settings();
        driver.tap("Wi-Fi password");
        driver.type("old_passport", "12345678");
        driver.type("new_passport", "abcd123456");
        driver.type("new_passport_confirm", "abcd123456");
        driver.tap("btn_right");
        assertEquals(Arrays.asList(driver.app().getString(R.string.dc_setting_new_passport_wrong)), driver.toasts());
        driver.type("new_passport", "abcd1234");
        driver.type("new_passport_confirm", "abcd1234");
        driver.tap("btn_right");
        Cameras.until(driver, "the camera's new password", () -> "abcd1234".equals(phone.camera.menu.get("WifiPassword")));
        String changed = driver.app().getString(R.string.dc_setting_passport_success);
        Cameras.until(driver, "the change told", () -> driver.find(changed) != null);
    }

    @Test
    public void aV2ChoiceIsSentToTheCameraThroughItsJsonMenu() throws Exception {
        liveView(Cameras.V2);
        Cameras.declineH265(driver);
        driver.tap("title_bar_more");
        Cameras.until(driver, "the settings", () -> driver.find("Video resolution") != null);
        assertEquals("1944P 30 fps", row("Video resolution"));
        driver.tap("Collision sensitivity");
        Cameras.until(driver, "the choices", () -> driver.current() instanceof SettingGsensorActivity && driver.find("Low") != null);
        driver.tap("Low");
        Cameras.until(driver, "the camera's new value", () -> "0".equals(phone.camera.hisiMenu.getString("collision_level")));
        // the app tells once the camera's answer is in
        List<String> toasts = new ArrayList<>();
        Cameras.until(driver, "the saved toast", () -> {
            toasts.addAll(driver.toasts());
            return toasts.contains("Saved");
        });
    }

    @Test
    public void aV2ChoiceOnItsOwnScreenOutlastsATurnOfThePhone() throws Exception {
        liveView(Cameras.V2);
        Cameras.declineH265(driver);
        driver.tap("title_bar_more");
        Cameras.until(driver, "the settings", () -> driver.find("Collision sensitivity") != null);
        driver.tap("Collision sensitivity");
        Cameras.until(driver, "the choices", () -> driver.current() instanceof SettingGsensorActivity && driver.find("Low") != null);
        driver.tap("Low");
        BooleanSupplier lowMarked = () -> driver.current() instanceof SettingGsensorActivity
                && ((View) driver.find("Low").getParent()).findViewById(R.id.selected_iv).getVisibility() == View.VISIBLE;
        // the camera's reply has reached the screen before the phone turns
        Cameras.until(driver, "Low marked", lowMarked);
        assertEquals("0", phone.camera.hisiMenu.getString("collision_level"));
        driver.rotate();
        driver.back();
        driver.tap("Collision sensitivity");
        Cameras.until(driver, "Low marked again", lowMarked);
    }

    @Test
    public void aV2EncodingIsExplainedUnderItsOwnNameAndTheTappedOneGoesToTheCamera() throws Exception {
        liveView(Cameras.V2);
        Cameras.declineH265(driver);
        driver.tap("title_bar_more");
        Cameras.until(driver, "the settings", () -> driver.find("Video encoding") != null);
        driver.tap("Video encoding");
        Cameras.until(driver, "the encodings", () -> driver.find("H.264") != null);
        View h264 = (View) driver.find("H.264").getParent().getParent();
        assertEquals(driver.app().getString(R.string.dc_setting_video_code_h264_explain),
                ((TextView) h264.findViewById(R.id.setting_explain)).getText().toString());
        driver.tap("H.265");
        Cameras.until(driver, "the camera's new encoding", () -> "hevc".equals(phone.camera.hisiMenu.getString("videoencode")));
    }

    @Test
    public void anA500BoundOverItsWifiTakesAChoiceInItsList() throws Exception {
        Cameras.signIn(driver, phone);
        Cameras.bindOverWifi(driver, "Cameras with a screen", "70mai_A500_b002");
        Cameras.declineH265(driver);
        driver.tap("title_bar_more");
        Cameras.until(driver, "the settings", () -> driver.find("Collision sensitivity") != null);
        assertEquals("High", row("Collision sensitivity"));
        driver.tap("Collision sensitivity");
        driver.tap("Low");
        Cameras.until(driver, "the camera's new value", () -> "0".equals(phone.camera.hisiMenu.getString("collision_level")));
        Cameras.until(driver, "the row's new value", () -> "Low".equals(row("Collision sensitivity")));
    }

    @Test
    public void anA500ValueTheListDoesNotNameGoesToTheCameraWhenTheFirstChoiceIsPicked() throws Exception {
        phone.camera.hisiMenu.put("collision_level", "3");
        phone.camera.hisiMenu.put("adas_on", "1");
        phone.camera.hisiMenu.put("adas_environment_lable", "2");
        Cameras.signIn(driver, phone);
        Cameras.bindOverWifi(driver, "Cameras with a screen", "70mai_A500_b002");
        Cameras.declineH265(driver);
        driver.tap("title_bar_more");
        Cameras.until(driver, "the settings", () -> driver.find("Collision sensitivity") != null);
        // the list's own picker
        assertEquals("", value("Collision sensitivity"));
        driver.tap("Collision sensitivity");
        driver.tap("Low");
        Cameras.until(driver, "the camera's new value", () -> "0".equals(phone.camera.hisiMenu.getString("collision_level")));
        // a screen of its own
        Cameras.until(driver, "the settings again", () -> driver.find("Driver assistance (ADAS)") != null);
        driver.tap("Driver assistance (ADAS)");
        Cameras.until(driver, "the ADAS settings", () -> driver.find("Driver assistance display") != null);
        driver.tap("Driver assistance display");
        driver.tap("Off");
        Cameras.until(driver, "the camera's new ADAS value", () -> "0".equals(phone.camera.hisiMenu.getString("adas_environment_lable")));
    }
}
