package com.mibetro.midrive.app.gallery.shortvideo.ffmpeg;

import android.content.Context;

import app.ffmpeg.FFmpegTasks;

/**
 * Probes a video file (duration, video and audio tracks); the callback gets null on failure.
 */
public class VideoInfoCommand {

    private final Context context;
    private final String path;
    private final FFmpegTasks.VideoInfoCallback callback;

    public VideoInfoCommand(Context context, String path, FFmpegTasks.VideoInfoCallback callback) {
        this.context = context;
        this.path = path;
        this.callback = callback;
    }

    public void execute() {
        FFmpegTasks.getVideoInfo(context, path, callback);
    }
}
