/*
 * Stand-in for the phone's video recorder (MediaRecorder's native encoder): Robolectric's shadow
 * keeps the settings and states, and at stop this one writes the file the app asked for, a video of
 * the set size and frame rate that lasts as long as the recording ran, made by Debian's ffmpeg (a
 * test pattern: nothing is captured). Registered as a Robolectric shadow in robolectric.properties.
 */
package stub.host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowScreenRecorder extends ShadowMediaRecorder {
    private long started;

    @Override
    @Implementation
    protected void start() {
        super.start();
        started = SystemClock.uptimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        String seconds = String.valueOf((SystemClock.uptimeMillis() - started) / 1000.0);
        String pattern = "testsrc=size=" + getVideoWidth() + "x" + getVideoHeight() + ":rate=" + Math.max(1, getVideoFrameRate()) + ":duration=" + seconds;
        try {
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", pattern,
                    "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-f", "mp4", getOutputPath()).inheritIO().start();
            if (ffmpeg.waitFor() != 0) {
                throw new IllegalStateException("the recorder could not write " + getOutputPath());
            }
        } catch (java.io.IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
