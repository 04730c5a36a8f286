package com.mibetro.midrive.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.player.pragma.Pragma;

public class FFmpegCMDService extends Service {
    static final String TAG = FFmpegCMDService.class.getSimpleName();

    /**
     * Group 3 is the encode position as HH:MM:SS, a separator and two digits; for example,
     * time=00:01:17.19 yields 00:01:17.19 for parseDuration.
     */
    public static final Pattern FRAME_PATTERN = Pattern.compile("frame=(.*)size=(.*)time=([0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{2}).*");
    /**
     * Group 1 is the input's total duration in the same form.
     */
    public static final Pattern DURATION_PATTERN = Pattern.compile("Duration: ([0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{2}), start: (.*), bitrate: (\\d*) kb\\/s");
    /**
     * Group 2 is the stream number within the input and group 3 is the text after Video:. For
     * example, a Stream #0:1 line gives 1 and the text starting h264 (Main).
     */
    public static final Pattern VIDEO_STREAM_PATTERN = Pattern.compile("Stream #([0-9]+):([0-9]+).*Video:(.*)");
    //Stream #0:1(eng): Audio: mp3, 44100 Hz, stereo, s16, 189 kb/s (default)
    public static final Pattern AUDIO_STREAM_PATTERN = Pattern.compile("Stream #([0-9]+):([0-9]+).*Audio:(.*)");
    /**
     * Matches a field that starts with non-digits followed by WIDTHxHEIGHT. For example, 1920x1080
     * [SAR 1:1 DAR 16:9] gives 1920 and 1080, while yuv420p(progressive) fails because its digits
     * are not followed by x.
     */
    public static final Pattern RESOLUTION_PATTERN = Pattern.compile("^\\D*(\\d+)x(\\d+).*$");

    /**
     * Process-wide flag for loadLibraries; together with the class lock, it makes each library
     * load once.
     */
    private static volatile boolean libsLoaded = false;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Binder calls arrive on binder threads and only hand off to the executor.
     */
    private FFmpegService.FFmpegServiceStub binder = new FFmpegService.FFmpegServiceStub() {
        @Override
        public void runCommand(FFmpegCMDParam param, CmdListener listener) throws RemoteException {
            execCommand(param, listener);
        }

        @Override
        public void getVideoInfo(String videoPath, VideoInfoListener callback) throws RemoteException {
            probeVideo(videoPath, callback);
        }
    };

    private static FFmpegAudioTrackInfo parseAudioTrack(String indexText, String trackText) {
        FFmpegAudioTrackInfo track = new FFmpegAudioTrackInfo();
        track.channelIndex = Integer.valueOf(indexText.trim());
        // The name is the first comma field, up to any bracket: mp3 stays mp3, and h264 (Main)
        // becomes h264.
        String[] params = trackText.split(",");
        if (params.length > 0) {
            int bracketIndex = params[0].indexOf("(");
            // A field that begins with a bracket keeps its whole text as the name.
            if (bracketIndex > 0) {
                track.name = params[0].substring(0, bracketIndex).trim();
            } else {
                track.name = params[0].trim();
            }
        }

        return track;
    }

    private static FFmpegVideoTrackInfo parseVideoTrack(String indexText, String trackText) {
        //Stream #0:1(und): Video: h264 (Main), yuv420p(progressive), 1920x1080 [SAR 1:1 DAR 16:9], 5071 kb/s, 25 fps, 25 tbr, 25 tbn, 50 tbc
//        Stream #0:0(und): Video: h264' (Constrained Baseline), yuv420p, 720x1280 [SAR 1:1 DAR 9:16], 5408 kb/s, 25 fps, 25 tbr, 25 tbn, 50 tbc

        FFmpegVideoTrackInfo track = new FFmpegVideoTrackInfo();
        track.channelIndex = Integer.valueOf(indexText.trim());
        String[] params = trackText.split(",");
        if (params.length > 0) {
            int bracketIndex = params[0].indexOf("(");
            if (bracketIndex > 0) {
                track.name = params[0].substring(0, bracketIndex).trim();
            } else {
                track.name = params[0].trim();
            }
            // Each later field is tried first as a resolution and otherwise as an fps value; for
            // example, 25 fps gives 25.0. Fields such as tbr, tbn and bitrate match neither and
            // are skipped, as are fields that fail to parse.
            for (int i = 1; i < params.length; i++) {
                String value = params[i].trim();
                Matcher matchedValue = RESOLUTION_PATTERN.matcher(value);
                if (matchedValue.matches()) {
                    try {
                        int width = Integer.valueOf(matchedValue.group(1));
                        int height = Integer.valueOf(matchedValue.group(2));
                        track.width = width;
                        track.height = height;
                    } catch (Exception e) {
                    }

                } else if (value.contains("fps")) {
                    try {
                        float fps = Float.valueOf(value.substring(0, value.indexOf("fps")).trim());
                        track.fps = fps;
                    } catch (Exception e) {
                    }
                }

            }

        }
        return track;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // The system does not recreate the service after killing it unless start requests are
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Queued tasks still run, but new ones are rejected.
        executor.shutdown();
        super.onDestroy();
    }

