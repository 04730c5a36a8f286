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
 * Speed-camera data of a camera that takes it (an A500, Mai16HisDashCam 37/37001), from its card's
 * details: the data screen lists the cloud's regions, and one is downloaded to the phone.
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
    public void aRegionIsDownloadedToThePhone() throws Exception {
        Cameras.homeWith(driver, phone, "aa:bb:cc:dd:b0:02", "70mai_A500_b002", 37);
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
    }
}
