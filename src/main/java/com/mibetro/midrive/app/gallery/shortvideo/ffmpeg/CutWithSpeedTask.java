package com.mibetro.midrive.app.gallery.shortvideo.ffmpeg;

import android.content.Context;

import com.mibetro.midrive.app.gallery.shortvideo.VideoTrimFragment;

import app.ffmpeg.FFmpegTasks;

/**
 * Writes the video stream of a clip (no audio) played at the chosen speed: slow doubles its
 * length, fast halves it. Runs where it is started (a worker thread).
 */
public class CutWithSpeedTask implements Runnable {

    private final Context context;
    private final FFmpegTasks.CommandCallback callback;
    private final String[] command;

    public CutWithSpeedTask(Context context, FFmpegTasks.CommandCallback callback, String inputPath, String outputPath,
                            VideoTrimFragment.SpeedMode speed, long durationMs) {
        this.context = context;
        this.callback = callback;
        float rate = SpeedCommand.rate(speed);
        this.command = new String[]{"ffmpeg", "-y", "-i", inputPath, "-an",
                "-filter:v", "setpts=" + (1 / rate) + "*PTS",
                "-t", TrimCommand.seconds((long) (durationMs / rate)), outputPath};
    }

    @Override
    public void run() {
        FFmpegTasks.runCommand(context, command, callback);
    }
}
