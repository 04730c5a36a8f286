package com.mibetro.midrive.app.debug;

import static org.junit.Assert.assertTrue;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.base.util.NavigationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The developer page opened as the mine tab opens it lists its entries. */
@RunWith(RobolectricTestRunner.class)
public class DebugPageTest {
    private final AppDriver driver = new AppDriver();

    @Test
    public void theDeveloperPageListsItsEntries() {
        Accounts.ready(driver);
        driver.start(Accounts.intent(driver, MainActivity.class));
        NavigationUtils.startCommonPage(driver.current(), "/app_second/app/debug", null);
        assertTrue(driver.await(() -> driver.texts().contains("Start stetho") && driver.texts().contains("Dashcam ble test"), 5000));
    }
}
