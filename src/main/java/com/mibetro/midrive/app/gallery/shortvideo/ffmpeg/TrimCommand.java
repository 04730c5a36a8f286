package com.mibetro.midrive.app.gallery.shortvideo.ffmpeg;

import android.content.Context;

import java.util.Locale;

import app.ffmpeg.FFmpegTasks;

/**
 * Cuts the selected range [startMs, endMs) of a video into the output: the video stream is copied,
 * the audio is copied too unless it must be re-encoded to AAC.
 */
public class TrimCommand {

    private final Context context;
    private final FFmpegTasks.CommandCallback callback;
    private final String[] command;

    public TrimCommand(Context context, FFmpegTasks.CommandCallback callback, String inputPath, String outputPath,
                       long startMs, long endMs, boolean encodeAudio) {
        this.context = context;
        this.callback = callback;
        this.command = new String[]{"ffmpeg", "-y", "-ss", seconds(startMs), "-i", inputPath,
                "-t", seconds(endMs - startMs), "-c:v", "copy", "-c:a", encodeAudio ? "aac" : "copy", outputPath};
    }

    static String seconds(long ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    /** The ffmpeg arguments this selection gives. */
    public String[] getCommand() {
        return command.clone();
    }

    public void execute() {
        FFmpegTasks.runCommand(context, command, callback);
    }
}
