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
import tv.danmaku.ijk.media.videoplayer.player.VideoView;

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
        // the community's sample posts, under their fixed ids: "feed1" is a 5 s video
        Posts.feeds(server).samples();
        open("midrive://open/feed?id=feed1");

        assertTrue(driver.await(() -> driver.current() instanceof FeedDetailActivity
                && driver.texts().contains("Over the mountain pass"), 5000));
        // and plays straight away
        VideoView<?> video = (VideoView<?>) driver.find("video_view");
        assertTrue(driver.until(() -> video.isPlaying() && video.getCurrentPosition() >= 2000, 10000));
        assertEquals(5000, video.getDuration());
    }

    @Test
    public void webLinkOpensThePageInTheAppsBrowser() {
        String page = server.url("/h5/h5protocol");
        open("midrive://open/web?url=" + Uri.encode(page));

        assertTrue(driver.await(() -> driver.current() instanceof WebViewActivity, 5000));
        assertEquals(page, driver.current().getIntent().getStringExtra("url"));
    }
}
