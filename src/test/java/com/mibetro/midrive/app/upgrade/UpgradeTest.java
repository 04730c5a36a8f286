package com.mibetro.midrive.app.upgrade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.content.Intent;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.service.ForceUpdateTasker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

import stub.cloud.CloudServer;
import stub.cloud.LegacyApi;

/**
 * The app's own update: About's version row finds the cloud's newer build, which is downloaded
 * and handed to the installer through the FileProvider; a forced update can't be left with back.
 */
@RunWith(RobolectricTestRunner.class)
// the app starts once the cloud is up, as its start-up check needs it
@LazyApplication(LazyApplication.LazyLoad.ON)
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
    public void theCloudsNewerBuildIsDownloadedAndHandedToTheInstaller() {
        // About marks the newer build that the app's start-up check found; its version row opens the update
        Accounts.open(driver, "Mine", "Settings", "About");
        Accounts.see(driver, "ivNew");
        driver.tap("clVersion");
        String download = driver.app().getString(R.string.downloada_now);
        Accounts.see(driver, download);
        driver.tap(download);
        String install = driver.app().getString(R.string.install_now);
        Accounts.see(driver, install);
        driver.outside();
        driver.tap(install);
        assertTrue(String.join(",", driver.outside()).startsWith(Intent.ACTION_INSTALL_PACKAGE + " content://"));
    }

    @Test
    public void theUpdateCheckersOfferIsDownloadedAndHandedToTheInstaller() {
        // the update check (ForceUpdateTasker) finds a later build; the cloud serves the package it names
        server.api(LegacyApi.class).latestAppVersion = "9.0.0";
        server.route("/download/app.apk", req -> CloudServer.Reply.bytes("application/vnd.android.package-archive", new byte[]{1, 2, 3}));
        ForceUpdateTasker tasker = ForceUpdateTasker.getInstance(driver.app());
        tasker.startTask();
        assertTrue(driver.await(tasker::needSoftUpdate, 5000));
        // its offer shows over the next screen; taking it downloads the build for the installer
        open(false);
        String update = driver.app().getString(R.string.app_soft_updat_confirm);
        Accounts.see(driver, update);
        driver.outside();
        driver.tap(update);
        List<String> opened = new ArrayList<>();
        assertTrue(driver.await(() -> opened.addAll(driver.outside()), 5000));
        assertTrue(opened.toString(), opened.get(0).startsWith(Intent.ACTION_VIEW + " content://"));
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
