package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.browser.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.DashcamApi;
import stub.device.ble.BlePeers;
import stub.host.Phone;

/**
 * A 4G camera paired over Bluetooth, from its card: remote view asks to activate the 4G module,
 * which is done over Bluetooth (the camera's Wi-Fi turned off, its module read and activated on
 * the cloud), the real-name page naming the SIM card that the module reads; remote view then stops
 * at the P2P licence refusal and says so, and the card's 4G status shows the data left on the
 * module's plan and opens the plan.
 */
@RunWith(RobolectricTestRunner.class)
public class CellularTest {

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

    /** Paired, back on the card, whose remote view has the 4G module activated, up to the SIM card's real-name page, which names the card. */
    private void activate() {
        Cameras.pairOverBle(driver, "Cameras without a screen", "BHSENS0056EF");
        driver.back();
        Cameras.until(driver, "the card", () -> driver.find("Remote view") != null);
        driver.tap("Remote view");
        Cameras.until(driver, "the activation offer", () -> driver.find("Activate") != null);
        driver.tap("Activate");
        Cameras.until(driver, "the guide", () -> driver.find("next") != null);
        driver.tap("next");
        Cameras.until(driver, "the activation", () -> phone.cloud.api(DashcamApi.class).plugins.containsKey(BlePeers.dashcam.deviceId));
        Cameras.until(driver, "the next step", () -> driver.find("next") != null);
        driver.tap("next");
        Cameras.until(driver, "the SIM card's page", () -> driver.find("Real-name registration") != null);
        // the ICCID that the module reads, less its check digit
        String iccid = BlePeers.dashcam.iccid;
        assertEquals(iccid.substring(0, iccid.length() - 1), ((TextView) driver.find("iccid")).getText().toString().replace(" ", ""));
    }

    private void backToTheCard() {
        driver.back();
        Cameras.until(driver, "the card", () -> driver.find("Remote view") != null);
    }

    @Test
    public void theModuleIsActivatedOverBluetoothAndRemoteViewStopsAtTheLicenceRefusal() throws Exception {
        activate();
        backToTheCard();
        assertEquals(BlePeers.dashcam.pluginId, phone.cloud.api(DashcamApi.class).plugins.get(BlePeers.dashcam.deviceId).getString("pluginDeviceId"));
        assertEquals(false, BlePeers.dashcam.wifiOn);
        driver.tap("Remote view");
        String refused = driver.app().getString(R.string.dc_4g_p2p_connect_error, driver.app().getString(R.string.dc_net_diagnosis));
        Cameras.until(driver, "the refusal", () -> driver.find(refused) != null);
    }

    @Test
    public void theCardsFourGStatusShowsTheModulesDataPlan() throws Exception {
        activate();
        // a card shown asks the cloud about its camera at most once in 5 s (wall clock), and this one
        // asked as the camera was paired: the user stays on the page that long, the app running
        driver.await(() -> false, 5000);
        backToTheCard();
        // the plan the cloud lists for the module: 3 GB, of which 0.25 GB used
        Cameras.until(driver, "the data left", () -> driver.find("Data left: 2.75GB") != null);
        driver.tap("device_traffic");
        Cameras.until(driver, "the data plan", () -> driver.current() instanceof WebViewActivity);
        assertEquals(phone.cloud.url("/h5/h5MobileData"), driver.current().getIntent().getStringExtra("url"));
        // the page shows the plan of the SIM card the app names: the one the cloud lists for the module
        String imsi = "4600" + phone.cloud.api(DashcamApi.class).plugins.get(BlePeers.dashcam.deviceId).getString("imei");
        Cameras.until(driver, "the SIM card's plan", () -> {
            try {
                return imsi.equals(driver.js("MiDriveAppJs.getImsi()"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
