package com.mibetro.midrive.app.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.auth.AppSettings;
import com.mibetro.midrive.app.browser.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.CloudServer;

/**
 * A deep link that launches the app goes through the splash and the home screen to its target.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemeTest {

    private CloudServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void webLinkOpensThePageInTheAppsBrowser() {
        AppSettings.getInstance().setGuideShown(true);
        String page = server.url("/h5/h5protocol");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("midrive://open/web?url=" + Uri.encode(page)));
        link.setPackage(driver.app().getPackageName());
        link.setComponent(link.resolveActivity(driver.app().getPackageManager()));
        driver.start(link);
        driver.advance(3000);

        assertTrue(driver.await(() -> driver.current() instanceof WebViewActivity, 5000));
        assertEquals(page, driver.current().getIntent().getStringExtra("url"));
    }
}