    public static void loadLibraries() {
        synchronized (FFmpegCMDService.class) {
            if (!libsLoaded) {
                System.loadLibrary("ijkffmpeg");
                System.loadLibrary("ffmpegcmd");
                libsLoaded = true;
            }
        }
    }

    private void execCommand(final FFmpegCMDParam cmd, CmdListener listener) {
        // Queues the command behind any running task; the listener hears back only after the
        // command runs.
        executor.execute(new CommandRunnable(this, listener, cmd));
    }

    private void probeVideo(String videoPath, VideoInfoListener callback) {
        executor.execute(new Runnable() {

            FFmpegVideoInfo videoInfo;
            StringBuilder logBuffer = new StringBuilder();
            List<FFmpegVideoTrackInfo> videoTracks = new ArrayList<>();
            List<FFmpegAudioTrackInfo> audioTracks = new ArrayList<>();
            // Pragma holds its log callback weakly, so the task keeps it while ffmpeg runs.
            Consumer<String> logCallback;

            @Override
            public void run() {
                loadLibraries();
                Pragma.setLogCallback(logCallback = new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (s != null && s.length() > 0) {
                            if (s.endsWith("\n") || s.endsWith("\r") || s.endsWith("\r\n")) {
                                logBuffer.append(s.replace("\n", "").replace("\r", ""));
                                String log = logBuffer.toString().replace("\n", "").replace("\r", "");
                                logBuffer = new StringBuilder();
                                Log.d(TAG, log);
                                String logTrim = log.trim();
                                // Stream lines are only collected after a Duration line has
                                // produced videoInfo, so a file without a parsable duration yields
                                // no tracks.
                                if (videoInfo == null) {
                                    Matcher m = DURATION_PATTERN.matcher(logTrim);
                                    if (m.find()) {
                                        long duration = parseDuration(m.group(1));
                                        if (duration >= 0) {
                                            videoInfo = new FFmpegVideoInfo(duration);
                                        }
                                    }
                                } else {
                                    Matcher videoStream = VIDEO_STREAM_PATTERN.matcher(logTrim);
                                    Matcher audioStream = AUDIO_STREAM_PATTERN.matcher(logTrim);
                                    // A line is checked against both patterns, and each pattern
                                    // adds at most one track.
                                    if (videoStream.find()) {
                                        String index = videoStream.group(2);
                                        String tracks = videoStream.group(3);
                                        videoTracks.add(parseVideoTrack(index, tracks));
                                    }
                                    if (audioStream.find()) {
                                        String index = audioStream.group(2);
                                        String tracks = audioStream.group(3);
                                        audioTracks.add(parseAudioTrack(index, tracks));
                                    }
                                }
                            } else {
                                logBuffer.append(s.replace("\n", "").replace("\r", ""));
                            }
                        }
                    }
                });

                // The exit code is ignored; only the logged input description is used.
                Pragma.FFmpegExec(new String[]{"ffmpeg", "-i", videoPath});

                if (videoInfo != null) {
                    if (videoTracks.size() > 0) {
                        videoInfo.videoTracks = videoTracks.toArray(new FFmpegVideoTrackInfo[videoTracks.size()]);
                    }
                    if (audioTracks.size() > 0) {
                        videoInfo.audioTracks = audioTracks.toArray(new FFmpegAudioTrackInfo[audioTracks.size()]);
                    }
                }

                try {
                    // videoInfo is null when no duration was found.
                    callback.onVideoInfo(videoInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                Pragma.setLogCallback(null);
            }
        });

    }

    static long parseDuration(String textDuration) {
        long duration = -1;
        //Duration: 00:02:34.39, start: 0.000000, bitrate: 1387 kb/s":
        try {
            String txt = textDuration.trim();
            // Fixed positions expect HH:MM:SS.cc, where the last two digits are hundredths:
            // 00:02:34.39 gives 390 + 34000 + 120000 = 154390 ms.
            int hour = Integer.valueOf(txt.substring(0, 2));
            int minute = Integer.valueOf(txt.substring(3, 5));
            int second = Integer.valueOf(txt.substring(6, 8));
            int millisecond = Integer.valueOf(txt.substring(9, 11));

            duration = millisecond * 10
                    + second * 1000
                    + minute * 60 * 1000
                    + hour * 60 * 60 * 1000;
        } catch (Exception e) {
            // Any parse failure leaves -1, so CommandLogCallback keeps looking for a duration and
            // the probe skips the line.
            e.printStackTrace();
        }
        return duration;
    }
}
