package com.mibetro.midrive.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.auth.AppSettings;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.start.guide.GuideActivity;
import com.mibetro.midrive.app.start.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import stub.cloud.CloudServer;
import stub.cloud.CoreApi;

/**
 * The start: splash, the guide on the first launch, then the home screen with its three tabs and
 * what each shows from the cloud; the signed app config that the start downloads. The app's process
 * starts (its Application with the config load) once the cloud is there, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartPathTest {

    private CloudServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        server = CloudServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File savedConfig() {
        return new File(driver.app().getFilesDir(), "config/app_config.json");
    }

    private void passSplash() {
        driver.launch();
        // the splash waits for the config and at least two seconds
        driver.await(() -> server.calls.contains("/baseServiceApi/V2/getTs"), 5000);
        driver.advance(2000);
        // the router runs its interceptors on its own threads before it opens the next screen
        driver.await(() -> !(driver.current() instanceof SplashActivity), 5000);
    }

    @Test
    public void firstLaunchShowsGuideAndItsButtonOpensHomeWithThreeTabs() {
        passSplash();
        assertTrue(driver.current() instanceof GuideActivity);

        Accounts.startNow(driver);

        assertTrue(driver.await(() -> driver.current() instanceof MainActivity, 5000));
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("Devices", "Community", "Mine")));
        assertTrue(AppSettings.getInstance().isGuideShown());
        // the start also fetched the signed config and kept it for the next launch
        assertTrue(driver.await(() -> savedConfig().exists(), 15000));
    }

    @Test
    public void laterLaunchGoesStraightHome() {
        driver.app();
        AppSettings.getInstance().setGuideShown(true);

        passSplash();

        assertTrue(driver.current() instanceof MainActivity);
    }

    @Test
    public void eachTabShowsWhatTheCloudHolds() {
        driver.app();
        AppSettings.getInstance().setGuideShown(true);
        passSplash();

        // a visitor has no devices yet: the list offers to add one
        String addDevice = driver.app().getString(R.string.add_device);
        assertTrue(driver.await(() -> driver.texts().contains(addDevice), 5000));
        Accounts.notNow(driver);
        // the community: the cloud's boards as tabs and its banners
        driver.tap("tab_community");
        // its first refresh (which loads the banners) runs after the pull animation
        driver.advance(1000);
        assertTrue(driver.await(() -> driver.texts().containsAll(java.util.Arrays.asList("Road trips", "Dashcam moments", "Car care")), 5000));
        assertTrue(driver.await(() -> server.calls.contains("/communityApi/getBannerList"), 5000));
        // mine: the logged-out header
        driver.tap("tab_mine");
        assertTrue(driver.texts().contains(driver.app().getString(R.string.click_to_login)));
    }

    @Test
    public void downloadedConfigWithWrongSignatureIsNotSaved() {
        server.api(CoreApi.class).configSignature = "00000000000000000000000000000000";

        passSplash();
        driver.await(() -> server.calls.contains("/config/app_config.json"), 15000);
        driver.await(() -> false, 300);

        assertFalse(savedConfig().exists());
        assertEquals(1, server.calls.stream().filter("/config/app_config.json"::equals).count());
    }
}
