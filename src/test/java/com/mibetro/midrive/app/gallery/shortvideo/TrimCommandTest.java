package com.mibetro.midrive.app.gallery.shortvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.mibetro.midrive.app.gallery.shortvideo.ffmpeg.TrimCommand;
import com.mibetro.midrive.remote.FFmpegCMDService;
import com.mibetro.midrive.remote.FFmpegVideoInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.ffmpeg.FFmpegTasks;

/**
 * The trim step: the selected range [start, end) becomes ffmpeg's -ss/-t with the streams copied
 * (audio re-encoded to AAC when it isn't AAC), and run through the app's ffmpeg service it gives a
 * clip of the selected length, reporting its progress.
 */
@RunWith(RobolectricTestRunner.class)
public class TrimCommandTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void bindTheService() {
        app = RuntimeEnvironment.getApplication();
        FFmpegCMDService service = Robolectric.setupService(FFmpegCMDService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FFmpegCMDService.class), service.onBind(null));
    }

    private static final FFmpegTasks.CommandCallback NONE = new FFmpegTasks.CommandCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onProgress(int percent) {
        }
    };

    @Test
    public void theSelectionBecomesTheCommand() {
        TrimCommand keepAudio = new TrimCommand(app, NONE, "/in.mp4", "/out.mp4", 2_000, 5_500, false);
        assertArrayEquals(new String[]{"ffmpeg", "-y", "-ss", "2.000", "-i", "/in.mp4", "-t", "3.500",
                "-c:v", "copy", "-c:a", "copy", "/out.mp4"}, keepAudio.getCommand());
        TrimCommand toAac = new TrimCommand(app, NONE, "/in.mp4", "/out.mp4", 0, 1_250, true);
        assertEquals("0.000", toAac.getCommand()[3]);
        assertEquals("1.250", toAac.getCommand()[7]);
        assertEquals("aac", toAac.getCommand()[11]);
    }

    @Test
    public void theTrimmedClipHasTheSelectedLength() throws Exception {
        File source = tmp.newFile("source.mp4");
        // every frame a key frame, so a stream copy can start anywhere
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=4:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=4", "-c:v", "mpeg4", "-g", "1", "-c:a", "aac", "-shortest", source.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        File clip = new File(tmp.getRoot(), "clip.mp4");
        final int[] result = {0, 0};

        new TrimCommand(app, new FFmpegTasks.CommandCallback() {
            @Override
            public void onSuccess() {
                result[0] = 1;
            }

            @Override
            public void onError() {
                result[0] = -1;
            }

            @Override
            public void onProgress(int percent) {
                result[1] = percent;
            }
        }, source.getPath(), clip.getPath(), 1_000, 2_500, false).execute();
        long deadline = System.currentTimeMillis() + 30000;
        while (result[0] == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, result[0]);
        assertTrue(result[1] > 0);

        final FFmpegVideoInfo[] info = new FFmpegVideoInfo[1];
        final boolean[] done = {false};
        FFmpegTasks.getVideoInfo(app, clip.getPath(), videoInfo -> {
            info[0] = videoInfo;
            done[0] = true;
        });
        deadline = System.currentTimeMillis() + 30000;
        while (!done[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("clip lasts " + info[0].duration + " ms", Math.abs(info[0].duration - 1500) <= 150);
        assertEquals(160, info[0].videoTracks[0].width);
        assertEquals("aac", info[0].audioTracks[0].name);
    }
}
