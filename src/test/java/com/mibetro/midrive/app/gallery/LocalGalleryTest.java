package com.mibetro.midrive.app.gallery;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The local album lists the photos the app downloaded (its media records with their files). */
@RunWith(RobolectricTestRunner.class)
public class LocalGalleryTest {
    private final AppDriver driver = new AppDriver();

    private void downloadedPhoto(String name, long time) throws Exception {
        File file = new File(driver.app().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        DBLocalMediaItem item = new DBLocalMediaItem(name);
        item.setPath(file.getPath());
        item.setType((short) 1);
        item.setSize(file.length());
        item.setCreateTimeStamp(time);
        LocalMediaService.getInstance(driver.app()).saveLocalMediaItem(item);
    }

    @Test
    public void listsTheDownloadedPhotos() throws Exception {
        Accounts.ready(driver);
        downloadedPhoto("IMG_0001.jpg", 1_600_000_000_000L);
        downloadedPhoto("IMG_0002.jpg", 1_600_000_060_000L);

        LocalGalleryActivity activity = (LocalGalleryActivity) driver.start(Accounts.intent(driver, LocalGalleryActivity.class));
        assertTrue(driver.await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof GalleryFragment && ((GalleryFragment) f).hasItems()) {
                    return true;
                }
            }
            return false;
        }, 5000));
    }
}
