package tv.danmaku.ijk.media.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mibetro.midrive.viewer.R;
import com.mibetro.midrive.viewer.StreamPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayerFactory;

import java.io.File;
import java.time.Duration;

import io.reactivex.functions.Action;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Counts what a player tells its host: [0] gave up (onPlayerReady), [1] reached the end (onPlayerError). */
    private final int[] told = new int[2];
    private final VideoPlayerCallback host = new VideoPlayerCallback() {
        @Override
        public void setLoading(boolean portrait) {
        }

        @Override
        public void onPlayerReady() {
            told[0]++;
        }

        @Override
        public void onPlayerError() {
            told[1]++;
        }

        @Override
        public void onPaused() {
        }

        @Override
        public String getResourceText(String key) {
            return null;
        }

        @Override
        public boolean canPlay() {
            return false;
        }
    };

    private FragmentActivity show(Fragment player) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, player).commitNow();
        return activity;
    }

    @Test
    public void playsARecordedVideoToItsEnd() throws Exception {
        File video = tmp.newFile("video.mp4");
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x90:rate=10",
                "-c:v", "mpeg4", video.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        final boolean[] prepared = {false};
        VideoPlayerBase player = VideoPlayerFactory.create();
        player.setMediaUrl(video.getPath(), null);
        player.setVideoPalyerActivity(host);
        player.setOnPreparedListener(new Action() {
            @Override
            public void run() {
                prepared[0] = true;
            }
        });

        FragmentActivity activity = show(player);
        long deadline = System.currentTimeMillis() + 20000;
        while (!prepared[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertTrue(prepared[0]);
        View controller = activity.findViewById(R.id.controller);
        assertEquals(View.VISIBLE, controller.getVisibility());
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.total_time)).getText().toString());
        assertEquals(0, told[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(1, told[1]);
        assertEquals(0, told[0]);
    }

    @Test
    public void aLiveStreamThatNeverPlaysIsRetriedThreeTimesThenGivenUp() {
        StreamPlayerBase player = VideoPlayerFactory.createDefaultPlayer();
        player.setMediaUrl("rtsp://127.0.0.1:9/live");
        player.setVideoPalyerActivity(host);
        show(player);

        player.load();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        assertEquals(0, told[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(1, told[0]);
    }

    @Test
    public void aLiveStreamIsNotRetriedWhileTheScreenIsStopped() {
        StreamPlayerBase player = VideoPlayerFactory.createDefaultPlayer();
        player.setMediaUrl("rtsp://127.0.0.1:9/live");
        player.setVideoPalyerActivity(host);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, player).commitNow();

        player.load();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
        assertEquals(0, told[0]);

        screen.start().resume();
        player.reLoad();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
        assertEquals(1, told[0]);
    }
}
