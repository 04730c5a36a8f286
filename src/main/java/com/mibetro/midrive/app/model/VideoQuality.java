/*
 * Pairs a grade label with a video URL. A third field, p, is public but not set by the
 * constructor, so it stays null until assigned directly.
 */
package com.mibetro.midrive.app.model;

public class VideoQuality {

    public String grade;
    public String p;
    public String videoUrl;

    public VideoQuality(String grade, String videoUrl) {
        this.grade = grade;
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        return "VideoQuality{" +
                "grade='" + grade + '\'' +
                ", p='" + p + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                '}';
    }
}
