package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;

import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.midrive.app.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.Phone;

/**
 * Firmware of a camera from its card: the device details' firmware row offers the cloud's newer
 * firmware, which is downloaded to the phone; on the camera's Wi-Fi its live view offers the push,
 * and the camera takes the image whose md5 the cloud named.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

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
    public void theNewerFirmwareIsDownloadedThenPushedToTheCamera() throws Exception {
        Cameras.home(driver, phone, Cameras.V2, true);
        driver.tap("ivDeviceDetails");
        Cameras.until(driver, "the details", () -> driver.find("Firmware version") != null);
        driver.tap("Firmware version");
        Cameras.until(driver, "the newer firmware", () -> driver.find("Version 1.0.9") != null && driver.find("Download now") != null);
        driver.tap("Download now");
        Cameras.until(driver, "the download", () -> driver.find("Update downloaded") != null);
        String md5 = DeviceDbService.getInstance(driver.app()).loadDeviceOtaInfo(Cameras.V2).getFileMd5();
        driver.back();
        driver.back();

        driver.tap("Live view");
        Cameras.until(driver, "the tip", () -> driver.find("OK") != null);
        driver.tap("OK");
        Cameras.until(driver, "the offer to update", () -> driver.find("Update now") != null);
        driver.tap("Update now");
        Cameras.until(driver, "the push screen", () -> driver.find("push") != null);
        driver.tap("push");
        Cameras.until(driver, "the push confirmation", () -> driver.find("Confirm") != null);
        driver.tap("Confirm");
        Cameras.until(driver, "the firmware sent", () -> driver.find("Firmware sent") != null);
        assertEquals(Boolean.TRUE, phone.camera.uploadResults.get(md5));
    }
}
