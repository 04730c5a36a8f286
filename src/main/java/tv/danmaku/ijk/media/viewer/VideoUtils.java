/*
 * Static wrappers over FFmpegApi native calls for FIFOs, an AAC player, GPS extraction, and
 * cutting and filtering video files. Each wrapper first calls
 * IjkMediaPlayer.loadLibrariesOnce(null), so the native libraries are loaded before the native
 * call, whichever wrapper runs first.
 */
package tv.danmaku.ijk.media.viewer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.ffmpeg.FFmpegApi;

public class VideoUtils {

    static public int createFifo(String path) {
        IjkMediaPlayer.loadLibrariesOnce(null);

        return FFmpegApi.create_fifo(path);
    }

    static public void closeFifo(int fifo) {
        IjkMediaPlayer.loadLibrariesOnce(null);

        FFmpegApi.close_fifo(fifo);
    }

    /**
     * The returned object is the handle to pass to AACframeWrite and closeAACPlayer.
     */
    static public Object createAACPlayer(int channel, int sampleRate) {
        IjkMediaPlayer.loadLibrariesOnce(null);

        return FFmpegApi.create_aac_player(channel, sampleRate);
    }

    static public void closeAACPlayer(Object object) {
        IjkMediaPlayer.loadLibrariesOnce(null);

        FFmpegApi.close_aac_player(object);
    }

    static public int AACframeWrite(Object object, byte[] data, int length) {
        IjkMediaPlayer.loadLibrariesOnce(null);

        return FFmpegApi.aac_frame_write(object, data, length);
    }

    static public byte[] getGps(String filePath) {
        IjkMediaPlayer.loadLibrariesOnce(null);

        return FFmpegApi.get_gps(filePath);
    }

    static public boolean cutFile(String fullPath, String targetTempFilePath, double startTime, double endTime, int mute) {
        IjkMediaPlayer.loadLibrariesOnce(null);

        // The 1 sits where cutFileWithSpeed passes its rate factor, so the cut keeps normal speed;
        // the mute flag is passed through.
        return FFmpegApi.cut_file(fullPath, targetTempFilePath, startTime, endTime, 1, mute);
    }

    static public boolean cutFileWithSpeed(String fullPath, String targetTempFilePath, double startTime, double endTime, double speedRate) {
        IjkMediaPlayer.loadLibrariesOnce(null);

        // The native factor is the reciprocal of speedRate: 2 becomes 0.5 and 0.5 becomes 2, and
        // any other rate cuts with 1. Every branch passes 1 in the position that cutFile uses for
        // mute.
        if (speedRate == 2) {
            return FFmpegApi.cut_file(fullPath, targetTempFilePath, startTime, endTime, 0.5, 1);
        } else if (speedRate == 0.5) {
            return FFmpegApi.cut_file(fullPath, targetTempFilePath, startTime, endTime, 2, 1);
        }
        return FFmpegApi.cut_file(fullPath, targetTempFilePath, startTime, endTime, 1, 1);
    }

    static public int getCutProgress() {
        IjkMediaPlayer.loadLibrariesOnce(null);

        return FFmpegApi.get_cut_progress();
    }

    static public boolean filterStream(String videoPath, String dstPath, String filterText) {
        IjkMediaPlayer.loadLibrariesOnce(null);

        return FFmpegApi.filter_stream(videoPath, dstPath, filterText);
    }
}
