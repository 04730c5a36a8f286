/*
 * Stand-in for the native helpers behind FFmpegApi (ijkplayer's custom JNI, not served and not
 * loadable on this host), for the one that a job calls: filter_stream. Registered as a
 * Robolectric shadow in robolectric.properties; it hands the work to Debian's ffmpeg program.
 */
package stub.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

import tv.danmaku.ijk.media.player.ffmpeg.FFmpegApi;

@Implements(FFmpegApi.class)
public class ShadowFFmpegApi {

    /**
     * Copies inputpath to outputpath without the streams that the specifier names (for example
     * "v:1", the second video stream), re-encoding nothing. True when ffmpeg succeeds.
     */
    @Implementation
    protected static boolean filter_stream(String inputpath, String outputpath, String streams) {
        try {
            Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", inputpath,
                    "-map", "0", "-map", "-0:" + streams + "?", "-c", "copy", outputpath)
                    .redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
            process.getOutputStream().close();
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
