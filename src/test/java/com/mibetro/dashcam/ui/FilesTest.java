package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.PhotoViewerActivity;
import com.mibetro.dashcam.ui.activity.VideoPlayerActivity;
import com.mibetro.midrive.app.AppDriver;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.host.Phone;
import tv.danmaku.ijk.media.viewer.IjkVideoView;

/**
 * The camera's files, from its live view: the gallery counts them by category and a category lists
 * them with their thumbnails; a video is downloaded to the phone or played, and a photo opens in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTest {

    private final AppDriver driver = new AppDriver();
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = Phone.start();
        MainActivity.connectKey = null;
        Cameras.home(driver, phone, Cameras.V1, true);
        driver.tap("Live view");
        Cameras.until(driver, "the tip", () -> driver.find("OK") != null);
        driver.tap("OK");
        Cameras.until(driver, "the camera's state", () -> driver.find("Photo") != null);
        driver.tap("Gallery");
        driver.tap("Confirm");
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    /** The category's files, once the gallery has counted them (the stand-in holds two front and one rear normal video), the newest with its thumbnail. */
    private void open(String category, String count) {
        Cameras.until(driver, "the count of " + category, () -> count.equals(driver.texts().get(driver.texts().indexOf(category) + 1)));
        driver.tap(category);
        Cameras.until(driver, "the files", () -> driver.current() instanceof BrowserActivity && driver.find("image") != null
                && ((ImageView) driver.find("image")).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void theNewestOfTheVideosIsDownloadedToThePhone() {
        open("Videos", "3");
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("10:11", "10:10")));
        // newest first: the front clip of 10:11, selected in edit mode
        driver.tap("title_bar_more");
        driver.tap("selector");
        driver.tap("Download");
        // the app tells once the clip is saved on the phone
        Cameras.until(driver, "the clip on the phone", () -> driver.find("Saved to the phone gallery") != null);
    }

    @Test
    public void aVideoPlaysInItsPlayer() {
        open("Videos", "3");
        driver.tap("image");
        Cameras.until(driver, "the clip playing", () -> driver.current() instanceof VideoPlayerActivity && driver.find("player_surface") != null
                && ((IjkVideoView) driver.find("player_surface")).isPlaying());
        assertTrue(driver.texts().contains("FILE240105-101100F"));
        // played to its end (the clip lasts 5 s): no load error, and the player stays open
        Cameras.until(driver, "the clip's end", () -> !((IjkVideoView) driver.find("player_surface")).isPlaying());
        driver.advance(3000);
        assertTrue(driver.texts().toString(), driver.current() instanceof VideoPlayerActivity && !driver.current().isFinishing()
                && !driver.texts().contains("This video couldn't be loaded."));
    }

    @Test
    public void aPhotoOpensInTheViewer() {
        open("Photo", "1");
        driver.tap("image");
        Cameras.until(driver, "the photo", () -> driver.current() instanceof PhotoViewerActivity && driver.find("photo_view") != null
                && ((ImageView) driver.find("photo_view")).getDrawable() instanceof BitmapDrawable);
        assertTrue(driver.texts().contains("IMG240105-101500F"));
    }

    @Test
    public void thePhotoStaysInTheViewerWhenThePhoneTurns() {
        open("Photo", "1");
        driver.tap("image");
        Cameras.until(driver, "the photo", () -> driver.current() instanceof PhotoViewerActivity && driver.find("photo_view") != null);
        driver.rotate();
        assertTrue(driver.texts().toString(), driver.current() instanceof PhotoViewerActivity && driver.texts().contains("IMG240105-101500F"));
    }
}
