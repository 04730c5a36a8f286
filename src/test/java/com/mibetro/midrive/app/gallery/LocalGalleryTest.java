package com.mibetro.midrive.app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.gallery.photo.PhotoViewerActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.gallery.video.VideoPlayerActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The local album, opened from Mine: it lists the photos and videos the app downloaded (its media records with their
 * files) and opens a tapped photo in the viewer, which shows it; in edit mode a selected photo is deleted with its file and record; a tapped video opens
 * in the video player, which shows its length.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalGalleryTest {
    /** The colour of the photos the app downloaded. */
    private static final int PHOTO = 0xFF2080E0;
    private final AppDriver driver = new AppDriver();
    private LocalGalleryActivity gallery;

    @Before
    public void setUp() {
        Accounts.ready(driver);
    }

    private File downloaded(String name, short type, long time) throws Exception {
        File file = new File(driver.app().getFilesDir(), name);
        if (type == 1) {
            Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(PHOTO);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        } else {
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10",
                    "-c:v", "mpeg4", file.getPath()).inheritIO().start();
            assertEquals(0, p.waitFor());
        }
        DBLocalMediaItem item = new DBLocalMediaItem(name);
        item.setPath(file.getPath());
        item.setType(type);
        item.setSize(file.length());
        item.setCreateTimeStamp(time);
        item.setHevc(false);
        LocalMediaService.getInstance(driver.app()).saveLocalMediaItem(item);
        return file;
    }

    /** Opens the album from Mine, on the photos tab when asked, once it lists the media. */
    private RecyclerView open(boolean photos) {
        shadowOf(driver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver.start(Accounts.intent(driver, MainActivity.class));
        driver.tap("tab_mine");
        driver.tap(driver.app().getString(R.string.usercenter_locale_gallery));
        assertTrue(driver.await(() -> driver.current() instanceof LocalGalleryActivity, 5000));
        gallery = (LocalGalleryActivity) driver.current();
        if (photos) {
            driver.tap(driver.app().getString(R.string.my_picture));
        }
        short type = (short) (photos ? 1 : 0);
        GalleryFragment[] page = new GalleryFragment[1];
        assertTrue(driver.await(() -> {
            for (Fragment f : gallery.getSupportFragmentManager().getFragments()) {
                if (f instanceof GalleryFragment && f.getArguments().getShort("type") == type && ((GalleryFragment) f).hasItems()) {
                    page[0] = (GalleryFragment) f;
                    return true;
                }
            }
            return false;
        }, 5000));
        return page[0].getView().findViewById(R.id.list);
    }

    /** Taps the cell at the adapter position (0 is the date label). */
    private void tapCell(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        driver.settle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsTheDownloadedPhotosAndOpensTheTappedOne() throws Exception {
        downloaded("IMG_0001.jpg", (short) 1, 1_600_000_020_000L);
        downloaded("IMG_0002.jpg", (short) 1, 1_600_000_050_000L);
        RecyclerView list = open(true);
        // a date label and the two photos, the newest first
        assertEquals(3, list.getAdapter().getItemCount());
        // the sticky date over the list shows the first day's label from the start
        TextView label = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.date);
        assertEquals(label.getText().toString(), ((TextView) ((View) list.getParent()).findViewById(R.id.stick_date)).getText().toString());
        tapCell(list, 2);
        assertTrue(driver.await(() -> driver.current() instanceof PhotoViewerActivity, 5000));
        assertTrue(driver.texts().contains("IMG_0001"));
        // as drawn: the photo, and its title and buttons over it
        driver.advance(500);
        assertTrue(drawn(driver.find("photo_view"), PHOTO));
        assertTrue(drawn(driver.find("page_title"), Color.WHITE));
        assertTrue(drawn(driver.find("page_delete"), Color.WHITE));
    }

    /** Whether the screen, drawn, shows this colour (nearly) somewhere in the view's area. */
    private static boolean drawn(View view, int colour) {
        View root = view.getRootView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
            for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
                int p = screen.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour)) + Math.abs(Color.blue(p) - Color.blue(colour)) < 30) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aSelectedPhotoIsDeletedWithItsFile() throws Exception {
        File older = downloaded("IMG_0001.jpg", (short) 1, 1_600_000_020_000L);
        File newer = downloaded("IMG_0002.jpg", (short) 1, 1_600_000_050_000L);
        RecyclerView list = open(true);

        driver.tap("title_bar_more");
        assertTrue(gallery.isSelectModeShowing());
        tapCell(list, 1); // the newest first
        driver.tap(driver.app().getString(R.string.delete));
        driver.tap("btn_right");

        LocalMediaService media = LocalMediaService.getInstance(driver.app());
        assertTrue(driver.await(() -> !newer.exists() && media.loadLocalMediaItem("IMG_0002.jpg") == null, 5000));
        assertTrue(older.exists());
        assertNotNull(media.loadLocalMediaItem("IMG_0001.jpg"));
        // the list drops the row once the deletion is done
        assertTrue(driver.await(() -> list.getAdapter().getItemCount() == 2, 5000));
    }

    @Test
    public void aTappedVideoOpensInThePlayer() throws Exception {
        File video = downloaded("VID_0001.mp4", (short) 0, 1_600_000_020_000L);
        tapCell(open(false), 1);
        assertTrue(driver.await(() -> driver.current() instanceof VideoPlayerActivity, 5000));
        assertTrue(driver.texts().contains("VID_0001"));
        assertEquals(video.getPath(), ((VideoPlayerActivity) driver.current()).getVideoPath());
        // the player opens the file a moment later and probes it: its length (2 s) shows
        driver.advance(200);
        assertTrue(String.valueOf(driver.texts()), driver.await(() -> driver.texts().contains("00:02"), 5000));
    }
}
