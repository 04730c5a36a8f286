package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.midrive.app.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.Phone;

/**
 * Firmware of a camera bound through the app: the firmware row of its card's details offers the
 * cloud's newer firmware, which is downloaded to the phone; on the camera's Wi-Fi its live view
 * pushes it. A v1 camera takes the image out of the package and runs it once restarted; a v2
 * camera takes the image whose md5 the cloud named, and its push goes on while the user steps away
 * and shows its result when they are back.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

    private final AppDriver driver = new AppDriver();
    private Phone phone;

    @Before
    public void setUp() {
        phone = Phone.start();
        Cameras.signIn(driver, phone);
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    @Test
    public void aV1CameraTakesTheNewerFirmwareAndRunsItOnceRestarted() throws Exception {
        Cameras.bindOverWifi(driver, "Cameras with a screen", "70mai_d01_a001");
        download(Cameras.V1);
        Cameras.until(driver, "the camera's state", () -> driver.find("Photo") != null);
        driver.tap("ota");
        push();
        Cameras.until(driver, "the offer to restart", () -> driver.find("Update") != null);
        driver.tap("Update");
        driver.tap("Confirm");
        Cameras.until(driver, "the new firmware running", () -> "1.0.9".equals(phone.camera.menu.get("FWversion")));
    }

    @Test
    public void aV2CameraTakesTheImageWhoseMd5TheCloudNamed() throws Exception {
        Cameras.bindOverBle(driver, "Cameras without a screen", "BHSENS0056EF", "70mai_M500_56EF");
        String md5 = download(Cameras.V2);
        Cameras.until(driver, "the offer to update", () -> driver.find("Update now") != null);
        driver.tap("Update now");
        push();
        Cameras.until(driver, "the firmware sent", () -> driver.find("Firmware sent") != null);
        assertEquals(Boolean.TRUE, phone.camera.uploadResults.get(md5));
    }

    @Test
    public void aV2PushTheUserStepsAwayFromGoesOnAndItsResultWaitsForThem() throws Exception {
        Cameras.bindOverBle(driver, "Cameras without a screen", "BHSENS0056EF", "70mai_M500_56EF");
        String md5 = download(Cameras.V2);
        Cameras.until(driver, "the offer to update", () -> driver.find("Update now") != null);
        driver.tap("Update now");
        push();
        // the user looks at the phone's settings during the push, and again once it is sent
        driver.inSettings(() -> { });
        Cameras.until(driver, "the firmware sent", () -> driver.find("Firmware sent") != null);
        driver.inSettings(() -> { });
        assertNotNull(driver.find("Firmware sent"));
        assertEquals(Boolean.TRUE, phone.camera.uploadResults.get(md5));
    }

    /** From the live view to the card, whose details download the newer firmware; back to the live view. */
    private String download(String deviceId) {
        driver.back();
        driver.tap("Confirm");
        Cameras.until(driver, "the card", () -> driver.find("ivDeviceDetails") != null);
        driver.tap("ivDeviceDetails");
        Cameras.until(driver, "the details", () -> driver.find("Firmware version") != null);
        driver.tap("Firmware version");
        Cameras.until(driver, "the newer firmware", () -> driver.find("Version 1.0.9") != null && driver.find("Download now") != null);
        driver.tap("Download now");
        Cameras.until(driver, "the download", () -> driver.find("Update downloaded") != null);
        driver.back();
        driver.back();
        driver.tap("Live view");
        Cameras.until(driver, "the tip", () -> driver.find("OK") != null);
        driver.tap("OK");
        return DeviceDbService.getInstance(driver.app()).loadDeviceOtaInfo(deviceId).getFileMd5();
    }

    private void push() {
        Cameras.until(driver, "the push screen", () -> driver.find("push") != null);
        driver.tap("push");
        Cameras.until(driver, "the push confirmation", () -> driver.find("Confirm") != null);
        driver.tap("Confirm");
    }
}
