package com.mibetro.midrive.app.community;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.community.feed.detail.FeedPhotoBrowserActivity;
import com.mibetro.midrive.app.model.Feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A post's photos full screen: it opens on the photo tapped and counts "n/total". */
@RunWith(RobolectricTestRunner.class)
public class PhotoBrowserTest {
    private final AppDriver driver = new AppDriver();

    @Test
    public void opensOnTheTappedPhotoWithItsCounter() {
        Accounts.ready(driver);
        ArrayList<Feed.FeedMedia> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Feed.FeedMedia media = new Feed.FeedMedia();
            media.setId("m" + i);
            media.setFileType(2);
            media.setMainUrl("http://127.0.0.1:18080/qiniu/files/p" + i + ".jpg");
            media.setCompressedUrl(media.getMainUrl());
            media.setMainWidth(640);
            media.setMainHeight(480);
            photos.add(media);
        }
        Intent intent = Accounts.intent(driver, FeedPhotoBrowserActivity.class);
        intent.putParcelableArrayListExtra(FeedPhotoBrowserActivity.EXTRA_PHOTO_DETAILS, photos);
        intent.putExtra(FeedPhotoBrowserActivity.EXTRA_INDEX, 1);
        driver.start(intent);
        assertTrue(driver.await(() -> driver.texts().contains("2/3"), 5000));
    }
}
