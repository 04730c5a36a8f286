package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.app.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.DashcamApi;
import stub.device.ble.BlePeers;
import stub.host.Phone;

/**
 * A 4G camera from its card: remote view asks to activate the 4G module, which is done over
 * Bluetooth (the camera's Wi-Fi turned off, its module read and activated on the cloud); remote
 * view then stops at the P2P licence refusal and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class CellularTest {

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
    public void theModuleIsActivatedOverBluetoothAndRemoteViewStopsAtTheLicenceRefusal() throws Exception {
        DashcamApi api = phone.cloud.api(DashcamApi.class);
        Cameras.home(driver, phone, Cameras.V2, false);
        driver.tap("Remote view");
        Cameras.until(driver, "the activation offer", () -> driver.find("Activate") != null);
        driver.tap("Activate");
        Cameras.until(driver, "the guide", () -> driver.find("next") != null);
        driver.tap("next");
        Cameras.until(driver, "the activation", () -> api.plugins.containsKey(Cameras.V2));
        assertEquals(BlePeers.dashcam.pluginId, api.plugins.get(Cameras.V2).getString("pluginDeviceId"));
        assertEquals(false, BlePeers.dashcam.wifiOn);
        // past the activation, the SIM card's real-name page; back leaves it for the card
        Cameras.until(driver, "the next step", () -> driver.find("next") != null);
        driver.tap("next");
        Cameras.until(driver, "the SIM card's page", () -> driver.find("Real-name registration") != null);
        driver.back();
        Cameras.until(driver, "the card", () -> driver.find("Remote view") != null);
        driver.tap("Remote view");
        String refused = driver.app().getString(R.string.dc_4g_p2p_connect_error, driver.app().getString(R.string.dc_net_diagnosis));
        Cameras.until(driver, "the refusal", () -> driver.find(refused) != null);
    }
}
