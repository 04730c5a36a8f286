package com.mibetro.midrive.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.mine.right.UserRightCenterActivity;
import com.mibetro.midrive.app.mine.set.SettingsActivity;
import com.mibetro.midrive.app.service.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;

/**
 * Settings: logging out, and the user-rights screen's personal-data export.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private CloudServer server;
    private final AppDriver driver = new AppDriver();
    private AccountApi.User user;

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
        user = Accounts.user(server, "13800000041", "secret1");
        Accounts.logIn(server, user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logOutEndsTheSessionOnBothSides() {
        String token = LoginManager.getInstance().getUserToken().token;
        driver.start(Accounts.intent(driver, SettingsActivity.class));
        driver.tap("btn_exit");
        driver.tap(driver.app().getString(R.string.confirm));

        assertTrue(driver.await(() -> !LoginManager.getInstance().isLoggedIn(), 5000));
        assertFalse(server.tokens.containsKey(token));
    }

    @Test
    public void dataExportIsCreatedAndThenOffersItsDownloadAddress() {
        driver.start(Accounts.intent(driver, UserRightCenterActivity.class));
        assertTrue(driver.await(() -> server.calls.contains("/userDataSecurityApi/accountDataDownload"), 5000));

        driver.tap("download");
        String creating = driver.app().getString(R.string.user_right_center_creating);
        assertTrue(driver.await(() -> driver.texts().contains(creating), 5000));
        assertEquals(1, user.dataExport.getIntValue("status"));

        driver.tap("refresh");
        TextView detail = driver.current().findViewById(R.id.data_detail);
        assertTrue(driver.await(() -> detail.getText().toString().startsWith(server.url("/files/")), 5000));
    }
}
