package com.mibetro.midrive.app.gallery.shortvideo.ffmpeg;

import android.content.Context;

import com.mibetro.midrive.app.gallery.shortvideo.VideoTrimFragment;

import app.ffmpeg.FFmpegTasks;

/**
 * Writes the audio of a clip, at the chosen speed, as AAC into the audio output.
 */
public class SpeedCommand {

    private final Context context;
    private final FFmpegTasks.CommandCallback callback;
    private final String[] command;

    public SpeedCommand(Context context, FFmpegTasks.CommandCallback callback, String inputPath, String audioOutputPath,
                        VideoTrimFragment.SpeedMode speed) {
        this.context = context;
        this.callback = callback;
        this.command = new String[]{"ffmpeg", "-y", "-i", inputPath, "-vn",
                "-filter:a", "atempo=" + rate(speed), "-c:a", "aac", audioOutputPath};
    }

    /**
     * Playback rate of a speed mode: slow 0.5, normal 1, fast 2.
     */
    static float rate(VideoTrimFragment.SpeedMode speed) {
        switch (speed) {
            case slow:
                return 0.5f;
            case fast:
                return 2f;
            default:
                return 1f;
        }
    }

    public void execute() {
        FFmpegTasks.runCommand(context, command, callback);
    }
}
