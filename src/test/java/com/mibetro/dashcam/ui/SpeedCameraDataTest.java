package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;

import com.mibetro.dashcam.download.EdogStatusRepository;
import com.mibetro.midrive.app.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.Phone;

/**
 * Speed-camera data of a camera that takes it (an A500, Mai16HisDashCam 37/37001, bound over its
 * Wi-Fi): the data screen of its card's details lists the cloud's regions and one is downloaded to
 * the phone; the camera's settings then send it to the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedCameraDataTest {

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
    public void aRegionDownloadedToThePhoneIsSentToTheCameraFromItsSettings() throws Exception {
        Cameras.signIn(driver, phone);
        Cameras.bindOverWifi(driver, "Cameras with a screen", "70mai_A500_b002");
        // the live view offers H.265, which the user declines, and leaves for the card
        Cameras.declineH265(driver);
        driver.back();
        driver.tap("Confirm");
        Cameras.until(driver, "the card", () -> driver.find("ivDeviceDetails") != null);
        driver.tap("ivDeviceDetails");
        Cameras.until(driver, "the details", () -> driver.find("speed camera data") != null);
        // the details page stores the cloud's regions, which the data screen lists
        Cameras.until(driver, "the regions", () -> !EdogStatusRepository.getInstance(driver.app()).listStatus(2).isEmpty());
        driver.tap("speed camera data");
        Cameras.until(driver, "the data screen", () -> driver.find("Regions") != null);
        driver.tap("Regions");
        driver.advance(1000); // the page slides in
        Cameras.until(driver, "the region to download", () -> driver.find("iv_download") != null);
        // the pager has not laid the page out where it slid yet, so its button is clicked as the touch would
        driver.find("iv_download").performClick();
        Cameras.until(driver, "the region downloaded", () -> driver.find("Downloaded") != null);
        assertEquals(110000, EdogStatusRepository.getInstance(driver.app()).loadStatus("110000", 0).getAdcode());

        driver.back();
        driver.back();
        driver.tap("Live view");
        Cameras.until(driver, "the tip", () -> driver.find("OK") != null);
        driver.tap("OK");
        driver.tap("title_bar_more");
        Cameras.until(driver, "the settings", () -> driver.find("Speed camera alerts") != null);
        driver.tap("Speed camera alerts");
        Cameras.until(driver, "the data settings", () -> driver.find("Downloaded regions") != null);
        driver.tap("Downloaded regions");
        Cameras.until(driver, "the region to send", () -> driver.find("Send") != null);
        driver.tap("Send");
        driver.tap("Confirm");
        Cameras.until(driver, "the region on the camera", () -> phone.camera.edogData.containsKey("110000"));
        assertEquals("20240101", phone.camera.edogData.get("110000")[0]);
    }
}
