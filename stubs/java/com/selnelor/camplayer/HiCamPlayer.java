/*
 * Stand-in for the camera vendor's native player (HiCamPlayer, not served and not runnable on this
 * host): only the members the app calls. It decodes no frames. prepare() probes the source with
 * Debian's ffprobe (duration and video size) and throws when it cannot be read; playback time then
 * runs on the main looper's clock, and onFinish comes at the end of the duration.
 */
package com.selnelor.camplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class HiCamPlayer {

    public enum HiCamPlayerState {
        HICAMPLAYER_STATE_PREPARED,
        HICAMPLAYER_STATE_PLAY
    }

    public interface HiCamPlayerStateListener {
        void onStateChange(HiCamPlayer player, HiCamPlayerState state);

        void onBufferingUpdate(HiCamPlayer player, int percent);

        void onError(HiCamPlayer player, String msg, int errorCode);

        void onFinish(HiCamPlayer player);

        void onASRChange(HiCamPlayer player);
    }

    public interface onSeekBufferingStateListener {
        void onSeekBufferingStart(HiCamPlayer player);

        void onSeekBufferingLoadingPercent(HiCamPlayer player, int percent);

        void onSeekBufferingEnd(HiCamPlayer player);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private HiCamPlayerStateListener listener;
    private String path;
    private int duration;
    private int videoWidth;
    private int videoHeight;
    private int position;
    private long startedAt = -1;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            position = duration;
            startedAt = -1;
            if (listener != null) listener.onFinish(HiCamPlayer.this);
        }
    };

    public static void initNative() {
    }

    public void setHiCamPlayerListener(HiCamPlayerStateListener listener) {
        this.listener = listener;
    }

    public void setOnSeekBufferingStateListener(onSeekBufferingStateListener listener) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    public void prepare() throws IOException, InterruptedException {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "format=duration:stream=width,height", "-of", "default=noprint_wrappers=1", path)
                .redirectErrorStream(true).start();
        if (!process.waitFor(15, TimeUnit.SECONDS) || process.exitValue() != 0) {
            process.destroy();
            throw new IOException("cannot open " + path);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] kv = line.split("=", 2);
            if (kv.length < 2 || kv[1].equals("N/A")) continue;
            if (kv[0].equals("width") && videoWidth == 0) videoWidth = Integer.parseInt(kv[1]);
            if (kv[0].equals("height") && videoHeight == 0) videoHeight = Integer.parseInt(kv[1]);
            if (kv[0].equals("duration")) duration = (int) (Double.parseDouble(kv[1]) * 1000);
        }
        if (listener != null) {
            listener.onStateChange(this, HiCamPlayerState.HICAMPLAYER_STATE_PREPARED);
            listener.onASRChange(this);
        }
    }

    public void start() {
        if (startedAt >= 0) return;
        if (position >= duration) position = 0;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(finish, duration - position);
        if (listener != null) listener.onStateChange(this, HiCamPlayerState.HICAMPLAYER_STATE_PLAY);
    }

    public void pause() {
        position = getCurrentPosition();
        startedAt = -1;
        handler.removeCallbacks(finish);
    }

    public boolean isPlaying() {
        return startedAt >= 0;
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        if (startedAt < 0) return position;
        return (int) Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    public void seekTo(int msec) {
        boolean playing = isPlaying();
        pause();
        position = Math.min(msec, duration);
        if (playing) start();
    }

    public void reset() {
        pause();
        position = 0;
    }

    public void release() {
        reset();
        listener = null;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
