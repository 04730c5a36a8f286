package com.mibetro.midrive.remote;

public class FFmpegVideoTrackInfo {
    public int channelIndex;
    public String name;
    public int width;
    public int height;
    public float fps;
}
