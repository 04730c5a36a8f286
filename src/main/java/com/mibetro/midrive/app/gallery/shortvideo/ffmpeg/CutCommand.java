package com.mibetro.midrive.app.gallery.shortvideo.ffmpeg;

import android.content.Context;

import app.ffmpeg.FFmpegTasks;

/**
 * Puts a video-only file and an audio file together into the output, both streams copied; the
 * output ends with the shorter of the two.
 */
public class CutCommand {

    private final Context context;
    private final FFmpegTasks.CommandCallback callback;
    private final String[] command;

    public CutCommand(Context context, FFmpegTasks.CommandCallback callback, String videoPath, String audioPath, String outputPath) {
        this.context = context;
        this.callback = callback;
        this.command = new String[]{"ffmpeg", "-y", "-i", videoPath, "-i", audioPath,
                "-map", "0:v", "-map", "1:a", "-c", "copy", "-shortest", outputPath};
    }

    public void execute() {
        FFmpegTasks.runCommand(context, command, callback);
    }
}
