package com.mibetro.midrive.app.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.auth.AppSettings;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.community.Posts;
import com.mibetro.midrive.app.community.feed.detail.FeedDetailActivity;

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

    /** The app launched by a tapped link. */
    private void open(String uri) {
        AppSettings.getInstance().setGuideShown(true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        link.setPackage(driver.app().getPackageName());
        link.setComponent(link.resolveActivity(driver.app().getPackageManager()));
        driver.start(link);
        driver.advance(3000);
    }

    @Test
    public void feedLinkOpensTheLivePost() {
        // the community's sample posts, under their fixed ids
        Posts.feeds(server).samples();
        open("midrive://open/feed?id=feed2");

        assertTrue(driver.await(() -> driver.current() instanceof FeedDetailActivity
                && driver.texts().contains("Coast road at sunrise"), 5000));
    }

    @Test
    public void webLinkOpensThePageInTheAppsBrowser() {
        String page = server.url("/h5/h5protocol");
        open("midrive://open/web?url=" + Uri.encode(page));

        assertTrue(driver.await(() -> driver.current() instanceof WebViewActivity, 5000));
        assertEquals(page, driver.current().getIntent().getStringExtra("url"));
    }
}
