package com.mibetro.midrive.app.gallery.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.gallery.GalleryFragment;
import com.mibetro.midrive.app.gallery.LocalGalleryActivity;
import com.mibetro.midrive.app.gallery.photo.PhotoViewerActivity;
import com.mibetro.midrive.app.gallery.shortvideo.VideoTrimActivity;
import com.mibetro.midrive.app.maintab.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.CommunityApi;
import stub.cloud.FeedApi;
import stub.host.Phone;

/**
 * Posting as the user does: the smart mirror bound by the code it shows, its photos or video
 * downloaded from its hotspot into the local gallery, picked there from the user's own page (a
 * video trimmed and given its cover first) and posted, then seen in its board. The publish button
 * stays off without text or without media (as the screen's own check has it), and a text the
 * cloud refuses is not posted.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /** The code the mirror SM2A00000002 shows: a link whose data is the bind payload. */
    private static final String QR = "http://qr.midrive/bind?data=%7B%22action%22%3A0%2C%22deviceType%22%3A%2214%22%2C%22deviceModel%22%3A%2214001%22"
            + "%2C%22content%22%3A%7B%22env%22%3A%22user%22%2C%22deviceid%22%3A%22SM2A00000002%22%7D%7D";

    private final AppDriver driver = new AppDriver();
    private Phone phone;
    private AccountApi.User me;

    @Before
    public void setUp() {
        phone = Phone.start();
        Accounts.ready(driver);
        me = Accounts.user(phone.cloud, "13800000401", "secret1");
        Accounts.logIn(phone.cloud, me);
    }

    @After
    public void tearDown() throws Exception {
        for (Activity screen; (screen = driver.current()) != null; driver.settle()) {
            screen.finish();
        }
        phone.stop();
    }

    /**
     * From the launcher: the mirror bound by its code, read by the Devices tab's scan (its car left
     * for later), then its gallery card, where the user joins the mirror's hotspot, and the
     * gallery's tab of that name.
     */
    private void mirrorGallery(String tab) {
        Phone.showQrCode(QR);
        Accounts.open(driver, "iv_nav_scan_qrcode");
        Accounts.see(driver, "Add car");
        driver.back();
        Accounts.see(driver, "case4");
        driver.tap("case4");
        driver.inSettings(() -> Phone.join("MAIOS-0002"));
        Accounts.see(driver, tab);
        driver.tap(tab);
    }

    /** The download's notice opens the local gallery; back home, the user posts from it on Mine's "My home page". */
    private void seeNowThenPostFromMyPage() {
        Accounts.see(driver, "See now");
        driver.tap("See now");
        assertTrue(driver.until(() -> driver.current() instanceof LocalGalleryActivity, 5000));
        driver.back();
        driver.tap("tab_mine");
        driver.tap(driver.app().getString(R.string.mine_home_page));
        Accounts.see(driver, "txt_action");
        driver.tap("txt_action");
        assertTrue(driver.until(() -> driver.current() instanceof LocalGalleryActivity, 5000));
    }

    /** The mirror's photos, all selected in its photo list, downloaded; the local gallery's photos page. */
    private View myPhotos() {
        mirrorGallery(driver.app().getString(R.string.ms_device_gallery_photo));
        Accounts.see(driver, "title_bar_more");
        driver.tap("title_bar_more");
        driver.tap("select_mode_title_bar_option");
        driver.tap(driver.app().getString(R.string.download));
        seeNowThenPostFromMyPage();
        driver.tap(driver.app().getString(R.string.my_picture));
        // the photos page by its fragment (the display, which slides it into sight, does not run here)
        View[] page = new View[1];
        assertTrue(driver.await(() -> {
            for (Fragment f : ((LocalGalleryActivity) driver.current()).getSupportFragmentManager().getFragments()) {
                boolean photos = f instanceof GalleryFragment && f.getArguments().getShort("type") == 1 && ((GalleryFragment) f).hasItems();
                page[0] = photos ? f.getView() : page[0];
            }
            return page[0] != null;
        }, 5000));
        return page[0];
    }

    /**
     * The mirror's photos, all selected in its photo list, downloaded; in the local gallery's
     * photos the first ones ticked, and on to the publish screen, on its first board.
     */
    private void photosToPublish(int picked) {
        View page = myPhotos();
        RecyclerView list = page.findViewById(R.id.list);
        for (int i = 0, ticked = 0; ticked < picked; i++) {
            View tick = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.file_option_area);
            if (tick != null) {
                tick.performClick();
                ticked++;
            }
        }
        page.findViewById(R.id.next).performClick();
        Accounts.see(driver, "#Road trips");
        driver.tap("#Road trips");
    }

    /** The post the cloud made. */
    private JSONObject posted() {
        assertTrue(driver.await(() -> !phone.cloud.api(CommunityApi.class).feeds.isEmpty(), 20000));
        return phone.cloud.api(FeedApi.class).feed(((JSONObject) phone.cloud.api(CommunityApi.class).feeds.get(0)).getString("id"));
    }

    /** Back on the home screen, the Community tab shows the post. */
    private void seenInItsBoard(String text) {
        while (!(driver.current() instanceof MainActivity)) {
            driver.back();
        }
        driver.tap("tab_community");
        assertTrue(driver.until(() -> driver.texts().contains(text), 10000));
    }

    @Test
    public void publishNeedsTextAndMedia() {
        photosToPublish(1);
        assertFalse(driver.find("publish").isEnabled());
        driver.type("text_content", "   ");
        assertFalse(driver.find("publish").isEnabled());
        driver.type("text_content", "Coast road");
        assertTrue(driver.find("publish").isEnabled());
        // the photo taken off again
        driver.tap("delete");
        assertFalse(driver.find("publish").isEnabled());
    }

    @Test
    public void refusedTextIsNotPublished() {
        photosToPublish(1);
        driver.type("text_content", "a forbidden word");
        driver.tap("publish");
        assertTrue(driver.await(() -> phone.cloud.calls.contains("/communityApi/checkFeedText"), 5000));
        driver.advance(1000);
        assertFalse(phone.cloud.calls.contains("/qiniuApi/V2/getUploadToken"));
        assertFalse(phone.cloud.calls.contains("/UserFeedApi/createFeed"));
    }

    @Test
    public void aDownloadedVideoIsTrimmedGivenItsCoverAndPosted() {
        mirrorGallery(driver.app().getString(R.string.ms_device_gallery_normal_video));
        // the video played, then downloaded by the title bar's button
        Accounts.see(driver, "player_surface");
        driver.tap("player_surface");
        driver.tap("title_bar_more");
        seeNowThenPostFromMyPage();
        // the gallery opens on its videos
        Accounts.see(driver, "image");
        driver.tap("image");
        // the trim (whose cut TrimCommandTest runs) comes first, over the publish screen
        assertTrue(driver.until(() -> driver.current() instanceof VideoTrimActivity, 5000));
        assertTrue(driver.current().getIntent().getStringExtra("file").endsWith("/NOR_20240106_082500.mp4"));
        assertTrue(driver.until(() -> driver.texts().contains("5 s selected"), 10000));
        // the preview, the frame strip's handles and the speed choices show on the screen
        Rect seen = new Rect();
        for (String shown : new String[] {"preview", "handler_right", "speed_fast"}) {
            assertTrue(shown, driver.find(shown).getGlobalVisibleRect(seen));
        }
        driver.tap("trim_next");
        // the cut done, the result step picks the cover once it has loaded the cut (its loading
        // shows half a second at least)
        String loading = driver.app().getString(R.string.custom_loading);
        assertTrue(driver.await(() -> driver.find("result_next") != null, 15000));
        assertTrue(driver.until(() -> !driver.texts().contains(loading), 10000));
        ImageView cover = driver.current().findViewById(R.id.thumbnail);
        assertTrue(driver.until(() -> cover.getDrawable() != null && cover.getGlobalVisibleRect(seen), 5000));
        driver.tap("result_next");
        assertTrue(driver.await(() -> driver.current() instanceof PublishActivity, 10000));
        driver.type("text_content", "Five seconds of the coast");
        Accounts.see(driver, "#Road trips");
        driver.tap("#Road trips");
        driver.tap("publish");
        // the trimmed video and its cover uploaded, the post holds the video
        assertEquals(1, posted().getJSONArray("mediaList").getJSONObject(0).getIntValue("fileType"));
        seenInItsBoard("Five seconds of the coast");
    }

    @Test
    public void twoDownloadedPhotosArePostedWithASearchedPlace() {
        photosToPublish(2);
        driver.type("text_content", "Two views of the bay");
        // a place searched by name
        driver.tap(driver.app().getString(R.string.publish_location_hint));
        driver.tap("search_clickable");
        driver.type("edit_search", "Jingshan");
        assertTrue(driver.until(() -> driver.find("Jingshan Park") != null, 5000));
        driver.tap("Jingshan Park");
        driver.tap("publish");
        JSONObject created = posted();
        assertEquals("Two views of the bay", created.getString("text"));
        assertEquals(me.id, created.getLongValue("userId"));
        assertEquals(2, created.getJSONArray("mediaList").size());
        assertEquals(1, created.getIntValue("boardId"));
        assertEquals(2, phone.cloud.api(FeedApi.class).files.size());
        assertTrue(created.getString("poi"), created.getString("poi").contains("44 Jingshan West Street"));
        seenInItsBoard("Two views of the bay");
    }

    @Test
    public void aPhotoUntickedInTheViewerLeavesThePickedCount() {
        View page = myPhotos();
        // both photos ticked, so every date of the list is wholly picked
        RecyclerView list = page.findViewById(R.id.list);
        View first = null;
        View last = null;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View tick = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.file_option_area);
            if (tick != null) {
                tick.performClick();
                first = first == null ? list.findViewHolderForAdapterPosition(i).itemView : first;
                last = tick;
            }
        }
        // the first unticked in the viewer and the choice taken back, the other unticked in the list
        first.performClick();
        assertTrue(driver.until(() -> driver.current() instanceof PhotoViewerActivity, 5000));
        driver.tap("selector");
        driver.tap("next");
        assertTrue(driver.until(() -> driver.current() instanceof LocalGalleryActivity, 5000));
        last.performClick();
        driver.settle();
        // nothing is picked any more
        assertFalse(((TextView) page.findViewById(R.id.selected_count)).getText().toString(),
                page.findViewById(R.id.bottom_container).isShown());
    }
}
