package com.mibetro.midrive.remote;

/**
 * What ffmpeg reports for one file: the duration in milliseconds and its video and audio tracks
 * (empty arrays when it has none).
 */
public class FFmpegVideoInfo {
    public long duration;
    public FFmpegVideoTrackInfo[] videoTracks = new FFmpegVideoTrackInfo[0];
    public FFmpegAudioTrackInfo[] audioTracks = new FFmpegAudioTrackInfo[0];

    public FFmpegVideoInfo(long duration) {
        this.duration = duration;
    }

    public boolean hasVideo() {
        return videoTracks.length > 0;
    }

    public boolean hasAudio() {
        return audioTracks.length > 0;
    }
}
