package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.dashcam.ui.view.LongClickImageView;
import com.mibetro.dashcam.ui.view.PTZControlView;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.host.Phone;

/**
 * Live view of a v1 camera from its card: the stream address follows the RTSP channel the camera
 * names, and once the camera has left its playback a tap on the retry icon connects; a photo taken
 * is announced by the camera and saved to the phone's gallery; a v2 camera's photo is fetched from
 * its list and saved there as a picture the phone can draw. The direction buttons of a turning
 * lens keep their full size once a tight layout has passed; a hold whose gesture is taken away
 * is released, and a finger that leaves a button before its hold starts no repeat.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewTest {

    private final AppDriver driver = new AppDriver();
    private Phone phone;

    @Before
    public void setUp() {
        phone = Phone.start();
        MainActivity.connectKey = null;
        MainLoadPresenterImpl.streamUrl = "";
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    @Test
    public void theCardsLiveViewPlaysTheRtspChannelTheCameraNames() throws Exception {
        Cameras.home(driver, phone, Cameras.V1, true);
        driver.tap("Live view");
        // the camera's tip on locked videos comes first
        Cameras.until(driver, "the tip", () -> driver.find("OK") != null);
        driver.tap("OK");
        Cameras.until(driver, "the stream", () -> driver.current() instanceof MainActivity && !MainLoadPresenterImpl.streamUrl.isEmpty());
        // the stand-in answers Camera.Preview.RTSP.av=1
        assertEquals("rtsp://" + ApiRequests.getHost() + "/liveRTSP/av1", MainLoadPresenterImpl.streamUrl);
    }

    @Test
    public void theDirectionButtonsLaidOutInAShortSpaceTakeTheirFullSizeOnceThereIsRoom() {
        PTZControlView buttons = new PTZControlView(driver.app());
        int width = View.MeasureSpec.makeMeasureSpec(DashCamUtils.dpToPx(300), View.MeasureSpec.EXACTLY);
        buttons.measure(width, View.MeasureSpec.makeMeasureSpec(DashCamUtils.dpToPx(100), View.MeasureSpec.AT_MOST));
        buttons.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(DashCamUtils.dpToPx(70), buttons.findViewById(R.id.ivLeft).getMeasuredHeight());
    }

    @Test
    public void aHeldDirectionButtonWhoseGestureIsTakenAwayIsReleased() {
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        View left = directionButton(heard);
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // held past 800 ms, the lens turns on; then a parent takes the gesture over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        left.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertTrue(heard.toString(), heard.contains("release"));
    }

    @Test
    public void aFingerThatLeavesADirectionButtonBeforeItsHoldStartsNoRepeat() {
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        View left = directionButton(heard);
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_MOVE, -50, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        left.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, -50, 10, 0));
        // a repeat that had begun would be released at the lift
        assertFalse(heard.toString(), heard.contains("release"));
    }

    /** The left button of a turning lens's pair, laid out, telling what it sends. */
    private View directionButton(List<String> heard) {
        PTZControlView buttons = new PTZControlView(driver.app());
        PTZControlView.DirectionListener listener = new PTZControlView.DirectionListener() {
            @Override
            public void onClick(LongClickImageView v) {
                heard.add("click");
            }

            @Override
            public void onRepeat(LongClickImageView v) {
                heard.add("repeat");
            }

            @Override
            public void onRelease() {
                heard.add("release");
            }
        };
        buttons.setListeners(listener, listener);
        buttons.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return buttons.findViewById(R.id.ivLeft);
    }

    @Test
    public void aLiveViewThatFoundTheCameraInPlaybackConnectsOnceItsRetryIconIsTapped() throws Exception {
        Cameras.home(driver, phone, Cameras.V1, true);
        // the camera shows its recordings on its own screen
        phone.camera.menu.put("Camera.Preview.MJPEG.status.mode", "PLAYBACK");
        driver.tap("Live view");
        Cameras.until(driver, "the tip", () -> driver.find("OK") != null);
        driver.tap("OK");
        Cameras.until(driver, "the retry icon", () -> driver.find("Reconnecting…") != null);
        phone.camera.menu.put("Camera.Preview.MJPEG.status.mode", "VIDEO");
        driver.tap("status_icon");
        Cameras.until(driver, "the tip again", () -> driver.find("OK") != null);
        driver.tap("OK");
        Cameras.until(driver, "the camera's state", () -> driver.find("Photo") != null);
    }

    @Test
    public void aPhotoTheCameraTakesIsSavedToThePhonesGallery() throws Exception {
        Cameras.signIn(driver, phone);
        Cameras.bindOverWifi(driver, "Cameras with a screen", "70mai_d01_a001");
        Cameras.until(driver, "the camera's state", () -> driver.find("Photo") != null);
        driver.tap("short_record");
        List<String> toasts = new ArrayList<>();
        Cameras.until(driver, "the photo", () -> {
            toasts.addAll(driver.toasts());
            return !toasts.isEmpty();
        });
        assertEquals("[Photo taken]", toasts.toString());
        // the camera's new photo, in the phone's gallery
        File[] taken = new File(phone.camera.root, "SD/Photo/F").listFiles((dir, name) -> !name.startsWith("IMG240105"));
        List<DBLocalMediaItem> photos = new ArrayList<>();
        Cameras.until(driver, "the photo in the gallery", () -> photos.addAll(LocalMediaService.getInstance(driver.app()).loadLocalMediaItemsByType((short) 1)));
        assertArrayEquals(Files.readAllBytes(taken[0].toPath()), Files.readAllBytes(new File(photos.get(0).getPath()).toPath()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aV2CamerasPhotoIsSavedToThePhonesGalleryAsAPicture() throws Exception {
        Cameras.home(driver, phone, Cameras.V2, true);
        driver.tap("Live view");
        Cameras.until(driver, "the tip", () -> driver.find("OK") != null);
        driver.tap("OK");
        Cameras.declineH265(driver);
        Cameras.until(driver, "the camera's state", () -> driver.find("short_record").isEnabled());
        driver.tap("short_record");
        List<String> toasts = new ArrayList<>();
        Cameras.until(driver, "the photo", () -> {
            toasts.addAll(driver.toasts());
            return toasts.contains("Photo taken");
        });
        // the phone's gallery keeps it as a picture it can draw
        List<DBLocalMediaItem> photos = new ArrayList<>();
        Cameras.until(driver, "the photo in the gallery", () -> photos.addAll(LocalMediaService.getInstance(driver.app()).loadLocalMediaItemsByType((short) 1)));
        byte[] kept = Files.readAllBytes(new File(photos.get(0).getPath()).toPath());
        assertNotNull(BitmapFactory.decodeByteArray(kept, 0, kept.length));
    }
}
