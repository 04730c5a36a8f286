package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mibetro.dashcam.ui.activity.DeviceAlbumActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.fragment.TimeLineAlbumFragment;
import com.mibetro.dashcam.ui.view.TimelineRecyclerView;
import com.mibetro.dashcam.model.TimePart;
import com.mibetro.midrive.app.AppDriver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stub.host.Phone;

/** Timeline playback of a v2 camera, from its live view's album: the camera's clips laid out by recording time; leaving the album stops following the clip. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    private final AppDriver driver = new AppDriver();
    private Phone phone;

    @Before
    public void setUp() {
        phone = Phone.start();
        MainActivity.connectKey = null;
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    /** Home, the camera's live view, its album: the timeline of the day's three clips. */
    private void toTheDaysClips() throws Exception {
        Cameras.home(driver, phone, Cameras.V2, true);
        driver.tap("Live view");
        Cameras.until(driver, "the tip", () -> driver.find("OK") != null);
        driver.tap("OK");
        Cameras.declineH265(driver);
        Cameras.until(driver, "the album", () -> driver.find("Album") != null);
        driver.tap("Album");
        driver.tap("Confirm");
        Cameras.until(driver, "the day's clips", () -> {
            View timeline = driver.current() instanceof DeviceAlbumActivity ? driver.find("rv_record_time") : null;
            return timeline instanceof TimelineRecyclerView && ((TimelineRecyclerView) timeline).getData() != null
                    && ((TimelineRecyclerView) timeline).getData().size() == 3;
        });
    }

    @Test
    public void theTimelineListsTheClipsByTime() throws Exception {
        toTheDaysClips();
        List<String> parts = new ArrayList<>();
        SimpleDateFormat hm = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
        for (TimePart part : ((TimelineRecyclerView) driver.find("rv_record_time")).getData()) {
            parts.add(hm.format(part.getStartTime()) + "-" + hm.format(part.getEndTime()).substring(9) + " " + part.getType());
        }
        // a time-lapse minute at 30 fps covers half an hour; the front clips of 10:10 and 10:11
        // join, and the event clip follows them
        assertEquals("[20240105 09:00-09:30 5, 20240105 10:10-10:12 4, 20240105 10:12-10:13 1]", parts.toString());

        // the user drags the timeline on: the time shown follows it
        String shown = ((TextView) driver.find("tv_record_time")).getText().toString();
        driver.swipe("rv_record_time");
        Cameras.until(driver, "a later time", () -> !shown.equals(((TextView) driver.find("tv_record_time")).getText().toString()));
    }

    @Test
    public void downloadOpensTheCutSheetBesideTheDrivingDataHeader() throws Exception {
        toTheDaysClips();
        // the driving-data panel's collapsed header shows at the bottom; the user's tap on Download reaches it
        Cameras.until(driver, "the driving-data header", () -> driver.find("rs_panel") != null && driver.find("rs_panel").getGlobalVisibleRect(new Rect()));
        driver.tap("btn_download_video");
        Cameras.until(driver, "the download sheet", () -> BottomSheetBehavior.from(driver.find("bs_download")).getState() == BottomSheetBehavior.STATE_EXPANDED);
    }

    @Test
    public void leavingTheAlbumStopsFollowingTheClip() throws Exception {
        toTheDaysClips();
        TimeLineAlbumFragment timeline = (TimeLineAlbumFragment) ((DeviceAlbumActivity) driver.current()).getSupportFragmentManager().getFragments()
                .stream().filter(fragment -> fragment instanceof TimeLineAlbumFragment).findFirst().get();
        // the half-hour time-lapse clip plays, and the timeline follows it
        Cameras.until(driver, "the clip followed", () -> ReflectionHelpers.getField(timeline, "progressDisposable") != null);
        driver.back();
        assertTrue(((Disposable) ReflectionHelpers.getField(timeline, "progressDisposable")).isDisposed());
    }
}
