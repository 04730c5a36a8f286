/*
 * Stand-in for ijkplayer's native player (its Java library and JNI libraries are not served and
 * cannot run on this host): only the members the app calls. It decodes no frames. A path or URL
 * is probed with Debian's ffprobe (duration and video size), or unreachable/unreadable sources
 * end in onError; a piped data source is read through on a worker thread and counted. Once
 * prepared it starts, as ijkplayer does by default; playback time then runs on the main looper's
 * clock, and completion comes at the end of the duration.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private IMediaDataSource dataSource;
    private volatile boolean released;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    private long position;
    private long startedAt = -1;
    private float speed = 1f;
    private volatile long cachedBytes;
    private volatile long cachedPackets;
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            startedAt = -1;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
    }

    public void setLogEnabled(boolean enabled) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    public void setDataSource(IMediaDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setSurface(Surface surface) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void prepareAsync() {
        new Thread(dataSource != null ? new Runnable() {
            @Override
            public void run() {
                readDataSource();
            }
        } : new Runnable() {
            @Override
            public void run() {
                probe();
            }
        }, "IjkMediaPlayer").start();
    }

    private void readDataSource() {
        byte[] buffer = new byte[64 * 1024];
        try {
            int n;
            while (!released && (n = dataSource.readAt(cachedBytes, buffer, 0, buffer.length)) >= 0) {
                if (cachedPackets++ == 0) {
                    post(true, 0);
                }
                cachedBytes += n;
            }
        } catch (Exception e) {
            if (!released && cachedPackets == 0) {
                post(false, 0);
            }
        }
    }

    private void probe() {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:stream=width,height", "-of", "default=noprint_wrappers=1", path)
                    .redirectErrorStream(true).start();
            if (!process.waitFor(15, TimeUnit.SECONDS) || process.exitValue() != 0) {
                process.destroy();
                post(false, 0);
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            long probedDuration = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                String[] kv = line.split("=", 2);
                if (kv.length < 2 || kv[1].equals("N/A")) continue;
                if (kv[0].equals("width") && videoWidth == 0) videoWidth = Integer.parseInt(kv[1]);
                if (kv[0].equals("height") && videoHeight == 0) videoHeight = Integer.parseInt(kv[1]);
                if (kv[0].equals("duration")) probedDuration = (long) (Double.parseDouble(kv[1]) * 1000);
            }
            post(true, probedDuration);
        } catch (Exception e) {
            post(false, 0);
        }
    }

    private void post(final boolean prepared, final long probedDuration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) return;
                if (!prepared) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                    }
                    return;
                }
                duration = probedDuration;
                // ijkplayer's default "start-on-prepared" (no caller turns it off)
                start();
                if (onPreparedListener != null) onPreparedListener.onPrepared(IjkMediaPlayer.this);
                if (onInfoListener != null) {
                    onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            }
        });
    }

    public void start() {
        if (startedAt < 0) {
            if (duration > 0 && position >= duration) position = 0;
            startedAt = SystemClock.uptimeMillis();
            if (duration > 0) {
                handler.postDelayed(completion, (long) ((duration - position) / speed));
            }
        }
    }

    public void pause() {
        position = getCurrentPosition();
        startedAt = -1;
        handler.removeCallbacks(completion);
    }

    public void stop() {
        pause();
    }

    public void reset() {
        pause();
        position = 0;
    }

    public void release() {
        released = true;
        reset();
    }

    public boolean isPlaying() {
        return startedAt >= 0;
    }

    public void seekTo(long msec) {
        boolean playing = isPlaying();
        pause();
        position = duration > 0 ? Math.min(msec, duration) : msec;
        if (playing) start();
    }

    public long getCurrentPosition() {
        if (startedAt < 0) return position;
        long now = position + (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    public void setSpeed(float speed) {
        boolean playing = isPlaying();
        pause();
        this.speed = speed;
        if (playing) start();
    }

    public float getSpeed(float defaultSpeed) {
        return speed;
    }

    public long getVideoCachedBytes() {
        return cachedBytes;
    }

    public long getVideoCachedPackets() {
        return cachedPackets;
    }

    public long getVideoCachedDuration() {
        return 0;
    }

    public float getVideoOutputFramesPerSecond() {
        return 0;
    }

    public float getVideoDecodeFramesPerSecond() {
        return 0;
    }
}
