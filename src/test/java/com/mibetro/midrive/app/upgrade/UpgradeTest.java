package com.mibetro.midrive.app.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.content.Intent;
import android.widget.TextView;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;

/**
 * The app's own update: the check finds a newer package, which is downloaded and handed to the
 * installer through the FileProvider; a forced update can't be left with back.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private CloudServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
        // on Wi-Fi, with storage allowed: the download asks nothing more
        ConnectivityManager cm = (ConnectivityManager) driver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        shadowOf(driver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity open(boolean force) {
        Intent intent = Accounts.intent(driver, UpgradeActivity.class);
        intent.putExtra("forceUpdate", force);
        return driver.start(intent);
    }

    @Test
    public void newerPackageIsDownloadedAndOpenedWithTheInstaller() {
        server.api(AccountApi.class).publishApp("9.9.9", new byte[]{'P', 'K', 3, 4, 1, 2, 3});
        Activity activity = open(false);
        // the screen shows the check's result after at least half a second of loading
        String download = driver.app().getString(R.string.downloada_now);
        assertTrue(driver.await(() -> {
            driver.advance(100);
            return download.contentEquals(((TextView) activity.findViewById(R.id.btn)).getText());
        }, 5000));

        driver.tap("btn");
        String install = driver.app().getString(R.string.install_now);
        assertTrue(driver.await(() -> install.contentEquals(((TextView) activity.findViewById(R.id.btn)).getText()), 5000));

        // clicked directly: the driver would drop an intent that no screen of the app handles
        activity.findViewById(R.id.btn).performClick();
        Intent installer = shadowOf(driver.app()).getNextStartedActivity();
        assertNotNull(installer);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        assertEquals("content", installer.getData().getScheme());
    }

    @Test
    public void forcedUpdateCannotBeLeftWithBackButAnOrdinaryOneCan() {
        Activity forced = open(true);
        driver.back();
        assertFalse(forced.isFinishing());

        Activity ordinary = open(false);
        driver.back();
        assertTrue(ordinary.isFinishing());
    }
}
