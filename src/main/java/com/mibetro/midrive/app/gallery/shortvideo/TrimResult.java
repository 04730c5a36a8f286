/*
 * Holds the per-video state of the trim flow: source, RS data and output paths, the probed format
 * and size, and the chosen start, length and speed. The path constructor derives three scratch
 * file paths in a tmp folder beside the output and creates that folder if it is missing.
 * writeToParcel and the Parcel constructor must handle the same nine fields in the same order,
 * which lets the activity save and restore its list of these objects across recreation.
 */
package com.mibetro.midrive.app.gallery.shortvideo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One video of the trim screen: the source, the RS data beside it, the output and what the trim
 * chose (start frame, length, speed). Only the fields written in writeToParcel survive a Parcel
 * round trip. The temp paths are filled only by the path constructor and stay null in a copy read
 * from a Parcel.
 */
public class TrimResult implements Parcelable {

    /**
     * Parcelable requires this public static field; it rebuilds instances through
     * TrimResult(Parcel).
     */
    public static final Creator<TrimResult> CREATOR = new TrimResultCreator();

    static class TrimResultCreator implements Creator<TrimResult> {
        @Override
        public TrimResult createFromParcel(Parcel source) {
            return new TrimResult(source);
        }

        @Override
        public TrimResult[] newArray(int size) {
            // Returns an array of nulls of the requested length, as the Parcelable contract
            // expects.
            return new TrimResult[size];
        }
    }

    String inputPath;
    /**
     * No constructor fills this; the activity sets it from the launching intent for the first
     * video only.
     */
    String rsPath;
    String outputPath;
    /**
     * The activity adds length to this to get the end time, e.g. start 2000 plus length 5000 gives
     * end 7000.
     */
    long videoStart;
    boolean hevc;
    /**
     * Cache key of the chosen thumbnail frame; null until set, and cleared again by reset.
     */
    String thumbFrameKey;
    int width;
    int height;
    long length;
    /**
     * Playback rate, 1 meaning normal; the Parcel constructor also runs this initializer, so a
     * restored copy has speed 1.
     */
    float speed = 1;

    /**
     * outputPath must not be null, because prepareTempFiles wraps it in a File; rsPath, size,
     * length and speed keep their defaults.
     */
    public TrimResult(String inputPath,String outputPath, long videoStart,boolean hevc) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.videoStart = videoStart;
        this.hevc = hevc;
        prepareTempFiles();
    }
    /**
     * The file names are fixed, so every TrimResult whose output sits in the same folder gets the
     * same three scratch paths.
     */
    String tempVideoPath;
    String tempSpeedVideoPath;
    String tempSpeedAudioPath;

    private void prepareTempFiles() {
        File target = new File(outputPath);
        // For output /x/shortvideo/trimed_0.mp4 this gives the folder /x/shortvideo/tmp.
        File tempDir = new File(target.getParent(), "tmp");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        tempVideoPath = new File(tempDir, "temp.mp4").getAbsolutePath();
        tempSpeedVideoPath = new File(tempDir, "temp_speed_video.mp4").getAbsolutePath();
        tempSpeedAudioPath = new File(tempDir, "temp_speed_audio.aac").getAbsolutePath();
    }

    /**
     * Clears what an earlier probe or trim of this video set, before the video is probed again.
     */
    public void reset() {
        // Paths and videoStart are kept, so the same source and output are reused after probing
        // again.
        hevc = false;
        width = 0;
        height = 0;
        length = 0;
        thumbFrameKey = null;
        speed = 1;
    }

    @Override
    public String toString() {
        // Leaves out the RS path, the temp paths and speed.
        return "TrimResult::{" +
                "input=" + inputPath + "," +
                "output=" + outputPath + "," +
                "videoStart=" + videoStart + "," +
                "isHevc=" + hevc + "," +
                "thumbFramekey=" + thumbFrameKey + "," +
                "width=" + width + "," +
                "height=" + height + "," +
                "length=" + length +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.inputPath);
        dest.writeString(this.rsPath);
        dest.writeString(this.outputPath);
        dest.writeLong(this.videoStart);
        // The boolean travels as an int; the reader treats only 1 as true.
        dest.writeInt(hevc ? 1 : 0);
        dest.writeString(this.thumbFrameKey);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.length);
    }

    public void setHevc(boolean hevc) {
        this.hevc = hevc;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    /**
     * Must mirror writeToParcel field for field; one missing or reordered read shifts every later
     * value.
     */
    public TrimResult(Parcel in) {
        this.inputPath = in.readString();
        this.rsPath = in.readString();
        this.outputPath = in.readString();
        this.videoStart = in.readLong();
        this.hevc = in.readInt() == 1;
        this.thumbFrameKey = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.length = in.readLong();
    }

    public void setThumbFrameKey(String thumbFrameKey) {
        this.thumbFrameKey = thumbFrameKey;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

}
