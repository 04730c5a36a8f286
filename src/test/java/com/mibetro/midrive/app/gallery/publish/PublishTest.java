package com.mibetro.midrive.app.gallery.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.gallery.GalleryFragment;
import com.mibetro.midrive.app.gallery.LocalGalleryActivity;
import com.mibetro.midrive.app.gallery.shortvideo.VideoTrimActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.mine.homepage.PersonalHomePageActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.model.PublishObject;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.base.service.callback.JsCallback;
import com.mibetro.midrive.remote.FFmpegCMDService;
import com.mibetro.midrive.base.service.callback.WebBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;
import stub.cloud.FeedApi;

/**
 * Publishing a photo post: the publish button stays off without text or without media (as the
 * screen's own check has it), and with both it checks the text, gets an upload token per photo,
 * uploads through the upload service and creates the post on the cloud, which then shows in its
 * board; the photos are picked in the local gallery from the user's own page, where a picked
 * video goes through the trim first.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    private CloudServer server;
    private final AppDriver driver = new AppDriver();
    private AccountApi.User me;

    /**
     * Plays the upload service (action com.mibetro.midrive.action.qiniuuploadservice) the way the
     * app binds it: a WebBridge whose submit(path, key, token) posts Qiniu's form upload to the
     * address the token names and reports to the JsCallback.
     */
    static class UploadBinder extends Binder implements WebBridge {
        JsCallback callback;

        @Override
        public void reset() {
        }

        @Override
        public void setCallback(JsCallback callback) {
            this.callback = callback;
        }

        @Override
        public void submit(String path, String key, String token) {
            new Thread(() -> {
                try {
                    String policy = new String(Base64.getUrlDecoder().decode(token.substring(token.lastIndexOf(':') + 1)), StandardCharsets.UTF_8);
                    String answer = post(JSON.parseObject(policy).getString("uploadUrl"), key, token, new File(path));
                    callback.onEventWithValue(key, 1.0);
                    callback.onEventWithData(key, new org.json.JSONObject(answer));
                } catch (Exception e) {
                    callback.onFailure(key);
                }
            }).start();
        }

        static String post(String url, String key, String token, File file) throws Exception {
            String boundary = "----stand-in" + System.nanoTime();
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = c.getOutputStream()) {
                for (String[] field : new String[][]{{"token", token}, {"key", key}}) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
                            + field[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(Files.readAllBytes(file.toPath()));
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException("upload answered " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                return buf.toString("UTF-8");
            }
        }
    }

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
        me = Accounts.user(server, "13800000401", "secret1");
        Accounts.logIn(server, me);
        // on Wi-Fi, so no mobile-data confirmation comes first
        ConnectivityManager cm = (ConnectivityManager) driver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(driver.app()).setComponentNameAndServiceForBindService(
                new ComponentName(driver.app(), "com.mibetro.midrive.shortvideo.QiniuUploadService"), new UploadBinder());
        // the app's ffmpeg service, which the trim binds by its class
        Intent ffmpeg = new Intent(driver.app(), FFmpegCMDService.class);
        shadowOf(driver.app()).setComponentNameAndServiceForBindServiceForIntent(ffmpeg, ffmpeg.getComponent(),
                Robolectric.setupService(FFmpegCMDService.class).onBind(ffmpeg));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File photo(String name) throws Exception {
        File file = new File(driver.app().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A photo the app saved, as its media record. */
    private DBLocalMediaItem photoItem(String name, int i) throws Exception {
        File file = photo(name);
        DBLocalMediaItem item = new DBLocalMediaItem(file.getName());
        item.setPath(file.getPath());
        item.setSize(file.length());
        item.setCreateTimeStamp(1_600_000_000_000L + i);
        item.setType((short) 1);
        item.setHevc(false);
        item.setWidth("64");
        item.setHeight("48");
        return item;
    }

    private PublishActivity open(int photos) throws Exception {
        PublishObject post = new PublishObject();
        post.setType(PublishActivity.PUBLISH_TYPE_PICTURES);
        post.setBoards(new ArrayList<>(Collections.singletonList(new FeedBoard("Road trips", 1))));
        ArrayList<PublishObject.PictureObject> pictures = new ArrayList<>();
        for (int i = 0; i < photos; i++) {
            DBLocalMediaItem item = photoItem("photo" + i + ".jpg", i);
            PublishObject.PictureObject picture = new PublishObject.PictureObject();
            picture.setMediaItem(item);
            pictures.add(picture);
        }
        post.setPictures(pictures);
        Intent intent = Accounts.intent(driver, PublishActivity.class);
        intent.putExtra("publishObject", JSON.toJSONString(post));
        PublishActivity activity = (PublishActivity) driver.start(intent);
        // the cloud's boards replace the given one; the user picks the board among them
        assertTrue(driver.await(() -> driver.texts().contains("#Road trips"), 5000));
        driver.tap("#Road trips");
        return activity;
    }

    @Test
    public void publishNeedsTextAndMedia() throws Exception {
        PublishActivity activity = open(1);
        assertFalse(driver.find("publish").isEnabled());
        driver.type("text_content", "   ");
        assertFalse(driver.find("publish").isEnabled());
        driver.type("text_content", "Coast road");
        assertTrue(driver.find("publish").isEnabled());
        activity.finish();
        driver.settle();

        open(0);
        driver.type("text_content", "Coast road");
        assertFalse(driver.find("publish").isEnabled());
    }

    @Test
    public void refusedTextIsNotPublished() throws Exception {
        open(1);
        driver.type("text_content", "a forbidden word");
        driver.tap("publish");
        assertTrue(driver.await(() -> server.calls.contains("/communityApi/checkFeedText"), 5000));
        driver.advance(1000);
        assertFalse(server.calls.contains("/qiniuApi/V2/getUploadToken"));
        assertFalse(server.calls.contains("/UserFeedApi/createFeed"));
    }

    /**
     * The user's way to the publish screen: what the app saved is in the local gallery; the
     * user's own page offers to post from it, on the photos or (type 0) the videos tab.
     */
    private View galleryPage(short type) {
        shadowOf(driver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver.start(Accounts.intent(driver, MainActivity.class));
        driver.tap("tab_mine");
        driver.tap(driver.app().getString(R.string.mine_home_page));
        assertTrue(driver.await(() -> driver.current() instanceof PersonalHomePageActivity && driver.find("txt_action") != null, 10000));
        driver.tap("txt_action");
        assertTrue(driver.await(() -> driver.current() instanceof LocalGalleryActivity, 5000));
        if (type == 0) {
            driver.tap(driver.app().getString(R.string.my_video));
        }
        View[] page = new View[1];
        assertTrue(driver.await(() -> {
            for (Fragment f : ((LocalGalleryActivity) driver.current()).getSupportFragmentManager().getFragments()) {
                if (f instanceof GalleryFragment && ((GalleryFragment) f).hasItems() && f.getArguments().getShort("type") == type) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null;
        }, 5000));
        return page[0];
    }

    /** Photos the app saved, ticked in the gallery, then on to the publish screen and its first board. */
    private void pickFromGallery(int photos) throws Exception {
        for (int i = 0; i < photos; i++) {
            LocalMediaService.getInstance(driver.app()).saveLocalMediaItem(photoItem("IMG_000" + i + ".jpg", i));
        }
        View page = galleryPage((short) 1);
        RecyclerView list = page.findViewById(R.id.list);
        for (int i = 1; i <= photos; i++) {
            list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.file_option_area).performClick();
        }
        page.findViewById(R.id.next).performClick();
        assertTrue(driver.texts().toString(), driver.await(() -> driver.texts().contains("#Road trips"), 10000));
        driver.tap("#Road trips");
    }

    @Test
    public void aPickedVideoGoesToTheTrimBeforePublishing() throws Exception {
        // a video downloaded from the mirror's gallery (its hotspot's sample)
        File video = new File(driver.app().getFilesDir(), "NOR_20240106_082500.mp4");
        Files.copy(new File("stubs/server/hotspot/normal", video.getName()).toPath(), video.toPath());
        DBLocalMediaItem item = new DBLocalMediaItem(video.getName());
        item.setPath(video.getPath());
        item.setType((short) 0);
        item.setSize(video.length());
        item.setCreateTimeStamp(1_600_000_000_000L);
        item.setHevc(false);
        LocalMediaService.getInstance(driver.app()).saveLocalMediaItem(item);

        ((RecyclerView) galleryPage((short) 0).findViewById(R.id.list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // the trim (whose cut TrimCommandTest runs) comes first, over the publish screen
        assertTrue(driver.await(() -> driver.current() instanceof VideoTrimActivity, 5000));
        assertEquals(video.getPath(), driver.current().getIntent().getStringExtra("file"));
        assertTrue(driver.await(() -> driver.texts().contains("5 s selected"), 10000));
        driver.tap("trim_next");
        // the cut done, the result step picks the cover once it has loaded the cut (its loading
        // shows half a second at least)
        String loading = driver.app().getString(R.string.custom_loading);
        assertTrue(driver.await(() -> driver.find("result_next") != null, 15000));
        assertTrue(driver.await(() -> { driver.advance(100); return !driver.texts().contains(loading); }, 10000));
        driver.tap("result_next");
        assertTrue(driver.await(() -> driver.current() instanceof PublishActivity, 10000));
        driver.type("text_content", "Five seconds of the coast");
        assertTrue(driver.await(() -> driver.texts().contains("#Road trips"), 5000));
        driver.tap("#Road trips");
        driver.tap("publish");
        // the trimmed video and its cover uploaded, the post holds the video
        assertTrue(driver.await(() -> !server.api(stub.cloud.CommunityApi.class).feeds.isEmpty(), 20000));
        JSONObject created = server.api(FeedApi.class).feed(((JSONObject) server.api(stub.cloud.CommunityApi.class).feeds.get(0)).getString("id"));
        assertEquals(1, created.getJSONArray("mediaList").getJSONObject(0).getIntValue("fileType"));
    }

    @Test
    public void twoPhotosPickedInTheGalleryArePostedOnTheirBoard() throws Exception {
        pickFromGallery(2);
        driver.type("text_content", "Two views of the bay");
        // a place searched by name
        driver.tap(driver.app().getString(R.string.publish_location_hint));
        driver.tap("search_clickable");
        driver.type("edit_search", "Jingshan");
        assertTrue(driver.await(() -> { driver.advance(100); return driver.find("Jingshan Park") != null; }, 5000));
        driver.tap("Jingshan Park");
        driver.tap("publish");
        FeedApi feeds = server.api(FeedApi.class);
        // the post once the cloud has made it
        assertTrue(driver.await(() -> !server.api(stub.cloud.CommunityApi.class).feeds.isEmpty(), 15000));
        JSONObject created = feeds.feed(((com.alibaba.fastjson.JSONObject) server.api(stub.cloud.CommunityApi.class).feeds.get(0)).getString("id"));
        assertEquals("Two views of the bay", created.getString("text"));
        assertEquals(me.id, created.getLongValue("userId"));
        assertEquals(2, created.getJSONArray("mediaList").size());
        assertEquals(1, created.getIntValue("boardId"));
        assertEquals(2, feeds.files.size());
        assertTrue(created.getString("poi"), created.getString("poi").contains("44 Jingshan West Street"));

        // the post shows in its board
        while (!(driver.current() instanceof MainActivity)) {
            driver.back();
        }
        driver.tap("tab_community");
        assertTrue(driver.await(() -> driver.texts().contains("Two views of the bay"), 10000));
    }
}
