package com.mibetro.midrive.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import app.ffmpeg.FFmpegTasks;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FFmpegCMDServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    private final List<Integer> progress = new ArrayList<>();
    private final int[] results = new int[2];

    @Before
    public void bindTheService() {
        app = RuntimeEnvironment.getApplication();
        FFmpegCMDService service = Robolectric.setupService(FFmpegCMDService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FFmpegCMDService.class), service.onBind(null));
    }

    private void idleUntil(boolean[] done) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private FFmpegVideoInfo videoInfo(String path) {
        final boolean[] done = {false};
        final FFmpegVideoInfo[] info = new FFmpegVideoInfo[1];
        FFmpegTasks.getVideoInfo(app, path, new FFmpegTasks.VideoInfoCallback() {
            @Override
            public void onVideoInfo(FFmpegVideoInfo videoInfo) {
                info[0] = videoInfo;
                done[0] = true;
            }
        });
        idleUntil(done);
        assertTrue(done[0]);
        return info[0];
    }

    private void run(String... command) {
        final boolean[] done = {false};
        FFmpegTasks.runCommand(app, command, new FFmpegTasks.CommandCallback() {
            @Override
            public void onSuccess() {
                results[0]++;
                done[0] = true;
            }

            @Override
            public void onError() {
                results[1]++;
                done[0] = true;
            }

            @Override
            public void onProgress(int value) {
                progress.add(value);
            }
        });
        idleUntil(done);
    }

    @Test
    public void trimsAVideoAndReadsWhatItHolds() throws Exception {
        File source = tmp.newFile("source.mp4");
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=3:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=3", "-c:v", "mpeg4", "-c:a", "aac", "-shortest", source.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        File clip = new File(tmp.getRoot(), "clip.mp4");

        run("ffmpeg", "-y", "-ss", "1", "-i", source.getPath(), "-t", "1", "-c:v", "mpeg4", "-c:a", "aac", clip.getPath());

        assertEquals(1, results[0]);
        assertEquals(0, results[1]);
        assertFalse(progress.isEmpty());
        assertTrue(progress.get(progress.size() - 1) > 0);
        FFmpegVideoInfo info = videoInfo(clip.getPath());
        assertTrue(Math.abs(info.duration - 1000) <= 100);
        assertEquals(160, info.videoTracks[0].width);
        assertEquals(120, info.videoTracks[0].height);
        assertEquals("aac", info.audioTracks[0].name);
    }

    @Test
    public void aFailingCommandEndsInErrorAndAnUnreadableFileHasNoInfo() {
        File missing = new File(tmp.getRoot(), "missing.mp4");

        run("ffmpeg", "-y", "-i", missing.getPath(), new File(tmp.getRoot(), "out.mp4").getPath());

        assertEquals(0, results[0]);
        assertEquals(1, results[1]);
        assertNull(videoInfo(missing.getPath()));
        assertEquals(154390, FFmpegCMDService.parseDuration("00:02:34.39"));
    }
}
