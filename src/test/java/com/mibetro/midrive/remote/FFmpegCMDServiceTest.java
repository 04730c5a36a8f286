package com.mibetro.midrive.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ffmpeg.FFmpegTasks;

@RunWith(RobolectricTestRunner.class)
public class FFmpegCMDServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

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
            }
        });
        idleUntil(done);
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
